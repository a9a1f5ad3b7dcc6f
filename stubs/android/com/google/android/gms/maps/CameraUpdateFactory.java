/* Stand-in for Google Play services maps (not served by any open registry): keeps markers, camera and listeners; draws no map. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    /**
     * Works without any setup here, whereas Google's factory throws until the maps service has
     * been initialized.
     */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
