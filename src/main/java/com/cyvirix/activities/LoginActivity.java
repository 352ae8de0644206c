/*
 * Signs a user in with either email and password or Facebook, then mirrors the account into
 * Firebase before opening the next screen. Both paths post to the backend with Volley, store the
 * returned user data, page links and any artist package in Session and shared preferences, then
 * call firebaseLoginRegistration, which signs in to Firebase Auth or creates the account when
 * sign-in fails. The fields isArtist, isreminder and userType carry the screen's toggles into
 * those callbacks, and userType picks the end of the flow: the user home screen, CategoryActivity
 * when a service was passed in, or a batch of artist data requests first. The Facebook path runs
 * LoginManager, then onActivityResult, then the registered callback, then a Graph request, then
 * checkFbUserExistence. Unknown Facebook accounts go to FbRegistrationActivity. The loader shown
 * when a request starts stays up across the chained callbacks and is hidden before navigation or
 * before most error messages.
 */
package com.cyvirix.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.artist.ApiResponse;
import com.cyvirix.artist.ArtistMainActivity;
import com.cyvirix.model.Package;
import com.cyvirix.model.Service;
import com.cyvirix.model.UserInfo;
import com.cyvirix.session.Session;
import com.cyvirix.session.SharedPreferanceUtils;
import com.cyvirix.user.UserMainActivity;
import com.cyvirix.utilities.ConnectionDetector;
import com.cyvirix.utilities.DisplayProgress;
import com.cyvirix.utilities.SetFont;
import com.cyvirix.utilities.Validation;
import com.cyvirix.webservice.ArtistHttpBasicApi;
import com.cyvirix.webservice.HttpBasicUrl;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Used as the log tag and as the Volley queue tag for both login requests.
     */
    public String TAG = LoginActivity.class.getName();
    private EditText useremailPhonrEdit;
    private EditText passwordEdit;
    private RelativeLayout activitylogin;
    private ImageView chbRemeberMeImage;
    /**
     * Remember-me toggle; set from the stored session in getSession or by tapping the checkbox. It
     * decides whether credentials and the artist flag are saved after a successful login.
     */
    public boolean isreminder = false;
    /**
     * True while the artist radio button is checked. After login it decides whether the
     * appointment status is stored, and it is saved as the artist state only when remember-me is
     * also on.
     */
    public boolean isArtist = false;
    private AppCompatRadioButton iamartistButton;

    private CallbackManager callbackManager; //This Manager checks the callback for the Login
    private FirebaseAuth mAuth;
    private DatabaseReference mDatabase;
    private Session session;
    /**
     * Counts answered artist data requests in getArtistInfoDetails; the artist home screen opens
     * when it reaches 5. It is not reset within this activity.
     */
    private int no_of_apiCalled;
    /**
     * "2" by default and "1" while the artist button is checked, and it is sent as userType in the
     * password login. The Facebook path overwrites it with the server's user type, so
     * firebaseLoginRegistration routes on the server value there and on the toggle for password
     * login.
     */
    private String userType = "";
    ImageView lohin_backimg;
    /**
     * Optional service handed in by the caller; when present, a non-artist login continues to
     * CategoryActivity with it instead of the user home screen.
     */
    private Service service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The extra is read only when present, so service stays null when the screen is opened
        // without it.
        if (getIntent() != null && getIntent().hasExtra("service"))
            service = (Service) getIntent().getSerializableExtra("service");

        // The SDK is initialised before the CallbackManager and LoginManager calls further down
        // use it.
        FacebookSdk.sdkInitialize(this);
        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // The shared Session from AppController; getSession below reads it, so it must be assigned
        // before that call.
        session = AppController.getInstance().getSession();

        StartAnimations();
        // The default is set before getSession, which may switch it to "1" when a remembered
        // artist login is restored; reversing the two would lose that.
        userType = "2";
        callbackManager = CallbackManager.Factory.create();

        useremailPhonrEdit = (EditText) findViewById(R.id.etLoginEmail);
        passwordEdit = (EditText) findViewById(R.id.etLoginPassword);
        activitylogin = (RelativeLayout) findViewById(R.id.activity_login);
        iamartistButton = (AppCompatRadioButton) findViewById(R.id.artist_btn);
        lohin_backimg = (ImageView) findViewById(R.id.iv_backBtn_login);
        Button facebookbutton = (Button) findViewById(R.id.fb_btn);
        Button signinbutton = (Button) findViewById(R.id.sign_in_btn);
        TextView forgetpasswordtxt = (TextView) findViewById(R.id.tvLoginForgetPass);
        TextView donhaveaccounttxt = (TextView) findViewById(R.id.tvDontHaveAccount);
        // All views must be looked up before getSession runs, because it writes into the email,
        // password, checkbox and radio button views.
        chbRemeberMeImage = (ImageView) findViewById(R.id.chbRemeberMe);

        /*# Set Font Family #*/
        SetFont.setfontMedium(forgetpasswordtxt, LoginActivity.this);
        SetFont.setfontMedium(donhaveaccounttxt, LoginActivity.this);
        SetFont.setfontMedium(iamartistButton, LoginActivity.this);
        SetFont.setfontMedium(facebookbutton, LoginActivity.this);
        SetFont.setfontMedium(signinbutton, LoginActivity.this);

        lohin_backimg.setOnClickListener(this);
        forgetpasswordtxt.setOnClickListener(this);
        donhaveaccounttxt.setOnClickListener(this);
        facebookbutton.setOnClickListener(this);
        signinbutton.setOnClickListener(this);
        findViewById(R.id.remeberme_check).setOnClickListener(this);
        iamartistButton.setOnClickListener(this);

        // Prefills the form from a remembered login before any click can change the toggles.
        getSession();
        // Receives the Facebook login result that onActivityResult forwards through
        // callbackManager; without that forwarding none of these methods would run.
        LoginManager.getInstance().
                registerCallback(callbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                // A modal, non-cancelable dialog covers the screen while the Graph
                                // profile request runs; it is dismissed in onCompleted on both the
                                // parsed and the JSONException paths.
                                final ProgressDialog loading = ProgressDialog.show(LoginActivity.this, "Log In...", "Please wait...", false, false);
                                loginResult.getAccessToken().getToken();
                                // The Facebook user id from the access token is later used to
                                // build the profile picture URL.
                                final String sSocialId = loginResult.getAccessToken().getUserId();
                                // The device push token is captured now and passed on to the
                                // backend as deviceToken.
                                final String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                                        new GraphRequest.GraphJSONObjectCallback() {
                                            @Override
                                            public void onCompleted(JSONObject object, GraphResponse response) {
                                                try {
                                                    JSONObject json = new JSONObject(String.valueOf(object));
                                                    String userEmail = "";
                                                    // Email is optional in the Graph answer because the
                                                    // user can refuse that permission; id, first_name
                                                    // and last_name are read with getString and throw
                                                    // JSONException when missing, which lands in the
                                                    // catch below.
                                                    if (object.has("email")) {
                                                        userEmail = object.getString("email");
                                                    }
                                                    final String fbId = object.getString("id");
                                                    final String firstname = object.getString("first_name");
                                                    final String lastname = object.getString("last_name");
                                                    final String fullName = firstname + " " + lastname;
                                                    // Points at the large profile picture for the
                                                    // token's user id; it is only forwarded to the
                                                    // registration screen when the account is new.
                                                    final String userImageUrl = "https://graph.facebook.com/" + sSocialId + "/picture?type=large";
                                                    loading.dismiss();
                                                    // Without an email the flow stops here with a
                                                    // message, because the backend lookup and Firebase
                                                    // sign-in both need it.
                                                    if (TextUtils.isEmpty(userEmail)) {
                                                        DisplaySnak("Email not found");
                                                    } else {
                                                        checkFbUserExistence(fbId, refreshedToken, userEmail, firstname, lastname, userImageUrl);
                                                    }
                                                } catch (JSONException e) {
                                                    Log.e(TAG, e.toString());
                                                    loading.dismiss();
                                                }

                                            }
                                        });

                                // Asks the Graph me request for exactly these fields; the callback
                                // above reads id, first_name, last_name and email from them.
                                Bundle parameters = new Bundle();
                                parameters.putString("fields", "id, first_name, last_name, email, picture");
                                request.setParameters(parameters);
                                request.executeAsync();

                            }

                            @Override
                            public void onCancel() {
                            }

                            // On an authorization error with a live token, that token is logged
                            // out so the next tap on the Facebook button starts a fresh login.
                            @Override
                            public void onError(FacebookException exception) {
                                if (exception instanceof FacebookAuthorizationException) {
                                    if (AccessToken.getCurrentAccessToken() != null) {
                                        LoginManager.getInstance().logOut();
                                    }
                                }
                                exception.printStackTrace();
                            }
                        }
                );
        // Checks Google Play services availability. On success the same FirebaseAuth and database
        // references set at the top are fetched again.
        int connectionStatusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        switch (connectionStatusCode) {
            case ConnectionResult.SUCCESS:
                mAuth = FirebaseAuth.getInstance();
                mDatabase = FirebaseDatabase.getInstance().getReference();
                break;
            default:
                // Only the update-required case shows Google's resolution dialog; every other
                // failure code falls through with no action.
                if (connectionStatusCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                    final Dialog googlePlayDialog = GoogleApiAvailability.getInstance().getErrorDialog(this, connectionStatusCode,
                            0);
                    if (googlePlayDialog != null)
                        googlePlayDialog.show();
                }
                break;
        }
    }

    /**
     * Posts the Facebook id, device token and email to registration/checkSocialUser. A success
     * with userData logs the user in exactly like userLoginTask; a "fail" status means no account
     * exists, so the Facebook details are handed to FbRegistrationActivity and this screen closes.
     */
    private void checkFbUserExistence(final String fbId, final String refreshedToken, final String userMail, final String firstname, final String lastname, final String userImageUrl) {
        DisplayProgress.DisplayLoader(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                HttpBasicUrl.URL + "registration/checkSocialUser",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The loader is hidden as soon as any answer arrives; the success path
                        // then runs the Firebase step without it.
                        DisplayProgress.HideLoader(LoginActivity.this);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("message");

                            if (status != null && status.equalsIgnoreCase("success")) {
                                JSONObject jsonUserData = jsonObject.optJSONObject("userData");

                                if (jsonUserData != null) {

                                    String userId = jsonUserData.optString("id");
                                    String authToken = jsonUserData.optString("authToken");
                                    String userImage = jsonUserData.optString("profileImage");
                                    String contactNo = jsonUserData.optString("contactNo");
                                    String fullName = jsonUserData.optString("fullName");
                                    String userEmail = jsonUserData.optString("email");
                                    String email_verified = jsonUserData.optString("email_verified");
                                    String userTypeValue = jsonUserData.optString("userType");
                                    String countryCodeValue = jsonUserData.optString("countryCode");

                                    // These keys are read with getString, so a missing key throws
                                    // and jumps to the catch, which logs and hides the loader
                                    // without creating a session; the optString reads above and
                                    // below default to an empty string instead.
                                    String howItWorks = jsonUserData.getString("howitworks");
                                    String aboutus = jsonUserData.getString("aboutus");
                                    String promotionalPages = jsonUserData.getString("promotionalpages");
                                    String contactus = jsonUserData.getString("contactus");
                                    String blog = jsonUserData.getString("blog");
                                    String countryShortCode = jsonUserData.getString("country_short_code");
                                    String currency = jsonUserData.getString("curr_symbol");
                                    String paypalemail = jsonUserData.optString("paypalEmail");
                                    String termsconditions = jsonUserData.optString("termsconditions");
                                    String privacyPolicy = jsonUserData.optString("privacyPolicy");

                                    // Page links and country and currency values from the login
                                    // answer are kept in shared preferences for use on other
                                    // screens.
                                    SharedPreferanceUtils.setParam(LoginActivity.this, "termsconditions", termsconditions);
                                    SharedPreferanceUtils.setParam(LoginActivity.this, "privacyPolicy", privacyPolicy);
                                    SharedPreferanceUtils.setParam(LoginActivity.this, "howitworks", howItWorks);
                                    SharedPreferanceUtils.setParam(LoginActivity.this, "aboutus", aboutus);
                                    SharedPreferanceUtils.setParam(LoginActivity.this, "promotionalpages", promotionalPages);
                                    SharedPreferanceUtils.setParam(LoginActivity.this, "contactus", contactus);
                                    SharedPreferanceUtils.setParam(LoginActivity.this, "blog", blog);
                                    SharedPreferanceUtils.setParam(LoginActivity.this, "country_short_code", countryShortCode);
                                    SharedPreferanceUtils.setParam(LoginActivity.this, "currency", currency);

                                    // The flag is true only for the exact string "1"; a missing
                                    // key, "0" or any other value leaves it false. isServiceAdded
                                    // below follows the same rule.
                                    Boolean isCompleteProfile = false;
                                    if (jsonUserData.has("isProfileComplete")) {
                                        String isProfileComplete = jsonUserData.optString("isProfileComplete");
                                        if (isProfileComplete.equals("1"))
                                            isCompleteProfile = true;
                                    }
                                    Boolean isServiceAdded = false;
                                    if (jsonUserData.has("isServiceAdded")) {
                                        String str_isServiceAdded = jsonUserData.optString("isServiceAdded");
                                        if (str_isServiceAdded.equals("1"))
                                            isServiceAdded = true;
                                    }

                                    // The backend session is written before the Firebase step, so
                                    // it stays in place even if Firebase sign-in and sign-up both
                                    // fail later.
                                    session.createSession(userId, fullName, userEmail, userTypeValue,
                                            userImage, countryCodeValue, contactNo, authToken, isCompleteProfile);
                                    session.setLoggedIn(true);
                                    session.setPaypalId(paypalemail);
                                    session.setServiceAdded(isServiceAdded);
                                    // Appointment status is stored only when the artist toggle is
                                    // on; an answer of 1 gives true, anything else or a missing
                                    // key gives false.
                                    if (isArtist)
                                        session.setAppointmentStatus(jsonUserData.optInt("appointStatus") == 1);

                                    // With remember-me on, the Facebook email passed in, not the
                                    // one from userData, is saved and any stored password is left
                                    // as it was; with it off, email and password are cleared and
                                    // the artist state becomes false.
                                    session.setReminderState(isreminder);
                                    session.setEmailPhone(isreminder ? userMail : "");
                                    if (!isreminder)
                                        session.setPassword("");
                                    session.setArtistState(isreminder && isArtist);

                                    // A package is built only when the server says userType "1"
                                    // and the detail holds pkgName. Duration is copied only when
                                    // both pkgPrice and monthOfPlan exist, while start date and
                                    // status are each copied when present.
                                    if (userTypeValue.equals("1") && jsonUserData.has("packageDetail")) {
                                        JSONObject objDetail = jsonUserData.optJSONObject("packageDetail");
                                        if (objDetail.has("pkgName")) {
                                            Package artistPackage = new Package();
                                            artistPackage.id = objDetail.optInt("pkgId");
                                            artistPackage.PLAN_NAME = objDetail.optString("pkgName");
                                            artistPackage.NO_OF_PORTFOLIO = objDetail.optInt("noOfPortfolio");
                                            artistPackage.NO_OF_AVATAR = objDetail.optInt("noOfAvatar");
                                            artistPackage.expiryDate = objDetail.optString("expiryDate");
                                            if (objDetail.has("pkgPrice") && objDetail.has("monthOfPlan"))
                                                artistPackage.MONTH_OF_DURATION = objDetail.optInt("monthOfPlan");
                                            if (objDetail.has("pkgStartDate"))
                                                artistPackage.ACTIVE_DATE = objDetail.optString("pkgStartDate");
                                            if (objDetail.has("artistPkgStatus"))
                                                artistPackage.PLAN_STATUS = objDetail.optString("artistPkgStatus");
                                            // The stored package is what getArtistInfoDetails
                                            // checks later to decide whether portfolios are
                                            // requested.
                                            session.createPlanSession(artistPackage);
                                        }
                                    }
                                    // Only these five fields go to Firebase; uid is filled in
                                    // later, and only when the Firebase account has to be created.
                                    UserInfo userInfo = new UserInfo();
                                    userInfo.userId = userId;
                                    userInfo.contact = contactNo;
                                    userInfo.fullName = fullName;
                                    userInfo.email = userEmail;
                                    userInfo.userImage = userImage;
                                    // Routing in the Firebase step follows the server's user type
                                    // here, not the artist toggle.
                                    userType = userTypeValue;
                                    firebaseLoginRegistration(userInfo);
                                } else {
                                    // A success without userData shows the server message; when
                                    // the message is empty nothing is shown and the loader is not
                                    // touched again here.
                                    if (!message.equals("")) {

                                        DisplayProgress.HideLoader(LoginActivity.this);
                                        DisplaySnak(message);
                                    }
                                }
                            } else if (status != null && status.equalsIgnoreCase("fail")) {
                                DisplayProgress.HideLoader(LoginActivity.this);
                                // The unknown Facebook user's id, device token, email, names and
                                // picture URL are passed as extras so FbRegistrationActivity can
                                // finish sign-up.
                                startActivity(new Intent(LoginActivity.this, FbRegistrationActivity.class).putExtra("fbId", fbId).putExtra("refreshedToken", refreshedToken).putExtra("userMail", userMail).putExtra("firstname", firstname).putExtra("lastname", lastname).putExtra("userImageUrl", userImageUrl));
                                finish();

                            } else {
                                if (!message.equals("")) {
                                    DisplayProgress.HideLoader(LoginActivity.this);
                                    DisplaySnak(message);
                                }
                            }


                        } catch (JSONException e) {
                            Log.e(TAG, e.toString());
                            DisplayProgress.HideLoader(LoginActivity.this);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DisplayProgress.HideLoader(LoginActivity.this);
                        // The Volley error is turned into display text by HttpBasicUrl and shown
                        // in the snackbar.
                        String str_msg = HttpBasicUrl.getNetworkMessage(error);
                        DisplaySnak(str_msg);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The request body is built when Volley sends the request, from the values
                // captured by this method.
                params.put("social_id", fbId);
                params.put("deviceToken", refreshedToken);
                params.put("deviceType", "2");
                params.put("email", userMail);

                // The parameter map, email included, is written to the log before sending.
                Log.e("fb_params_check", params.toString());
                return params;
            }
        };
        // Caching is off so each attempt reaches the server, and the TAG lets the queue group
        // these requests.
        stringRequest.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(stringRequest, TAG);
    }


    /*#Start Animation#*/
    private void StartAnimations() {
        // Fades in the form container, then slides the logo and the lower frame in; the frame is
        // made visible before its animation starts. Each view gets a fresh Animation loaded from
        // resources, and reset and clearAnimation restart it from the beginning.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha);
        anim.reset();
        LinearLayout l = (LinearLayout) findViewById(R.id.lin_lay);
        l.clearAnimation();
        l.startAnimation(anim);

        anim = AnimationUtils.loadAnimation(this, R.anim.translate);
        anim.reset();
        ImageView iv = (ImageView) findViewById(R.id.logo);
        iv.clearAnimation();
        iv.startAnimation(anim);

        anim = AnimationUtils.loadAnimation(this, R.anim.translate);
        anim.reset();
        FrameLayout fl = (FrameLayout) findViewById(R.id.linear2);
        fl.setVisibility(View.VISIBLE);
        fl.clearAnimation();
        fl.startAnimation(anim);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Handles every clickable view registered in onCreate, dispatching on the view id.
        switch (v.getId()) {
            case R.id.artist_btn:
                // Tapping the artist button flips the selection each time, so a second tap
                // unchecks it and returns userType to "2".
                if (!isArtist) {
                    userType = "1";
                    iamartistButton.setChecked(true);
                    isArtist = true;
                } else {
                    userType = "2";
                    iamartistButton.setChecked(false);
                    isArtist = false;
                }
                break;
            case R.id.fb_btn:
                // Connectivity is checked first; the Facebook permission screen asks for
                // public_profile and email, and its result comes back through onActivityResult.
                if (ConnectionDetector.isConnectingToInternet(LoginActivity.this))
                    LoginManager.getInstance().logInWithReadPermissions(
                            this,
                            Arrays.asList("public_profile", "email"));
                else
                    DisplaySnak(getResources().getString(R.string.error_msg_network));
                break;

            case R.id.iv_backBtn_login:
                onBackPressed();
                break;

            case R.id.sign_in_btn:
                // Runs the form validation, which only posts the login request when every check
                // passes.
                isLogin();
                break;
            case R.id.tvLoginForgetPass:
                startActivity(new Intent(this, ForgotPasswordActivity.class));
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                break;
            case R.id.tvDontHaveAccount:
                startActivity(new Intent(this, RegistrationActivity.class));
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                break;
            /** Remember me start*/
            case R.id.remeberme_check:
                Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);

                // Each tap toggles remember-me and swaps the checkbox image with the same fade-in;
                // the flag is only used after a successful login.
                if (!isreminder) {
                    chbRemeberMeImage.setAnimation(fadeIn);
                    fadeIn.start();
                    chbRemeberMeImage.setImageDrawable(getResources().getDrawable(R.drawable.ico_checkbox_check));
                    isreminder = true;
                } else {
                    chbRemeberMeImage.setAnimation(fadeIn);
                    fadeIn.start();
                    chbRemeberMeImage.setImageDrawable(getResources().getDrawable(R.drawable.ico_checkbox_uncheck));
                    isreminder = false;
                }
                break;
        }
    }

    /**
     * Get Session when remember me checked
     */
    public void getSession() {
        // Restores a remembered login: checks the box, fills both fields and, when the artist
        // state was saved, checks the artist button and sets userType to "1". Nothing changes when
        // remember-me was not saved.
        if (session.getReminderState()) {
            chbRemeberMeImage.setImageDrawable(getResources().getDrawable(R.drawable.ico_checkbox_check));
            isreminder = true;
            useremailPhonrEdit.setText(session.getEmailPhone());
            passwordEdit.setText(session.getPassword());
            if (session.getArtistState()) {
                isArtist = true;
                iamartistButton.setChecked(true);
                userType = "1";
            }
        }
    }

    /*#Login Validation check#*/
    public void isLogin() {
        // Both fields are trimmed, so input made only of spaces counts as empty, and the password
        // that is sent has no surrounding spaces.
        String email = useremailPhonrEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        String deviceidvalue = FirebaseInstanceId.getInstance().getToken();
        boolean error = false;


        // Checks stop at the first failure: email, then password, then length. A password must
        // have at least six characters: "abc12" (5) is rejected and "abc123" (6) passes.
        if (!Validation.isStringValue(email)) {
            useremailPhonrEdit.requestFocus();
            DisplaySnak(getResources().getString(R.string.text_login_email_error));
            error = true;
        } else if (!Validation.isStringValue(password)) {
            passwordEdit.requestFocus();
            DisplaySnak(getResources().getString(R.string.text_password_error));
            error = true;
        } else if (password.length() <= 5) {
            passwordEdit.requestFocus();
            DisplaySnak(getResources().getString(R.string.text_password_length));
            error = true;
        }

        // The request goes out only when validation passed and a connection is present; offline, a
        // network message is shown instead.
        if (!error) {
            if (ConnectionDetector.isConnectingToInternet(LoginActivity.this))
                userLoginTask(email, password, deviceidvalue, userType);
            else
                DisplaySnak(getResources().getString(R.string.error_msg_network));
        }
    }

    /*#Snackbar Message#*/
    public void DisplaySnak(String msg) {
        // Every message on this screen is a long snackbar anchored to the root layout.
        Snackbar snackbar = Snackbar.make(activitylogin, msg, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the Facebook login activity result to callbackManager, which is what triggers the
        // FacebookCallback registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * User login API code
     */
    public void userLoginTask(final String useremail, final String userpassword
            , final String deviceidvalue, final String usertypevalue) {
        // The loader stays up through the success path and is only hidden by the Firebase step or
        // an error branch.
        DisplayProgress.DisplayLoader(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                HttpBasicUrl.URL + "registration/userLogin",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("message");

                            // Parsing mirrors checkFbUserExistence, except the typed email and
                            // password are what remember-me saves and userType is not overwritten
                            // with the server's value.
                            if (status != null && status.equalsIgnoreCase("success")) {
                                JSONObject jsonUserData = jsonObject.optJSONObject("userData");
                                if (jsonUserData != null) {

                                    String userId = jsonUserData.optString("id");
                                    String authToken = jsonUserData.optString("authToken");
                                    String userImage = jsonUserData.optString("profileImage");
                                    String contactNo = jsonUserData.optString("contactNo");
                                    String fullName = jsonUserData.optString("fullName");
                                    String userEmail = jsonUserData.optString("email");
                                    String userTypeValue = jsonUserData.optString("userType");
                                    String countryCode = jsonUserData.optString("countryCode");
                                    // A missing key among these getString reads throws into the
                                    // catch, which hides the loader without creating a session.
                                    String howItWorks = jsonUserData.getString("howitworks");
                                    String aboutus = jsonUserData.getString("aboutus");
                                    String promotionalPages = jsonUserData.getString("promotionalpages");
                                    String contactus = jsonUserData.getString("contactus");
                                    String blog = jsonUserData.getString("blog");
                                    String countryShortCode = jsonUserData.getString("country_short_code");
                                    String currency = jsonUserData.getString("curr_symbol");
                                    String paypalEmail = jsonUserData.optString("paypalEmail");
                                    String termsconditions = jsonUserData.optString("termsconditions");
                                    String privacyPolicy = jsonUserData.optString("privacyPolicy");

                                    SharedPreferanceUtils.setParam(LoginActivity.this, "termsconditions", termsconditions);
                                    SharedPreferanceUtils.setParam(LoginActivity.this, "privacyPolicy", privacyPolicy);
                                    SharedPreferanceUtils.setParam(LoginActivity.this, "howitworks", howItWorks);
                                    SharedPreferanceUtils.setParam(LoginActivity.this, "aboutus", aboutus);
                                    SharedPreferanceUtils.setParam(LoginActivity.this, "promotionalpages", promotionalPages);
                                    SharedPreferanceUtils.setParam(LoginActivity.this, "contactus", contactus);
                                    SharedPreferanceUtils.setParam(LoginActivity.this, "blog", blog);
                                    SharedPreferanceUtils.setParam(LoginActivity.this, "country_short_code", countryShortCode);
                                    SharedPreferanceUtils.setParam(LoginActivity.this, "currency", currency);

                                    Boolean isCompleteProfile = false;
                                    if (jsonUserData.has("isProfileComplete")) {
                                        String isProfileComplete = jsonUserData.optString("isProfileComplete");
                                        if (isProfileComplete.equals("1"))
                                            isCompleteProfile = true;
                                    }
                                    Boolean isServiceAdded = false;
                                    if (jsonUserData.has("isServiceAdded")) {
                                        String str_isServiceAdded = jsonUserData.optString("isServiceAdded");
                                        if (str_isServiceAdded.equals("1"))
                                            isServiceAdded = true;
                                    }

                                    session.createSession(userId, fullName, userEmail, userTypeValue,
                                            userImage, countryCode, contactNo, authToken, isCompleteProfile);
                                    session.setLoggedIn(true);
                                    session.setPaypalId(paypalEmail);
                                    session.setServiceAdded(isServiceAdded);
                                    if (isArtist)
                                        session.setAppointmentStatus(jsonUserData.optInt("appointStatus") == 1);

                                    session.setReminderState(isreminder);
                                    // With remember-me on, the typed credentials and the artist
                                    // toggle are saved for the next visit; with it off, the stored
                                    // email and password become empty and the artist state false.
                                    session.setPassword(isreminder ? userpassword : "");
                                    session.setEmailPhone(isreminder ? useremail : "");
                                    session.setArtistState(isreminder && isArtist);

                                    // Same package rules as the Facebook path: only for server
                                    // userType "1" with a pkgName, and duration only when pkgPrice
                                    // and monthOfPlan are both present.
                                    if (userTypeValue.equals("1") && jsonUserData.has("packageDetail")) {
                                        JSONObject objDetail = jsonUserData.optJSONObject("packageDetail");
                                        if (objDetail.has("pkgName")) {
                                            Package artistPackage = new Package();
                                            artistPackage.id = objDetail.optInt("pkgId");
                                            artistPackage.PLAN_NAME = objDetail.optString("pkgName");
                                            artistPackage.NO_OF_PORTFOLIO = objDetail.optInt("noOfPortfolio");
                                            artistPackage.NO_OF_AVATAR = objDetail.optInt("noOfAvatar");
                                            artistPackage.expiryDate = objDetail.optString("expiryDate");
                                            if (objDetail.has("pkgPrice") && objDetail.has("monthOfPlan"))
                                                artistPackage.MONTH_OF_DURATION = objDetail.optInt("monthOfPlan");
                                            if (objDetail.has("pkgStartDate"))
                                                artistPackage.ACTIVE_DATE = objDetail.optString("pkgStartDate");
                                            if (objDetail.has("artistPkgStatus"))
                                                artistPackage.PLAN_STATUS = objDetail.optString("artistPkgStatus");
                                            session.createPlanSession(artistPackage);
                                        }
                                    }
                                    UserInfo userInfo = new UserInfo();
                                    userInfo.userId = userId;
                                    userInfo.contact = contactNo;
                                    userInfo.fullName = fullName;
                                    userInfo.email = userEmail;
                                    userInfo.userImage = userImage;
                                    // The Firebase step decides the next screen and hides the
                                    // loader on the user path.
                                    firebaseLoginRegistration(userInfo);
                                } else {
                                    if (!message.equals("")) {
                                        DisplayProgress.HideLoader(LoginActivity.this);
                                        DisplaySnak(message);
                                    }
                                }
                            } else {
                                // Any non-success status shows the server message when it is not
                                // empty; with an empty message the loader stays up.
                                if (!message.equals("")) {
                                    DisplayProgress.HideLoader(LoginActivity.this);
                                    DisplaySnak(message);
                                }
                            }

                        } catch (JSONException e) {
                            Log.e(TAG, e.toString());
                            DisplayProgress.HideLoader(LoginActivity.this);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DisplayProgress.HideLoader(LoginActivity.this);
                        String str_msg = HttpBasicUrl.getNetworkMessage(error);
                        DisplaySnak(str_msg);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // deviceToken is whatever FirebaseInstanceId returned in isLogin, and userType is
                // the artist toggle value at the moment of sign-in.
                params.put("deviceToken", deviceidvalue);
                params.put("deviceType", "2");
                params.put("email", useremail);
                params.put("password", userpassword);
                params.put("userType", usertypevalue);
                return params;
            }
        };
        stringRequest.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(stringRequest, TAG);
    }

    /*#firebase registration for UI#*/
    public void firebaseLoginRegistration(final UserInfo userInfo) {
        // Signs in to Firebase Auth with the account's email and a fixed password literal. On
        // success the Firebase uid is stored, reported to the backend and the user is routed; on
        // any failure the account is created instead.
        mAuth.signInWithEmailAndPassword(userInfo.email, "123456")
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            session.setUid(task.getResult().getUser().getUid());
                            updateChatId(task.getResult().getUser().getUid(), FirebaseInstanceId.getInstance().getToken());
                            // Artists stay on the loader while their data is fetched; other users
                            // leave at once to CategoryActivity when a service was passed in, or
                            // else to UserMainActivity.
                            if (userType.equals("1")) {
                                getArtistInformation();
                            } else {
                                DisplayProgress.HideLoader(LoginActivity.this);
                                if (service != null) {
                                    Intent intent = new Intent(LoginActivity.this, CategoryActivity.class);
                                    intent.putExtra("service", service);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Intent intent = new Intent(LoginActivity.this, UserMainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        } else if (!task.isSuccessful()) {
                            // Any unsuccessful sign-in, not only a missing account, leads to a
                            // create attempt with the same email and password.
                            fireBaseRegistrationTask(userInfo);
                        }
                    }
                });
    }

    /**
     * Creates the Firebase account, writes the UserInfo under users/<uid> in the Realtime
     * Database, reports the uid to the backend and then routes exactly like a successful sign-in.
     */
    public void fireBaseRegistrationTask(final UserInfo userInfo) {
        mAuth.createUserWithEmailAndPassword(userInfo.email, "123456")
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            String uid = task.getResult().getUser().getUid();
                            // The uid is set on the object before the write, so the stored users
                            // node also carries it.
                            userInfo.uid = uid;
                            mDatabase.child("users").child(uid).setValue(userInfo);
                            updateChatId(uid, FirebaseInstanceId.getInstance().getToken());
                            session.setUid(task.getResult().getUser().getUid());
                            if (userType.equals("1")) {
                                getArtistInformation();
                            } else {
                                DisplayProgress.HideLoader(LoginActivity.this);
                                if (service != null) {
                                    Intent intent = new Intent(LoginActivity.this, CategoryActivity.class);
                                    intent.putExtra("service", service);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Intent intent = new Intent(LoginActivity.this, UserMainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        } else if (!task.isSuccessful()) {
                            // When creation fails too, the user stays on this screen with a toast,
                            // while the backend session written earlier remains.
                            DisplayProgress.HideLoader(LoginActivity.this);
                            Toast.makeText(LoginActivity.this, "Firebase registration failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /*#Update chat id#*/
    public void updateChatId(final String uid, final String firebaseToken) {
        // Sends the Firebase uid and push token to the backend with the session's auth token.
        // Nothing waits for the answer: a response is only printed and an error is ignored, and
        // navigation goes on meanwhile.
        new ArtistHttpBasicApi(LoginActivity.this, TAG, session.getAuthToken(), new ApiResponse.ApiListener() {
            @Override
            public void onResponse(String response) {
                System.out.println("#" + response);
            }

            @Override
            public void ErrorListener(VolleyError error) {

            }
        }).updateChatId(uid, firebaseToken);
    }

    /*#Artist information callback#*/
    private void getArtistInformation() {
        // Kept as the entry point that the Retry button of the offline dialog calls again.
        getArtistInfoDetails();
    }

    private void getArtistInfoDetails() {
        if (ConnectionDetector.isConnected()) {
            // One listener is shared by all requests below, so each answer, and each error through
            // the existing fallback, counts once toward the total of 5.
            ArtistHttpBasicApi basicApi = new ArtistHttpBasicApi(LoginActivity.this, TAG, session.getAuthToken(), new ApiResponse.ApiListener() {
                @Override
                public void onResponse(String response) {
                    // The fifth answer hides the loader, opens ArtistMainActivity and closes this
                    // screen.
                    no_of_apiCalled++;
                    if (no_of_apiCalled == 5) {
                        DisplayProgress.HideLoader(LoginActivity.this);
                        startActivity(new Intent(LoginActivity.this, ArtistMainActivity.class));
                        finish();
                    }
                }

                @Override
                public void ErrorListener(VolleyError error) {
                    // A failed request has answered too, so the login still moves on.
                    onResponse(null);
                }
            });
            // The requests run in parallel, and their answers can arrive in any order.
            basicApi.getArtistProfile();
            basicApi.getArtistAddresses();
            basicApi.getMyPackages();
            // Portfolios are requested only when a package was stored, which the login answer did
            // just before when it held packageDetail with pkgName.
            if (session.getArtistPackage() != null)
                basicApi.getAllPortfolio(session.getArtistPackage());
            basicApi.getArtistServices(null);
        } else {
            // Offline, the loader is removed and a dialog offers Cancel, which closes this screen,
            // or Retry, which runs the whole artist fetch again.
            DisplayProgress.HideLoader(this);
            AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
            alertbox.setTitle("Alert");
            alertbox.setMessage("There is no network connection right now");
            alertbox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            alertbox.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    getArtistInformation();
                }
            });
            alertbox.create().show();
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the service list is started with clear-top and new-task
        // flags, this screen is finished and a right-to-left transition is applied.
        super.onBackPressed();
        Intent intent = new Intent(this, ServiceListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }
}
