/*
 * Holds app-wide constants: activity and permission request codes, and the key names used to read
 * and write user and package values. It also keeps a static map of selected service ids to titles.
 * The map is mirrored as JSON under "My_map" in the private preferences file "MyService". saveMap
 * and removeMap change the in-memory map and then rewrite the whole JSON each time. loadMap
 * rebuilds a fresh map from that JSON and leaves SelServicesMap untouched, so restoring state
 * needs the caller to use the returned map.
 */
package com.cyvirix.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Class which holds all the constants regarding the app
 */

public class Constant {


    /* Constants used for Configuration */
    public final static String CONFIG_ENVIRONMENT = "live";

    public final static String CONFIG_CLIENT_ID = "YOUR_PAYPAL_CLIENT_ID";

    public final static String CONFIG_SECRET_ID = "YOUR_PAYPAL_SECRET_ID";

    /**
     * Each request code is distinct within its group, so a result or permission callback can tell
     * which request it answers.
     */
    public static final int REQUEST_CODE_PAYMENT = 201;
    public static final int REQUEST_CODE_CHECKOUT_PAYMENT = 202;
    public static final int REQUEST_CODE_PROFILE_SHARING = 203;
    public static final int REQUEST_CODE_CONNECT_TO_STRIPE = 204;

    /* Constant to check the success of the API. */
    public static final String SUCCESS = "success";
    public static final String SocialId = "socialId";
    /* Request constants for camera */
    public static final int REQUEST_CAMERA = 0;
    /* Request code for selecting a file */
    public static final int SELECT_FILE = 1;
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 101;
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 102;
    public static final int MY_PERMISSIONS_REQUEST_CEMERA_OR_GALLERY = 103;
    public static final int REQUEST_CODE_PICK_CONTACTS = 100;
    /* Name of the shared preferences value*/
    public static final String MONTH_OF_DURATION = "MONTH_OF_DURATION";
    public static final String PAYPAL_ID = "paypalId";
    public static final String USEREMAIL = "email";
    public static final String USERID = "id";
    public static final String FULLNAME = "fullName";
    public static final String WEBSITE = "website";
    public static final String ACTIVE_DATE = "pkg_acivateDate";
    public static final String EXPIRY_DATE = "pkg_expiryDate";
    public static final String NO_OF_AVATAR = "pkg_avatarLimit";
    public static final String NO_OF_PORTFOLIO = "pkg_portfolioLimit";
    public static final String NO_OF_ADDRESS = "pkg_noOfAddress";
    public static final String FEATURE_ARTIST = "pkg_featureArtist";
    public static final String PLANNAME = "pkg_Name";
    public static final String PLANSTATUS = "pkg_status";
    public static final String PLAN_PRICE = "pkg_price";
    public static final String PLANID = "pkg_id";
    public static final String USERTYPE = "userType";
    public static final String IS_Profile_Complete = "isProfileComplete";
    public static final String ADDRESS = "address";
    public static final String AUTHTOKEN = "authToken";
    public static final String INSTAGRAM = "instagram";
    public static final String CONTACT_NO = "contactNo";
    public static final String ACCOUNT_LAST_4 = "accountNo";
    public static final String COUNTRY_CODE = "countryCode";
    public static final String APPOINTMENT_STATUS = "appointStatus";
    public static final String IS_STRIPE_CONNECTED = "isStripeConnected";
    public static final String Is_Availability_Set = "isAvailabilitySet";
    public static final String Is_Service_Added = "servicesAdded";
    public static final String USERPASSWORD = "userPassword";
    public static final String PROFILE_IMAGE = "profileImage";
    public static final int PERMISSION_REQUEST_CONTACT = 104;
    public static final int PERMISSION_READ_PHONE_STATE = 105;
    public static final String ARG_CHAT_USERS = "users";
    public static final String ARG_CHAT_ROOMS = "members";
    /**
     * Shared mutable state for every caller. It starts empty on each process start until a caller
     * fills it, for example from loadMap.
     */
    public static HashMap<Integer, String> SelServicesMap = new HashMap<>();
    public static final String COUNTRY_SHORT_CODE = "country_short_code";

    /**
     * A duplicate id replaces the earlier title. The full map is then persisted, for example
     * {1:"Wash"} plus (3,"Cut") stores {"1":"Wash","3":"Cut"}.
     */
    public static void saveMap(int id, String title) { //save the map
        SelServicesMap.put(id, title);
        savetoShared(SelServicesMap);
    }

    /**
     * Removes the id, then rewrites the whole map to preferences.
     */
    public static void removeMap(int id) {
        // An absent id leaves the map unchanged, but the map is still rewritten to preferences.
        SelServicesMap.remove(id);
        savetoShared(SelServicesMap);
    }

    private static void savetoShared(HashMap<Integer, String> inputMap) { //save the map to shared preference
        // Uses the application context held by FacebookSdk rather than a passed-in Context, so it
        // depends on that SDK providing one.
        SharedPreferences pSharedPref = FacebookSdk.getApplicationContext().getSharedPreferences("MyService", Context.MODE_PRIVATE);
        if (pSharedPref != null) {
            // Gson writes the Integer keys as JSON object member names, so they come back as
            // strings like "3".
            String jsonString = new Gson().toJson(inputMap);
            SharedPreferences.Editor editor = pSharedPref.edit();
            // The first apply commits the removal. The same editor then queues the new string,
            // which the second apply commits.
            editor.remove("My_map").apply();
            editor.putString("My_map", jsonString);
            editor.apply();
        }
    }

    public static HashMap<Integer, String> loadMap() {//load the map when saved in shared preferences
        HashMap<Integer, String> outputMap = new HashMap<>();
        SharedPreferences pSharedPref = FacebookSdk.getApplicationContext().getSharedPreferences("MyService", Context.MODE_PRIVATE);

        try {
            if (pSharedPref != null) {
                // A missing entry falls back to "{}", which yields an empty map.
                String jsonString = pSharedPref.getString("My_map", (new JSONObject()).toString());
                JSONObject jsonObject = new JSONObject(jsonString);
                Iterator<String> keysItr = jsonObject.keys();
                while (keysItr.hasNext()) {
                    String key = keysItr.next();
                    // The key is turned back into an int. A non-numeric key throws, which ends the
                    // loop.
                    int newkey = Integer.parseInt(key);
                    // The cast expects string values. Any other type throws, and the map keeps
                    // only the entries read before it.
                    String value = (String) jsonObject.get(key);
                    outputMap.put(newkey, value);
                }
            }
        } catch (Exception e) {
            // Any parse or cast failure is only printed, and whatever was read so far is returned.
            e.printStackTrace();
        }
        return outputMap;
    }
}
