package com.cyvirix.artist.fragment.profile;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.R;
import com.cyvirix.artist.ArtistJobs;
import com.cyvirix.artist.ArtistMainActivity;

import org.json.JSONObject;
import org.junit.Test;

public class ArtistRatingsTest extends ArtistJobs {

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
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        assertEquals("Bea Cole", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Lovely cut", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_review)).getText().toString());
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
