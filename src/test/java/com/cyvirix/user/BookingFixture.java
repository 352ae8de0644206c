package com.cyvirix.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.AppTest;
import com.cyvirix.R;
import com.cyvirix.standin.Paid;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * An artist with a package, a priced service, an address and a free day, and a customer who booked that day through
 * the server; then the customer's own screens.
 */
abstract class BookingFixture extends AppTest {
    private static int n;
    protected String customerEmail;
    protected JSONObject artist, customer;
    protected String appointId, address, price = "40";
    protected final String day = LocalDate.now().plusDays(2).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));

    /** The device's storage as a device has it: the public folders under the storage root. */
    @Before
    public void freshStorage() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
    }

    /** A customer of one's own (the Firebase stand-ins are shared by all tests). */
    protected void customer() throws Exception {
        n++;
        customerEmail = "customer" + n + "@mail.example";
        customer = register(customerEmail, "2");
    }

    /** Books "Blow dry" (at price, 40.00 unless set) with the artist for the customer; the request waits on the artist. */
    protected void book() throws Exception {
        customer();
        artist = readyArtist("artist" + n + "@mail.example", 1, "0", "30", day, "13", price);
        address = artist.getString("addressId");
        request("10:00 AM");
    }

    /** The customer's request for another time of the same day; it becomes the appointment the helpers act on. */
    protected void request(String time) throws Exception {
        appointId = post("appointment/sendRequest", customer.getString("authToken"), "serviceId", "13", "servicePrices", "40",
                "artistId", artist.getString("id"), "pricePerKm", "0", "distance", "0", "totalAmount", "40", "appointDate", day,
                "appointTime", time, "appointAddress", "1 Main St, Springfield", "availabilityId", address, "extra", "").getString("appointId");
    }

    /** The artist's own change of the booking (counterUpdStatus "0"), as the artist's app sends it. */
    protected JSONObject artistSets(String status) throws Exception {
        return post("appointment/updateAppointmentStatus", artist.getString("authToken"), "appointId", appointId,
                "appointStatus", status, "counterUpdStatus", "0", "userType", "1");
    }

    /** Accepted, paid (from the test: billing never pays) and started by the artist. */
    protected void started() throws Exception {
        artistSets("1");
        Paid.setPaid(server, Integer.parseInt(appointId));
        artistSets("4");
    }

    /** Started, then confirmed as done by the customer. */
    protected void completed() throws Exception {
        started();
        post("appointment/updateAppointmentStatus", customer.getString("authToken"), "appointId", appointId,
                "appointStatus", "5", "counterUpdStatus", "0", "userType", "2");
    }

    protected JSONObject appointment() throws Exception {
        return server.appointments.get(Integer.parseInt(appointId));
    }

    /** Logs the customer in and opens the Appointments tab once its list has loaded. */
    protected UserMainActivity appointmentsTab() throws Exception {
        UserMainActivity main = logIn(customerEmail, false, UserMainActivity.class);
        click(main, R.id.iv_service);
        final RecyclerView list = main.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() > 0 || main.findViewById(R.id.tv_message).getVisibility() == View.VISIBLE);
        return main;
    }

    protected ActivityController<UserAppointDetailActivity> detail;

    /** The detail screen opened by the first row of the given tab, loaded. */
    protected UserAppointDetailActivity openDetail(int tab) throws Exception {
        UserMainActivity main = appointmentsTab();
        click(main, tab);
        row(main.findViewById(R.id.recyclerView), 0).performClick();
        detail = started(UserAppointDetailActivity.class);
        await(() -> !text(detail.get(), R.id.artistName).isEmpty());
        return detail.get();
    }

    /** Leaves the detail screen and comes back to it, and waits until it has loaded the appointment again. */
    protected void reload() throws Exception {
        ((TextView) detail.get().findViewById(R.id.artistName)).setText("");
        detail.pause().stop().restart().start().resume();
        await(() -> !text(detail.get(), R.id.artistName).isEmpty());
    }

    /** Like next(), but keeps the controller so that the test can move the screen through its life. */
    protected static <T extends Activity> ActivityController<T> started(Class<T> type) throws Exception {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName())) throw new AssertionError("Expected " + type.getSimpleName() + " but got " + intent);
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        idle();
        return c;
    }

    /** Leaves the screen for another and comes back to it with that screen's result, as the platform does. */
    protected static void comeBack(ActivityController<? extends Activity> to, Activity from) throws Exception {
        Intent request = from.getIntent();
        to.pause().stop().restart().start();
        shadowOf(to.get()).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        to.resume();
        idle();
    }

    /** Plays the device's browser for a WebView: follows the loaded page's redirects and reports the pages to its client. */
    protected static void browse(WebView web) throws Exception {
        String start = shadowOf(web).getLastLoadedUrl();
        HttpURLConnection c = (HttpURLConnection) new URL(start).openConnection();
        c.getResponseCode();
        String end = c.getURL().toString();
        c.disconnect();
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, start, null);
        if (!end.equals(start)) client.onPageStarted(web, end, null);
        client.onPageFinished(web, end);
        idle();
    }

    /** The message of the newest alert on screen, or null. */
    protected static String alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing())
                return ((TextView) shown.get(i).findViewById(android.R.id.message)).getText().toString();
        return null;
    }

    /** What MySnackBar showed on the screen: a Snackbar, or a Toast when it had no screen in front. */
    protected static String shown(Activity a) {
        TextView bar = a.findViewById(com.google.android.material.R.id.snackbar_text);
        return bar != null ? bar.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
