/*
 * Keeps the signed-in user's profile, plan and flags in Android SharedPreferences and shares them
 * through one process-wide instance. The constructor opens three private preference files and
 * keeps one editor for each: the main file for session data, a remember file for login-form
 * values, and a services file. Every setter puts one value and applies it at once, and every
 * getter supplies a default when the key is absent. logout wipes the main and services files but
 * leaves the remember file intact, then signs out of Facebook and returns to the login screen.
 */
package com.cyvirix.session;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cyvirix.activities.LoginActivity;
import com.cyvirix.app.AppController;
import com.cyvirix.model.Package;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

public class Session {

    /**
     * getInstance hands out this object, but the field is public, so any code can also assign it
     * directly.
     */
    public static Session instance;
    private static final String TAG = Session.class.getSimpleName();
    /**
     * Main file: profile fields, auth token, plan fields and flags, all erased by logout.
     */
    private static final String PREF_NAME = "CoverGirl";
    /**
     * Remember file: password, email-or-phone, reminder and artist state. logout never clears it,
     * so these values outlive sign-out.
     */
    private static final String REMEMBER_PREF_NAME = "CoverGirl2";
    /**
     * No method of this class writes to this file; logout clears it.
     */
    private static final String SERVICES_PREF_NAME = "MyService";
    // All Shared Preferences Keys
    private static final String IS_LOGGEDIN = "isLoggedIn";
    /**
     * createSession resets this to false, and no other method here reads or sets it.
     */
    private static final String IS_FIREBASE_LOGIN = "isFirebaseLoggedIn";
    // Editors for the three preference files
    private final SharedPreferences.Editor editor;
    private final SharedPreferences.Editor rememberEditor;
    private final SharedPreferences.Editor servicesEditor;
    // Context
    private final Context _context;
    // Preference files
    private final SharedPreferences mypref;
    private final SharedPreferences rememberPrefs;
    private final SharedPreferences servicesPrefs;

    public Session(Context context) {
        this._context = context;

        mypref = _context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        // Each editor lives as long as this object. A put stays pending until the next apply on
        // the same editor, which is why every setter applies right after putting.
        editor = mypref.edit();
        // Applies an empty batch, so nothing in the file changes here.
        editor.apply();

        rememberPrefs = _context.getSharedPreferences(REMEMBER_PREF_NAME,
                Context.MODE_PRIVATE);
        rememberEditor = rememberPrefs.edit();
        rememberEditor.apply();

        servicesPrefs = _context.getSharedPreferences(SERVICES_PREF_NAME,
                Context.MODE_PRIVATE);
        servicesEditor = servicesPrefs.edit();
        servicesEditor.apply();
    }

    /**
     * Builds the object from the application context on the first call and returns that same
     * object afterwards. It relies on AppController.getInstance() returning the running
     * application.
     */
    public static Session getInstance() {
        if (instance != null)
            return instance;

        instance = new Session(AppController.getInstance().getApplicationContext());
        return instance;
    }

    /**
     * Writes every login field and commits them with a single apply. contryCode goes under both
     * countryCode and country_short_code, but setCountrycode later updates only countryCode. The
     * login flag is not set here; setLoggedIn does that.
     */
    public void createSession(String id, String fullName, String email, String userType, String profileImageName,String contryCode, String contactNO,String authToken,Boolean isProfilecomplete) {
        editor.putString("id", id);
        editor.putString("fullName", fullName);
        editor.putString("email", email);
        editor.putString("userType", userType);
        editor.putString("profileImage", profileImageName);
        editor.putString("contactNo", contactNO);
        editor.putString("authToken", authToken);

        editor.putString("countryCode",contryCode);
        editor.putString("country_short_code",contryCode);
        editor.putBoolean(IS_FIREBASE_LOGIN, false);
        editor.putBoolean("isProfileComplete", isProfilecomplete);
        editor.apply();
    }

    /**
     * Rebuilds the plan saved by createPlanSession. With nothing saved, id is -1 and name and
     * status are null. The limits default to 1 avatar, 3 portfolio items and 1 address, with
     * duration 1, feature flag "NO" and price 0.0.
     */
    public Package getCurrentUser(){
        Package pkg = new Package();
        pkg.id = mypref.getInt("pkg_id",-1);
        pkg.PLAN_NAME = mypref.getString("pkg_Name",null);
        pkg.PLAN_STATUS = mypref.getString("pkg_status",null);
        pkg.NO_OF_AVATAR = mypref.getInt("pkg_avatarLimit",1);
        pkg.NO_OF_PORTFOLIO = mypref.getInt("pkg_portfolioLimit",3);
        pkg.NO_OF_ADDRESS = mypref.getInt("pkg_noOfAddress",1);
        pkg.MONTH_OF_DURATION = mypref.getInt("MONTH_OF_DURATION",1);
        pkg.expiryDate = mypref.getString("pkg_expiryDate","");
        pkg.ACTIVE_DATE = mypref.getString("pkg_acivateDate", "");
        pkg.FEATURE_ARTIST = mypref.getString("pkg_featureArtist","NO");
        // The price is kept as text. createPlanSession saves 12.5 as "12.5", which parses back to
        // 12.5, and a missing key parses "0.00" to 0.0.
        pkg.PLAN_PRICE = Double.parseDouble(mypref.getString("pkg_price", "0.00"));
        return pkg;
    }

