/*
 * Checks where SplashActivity sends each kind of user. A logged-out start opens the service
 * catalogue, a signed-in customer lands on UserMainActivity, and a signed-in artist lands on
 * ArtistMainActivity. Before an artist lands, the shared AppController address list is filled, and
 * the artist still lands if a preload request fails.
 */
package com.cyvirix.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.AppTest;
import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.artist.ArtistMainActivity;
import com.cyvirix.user.UserMainActivity;
import com.cyvirix.standin.Paid;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.widget.TextView;

public class StartTest extends AppTest {

    @Test
    public void loggedOutStartLeadsToTheCatalogue() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        final ServiceListActivity list = next(ServiceListActivity.class);
        final RecyclerView rows = list.findViewById(R.id.recyclerView1);
        // The catalogue loads asynchronously, so the test waits for all four categories before
        // reading any row.
        await(() -> rows.getAdapter().getItemCount() == 4);
        // Without an explicit measure and layout the RecyclerView creates no child views, and
        // getChildAt(0) would return null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        assertEquals("Hair", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_serviceName)).getText().toString());
    }

    @Test
    public void loggedInCustomerStartLeadsHome() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        register("start.customer@example.com", "2");
        logIn("start.customer@example.com", false, UserMainActivity.class);
        Robolectric.buildActivity(SplashActivity.class).setup();
        next(UserMainActivity.class);
    }

    @Test
    public void loggedInArtistStartPreloadsTheArtistsDataThenLeadsHome() throws Exception {
        JSONObject artist = register("start.artist@example.com", "1");
        // A package puts the artist past the purchase gate, so login can reach the artist home.
        Paid.setPackage(server, artist.getInt("id"), 1, 0);
        logIn("start.artist@example.com", true, ArtistMainActivity.class);
        // Clearing the shared static list first means the address asserted below can only come
        // from the splash screen's own preload.
        AppController.addresses.clear();
        Robolectric.buildActivity(SplashActivity.class).setup();
        next(ArtistMainActivity.class);
        assertEquals("1 Main St, Springfield", AppController.addresses.get(0).address);
    }

    @Test
    public void loggedInArtistStartLeadsHomeWhenAPreloadRequestFails() throws Exception {
        register("start.fail@example.com", "1");
        logIn("start.fail@example.com", true, ArtistMainActivity.class);
        // With the image list requests failing, landing on the artist home shows the splash screen
        // does not stop on a preload error.
        failImageLists();
        Robolectric.buildActivity(SplashActivity.class).setup();
        next(ArtistMainActivity.class);
    }
}
