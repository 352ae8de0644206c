/*
 * Drives a customer through a booking from the home screen: services picked, an address found by
 * search, tomorrow's date, then an artist set up on the server near that address. In the request
 * screen a second service is added and the request is sent with a note. Success is judged on
 * screen, by the totals and the sent message, and on the server, by the appointment the artist
 * then lists. The second test holds the server's answer back until the request screen has closed.
 */
package com.cyvirix.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvirix.FakeGeocoder;
import com.cyvirix.R;
import com.cyvirix.user.artistprofile.ArtistCategoryFragment;
import com.cyvirix.user.artistprofile.ArtistProfileFragment;
import com.cyvirix.user.artistprofile.ArtistServiceFragment;

import com.google.android.libraries.places.widget.AutocompleteActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BookingRequestTest extends SearchJobs {

    @Test
    public void theRequestCarriesThePickedAndAddedServicesToTheArtist() throws Exception {
        final UserMainActivity home = pickServices(customerHome("book@example.com"), new String[]{"Hair", "Blow dry"});
        // The searched address lies 0.005 degrees of longitude from the artist created below, well
        // inside that artist's 20 km area.
        FakeGeocoder.add("9 Elm St, Springfield", 40.0, -73.995);
        click(home, R.id.tv_address);
        final AutocompleteActivity places = next(AutocompleteActivity.class);
        find(places.getWindow().getDecorView(), EditText.class, null).setText("Elm St");
        find(places.getWindow().getDecorView(), Button.class, "Search").performClick();
        await(places::isFinishing);
        // The finished search screen's result is handed back to home by hand, as the platform
        // would do on return.
        shadowOf(home).receiveResult(places.getIntent(), shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        assertEquals("9 Elm St, Springfield", text(home, R.id.tv_address));
        // The returned text holds the day and the time, separated by a space. The artist is free
        // on the day part and prices service 13 at 20 and service 31 at 15.
        String date = pickTomorrow(home);
        JSONObject ada = artist("Ada Near", 40.0, -73.99, "2.00", date.split(" ")[0], "13", "20", "31", "15");
        click(home, R.id.rv_browse);
        clickRow(fragment(home, ArtistListFragment.class).getView().findViewById(R.id.recyclerView), "Ada Near");
        fragment(home, ArtistProfileFragment.class).getView().findViewById(R.id.tv_bookBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View request = fragment(home, SendRequestFragment.class).getView();
        // Only service 13 is picked so far: 20.00, and a second figure 0.86 higher.
        assertEquals("$ 20.00 $ 20.86", text(request, R.id.tv_totalPrice) + " " + text(request, R.id.tv_afterCharges));
        request.findViewById(R.id.tv_allServices).performClick();
        clickRow(fragment(home, ArtistServiceFragment.class).getView().findViewById(R.id.recyclerView), "Nails");
        final View categories = fragment(home, ArtistCategoryFragment.class).getView();
        await(() -> find(categories, TextView.class, "$ 15.00") != null);
        ((View) find(categories, TextView.class, "$ 15.00").getParent()).findViewById(R.id.iv_addService).performClick();
        home.onBackPressed();
        // 20.00 plus the added 15.00 gives 35.00, and the extra 0.86 stays the same.
        assertEquals("$ 35.00 $ 35.86", text(request, R.id.tv_totalPrice) + " " + text(request, R.id.tv_afterCharges));
        clickRow(fragment(home, ArtistServiceFragment.class).getView().findViewById(R.id.recyclerView), "Nails");
        fragment(home, ArtistCategoryFragment.class).getView().findViewById(R.id.iv_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reopening Nails and pressing done must not count service 31 a second time.
        assertEquals("$ 35.00 $ 35.86", text(request, R.id.tv_totalPrice) + " " + text(request, R.id.tv_afterCharges));

        request.findViewById(R.id.tv_sendBtn).performClick();
        Dialog extra = ShadowDialog.getLatestDialog();
        ((EditText) extra.findViewById(R.id.ed_extra)).setText("Ring twice");
        extra.findViewById(R.id.tv_sendBtn).performClick();
        await(() -> "Your request has been sent to Ada Near.".equals(message(home)));
        assertNull(home.getSupportFragmentManager().findFragmentByTag(SendRequestFragment.class.getName()));
        JSONObject sent = post("appointment/getAppointmentList?userType=1", ada.getString("authToken")).getJSONArray("appointData").getJSONObject(0);
        // The artist sees both service ids in pick order, the total with charges, the note, and
        // the day and time that join back into the date field's text. The leading 2 is the status
        // the server lists the new request under.
        assertEquals("2 13,31 35.86 Ring twice " + date + " 9 Elm St, Springfield", sent.getString("appointStatus") + " " + sent.getString("serviceId") + " "
                + sent.getString("totalAmount") + " " + sent.getString("extra") + " " + sent.getString("appointDate") + " " + sent.getString("appointTime")
                + " " + sent.getString("appointAddress"));
    }

    @Test
    public void leavingTheRequestBeforeItsAnswerKeepsTheAppRunning() throws Exception {
        UserMainActivity home = pickServices(customerHome("leave@example.com"), new String[]{"Hair", "Blow dry"});
        String date = pickTomorrow(home);
        artist("Ada Near", 40.0, -73.99, "2.00", date.split(" ")[0], "13", "20");
        click(home, R.id.rv_browse);
        clickRow(fragment(home, ArtistListFragment.class).getView().findViewById(R.id.recyclerView), "Ada Near");
        fragment(home, ArtistProfileFragment.class).getView().findViewById(R.id.tv_bookBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SendRequestFragment request = fragment(home, SendRequestFragment.class);
        // The await inside the block holds on until the fragment has lost its activity, and only
        // leaving the block lets the answer through.
        synchronized (server) { // the server answers once the screen has gone
            request.getView().findViewById(R.id.tv_sendBtn).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_sendBtn).performClick();
            home.onBackPressed();
            await(() -> request.getActivity() == null);
        }
        // The confirmation still reaches home after the fragment that sent the request is gone.
        await(() -> "Your request has been sent to Ada Near.".equals(message(home)));
    }
}
