/*
 * Opens the artist settings list and taps its rows by position. The first four rows push
 * fragments, which are checked by their class-name tags; row 8 starts the web page activity; row
 * 10 asks whether to log out. settings() measures and lays out the list, because without a layout
 * getChildAt has no row views to hand to performItemClick. row() idles the main looper after each
 * click, so the fragment or activity the click starts exists before the test looks for it.
 */
package com.cyvirix.artist.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.cyvirix.R;
import com.cyvirix.activities.LoginActivity;
import com.cyvirix.activities.WebviewActivity;
import com.cyvirix.artist.ArtistJobs;
import com.cyvirix.artist.ArtistMainActivity;
import com.cyvirix.session.Session;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ArtistSettingsTest extends ArtistJobs {

    private ListView settings(ArtistMainActivity main) {
        click(main, R.id.iv_setting);
        ListView rows = main.findViewById(R.id.listView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        return rows;
    }

    private static void row(ListView rows, int position) {
        rows.performItemClick(rows.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsOpenTheirScreensPagesAndLogOut() throws Exception {
        ArtistMainActivity main = enter("set1@mail.example", 2, true);
        ListView rows = settings(main);
        Class<?>[] screens = {PaymentInfoFragment.class, MyPackageFragment.class, PromotionalPackageFragment.class, PackageFragment.class};
        for (int i = 0; i < screens.length; i++) {
            row(rows, i);
            String tag = screens[i].getName();
            await(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
            // Back pops each pushed fragment so the list is reachable for the next row.
            main.onBackPressed();
        }
        row(rows, 8);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        // The privacy page address is built from the server root, and the page title is passed as
        // its own extra.
        assertEquals(server.root() + "pages/privacy-policy", page.getStringExtra("url"));
        assertEquals("Privacy Policy", page.getStringExtra("actionBarTitle"));

        row(rows, 10);
        yes();
        next(LoginActivity.class);
        // Confirming logout opens the login screen and leaves the session token as an empty
        // string.
        assertEquals("", Session.getInstance().getAuthToken());
    }

    @Test
    public void logoutCanBeCalledOff() throws Exception {
        ArtistMainActivity main = enter("set2@mail.example", 2, true);
        row(settings(main), 10);
        // The negative button calls off logout, so nothing is started and the session keeps the
        // server's token.
        tap(dialog(), android.R.id.button2);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(server.user("set2@mail.example").getString("authToken"), Session.getInstance().getAuthToken());
    }
}
