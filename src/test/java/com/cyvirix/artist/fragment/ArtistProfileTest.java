/*
 * Tests the artist profile tab, covering three areas. The first is changing the profile picture.
 * The second is the lock that blocks it while the profile is incomplete. The third is the avatar
 * slots, whose number depends on the package. profile() builds a complete artist with no photo,
 * seeds avatar records straight into the server's image map and logs in. It waits for the address
 * to appear as a sign the profile has loaded, then grants the camera permission the picker needs.
 * avatars() counts the artist's avatar records on the server, so uploads and deletions can be
 * checked at the source rather than only on screen.
 */
package com.cyvirix.artist.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.artist.ArtistJobs;
import com.cyvirix.artist.ArtistMainActivity;
import com.cyvirix.session.Session;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class ArtistProfileTest extends ArtistJobs {

    /** A complete artist with no photo yet and the given number of avatars (ids 1, 2, ...) on the profile tab. */
    private ArtistMainActivity profile(String email, int pkgId, int avatars) throws Exception {
        prepare(email, pkgId, true);
        // An empty image lets the test recognise the uploaded one later by its "/files/" path.
        server.users.get(artistId).put("profileImage", "");
        for (int i = 1; i <= avatars; i++)
            server.images.put(i, new JSONObject().put("id", i).put("artistId", artistId).put("imageType", 2).put("isPaidImg", 0).put("images", server.root() + "images/a" + i + ".png"));
        ArtistMainActivity main = logIn(email, true, ArtistMainActivity.class);
        TextView address = main.findViewById(R.id.tv_address);
        // A non-empty address means the profile reply has been shown.
        await(() -> address.getText().length() > 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return main;
    }

    private int avatars() throws Exception {
        int n = 0;
        // Records of other artists and other image types are skipped, so only this artist's
        // avatars count.
        for (JSONObject im : server.images.values()) if (im.getInt("artistId") == artistId && im.getInt("imageType") == 2) n++;
        return n;
    }

    @Test
    public void artistChangesTheProfilePicture() throws Exception {
        ArtistMainActivity main = profile("prof1@mail.example", 3, 0);
        assertEquals("1 Main St, Springfield", ((TextView) main.findViewById(R.id.tv_address)).getText().toString());
        assertEquals("Ann Lee", ((TextView) main.findViewById(R.id.tv_userName)).getText().toString());
        click(main, R.id.fl_profileImage);
        pickAndCrop(main, 800, 800);
        // The server is checked first, then the session, which must end up holding the very same
        // image path.
        await(() -> server.users.get(artistId).getString("profileImage").contains("/files/"));
        await(() -> Session.getInstance().getProfileImage().equals(server.users.get(artistId).getString("profileImage")));
        Dialog before = dialog();
        // A long click on the picture must open a new dialog, not leave the earlier one as the
        // latest.
        main.findViewById(R.id.fl_profileImage).performLongClick();
        assertNotSame(before, dialog());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void anIncompleteProfileKeepsThePictureLocked() throws Exception {
        // Entering with an incomplete profile shows a gate dialog at once, and it is dismissed so
        // the picture tap can be tried.
        ArtistMainActivity main = enter("prof2@mail.example", 3, false);
        Dialog gate = dialog();
        gate.dismiss();
        click(main, R.id.fl_profileImage);
        assertNotSame(gate, dialog());
        assertEquals("Please make sure you set your availability and how much kilometer you are willing to travel.", message(dialog()));
        // Every activity started for a result is drained, and none may be a chooser, so no picker
        // was ever offered.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(main).getNextStartedActivityForResult()) != null; )
            assertNotEquals(Intent.ACTION_CHOOSER, r.intent.getAction());
    }

    @Test
    public void avatarsUploadAndDeleteWithinThePackage() throws Exception {
        ArtistMainActivity main = profile("prof3@mail.example", 2, 0);
        click(main, R.id.iv_addImage);
        Dialog slots = dialog();
        tap(slots, R.id.iv_addImage1);
        pickAndCrop(main, 800, 600);
        await(() -> avatars() == 1);
        await(() -> AppController.avatarList.size() == 1);
        assertEquals(View.VISIBLE, slots.findViewById(R.id.iv_removeImage1).getVisibility());
        tap(slots, R.id.iv_removeImage1);
        await(() -> avatars() == 0 && AppController.avatarList.isEmpty());
        // The latest dialog is read again after the delete, and its first remove icon must now be
        // hidden because that slot is empty.
        slots = dialog();
        assertEquals(View.GONE, slots.findViewById(R.id.iv_removeImage1).getVisibility());
        // Package 2 does not cover a third avatar slot, so tapping it asks for an upgrade instead
        // of opening the picker.
        tap(slots, R.id.iv_addImage3);
        assertEquals("You need to upgrade package to upload more avatar images, Do you want to upgrade package?", message(dialog()));
        yes();
        await(() -> main.getSupportFragmentManager().findFragmentByTag(PackageFragment.class.getName()) != null);
        // Accepting the upgrade opens the package screen and closes the slot dialog.
        assertTrue(!slots.isShowing());
    }

    @Test
    public void removingTheFirstOfThreeAvatarsMovesTheOthersUpInTheDialog() throws Exception {
        ArtistMainActivity main = profile("prof4@mail.example", 3, 3);
        click(main, R.id.iv_addImage);
        // Avatar ids 1, 2 and 3 fill slots 1 to 3, and removing slot 1 deletes id 1.
        tap(dialog(), R.id.iv_removeImage1);
        await(() -> AppController.avatarList.size() == 2);
        // Ids 2 and 3 move up to slots 1 and 2, so slot 3 no longer has a remove icon.
        assertEquals(View.GONE, dialog().findViewById(R.id.iv_removeImage3).getVisibility());
        tap(dialog(), R.id.iv_removeImage2);
        await(() -> avatars() == 1);
        // Removing slot 2 now deletes id 3, which leaves id 2 on the server.
        assertTrue(server.images.containsKey(2));
    }
}
