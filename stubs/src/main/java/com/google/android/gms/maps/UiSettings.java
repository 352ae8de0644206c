// Stand-in for Google Maps (com.google.android.gms.maps): the map's controls.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    /**
     * The stand-in renderer draws no my-location button, so there is nothing to hide or show.
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
