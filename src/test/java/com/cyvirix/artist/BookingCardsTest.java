package com.cyvirix.artist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvirix.R;
import com.cyvirix.app.AppController;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/**
 * Runs the artist's swipe-card stack of bookings on the home screen: the counter-offer dialog that
 * moves a booking to a new date and time, how it behaves under a foreign default locale and with
 * no network, how the profile loads after a second login or when the server fails, and how a hand
 * swipe differs from the reject button. Each test sets up an artist, books through the customer,
 * logs the artist in and watches the top card, checking results through the fixture's status
 * lookup and the server's records.
 */
public class BookingCardsTest extends ArtistBookingFixture {

    /**
     * Takes any view tree, a card or a dialog's decor view, and reads its tv_time label.
     */
    private static String time(View card) {
        return ((TextView) card.findViewById(R.id.tv_time)).getText().toString();
    }

    /** Turns the offer's picker to eleven thirty on the available day, again until the card has the artist's addresses. */
    private static void pickHalfPastEleven(Dialog offer) throws Exception {
        await(() -> {
            tap(offer.findViewById(R.id.ll_dateTime));
            // The first argument, 2, picks the day that has availability; with 1 the app refuses
            // the date.
            pick(ShadowDialog.getLatestDialog(), 2, 11, 30, 0);
            // The picker is opened again until the time stops showing the booking's original 10:00
            // AM.
            return !"10:00 AM".equals(time(offer.getWindow().getDecorView()));
        });
    }

    @Test
    public void aNewDateIsOfferedOnlyOnAnAvailableDayAndReachesTheCustomer() throws Exception {
        setUpArtist("cards1@mail.example", true, "20", true);
        savePaypal();
        int booking = book("10:00 AM");
        // The customer registers chat details; the push sent after the offer must go to this
        // Firebase token.
        post("chat/updateChatInfo", customer.getString("authToken"), "chatId", "uid-cards1", "firebaseToken", "tok-cards1");
        ArtistMainActivity home = logInArtist();
        await(() -> topCard(home) != null);
        View card = topCard(home);
        assertEquals("Blow dry", ((TextView) card.findViewById(R.id.tv_service)).getText().toString());
        tap(card.findViewById(R.id.counterUpdate));
        Dialog offer = ShadowDialog.getLatestDialog();
        tap(offer.findViewById(R.id.tv_sendBtn));
        // Sending before a new date and time are chosen only raises a toast.
        assertEquals("Please reschedule first.", ShadowToast.getTextOfLatestToast());

        tap(offer.findViewById(R.id.ll_dateTime));
        pick(ShadowDialog.getLatestDialog(), 1, 11, 30, 0);
        // Day 1 has no availability, so the date is refused and nothing on the dialog changes.
        assertEquals("You did not set availability on this date.", ShadowToast.getTextOfLatestToast());
        tap(offer.findViewById(R.id.ll_dateTime));
        pick(ShadowDialog.getLatestDialog(), 2, 11, 30, 0);
        assertEquals(day, ((TextView) offer.findViewById(R.id.tv_date)).getText().toString());
        assertEquals("11:30 AM", ((TextView) offer.findViewById(R.id.tv_time)).getText().toString());
        tap(offer.findViewById(R.id.tv_sendBtn));
        // Once the offer is sent the booking leaves the card stack.
        await(() -> topCard(home) == null);
        JSONObject seen = post("appointment/getAppointmentList", customer.getString("authToken"), "userType", "2").getJSONArray("appointData").getJSONObject(0);
        // The customer's own list shows the counter-offer flag and the new time, while the
        // booking's status stays 2.
        assertEquals("1", seen.getString("counterUpdStatus"));
        assertEquals("11:30 AM", seen.getString("appointTime"));
        assertEquals("2", status(booking));
        assertEquals("tok-cards1", server.fcmMessages.get(server.fcmMessages.size() - 1).getString("to"));
    }

    @Test
    public void aNewDateIsWrittenAsTheServerReadsItInAnyLocale() throws Exception {
        // With Spanish as the default locale the chosen date must still read as the fixture's day
        // and the time as 11:30 AM with English AM/PM.
        Locale.setDefault(new Locale("es", "ES"));
        setUpArtist("cards3@mail.example", true, "20", true);
        savePaypal();
        book("10:00 AM");
        ArtistMainActivity home = logInArtist();
        await(() -> topCard(home) != null);
        tap(topCard(home).findViewById(R.id.counterUpdate));
        Dialog offer = ShadowDialog.getLatestDialog();
        pickHalfPastEleven(offer);
        assertEquals(day + " 11:30 AM", ((TextView) offer.findViewById(R.id.tv_date)).getText() + " " + time(offer.getWindow().getDecorView()));
    }

