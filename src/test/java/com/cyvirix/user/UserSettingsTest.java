/*
 * Checks the customer's Settings tab: a static page opens in the web view screen at the server's
 * URL, the promotional code list loads and copies a code to the clipboard, and Logout asks for
 * confirmation before ending the session. settings logs in and opens the tab. tap lays the list
 * out and clicks the row with a given label.
 */
package com.cyvirix.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.R;
import com.cyvirix.activities.LoginActivity;
import com.cyvirix.activities.WebviewActivity;
import com.cyvirix.app.AppController;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Settings tab: the static pages, the promotional codes and logging out. */
public class UserSettingsTest extends BookingFixture {

    @Test
    public void opensAPageThenCopiesAPromotionalCodeThenLogsOut() throws Exception {
        UserMainActivity main = settings();
        assertEquals("Settings", text(main, R.id.actionBarTitle));
        tap(main, "Terms & Conditions");
        WebviewActivity page = next(WebviewActivity.class);
        assertEquals("Terms & Conditions", text(page, R.id.actionBarTitle));
        // The page URL is the server root followed by pages/terms.
        assertEquals(server.root() + "pages/terms", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        tap(main, "Promotional Code");
        assertEquals("Promotional Code", text(main, R.id.actionBarTitle));
        RecyclerView codes = main.findViewById(R.id.recyclerView);
        // The code list is awaited until it holds two rows before any row is read; the first row
        // shows WELCOME10 at 10 %.
        await(() -> codes.getAdapter().getItemCount() == 2);
        assertEquals("WELCOME10 10 %", text(row(codes, 0), R.id.tv_code) + " " + text(row(codes, 0), R.id.tv_discount));
        // Tapping the second code copies THANKS15 and confirms with a toast.
        row(codes, 1).findViewById(R.id.tv_code).performClick();
        assertEquals("Text copied to clipboard.", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("THANKS15", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // Back from the code list returns to the Settings title.
        click(main, R.id.iv_backBtn);
        assertEquals("Settings", text(main, R.id.actionBarTitle));

        tap(main, "Logout");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(AppController.getInstance().getSession().isLoggedIn());
        tap(main, "Logout");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(LoginActivity.class);
        assertFalse(AppController.getInstance().getSession().isLoggedIn());
        assertEquals("", AppController.getInstance().getSession().getAuthToken());
    }

    private UserMainActivity settings() throws Exception {
        customer();
        UserMainActivity main = logIn(customerEmail, false, UserMainActivity.class);
        click(main, R.id.iv_setting);
        return main;
    }

    /** Taps the Settings row with the given label. */
    private static void tap(UserMainActivity main, String label) {
        ListView list = main.findViewById(R.id.listView);
        // A ListView creates its row views only during layout, so tap forces a 1080x1920 layout
        // before looking for rows; only rows that fit in that area can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i), R.id.tv_text).equals(label)) list.performItemClick(list.getChildAt(i), i, i);
        idle();
    }
}
