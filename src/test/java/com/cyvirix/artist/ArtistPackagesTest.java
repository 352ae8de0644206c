/*
 * Drives the artist's package screens from Settings: a fully set-up artist is logged in, a
 * Settings row opens the plans, promotions or own-package fragment, and a row tap leads to a
 * detail screen whose subscribe button opens PaymentActivity. Every purchase ends unpaid: payPage
 * plays the WebView's page load by fetching the URL for real, the test answers the "Payment has
 * been not done" dialog, and the payment's result is handed back to the detail screen by hand.
 * Each test then checks the screen, the session and the records the server kept in users and
 * payments.
 */
package com.cyvirix.artist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.AppTest;
import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.artist.fragment.MyPackageFragment;
import com.cyvirix.artist.fragment.PackageFragment;
import com.cyvirix.artist.fragment.PromotionalPackageFragment;
import com.cyvirix.payment.PaymentActivity;
import com.cyvirix.standin.Paid;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** The artist's plans, add-ons, promotions and own packages; billing answers unpaid. */
public class ArtistPackagesTest extends AppTest {

    @Test
    public void buyingAPackageWithAnAddOnAndACouponEndsUnpaid() throws Exception {
        // The artist holds plan 1, which the test later shows is named Starter; Settings row 3
        // opens the plan and add-on lists.
        int id = artist("pkg-buy@example.com", 1);
        ArtistMainActivity main = settings("pkg-buy@example.com", 3);
        RecyclerView plans = fragment(main, PackageFragment.class).findViewById(R.id.recyclerView);
        await(() -> plans.getAdapter().getItemCount() == 4);
        // Row 2 of the plans list is Gold, whose id shows up as packageId=3 in the payment URL
        // further down.
        assertEquals("Gold", text(row(plans, 2), R.id.tv_packageName));
        row(plans, 2).performClick();
        PackageDetailActivity detail = next(PackageDetailActivity.class);
        assertEquals("$ 29.99", text(detail, R.id.tv_price));
        click(detail, R.id.tv_apply);
        // Applying before any code is typed only raises a toast and leaves the price as it was.
        assertEquals("Please enter coupon code", ShadowToast.getTextOfLatestToast());

        // Row 1 of the add-on list is the one that later appears as addPkgId=2.
        row(detail.findViewById(R.id.rv_addOnce), 1).performClick();
        assertEquals("ADD 1 ITEMS", text(detail, R.id.tv_totalItems));
        assertEquals("$ 2.99", text(detail, R.id.tv_addOnsAmount));
        ((EditText) detail.findViewById(R.id.et_coupan_code)).setText("ARTIST20");
        click(detail, R.id.tv_apply);
        // The shown price drops from 29.99 to 23.99, about 20% off, and covers only the plan; the
        // add-on's 2.99 stays on its own line.
        await(() -> text(detail, R.id.tv_price).equals("$ 23.99"));

        click(detail, R.id.tv_subscribe);
        // The artist already holds Starter, so subscribing first asks for confirmation; button1 is
        // the positive answer that moves on to payment.
        press(dialogSaying("Your Starter package is active until"), android.R.id.button1);
        PaymentActivity pay = payPage();
        assertTrue(pay.getIntent().getStringExtra("paymentUrl").contains("packageId=3&artistId=" + id + "&addPkgId=2&"));
        // button2 is the negative answer; it closes the payment screen, which is what isFinishing
        // confirms.
        press(dialogSaying("Payment has been not done"), android.R.id.button2);
        assertTrue(pay.isFinishing());
        // Robolectric does not carry a finished activity's result back to its caller, so
        // PaymentActivity's result code and Intent are delivered to the detail screen by hand.
        shadowOf(detail).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        await(() -> !ShadowDialog.getLatestDialog().isShowing());

        assertEquals("BUY NOW", text(detail, R.id.tv_subscribe));
        assertEquals("Starter", AppController.getInstance().getSession().getArtistPackage().PLAN_NAME);
        // The purchase was never paid, so the server still lists plan 1 for this artist.
        assertEquals(1, server.users.get(id).getJSONObject("pkg").getInt("pkgId"));
        JSONObject attempt = server.payments.get(server.payments.size() - 1);
        assertEquals("ARTIST20", attempt.getJSONObject("params").getString("couponCode"));
        // The amount sent for payment takes the coupon off plan and add-on together: (29.99 +
        // 2.99) × 0.8 = 26.384, which is sent as 26.38.
        assertEquals("26.38", attempt.getString("amount"));
    }

