// Stand-in for Google Maps (com.google.android.gms.maps.model): a marker icon, the drawable resource it is drawn from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
