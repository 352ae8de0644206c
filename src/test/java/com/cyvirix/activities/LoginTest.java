/*
 * Tests email log-in from the login screen against the test server. A customer lands home with a
 * Firebase user and a chat id recorded. Remember-me restores the email, password and artist
 * choice, or forgets them once unticked. An artist still lands home when a preload request fails,
 * and a wrong password shows the server's message and starts nothing.
 */
package com.cyvirix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;
import android.widget.RadioButton;

import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.artist.ArtistMainActivity;
import com.cyvirix.session.Session;
import com.cyvirix.user.UserMainActivity;
import com.cyvirix.standin.Paid;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AccountJobs {

    @Test
    public void customerLogsInToFirebaseAndTheChatAndLandsHome() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final String email = "login.customer@example.com";
        register(email, "2");
        logIn(email, false, UserMainActivity.class);
        final Session session = AppController.getInstance().getSession();
        assertTrue(session.isLoggedIn());
        assertEquals("2", session.getUserType());
        // The chat id reaches the server some time after login, so it is polled rather than read
        // once.
        await(() -> !server.user(email).optString("chatId").isEmpty());
        // The chat id must equal the session's Firebase uid, and users/{uid} must hold the same
        // email.
        assertEquals(session.getUid(), server.user(email).getString("chatId"));
        assertEquals(email, firebaseUser(session.getUid()).email);
    }

    @Test
    public void rememberMeBringsBackWhatWasChosenAndForgetsWhenUnticked() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        register("login.customer@example.com", "2");
        JSONObject artist = register("login.artist@example.com", "1");
        // Gives the artist a package; after login the session's artist package reads "Starter".
        Paid.setPackage(server, artist.getInt("id"), 1, 0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etLoginEmail, "login.artist@example.com");
        type(login, R.id.etLoginPassword, "secret1");
        click(login, R.id.artist_btn);
        // Ticks remember-me, so this artist login is what the next login screen restores.
        click(login, R.id.remeberme_check);
        click(login, R.id.sign_in_btn);
        next(ArtistMainActivity.class);
        assertEquals("Starter", AppController.getInstance().getSession().getArtistPackage().PLAN_NAME);

        // A new login screen refills the email, the password and the artist choice from the
        // remembered login.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("login.artist@example.com", ((EditText) again.findViewById(R.id.etLoginEmail)).getText().toString());
        assertEquals("secret1", ((EditText) again.findViewById(R.id.etLoginPassword)).getText().toString());
        assertTrue(((RadioButton) again.findViewById(R.id.artist_btn)).isChecked());

        // Only the email is retyped, so the restored "secret1" is reused; clicking the artist
        // button clears the artist choice, as the customer home screen and the later check show.
        type(again, R.id.etLoginEmail, "login.customer@example.com");
        click(again, R.id.artist_btn);
        click(again, R.id.sign_in_btn);
        next(UserMainActivity.class);
        // Remember-me came back ticked, so this customer login replaced the remembered artist one.
        LoginActivity customer = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("login.customer@example.com", ((EditText) customer.findViewById(R.id.etLoginEmail)).getText().toString());
        assertFalse(((RadioButton) customer.findViewById(R.id.artist_btn)).isChecked());

        // Unticks remember-me; after this login a new screen shows both fields empty.
        click(customer, R.id.remeberme_check);
        click(customer, R.id.sign_in_btn);
        next(UserMainActivity.class);
        LoginActivity forgotten = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("", ((EditText) forgotten.findViewById(R.id.etLoginEmail)).getText().toString());
        assertEquals("", ((EditText) forgotten.findViewById(R.id.etLoginPassword)).getText().toString());
    }

    @Test
    public void artistLandsHomeWhenAPreloadRequestFails() throws Exception {
        register("login.fail@example.com", "1");
        // The image-list requests fail from here on, and the artist must still reach
        // ArtistMainActivity.
        failImageLists();
        logIn("login.fail@example.com", true, ArtistMainActivity.class);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        register("login.wrong@example.com", "2");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etLoginEmail, "login.wrong@example.com");
        // The other tests log in with "secret1", so "secret2" is a wrong password.
        type(login, R.id.etLoginPassword, "secret2");
        click(login, R.id.sign_in_btn);
        assertEquals("Invalid email or password.", snackbar(login));
        // A refused login starts no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