    @Test
    public void anAddOnBoughtAloneTakesACoupon() throws Exception {
        int id = artist("pkg-addon@example.com", 1);
        ArtistMainActivity main = settings("pkg-addon@example.com", 3);
        // recyclerView1 holds the add-ons, separate from the plans in recyclerView.
        RecyclerView addOns = fragment(main, PackageFragment.class).findViewById(R.id.recyclerView1);
        await(() -> addOns.getAdapter().getItemCount() == 3);
        row(addOns, 2).performClick();
        PackageDetailActivity detail = next(PackageDetailActivity.class);
        assertEquals("Add-Ons", text(detail, R.id.tv_packageName));
        assertEquals("$ 1.99", text(detail, R.id.tv_price));
        EditText coupon = detail.findViewById(R.id.et_coupan_code);
        // The coupon field is on screen for an add-on bought by itself.
        assertTrue(coupon.isShown());
        coupon.setText("ARTIST20");
        click(detail, R.id.tv_apply);
        // 1.99 less 20% is 1.592, shown as 1.59.
        await(() -> text(detail, R.id.tv_price).equals("$ 1.59"));

        click(detail, R.id.tv_subscribe);
        PaymentActivity pay = payPage();
        assertTrue(pay.getIntent().getStringExtra("paymentUrl").contains("morePackagePayment?artistId=" + id + "&addPkgId=3&"));
        // Only waits for the unpaid dialog to appear; this test leaves it unanswered and checks
        // the server.
        dialogSaying("Payment has been not done");
        assertEquals("1.59", server.payments.get(server.payments.size() - 1).getString("amount"));
        // The unpaid add-on was never added to the artist's list.
        assertEquals(0, server.users.get(id).getJSONArray("addOns").length());
    }

