// Stand-in for Google Places (com.google.android.libraries.places.widget): the intent of the stand-in search screen
// (AutocompleteActivity) and its results. The search itself resolves the typed address with the platform Geocoder and
// takes its first match.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Autocomplete {
    static final String EXTRA_FIELDS = "places.fields";
    private static final String EXTRA_NAME = "places.name";
    private static final String EXTRA_ADDRESS = "places.address";
    private static final String EXTRA_LAT = "places.lat";
    private static final String EXTRA_LNG = "places.lng";
    static final String EXTRA_STATUS = "places.status";

    private Autocomplete() {
    }

    public static class IntentBuilder {
        private final ArrayList<Place.Field> fields;

        /**
         * The mode is ignored here, so the search screen always looks the same, while the real
         * library shows either a full-screen or an overlay screen.
         */
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.fields = new ArrayList<>(fields);
        }

        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class).putExtra(EXTRA_FIELDS, fields);
        }
    }

    public static Place getPlaceFromIntent(Intent data) {
        LatLng latLng = data.hasExtra(EXTRA_LAT)
                ? new LatLng(data.getDoubleExtra(EXTRA_LAT, 0), data.getDoubleExtra(EXTRA_LNG, 0)) : null;
        return new Place(data.getStringExtra(EXTRA_NAME), latLng, data.getStringExtra(EXTRA_ADDRESS));
    }

    public static Status getStatusFromIntent(Intent data) {
        return data.getParcelableExtra(EXTRA_STATUS);
    }

    static Intent toIntent(Place place) {
        Intent data = new Intent().putExtra(EXTRA_NAME, place.getName()).putExtra(EXTRA_ADDRESS, place.getAddress());
        if (place.getLatLng() != null)
            data.putExtra(EXTRA_LAT, place.getLatLng().latitude).putExtra(EXTRA_LNG, place.getLatLng().longitude);
        return data;
    }

    /**
     * Looks the address up with the platform Geocoder off the main thread and answers on the main thread: the first
     * match, or an error status when nothing matches or the geocoder fails.
     */
    static void find(Context context, final String query, final List<Place.Field> fields,
                     final PlaceSelectionListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        final Geocoder geocoder = new Geocoder(context);
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(query, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(final List<Address> addresses) {
                    main.post(() -> deliver(query, addresses, fields, listener));
                }

                @Override
                public void onError(final String message) {
                    main.post(() -> listener.onError(new Status(CommonStatusCodes.NETWORK_ERROR, message)));
                }
            });
        } else {
            new Thread(() -> {
                try {
                    final List<Address> addresses = geocoder.getFromLocationName(query, 1);
                    main.post(() -> deliver(query, addresses, fields, listener));
                } catch (final IOException e) {
                    main.post(() -> listener.onError(new Status(CommonStatusCodes.NETWORK_ERROR, e.toString())));
                }
            }).start();
        }
    }

    private static void deliver(String query, List<Address> addresses, List<Place.Field> fields,
                                PlaceSelectionListener listener) {
        if (addresses == null || addresses.isEmpty()) {
            listener.onError(new Status(CommonStatusCodes.ERROR, "No place found for \"" + query + "\""));
            return;
        }
        Address found = addresses.get(0);
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i <= found.getMaxAddressLineIndex(); i++)
            lines.append(i == 0 ? "" : ", ").append(found.getAddressLine(i));
        String address = lines.length() > 0 ? lines.toString() : query;
        String name = found.getFeatureName() != null ? found.getFeatureName() : address;
        LatLng latLng = found.hasLatitude() && found.hasLongitude()
                ? new LatLng(found.getLatitude(), found.getLongitude()) : null;
        // Asking for Field.ID yields no ID here, since Place has none, unlike the real service,
        // which returns the place's ID.
        listener.onPlaceSelected(new Place(fields.contains(Place.Field.NAME) ? name : null,
                fields.contains(Place.Field.LAT_LNG) ? latLng : null,
                fields.contains(Place.Field.ADDRESS) ? address : null));
    }
}
