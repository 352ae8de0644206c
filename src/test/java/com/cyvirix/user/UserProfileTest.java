/*
 * Checks the customer's Profile tab: editing the first and last name, refusing an empty first
 * name, and replacing the photo through the chooser and the crop screen. The name edit is verified
 * both on screen and in the server's user record. The photo change is followed step by step: the
 * chooser intent, a result carrying a generated PNG, the crop screen and its result, then a new
 * profileImage on the server, in the session and in the header image.
 */
package com.cyvirix.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.image.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The customer edits the name and the photo on the Profile tab. */
public class UserProfileTest extends BookingFixture {

    @Test
    public void editsTheNameThenThePhotoThroughThePickerAndTheCropper() throws Exception {
        customer();
        UserMainActivity main = logIn(customerEmail, false, UserMainActivity.class);
        click(main, R.id.iv_profile);
        assertEquals("Profile", text(main, R.id.actionBarTitle));
        click(main, R.id.iv_editProfile);
        // The edit form splits the seeded name Ann Lee across ed_firstName and tv_lastName.
        assertEquals("Ann Lee", text(main, R.id.ed_firstName) + " " + text(main, R.id.tv_lastName));
        ((EditText) main.findViewById(R.id.ed_firstName)).setText("Bo");
        ((EditText) main.findViewById(R.id.tv_lastName)).setText("Kim");
        click(main, R.id.tv_update);
        // After tv_update the full name line must read Bo Kim, and the edit row is then hidden.
        await(() -> text(main, R.id.tv_fullName).equals("Bo Kim"));
        assertEquals(View.GONE, main.findViewById(R.id.ll_nameEdit).getVisibility());
        assertEquals("Bo Kim", server.user(customerEmail).getString("fullName"));

        String before = server.user(customerEmail).getString("profileImage");
        ImageView header = main.findViewById(R.id.profileImage);
        // The header is awaited until it holds a PicassoDrawable, so old is a drawable the image
        // loader has already set and the later comparison means a real change.
        await(() -> header.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        Drawable old = header.getDrawable();
        // Camera permission is granted before the tap; the chooser intent is then expected as the
        // next started activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(main, R.id.iv_editProfileImage);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // An 800x600 PNG written to the cache directory acts as the picked gallery file, and its
        // Uri goes back as the chooser's result data.
        File photo = new File(main.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The crop screen is driven through its button labelled Crop; once it is finishing, its
        // result code and intent are delivered to main by hand with receiveResult.
        ActivityController<CropImageActivity> crop = started(CropImageActivity.class);
        button(crop.get(), "Crop").performClick();
        await(() -> crop.get().isFinishing());
        shadowOf(main).receiveResult(crop.get().getIntent(), shadowOf(crop.get()).getResultCode(), shadowOf(crop.get()).getResultIntent());
        // The new image is awaited in order: the server's record changes, the session copy matches
        // it, then the header holds a different drawable of the same class.
        await(() -> !server.user(customerEmail).getString("profileImage").equals(before));
        String image = server.user(customerEmail).getString("profileImage");
        await(() -> image.equals(AppController.getInstance().getSession().getProfileImage()));
        await(() -> header.getDrawable() != old && header.getDrawable().getClass() == old.getClass());
        // The photo upload must leave the name set earlier untouched.
        assertEquals("Bo Kim", server.user(customerEmail).getString("fullName"));
    }

    @Test
    public void anEmptyFirstNameIsRefusedOnTheSpot() throws Exception {
        customer();
        UserMainActivity main = logIn(customerEmail, false, UserMainActivity.class);
        click(main, R.id.iv_profile);
        click(main, R.id.iv_editProfile);
        ((EditText) main.findViewById(R.id.ed_firstName)).setText(" ");
        click(main, R.id.tv_update);
        assertEquals("Enter your first name", ShadowToast.getTextOfLatestToast());
        assertEquals("Ann Lee", server.user(customerEmail).getString("fullName"));
    }

    /** The stand-in crop screen's button with the given label. */
    private static View button(Activity a, String label) {
        return find((ViewGroup) a.getWindow().getDecorView(), label);
    }

    /**
     * Walks the view tree depth first and returns the first TextView whose text equals label, or
     * null; a matching subtree is searched twice, once to test it and once to return the hit.
     */
    private static View find(ViewGroup g, String label) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return v;
            if (v instanceof ViewGroup && find((ViewGroup) v, label) != null) return find((ViewGroup) v, label);
        }
        return null;
    }
}
