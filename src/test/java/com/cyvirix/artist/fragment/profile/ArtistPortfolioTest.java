/*
 * Tests the portfolio section of the artist profile: uploading and deleting an image, the package
 * limit on slots, the licence view and the minimum picture size. portfolio() grants the camera
 * permission, opens the section and waits for its four slots. slot() lays the list out before each
 * lookup, so getChildAt finds the row even after updates. images() counts the artist's portfolio
 * records on the server.
 */
package com.cyvirix.artist.fragment.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.R;
import com.cyvirix.artist.ArtistJobs;
import com.cyvirix.artist.ArtistMainActivity;
import com.cyvirix.artist.LicenceActivity;
import com.cyvirix.artist.fragment.PackageFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ArtistPortfolioTest extends ArtistJobs {

    private RecyclerView portfolio(ArtistMainActivity main) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        await(() -> main.findViewById(R.id.containerProfile).findViewById(R.id.recyclerView) != null);
        click(main, R.id.ll_portfolio);
        RecyclerView slots = main.findViewById(R.id.containerProfile).findViewById(R.id.recyclerView);
        // The list always shows four slots, filled or not, as the count after the upload confirms.
        await(() -> slots.getAdapter().getItemCount() == 4);
        return slots;
    }

    private View slot(RecyclerView slots, int i, int id) {
        slots.measure(0, 0);
        slots.layout(0, 0, 1080, 1920);
        return slots.getChildAt(i).findViewById(id);
    }

    private int images() throws Exception {
        int n = 0;
        // Type 1 marks a portfolio image, unlike type 2 avatars.
        for (JSONObject im : server.images.values()) if (im.getInt("artistId") == artistId && im.getInt("imageType") == 1) n++;
        return n;
    }

    @Test
    public void artistAddsAndDeletesAPortfolioImage() throws Exception {
        prepare("port1@mail.example", 1, true);
        String licence = server.root() + "images/licence.png";
        // A licence address is stored so the licence screen can be checked to receive it.
        server.users.get(artistId).put("licenseUrl", licence);
        ArtistMainActivity main = logIn("port1@mail.example", true, ArtistMainActivity.class);
        RecyclerView slots = portfolio(main);
        tap(slot(slots, 0, R.id.iv_image));
        pickAndCrop(main, 800, 600);
        await(() -> images() == 1);
        // The first slot shows its remove icon once it holds the upload.
        await(() -> slot(slots, 0, R.id.iv_remove).getVisibility() == View.VISIBLE);
        assertEquals(4, slots.getAdapter().getItemCount());
        tap(slot(slots, 0, R.id.iv_remove));
        yes();
        await(() -> images() == 0);
        await(() -> slot(slots, 0, R.id.iv_remove).getVisibility() == View.GONE);

        // Package 1 does not cover the fourth slot, so tapping it asks for an upgrade.
        tap(slot(slots, 3, R.id.iv_image));
        assertEquals("You need to upgrade package to upload more portfolio images, Do you want to upgrade package?", message(dialog()));
        yes();
        await(() -> main.getSupportFragmentManager().findFragmentByTag(PackageFragment.class.getName()) != null);
        main.onBackPressed();

        click(main, R.id.tv_licence);
        // The licence screen receives the stored address as its "licence" extra.
        assertEquals(licence, next(LicenceActivity.class).getIntent().getStringExtra("licence"));
    }

    @Test
    public void aSmallPictureIsRefused() throws Exception {
        ArtistMainActivity main = enter("port2@mail.example", 1, true);
        RecyclerView slots = portfolio(main);
        tap(slot(slots, 0, R.id.iv_image));
        // 400 x 300 is below the 600 x 600 minimum, while 800 x 600 in the first test passes, so
        // the picture is refused and nothing reaches the server.
        pickAndCrop(main, 400, 300);
        assertEquals("The image is too small: it must be at least 600 x 600 pixels.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, images());
    }
}
