package com.cyvirix.notification;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyvirix.app.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posts a ready-made push message ({to, notification, data}) to the FCM send endpoint. Volley
 * sends it off the main thread. The endpoint is the "fcm/send" path under the root named by the
 * system property cyvirix.standin.server (the stand-in server); without that setting nothing is
 * sent.
 */
public class FcmNotificationBuilder {
    private static final String TAG = FcmNotificationBuilder.class.getName();
    private static final String SERVER_KEY = "YOUR_FCM_SERVER_KEY";

    public static FcmNotificationBuilder initialize() {
        return new FcmNotificationBuilder();
    }

    public void send(JSONObject message) {
        String root = System.getProperty("cyvirix.standin.server");
        if (root == null) {
            Log.w(TAG, "cyvirix.standin.server is not set: push not sent");
            return;
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, root + "fcm/send", message,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "push sent: " + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "push not sent: " + error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "key=" + SERVER_KEY);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(request, TAG);
    }
}
