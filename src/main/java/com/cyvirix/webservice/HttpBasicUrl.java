/*
 * Holds the backend endpoint strings and the shared Volley retry settings, and turns a VolleyError
 * into a message for the user. handleError chooses between a session-expired dialog and a
 * snackbar; for the snackbar text it calls getNetworkMessage, which checks the error body with
 * isJSONValid before reading status and message from it.
 */
package com.cyvirix.webservice;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.cyvirix.R;
import com.cyvirix.helper.AlertDialog;
import com.cyvirix.utilities.MySnackBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpBasicUrl {
   /**
    * Read from a system property at class load, falling back to the built-in default.
    */
   public static String BASE_URL = System.getProperty("cyvirix.baseUrl", "https://app-backend.example/index.php/");
    /**
     * Built once when the class loads, so assigning BASE_URL later does not change it.
     */
    public static String URL = BASE_URL + "service/";
    public static String URL_BLOG = "https://app-backend.example/blog/";

    // Server static pages
    public static String URL_ABOUT_US            = "http://static-pages.example/php2/app/home/pages/about-us";
    public static String URL_CONTACT_US          = "http://static-pages.example/php2/app/home/pages/contact-us";
    public static String URL_HOW_IT_WORKS        = "http://static-pages.example/php2/app/home/pages/how-it-works";
    public static String URL_PRIVACY_POLICY      = "http://static-pages.example/php2/app/home/pages/privacy-policy";
    public static String URL_PROMOTIONAL_PAGES   = "http://static-pages.example/php2/app/home/pages/promotional-pages";

    /**
     * With Volley's policy a multiplier of 1 doubles the timeout on each retry.
     */
    public static final float BACKOFF_MULT = 1f;
    public static final int TIMEOUT_MS = 60000;
    public static final int MAX_RETRIES = 4;

    /**
     * A 400 status shows the session-expired dialog, any other status shows a snackbar from
     * getNetworkMessage, and an error with no network response shows the generic message.
     */
    public static void handleError(Context context, VolleyError error) {
        if (error != null && error.networkResponse != null) {
            try {
                switch (error.networkResponse.statusCode) {
                    case 400: new AlertDialog(context).showSessionError(context.getString(R.string.error_session_expired), context.getString(R.string.error_session_expired_msg), "Ok"); break;
                    default: MySnackBar.show(HttpBasicUrl.getNetworkMessage(error)); break;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            MySnackBar.show(context.getString(R.string.something_went_worng));
        }
    }

    /**
     * Without a response, only exact TimeoutError and NoConnectionError classes get their own
     * text, since getClass().equals does not match subclasses; anything else stays "Unknown
     * error".
     */
    public static String getNetworkMessage(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        String errorMsg = "Unknown error";

        if (response == null) {
            if (error.getClass().equals(TimeoutError.class)) {
                errorMsg = "Request timeout";
            } else if (error.getClass().equals(NoConnectionError.class)) {
                errorMsg = "Failed to connect server";
            }
        } else {

            // Decoded with the platform's default charset.
            String result = new String(response.data);
            Log.e("SignupUrl", result);

            try{
                JSONObject mainObject = null;
                // A body that is a JSON array passes this check, but new JSONObject then throws;
                // the catch skips the status switch and the result stays "Unknown error".
                if(isJSONValid(result)){
                    mainObject = new JSONObject(result);
                }
                // These stay empty when the body is not JSON or lacks the keys.
                String status = "", message = "";

                if(mainObject!=null) {

                    if(mainObject.has("status")){
                        status = mainObject.getString("status");
                    }

                        if (mainObject.has("message")) {
                            message = mainObject.getString("message");
                        }

                        Log.e("Error Status", "" + status);
                        Log.e("Error Message", message);
                }

                switch (response.statusCode) {
                    case 404:
                        errorMsg = "Resource not found";
                        break;
                    case 401:
                        // With an empty message the result begins with a space, for example "
                        // Please login again"; status codes not listed keep "Unknown error".
                        errorMsg = message + " Please login again";
                        break;
                    case 400:
                        errorMsg = message + " Check your inputs";
                        break;
                    case 500:
                        errorMsg = message + " Something is getting wrong";
                        break;
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
        }

        Log.i("Error", errorMsg);
        return errorMsg;
    }

    /**
     * Accepts text that parses as either a JSON object or a JSON array.
     */
    private static boolean isJSONValid(String jsonInString ) {
        try {
            final JSONObject json = new JSONObject(jsonInString);
            return true;
        } catch(JSONException ex){
                try {
                    final JSONArray arr = new JSONArray(jsonInString);
                    return true;
                } catch(JSONException a) {
                    return false;
                }
            }
    }
}
