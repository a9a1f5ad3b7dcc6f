/*
 * Shows a Google map on which the user picks a single location, kept in the static markerOptions
 * field. Each onResume clears the map, centres it on the almaty point, then moves to the stored
 * user coordinates when they parse and are non-zero, and otherwise drops a marker at almaty.
 * Tapping the map replaces the visible marker with one at the tapped point. The first my-location
 * fix zooms the camera once, and fills markerOptions only if nothing has set it yet. Both static
 * fields are shared by every instance of this fragment.
 */
package kz.fennelix;

import android.location.Location;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import kz.fennelix.utils.Util;

public class FragMapSingle extends MapFragment {

    /**
     * Cleared on every resume; its size right after the user-coordinate step decides whether the
     * almaty fallback marker is added. Taps append to it until the next resume.
     */
    private static ArrayList<MarkerOptions> markers = new ArrayList<>();
    /**
     * Latest chosen marker position. It is public and static, so it outlives this fragment
     * instance and is overwritten by every resume, every tap and, when null, the first location
     * fix.
     */
    public static MarkerOptions markerOptions;

    private GoogleMap googleMap;
    /**
     * Per-instance gate so only the first location fix moves the camera; later fixes would
     * otherwise keep pulling the view away from the user's choice.
     */
    private boolean zoomed = false;

    private GoogleMap.OnMyLocationChangeListener myLocationChangeListener = new GoogleMap.OnMyLocationChangeListener() {
        @Override
        public void onMyLocationChange(Location location) {
            LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());
            if (googleMap != null) {
                if (!zoomed)
                {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, 16.0f));
                    zoomed = true;
                }
            }
            // Only fills an empty selection, so a position already chosen by onResume or a tap is
            // never replaced by the device location.
            if(markerOptions == null) markerOptions = new MarkerOptions().position(loc).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker));
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        googleMap = this.getMap();
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.getUiSettings().setRotateGesturesEnabled(true);

        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning false keeps the map's default marker-click behaviour.
                return false;
            }
        });

        googleMap.setOnMyLocationChangeListener(myLocationChangeListener);

        // Both the map and the list are reset so that repeated resumes do not stack duplicate
        // markers.
        googleMap.clear();
        markers.clear();
        LatLng almaty = new LatLng(43.256157, 76.932471);
        // The default camera is set first, so the map still has a sensible view if reading the
        // user's coordinates fails below.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(almaty, 12.0f));

        try{
            // A missing user, a null coordinate or a non-numeric string throws here, and the catch
            // sends control to the fallback marker.
            LatLng latLng = new LatLng(Double.parseDouble(Util.getCurrentUser(getActivity()).getLatitude()), Double.parseDouble(Util.getCurrentUser(getActivity()).getLongitude()));
            // Zero counts as unset, and both coordinates must be non-zero: latitude "0" with
            // longitude "76.9" also falls back to almaty.
            if(latLng.latitude!=0 && latLng.longitude!=0) {
                markerOptions = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker));
                googleMap.addMarker(markerOptions);
                markers.add(markerOptions);
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f));
            }
        }catch (Exception e){}

        // The list is still empty only when the user-coordinate step added nothing.
        if(markers.size() == 0)
        {
            markerOptions = new MarkerOptions().position(almaty).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker));
            googleMap.addMarker(markerOptions);
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(almaty, 12.0f));
        }

        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Clearing first keeps exactly one marker visible, although the list keeps every
                // tapped position.
                googleMap.clear();
                markerOptions = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker));
                googleMap.addMarker(markerOptions);
                markers.add(markerOptions);
            }
        });

    }

}
