// Stand-in for the Facebook SDK (com.facebook): keeps the application context, initialised
// on first use when nothing called sdkInitialize, as the real SDK initialises itself when the app starts.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
    }

    public static Context getApplicationContext() {
        if (applicationContext == null) {
            // The real SDK initialises itself when the app starts; the running app's Application stands in for that.
            try {
                sdkInitialize((Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null));
            } catch (ReflectiveOperationException e) {
                throw new FacebookException("FacebookSdk.sdkInitialize has not been called");
            }
        }
        return applicationContext;
    }
}
