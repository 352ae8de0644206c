/*
 * Checks where an artist lands after signing in, and how the home screen moves between tabs. A
 * ready artist with a booking lands on the home tab, each tab swaps the fragment and the action
 * bar title, and two back presses are needed to leave. Without a covered distance the profile
 * opens with an alert and the other tabs stay shut. Without a service the services screen opens,
 * and a ready artist with no bookings lands on the profile.
 */
package com.cyvirix.artist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvirix.R;
import com.cyvirix.artist.fragment.AppointmentFragment;
import com.cyvirix.artist.fragment.HomeFragment;
import com.cyvirix.artist.fragment.ProfileFragment;
import com.cyvirix.artist.fragment.ServiceFragment;
import com.cyvirix.artist.fragment.SettingFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ArtistEntryTest extends ArtistBookingFixture {

    private static Fragment shown(ArtistMainActivity main) {
        // The fragment currently in R.id.container is the screen a tab shows.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String title(ArtistMainActivity main) {
        return ((TextView) main.findViewById(R.id.actionBarTitle)).getText().toString();
    }

    /** The message of the last alert shown (the loader is a dialog too). */
    private static String alert() {
        // The message from the last shown dialog still on screen is kept. null means no alert is
        // showing.
        String text = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView m = d.findViewById(android.R.id.message);
            // The loader is a ProgressDialog that also has a message view, so it is skipped.
            if (m != null && d.isShowing() && !(d instanceof android.app.ProgressDialog)) text = m.getText().toString();
        }
        return text;
    }

    @Test
    public void aReadyArtistWithBookingsLandsHomeMovesBetweenTabsAndLeavesOnTheSecondBack() throws Exception {
        setUpArtist("entry1@mail.example", true, "20", true);
        // The booking is what sends this artist to the home tab rather than the profile.
        book("10:00 AM");
        ArtistMainActivity main = logInArtist();
        assertTrue(shown(main) instanceof HomeFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_bar).getVisibility());
        // tabs, screens and titles are parallel arrays. Ending on iv_home returns to the starting
        // screen before the back presses.
        int[] tabs = {R.id.iv_notifaction, R.id.iv_service, R.id.iv_profile, R.id.iv_setting, R.id.iv_home};
        Class<?>[] screens = {AppointmentFragment.class, ServiceFragment.class, ProfileFragment.class, SettingFragment.class, HomeFragment.class};
        String[] titles = {"Appointments", "Services", "Profile", "Settings", "Home"};
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            assertEquals(screens[i], shown(main).getClass());
            assertEquals(titles[i], title(main));
        }
        // The first back press must not finish the activity; only the second does.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutACoveredDistanceTheProfileOpensAndTheTabsStayShut() throws Exception {
        // A null distance is registered as "", leaving the artist with no covered distance.
        setUpArtist("entry3@mail.example", true, null, true);
        ArtistMainActivity main = logInArtist();
        assertTrue(shown(main) instanceof ProfileFragment);
        assertEquals("Please make sure you set your availability and how much kilometer you are willing to travel.", alert());
        // All dialogs are dismissed so that the next alert() can only find an alert raised by
        // tapping home.
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
        click(main, R.id.iv_home);
        // The home tap is refused: the profile stays and the same alert is raised again.
        assertTrue(shown(main) instanceof ProfileFragment);
        assertEquals("Please make sure you set your availability and how much kilometer you are willing to travel.", alert());
    }

    @Test
    public void withoutAServiceTheServicesOpen() throws Exception {
        // With no price, the artist has no service, which sends them to the services screen.
        setUpArtist("entry4@mail.example", true, "20", false);
        ArtistMainActivity main = logInArtist();
        assertTrue(shown(main) instanceof ServiceFragment);
        assertEquals("Please add at least one service.", alert());
    }

    @Test
    public void aReadyArtistWithoutBookingsLandsOnTheProfile() throws Exception {
        setUpArtist("entry5@mail.example", true, "20", true);
        ArtistMainActivity main = logInArtist();
        // Without bookings a ready artist is sent to the profile, unlike the first test, where one
        // booking leads home.
        assertTrue(shown(main) instanceof ProfileFragment);
    }
}
