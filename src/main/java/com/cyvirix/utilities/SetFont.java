/*
 * All four setters funnel into apply, which loads each asset font at most once per process and
 * then reuses that Typeface for every later view.
 */
package com.cyvirix.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets the Raleway typefaces shipped under assets/fonts. Each font file is loaded once.
 */
public class SetFont {

    /**
     * Keyed by asset path; the lock makes two threads' first load of one font create and store a
     * single Typeface.
     */
    private static final Map<String, Typeface> cache = new HashMap<>();

    public static void setfontRagular(TextView view, Context context) {
        apply(view, context, "fonts/Raleway-Regular.ttf");
    }

    public static void setfontMedium(TextView view, Context context) {
        apply(view, context, "fonts/Raleway-Medium.ttf");
    }

    public static void setfontSemiBold(TextView view, Context context) {
        apply(view, context, "fonts/Raleway-SemiBold.ttf");
    }

    public static void setfontLight(TextView view, Context context) {
        apply(view, context, "fonts/Raleway-Light.ttf");
    }

    private static void apply(TextView view, Context context, String path) {
        // A null view returns before any asset is read.
        if (view == null) return;
        Typeface typeface;
        synchronized (cache) {
            typeface = cache.get(path);
            if (typeface == null) {
                // A missing asset makes createFromAsset throw, and nothing is stored for that
                // path.
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), path);
                cache.put(path, typeface);
            }
        }
        view.setTypeface(typeface);
    }
}
