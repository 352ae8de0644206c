/*
 * Tests the address list on the artist profile, covering three areas. The first is editing an
 * address's charge and travel distance. The second is adding an address through the places search.
 * The third is the package limit and deletion. rows() waits for a given row count, then lays the
 * list out so getChildAt can reach each row's icons. count() counts the artist's addresses in the
 * server map. fill() types a charge and a distance into an address dialog and saves it. The
 * address field checked here holds the artist's first address as stored on the server.
 */
package com.cyvirix.artist.fragment.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.FakeGeocoder;
import com.cyvirix.R;
import com.cyvirix.artist.ArtistJobs;
import com.cyvirix.artist.ArtistMainActivity;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.cyvirix.standin.Paid;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ArtistAddressesTest extends ArtistJobs {

    private RecyclerView rows(ArtistMainActivity main, int n) throws Exception {
        RecyclerView rows = main.findViewById(R.id.containerProfile).findViewById(R.id.recyclerView);
        await(() -> rows.getAdapter().getItemCount() == n);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        return rows;
    }

    private int count() throws Exception {
        int n = 0;
        for (JSONObject ad : server.addresses.values()) if (ad.getInt("artistId") == artistId) n++;
        return n;
    }

    private void fill(Dialog d, String charge, String distance) {
        ((EditText) d.findViewById(R.id.ed_charges)).setText(charge);
        ((EditText) d.findViewById(R.id.ed_coverDistance)).setText(distance);
        tap(d, R.id.tv_save);
    }

    @Test
    public void artistSetsTheDistanceThenAddsAndDeletesAnAddress() throws Exception {
        prepare("addr1@mail.example", 1, false);
        // With this add-on the artist may hold two addresses: the second is saved, and a third
        // brings the upgrade prompt.
        Paid.addAddOn(server, artistId, 2);
        ArtistMainActivity main = logIn("addr1@mail.example", true, ArtistMainActivity.class);
        tap(rows(main, 1).getChildAt(0).findViewById(R.id.iv_edit));
        Dialog edit = dialog();
        assertEquals("1 Main St, Springfield", ((TextView) edit.findViewById(R.id.tv_address)).getText().toString());
        fill(edit, "2.5", "15");
        await(() -> "15".equals(address.getString("coverDistance")));
        // The charge typed as "2.5" is stored with two decimals.
        assertEquals("2.50", address.getString("perMilesCharge"));
        // The row shows the stored distance followed by " Km".
        await(() -> "15 Km".contentEquals(((TextView) rows(main, 1).getChildAt(0).findViewById(R.id.tv_coverDistance)).getText()));

        // The fake geocoder maps the text the search returns to coordinates, so the new address
        // can be saved with a location.
        FakeGeocoder.add("2 Oak Ave, Springfield", 40.1, -74.1);
        click(main, R.id.addAddress);
        Dialog add = dialog();
        tap(add, R.id.tv_address);
        // The search is started for a result, and the captured intent is used to build the
        // autocomplete screen.
        Intent search = startedForResult(main, AutocompleteActivity.class.getName());
        AutocompleteActivity places = Robolectric.buildActivity(AutocompleteActivity.class, search).setup().get();
        // The first child of the content view holds the query field at index 0 and the submit view
        // at index 1.
        ViewGroup form = (ViewGroup) ((ViewGroup) places.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("2 Oak");
        tap(form.getChildAt(1));
        await(places::isFinishing);
        // The search screen's result is handed back by hand, since Robolectric does not pass
        // results between activities.
        shadowOf(main).receiveResult(search, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        assertEquals("2 Oak Ave, Springfield", ((TextView) add.findViewById(R.id.tv_address)).getText().toString());
        fill(add, "1", "5");
        await(() -> count() == 2);
        RecyclerView rows = rows(main, 2);

        click(main, R.id.addAddress);
        assertEquals("You need to upgrade package to add more addresses, Do you want to upgrade package?", message(dialog()));
        // The upgrade is declined, leaving the list as it was.
        tap(dialog(), android.R.id.button2);

        tap(rows.getChildAt(1).findViewById(R.id.iv_delete));
        yes();
        await(() -> count() == 1);
        // Waiting for one row checks that the list itself dropped the deleted address.
        rows(main, 1);
    }

    @Test
    public void anAddressNeedsADistance() throws Exception {
        ArtistMainActivity main = enter("addr2@mail.example", 2, false);
        tap(rows(main, 1).getChildAt(0).findViewById(R.id.iv_edit));
        // A distance of 0 is refused with a toast, and the stored distance stays "0".
        fill(dialog(), "2", "0");
        assertEquals("Please enter how many km you are willing to travel", ShadowToast.getTextOfLatestToast());
        assertEquals("0", address.getString("coverDistance"));
    }
}
