package com.cyvirix.utilities;

import android.content.Context;

import com.android.volley.Request;
import com.cyvirix.app.AppController;

/**
 * Hands requests to the application's one request queue, the one AppController owns.
 */
public class VolleySingleton {

    private static VolleySingleton instance;

    private VolleySingleton() {
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) instance = new VolleySingleton();
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        AppController.getInstance().addToRequestQueue(request);
    }
}
