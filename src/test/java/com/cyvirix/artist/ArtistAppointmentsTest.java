/*
 * Checks the artist's Appointments tab. Bookings in different states must sort into the confirmed,
 * pending and previous lists, and a pending row opens its booking. A photo-less customer's row
 * must not show the previous customer's picture, and an empty account shows the no-appointment
 * message. Each booking gets a distinct time, so the comma-joined times that rows() returns
 * identify which bookings a tab shows.
 */
package com.cyvirix.artist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.R;
import com.cyvirix.standin.Paid;

import org.junit.Test;

public class ArtistAppointmentsTest extends ArtistBookingFixture {

    /** The times of the rows the tab lists, top first. */
    static String rows(ArtistMainActivity main, int tab) {
        // Selecting the tab rebinds the shared recyclerView, so the result always reflects the tab
        // just clicked; with no children it returns "".
        click(main, tab);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Laying out at 1080x1920 makes the list create its visible rows; without it
        // getChildCount() stays 0.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            s.append(i == 0 ? "" : ",").append(((TextView) list.getChildAt(i).findViewById(R.id.tv_time)).getText());
        return s.toString();
    }

    @Test
    public void theTabsListConfirmedPendingAndPreviousBookingsAndARowOpensItsBooking() throws Exception {
        setUpArtist("appts1@mail.example", true, "20", true);
        // Each booking has its own time, so a row's time tells which booking it is.
        int accepted = book("09:00 AM"), requested = book("10:00 AM"), done = book("11:00 AM"), rejected = book("12:00 PM");
        // Status "1" marks a booking accepted, and that booking is expected alone in the confirmed
        // tab.
        move(artist, accepted, "1");
        move(artist, done, "1");
        // The done booking is marked paid before it moves on to "4" and, by the customer, "5". It
        // should appear under previous, while the booking moved to "3" appears in no tab.
        Paid.setPaid(server, done);
        move(artist, done, "4");
        move(customer, done, "5");
        move(artist, rejected, "3");
        ArtistMainActivity main = logInArtist();
        click(main, R.id.iv_notifaction);
        // The lists load asynchronously, so the test polls until the confirmed tab shows a row.
        await(() -> !rows(main, R.id.tv_confirm).isEmpty());
        assertEquals("09:00 AM", rows(main, R.id.tv_confirm));
        assertEquals("10:00 AM", rows(main, R.id.tv_pending));
        assertEquals("11:00 AM", rows(main, R.id.tv_previous));

        // The last rows() call left the previous tab selected, so pending is selected again before
        // its row is clicked.
        rows(main, R.id.tv_pending);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        list.getChildAt(0).performClick();
        BookingDetailActivity detail = open(BookingDetailActivity.class).get();
        // The Accept label appearing shows the detail screen has loaded the booking.
        await(() -> "Accept".equals(((TextView) detail.findViewById(R.id.tv_accept)).getText().toString()));
        assertEquals("10:00 AM", ((TextView) detail.findViewById(R.id.tv_time)).getText().toString());
        // Opening the booking must leave its status at "2", the requested state.
        assertEquals("2", status(requested));
    }

    @Test
    public void aRowOfACustomerWithoutAPhotoShowsNoOtherCustomersPhoto() throws Exception {
        setUpArtist("appts3@mail.example", true, "20", true);
        move(artist, book("09:00 AM"), "1");
        // customer is replaced, so the next book() is made by a second customer whose photo is
        // then blanked.
        customer = register("c2-appts3@mail.example", "2");
        server.users.get(customer.getInt("id")).put("profileImage", "");
        book("10:00 AM");
        ArtistMainActivity main = logInArtist();
        click(main, R.id.iv_notifaction);
        await(() -> "09:00 AM".equals(rows(main, R.id.tv_confirm)));
        // photo keeps the ImageView of the first confirmed row. After the pending tab rebinds the
        // list, that view is checked again.
        ImageView photo = ((RecyclerView) main.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.profile_image);
        // The test waits until the confirmed customer's picture has loaded, so there is a picture
        // that could wrongly carry over.
        await(() -> photo.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        assertEquals("10:00 AM", rows(main, R.id.tv_pending));
        assertNotEquals("PicassoDrawable", photo.getDrawable().getClass().getSimpleName());
    }

    @Test
    public void withoutBookingsEveryTabSaysSo() throws Exception {
        setUpArtist("appts2@mail.example", true, "20", true);
        ArtistMainActivity main = logInArtist();
        click(main, R.id.iv_notifaction);
        TextView message = main.findViewById(R.id.tv_message);
        await(() -> "No appointment available".equals(message.getText().toString()));
        // An empty tab yields "" from rows(), since no child rows exist.
        assertEquals("", rows(main, R.id.tv_previous));
        assertEquals(View.VISIBLE, message.getVisibility());
    }
}
