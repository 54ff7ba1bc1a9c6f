// Stand-in for the Google Maps SDK's UiSettings: the stand-in map has no compass, zoom controls,
// location button or gestures, so these settings change nothing.
package com.google.android.gms.maps;

public final class UiSettings {

    public void setCompassEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
