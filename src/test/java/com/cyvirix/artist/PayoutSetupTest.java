/*
 * Checks payout setup on the artist home screen, run end to end against the test server. In the
 * first test, accepting a booking request with no PayPal account does not accept it. The artist is
 * sent to the payment info screen and then the account form, and only once the email is stored
 * does a second accept move the booking on. The second test follows the Stripe connect web flow to
 * its failure page and checks that both the session and the screen still report not connected.
 */
package com.cyvirix.artist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvirix.R;
import com.cyvirix.artist.fragment.PaymentInfoFragment;
import com.cyvirix.payment.ConfigureBankAccountActivity;
import com.cyvirix.session.Session;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PayoutSetupTest extends ArtistBookingFixture {

    @Test
    public void acceptingARequestFirstAsksForAPayPalAccountThenTheCardActs() throws Exception {
        setUpArtist("payout1@mail.example", true, "20", true);
        int booking = book("10:00 AM");
        ArtistMainActivity home = logInArtist();
        // The request card loads asynchronously, so the test waits for it before tapping.
        await(() -> topCard(home) != null);
        tap(topCard(home).findViewById(R.id.accept));
        // The accept tap only raises a prompt, and its positive button opens the payment info
        // fragment, which is then found by its class-name tag.
        Dialog ask = ShadowDialog.getLatestDialog();
        tap(ask.findViewById(android.R.id.button1));
        PaymentInfoFragment info = (PaymentInfoFragment) home.getSupportFragmentManager().findFragmentByTag(PaymentInfoFragment.class.getName());
        assertEquals("Not configured", ((TextView) info.getView().findViewById(R.id.tv_paypalId)).getText().toString());
        // A status still at "2" shows the first accept was only a prompt and changed nothing on
        // the server.
        assertEquals("requested", "2", status(booking));

        tap(info.getView().findViewById(R.id.tv_paypalBtn));
        // Pausing and stopping the home screen models it going to the background while the account
        // form is in front.
        main.pause().stop();
        ConfigureBankAccountActivity account = next(ConfigureBankAccountActivity.class);
        ((EditText) account.findViewById(R.id.ed_firstName)).setText("Ann");
        ((EditText) account.findViewById(R.id.ed_lastName)).setText("Lee");
        // The first submit has no email, so the form's validation toast can be checked before the
        // real submit.
        click(account, R.id.btn_addAccount);
        assertEquals("input email first", ShadowToast.getTextOfLatestToast());
        ((EditText) account.findViewById(R.id.ed_email)).setText("ann.pay@mail.example");
        click(account, R.id.btn_addAccount);
        await(account::isFinishing);
        // The server's copy of the user is read directly to confirm the email was saved there, not
        // only on screen.
        assertEquals("ann.pay@mail.example", server.user("payout1@mail.example").getString("paypalEmail"));
        // Bringing the home screen back and idling the main looper lets the fragment refresh its
        // PayPal label from the saved account.
        main.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ann.pay@mail.example", ((TextView) info.getView().findViewById(R.id.tv_paypalId)).getText().toString());

        // Back returns to the card list, and this time the same accept goes through, so the status
        // becomes "1" and the card leaves the list.
        home.onBackPressed();
        tap(topCard(home).findViewById(R.id.accept));
        await(() -> "1".equals(status(booking)) && topCard(home) == null);
        // The customer's own appointment list must show the same accepted status.
        assertEquals("1", post("appointment/getAppointmentList", customer.getString("authToken"), "userType", "2")
                .getJSONArray("appointData").getJSONObject(0).getString("appointStatus"));
    }

    @Test
    public void stripeConnectEndsNotConnected() throws Exception {
        setUpArtist("payout2@mail.example", true, "20", true);
        book("10:00 AM");
        ArtistMainActivity home = logInArtist();
        await(() -> topCard(home) != null);
        // The card's counter action also requires payment setup and leads to the same prompt.
        tap(topCard(home).findViewById(R.id.counterUpdate));
        tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        PaymentInfoFragment info = (PaymentInfoFragment) home.getSupportFragmentManager().findFragmentByTag(PaymentInfoFragment.class.getName());
        tap(info.getView().findViewById(R.id.tv_stripeBtn));
        ConnectToStripe connect = next(ConnectToStripe.class);
        WebView web = connect.findViewById(R.id.webView);
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The connect page chain ends on the fail address, and the screen stays open until the
        // artist presses back.
        assertTrue(followPage(web).endsWith("stripe/connect/fail"));
        assertFalse(connect.isFinishing());
        click(connect, R.id.iv_backBtn);
        assertTrue(connect.isFinishing());
        // Pause and resume make the fragment reread the session, which must still hold "0".
        main.pause().resume();
        assertEquals("0", new Session(home).getIsStripeConnected());
        assertEquals("Not connected", ((TextView) info.getView().findViewById(R.id.tv_stripeStatus)).getText().toString());
    }
}
