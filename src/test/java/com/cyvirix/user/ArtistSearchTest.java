/*
 * Runs the customer's artist search from the home screen. A test picks services and tomorrow's
 * date, registers artists near the customer's address with services on that date, then browses to
 * ArtistListFragment. Rows are read with names() and are reordered or narrowed through the filter
 * dialog by filter(). The map is driven by tap(), whose touches on pins open info windows and then
 * the artist's profile. Other tests cover the messages shown before a search can run, rows rebound
 * without a photo, and an Arabic device locale.
 */
package com.cyvirix.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.R;
import com.cyvirix.chat.ChatActivity;
import com.cyvirix.helper.Constant;
import com.cyvirix.model.UserInfo;
import com.cyvirix.user.artistprofile.ArtistProfileFragment;
import com.google.android.gms.maps.MapView;
import com.cyvirix.standin.Paid;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

public class ArtistSearchTest extends SearchJobs {

    @Test
    public void browseListsFiltersAndMapsTheArtistsWhoOfferThePicks() throws Exception {
        UserMainActivity home = pickServices(customerHome("search@example.com"), new String[]{"Hair", "Blow dry"});
        assertEquals("1 Main St, Springfield", text(home, R.id.tv_address));
        String date = pickTomorrow(home).split(" ")[0];
        // Ada Near and Bea Far are set up with service 13 on the picked date. Cy Other, set up
        // with service 31 instead, does not appear in the list.
        artist("Ada Near", 40.0, -73.99, "2.00", date, "13", "20");
        JSONObject far = artist("Bea Far", 40.0, -73.98, "1.00", date, "13", "25");
        artist("Cy Other", 40.0, -73.99, "1.00", date, "31", "15");
        // Add-on 1 makes Bea Far a featured artist. Her single review of 4 gives her the only
        // rating, which shows as "4.0" after her distance.
        Paid.addAddOn(server, far.getInt("id"), 1);
        post("chat/updateChatInfo", far.getString("authToken"), "chatId", "bea-chat", "firebaseToken", "bea-token");
        server.reviews.add(new JSONObject().put("id", 1).put("appointId", 1).put("artistId", far.getInt("id"))
                .put("userId", customer.getInt("id")).put("rating", 4).put("comments", "Lovely"));
        click(home, R.id.tv_noOfPersion);
        // The number of persons is set to 2 before browsing.
        clickRow(home.findViewById(R.id.recyclerViewPersion), "2");
        click(home, R.id.rv_browse);

        ArtistListFragment list = fragment(home, ArtistListFragment.class);
        RecyclerView rows = list.getView().findViewById(R.id.recyclerView);
        assertEquals("Ada Near 0.85 Km, Bea Far 1.70 Km 4.0", names(rows));

        // The featured filter keeps only Bea Far. Cancel then closes the dialog before the rating
        // sort is applied.
        filter(list, R.id.rb_feartureArtist, R.id.tv_addBtn);
        assertEquals("Bea Far 1.70 Km 4.0", names(rows));
        filter(list, R.id.tv_cancel);
        filter(list, R.id.rb_Rating, R.id.tv_addBtn);
        assertEquals("Bea Far 1.70 Km 4.0, Ada Near 0.85 Km", names(rows));
        filter(list, R.id.rb_Nearest, R.id.tv_addBtn);
        assertEquals("Ada Near 0.85 Km, Bea Far 1.70 Km 4.0", names(rows));
        // With Price clicked after Nearest in the same dialog, Bea Far leads again.
        filter(list, R.id.rb_Nearest, R.id.rb_Price, R.id.tv_addBtn);
        assertEquals("Bea Far 1.70 Km 4.0, Ada Near 0.85 Km", names(rows));

        list.getView().findViewById(R.id.iv_mapView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MapView map = list.getView().findViewById(R.id.mapview);
        // The tap point is the map's centre, two pixels up, and a tap there selects Bea Far.
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f - 2;
        // The x offset scales the 0.01 degree longitude gap between Ada Near (-73.99) and Bea Far
        // (-73.98) by the display density, moving the tap left onto Ada Near's pin.
        tap(map, x - (float) (0.01 / 360 * 256 * map.getResources().getDisplayMetrics().density * 8192), y);
        assertEquals("Ada Near", ((TextView) map.findViewById(R.id.tv_info_window_title)).getText().toString());
        tap(map, x, y);
        assertEquals("Bea Far", ((TextView) map.findViewById(R.id.tv_info_window_title)).getText().toString());
        // The info window is the map's last child, and tapping its centre opens Bea Far's profile.
        View window = map.getChildAt(map.getChildCount() - 1);
        tap(map, window.getLeft() + window.getWidth() / 2f, window.getTop() + window.getHeight() / 2f);

        final View profile = fragment(home, ArtistProfileFragment.class).getView();
        assertEquals("Bea Far", ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("1.70 Km", ((TextView) profile.findViewById(R.id.tv_distance)).getText().toString());
        assertEquals(4.0f, ((RatingBar) profile.findViewById(R.id.ratingBar)).getRating(), 0);
        // Polled rather than asserted at once: the address row and the review must both appear in
        // the profile in time.
        await(() -> find(profile.findViewById(R.id.containerAddress), TextView.class, "Bea.Far@example.com place") != null);
        await(() -> find(profile, TextView.class, "Lovely") != null);
        profile.findViewById(R.id.iv_chat).performClick();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The chat button starts ChatActivity with the uid Bea Far registered as her chat id,
        // "bea-chat".
        assertEquals(ChatActivity.class.getName() + " bea-chat", chat.getComponent().getClassName() + " " + ((UserInfo) chat.getSerializableExtra("userInfo")).uid);
    }

    @Test
    public void browseAsksForTheDateAndServicesAndSaysWhenNoArtistFits() throws Exception {
        final UserMainActivity home = customerHome("browse@example.com");
        click(home, R.id.rv_browse);
        // Browsing without a date, and then without services, stops at a message each time.
        assertEquals("Please select date & time.", message(home));
        pickTomorrow(home);
        click(home, R.id.rv_browse);
        assertEquals("Please select services", message(home));
        // No artist in this test offers service 31, so the search ends in the server's message and
        // no ArtistListFragment is added.
        Constant.saveMap(31, "Manicure");
        UserHomeFragment.updateService();
        click(home, R.id.rv_browse);
        await(() -> "No artist offers these services at this place on this date.".equals(message(home)));
        assertNull(home.getSupportFragmentManager().findFragmentByTag(ArtistListFragment.class.getName()));
    }

    @Test
    public void anArtistWithoutAPhotoShowsTheDefaultPictureAndTheMapPinsNeedNoLocationPermission() throws Exception {
        UserMainActivity home = pickServices(customerHome("nophoto@example.com"), new String[]{"Hair", "Blow dry"});
        String date = pickTomorrow(home).split(" ")[0];
        artist("Ada Near", 40.0, -73.99, "2.00", date, "13", "20");
        JSONObject bea = artist("Bea Far", 40.0, -73.98, "1.00", date, "13", "25");
        // Bea Far's profileImage is emptied while Ada Near keeps hers.
        server.users.get(bea.getInt("id")).put("profileImage", "");
        server.reviews.add(new JSONObject().put("id", 1).put("appointId", 1).put("artistId", bea.getInt("id"))
                .put("userId", customer.getInt("id")).put("rating", 4).put("comments", "Lovely"));
        click(home, R.id.rv_browse);
        ArtistListFragment list = fragment(home, ArtistListFragment.class);
        RecyclerView rows = list.getView().findViewById(R.id.recyclerView);
        // Row 0 first holds Ada Near, with a photo. After the rating sort it is rebound to Bea Far
        // and must drop that photo.
        await(() -> photo(row(rows, 0).findViewById(R.id.iv_artistImage)));
        filter(list, R.id.rb_Rating, R.id.tv_addBtn);
        assertEquals("Bea Far", text(row(rows, 0), R.id.tv_name));
        assertFalse(photo(row(rows, 0).findViewById(R.id.iv_artistImage)));

        // Location permissions are denied before the map opens, yet the pins must still be
        // tappable and their info windows filled.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        list.getView().findViewById(R.id.iv_mapView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MapView map = list.getView().findViewById(R.id.mapview);
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f - 2;
        tap(map, x - (float) (0.01 / 360 * 256 * map.getResources().getDisplayMetrics().density * 8192), y);
        // The info window's userImage shows Ada Near's photo, and then none for Bea Far.
        await(() -> photo(map.findViewById(R.id.userImage)));
        tap(map, x, y);
        assertEquals("Bea Far", ((TextView) map.findViewById(R.id.tv_info_window_title)).getText().toString());
        assertFalse(photo(map.findViewById(R.id.userImage)));
    }

    @Test
    public void aDeviceInArabicSearchesOnTheDatePicked() throws Exception {
        UserMainActivity home = pickServices(customerHome("arabic@example.com"), new String[]{"Hair", "Blow dry"});
        Locale before = Locale.getDefault();
        // The locale is switched before the date is picked, so the date text passed to artist()
        // and the search both run under Arabic. It is restored in finally so later tests keep the
        // old default.
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            artist("Ada Near", 40.0, -73.99, "2.00", pickTomorrow(home).split(" ")[0], "13", "20");
            click(home, R.id.rv_browse);
            // Reaching the list fragment is the whole check.
            fragment(home, ArtistListFragment.class);
        } finally {
            Locale.setDefault(before);
        }
    }

    /** Each row as "name distance" and its rating when it has one, in the order shown. */
    private static String names(RecyclerView rows) {
        // measure(0, 0) leaves the size unspecified, and the 5000-pixel-tall layout lets every row
        // of these short lists become a child.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 5000);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // A rating of 0 adds nothing, so only rated artists show a number; Ada Near's row
            // reads "Ada Near 0.85 Km".
            float rating = ((RatingBar) row.findViewById(R.id.ratingBar)).getRating();
            s.append(i == 0 ? "" : ", ").append(((TextView) row.findViewById(R.id.tv_name)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.tv_distance)).getText()).append(rating > 0 ? " " + rating : "");
        }
        return s.toString();
    }

    /** Opens the filter dialog and clicks the given views of it in turn. */
    private static void filter(ArtistListFragment list, int... ids) throws Exception {
        list.getView().findViewById(R.id.iv_filter).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        for (int id : ids) dialog.findViewById(id).performClick();
        // Waits until the clicks have closed the dialog before the caller reads the list.
        await(() -> !dialog.isShowing());
    }

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A single ACTION_UP with equal down and event times stands for the tap. Idling the main
        // looper then runs whatever the touch posted to the main thread.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
