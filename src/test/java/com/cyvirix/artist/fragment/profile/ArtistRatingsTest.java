/*
 * Checks the artist's own ratings screen. Each test puts users and reviews on the test server,
 * signs the artist in to ArtistMainActivity, opens the ratings through ratings(), and then reads
 * the rows or the empty-list message. One test uses a tall screen of twelve reviews and scrolls to
 * the end, so the last row is rebound from a row that showed a reviewer's photo and must show
 * none.
 */
package com.cyvirix.artist.fragment.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.R;
import com.cyvirix.artist.ArtistJobs;
import com.cyvirix.artist.ArtistMainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

public class ArtistRatingsTest extends ArtistJobs {

    /**
     * Waits until the profile container holds its list before clicking ll_rating, then returns
     * that same list, which the click fills with ratings.
     */
    private RecyclerView ratings(ArtistMainActivity main) throws Exception {
        await(() -> main.findViewById(R.id.containerProfile).findViewById(R.id.recyclerView) != null);
        click(main, R.id.ll_rating);
        return main.findViewById(R.id.containerProfile).findViewById(R.id.recyclerView);
    }

    @Test
    public void artistReadsTheCustomersReviews() throws Exception {
        int customer = register("rate1c@mail.example", "2").getInt("id");
        server.users.get(customer).put("fullName", "Bea Cole");
        prepare("rate1@mail.example", 1, true);
        server.reviews.add(new JSONObject().put("id", 7001).put("appointId", 5001).put("artistId", artistId).put("userId", customer)
                .put("rating", 4).put("comments", "Lovely cut"));
        RecyclerView rows = ratings(logIn("rate1@mail.example", true, ArtistMainActivity.class));
        await(() -> rows.getAdapter().getItemCount() == 1);
        // Measuring and then laying out at a fixed 1080 by 1920 makes the list bind its one row as
        // a child, so getChildAt(0) returns it.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        assertEquals("Bea Cole", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Lovely cut", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_review)).getText().toString());
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void aReviewerWithoutAPhotoShowsTheDefaultPictureInAReusedRow() throws Exception {
        int with = register("rate3a@mail.example", "2").getInt("id"), without = register("rate3b@mail.example", "2").getInt("id");
        server.users.get(without).put("profileImage", "");
        prepare("rate3@mail.example", 1, true);
        // Only the twelfth review, "Review 11", comes from the account whose profileImage was
        // emptied; the other eleven share the reviewer who has a photo.
        for (int i = 0; i < 12; i++)
            server.reviews.add(new JSONObject().put("id", 7100 + i).put("appointId", 5100 + i).put("artistId", artistId)
                    .put("userId", i < 11 ? with : without).put("rating", 4).put("comments", "Review " + i));
        RecyclerView rows = ratings(logIn("rate3@mail.example", true, ArtistMainActivity.class));
        // Waits for the lowest visible row to show a photo before scrolling, so rows that held a
        // photo exist to be reused further down.
        await(() -> rows.getChildCount() > 0 && photo(rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.iv_image)));
        rows.scrollBy(0, 100000);
        // After the jump to the end, the row above the last ("Review 10") must show a photo, which
        // proves the images load, while the last row must not.
        await(() -> photo(rows.getChildAt(rows.getChildCount() - 2).findViewById(R.id.iv_image)));
        View last = rows.getChildAt(rows.getChildCount() - 1);
        assertEquals("Review 11", ((TextView) last.findViewById(R.id.tv_review)).getText().toString());
        assertFalse(photo(last.findViewById(R.id.iv_image)));
    }

    @Test
    public void noReviewShowsTheServersMessage() throws Exception {
        ArtistMainActivity main = enter("rate2@mail.example", 1, true);
        RecyclerView rows = ratings(main);
        TextView message = main.findViewById(R.id.containerProfile).findViewById(R.id.tv_message);
        await(() -> "No review yet.".contentEquals(message.getText()));
        assertEquals(0, rows.getAdapter().getItemCount());
    }
}
