/*
 * Drives the customer's appointment detail screen through its payment part: choosing how much to
 * pay, applying a coupon and paying by card, then checks the shown amounts, the toasts and what
 * the server recorded. Each test books through the fixture, calls artistSets("1") and opens the
 * detail screen from tv_confirm. The card path goes on through the card screen and the hosted
 * payment page, and the results are handed back down that chain of activities by hand.
 */
package com.cyvirix.user;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.cyvirix.R;
import com.cyvirix.payment.PaymentActivity;
import com.cyvirix.payment.StripePaymentActivity2;
import com.cyvirix.standin.Paid;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UserPaymentTest extends BookingFixture {

    @Test
    public void cardPaymentOfHalfWithACouponIsDeclinedAndTheAppointmentStaysUnpaid() throws Exception {
        book();
        artistSets("1");
        UserAppointDetailActivity screen = openDetail(R.id.tv_confirm);
        assertEquals("Pay", text(screen, R.id.tv_accept));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_partial_payment).getVisibility());
        assertEquals("Payable amount: 4.0", text(screen, R.id.tv_payable_amount));
        ((Spinner) screen.findViewById(R.id.spinner_payment)).setSelection(4);
        idle();
        assertEquals("Payable amount: 20.0", text(screen, R.id.tv_payable_amount));
        ((EditText) screen.findViewById(R.id.et_coupan_code)).setText("WELCOME10");
        click(screen, R.id.tv_apply);
        await(() -> "Coupon code added successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Payable amount: 18.0", text(screen, R.id.tv_payable_amount));
        click(screen, R.id.tv_accept);
        // The latest dialog is the one Pay opened; its tv_card entry leads to the card screen.
        Dialog methods = ShadowDialog.getLatestDialog();
        methods.findViewById(R.id.tv_card).performClick();
        // Each step starts the next activity: paying on the card screen opens the payment page,
        // whose web view browse then loads.
        ActivityController<StripePaymentActivity2> card = started(StripePaymentActivity2.class);
        click(card.get(), R.id.tv_payBtn);
        ActivityController<PaymentActivity> page = started(PaymentActivity.class);
        browse((WebView) page.get().findViewById(R.id.webView));
        // The negative button of the dialog raised over the page is pressed, and idle() runs
        // before the screens are closed.
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Results go back in reverse order with comeBack, page to card screen and then card screen
        // to the detail field, so each screen sees the one above it finish.
        comeBack(card, page.get());
        comeBack(detail, card.get());
        await(() -> "Payment not done. please try again later.".equals(alert()));
        // The server kept the attempt at the coupon price 18.00, yet the appointment stays unpaid
        // and the button still reads Pay.
        assertEquals("18.00", server.payments.get(0).getString("amount"));
        assertEquals("No", appointment().getString("isPaymentDone"));
        assertEquals("Pay", text(screen, R.id.tv_accept));

        // Marking the appointment paid on the server and reloading must show the paid layout: no
        // Pay button, no coupon row, and tv_cancel reading Cancel.
        Paid.setPaid(server, Integer.parseInt(appointId));
        reload();
        assertEquals(View.GONE, screen.findViewById(R.id.tv_accept).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rl_apply_coupan).getVisibility());
        assertEquals("Cancel", text(screen, R.id.tv_cancel));
    }

    @Test
    public void theChosenFullAmountHoldsWhenTheScreenReloadsAndTheCardChargesWhatIsShown() throws Exception {
        // price is set before book() so the booking carries 40.15; rb_full then makes the whole of
        // it payable.
        price = "40.15";
        book();
        artistSets("1");
        UserAppointDetailActivity screen = openDetail(R.id.tv_confirm);
        click(screen, R.id.rb_full);
        assertEquals("Payable amount: 40.15", text(screen, R.id.tv_payable_amount));
        // The reload checks that the full choice survives a fresh load of the screen.
        reload();
        assertEquals("Payable amount: 40.15", text(screen, R.id.tv_payable_amount));
        ((EditText) screen.findViewById(R.id.et_coupan_code)).setText("WELCOME10");
        click(screen, R.id.tv_apply);
        await(() -> "Coupon code added successfully".equals(ShadowToast.getTextOfLatestToast()));
        // 10% off 40.15 is 36.135, shown as 36.13, and the card screen's amount must match that
        // shown figure.
        assertEquals("Payable amount: 36.13", text(screen, R.id.tv_payable_amount));
        click(screen, R.id.tv_accept);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_card).performClick();
        assertEquals("$ 36.13", text(started(StripePaymentActivity2.class).get(), R.id.tv_amount));
    }

    @Test
    public void anUnknownCouponShowsTheServersError() throws Exception {
        book();
        artistSets("1");
        UserAppointDetailActivity screen = openDetail(R.id.tv_confirm);
        ((EditText) screen.findViewById(R.id.et_coupan_code)).setText("NOPE");
        click(screen, R.id.tv_apply);
        await(() -> "This coupon code is not valid.".equals(ShadowToast.getTextOfLatestToast()));
        // A refused coupon leaves the payable amount at its starting 4.0.
        assertEquals("Payable amount: 4.0", text(screen, R.id.tv_payable_amount));
    }
}
