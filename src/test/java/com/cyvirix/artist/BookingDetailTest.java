package com.cyvirix.artist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.R;
import com.cyvirix.activities.ShareActivity;
import com.cyvirix.chat.ChatActivity;
import com.cyvirix.model.UserInfo;
import com.cyvirix.standin.Paid;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Walks one booking's detail screen through each state, with the action buttons driving it and
 * server-side changes made from the test: accept, payment pending, start, complete, review and
 * share, then reject, cancel and a counter-offer still waiting for the customer. openFrom opens
 * the screen from a tab of the Appointments list and keeps its controller, so a pause and resume
 * can make the screen reload after the test changes the server. Another test opens it from a push
 * Intent for a booking that does not exist.
 */
public class BookingDetailTest extends ArtistBookingFixture {

    /**
     * Controller of the detail screen last opened by openFrom, used to pause and resume it after
     * server-side changes.
     */
    private ActivityController<BookingDetailActivity> detail;

    /** Opens the booking from the first row of the Appointments tab given. */
    private BookingDetailActivity openFrom(ArtistMainActivity main, int tab) throws Exception {
        // iv_notifaction switches home to the Appointments list; the tab id picks which list
        // openFrom waits for before tapping the first row.
        click(main, R.id.iv_notifaction);
        await(() -> !ArtistAppointmentsTest.rows(main, tab).isEmpty());
        ((RecyclerView) main.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        detail = open(BookingDetailActivity.class);
        return detail.get();
    }

    @Test
    public void aRequestIsAcceptedStartedOncePaidCompletedAndItsReviewShared() throws Exception {
        setUpArtist("detail1@mail.example", true, "20", true);
        int booking = book("10:00 AM");
        post("chat/updateChatInfo", customer.getString("authToken"), "chatId", "uid-detail1", "firebaseToken", "tok-detail1");
        BookingDetailActivity d = openFrom(logInArtist(), R.id.tv_pending);
        // The first action offered on a new request is Accept.
        await(() -> "Accept".equals(text(d, R.id.tv_accept)));
        click(d, R.id.tv_accept);
        await(() -> "Payment Pending".equals(text(d, R.id.tv_accept)));
        assertFalse(d.findViewById(R.id.tv_accept).isEnabled());
        assertEquals("1", status(booking));
        click(d, R.id.tv_accept);
        // While payment is pending the button is disabled, so a second tap leaves the status at 1.
        assertEquals("1", status(booking));

        Paid.setPaid(server, booking);
        // Marking the booking paid on the server shows nothing until a pause and resume make the
        // screen reload; the button then reads Start.
        detail.pause().resume();
        await(() -> "Start".equals(text(d, R.id.tv_accept)));
        click(d, R.id.tv_accept);
        await(() -> "Complete".equals(text(d, R.id.tv_accept)));
        // Starting sets status 4, and from then on cancelling is no longer offered.
        assertEquals("4", status(booking));
        assertEquals(View.GONE, d.findViewById(R.id.tv_cancel).getVisibility());
        click(d, R.id.tv_accept);
        // Complete only sets the artist's artistCompleted flag; status 5 is set separately by the
        // customer on the next line.
        await(() -> "1".equals(server.appointments.get(booking).getString("artistCompleted")));

        move(customer, booking, "5");
        post("appointment/saveReviewRating", customer.getString("authToken"), "appointId", "" + booking, "rating", "4", "comments", "Lovely work");
        detail.pause().resume();
        await(() -> "This appointment is completed".equals(text(d, R.id.tv_message)));
        click(d, R.id.tv_reviewRating);
        assertEquals("Lovely work", text(d, R.id.tv_review));
        assertEquals(4f, ((RatingBar) d.findViewById(R.id.ratingBar)).getRating(), 0);
        assertEquals(View.VISIBLE, d.findViewById(R.id.rl_reviewView).getVisibility());
        // The share Intent carries the review's comments.
        click(d, R.id.tv_shareBtn);
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("Lovely work", share.getStringExtra("comments"));
        click(d, R.id.iv_chat);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat Intent's user info has the uid the customer registered at the start of the
        // test.
        assertEquals("uid-detail1", ((UserInfo) chat.getSerializableExtra("userInfo")).uid);
    }

    @Test
    public void aRequestIsRejectedAndAnAcceptedBookingCancelled() throws Exception {
        setUpArtist("detail2@mail.example", true, "20", true);
        int requested = book("10:00 AM"), accepted = book("11:00 AM");
        // The 11:00 AM booking is moved to status 1 before login, so it shows under the confirmed
        // tab rather than pending.
        move(artist, accepted, "1");
        ArtistMainActivity main = logInArtist();
        BookingDetailActivity d = openFrom(main, R.id.tv_pending);
        await(() -> "Reject".equals(text(d, R.id.tv_cancel)));
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_cancel).getVisibility());
        click(d, R.id.tv_cancel);
        await(() -> "This appointment has been cancelled".equals(text(d, R.id.tv_message)));
        assertEquals("3", status(requested));
        // The screen is finished so the next openFrom starts a fresh one from the list.
        d.finish();