    public void setSocalId(String socalId){
        editor.putString("socialId", socalId);
        editor.apply();
    }

    /**
     * Writes all plan fields with one apply. They share the main file with the user data, so
     * logout erases the plan too.
     */
    public void createPlanSession(Package pkg){
        editor.putInt("pkg_id",pkg.id);
        editor.putString("pkg_Name",pkg.PLAN_NAME);
        editor.putString("pkg_status",pkg.PLAN_STATUS);
        editor.putInt("pkg_avatarLimit",pkg.NO_OF_AVATAR);
        editor.putInt("pkg_portfolioLimit",pkg.NO_OF_PORTFOLIO);
        editor.putInt("pkg_noOfAddress",pkg.NO_OF_ADDRESS);
        // This key has no pkg_ prefix, and both readers use the same literal name.
        editor.putInt("MONTH_OF_DURATION",pkg.MONTH_OF_DURATION);
        editor.putString("pkg_expiryDate",pkg.expiryDate);
        editor.putString("pkg_acivateDate", pkg.ACTIVE_DATE);
        editor.putString("pkg_featureArtist",pkg.FEATURE_ARTIST);
        editor.putString("pkg_price",String.valueOf(pkg.PLAN_PRICE));

        editor.apply();
    }

    /**
     * Reads the same keys with the same defaults as getCurrentUser, so both return equal values.
     */
    public Package getArtistPackage(){
        Package pkg = new Package();
        pkg.id = mypref.getInt("pkg_id",-1);
        pkg.PLAN_NAME = mypref.getString("pkg_Name",null);
        pkg.PLAN_STATUS = mypref.getString("pkg_status",null);
        pkg.NO_OF_AVATAR = mypref.getInt("pkg_avatarLimit",1);
        pkg.NO_OF_PORTFOLIO = mypref.getInt("pkg_portfolioLimit",3);
        pkg.NO_OF_ADDRESS = mypref.getInt("pkg_noOfAddress",1);
        pkg.MONTH_OF_DURATION = mypref.getInt("MONTH_OF_DURATION",1);
        pkg.expiryDate = mypref.getString("pkg_expiryDate","");
        pkg.ACTIVE_DATE = mypref.getString("pkg_acivateDate", "");
        pkg.FEATURE_ARTIST = mypref.getString("pkg_featureArtist","NO");
        pkg.PLAN_PRICE = Double.parseDouble(mypref.getString("pkg_price", "0.00"));
        return pkg;
    }

    //Getters

    public String getUid() {
        // Returns an empty string until setUid stores a value, and again after logout.
        return mypref.getString("Firebase_uId", "");
    }

    public void setUid(String uid){
        editor.putString("Firebase_uId",uid);
        editor.apply();
    }

    public String getSocalId() {
        return mypref.getString("socialId", "");
    }

    public String getAuthToken() {
        // Empty until createSession runs, and empty again once logout clears the main file.
        return mypref.getString("authToken", "");
    }

    public String getUserId() {
        return mypref.getString("id", "");
    }

    public String getUserType() {
        return mypref.getString("userType", "");
    }

    public String getFullName() {
        return mypref.getString("fullName", "");
    }

    public String getContact() {
        return mypref.getString("contactNo", "");
    }

    public String getCountrycode() {
        return mypref.getString("countryCode", "");
    }

    public String getProfileImage() {
        return mypref.getString("profileImage", "");
    }

    public String getPaypalId() {
        return mypref.getString("paypalId", "");
    }

    /**
     * Kept as text rather than a boolean, so callers get back exactly the string given to
     * setIsStripeConnected.
     */
    public String getIsStripeConnected() {
        return mypref.getString("isStripeConnected", "");
    }

    public String getAccountNo() {
        return mypref.getString("accountNo", "");
    }

    public String getEmail() {
        return mypref.getString("email", "");
    }

    public String getInstagram() {
        return mypref.getString("instagram", "");
    }

    public String getWebsite() {
        return mypref.getString("website", "");
    }

    public String getBio() {
        return mypref.getString("bio", "");
    }

    public String getNoOfPerson() {
        return mypref.getString("noOfPerson", "");
    }

    public boolean isProfileComplete() {
        // False when createSession or setProfileComplete has not stored it, and false again after
        // logout.
        return mypref.getBoolean("isProfileComplete", false);
    }

    public boolean isAvailabilitySet() {
        return mypref.getBoolean("isAvailabilitySet", false);
    }

    public boolean isServiceAdded() {
        return mypref.getBoolean("servicesAdded", false);
    }

