/*
 * Sets appointments up through the server with the fixture's helpers, then drives the customer's
 * Appointments tab and detail screen. Each test checks what the screen shows and, where the
 * customer acts, the status the server then stores: 1 for accepted, 3 for cancelled, 5 for
 * completed.
 */
package com.cyvirix.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The customer's appointments: the tabs of the list and what the detail screen lets the customer do. */
public class UserAppointmentsTest extends BookingFixture {

    @Test
    public void aRequestIsListedAsPendingAndItsRowOpensIt() throws Exception {
        book();
        UserMainActivity main = appointmentsTab();
        assertEquals("Appointments", text(main, R.id.actionBarTitle));
        // The default tab is empty because a request still waiting on the artist is listed under
        // pending instead.
        assertEquals("No appointment available", text(main, R.id.tv_message));
        click(main, R.id.tv_pending);
        View row = row(main.findViewById(R.id.recyclerView), 0);
        assertEquals("Ann Lee", text(row, R.id.userName));
        assertEquals(day + " 10:00 AM Blow dry 40.00", text(row, R.id.tv_date) + " " + text(row, R.id.tv_time) + " "
                + text(row, R.id.tv_service) + " " + text(row, R.id.tv_price));
        row.performClick();
        UserAppointDetailActivity detail = next(UserAppointDetailActivity.class);
        await(() -> text(detail, R.id.tv_message).equals("Waiting for the artist to respond"));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_actions).getVisibility());
    }

    @Test
    public void eachTabShowsItsStatesAndCancelledOnesNowhere() throws Exception {
        // Each helper acts on appointId, which each request() replaces, so this order gives 10:00
        // accepted, 11:00 started, 12:00 completed, 01:00 PM cancelled and 02:00 PM still waiting.
        book();
        artistSets("1");
        request("11:00 AM");
        started();
        request("12:00 PM");
        completed();
        request("01:00 PM");
        artistSets("3");
        request("02:00 PM");
        UserMainActivity main = appointmentsTab();
        // The default tab holds the started and the accepted appointment, the started one first.
        // Pending and previous hold one each, and the cancelled one appears in none of the three
        // tabs.
        assertEquals("11:00 AM 10:00 AM", times(main));
        click(main, R.id.tv_pending);
        assertEquals("02:00 PM", times(main));
        click(main, R.id.tv_previous);
        assertEquals("12:00 PM", times(main));
    }

    @Test
    public void acceptsTheArtistsNewTime() throws Exception {
        book();
        // Instead of accepting, the artist answers with a new time (status 2, counterUpdStatus 1).
        post("appointment/updateAppointmentStatus", artist.getString("authToken"), "appointId", appointId, "appointStatus", "2",
                "counterUpdStatus", "1", "userType", "1", "appointDate", day, "appointTime", "03:00 PM");
        UserAppointDetailActivity detail = openDetail(R.id.tv_pending);
        assertEquals("03:00 PM Accept Reject", text(detail, R.id.tv_time) + " " + text(detail, R.id.tv_accept) + " " + text(detail, R.id.tv_cancel));
        click(detail, R.id.tv_accept);
        // Accepting the new time makes the appointment accepted, so the next step offered is
        // payment.
        await(() -> text(detail, R.id.tv_accept).equals("Pay"));
        assertEquals("1", appointment().getString("appointStatus"));
    }

    @Test
    public void cancelsAnAcceptedAppointment() throws Exception {
        book();
        artistSets("1");
        UserAppointDetailActivity detail = openDetail(R.id.tv_confirm);
        assertEquals("Cancel", text(detail, R.id.tv_cancel));
        click(detail, R.id.tv_cancel);
        await(() -> text(detail, R.id.tv_message).equals("This appointment has been cancelled"));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_actions).getVisibility());
        assertEquals("3", appointment().getString("appointStatus"));
    }

    @Test
    public void confirmsAStartedAppointmentAsDone() throws Exception {
        book();
        started();
        UserAppointDetailActivity detail = openDetail(R.id.tv_confirm);
        assertEquals("Is complete?", text(detail, R.id.tv_accept));
        click(detail, R.id.tv_accept);
        await(() -> text(detail, R.id.tv_message).equals("This appointment is completed"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_reviewRating).getVisibility());
        assertEquals("5", appointment().getString("appointStatus"));
    }

    @Test
    public void anOfferTheArtistWithdrewMeanwhileShowsTheServersMessage() throws Exception {
        book();
        post("appointment/updateAppointmentStatus", artist.getString("authToken"), "appointId", appointId, "appointStatus", "2",
                "counterUpdStatus", "1", "userType", "1", "appointDate", day, "appointTime", "03:00 PM");
        UserAppointDetailActivity detail = openDetail(R.id.tv_pending);
        // The artist cancels after the screen has loaded the offer, so the screen still offers
        // Accept.
        artistSets("3");
        click(detail, R.id.tv_accept);
        await(() -> detail.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        // The server refuses the stale accept, the screen shows its message, and the cancellation
        // stands.
        assertEquals("This change is not possible now.", text(detail, com.google.android.material.R.id.snackbar_text));
        assertEquals("3", appointment().getString("appointStatus"));
    }

    /** A notification without an appointment id (the app then asks for appointment "0"). */
    @Test
    public void fromANotificationChatWaitsForTheAppointmentAndBackLeavesForHome() throws Exception {
        customer();
        logIn(customerEmail, false, UserMainActivity.class);
        // The screen is opened the way a notification opens it, with appointment 0, and the test
        // waits for its snackbar before acting.
        UserAppointDetailActivity detail = Robolectric.buildActivity(UserAppointDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UserAppointDetailActivity.class).putExtra("appointId", "0").putExtra("isNotification", true)).setup().get();
        await(() -> detail.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        // Chat is tapped before any appointment has loaded. Back then finishes the screen and
        // starts UserMainActivity, which next() checks.
        click(detail, R.id.iv_chat);
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        next(UserMainActivity.class);
    }

    @Test
    public void anArtistWithoutAPhotoShowsTheDefaultPictureInAReusedRow() throws Exception {
        book();
        artistSets("1");
        // A second artist with the same day free. The server then stores this artist's profile
        // image as empty, and request() books with this artist.
        artist = readyArtist("nophoto." + customerEmail, 1, "0", "30", day, "13", price);
        address = artist.getString("addressId");
        server.users.get(artist.getInt("id")).put("profileImage", "");
        request("11:00 AM");
        UserMainActivity main = appointmentsTab();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // The first row belongs to the accepted appointment's artist, for whom photo(...) holds
        // before the tab switches.
        await(() -> photo(row(list, 0).findViewById(R.id.profile_image)));
        click(main, R.id.tv_pending);
        assertEquals("11:00 AM", times(main));
        // The row view is reused for the artist without an image and must not keep the previous
        // picture.
        assertFalse(photo(row(list, 0).findViewById(R.id.profile_image)));
    }

    /**
     * Joins the time shown in each row, in list order, with spaces; an empty list gives an empty
     * string.
     */
    private static String times(UserMainActivity main) {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) s.append(i == 0 ? "" : " ").append(text(row(list, i), R.id.tv_time));
        return s.toString();
    }
}
