// Stand-in for Google Places (com.google.android.libraries.places.api.model): a place found for an address; a field not
// asked for is null.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    public enum Field {ID, NAME, LAT_LNG, ADDRESS}

    private final String name;
    private final LatLng latLng;
    private final String address;

    public Place(String name, LatLng latLng, String address) {
        this.name = name;
        this.latLng = latLng;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getAddress() {
        return address;
    }
}