    //Setters
    public void setFullName(String fullName) {
        editor.putString("fullName", fullName);
        editor.apply();
    }

    public void setProfileComplete(boolean isProfileComplete) {
        editor.putBoolean("isProfileComplete", isProfileComplete);
        editor.apply();
    }

    public void setProfileImage(String imageName) {
        editor.putString("profileImage", imageName);
        editor.apply();
    }

    public void setPaypalId(String paypalId) {
        editor.putString("paypalId", paypalId);
        editor.apply();
    }

    public void setIsStripeConnected(String isStripeConnected) {
        editor.putString("isStripeConnected", isStripeConnected);
        editor.apply();
    }

    public void setAccountNo(String accountNo) {
        editor.putString("accountNo", accountNo);
        editor.apply();
    }

    public void setEmail(String email) {
        editor.putString("email", email);
        editor.apply();
    }

    public void setInstagram(String instagram) {
        editor.putString("instagram", instagram);
        editor.apply();
    }

    public void setWebsite(String website) {
        editor.putString("website", website);
        editor.apply();
    }

    public void setCountrycode(String countryCode) {
        editor.putString("countryCode", countryCode);
        editor.apply();
    }

    public void setContactNo(String contactNo) {
        editor.putString("contactNo", contactNo);
        editor.apply();
    }

    public void setBio(String bio) {
        editor.putString("bio", bio);
        editor.apply();
    }

    public void setNoOfPerson(String noOfPerson) {
        editor.putString("noOfPerson", noOfPerson);
        editor.apply();
    }

    public void setAvailability(boolean isAvailabilitySet) {
        editor.putBoolean("isAvailabilitySet", isAvailabilitySet);
        editor.apply();
    }

    public void setServiceAdded(boolean servicesAdded) {
        editor.putBoolean("servicesAdded", servicesAdded);
        editor.apply();
    }

    public void setPassword(String userPassword) {
        // Written to the remember file, so the password is still there after logout.
        rememberEditor.putString("userPassword", userPassword);
        rememberEditor.apply();
    }

    public void setReminderState(boolean tfReminderState) {
        rememberEditor.putBoolean("ReminderState", tfReminderState);
        rememberEditor.apply();
    }

    public void setArtistState(boolean artistState) {
        rememberEditor.putBoolean("artistState", artistState);
        rememberEditor.apply();
    }

    public void setEmailPhone(String email) {
        // Also stored in the remember file, so the login form can refill this value after logout.
        rememberEditor.putString("emailPhone", email);
        rememberEditor.apply();
    }

    public void setAppointmentStatus(boolean status) {
        // Lives in the main file, so logout resets it to the default false.
        editor.putBoolean("appointStatus", status);
        editor.apply();
    }

    public boolean getAppointmentStatus() {
        return mypref.getBoolean("appointStatus", false);
    }

    //Getters
    public String getEmailPhone() {
        return rememberPrefs.getString("emailPhone", "");
    }

    public boolean getReminderState() {
        return rememberPrefs.getBoolean("ReminderState", false);
    }

    public boolean getArtistState() {
        return rememberPrefs.getBoolean("artistState", false);
    }


    public String getPassword() {
        // Returns an empty string when setPassword has never run.
        return rememberPrefs.getString("userPassword", "");
    }

    /**
     * Writes ReminderState and applies it, with the same effect as setReminderState; the
     * no-argument overload reads it back.
     */
    public void getReminderState(boolean tfReminderState) {
        rememberEditor.putBoolean("ReminderState", tfReminderState);
        rememberEditor.apply();
    }

    /**
     * Writes artistState and applies it, with the same effect as setArtistState.
     */
    public void getArtistState(boolean artistState) {
        rememberEditor.putBoolean("artistState", artistState);
        rememberEditor.apply();
    }

    /**
     * Clears the main and services files but not the remember file. Saved email-or-phone,
     * password, reminder and artist state remain for the next login.
     */
    public void logout() {
        editor.clear();
        editor.apply();

        servicesEditor.clear();
        servicesEditor.apply();

        // Initialises the Facebook SDK before the access-token check below queries it.
        FacebookSdk.sdkInitialize(_context);

        // LoginManager logs out only when a Facebook access token is present.
        if (AccessToken.getCurrentAccessToken() != null)
            LoginManager.getInstance().logOut();

        // NEW_TASK lets an activity start from a non-activity context such as the application
        // context. Combined with CLEAR_TASK, it empties the existing task so Back cannot return to
        // signed-in screens.
        Intent intent = new Intent(_context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _context.startActivity(intent);
    }

    public void setLoggedIn(boolean isLoggedin) {
        // Stored in the main file, so isLoggedIn reports false after logout or before the first
        // call here.
        editor.putBoolean(IS_LOGGEDIN, isLoggedin);
        editor.apply();
    }

    public boolean isLoggedIn() {
        return mypref.getBoolean(IS_LOGGEDIN, false);
    }

}
