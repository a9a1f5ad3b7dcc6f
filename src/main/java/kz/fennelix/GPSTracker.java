/*
 * Takes one snapshot of the last known location when constructed, trying GPS first and then the
 * network provider, and never updates it. canGetLocation reports whether either gave a fix.
 * Callers must check it before getLatitude or getLongitude, which read the stored location
 * directly. showSettingsAlert offers to open the system location settings.
 */
package kz.fennelix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

public class GPSTracker {

    private final Context mContext;
    private Location location;

    public GPSTracker(Context context) {
        mContext = context;
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // The network provider is asked only if GPS is disabled or had no cached fix.
            // getLastKnownLocation can return null, which leaves location unset for the next
            // provider.
            if (location == null && locationManager.isProviderEnabled(provider)) {
                location = locationManager.getLastKnownLocation(provider);
            }
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public void showSettingsAlert() {
        new AlertDialog.Builder(mContext)
                .setTitle("Местоположение")
                .setMessage("Геолокация выключена. Включить её в настройках?")
                .setPositiveButton("Настройки", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Отмена", null)
                .show();
    }
}
