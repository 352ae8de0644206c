/*
 * Covers the forgot-password screen reached from the login screen's link. A registered email gets
 * the server's confirmation and the screen then closes by itself. A malformed email is refused on
 * the spot with a toast.
 */
package com.cyvirix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvirix.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForgotPasswordTest extends AccountJobs {

    private ForgotPasswordActivity open() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tvLoginForgetPass);
        return next(ForgotPasswordActivity.class);
    }

    @Test
    public void registeredEmailGetsTheServersMessageAndReturns() throws Exception {
        register("forgot@example.com", "2");
        final ForgotPasswordActivity forgot = open();
        type(forgot, R.id.ed_email, "forgot@example.com");
        click(forgot, R.id.tv_submit);
        assertEquals("A link to reset your password has been sent to forgot@example.com.", snackbar(forgot));
        // The snackbar shows while the screen is still open; the screen finishes only afterwards.
        assertFalse(forgot.isFinishing());
        await(forgot::isFinishing);
        // The server has recorded a reset request on that user's record.
        assertFalse(server.user("forgot@example.com").optString("passwordResetRequested").isEmpty());
    }

    @Test
    public void malformedEmailIsRefusedOnTheSpot() throws Exception {
        ForgotPasswordActivity forgot = open();
        // An address with no dot in its domain part.
        type(forgot, R.id.ed_email, "forgot.typo@example");
        click(forgot, R.id.tv_submit);
        assertEquals("Input currect email id.", ShadowToast.getTextOfLatestToast());
        // The submit button is still enabled after the refusal.
        assertTrue(forgot.findViewById(R.id.tv_submit).isEnabled());
    }
}
