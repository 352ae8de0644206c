package com.cyvirix.artist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.cyvirix.AppTest;
import com.image.cropper.CropImageActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/** The artist's own screens: an artist who has bought a package (set from the test) logs in through the app. */
public abstract class ArtistJobs extends AppTest {
    protected int artistId;
    protected JSONObject address;

    /**
     * Registers an artist with the package pkgId and logs in. A complete artist's main address covers 10 km, has a
     * slot tomorrow and one priced service (the app's gates before the profile's actions).
     */
    protected ArtistMainActivity enter(String email, int pkgId, boolean complete) throws Exception {
        prepare(email, pkgId, complete);
        return logIn(email, true, ArtistMainActivity.class);
    }

    /** The artist of enter(), not yet logged in. */
    protected void prepare(String email, int pkgId, boolean complete) throws Exception {
        JSONObject a = complete ? readyArtist(email, pkgId, "1.50", "10", day(1), "111", "30") : readyArtist(email, pkgId, "", "", null);
        artistId = a.getInt("id");
        address = server.addresses.get(a.getInt("addressId"));
    }

    /** The calendar's key of the day n days from today (dd-MM-yyyy). */
    protected static String day(int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, n);
        return new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(c.getTime());
    }

    /** The message last shown on the screen: MySnackBar's snackbar, or its toast before it knows the screen. */
    protected static String snack(Activity a) {
        List<View> found = new ArrayList<>();
        collect(a.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text, found);
        return found.isEmpty() ? ShadowToast.getTextOfLatestToast() : ((TextView) found.get(found.size() - 1)).getText().toString();
    }

    protected static void collect(View v, int id, List<View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
    }

    protected static void tap(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void tap(Dialog d, int id) {
        tap(d.findViewById(id));
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Answers the latest alert with its positive button. */
    protected static void yes() {
        tap(dialog(), android.R.id.button1);
    }

    /** The next Intent the app started for a result with this action or Activity class. */
    protected static Intent startedForResult(Activity host, String what) {
        ShadowActivity.IntentForResult r;
        while ((r = shadowOf(host).getNextStartedActivityForResult()) != null)
            if (what.equals(r.intent.getAction()) || r.intent.getComponent() != null && what.equals(r.intent.getComponent().getClassName()))
                return r.intent;
        throw new AssertionError("Not started: " + what);
    }

    /** Answers the picker the app started with an image of w x h pixels, and the cropper with its crop. */
    protected static void pickAndCrop(Activity host, int w, int h) throws Exception {
        ShadowActivity s = shadowOf(host);
        Intent pick = startedForResult(host, Intent.ACTION_CHOOSER);
        File file = new File(host.getCacheDir(), "picked" + w + "x" + h + ".png");
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
        s.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
        Intent crop = startedForResult(host, CropImageActivity.class.getName());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        List<View> buttons = new ArrayList<>();
        collect(cropper.getWindow().getDecorView(), View.NO_ID, buttons);
        for (View b : buttons) if (b instanceof TextView && "Crop".contentEquals(((TextView) b).getText())) tap(b);
        s.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }
}
