/*
 * Checks the customer home screen: its tab bar, the back key, recreation and chat sign-in. Each
 * test logs in as the customer through the fixture. The tab test compares the action bar title and
 * the fragment in R.id.container after each tap, and the other tests use the activity's own back
 * handling, its recreation and the Session uid.
 */
package com.cyvirix.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.cyvirix.R;
import com.cyvirix.session.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The customer's home screen: its tabs and the back key. */
public class UserTabsTest extends BookingFixture {

    @Test
    public void eachTabShowsItsScreenAndTitle() throws Exception {
        customer();
        UserMainActivity main = logIn(customerEmail, false, UserMainActivity.class);
        click(main, R.id.iv_setting);
        assertEquals("Settings", text(main, R.id.actionBarTitle));
        // The three arrays are read in parallel: tab i must show titles[i] and put screens[i] in
        // the container.
        int[] tabs = {R.id.iv_service, R.id.iv_profile, R.id.iv_notifaction, R.id.iv_home};
        String[] titles = {"Appointments", "Profile", "Chat", "Home"};
        Class<?>[] screens = {UserAppointmentFragment.class, UserProfileFragment.class, ChatFragment.class, UserHomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            assertEquals(titles[i], text(main, R.id.actionBarTitle));
            assertEquals(screens[i], main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        }
    }

    @Test
    public void backOnTheHomeScreenAsksOnceThenLeaves() throws Exception {
        customer();
        UserMainActivity main = logIn(customerEmail, false, UserMainActivity.class);
        main.onBackPressed();
        idle();
        assertEquals("Press back again to exit", shown(main));
        assertFalse(main.isFinishing());
        // Two seconds pass between the first and second back presses, and the second only asks
        // again; the third, right after it, finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.onBackPressed();
        idle();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void turningTheDeviceShowsHomeOnceAsTheTabsDo() throws Exception {
        customer();
        logIn(customerEmail, false, UserMainActivity.class);
        // A second activity is built so its controller can recreate it; after recreating from the
        // Appointments tab, the fragment manager must hold only UserHomeFragment, which the joined
        // class names show.
        ActivityController<UserMainActivity> main = Robolectric.buildActivity(UserMainActivity.class).setup();
        click(main.get(), R.id.iv_service);
        main.recreate();
        idle();
        StringBuilder shown = new StringBuilder();
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) shown.append(f.getClass().getSimpleName());
        assertEquals("UserHomeFragment", shown.toString());
    }

    @Test
    public void aSessionWithoutItsChatIdSignsInToItsChatAccount() throws Exception {
        customer();
        logIn(customerEmail, false, UserMainActivity.class);
        String uid = Session.getInstance().getUid();
        // The uid is cleared and the activity started again, and the same uid must come back.
        Session.getInstance().setUid("");
        Robolectric.buildActivity(UserMainActivity.class).setup();
        idle();
        assertEquals(uid, Session.getInstance().getUid());
    }
}
