// Stand-in for Google Maps (com.google.android.gms.maps): told when the map of a MapView is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
