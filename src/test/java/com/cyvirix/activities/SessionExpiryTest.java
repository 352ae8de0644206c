/*
 * Checks the expired-session path from a customer's sign-in to the login screen. The customer
 * signs in with remember-me ticked. The server's tokens are then cleared, so the next request the
 * app makes is answered as expired. Opening the service screen must then show an alert, not the
 * progress loader, whose OK button logs the user out. The app must return to LoginActivity with
 * the remembered email still filled in.
 */
package com.cyvirix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.user.UserMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SessionExpiryTest extends AccountJobs {

    @Test
    public void expiredSessionAsksToLogInAgainAndLogsOutKeepingWhatWasRemembered() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // User type "2" is the one the artist fixtures give customers, matching the
        // UserMainActivity home expected below.
        register("expiry@example.com", "2");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etLoginEmail, "expiry@example.com");
        type(login, R.id.etLoginPassword, "secret1");
        // Ticking remember-me is what the last assertion depends on: the email must survive the
        // logout.
        click(login, R.id.remeberme_check);
        click(login, R.id.sign_in_btn);
        UserMainActivity home = next(UserMainActivity.class);

        // Emptying the server's token store, after login succeeded, is what turns the next
        // authenticated request into an expired-session answer.
        server.tokens.clear();
        click(home, R.id.tv_service);
        next(ServiceActivity.class);
        // The loader is also a dialog and may be the latest one shown, so only a showing
        // non-ProgressDialog counts as the alert.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Your session has expired. Please log in again.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // button1 is the dialog's positive button, the one that leads to logout.
        dialog.findViewById(android.R.id.button1).performClick();

        LoginActivity again = next(LoginActivity.class);
        assertFalse(AppController.getInstance().getSession().isLoggedIn());
        assertEquals("expiry@example.com", ((EditText) again.findViewById(R.id.etLoginEmail)).getText().toString());
    }
}
