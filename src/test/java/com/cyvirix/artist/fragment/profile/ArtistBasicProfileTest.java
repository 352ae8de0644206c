/*
 * Tests the basic profile section of the artist profile. It opens the website, edits name, bio and
 * number of persons, shows the featured-artist line and refuses an empty name. basicProfile()
 * waits for the profile container's list to exist before opening the section, because the tap has
 * no effect until the profile has loaded. Saved values are checked first on the server user, then
 * in the session.
 */
package com.cyvirix.artist.fragment.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.cyvirix.R;
import com.cyvirix.artist.ArtistJobs;
import com.cyvirix.artist.ArtistMainActivity;
import com.cyvirix.artist.fragment.PackageFragment;
import com.cyvirix.session.Session;
import com.cyvirix.standin.Paid;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ArtistBasicProfileTest extends ArtistJobs {

    private ArtistMainActivity basicProfile(ArtistMainActivity main) throws Exception {
        await(() -> main.findViewById(R.id.containerProfile).findViewById(R.id.recyclerView) != null);
        click(main, R.id.ll_basicprofile);
        return main;
    }

    @Test
    public void artistEditsTheProfileOpensTheWebsiteAndAsksToBeFeatured() throws Exception {
        prepare("edit1@mail.example", 4, true);
        // The website is stored without a scheme.
        server.users.get(artistId).put("website", "example.org");
        ArtistMainActivity main = basicProfile(logIn("edit1@mail.example", true, ArtistMainActivity.class));
        EditText website = main.findViewById(R.id.ed_website);
        await(() -> "example.org".contentEquals(website.getText()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_website).getVisibility());
        tap(website);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://example.org", open.getDataString());
        assertTrue(open.hasExtra(CustomTabsIntent.EXTRA_SESSION));

        // The edit icons make the name and bio fields editable before new text is typed.
        click(main, R.id.iv_editname);
        ((EditText) main.findViewById(R.id.ed_name)).setText("Ann Smith");
        click(main, R.id.iv_editBio);
        ((EditText) main.findViewById(R.id.ed_bio)).setText("Home visits");
        ((Spinner) main.findViewById(R.id.sp_noOfperson)).setSelection(2);
        click(main, R.id.tv_update);
        JSONObject artist = server.users.get(artistId);
        await(() -> "Ann Smith".equals(artist.getString("fullName")));
        assertEquals("Home visits", artist.getString("bio"));
        // Spinner position 2 is saved as "3" persons.
        assertEquals("3", artist.getString("noOfPerson"));
        // The session copy of the name changes only after the server reply.
        await(() -> "Ann Smith".equals(Session.getInstance().getFullName()));

        // An artist who is not featured is sent from this line to the package screen.
        click(main, R.id.text2);
        await(() -> main.getSupportFragmentManager().findFragmentByTag(PackageFragment.class.getName()) != null);
    }

    @Test
    public void aFeaturedArtistIsToldSo() throws Exception {
        prepare("edit3@mail.example", 1, true);
        // Add-on 1 makes the artist featured for one month, which changes the line's text and
        // action.
        Paid.addAddOn(server, artistId, 1);
        ArtistMainActivity main = basicProfile(logIn("edit3@mail.example", true, ArtistMainActivity.class));
        TextView featured = main.findViewById(R.id.text2);
        assertEquals("You are Feature Artist for 1 month", featured.getText().toString());
        tap(featured);
        assertEquals("You are already feature artist for 1 month", message(dialog()));
        // The featured artist gets a message instead, and no package screen opens.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(PackageFragment.class.getName()));
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        ArtistMainActivity main = basicProfile(enter("edit2@mail.example", 1, true));
        click(main, R.id.iv_editname);
        ((EditText) main.findViewById(R.id.ed_name)).setText("");
        click(main, R.id.tv_update);
        // An empty name is stopped by a snackbar, and the server keeps the old name.
        assertEquals("Fullname can't be empty", snack(main));
        assertEquals("Ann Lee", server.users.get(artistId).getString("fullName"));
    }
}