        BookingDetailActivity d2 = openFrom(main, R.id.tv_confirm);
        await(() -> "Cancel".equals(text(d2, R.id.tv_cancel)));
        assertEquals(View.VISIBLE, d2.findViewById(R.id.ll_actions).getVisibility());
        click(d2, R.id.tv_cancel);
        // Cancelling an accepted booking also sets status 3 and shows the footer.
        await(() -> "3".equals(status(accepted)) && d2.findViewById(R.id.footer_tv).getVisibility() == View.VISIBLE);
        d2.finish();

        int retimed = book("12:00 PM");
        // The artist sends a counter-offer straight through the API, with userType 1,
        // counterUpdStatus 1 and a new time, so the screen must report that the customer has not
        // yet answered.
        post("appointment/updateAppointmentStatus", artist.getString("authToken"), "appointId", "" + retimed, "appointStatus", "2",
                "counterUpdStatus", "1", "userType", "1", "appointDate", day, "appointTime", "01:00 PM");
        BookingDetailActivity d3 = openFrom(main, R.id.tv_pending);
        await(() -> "You offered a new time: waiting for the customer to respond".equals(text(d3, R.id.tv_message)));
    }

    @Test
    public void aPushedBookingThatDoesNotLoadOffersNoChat() throws Exception {
        register("detail4@mail.example", "1");
        logIn("detail4@mail.example", true, ArtistMainActivity.class);
        // The Intent a push would deliver names appointment 999, which the server does not have.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), BookingDetailActivity.class).putExtra("appointId", "999");
        BookingDetailActivity d = Robolectric.buildActivity(BookingDetailActivity.class, push).setup().get();
        await(() -> "Appointment not found.".equals(ArtistJobs.snack(d)));
        click(d, R.id.iv_chat);
        // With no booking loaded, the chat button starts nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void withoutAReviewTheReviewTabSaysNoneWasGiven() throws Exception {
        setUpArtist("detail3@mail.example", true, "20", true);
        int booking = book("10:00 AM");
        move(artist, booking, "1");
        Paid.setPaid(server, booking);
        move(artist, booking, "4");
        // The booking is taken to status 5 without any review, so it appears under the previous
        // tab.
        move(customer, booking, "5");
        BookingDetailActivity d = openFrom(logInArtist(), R.id.tv_previous);
        await(() -> d.findViewById(R.id.tv_reviewRating).getVisibility() == View.VISIBLE);
        click(d, R.id.tv_reviewRating);
        // Asking for the review gives a toast, and the review panel stays hidden.
        assertEquals("No review and rating given by customer.", ShadowToast.getTextOfLatestToast());
        assertFalse(d.findViewById(R.id.rl_reviewView).getVisibility() == View.VISIBLE);
    }
}
