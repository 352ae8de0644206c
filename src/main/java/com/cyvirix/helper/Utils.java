package com.cyvirix.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.Log;
import android.view.WindowManager;

import com.cyvirix.model.Country;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Utils {

    private static final String TAG = "Utils";

    /**
     * The countries shipped in assets/countries.json (ISO code, dial code without '+', name).
     * An empty list if the file cannot be read.
     */
    public static List<Country> loadCountries(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open("countries.json"),
                StandardCharsets.UTF_8)) {
            List<Country> countries = new Gson().fromJson(reader, new TypeToken<List<Country>>() {
            }.getType());
            if (countries != null) return countries;
        } catch (IOException e) {
            Log.e(TAG, "loadCountries", e);
        }
        return new ArrayList<>();
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Width (x) and height (y) of the display in pixels.
     */
    public static Point getDisplaySize(WindowManager windowManager) {
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }
}