    /**
     * Under the de-DE qualifier the discounted price is shown with a decimal comma, so 1.59 reads
     * 1,59.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void aCouponIsTakenWhereDecimalsUseAComma() throws Exception {
        artist("pkg-comma@example.com", 1);
        ArtistMainActivity main = settings("pkg-comma@example.com", 3);
        RecyclerView addOns = fragment(main, PackageFragment.class).findViewById(R.id.recyclerView1);
        await(() -> addOns.getAdapter().getItemCount() == 3);
        row(addOns, 2).performClick();
        PackageDetailActivity detail = next(PackageDetailActivity.class);
        ((EditText) detail.findViewById(R.id.et_coupan_code)).setText("ARTIST20");
        click(detail, R.id.tv_apply);
        await(() -> text(detail, R.id.tv_price).equals("$ 1,59"));
    }

    @Test
    public void thePlansScreenListsEachPlanWithItsPeriod() throws Exception {
        register("pkg-plans@example.com", "1");
        logIn("pkg-plans@example.com", true, ArtistMainActivity.class);
        // PackageActivity is built by itself, without the Settings tab; its list may still have no
        // adapter when the wait starts, hence the null check.
        RecyclerView plans = Robolectric.buildActivity(PackageActivity.class).setup().get().findViewById(R.id.recyclerView);
        await(() -> plans.getAdapter() != null && plans.getAdapter().getItemCount() == 4);
        assertEquals("Per 6 Month", text(row(plans, 2), R.id.tv_text1));
    }

    @Test
    public void aPromotionScreenWithoutAPackageBuysNothing() throws Exception {
        // PromoDetailActivity is built with no extras, so it has no package; tapping subscribe
        // must start no activity.
        click(Robolectric.buildActivity(PromoDetailActivity.class).setup().get(), R.id.tv_subscribe);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void withoutAPackageTheArtistStaysOnSubscriptions() throws Exception {
        // register gives the artist no package, unlike artist(), so logging in lands on the
        // subscriptions fragment.
        int id = register("pkg-none@example.com", "1").getInt("id");
        ArtistMainActivity main = logIn("pkg-none@example.com", true, ArtistMainActivity.class);
        View page = fragment(main, PackageFragment.class);
        assertEquals("Subscriptions", text(main, R.id.actionBarTitle));
        // The bottom bar stays hidden while the artist has no package.
        assertEquals(View.GONE, main.findViewById(R.id.bottom_bar).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_promo_package).getVisibility());

        RecyclerView addOns = page.findViewById(R.id.recyclerView1);
        await(() -> addOns.getAdapter().getItemCount() == 3);
        row(addOns, 1).performClick();
        PackageDetailActivity addOn = next(PackageDetailActivity.class);
        click(addOn, R.id.tv_subscribe);
        // With no plan, an add-on cannot be bought: a toast appears and nothing is started.
        assertEquals("Please purchase a package first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        row(page.findViewById(R.id.recyclerView), 0).performClick();
        PackageDetailActivity detail = next(PackageDetailActivity.class);
        click(detail, R.id.tv_subscribe);
        PaymentActivity pay = payPage();
        press(dialogSaying("Payment has been not done"), android.R.id.button2);
        shadowOf(detail).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        // After the result comes back the detail screen shows its own unpaid alert, which the
        // title check tells apart from the payment page's dialog.
        Dialog unpaid = dialogSaying("Payment has been not done");
        assertEquals("Alert", ((TextView) unpaid.findViewById(R.id.alertTitle)).getText().toString());
        // The server has no pkg entry for the user, and the activity agrees that no package is
        // active.
        assertFalse(server.users.get(id).has("pkg"));
        assertFalse(main.checkPackageisActive());
    }

    @Test
    public void aPromotionalPackageEndsUnpaid() throws Exception {
        // The artist is set up with plan 1, and Settings row 2 opens the promotions list.
        int id = artist("pkg-promo@example.com", 1);
        ArtistMainActivity main = settings("pkg-promo@example.com", 2);
        RecyclerView promos = fragment(main, PromotionalPackageFragment.class).findViewById(R.id.recyclerView);
        await(() -> promos.getAdapter().getItemCount() == 2);
        assertEquals("Spring Silver", text(row(promos, 0), R.id.tv_packageName));
        assertEquals("Discount: 20 %", text(row(promos, 0), R.id.tv_discount));
        row(promos, 0).performClick();
        PromoDetailActivity detail = next(PromoDetailActivity.class);
        // The promotion's full price is 53.97, and its 20% discount takes it to 53.97 × 0.8 =
        // 43.176, shown as 43.18.
        assertTrue(text(detail, R.id.tv_total_package_price).endsWith("$ 53.97"));
        assertTrue(text(detail, R.id.tv_total_amount).endsWith("$ 43.18"));

        click(detail, R.id.tv_subscribe);
        PaymentActivity pay = payPage();
        // Unlike a plan bought with an add-on, a promotion's payment URL carries no addPkgId.
        assertTrue(pay.getIntent().getStringExtra("paymentUrl").contains("packageId=2&artistId=" + id + "&"));
        press(dialogSaying("Payment has been not done"), android.R.id.button2);
        shadowOf(detail).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("BUY NOW", text(detail, R.id.tv_subscribe));
        assertEquals("43.18", server.payments.get(server.payments.size() - 1).getString("amount"));
        // The promotion was not paid, so the server's promoId stays 0.
        assertEquals(0, server.users.get(id).getJSONObject("pkg").getInt("promoId"));
    }

    @Test
    public void myPackagesShowTheActivePlanAndComingAddOns() throws Exception {
        // The artist is set up with plan 3 (Gold) and add-on 3, and Settings row 1 opens the
        // own-package fragment.
        int id = artist("pkg-mine@example.com", 3);
        Paid.addAddOn(server, id, 3);
        ArtistMainActivity main = settings("pkg-mine@example.com", 1);
        View page = fragment(main, MyPackageFragment.class);
        await(() -> text(page, R.id.tv_packageName).equals("Gold"));
        assertEquals("Active Package : Gold", text(page, R.id.tv_activepackageName));
        assertEquals("Portfolio\n12", text(page, R.id.tv_noOfPortfolio));
        assertEquals("Address\n3", text(page, R.id.tv_noOfAddress));
        // The expiry is today plus six months, printed the way LocalDate.toString prints it
        // (yyyy-MM-dd), followed by a space.
        assertEquals("Expiry Date : " + LocalDate.now().plusMonths(6) + " ", text(page, R.id.tv_expireDate));
        // The add-on that is still to come is shown as row 0 of the own-packages list.
        View coming = row(page.findViewById(R.id.rv_myPackages), 0);
        assertEquals("Three extra portfolio images", text(coming, R.id.tv_packageName));
        assertEquals("Add 3 Portfolio", text(coming, R.id.tv_text2));

        main.onBackPressed();
        View left;
        // Holding the server's monitor keeps the reopened fragment's request waiting until its
        // view has been detached, so the reply lands in a screen that is already gone.
        synchronized (server) { // the server answers once the artist has left the screen again
            open(main, 1);
            left = fragment(main, MyPackageFragment.class);
            main.onBackPressed();
            await(() -> !left.isAttachedToWindow());
        }
        // Once the lock is released, the late reply is still written into the detached view's
        // commission field.
        await(() -> text(left, R.id.tv_commission).contains(" 12% "));
    }

    @Test
    public void aPromotionalPlanShowsItsOwnNameAndLimits() throws Exception {
        int id = artist("pkg-mypromo@example.com", 1);
        // The package is switched to promotional plan 2; the screen shows the promotion's name in
        // the title but the base plan's name, Silver, as the active package.
        Paid.setPackage(server, id, 2, 1);
        ArtistMainActivity main = settings("pkg-mypromo@example.com", 1);
        View page = fragment(main, MyPackageFragment.class);
        await(() -> text(page, R.id.tv_packageName).equals("Spring Silver"));
        assertEquals("Active Package : Silver", text(page, R.id.tv_activepackageName));
        assertEquals("$ 17.99", text(page, R.id.tv_price));
        assertEquals("Portfolio\n6", text(page, R.id.tv_noOfPortfolio));
    }

    @Test
    public void aFeatureArtistCannotBuyTheFeatureAddOnAgain() throws Exception {
        int id = artist("pkg-featured@example.com", 1);
        // Add-on 1 already held makes the artist a feature artist, so row 0 of the add-on list is
        // refused with a dialog.
        Paid.addAddOn(server, id, 1);
        ArtistMainActivity main = settings("pkg-featured@example.com", 3);
        RecyclerView addOns = fragment(main, PackageFragment.class).findViewById(R.id.recyclerView1);
        await(() -> addOns.getAdapter().getItemCount() == 3);
        row(addOns, 0).performClick();
        dialogSaying("You are already feature artist");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /** A registered artist behind the purchase (package set from test code) with a complete profile and one price. */
    private int artist(String email, int pkgId) throws Exception {
        // The slot date is tomorrow in the same dd-MM-yyyy form that ArtistJobs.day(1) produces.
        return readyArtist(email, pkgId, "", "10", LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), "13", "30").getInt("id");
    }

    /** Logs in and opens a row of the Settings tab. */
    private ArtistMainActivity settings(String email, int position) throws Exception {
        ArtistMainActivity main = logIn(email, true, ArtistMainActivity.class);
        // iv_setting switches to the Settings tab, whose listView the rows are taken from.
        click(main, R.id.iv_setting);
        open(main, position);
        return main;
    }

    /**
     * Row positions used by the tests: 1 is my packages, 2 promotions, 3 plans.
     */
    private static void open(ArtistMainActivity main, int position) {
        ListView list = main.findViewById(R.id.listView);
        // performItemClick needs a row view, so one is built from the adapter with no view to
        // reuse; position is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Running the main looper lets the fragment change caused by the click take effect before
        // the caller looks the fragment up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The payment page as its WebView would play it: the page is fetched from the server and ends where the server sends it. */
    private static PaymentActivity payPage() throws Exception {
        PaymentActivity pay = next(PaymentActivity.class);
        WebView web = pay.findViewById(R.id.webView);
        // Robolectric's WebView loads nothing, so the last URL it was given is fetched with
        // HttpURLConnection.
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // Asking for the response code sends the request; HttpURLConnection follows redirects
        // within the same protocol, so getURL then returns where the server finally sent the page.
        c.getResponseCode();
        String end = c.getURL().toString();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // That final URL is fed to the activity's own WebViewClient as a started and finished
        // page, which is where the activity decides how the payment ended.
        client.onPageStarted(web, end, null);
        client.onPageFinished(web, end);
        shadowOf(Looper.getMainLooper()).idle();
        return pay;
    }

    private static Dialog dialogSaying(String text) throws Exception {
        // A one-element array lets the lambda store the match, because it cannot assign to a local
        // variable.
        Dialog[] found = new Dialog[1];
        await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Dialogs that have already been dismissed are skipped, and the last showing match
                // wins.
                TextView m = d.isShowing() ? d.findViewById(android.R.id.message) : null;
                if (m != null && m.getText().toString().contains(text)) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Presses a dialog button; the dialog hands the press on through the main looper. */
    private static void press(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View fragment(ArtistMainActivity main, Class<? extends Fragment> type) {
        // The fragment is found by a tag equal to its class name, so the main activity has to add
        // each fragment under that tag.
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(type.getName());
        return f.getView();
    }
}
