/*
 * Runs the sign-up form the way a person would, opened from the login screen's link. A camera
 * photo is taken and cropped through two result screens, and the fields are filled. The address
 * comes either from a simulated GPS fix reverse-geocoded by FakeGeocoder or from a typed search.
 * Successful customer and artist sign-ups are checked on the server's records, with the country
 * code taken from the chosen country or from the SIM. An invalid phone number and a missing photo
 * are each refused with their own message.
 */
package com.cyvirix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;


import com.cyvirix.FakeGeocoder;
import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.helper.Utils;
import com.cyvirix.session.Session;
import com.image.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class RegistrationTest extends AccountJobs {

    @Before
    public void setUp() throws Exception {
        // Granted before each test, for the photo and location steps.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Opens the sign-up form from the login screen, as a person does. */
    private RegistrationActivity openForm() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tvDontHaveAccount);
        return next(RegistrationActivity.class);
    }

    /** Takes a photo with the camera (which writes the picker's file and answers with no data) and crops it. */
    private void choosePhoto(RegistrationActivity form) throws Exception {
        click(form, R.id.profile_image);
        // Tapping the photo starts the picker for a result with request code 234; the cropper
        // later uses 203.
        ShadowActivity.IntentForResult picker = startedForResult(form);
        assertEquals(234, picker.requestCode);
        // The camera answers with no data, so the form reads the photo from this cache file; a
        // blank 800 by 800 JPEG is written there first.
        ImageIO.write(new BufferedImage(800, 800, BufferedImage.TYPE_INT_RGB), "jpg", new File(form.getCacheDir(), "image_picker_camera.jpg"));
        answer(form, picker, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult cropper = startedForResult(form);
        assertEquals(203, cropper.requestCode);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropper.intent).setup().get();
        // The crop screen has no ids, so its Crop button is found by its text.
        withText(crop.getWindow().getDecorView(), "Crop").performClick();
        // The crop screen's result carries the cropped image back to the form.
        answer(form, cropper, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    private void fill(RegistrationActivity form, String email, String phone) {
        type(form, R.id.ed_firstName, "Mia");
        type(form, R.id.ed_listName, "Stone");
        type(form, R.id.etRegEmail, email);
        type(form, R.id.etRegPassword, "secret1");
        type(form, R.id.etRegnumber, phone);
        // Also ticks the terms box, so every test that fills the form has accepted the terms.
        click(form, R.id.term_conditionBtn);
    }

    @Test
    public void customerRegistersAtTheCurrentLocationAndReturnsToLogIn() throws Exception {
        // The GPS fix below is at this same point, so the reverse lookup returns this address
        // within FakeGeocoder's 0.01-degree tolerance.
        FakeGeocoder.add("12 Elm St, Springfield", 40.1, -74.1);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.1);
        here.setLongitude(-74.1);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        final RegistrationActivity form = openForm();
        choosePhoto(form);
        fill(form, "reg.customer@example.com", "2025550123");
        click(form, R.id.country_code);
        AlertDialog countries = (AlertDialog) ShadowDialog.getLatestDialog();
        // The click below relies on the dialog listing countries in the order Utils.loadCountries
        // returns them; if "US" were missing, the loop would run past the end of the list and
        // fail.
        int us = 0;
        while (!Utils.loadCountries(form).get(us).code.equals("US")) us++;
        countries.getListView().performItemClick(null, us, 0);
        // Runs the work queued by the item click, so the choice takes effect before the address is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final TextView address = form.findViewById(R.id.tv_currentAddress);
        // Waits until the location lookup has filled the address field.
        await(() -> address.getText().toString().equals("12 Elm St, Springfield"));
        click(form, R.id.register);

        // The form finishing marks a completed registration.
        await(form::isFinishing);
        JSONObject user = server.user("reg.customer@example.com");
        // "Mia" and "Stone" from fill are joined with a space.
        assertEquals("Mia Stone", user.getString("fullName"));
        // The artist box was not ticked, so the user type is "2".
        assertEquals("2", user.getString("userType"));
        // "+1" comes from the US entry picked in the dialog.
        assertEquals("+1", user.getString("countryCode"));
        assertEquals("12 Elm St, Springfield", user.getString("address"));
        assertEquals(40.1, user.getDouble("latitude"), 1e-9);
        // The cropped photo was uploaded and is stored under the server's files/ path.
        assertTrue(user.getString("profileImage").startsWith(server.root() + "files/"));
        Session session = AppController.getInstance().getSession();
        // Registering does not log in, yet the Firebase users record already holds the email under
        // the session's uid.
        assertFalse(session.isLoggedIn());
        assertEquals("reg.customer@example.com", firebaseUser(session.getUid()).email);
    }

    @Test
    public void artistRegistersAtATypedAddress() throws Exception {
        // No country is picked in the dialog here, so the "+44" checked below follows the SIM's
        // "gb".
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("gb");
        FakeGeocoder.add("7 Oak Ave, Shelbyville", 41.0, -75.0);
        RegistrationActivity form = openForm();
        choosePhoto(form);
        // A UK mobile number, matching the "gb" SIM.
        fill(form, "reg.artist@example.com", "07911123456");
        click(form, R.id.iamartist);
        searchAddress(form, "7 Oak Ave");
        click(form, R.id.register);

        await(form::isFinishing);
        JSONObject artist = server.user("reg.artist@example.com");
        assertEquals("1", artist.getString("userType"));
        assertEquals("+44", artist.getString("countryCode"));
        // The artist's typed address is read from the first entry in the server's addresses map.
        assertEquals("7 Oak Ave, Shelbyville", server.addresses.values().iterator().next().getString("address"));
    }

    @Test
    public void phoneNumberNotValidInTheCountryIsRefused() throws Exception {
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
        FakeGeocoder.add("7 Oak Ave, Shelbyville", 41.0, -75.0);
        RegistrationActivity form = openForm();
        // Sets the cropped bitmap directly, skipping the camera and cropper, so the photo check
        // passes and the phone check is reached.
        form.finalbitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Seven digits, which is not a valid US number.
        fill(form, "reg.badphone@example.com", "1234567");
        searchAddress(form, "7 Oak Ave");
        click(form, R.id.register);
        assertEquals("Please enter a valid phone number", snackbar(form));
        // Nothing was registered, so the server has no record for this email.
        assertNull(server.user("reg.badphone@example.com"));
    }

    @Test
    public void missingPhotoShowsItsMessage() throws Exception {
        RegistrationActivity form = openForm();
        fill(form, "reg.nophoto@example.com", "2025550123");
        // Neither a photo nor an address has been given, and the photo message is the one that
        // shows.
        click(form, R.id.register);
        assertEquals("Please add a profile picture", snackbar(form));
    }
}
