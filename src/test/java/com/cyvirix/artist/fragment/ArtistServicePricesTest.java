/*
 * Drives the artist's services tab against the test server and checks both the rows shown and the
 * prices map kept on the server user. That map is keyed by sub-service id and stores two-decimal
 * strings. The tests write it directly to seed "My services" and read it back after the price
 * dialogs save. artist() returns the live server-side user object, so any change the app makes
 * shows up in the object the test already holds. The last test holds the server lock to delay
 * replies and checks that late answers still land on the screen that is showing.
 */
package com.cyvirix.artist.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.cyvirix.AppTest;
import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.artist.ArtistMainActivity;
import com.cyvirix.session.SharedPreferanceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** The artist's services: the priced list (My services) and pricing the catalogue. */
public class ArtistServicePricesTest extends AppTest {

    @Test
    public void myServicesChangeAndRemoveAPrice() throws Exception {
        JSONObject prices = artist("svc-mine@example.com").getJSONObject("prices");
        // Ids 13 and 111 belong to the same service, which is why My services shows the single row
        // "Hair".
        prices.put("13", "30.00").put("111", "25.00");
        ArtistMainActivity main = logIn("svc-mine@example.com", true, ArtistMainActivity.class);
        click(main, R.id.iv_service);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Hair", text(row(list, 0), R.id.tv_serviceName));
        row(list, 0).performClick();
        await(() -> main.getSupportFragmentManager().findFragmentByTag(MyServiceFragment.class.getName()) != null);
        RecyclerView rows = main.getSupportFragmentManager().findFragmentByTag(MyServiceFragment.class.getName()).getView().findViewById(R.id.recyclerView);
        assertEquals("Women's cut", text(row(rows, 1), R.id.tv_subServiceName));
        // The seeded price shows with two decimals, while a price typed in the dialog shows as
        // typed: "$ 35" on the row but "35.00" on the server.
        assertEquals("$ 30.00", text(row(rows, 2), R.id.tv_price));

        row(rows, 2).performClick();
        Dialog price = ShadowDialog.getLatestDialog();
        // Saving with an empty field is stopped by a toast before any request is sent.
        price.findViewById(R.id.tv_addBtn).performClick();
        assertEquals("Please enter price", ShadowToast.getTextOfLatestToast());
        ((EditText) price.findViewById(R.id.ed_price)).setText("35");
        price.findViewById(R.id.tv_addBtn).performClick();
        await(() -> "$ 35".equals(text(row(rows, 2), R.id.tv_price)));
        assertEquals("35.00", prices.getString("13"));

        row(rows, 1).performClick();
        // The price dialog's tv_cancel starts removal, and the following prompt's positive button
        // confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        await(() -> rows.getAdapter().getItemCount() == 1);
        // Removing Women's cut (id 111) drops its key from the server and moves Blow dry to the
        // top row.
        assertFalse(prices.has("111"));
        assertEquals("Blow dry", text(row(rows, 0), R.id.tv_subServiceName));
    }

