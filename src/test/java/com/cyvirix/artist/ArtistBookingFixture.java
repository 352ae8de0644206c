package com.cyvirix.artist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cyvirix.AppTest;
import com.cyvirix.R;
import com.cyvirix.activities.LoginActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** An artist set up behind the purchase gate (package, covered address, a date's availability, a price) and a customer's bookings. */
public abstract class ArtistBookingFixture extends AppTest {
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    protected JSONObject artist, customer;
    protected int addressId;
    /** The day the artist is available (in two days). */
    protected final String day = LocalDate.now().plusDays(2).format(DMY);

    /** Registers the artist and customer; with a package, a covered distance (null: the registered "0") and a price as the arguments say, and one day's availability. */
    protected void setUpArtist(String email, boolean pkg, String coverDistance, boolean price) throws Exception {
        artist = readyArtist(email, pkg ? 1 : 0, "1", coverDistance == null ? "" : coverDistance, day, price ? new String[]{"13", "25"} : new String[0]);
        customer = register("c-" + email, "2");
        addressId = artist.getInt("addressId");
    }

    /** The artist's PayPal payout account, saved before logging in. */
    protected void savePaypal() throws Exception {
        post("registration/savePaypalArtist", artist.getString("authToken"), "firstname", "Ann", "lastname", "Lee", "email", "pay-" + artist.getString("email"));
    }

    /** The customer books the artist's blow dry on the available day at the given time; returns the booking id. */
    protected int book(String time) throws Exception {
        return post("appointment/sendRequest", customer.getString("authToken"), "serviceId", "13", "servicePrices", "25",
                "artistId", artist.getString("id"), "pricePerKm", "1", "distance", "0", "totalAmount", "25", "appointDate", day,
                "appointTime", time, "appointAddress", "2 Elm St, Springfield", "availabilityId", "" + addressId, "extra", "").getInt("appointId");
    }

    protected String status(int id) throws Exception {
        return server.appointments.get(id).getString("appointStatus");
    }

    /** The artist's main screen, as LoginActivity opens it; its controller is kept to take it through pause and resume. */
    protected ActivityController<ArtistMainActivity> main;

    protected ArtistMainActivity logInArtist() throws Exception {
        signIn();
        main = open(ArtistMainActivity.class);
        return main.get();
    }

    /** Signs the artist in on LoginActivity, which then starts the main screen (not yet opened). */
    protected void signIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etLoginEmail)).setText(artist.getString("email"));
        ((EditText) login.findViewById(R.id.etLoginPassword)).setText("secret1");
        click(login, R.id.artist_btn);
        click(login, R.id.sign_in_btn);
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    /** The next Activity the app starts, created and resumed, with its controller (to take it through pause and resume). */
    protected static <T extends Activity> ActivityController<T> open(Class<T> type) throws Exception {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /** An artist's or customer's move of a booking through the server, as their apps send it. */
    protected void move(JSONObject who, int booking, String to) throws Exception {
        assertEquals("success", post("appointment/updateAppointmentStatus", who.getString("authToken"), "appointId", "" + booking,
                "appointStatus", to, "counterUpdStatus", "0", "userType", who.getString("userType")).getString("status"));
    }

    /** The page a WebView was told to load, followed as a browser would through the server's redirects, each start told to its client. */
    protected static String followPage(WebView web) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        for (int i = 0; i < 5 && url != null; i++) {
            shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setInstanceFollowRedirects(false);
            String next = c.getResponseCode() / 100 == 3 ? c.getHeaderField("Location") : null;
            c.disconnect();
            if (next == null) return url;
            url = next;
        }
        return url;
    }

    /** The top card of the home screen's stack (the last child of the swipe view). */
    protected static View topCard(ArtistMainActivity main) {
        ViewGroup stack = main.findViewById(R.id.swipeView);
        return stack.getChildCount() == 0 ? null : stack.getChildAt(stack.getChildCount() - 1);
    }

    /** Turns the date picker's wheels (day from today, hour 1-12, minute, AM 0 / PM 1) and presses its OK. */
    protected static void pick(Dialog picker, int daysAhead, int hour, int minute, int amPm) {
        List<NumberPicker> wheels = new ArrayList<>();
        List<TextView> texts = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), wheels, texts);
        int[] values = {daysAhead, hour, minute, amPm};
        for (int i = 0; i < 4; i++) wheels.get(i).setValue(values[i]);
        for (TextView t : texts) if (t.getText().toString().equals(picker.getContext().getString(android.R.string.ok))) tap(t);
    }

    private static void collect(View v, List<NumberPicker> wheels, List<TextView> texts) {
        if (v instanceof NumberPicker) wheels.add((NumberPicker) v);
        else if (v instanceof TextView) texts.add((TextView) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), wheels, texts);
    }

    protected static void tap(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
