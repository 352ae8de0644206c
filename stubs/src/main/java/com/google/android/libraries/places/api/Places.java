// Stand-in for Google Places (com.google.android.libraries.places.api): keeps the API key. Places are looked up with
// the platform Geocoder (see widget.Autocomplete), so the key is not sent anywhere.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static String apiKey;

    private Places() {
    }

    public static synchronized void initialize(Context context, String key) {
        apiKey = key;
    }

    public static synchronized void createClient(Context context) {
        if (apiKey == null)
            throw new IllegalStateException("Places must be initialized first.");
    }
}
