/*
 * Application subclass whose onCreate stores itself in a static field, builds the Session, resets
 * the shared static lists and artist to new empty objects, and initializes Places and Stripe's
 * PaymentConfiguration. Other code reaches it through getInstance. It sends network calls through
 * a lazily created Volley RequestQueue, tagging each request so it can later be cancelled by tag.
 * getSession depends on mInstance already being set, because it builds the Session from
 * mInstance's context.
 */
package com.cyvirix.app;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.multidex.MultiDexApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.cyvirix.R;
import com.cyvirix.model.Address;
import com.cyvirix.model.Artist;
import com.cyvirix.model.Avatar;
import com.cyvirix.model.Portfolio;
import com.cyvirix.model.Service;
import com.cyvirix.session.Session;
import com.google.android.libraries.places.api.Places;
import com.stripe.android.PaymentConfiguration;

import java.util.ArrayList;
import java.util.List;

public class AppController extends MultiDexApplication {

    public static final String TAG = "AppController";

    /**
     * Process-wide caches shared between screens, replaced with fresh empty lists each time the
     * application is created.
     */
    public static List<Address> addresses;
    public static List<Avatar> avatarList;
    public static List<Portfolio> portfolios;

    public static List<Artist> artistList;
    public static List<Service> services;

    public static Artist artist;


    /**
     * A {@link CoordinatorLayout} instance for using through out the app.
     */

    public static CoordinatorLayout snackPosition;

    private RequestQueue mRequestQueue;
    public static AppController mInstance;
    public Session session;


    @Override
    public void onCreate() {
        super.onCreate();
        // Must precede getSession, which dereferences mInstance.
        mInstance = this;


        getSession();

        addresses = new ArrayList<>();
        avatarList = new ArrayList<>();
        portfolios = new ArrayList<>();
        artistList = new ArrayList<>();
        services = new ArrayList<>();

        artist = new Artist();


        Places.initialize(getApplicationContext(), getString(R.string.places_api_key));
        PaymentConfiguration.init(
                getApplicationContext(),
                "YOUR_STRIPE_PUBLISHABLE_KEY"
        );

        Places.createClient(this);
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * Creates the Session on first call and returns that same object afterwards.
     */
    public Session getSession() {
        if (session == null) {
            session = new Session(mInstance.getApplicationContext());
        }
        return session;
    }

    /**
     * Created on first use; the cancel methods check for null, so they do nothing before any
     * request has been queued.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
        // Logs under the tag as passed, which can differ from the request's tag when an empty tag
        // was replaced by TAG.
        Log.v(tag, req.toString());
        Log.e("browserequest", req.getUrl());
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
        Log.v(TAG, req.toString());
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Cancels only requests tagged with TAG, meaning those from the one-argument add and those
     * added with an empty tag.
     */
    public void cancelAllPendingRequests() {
        if (mRequestQueue != null)
            mRequestQueue.cancelAll(TAG);
    }


    /**
     * Calling super keeps MultiDexApplication's multidex setup, which it performs in
     * attachBaseContext.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }


}
