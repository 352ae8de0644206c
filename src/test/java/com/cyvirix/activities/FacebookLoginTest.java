/*
 * Drives Facebook sign-in end to end. The login screen starts the Facebook screen for a result,
 * and the test fills that screen's name and email fields, presses Continue and hands its result
 * back. An unknown account is sent to the Facebook sign-up form, which is finished here with a
 * geocoded typed address and a US phone number; a known account goes straight home. Other tests
 * cover remember-me after a Facebook login, a failing preload for an artist, and an account with
 * no email.
 */
package com.cyvirix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cyvirix.FakeGeocoder;
import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.artist.ArtistMainActivity;
import com.cyvirix.user.UserMainActivity;
import com.facebook.FacebookActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class FacebookLoginTest extends AccountJobs {

    /** Taps the Facebook button (on a new login screen, or the one given) and signs in on the Facebook screen with this name and email. */
    private static LoginActivity facebook(String name, String email) throws Exception {
        // Short form for a first sign-in on a freshly built login screen.
        return facebook(Robolectric.buildActivity(LoginActivity.class).setup().get(), name, email);
    }

    private static LoginActivity facebook(LoginActivity login, String name, String email) throws Exception {
        click(login, R.id.fb_btn);
        // The Facebook button starts its screen for a result; the intent both builds that screen
        // and later routes its answer back.
        ShadowActivity.IntentForResult started = startedForResult(login);
        FacebookActivity fb = Robolectric.buildActivity(FacebookActivity.class, started.intent).setup().get();
        ViewGroup form = (ViewGroup) fb.findViewById(android.R.id.content);
        // The form has no ids: its first child holds the fields, with the name at index 1 and the
        // email at index 2.
        ViewGroup fields = (ViewGroup) form.getChildAt(0);
        ((EditText) fields.getChildAt(1)).setText(name);
        ((EditText) fields.getChildAt(2)).setText(email);
        withText(fields, "Continue").performClick();
        // Passes the Facebook screen's result code and intent back to the login screen, which the
        // tests show leading home, to sign-up, or to an error.
        answer(login, started, shadowOf(fb).getResultCode(), shadowOf(fb).getResultIntent());
        return login;
    }

    /** Signs up a new Facebook account (as an artist or a customer) at a typed US address and phone number. */
    private void signUp(String name, String email, boolean artist) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Sets the SIM country to US, the country the phone number below is checked against.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
        // searchAddress below finds this place through its "3 Pine Rd" prefix.
        FakeGeocoder.add("3 Pine Rd, Springfield", 40.2, -74.2);
        facebook(name, email);
        FbRegistrationActivity signUp = next(FbRegistrationActivity.class);
        searchAddress(signUp, "3 Pine Rd");
        type(signUp, R.id.etRegnumber, "2025550123");
        if (artist) click(signUp, R.id.iamartist);
        click(signUp, R.id.term_conditionBtn);
        click(signUp, R.id.register);
    }

    @Test
    public void newFacebookAccountSignsUpThenLogsStraightIn() throws Exception {
        // false signs up a customer, which is why UserMainActivity is expected next.
        signUp("Zoe Park", "fb.zoe@example.com", false);
        next(UserMainActivity.class);

        JSONObject user = server.user("fb.zoe@example.com");
        assertEquals("facebook", user.getString("socialType"));
        assertEquals("Zoe Park", user.getString("fullName"));
        assertEquals("3 Pine Rd, Springfield", user.getString("address"));
        assertTrue(AppController.getInstance().getSession().isLoggedIn());

        // Leaves a logged-out session with remember-me on and another email remembered, so the
        // empty field checked at the end shows that unticking drops it.
        AppController.getInstance().getSession().logout();
        AppController.getInstance().getSession().setReminderState(true);
        AppController.getInstance().getSession().setEmailPhone("remembered@example.com");
        // Drops the activities started so far, so only those started by the next login are seen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The box starts ticked from the reminder state, so this click unticks it.
        click(login, R.id.remeberme_check);
        // Uses the same email as the sign-up, so this time login goes straight home with the
        // stored account's id in the session.
        facebook(login, "Zoe Park", "fb.zoe@example.com");
        next(UserMainActivity.class);
        assertEquals(user.getString("id"), AppController.getInstance().getSession().getUserId());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("remember me unticked forgets", "", ((EditText) again.findViewById(R.id.etLoginEmail)).getText().toString());
    }

    @Test
    public void newFacebookArtistLandsHomeWhenAPreloadRequestFails() throws Exception {
        // With the image-list requests failing, the new artist must still reach
        // ArtistMainActivity.
        failImageLists();
        signUp("Art Ist", "fb.artist@example.com", true);
        next(ArtistMainActivity.class);
    }

    @Test
    public void facebookAccountWithoutEmailIsRefused() throws Exception {
        // An empty email is refused on the login screen, and no screen is started.
        LoginActivity login = facebook("No Mail", "");
        assertEquals("Email not found", snackbar(login));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
