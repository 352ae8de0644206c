/*
 * Runs the sign-up screen. It collects a name, email, password, phone number with country code, a
 * cropped profile photo, an address and acceptance of the terms. The address comes either from a
 * one-time device location fix that is reverse-geocoded, or from a Places autocomplete pick. Both
 * paths write the shared `address` and `latLng` fields that the upload later reads. `isSignup`
 * checks the inputs in a fixed order and then sends one multipart POST through Volley. On a
 * success reply, the returned user is stored in the session and a Firebase account and user record
 * are created, after which the screen closes.
 */
package com.cyvirix.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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
import com.cyvirix.utilities.AppHelper;
import com.cyvirix.utilities.ConnectionDetector;
import com.cyvirix.utilities.DisplayProgress;
import com.cyvirix.utilities.SetFont;
import com.cyvirix.utilities.SpinnerTextView;
import com.cyvirix.utilities.Validation;
import com.cyvirix.utilities.VolleyMultipartRequest;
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
import com.image.cropper.CropImage;
import com.image.picker.ImagePicker;

import de.hdodenhof.circleimageview.CircleImageView;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.OnReverseGeocodingListener;
import io.nlopez.smartlocation.SmartLocation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class RegistrationActivity extends AppCompatActivity  implements View.OnClickListener{
    public static String TAG = RegistrationActivity.class.getCanonicalName();
    /**
     * Cropped profile photo, set only in `onActivityResult`. `isSignup` rejects the form while it
     * is null, and `RegisterUser` uploads it as the image part.
     */
    public Bitmap finalbitmap;
    /**
     * Dialing prefix with a leading plus, such as "+44". It is set together with the code field
     * text and `countryCodeSingal`, both by SIM detection and by the country dialog.
     */
    public String countryCode;
    /**
     * Upper-case region code of the chosen country. `isValidNo` parses the typed number against
     * it, so it stays null until SIM detection or the country dialog sets it.
     */
    public String countryCodeSingal;

    private EditText userNameEdit;
    private EditText ed_listName;
    private EditText useremailaddressEdit;
    private EditText userContactEdit;
    private EditText userPasswordEdit;
    private FirebaseAuth mAuth;
    private DatabaseReference mDatabase;
    private CircleImageView userProfilePic;
    private AppCompatRadioButton iamArtistBtn;
    private SpinnerTextView etcodeno;
    /**
     * Mirrors the artist radio button. The click handler flips it together with `usertype`, so the
     * two always agree.
     */
    public boolean isArtist;
    private RelativeLayout activityregister;
    /**
     * Account type sent to the server: "2" by default, switched to "1" while the artist button is
     * on. The success handler reads plan details only for a returned type of "1".
     */
    private String usertype = "";
    private int no_of_apiCalled;
    private Session session;
    private List<Country> countries;

    private LatLng latLng;
    /**
     * Empty until a location or place lookup fills it. `isSignup` treats the empty string as "no
     * address yet" and blocks submission.
     */
    private String address = "";
    private TextView tv_currentAddress;

    /**
     * Tracks the terms checkbox by hand, because the radio button is flipped explicitly on every
     * click. `isSignup` refuses to register while it is false.
     */
    public boolean isTC_checked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The country list has to be loaded before `GetCountryZipCode` runs further down, because
        // that method scans it to pre-fill the dialing code.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        overridePendingTransition(R.anim.enter_from_right,R.anim.exit_to_left);
        ImagePicker.setMinQuality(600, 600);
        countries = Utils.loadCountries(this);
        // New accounts start as the non-artist type. The artist button toggles this between "2"
        // and "1".
        usertype = "2";
        session = AppController.getInstance().getSession();

        tv_currentAddress = findViewById(R.id.tv_currentAddress);

        activityregister = (RelativeLayout) findViewById(R.id.activity_login);
        userNameEdit = (EditText) findViewById(R.id.ed_firstName);
        ed_listName = (EditText) findViewById(R.id.ed_listName);
        useremailaddressEdit = (EditText) findViewById(R.id.etRegEmail);
        userContactEdit = (EditText) findViewById(R.id.etRegnumber);
        userPasswordEdit = (EditText) findViewById(R.id.etRegPassword);
        TextView alreadyHaveAccountTv = (TextView) findViewById(R.id.tvAlreadyHaveAccount);
        iamArtistBtn = (AppCompatRadioButton) findViewById(R.id.iamartist);
        userProfilePic = (CircleImageView) findViewById(R.id.profile_image);
        etcodeno = (SpinnerTextView) findViewById(R.id.country_code);
        Button registerButton = (Button) findViewById(R.id.register);
        SetFont.setfontMedium(iamArtistBtn,this);
        SetFont.setfontMedium(etcodeno,this);
        SetFont.setfontMedium(registerButton,this);

        // Pre-fills the code field from the SIM country. The returned string is not used here;
        // only the side effects on the field and the country-code members matter.
        GetCountryZipCode();
        registerButton.setOnClickListener(this);
        userProfilePic.setOnClickListener(this);
        etcodeno.setOnClickListener(this);
        alreadyHaveAccountTv.setOnClickListener(this);
        iamArtistBtn.setOnClickListener(this);

        // Initialize the AutocompleteSupportFragment.
        AutocompleteSupportFragment autocompleteFragment = (AutocompleteSupportFragment)
                getSupportFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
        // Specify the types of place data to return.
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS));

        // Set up a PlaceSelectionListener to handle the response.
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                // A chosen place replaces any address found by the location fix, since both write
                // the same fields that the upload reads.
                address = place.getAddress();
                Log.v(TAG, "onPlaceSelected : " + address);
                tv_currentAddress.setText(place.getAddress());
                latLng = new LatLng(place.getLatLng().latitude, place.getLatLng().longitude);
            }

            @Override
            public void onError(Status status) {
                Log.i(TAG, "An error occurred: " + status);
            }
        });

        findViewById(R.id.term_conditionTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RegistrationActivity.this, WebviewActivity.class);
                i.putExtra("url", "http://webhost.example/php2/app/home/pages/terms");
                i.putExtra("actionBarTitle", "Terms & Conditions");
                startActivity(i);
            }
        });

        // A plain radio button can only be checked by a click, never unchecked. This handler flips
        // both the button and the flag instead. Starting from false, the first click sets both to
        // true and the second click sets both back to false.
        final RadioButton radioButton = (RadioButton) findViewById(R.id.term_conditionBtn);
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButton.setChecked(!isTC_checked);
                isTC_checked = !isTC_checked;
            }
        });

        // Starts the location lookup, or asks for location permission first. When permission is
        // granted, `onRequestPermissionsResult` calls `getPermission` again.
        getPermission();

    }

    /**
     * Reverse-geocodes a location fix into the `address` text and stops location updates once the
     * geocoder answers.
     */
    private void getAddress(Location location) {
        SmartLocation.with(this).geocoding().reverse(location, new OnReverseGeocodingListener() {
            @Override
            public void onAddressResolved(Location original, List<Address> results) {

                // The coordinates are stored even when the geocoder finds no address. In that case
                // `address` stays as it was, and registration may still be blocked by the
                // empty-address check.
                latLng = new LatLng(original.getLatitude(), original.getLongitude());

                // Only the first geocoder result is used.
                if (results.size() > 0) {

                    Address result = results.get(0);

                    StringBuilder builder = new StringBuilder();

                    // Joins every address line of that result with commas and no spaces. For
                    // example, lines "12 High St" and "Townsville" become "12 High St,Townsville".
                    for (int i = 0; i <= result.getMaxAddressLineIndex(); i++) {
                        if (i != 0) {
                            builder.append(",");
                        }
                        builder.append(result.getAddressLine(i));
                    }
                    address = builder.toString();
                    tv_currentAddress.setText(address);
                    Log.v(TAG, "SmartLocation : " + address);
                }

                // Stops the location provider after the first resolved answer. This pairs with the
                // one-time request made in `getPermission`.
                SmartLocation.with(RegistrationActivity.this).location().stop();

            }
        });
    }

    /**
     * Reads every field, trims it, and checks the fields in order until the first failure. That
     * failure gets a snackbar message and, for text fields, focus. Only if nothing failed and the
     * device reports a connection is `RegisterUser` called.
     */
    public void isSignup(){
        // Device messaging token, sent to the server as the `deviceToken` parameter.
        String userDeviceID = FirebaseInstanceId.getInstance().getToken();
        String userFirstName = userNameEdit.getText().toString().trim();
        String userLatName = ed_listName.getText().toString().trim();
        String useremailvalue = useremailaddressEdit.getText().toString().trim();
        String usercontactvalue = userContactEdit.getText().toString().trim();
        // Country code comes from the visible field text, such as "+44", rather than from the
        // `countryCode` member.
        String countrycode = etcodeno.getText().toString().trim();
        String userPassword = userPasswordEdit.getText().toString().trim();
        boolean error = false;
        if (finalbitmap == null) {
            DisplaySnak(getResources().getString(R.string.text_error_profile_image));
            error = true;
        }else if (!Validation.isStringValue(userFirstName)) {
            error = true;
            userNameEdit.requestFocus();
            DisplaySnak(getResources().getString(R.string.text_name_error));
        } else if (!Validation.isStringValue(useremailvalue)) {
            error = true;
            useremailaddressEdit.requestFocus();
            DisplaySnak(getResources().getString(R.string.text_login_emailid_error));
        } else if (!Validation.isValidEmail(useremailvalue)) {
            error = true;
            useremailaddressEdit.requestFocus();
            DisplaySnak(getResources().getString(R.string.text_login_emailid_valid_error));
        } else if (!Validation.isStringValue(userPassword)) {
            error = true;
            userPasswordEdit.requestFocus();
            DisplaySnak(getResources().getString(R.string.text_password_error));
        } else if (userPassword.length() <= 5) {
            error = true;
            userPasswordEdit.requestFocus();
            DisplaySnak(getResources().getString(R.string.text_password_length));
        } else if (address.equals("")) {
            error = true;
            DisplaySnak(getResources().getString(R.string.text_address_error));
        }else if (countrycode.equalsIgnoreCase("Code")) {
            error = true;
            userContactEdit.requestFocus();
            DisplaySnak(getResources().getString(R.string.text_code_error));
        }else if (!Validation.isStringValue(usercontactvalue)) {
            error = true;
            userContactEdit.requestFocus();
            DisplaySnak(getResources().getString(R.string.text_contact_error));
        } else if (!isValidNo()) {
            error = true;
            userContactEdit.requestFocus();
            DisplaySnak(getResources().getString(R.string.error_msg_invalid_contact));
        }
        else if(!isTC_checked){
            error = true;
            DisplaySnak(getString(R.string.error_term_and_condition));
        }

        if (!error) {
            if (ConnectionDetector.isConnectingToInternet(this)) {
                // The server receives the first and last names both separately and joined with a
                // single space. An empty last name still yields a trailing space.
                String userFullname = userFirstName + " " + userLatName;
                RegisterUser(usertype, userFullname,userFirstName,userLatName,useremailvalue, userPassword, usercontactvalue, countrycode, userDeviceID, finalbitmap);
            } else {
                DisplaySnak(getResources().getString(R.string.error_msg_network));
            }
        }

    }

    /**
     * Formats the typed number for the device's locale country, then parses it with libphonenumber
     * against the selected region and asks whether it is a valid number there. Any exception
     * during parsing or validation leaves the result false.
     */
    private boolean isValidNo() {
        boolean isvalid = false;
        try {
            com.google.i18n.phonenumbers.PhoneNumberUtil phoneUtil = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
            com.google.i18n.phonenumbers.Phonenumber.PhoneNumber phoneNumber = null;
            try {
                // From Lollipop on, the formatter is given the locale's country. Older releases
                // use the single-argument formatter.
                phoneNumber = phoneUtil.parse((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) ? PhoneNumberUtils.formatNumber(userContactEdit.getText().toString().trim(), Locale.getDefault().getCountry()) : PhoneNumberUtils.formatNumber(userContactEdit.getText().toString().trim()), countryCodeSingal);
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
            Log.v("Isnumber", "" + phoneNumber);
            isvalid = phoneUtil.isValidNumber(phoneNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isvalid;
    }

    /**
     * Looks up the SIM's country in the loaded country list. On a match it sets the code field to
     * "+" plus the phone code and fills `countryCode` and `countryCodeSingal`. It returns
     * "phoneCode ISO", for example "44 GB". With no SIM country it returns "" early, and with no
     * match it returns " " followed by the ISO code, leaving the fields unchanged.
     */
    public String GetCountryZipCode() {
        String CountryID = "";
        String CountryZipCode = "";
        TelephonyManager manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        CountryID = manager.getSimCountryIso().toUpperCase();


        // An empty SIM country returns before the loop, so the code field keeps its layout text
        // until the user picks a country.
        if (CountryID.equals("")) {
            return "";
        }
        for (int i = 0; i < countries.size(); i++) {
            Country c = countries.get(i);
            // Matching ignores case, although the ISO value was already upper-cased above.
            if (CountryID.equalsIgnoreCase(c.code)) {
                CountryZipCode = countries.get(i).phone_code;
                etcodeno.setText(String.format("+%s", c.phone_code));
                countryCode = "+" + c.phone_code;
                countryCodeSingal = c.code.toUpperCase();
                break;
            }
        }


        return CountryZipCode + " " + CountryID;
    }

    @Override
    public void onClick(View v) {

        // All five clickable views registered in `onCreate` are dispatched here by view id.
        switch (v.getId()) {
            case R.id.profile_image:
                getPermissionAndPicImage();
                break;

            case R.id.register:
                isSignup();
                break;

            case R.id.country_code:
                SelectCountry();

                break;

            case R.id.tvAlreadyHaveAccount:
                onBackPressed();
                break;

            case R.id.iamartist:
                // Flips the artist state. Each branch sets `usertype`, the button's checked state
                // and the flag together, so the three never disagree.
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
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, LoginActivity.class));
        overridePendingTransition(R.anim.enter_from_left,R.anim.exit_to_right);
    }

    @Override
    public void finish() {
        try {
           SmartLocation.with(this).location().stop();
        }catch (Exception e){
            Log.e(TAG,e.toString());
        }

        super.finish();
    }

    /**
     * On Marshmallow and later, opens the picker directly only if camera permission is held.
     * Otherwise it requests camera and storage permission, and the picker is opened from
     * `onRequestPermissionsResult` once the first permission is granted.
     */
    public void getPermissionAndPicImage() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constant.MY_PERMISSIONS_REQUEST_CEMERA_OR_GALLERY);
            } else {
                ImagePicker.pickImage(this);
            }
        } else {
            ImagePicker.pickImage(this);
        }
    }

    /**
     * Gets a single location fix, asking for fine and coarse location first on Marshmallow and
     * later if fine location is not granted. The fix is handed to `getAddress`.
     */
    public void getPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION}, Constant.MY_PERMISSIONS_REQUEST_LOCATION);
            } else {
                // `oneFix` asks for a single update. `getAddress` and `finish` still stop the
                // provider explicitly.
                SmartLocation.with(this).location().oneFix().start(new OnLocationUpdatedListener() {
                    @Override
                    public void onLocationUpdated(Location location) {
                        getAddress(location);

                    }
                });
            }
        } else {
            SmartLocation.with(this).location().oneFix().start(new OnLocationUpdatedListener() {
                @Override
                public void onLocationUpdated(Location location) {
                    getAddress(location);

                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {


            // Only the first result, fine location, decides the outcome. On success,
            // `getPermission` runs again and now finds the permission held.
            case Constant.MY_PERMISSIONS_REQUEST_LOCATION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    getPermission();
                } else {
                    Toast.makeText(this, "YOUR  PERMISSION DENIED ", Toast.LENGTH_LONG).show();
                }

                break;

            // Only the camera grant is checked here, even though storage was requested too.
            case Constant.MY_PERMISSIONS_REQUEST_CEMERA_OR_GALLERY:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ImagePicker.pickImage(this);

                } else {
                    Toast.makeText(this, "YOUR  PERMISSION DENIED ", Toast.LENGTH_LONG).show();
                }

                break;
        }
    }

    private void SelectCountry() {

        // Labels are built in list order, so the index the dialog reports maps straight back into
        // `countries`. A country with phone code 44 appears as "Name (+44)".
        List<String> countriesName = new ArrayList<>();
        for (Country country : countries) {
            countriesName.add(country.country_name + " (+" + country.phone_code + ")");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select your country");
        builder.setItems(countriesName.toArray(new CharSequence[countriesName.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sets the same three values as SIM detection: field text "+44", `countryCode`
                // "+44", and the upper-cased region code.
                etcodeno.setText(String.format("+%s", countries.get(which).phone_code));
                countryCode = "+" + countries.get(which).phone_code;
                countryCodeSingal = countries.get(which).code.toUpperCase();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles two results in turn: the picker result starts the cropper, and the cropper
        // result loads the image. Cancelled results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            // result of the image picker
            if (requestCode == 234) {
                Uri uri = ImagePicker.getImageURIFromResult(this, requestCode, resultCode, data);
                if (uri != null) {
                    // The picked image is sent to the cropper at a 4:3 aspect ratio. The cropped
                    // result comes back through this same method.
                    CropImage.activity(uri)
                            .setAspectRatio(4, 3)
                            .start(this);
                }else {
                    DisplaySnak("Something went to wrong. please try again.");
                }
            }

            // result of the image cropper
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                try {
                    // Loads the cropped file into a bitmap. If reading fails, the exception is
                    // printed and any earlier photo stays in place.
                    if (result != null) {
                        finalbitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), result.getUri());
                    }

                    if (finalbitmap != null) {
                        userProfilePic.setImageBitmap(finalbitmap);
                        userProfilePic.setBorderColor(Color.WHITE);
                        userProfilePic.setBorderWidth(2);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


        }

    }

    /**
     * Every validation and server message is shown through this snackbar, anchored on the root
     * layout.
     */
    public void DisplaySnak(String message) {
        Snackbar.make(activityregister, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Shows the loader and queues a multipart POST carrying the form fields and the JPEG profile
     * picture. The loader is hidden on every failure path. On success it stays visible until the
     * Firebase step in `fireBaseRegistrationTask` completes.
     */
    public void RegisterUser(final String usertypevalue, final String userFullname,final String userFirstName,final String userlatdname,final String userEmail, final String userPassword, final String userContactvalue, final String countrycode, final String userDeviceID, final Bitmap userPic) {
        DisplayProgress.DisplayLoader(this);
        VolleyMultipartRequest volleyMultipartRequest =
                new VolleyMultipartRequest(Request.Method.POST, HttpBasicUrl.URL + "registration/socialRegistration",
                        new Response.Listener<NetworkResponse>() {
                            @Override
                            public void onResponse(NetworkResponse response) {
                                // The reply body is read as JSON. Missing `status` or `message`
                                // keys throw, which lands in the catch that hides the loader.
                                String resultResponse = new String(response.data);
                                // parse success output
                                try {
                                    JSONObject jsonObject = new JSONObject(resultResponse);
                                    String Rstatus = jsonObject.getString("status");
                                    String Rmessage = jsonObject.getString("message");
                                    if (Rstatus.equalsIgnoreCase("success")) {
                                        // A success status without a `userData` object is treated
                                        // like a failure: the loader is hidden and the server
                                        // message is shown.
                                        JSONObject userInfoJson = jsonObject.optJSONObject("userData");
                                        if (userInfoJson != null) {
                                            String userId = userInfoJson.getString("id");
                                            String Rauthtoken = userInfoJson.getString("authToken");
                                            String Rimage = userInfoJson.getString("profileImage");
                                            String Rcontactno = userInfoJson.getString("contactNo");
                                            String Rfullname = userInfoJson.getString("fullName");
                                            String Remail = userInfoJson.getString("email");
                                            String Rusertype = userInfoJson.getString("userType");
                                            String Rcountrycode = userInfoJson.getString("countryCode");
                                            String Rtermsconditions = userInfoJson.getString("termsconditions");
                                            String RRprivacyPolicy = userInfoJson.getString("privacyPolicy");
                                            SharedPreferanceUtils.setParam(RegistrationActivity.this,"termsconditions",Rtermsconditions);
                                            SharedPreferanceUtils.setParam(RegistrationActivity.this,"privacyPolicy",RRprivacyPolicy);
                                            // The session must be filled before
                                            // `fireBaseRegistrationTask` runs, because that method
                                            // reads the email from the session rather than from
                                            // the form.
                                            session.createSession(userId,Rfullname,Remail,Rusertype,Rimage,Rcountrycode,Rcontactno,Rauthtoken,false);
                                            // Plan details are stored only for artist accounts
                                            // ("1") whose reply includes `packageDetail`. A
                                            // missing key inside that object throws and ends in
                                            // the catch below.
                                            if(Rusertype.equals("1") && userInfoJson.has("packageDetail")){
                                                JSONObject packageDetail = userInfoJson.getJSONObject("packageDetail");
                                                com.cyvirix.model.Package pkg = new com.cyvirix.model.Package();
                                                pkg.id = packageDetail.getInt("pkgId");
                                                pkg.PLAN_NAME = packageDetail.getString("pkgName");
                                                pkg.NO_OF_PORTFOLIO = packageDetail.getInt("noOfPortfolio");
                                                pkg.NO_OF_AVATAR = packageDetail.getInt("noOfAvatar");
                                                pkg.expiryDate = packageDetail.getString("expiryDate");
                                                session.createPlanSession(pkg);
                                         }

                                            UserInfo userInfo = new UserInfo();
                                            userInfo.userId = userId;
                                            userInfo.contact = Rcontactno;
                                            userInfo.fullName = Rfullname;
                                            userInfo.email = Remail;
                                            userInfo.userImage = Rimage;
                                            // Hands off to Firebase. The loader and the screen
                                            // close from that task's completion handler, not here.
                                            fireBaseRegistrationTask(userInfo);
                                            DisplaySnak(Rmessage);

                                        }else {
                                            DisplayProgress.HideLoader(RegistrationActivity.this);
                                            DisplaySnak(Rmessage);
                                        }
                                    } else {
                                        DisplayProgress.HideLoader(RegistrationActivity.this);
                                        DisplaySnak(Rmessage);

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    DisplayProgress.HideLoader(RegistrationActivity.this);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                DisplayProgress.HideLoader(RegistrationActivity.this);
                                String errorMessage = HttpBasicUrl.getNetworkMessage(error);
                                Log.i("Error", errorMessage);
                                error.printStackTrace();
                            }
                        }) {

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("fullName",userFullname);
                        params.put("firstName", userFirstName);
                        params.put("lastName", userlatdname);
                        params.put("deviceToken",userDeviceID);
                        params.put("deviceType", "2");
                        params.put("contactNo", userContactvalue);
                        params.put("email", userEmail);
                        params.put("password", userPassword);
                        params.put("socialType", "");
                        params.put("socialId", "");
                        params.put("userType",usertypevalue);
                        params.put("countryCode",countrycode);
                        // `address`, `latLng` and the field values are read when Volley builds the
                        // body, not when `RegisterUser` is called.
                        params.put("address",address);
                        Log.v(TAG,"Map - address : " + address);

                        params.put("latitude",latLng.latitude + "");
                        params.put("longitude",latLng.longitude + "");
                        return params;
                    }

                    // profile image sent as multipart data
                    @Override
                    protected Map<String, DataPart> getByteData() {
                        Map<String, DataPart> params = new HashMap<>();
                        // The image part is added only when a bitmap was passed. `isSignup` always
                        // passes the non-null `finalbitmap`.
                        if (userPic != null) {
                            params.put("profileImage", new DataPart("profileImage.jpg", AppHelper.getFileDataFromDrawable(userPic), "image/jpeg"));
                        }
                        return params;
                    }
                };

        // 60-second initial timeout, up to four retries, and a backoff multiplier of 1.0.
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                4,
                1.0f));
        //adding the request to volley
        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(volleyMultipartRequest);


    }

    /**
     * Creates a Firebase Authentication user for the session email. On success it writes
     * `userInfo`, with the new uid, under `users/<uid>` in the Realtime Database, stores the uid
     * in the session and closes the screen. On failure it only hides the loader and shows a toast,
     * and the screen stays open.
     */
    public void fireBaseRegistrationTask(final UserInfo userInfo) {
        mAuth.createUserWithEmailAndPassword(session.getEmail(), "123456")
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            DisplayProgress.HideLoader(RegistrationActivity.this);
                            // The uid has to be set on `userInfo` before `setValue`, because it is
                            // both the record key and a stored field.
                            userInfo.uid = task.getResult().getUser().getUid();
                            mDatabase.child("users").child(userInfo.uid).setValue(userInfo);
                            session.setUid(task.getResult().getUser().getUid());
                            finish();
                        } else if (!task.isSuccessful()) {
                            DisplayProgress.HideLoader(RegistrationActivity.this);
                            Toast.makeText(RegistrationActivity.this, "Firebase registration failed", Toast.LENGTH_SHORT).show();

                        }
                    }
                });
    }

    private void getArtistInformation() {

        if (ConnectionDetector.isConnected()) {
            ArtistHttpBasicApi artistHttpBasicApi = new ArtistHttpBasicApi(this,TAG, session.getAuthToken(), new ApiResponse.ApiListener() {
                @Override
                public void onResponse(String response) {
                    no_of_apiCalled ++;
                    if(no_of_apiCalled == 4){
                        DisplayProgress.HideLoader(RegistrationActivity.this);
                        startActivity(new Intent(RegistrationActivity.this, ArtistMainActivity.class));
                        finish();
                    }
                }

                @Override
                public void ErrorListener(VolleyError error) {
                    // A failed request has answered too, so the registration still moves on.
                    onResponse(null);
                }
            });
            artistHttpBasicApi.getArtistProfile();
            artistHttpBasicApi.getAllPortfolio(session.getArtistPackage());
            artistHttpBasicApi.getArtistAddresses();
            artistHttpBasicApi.getMyPackages();
        } else {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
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