    @Test
    public void aNewDateThatCouldNotBeSentCanBeSentAgain() throws Exception {
        setUpArtist("cards4@mail.example", true, "20", true);
        savePaypal();
        int booking = book("10:00 AM");
        ArtistMainActivity home = logInArtist();
        await(() -> topCard(home) != null);
        ConnectivityManager manager = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager net = shadowOf(manager);
        NetworkInfo online = manager.getActiveNetworkInfo();
        tap(topCard(home).findViewById(R.id.counterUpdate));
        Dialog offer = ShadowDialog.getLatestDialog();
        pickHalfPastEleven(offer);
        // With no active network the send attempt fails; the network is restored right after so
        // the retry can reach the server.
        net.setActiveNetworkInfo(null);
        tap(offer.findViewById(R.id.tv_sendBtn));
        net.setActiveNetworkInfo(online);

        tap(topCard(home).findViewById(R.id.counterUpdate));
        Dialog again = ShadowDialog.getLatestDialog();
        // The failed attempt left the booking's time unchanged, so the reopened dialog starts
        // again from 10:00 AM.
        assertEquals("10:00 AM", time(again.getWindow().getDecorView()));
        pickHalfPastEleven(again);
        tap(again.findViewById(R.id.tv_sendBtn));
        await(() -> topCard(home) == null);
        assertEquals("11:30 AM", server.appointments.get(booking).getString("appointTime"));
    }

    @Test
    public void anotherArtistLoggingInGetsTheirOwnProfile() throws Exception {
        setUpArtist("cards3@mail.example", true, "20", true);
        book("10:00 AM");
        logInArtist();
        setUpArtist("cards4@mail.example", true, "20", true);
        book("10:00 AM");
        // The second artist's bio is changed on the server before login, so the session's bio
        // shows whether the second profile was loaded.
        server.users.get(artist.getInt("id")).put("bio", "Second artist");
        logInArtist();
        await(() -> "Second artist".equals(AppController.getInstance().getSession().getBio()));
    }

    @Test
    public void aProfileThatCannotBeLoadedIsReported() throws Exception {
        setUpArtist("cards5@mail.example", true, "20", true);
        book("10:00 AM");
        signIn();
        // The server is stopped after sign-in, so every request the home screen makes fails.
        server.stop();
        ArtistMainActivity home = open(ArtistMainActivity.class).get();
        // The failure appears as a snackbar, read through ArtistJobs.snack, and the loading dialog
        // must still close.
        await(() -> "Network error, please try again".equals(ArtistJobs.snack(home)));
        Dialog appointmentsLoading = ShadowDialog.getLatestDialog();
        await(() -> !appointmentsLoading.isShowing());
    }

    @Test
    public void aProfileErrorArrivingAfterHomeWasLeftIsDropped() throws Exception {
        setUpArtist("cards6@mail.example", true, "20", true);
        book("10:00 AM");
        signIn();
        // While the lock on the server is held, home is opened and left at once for the
        // notifications tab, and the server's tokens are cleared; its answers come only after the
        // screen has changed.
        synchronized (server) {
            click(open(ArtistMainActivity.class).get(), R.id.iv_notifaction);
            server.tokens.clear();
        }
        Dialog appointmentsLoading = ShadowDialog.getLatestDialog();
        await(() -> !appointmentsLoading.isShowing());
        // Any dialogs still open are dismissed when the test ends.
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
    }

    @Test
    public void aSwipeByHandDecidesNothingAndRejectingTakesTheTopCardOffTheStack() throws Exception {
        setUpArtist("cards2@mail.example", true, "20", true);
        savePaypal();
        int first = book("10:00 AM"), second = book("02:00 PM");
        ArtistMainActivity home = logInArtist();
        await(() -> topCard(home) != null);
        // The booking made last, 02:00 PM, is on top of the stack.
        assertEquals("02:00 PM", time(topCard(home)));
        View stack = home.findViewById(R.id.swipeView);
        long t = SystemClock.uptimeMillis();
        // Four touch events 10 ms apart at y = 500: down at x 100, moves to 160 and then 900, and
        // up at 900, dragging the card to the right.
        float[] xs = {100, 160, 900, 900};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) stack.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], xs[i], 500, 0));
        // The swiped card moves off the top and the stack keeps two children, while the booking's
        // status stays 2.
        await(() -> "10:00 AM".equals(time(topCard(home))) && ((ViewGroup) stack).getChildCount() == 2);
        assertEquals("2", status(second));

        tap(topCard(home).findViewById(R.id.reject));
        // Reject sets the 10:00 AM booking to status 3 and leaves one card, the swiped 02:00 PM
        // booking, back on top.
        await(() -> "3".equals(status(first)) && "02:00 PM".equals(time(topCard(home))) && ((ViewGroup) stack).getChildCount() == 1);
        assertEquals("2", status(second));
    }
}