    @Test
    public void pricingTheCatalogueAddsCategoryAndSubCategoryPrices() throws Exception {
        JSONObject prices = artist("svc-new@example.com").getJSONObject("prices");
        ArtistMainActivity main = logIn("svc-new@example.com", true, ArtistMainActivity.class);
        TextView message = main.findViewById(R.id.tv_message);
        // An artist with no prices sees the empty message before opening the catalogue.
        await(() -> message.getText().toString().equals("No service added yet"));

        click(main, R.id.tv_addNewService);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // The catalogue lists four top-level services, and the first one is opened.
        await(() -> list.getAdapter().getItemCount() == 4);
        row(list, 0).performClick();
        // Idling the main looper lets the fragment transaction commit before the fragment is
        // looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView categories = main.getSupportFragmentManager().findFragmentByTag(ServiceCategoryFragment.class.getName()).getView().findViewById(R.id.recyclerView);
        assertEquals("Blow dry", text(row(categories, 2), R.id.tv_subServiceName));

        row(categories, 2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_addBtn).performClick();
        assertEquals("Please enter price", ShadowToast.getTextOfLatestToast());
        // "0" passes the empty check but is refused as invalid, and the dialog closes, so the row
        // is tapped again to get a fresh dialog.
        setPrice("0", "Add");
        await(() -> "Please enter a valid price.".equals(ShadowToast.getTextOfLatestToast()));
        row(categories, 2).performClick();
        setPrice("30", "Add");
        await(() -> "$ 30".equals(text(row(categories, 2), R.id.tv_price)));
        // Blow dry is sub-service 13, so its price is stored under "13" as "30.00".
        assertEquals("30.00", prices.getString("13"));

        // The stored currency symbol is put in front of digits typed into the field, so "2" and
        // then "5" read "€25", and the row shows "€ 25".
        SharedPreferanceUtils.setParam(main, "currency", "€");
        row(categories, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView subs = main.getSupportFragmentManager().findFragmentByTag(SubCategoryFragment.class.getName()).getView().findViewById(R.id.recyclerView);
        assertEquals("Women's cut", text(row(subs, 0), R.id.tv_subServiceName));
        row(subs, 0).performClick();
        EditText typed = ShadowDialog.getLatestDialog().findViewById(R.id.ed_price);
        typed.setText("2");
        typed.append("5");
        assertEquals("€25", typed.getText().toString());
        setPrice("25", "Add");
        await(() -> "€ 25".equals(text(row(subs, 0), R.id.tv_price)));
        // Women's cut is sub-service 111.
        assertEquals("25.00", prices.getString("111"));

        click(main, R.id.iv_done);
        RecyclerView mine = main.findViewById(R.id.recyclerView);
        // Done returns to My services, and the test waits until both the list and the cached
        // AppController.services have been filled.
        await(() -> mine.getAdapter().getItemCount() == 1 && !AppController.services.isEmpty());
        assertEquals("Hair", text(row(mine, 0), R.id.tv_serviceName));
        // The two priced entries sit under the single service "Hair".
        assertEquals(2, AppController.services.get(0).categories.size());
    }

    @Test
    public void lateServiceRepliesKeepToTheirTabAndScreen() throws Exception {
        artist("svc-late@example.com").getJSONObject("prices").put("13", "30.00");
        ArtistMainActivity main = logIn("svc-late@example.com", true, ArtistMainActivity.class);
        // A one-element array lets the listener lambda update a counter.
        int[] myLoads = {0};
        // Only finished getartistService requests are counted, so the test knows when each My
        // services load has come back, whatever order they finish in.
        AppController.getInstance().getRequestQueue().addRequestEventListener((r, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && r.getUrl().endsWith("getartistService")) myLoads[0]++;
        });
        // The server answers nothing while the test holds it, as a slow server would.
        synchronized (server) {
            // Both taps load My services while replies are held, so two loads are pending at once,
            // and the list must still show the one priced service when both have returned.
            click(main, R.id.iv_service);
            click(main, R.id.tv_myService);
        }
        RecyclerView list = main.findViewById(R.id.recyclerView);
        await(() -> myLoads[0] == 2);
        assertEquals(1, list.getAdapter().getItemCount());

        synchronized (server) {
            // The My services reply comes back after the switch to the catalogue, and the list
            // must still show the catalogue's four rows.
            click(main, R.id.tv_myService);
            click(main, R.id.tv_addNewService);
        }
        await(() -> myLoads[0] == 3 && list.getAdapter().getItemCount() == 4);

        TextView message = main.findViewById(R.id.tv_message);
        synchronized (server) {
            // With the server's tokens cleared, the held requests are refused, and the error text
            // must appear in tv_message once the server answers.
            server.tokens.clear();
            click(main, R.id.tv_addNewService);
            click(main, R.id.iv_setting);
        }
        await(() -> message.getText().toString().equals(main.getString(R.string.something_went_worng)));
    }

    /** Types a price into the open price dialog and confirms it with its first button. */
    private static void setPrice(String price, String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView confirm = dialog.findViewById(R.id.tv_addBtn);
        assertEquals(button, confirm.getText().toString());
        ((EditText) dialog.findViewById(R.id.ed_price)).setText(price);
        confirm.performClick();
        // Idling lets the save's reply update the row before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A registered artist behind the purchase: a package set from test code, a travel distance and a free day. */
    private JSONObject artist(String email) throws Exception {
        // The free day is tomorrow in dd-MM-yyyy form, so it always lies ahead of the run date,
        // and the returned "id" picks the user out of the server map.
        return server.users.get(readyArtist(email, 1, "", "10", LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))).getInt("id"));
    }
}
