/* Stand-in for Google Play services maps (not served by any open registry): keeps markers, camera and listeners; draws no map. */
package com.google.android.gms.maps;

public final class UiSettings {

    /**
     * Both flags are only stored and have no effect, since no compass or gestures exist here.
     */
    private boolean compassEnabled, rotateGesturesEnabled;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }
}
