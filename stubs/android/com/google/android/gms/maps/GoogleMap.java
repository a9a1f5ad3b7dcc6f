/* Stand-in for Google Play services maps (not served by any open registry): keeps markers, camera and listeners; draws no map. */
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2;
    private boolean myLocationEnabled;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Only stores the flag. Google's map draws a location layer and throws SecurityException when
     * location permission is missing.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /**
     * The listener is kept but never called here; Google's map calls it as the device's location
     * changes.
     */
    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    /**
     * Moves the camera at once, with no animation, unlike Google's gradual move.
     */
    public void animateCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    /** A tap at (x, y) pixels from the centre of the map's view: the spherical Mercator place under it. */
    void tap(float x, float y) {
        if (onMapClickListener == null) return;
        double worldPixels = 256 * Math.pow(2, cameraZoom);
        double centreY = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(cameraTarget.latitude) / 2));
        double latitude = Math.toDegrees(2 * Math.atan(Math.exp(centreY - y * 2 * Math.PI / worldPixels)) - Math.PI / 2);
        onMapClickListener.onMapClick(new LatLng(latitude, cameraTarget.longitude + x * 360 / worldPixels));
    }
}
