/*
 * All message paths but one end in the private show(String, int); the exception is show(View,
 * String) when its view is attached. The first call registers lifecycle callbacks on the
 * application, and these keep a weak reference to the resumed screen. anchor() then uses that
 * screen to choose the Snackbar's view, falling back to a Toast when none fits. activityOf, which
 * unwraps a context to its Activity, is also used by DisplayProgress. All state is static and
 * lasts for the process.
 */
package com.cyvirix.utilities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.google.android.material.snackbar.Snackbar;

import java.lang.ref.WeakReference;

/**
 * Shows a message to the person on the screen they are looking at: a Snackbar on
 * AppController.snackPosition when that belongs to the resumed screen, else on the resumed
 * screen's content view, else a Toast. The resumed screen is tracked from the first call on.
 */
public class MySnackBar {

    /**
     * Weak, so a paused or finished screen held here can still be garbage collected.
     */
    private static WeakReference<Activity> resumed = new WeakReference<>(null);
    /**
     * Set before registering, so the callbacks are registered only once per process.
     */
    private static boolean tracking;

    public static void show(String message) {
        show(message, Snackbar.LENGTH_SHORT);
    }

    public static void showLong(String message) {
        show(message, Snackbar.LENGTH_LONG);
    }

    /**
     * Shows on the given view's screen; a null or detached view falls back to show(String).
     */
    public static void show(View view, String message) {
        // A detached view's screen may already be gone, so the message goes through the tracked
        // screen instead.
        if (view != null && view.isAttachedToWindow()) {
            Snackbar.make(view, text(view.getContext(), message), Snackbar.LENGTH_SHORT).show();
        } else {
            show(message);
        }
    }

    private static void show(String message, int duration) {
        AppController app = AppController.getInstance();
        // Before the application object exists, the message is dropped silently.
        if (app == null) return;
        startTracking(app);
        View anchor = anchor();
        if (anchor != null) {
            Snackbar.make(anchor, text(app, message), duration).show();
        } else {
            // Uses the application context, so it works with no screen in front; only LENGTH_LONG
            // maps to a long Toast, and any other duration gives a short one.
            Toast.makeText(app, text(app, message),
                    duration == Snackbar.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    private static View anchor() {
        Activity current = resumed.get();
        View snack = AppController.snackPosition;
        if (snack != null && snack.isAttachedToWindow()) {
            Activity owner = activityOf(snack.getContext());
            // Before tracking knows the resumed screen, window focus tells whether it is in front.
            if (current == null ? snack.hasWindowFocus() && owner != null && !owner.isFinishing()
                    : owner == current) {
                return snack;
            }
        }
        // A finishing screen is passed over, so the message falls through to a Toast.
        if (current != null && !current.isFinishing()) {
            return current.findViewById(android.R.id.content);
        }
        return null;
    }

    private static String text(Context context, String message) {
        if (message != null) return message;
        // A null message is replaced by the generic error string.
        return context.getString(R.string.something_went_worng);
    }

    public static Activity activityOf(Context context) {
        // Unwraps wrappers such as theme wrappers until an Activity is found; the application
        // context ends on a non-wrapper base and yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static void startTracking(Application app) {
        if (tracking) return;
        tracking = true;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                resumed = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Clears only when the recorded screen pauses, so a late pause of an older screen
                // cannot erase the newer one.
                if (resumed.get() == activity) resumed = new WeakReference<>(null);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
