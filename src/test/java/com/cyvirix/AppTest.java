package com.cyvirix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cyvirix.session.Session;
import com.cyvirix.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.activities.LoginActivity;
import com.cyvirix.standin.Paid;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

/**
 * Base of the job tests: a fresh backend stand-in server for each test, on the port that the app's base URL was
 * given when it first loaded, and helpers that run the main looper until the app's answers arrive.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeGeocoder.class)
public abstract class AppTest {
    private static int port;
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        System.setProperty("http.keepAlive", "false");
        server = new StandInServer(port);
        port = server.start();
        server.setSystemProperties();
        Session.instance = null;
        FakeGeocoder.places.clear();
        // FileProvider keeps each authority's roots for the process; every test has its own data directory.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // MySnackBar follows the resumed screen of the first application it served: start afresh with this test's.
        java.lang.reflect.Field tracking = com.cyvirix.utilities.MySnackBar.class.getDeclaredField("tracking");
        tracking.setAccessible(true);
        tracking.set(null, false);
        java.lang.reflect.Field resumed = com.cyvirix.utilities.MySnackBar.class.getDeclaredField("resumed");
        resumed.setAccessible(true);
        resumed.set(null, new java.lang.ref.WeakReference<Activity>(null));
        // The snackbar queue is kept for the process: a snackbar still shown when the last test ended (its timeout
        // dropped with that test's looper) would hold back every later one.
        java.lang.reflect.Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper (and the clock) until the condition holds, for at most thirty seconds. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next Activity the app starts, created and resumed as the platform would. */
    protected static <T extends Activity> T next(Class<T> type) throws Exception {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("Expected " + type.getSimpleName() + " but got " + intent);
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Posts a form to the stand-in server's service/ path, as the app does, and returns its JSON answer. */
    protected JSONObject post(String path, String authToken, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2)
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "service/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (authToken != null) c.setRequestProperty("authToken", authToken);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        return new JSONObject(body.toString("UTF-8"));
    }

    /** Registers an account (userType "1" artist, "2" customer) with password "secret1"; returns its userData. */
    protected JSONObject register(String email, String userType) throws Exception {
        return post("registration/socialRegistration", null, "email", email, "password", "secret1", "userType", userType,
                "firstName", "Ann", "lastName", "Lee", "contactNo", "2025550123", "countryCode", "+1",
                "address", "1 Main St, Springfield", "latitude", "40.0", "longitude", "-74.0").getJSONObject("userData");
    }

    /**
     * Registers an artist set up as its app would: package pkgId (set from test code; 0: none), its address's per-km
     * charge and covered distance ("": as registered), a free day (dd-MM-yyyy; null: none) from nine to six, and the
     * services priced as given (id, price, ...). Returns its userData with the address's id as "addressId".
     */
    protected JSONObject readyArtist(String email, int pkgId, String perKm, String coverDistance, String day, String... prices) throws Exception {
        JSONObject a = register(email, "1");
        String token = a.getString("authToken");
        String address = post("user/getArtistAddress", token).getJSONArray("artistAddresses").getJSONObject(0).getString("id");
        if (pkgId > 0) Paid.setPackage(server, a.getInt("id"), pkgId, 0);
        post("user/editArtistAddress", token, "addressId", address, "perMilesCharge", perKm, "coverDistance", coverDistance);
        if (day != null) post("appointment/setDateAvailability", token, "addressId", address, "availableDate", day, "startTime", "09:00:00", "endTime", "18:00:00");
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < prices.length; i += 2)
            list.append(i == 0 ? "[" : ",").append("{\"serviceId\":\"").append(prices[i]).append("\",\"servicePrice\":\"").append(prices[i + 1]).append("\"}");
        if (prices.length > 0) post("category/addArtistService", token, "action", "add", "service", list + "]");
        return a.put("addressId", address);
    }

    /**
     * Logs in through LoginActivity as a person would and returns the screen the app then opens. A customer has let the
     * app use the location, so that the platform's permission screen does not come between the app's own screens.
     */
    protected <T extends Activity> T logIn(String email, boolean artist, Class<T> expected) throws Exception {
        if (!artist) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etLoginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etLoginPassword)).setText("secret1");
        if (artist) click(login, R.id.artist_btn);
        click(login, R.id.sign_in_btn);
        return next(expected);
    }

    /** Makes the server answer every artist's image lists (the portfolio and profile requests) with a server error. */
    protected void failImageLists() {
        synchronized (server) {
            server.images.put(0, new JSONObject());
        }
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Whether the image view shows a picture Picasso loaded (not the layout's default). */
    protected static boolean photo(View image) {
        android.graphics.drawable.Drawable d = ((android.widget.ImageView) image).getDrawable();
        return d != null && d.getClass().getSimpleName().equals("PicassoDrawable");
    }

    /** Lays the whole list out and returns the row at the position. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
