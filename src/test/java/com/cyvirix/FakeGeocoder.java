/*
 * Robolectric shadow of Android's Geocoder that answers from one static list of addresses, which
 * tests fill through add. Coordinate lookups match places within 0.01 degree on both axes. Name
 * lookups match a case-insensitive substring of the address line. The listener forms run those
 * same searches and call back before they return.
 */
package com.cyvirix;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The device's geocoder in the job tests: it knows the places a test adds, nothing else. */
@Implements(Geocoder.class)
public class FakeGeocoder {
    /**
     * Static, so every Geocoder the app creates searches the same places, and results come back in
     * the order the places were added.
     */
    public static final List<Address> places = new ArrayList<>();

    /** Adds a place whose single address line is the given text. */
    public static void add(String line, double latitude, double longitude) {
        Address a = new Address(Locale.US);
        a.setAddressLine(0, line);
        // The feature name is the text before the first comma, so "3 Pine Rd, Springfield" gives
        // "3 Pine Rd".
        a.setFeatureName(line.split(",")[0]);
        a.setLatitude(latitude);
        a.setLongitude(longitude);
        places.add(a);
    }

    @Implementation
    protected static boolean isPresent() {
        // Reports a geocoder as available, so callers that check this go on to the lookups below.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        // A place at 40.1, -74.1 matches a query at 40.105, -74.095; collecting stops once
        // maxResults are found.
        for (Address a : places)
            if (found.size() < maxResults && Math.abs(a.getLatitude() - latitude) < 0.01 && Math.abs(a.getLongitude() - longitude) < 0.01)
                found.add(a);
        return found;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<>();
        // The query is trimmed and lower-cased first, so a blank query matches every place up to
        // maxResults.
        for (Address a : places)
            if (found.size() < maxResults && a.getAddressLine(0).toLowerCase(Locale.US).contains(name.trim().toLowerCase(Locale.US)))
                found.add(a);
        return found;
    }

    @Implementation
    protected void getFromLocationName(String name, int maxResults, Geocoder.GeocodeListener listener) {
        // Calls the listener on the calling thread with the blocking search's result, even when
        // that result is empty.
        listener.onGeocode(getFromLocationName(name, maxResults));
    }

    @Implementation
    protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
        listener.onGeocode(getFromLocation(latitude, longitude, maxResults));
    }
}
