// Stand-in for the Facebook SDK (com.facebook): keeps the application context, as the real SDK does once initialised.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    /**
     * Also called at app start by {@link com.facebook.internal.FacebookInitProvider}.
     */
    public static synchronized void sdkInitialize(Context context) {
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
    }

    public static Context getApplicationContext() {
        if (applicationContext == null)
            throw new FacebookException("FacebookSdk.sdkInitialize has not been called");
        return applicationContext;
    }
}
