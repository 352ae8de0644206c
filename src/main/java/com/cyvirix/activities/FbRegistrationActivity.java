/*
 * Completes a sign-up that began with a social login. The starting intent supplies the social id,
 * names, email and image URL, and this screen collects the address, phone number with country
 * code, user type and terms acceptance. The address comes from either a one-time location fix that
 * SmartLocation reverse-geocodes, or a Places autocomplete pick; both write the shared address and
 * latLng fields that the registration request later sends. The register button runs isSignup,
 * which validates the form and posts it to the server. On success the session is filled and a
 * Firebase Auth account and users record are created; then the user home opens, or, for artists,
 * four profile requests must all answer before the artist home opens.
 */
package com.cyvirix.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.artist.ApiResponse;
import com.cyvirix.artist.ArtistMainActivity;
import com.cyvirix.helper.Constant;
import com.cyvirix.helper.Utils;
import com.cyvirix.model.Country;
import com.cyvirix.model.UserInfo;
import com.cyvirix.session.Session;
import com.cyvirix.session.SharedPreferanceUtils;
import com.cyvirix.user.UserMainActivity;
import com.cyvirix.utilities.ConnectionDetector;
import com.cyvirix.utilities.DisplayProgress;
import com.cyvirix.utilities.SetFont;
import com.cyvirix.utilities.SpinnerTextView;
import com.cyvirix.utilities.Validation;
import com.cyvirix.utilities.VolleySingleton;
import com.cyvirix.webservice.ArtistHttpBasicApi;
import com.cyvirix.webservice.HttpBasicUrl;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.image.picker.ImagePicker;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.OnReverseGeocodingListener;
import io.nlopez.smartlocation.SmartLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FbRegistrationActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Used as the log tag and also passed as the request tag to ArtistHttpBasicApi in updateChatId
     * and getArtistInformation.
     */
    public static String TAG = "com.cyvirix.activities.FbRegistrationActivity";
    public String refreshedToken, fbId, firstName, lastName, userMail, userImageUrl;
    /**
     * countryCode holds the dialing prefix with a plus sign, such as "+44", and countryCodeSingal
     * holds the upper-case region code, such as "GB", that isValidNo passes to the phone parser;
     * both stay null until the SIM lookup matches or the user picks a country.
     */
    public String countryCode, countryCodeSingal;
    /**
     * Mirrors the artist button and usertype: true goes with "1", false with "2".
     */
    public boolean isArtist;
    /**
     * Flipped by hand in the terms click listener, because tapping a lone RadioButton again cannot
     * uncheck it; isSignup refuses to continue while this is false.
     */
    public boolean isTC_checked;
    /**
     * usertype is the server's user type code, "2" by default and "1" for an artist; address
     * starts empty so that isSignup blocks registration until geocoding or a Places pick fills it.
     */
    private String usertype = "",address  = "";
    /**
     * Set together with address by both the Places listener and reverse geocoding, and read by
     * getParams as latitude and longitude.
     */
    private LatLng latLng;
    private TextView tv_currentAddress;
    private EditText userContactEdit;
    private RelativeLayout activityregister;
    private AppCompatRadioButton iamArtistBtn;
    private SpinnerTextView textcodevalue;
    private List<Country> countries;
    private Session session;
    private EditText email;
    private FirebaseAuth mAuth;
    /**
     * Root of the Firebase Realtime Database; fireBaseRegistrationTask writes the user record
     * under users/<uid>.
     */
    private DatabaseReference mDatabase;
    /**
     * Counts answers from the four artist requests in getArtistInformation, starting from zero for
     * each instance of this screen.
     */
    private int no_of_apiCalled;

    /**
     * Binds the views and click listeners, pre-fills the country code from the SIM, wires the
     * Places picker and the terms controls, starts the location request, and finally reads the
     * social login extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fb_register);
        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        // Sets the image picker's minimum quality to 600 by 600 before any pick can start.
        ImagePicker.setMinQuality(600, 600);
        // Must run before GetCountryZipCode and SelectCountry, because both read this list.
        countries = Utils.loadCountries(this);
        // Every sign-up starts as a regular user until the artist button is tapped.
        usertype = "2";
        session = AppController.getInstance().getSession();
        tv_currentAddress = findViewById(R.id.tv_currentAddress);
        activityregister = findViewById(R.id.activity_login);
        userContactEdit = findViewById(R.id.etRegnumber);
        TextView tv_alreadHavingAccount = findViewById(R.id.tvAlreadyHaveAccount);
        iamArtistBtn = findViewById(R.id.iamartist);
        textcodevalue = findViewById(R.id.country_code);
        Button btn_reg = findViewById(R.id.register);
        SetFont.setfontMedium(iamArtistBtn, this);
        SetFont.setfontMedium(textcodevalue, this);
        SetFont.setfontMedium(btn_reg, this);
        // Runs after countries and textcodevalue are set, since it reads the list and writes the
        // code label; its return value is not used here.
        GetCountryZipCode();
        btn_reg.setOnClickListener(this);
        textcodevalue.setOnClickListener(this);
        tv_alreadHavingAccount.setOnClickListener(this);
        iamArtistBtn.setOnClickListener(this);

        // Initialize the AutocompleteSupportFragment.
        AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment)
                getSupportFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
        // Only these four fields are requested, which is what the listener below needs for
        // getAddress and getLatLng.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS));
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                // A picked place replaces any address from the location fix, and address and
                // latLng are overwritten together so they stay in step.
                address = place.getAddress();
                Log.v(TAG, "onPlaceSelected : " + address);
                tv_currentAddress.setText(place.getAddress());
                latLng = new LatLng(place.getLatLng().latitude, place.getLatLng().longitude);
            }
            @Override
            public void onError(Status status) {
                // An autocomplete error is only logged, and address keeps its earlier value.
                Log.i(TAG, "An error occurred: " + status);
            }
        });

        findViewById(R.id.term_conditionTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the terms page in the in-app web view, passing the page address and the
                // action bar title as extras.
                Intent intent = new Intent(FbRegistrationActivity.this, WebviewActivity.class);
                intent.putExtra("url", "http://portal.example/home/pages/terms");
                intent.putExtra("actionBarTitle", "Terms & Conditions");
                startActivity(intent);
            }
        });
        final RadioButton radioButton = (RadioButton) findViewById(R.id.term_conditionBtn);
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checked state is set from the flag before the flag flips, so the button
                // always shows the new value; with isTC_checked false, a tap checks the button and
                // sets the flag to true.
                radioButton.setChecked(!isTC_checked);
                isTC_checked = !isTC_checked;
            }
        });
        // The location fix arrives later through a callback, so requesting it before the extras
        // are read does not affect the address fields.
        getPermission();
        // A missing extra leaves its field null; isSignup later joins the two names with a space
        // to form fullName.
        fbId = getIntent().getStringExtra("fbId");
        refreshedToken = getIntent().getStringExtra("refreshedToken");
        userMail = getIntent().getStringExtra("userMail");
        firstName = getIntent().getStringExtra("firstname");
        lastName = getIntent().getStringExtra("lastname");
        userImageUrl = getIntent().getStringExtra("userImageUrl");
    }

    /**
     * Funtion to get address from the latitude and longitude using geoCoder
     *
     * @param location current location
     */
    private void getAddress(Location location) {
        SmartLocation.with(this).geocoding().reverse(location, new OnReverseGeocodingListener() {

            @Override
            public void onAddressResolved(Location original, List<Address> results) {
                // latLng is set from the fix even when geocoding finds no address, so the
                // coordinates can exist while address is still empty.
                latLng = new LatLng(original.getLatitude(), original.getLongitude());

                // With no results, address and the label keep their earlier values.
                if (results.size() > 0) {
                    Address add = results.get(0);
                    StringBuilder sb = new StringBuilder();
                    // Address lines run from 0 to getMaxAddressLineIndex inclusive and are joined
                    // with commas, so the lines "12 Main St" and "Springfield" give "12 Main
                    // St,Springfield".
                    for (int i = 0; i <= add.getMaxAddressLineIndex(); i++) {
                        if (i != 0) {
                            sb.append(",");
                        }
                        sb.append(add.getAddressLine(i));
                    }

                    address = sb.toString();
                    tv_currentAddress.setText(address);
                    Log.v(TAG, "SmartLocation : " + address);
                }
                // The request was a one-shot fix; location updates are stopped here once the
                // address attempt has finished.
                SmartLocation.with(FbRegistrationActivity.this).location().stop();
            }
        });

    }


    /**
     * Validates the form in a fixed order and shows only the first failure: address present,
     * country code chosen, contact entered, contact valid for the chosen region, terms accepted.
     * If every check passes and a connection exists, it builds the full name and calls
     * registerFbUser with the current usertype.
     */
    public void isSignup() {

        // The current messaging token is sent to the server as deviceToken.
        String userGcm = FirebaseInstanceId.getInstance().getToken();
        String userContact = userContactEdit.getText().toString().trim();
        String userContactCode = textcodevalue.getText().toString().trim();
        boolean isError = false;

        if (address.equals("")) {
            isError = true;
            DisplaySnak(getResources().getString(R.string.text_address_error));
        } else if (userContactCode.equalsIgnoreCase("Code")) {
            isError = true;
            userContactEdit.requestFocus();
            DisplaySnak(getResources().getString(R.string.text_code_error));
        } else if (!Validation.isStringValue(userContact)) {
            isError = true;
            userContactEdit.requestFocus();
            DisplaySnak(getResources().getString(R.string.text_contact_error));
        } else if (!isValidNo()) {
            isError = true;
            userContactEdit.requestFocus();
            DisplaySnak(getResources().getString(R.string.error_msg_invalid_contact));
        } else if (!isTC_checked) {
            isError = true;
            DisplaySnak(getString(R.string.error_term_and_condition));
        }

        if (!isError) {
            if (ConnectionDetector.isConnectingToInternet(this)) {
                // First name "Ann" and last name "Lee" give the full name "Ann Lee".
                String nameUser = firstName + " " + lastName;
                registerFbUser(usertype, nameUser, firstName, lastName, userMail, userContact, userContactCode, userGcm);
            } else
                DisplaySnak(getResources().getString(R.string.error_msg_network));
        }

    }

    /**
     * Formats the typed number with the platform PhoneNumberUtils, parses it with libphonenumber
     * against the region in countryCodeSingal, and returns whether the result is a valid number.
     * Any exception that reaches the outer catch leaves isValid at its starting value of false.
     */
    private boolean isValidNo() {
        boolean isValid = false;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phoneNumber = null;
        try {
            try {
                String rawPhone;
                // On API 21 and up the number is formatted for the country of the device locale;
                // older versions use the one-argument form.
                if (Build.VERSION.SDK_INT >= 21)
                    rawPhone = PhoneNumberUtils.formatNumber(userContactEdit.getText().toString().trim(), Locale.getDefault().getCountry());
                else
                    rawPhone = PhoneNumberUtils.formatNumber(userContactEdit.getText().toString().trim());
                // The region lets a number typed without a plus sign be read as a national number
                // of the chosen country.
                phoneNumber = phoneUtil.parse(rawPhone, countryCodeSingal);
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
            Log.v("Isnumber", phoneNumber + "");
            isValid = phoneUtil.isValidNumber(phoneNumber);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isValid;
    }

    /**
     * Looks up the SIM's country in the loaded list. On a match it sets the code label,
     * countryCode and countryCodeSingal, then returns the phone code and region code separated by
     * a space, such as "44 GB". An empty SIM country returns "" and sets nothing; with no match
     * the result is a space followed by the region code.
     */
    public String GetCountryZipCode() {
        String CountryID;
        String CountryZipCode = "";
        TelephonyManager manager = (TelephonyManager) this.getSystemService(android.content.Context.TELEPHONY_SERVICE);
        // The SIM country is upper-cased before the comparison; an empty value means no SIM
        // country is available.
        CountryID = manager.getSimCountryIso().toUpperCase();
        if (CountryID.equals(""))
            return "";
        for (int i = 0; i < countries.size(); i++) {
            Country c = countries.get(i);
            if (CountryID.equalsIgnoreCase(c.code)) {
                CountryZipCode = countries.get(i).phone_code;
                textcodevalue.setText(String.format("+%s", c.phone_code));
                countryCode = "+" + c.phone_code;
                countryCodeSingal = c.code.toUpperCase();
                break;
            }

        }
        return CountryZipCode + " " + CountryID;

    }

    /**
     * A single listener for the register button, code picker, profile image, back link and artist
     * toggle, dispatched by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register:
                isSignup();
                break;
            case R.id.country_code:
                SelectCountry();
                break;
            case R.id.profile_image:
                getPermissionAndPicImage();
                break;
            case R.id.tvAlreadyHaveAccount:
                onBackPressed();
                break;
            case R.id.iamartist:
                // The artist button is toggled by hand, keeping usertype, the checked state and
                // isArtist in step: "1" for an artist, "2" otherwise.
                if (!isArtist) {
                    usertype = "1";
                    iamArtistBtn.setChecked(true);
                    isArtist = true;
                } else {
                    usertype = "2";
                    iamArtistBtn.setChecked(false);
                    isArtist = false;
                }
                break;
        }
    }

    /**
     * After the default back handling, the login screen is started explicitly with a reverse
     * slide; the back link in onClick also comes through here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent(FbRegistrationActivity.this, LoginActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    /**
     * Stops any pending location request before finishing, so the one-shot fix does not stay
     * active after the screen closes; an error from stopping is only logged.
     */
    @Override
    public void finish() {
        try {
            SmartLocation.with(this).location().stop();
        } catch (Exception e) { Log.e(TAG, e.toString()); }
        super.finish();
    }

    /**
     * On Android 6.0 and up, if camera permission is missing, it requests camera and storage
     * permissions and lets onRequestPermissionsResult open the picker later; otherwise, and on
     * older versions, the picker opens at once. Only the camera grant is checked.
     */
    public void getPermissionAndPicImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constant.MY_PERMISSIONS_REQUEST_CEMERA_OR_GALLERY);
            } else {
                ImagePicker.pickImage(this);
            }
        } else {
            ImagePicker.pickImage(this);
        }

    }

    /**
     * Function to get permission to access current location
     */
    public void getPermission() {
        // Without fine location, both location permissions are requested and
        // onRequestPermissionsResult calls this method again once they are granted; with the
        // permission, or below Android 6.0, a single location fix is started and passed to
        // getAddress.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, Constant.MY_PERMISSIONS_REQUEST_LOCATION);
            } else {
                SmartLocation.with(this).location().oneFix().start(
                        new OnLocationUpdatedListener() {
                            @Override
                            public void onLocationUpdated(Location location) {
                                getAddress(location);
                            }
                        }
                );
            }

        } else {
            SmartLocation.with(this).location().oneFix().start(
                    new OnLocationUpdatedListener() {
                        @Override
                        public void onLocationUpdated(Location location) {
                            getAddress(location);
                        }
                    }
            );
        }

    }

    /**
     * Lists every loaded country as "name (+code)" in list order, so the tapped index maps
     * straight back into countries.
     */
    private void SelectCountry() {

        final List<String> StringList = new ArrayList<>();
        for (Country c : countries)
            StringList.add(c.country_name + " (+" + c.phone_code + ")");

        AlertDialog.Builder alert_Builder = new AlertDialog.Builder(this);
        alert_Builder.setTitle("Select your country");
        alert_Builder.setItems(StringList.toArray(new CharSequence[StringList.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Setting the label, prefix and region together keeps the label check in isSignup
                // and the parsing region in isValidNo in step.
                textcodevalue.setText(String.format("+%s", countries.get(which).phone_code));
                countryCode = "+" + countries.get(which).phone_code;
                countryCodeSingal = countries.get(which).code.toUpperCase();
                dialog.dismiss();
            }
        });
        alert_Builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alert_Builder.create();
        alertDialog.show();

    }


    /**
     * Each result is judged only by its first entry, which is camera for the image request and
     * fine location for the location request; a denial shows a toast and nothing else.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case Constant.MY_PERMISSIONS_REQUEST_CEMERA_OR_GALLERY: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ImagePicker.pickImage(this);
                } else {
                    Toast.makeText(this, "YOUR  PERMISSION DENIED ", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case Constant.MY_PERMISSIONS_REQUEST_LOCATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    getPermission();
                else
                    Toast.makeText(this, "YOUR  PERMISSION DENIED ", Toast.LENGTH_LONG).show();
                break;
            }

        }
    }

    /**
     * Long snackbar anchored to the root layout, used for every validation, server and network
     * message on this screen.
     */
    public void DisplaySnak(String message) {

        Snackbar.make(activityregister, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Shows the loader and posts the form to the social registration endpoint with Volley. On a
     * success status with userData, it saves the content page values to shared preferences, fills
     * the session and plan, and hands on to fireBaseRegistrationTask, which hides the loader
     * later. Failure statuses, network errors and JSON errors hide the loader, and a non-empty
     * server message or the network message is shown.
     */
    public void registerFbUser(final String usertypevalue, final String userFullname, final String firstName, final String lastName, final String userEmail, final String userContactvalue, final String countrycode, final String userDeviceID) {


        DisplayProgress.DisplayLoader(FbRegistrationActivity.this);
        StringRequest request = new StringRequest(Request.Method.POST, HttpBasicUrl.URL + "registration/socialRegistration",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String ServerResponse) {
                        String userId, authToken, profileImage, fullName, email, email_verified, userType, howitworks, aboutus, promotionalpages, contactus, blog, countryShortCode, currencySymbol, paypalId, privacyPolicy, termsconditions, userCountryCode, userContact;

                        String Status, StatusMsg;

                        try {
                            JSONObject obj = new JSONObject(ServerResponse);
                            // getString throws if status or message is missing, which sends
                            // control to the JSONException handler.
                            Status = obj.getString("status");
                            StatusMsg = obj.getString("message");

                            if (Status != null && Status.equalsIgnoreCase("success")) {

                                JSONObject userData = obj.optJSONObject("userData");
                                if (userData != null) {
                                    userId = userData.optString("id");
                                    authToken = userData.optString("authToken");
                                    profileImage = userData.optString("profileImage");
                                    userContact = userData.optString("contactNo");
                                    fullName = userData.optString("fullName");
                                    email = userData.optString("email");
                                    email_verified = userData.optString("email_verified");
                                    userType = userData.optString("userType");
                                    userCountryCode = userData.optString("countryCode");
                                    // Unlike the optString reads, these getString calls require
                                    // their keys; a missing one abandons the success path in the
                                    // JSONException handler before any preference or session data
                                    // is written.
                                    howitworks = userData.getString("howitworks");
                                    aboutus = userData.getString("aboutus");
                                    promotionalpages = userData.getString("promotionalpages");
                                    contactus = userData.getString("contactus");
                                    blog = userData.getString("blog");
                                    countryShortCode = userData.getString("country_short_code");
                                    currencySymbol = userData.getString("curr_symbol");
                                    paypalId = userData.optString("paypalEmail");
                                    termsconditions = userData.optString("termsconditions");
                                    privacyPolicy = userData.optString("privacyPolicy");

                                    SharedPreferanceUtils.setParam(FbRegistrationActivity.this, "termsconditions", termsconditions);
                                    SharedPreferanceUtils.setParam(FbRegistrationActivity.this, "privacyPolicy", privacyPolicy);
                                    SharedPreferanceUtils.setParam(FbRegistrationActivity.this,"howitworks", howitworks);
                                    SharedPreferanceUtils.setParam(FbRegistrationActivity.this,"aboutus", aboutus);
                                    SharedPreferanceUtils.setParam(FbRegistrationActivity.this,"promotionalpages", promotionalpages);
                                    SharedPreferanceUtils.setParam(FbRegistrationActivity.this,"contactus", contactus);
                                    SharedPreferanceUtils.setParam(FbRegistrationActivity.this,"blog", blog);
                                    SharedPreferanceUtils.setParam(FbRegistrationActivity.this,"country_short_code", countryShortCode);
                                    SharedPreferanceUtils.setParam(FbRegistrationActivity.this,"currency", currencySymbol);

                                    // A flag is true only when its key exists and its value is the
                                    // string "1"; "0", any other text or a missing key gives
                                    // false.
                                    boolean isProfileComplete = (userData.has("isProfileComplete")) && userData.optString("isProfileComplete").equals("1");
                                    boolean isServiceAdded = (userData.has("isServiceAdded")) && userData.optString("isServiceAdded").equals("1");

                                    session.createSession(userId, fullName, email, userType, profileImage, userCountryCode, userContact, authToken, isProfileComplete);

                                    session.setLoggedIn(true);
                                    session.setPaypalId(paypalId);
                                    session.setServiceAdded(isServiceAdded);
                                    session.setSocalId(fbId + "@facebook.com");
                                    // The appointment status is stored only when the user chose
                                    // artist on this screen, and only an integer 1 turns it on,
                                    // since optInt gives 0 for a missing key.
                                    if (isArtist)
                                        session.setAppointmentStatus(userData.optInt("appointStatus") == 1);

                                    // A plan is stored only when the server type is "1" and
                                    // packageDetail contains pkgName. Duration is copied only when
                                    // both pkgPrice and monthOfPlan are present, and the start
                                    // date and status only when their keys exist; otherwise those
                                    // fields keep the Package defaults.
                                    if (userType.equals("1") && userData.has("packageDetail")) {
                                        JSONObject packageDetail = userData.optJSONObject("packageDetail");
                                        if (packageDetail.has("pkgName")) {
                                            com.cyvirix.model.Package plan = new com.cyvirix.model.Package();
                                            plan.id = packageDetail.optInt("pkgId");
                                            plan.PLAN_NAME = packageDetail.optString("pkgName");
                                            plan.NO_OF_PORTFOLIO = packageDetail.optInt("noOfPortfolio");
                                            plan.NO_OF_AVATAR = packageDetail.optInt("noOfAvatar");
                                            plan.expiryDate = packageDetail.optString("expiryDate");

                                            if (packageDetail.has("pkgPrice") && packageDetail.has("monthOfPlan"))
                                                plan.MONTH_OF_DURATION = packageDetail.optInt("monthOfPlan");
                                            if (packageDetail.has("pkgStartDate"))
                                                plan.ACTIVE_DATE = packageDetail.optString("pkgStartDate");
                                            if (packageDetail.has("artistPkgStatus"))
                                                plan.PLAN_STATUS = packageDetail.optString("artistPkgStatus");
                                            session.createPlanSession(plan);
                                        }
                                    }

                                    // Only id, contact, name, email and image go into the chat
                                    // user record; uid is added once the Firebase account exists.
                                    UserInfo userInfo = new UserInfo();
                                    userInfo.userId = userId;
                                    userInfo.contact = userContact;
                                    userInfo.fullName = fullName;
                                    userInfo.email = email;
                                    userInfo.userImage = profileImage;
                                    fireBaseRegistrationTask(userInfo);

                                } else if (!StatusMsg.equals("")) {
                                    DisplayProgress.HideLoader(FbRegistrationActivity.this);
                                    DisplaySnak(StatusMsg);

                                }
                            } else if (!StatusMsg.equals("")) {
                                DisplayProgress.HideLoader(FbRegistrationActivity.this);
                                DisplaySnak(StatusMsg);

                            }
                        } catch (JSONException e) {
                            // A malformed reply or a missing required key only logs the error and
                            // hides the loader; no message is shown.
                            Log.e(TAG, e.toString());
                            DisplayProgress.HideLoader(FbRegistrationActivity.this);

                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DisplayProgress.HideLoader(FbRegistrationActivity.this);
                // getNetworkMessage turns the Volley error into the text shown in the snackbar.
                String errorMessage = HttpBasicUrl.getNetworkMessage(error);
                DisplaySnak(errorMessage);
            }
        }) {
            // Volley calls this while building the request body, so address and latLng are read
            // when the request is sent, not when registerFbUser was called.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("fullName", userFullname);
                param.put("firstName", firstName);
                param.put("lastName", lastName);
                param.put("deviceToken", userDeviceID);
                // The fixed values here are deviceType "2", an empty password, socialType
                // "facebook" and email_verified "1".
                param.put("deviceType", "2");
                param.put("contactNo", userContactvalue);
                param.put("email", userEmail);
                param.put("password", "");
                param.put("socialType", "facebook");
                param.put("socialId", fbId);
                param.put("userType", usertypevalue);
                param.put("countryCode", countrycode);
                param.put("address", address);
                Log.v(TAG, "Map - address : " + address);
                param.put("latitude", latLng.latitude + "");
                param.put("longitude", latLng.longitude + "");
                param.put("profileImage", userImageUrl);
                param.put("email_verified", "1");
                Log.e("fb_register_params", param.toString());
                return param;
            }
        };
        // The timeout starts at 60 seconds, and on each retry Volley adds the current timeout
        // multiplied by the backoff multiplier. With a multiplier of 1 the timeout doubles, giving
        // 60, 120, 240, 480 and 960 seconds over the first try and four retries.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 4, 1));
        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(request);

    }

    /**
     * Creates a Firebase Auth account for the email the server returned, writes userInfo under
     * users/<uid>, stores the uid in the session and reports the uid and messaging token to the
     * server. The route then follows the usertype chosen on this screen, not the userType the
     * server returned: artists continue to getArtistInformation, and everyone else goes straight
     * to the user home. If account creation fails, the loader is hidden, a toast is shown, and the
     * user stays on this screen.
     */
    public void fireBaseRegistrationTask(final UserInfo userInfo) {

        mAuth.createUserWithEmailAndPassword(userInfo.email, "123456")
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            DisplayProgress.HideLoader(FbRegistrationActivity.this);
                            AuthResult result = task.getResult();
                            userInfo.uid = result.getUser().getUid();

                            // The database write is not awaited; navigation below continues
                            // without waiting for it to finish.
                            mDatabase.child("users").child(userInfo.uid).setValue(userInfo);

                            session.setUid(task.getResult().getUser().getUid());
                            // registerFbUser must already have called createSession, because
                            // updateChatId reads the auth token from the session.
                            updateChatId(userInfo.uid, FirebaseInstanceId.getInstance().getToken());
                            if (usertype.equals("1")) {
                                getArtistInformation();
                            } else {
                                DisplayProgress.HideLoader(FbRegistrationActivity.this);
                                startActivity(new Intent(FbRegistrationActivity.this, UserMainActivity.class));
                                finish();
                            }
                        } else if (!task.isSuccessful()) {
                            DisplayProgress.HideLoader(FbRegistrationActivity.this);
                            Toast.makeText(FbRegistrationActivity.this, "Firebase registration failed", Toast.LENGTH_SHORT).show();
                            Log.e("LoginActivity", "Failed Registration", task.getException());
                        }
                    }
                });
    }

    /**
     * Sends the Firebase uid and messaging token through ArtistHttpBasicApi using the session auth
     * token; the reply is only printed to standard output and errors are ignored, so this never
     * holds up navigation.
     */
    public void updateChatId(String uid, String token) {
        ArtistHttpBasicApi apiObj = new ArtistHttpBasicApi(FbRegistrationActivity.this, TAG, session.getAuthToken(), new ApiResponse.ApiListener() {
            @Override
            public void onResponse(String response) {
                System.out.println("#" + response);
            }

            @Override
            public void ErrorListener(VolleyError e) {
            }
        });
        apiObj.updateChatId(uid, token);
    }

    /**
     * With a connection, it fires four artist requests that share one listener and counts their
     * answers in no_of_apiCalled. Without a connection, it shows a dialog whose Retry button calls
     * this method again and whose Cancel button finishes the screen.
     */
    private void getArtistInformation() {
        if (ConnectionDetector.isConnected()) {
            ArtistHttpBasicApi artistWebService = new ArtistHttpBasicApi(FbRegistrationActivity.this, TAG, session.getAuthToken(), new ApiResponse.ApiListener() {
                @Override
                public void onResponse(String response) {
                    // Each success or error adds one, so the fourth answer opens the artist home
                    // whatever its outcome; two successes and two errors still bring the count to
                    // 4.
                    no_of_apiCalled++;
                    // Open the artist home once all four profile requests have answered
                    if (no_of_apiCalled == 4) {
                        DisplayProgress.HideLoader(FbRegistrationActivity.this);
                        startActivity(new Intent(FbRegistrationActivity.this, ArtistMainActivity.class));
                        finish();
                    }
                }

                @Override
                public void ErrorListener(VolleyError e) {
                    // A failed request has answered too, so the registration still moves on.
                    onResponse(null);
                }
            });
            artistWebService.getArtistProfile();
            artistWebService.getAllPortfolio(session.getArtistPackage());
            artistWebService.getArtistAddresses();
            artistWebService.getMyPackages();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(FbRegistrationActivity.this);
            builder.setTitle("Alert");
            builder.setMessage("There is no network connection right now");
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    getArtistInformation();
                }
            });
            builder.create().show();
        }
    }
}
