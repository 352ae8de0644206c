/*
 * Issues authenticated Volley GET requests for an artist's profile, portfolio list, addresses and
 * review rating, each sending the caller's token as an authToken header. Every success and error
 * is first handed to the ApiResponse listener as the raw string or VolleyError. The profile and
 * portfolio calls then parse the JSON themselves and rebuild the static AppController.avatarList
 * and AppController.portfolios lists, plus fields on AppController.artist. All requests go onto
 * the shared AppController queue under the caller's TAG. Only the profile call reacts to an HTTP
 * error beyond the listener, by showing a session-expired dialog on status 400.
 */
package com.cyvirix.task;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.artist.ApiResponse;
import com.cyvirix.helper.AlertDialog;
import com.cyvirix.model.Avatar;
import com.cyvirix.model.Portfolio;
import com.cyvirix.session.Session;
import com.cyvirix.utilities.ConnectionDetector;
import com.cyvirix.webservice.HttpBasicUrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArtistAPI {

    private final String TAG;
    /**
     * Built once per instance with the single authToken entry; every request's getHeaders returns
     * this same map.
     */
    private final Map<String, String> header;
    private final Session session;
    private final Context context;
    /**
     * Receives every raw response and error; only the four-argument constructor sets it.
     */
    private ApiResponse.ApiListener mListener;

    public ArtistAPI(Context context, String TAG, String authToken, ApiResponse.ApiListener listener) {
        this.mListener = listener;
        this.context = context;
        this.TAG = TAG;
        header = new HashMap<>();
        header.put("authToken", authToken);
        session = AppController.getInstance().getSession();
    }

    /**
     * Does not set mListener, while every request callback below calls it, so an instance that
     * will issue requests needs the listener constructor.
     */
    public ArtistAPI(Context context, String TAG, String authToken) {
        this.context = context;
        this.TAG = TAG;
        header = new HashMap<>();
        header.put("authToken", authToken);
        session = AppController.getInstance().getSession();

    }


    /*getArtistProfile*/
    public void getArtistProfile() {

        // Queued without a connectivity check, unlike the other three requests here.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                HttpBasicUrl.URL + "user/getArtistProfile", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("#" + response);
                // The listener runs before parsing, so at that moment avatarList and artist still
                // hold the previous reply's data.
                mListener.onResponse(response);
                try {

                    JSONObject jobj = new JSONObject(response);
                    String status = jobj.getString("status");
                    // The value is unused, but a reply lacking message throws JSONException here,
                    // skipping the rest of parsing, including the clear below.
                    jobj.getString("message");

                    // Cleared for any reply with status and message, so a non-success status
                    // leaves the avatar list empty rather than stale.
                    AppController.avatarList.clear();
                    if (status.equalsIgnoreCase("success")) {

                        // profileImage is required, while license, address and isAvailabilitySet
                        // are read only when their keys are present.
                        JSONObject respData = jobj.getJSONObject("artistProfile");
                        AppController.artist.profileImage = respData.getString("profileImage");
                        if (respData.has("license"))
                            AppController.artist.licenseUrl = respData.getJSONObject("license").getString("licenseUrl");
                        if (respData.has("address"))
                            AppController.artist.address = respData.getString("address");
                        if (respData.has("isAvailabilitySet"))
                            respData.getBoolean("isAvailabilitySet");

                        if (respData.has("avatar")) {
                            JSONArray avatarArray = respData.getJSONArray("avatar");
                            // Each element needs id, isPaidImg and images; a missing key throws
                            // and stops the loop, keeping the avatars already added.
                            for (int j = 0; j < avatarArray.length(); j++) {
                                JSONObject avatarObject = avatarArray.getJSONObject(j);
                                Avatar avatar = new Avatar();
                                avatar.id = avatarObject.getInt("id");
                                avatar.isPaidImg = avatarObject.getInt("isPaidImg");
                                avatar.image = avatarObject.getString("images");
                                AppController.avatarList.add(avatar);
                            }
                        }


                    }
                } catch (JSONException e) {
                    // Parse failures are only printed; the listener has already received the raw
                    // response.
                    e.printStackTrace();

                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The listener is told first, then handleError may open the session dialog on top.
                mListener.ErrorListener(error);
                handleError(error,context);
            }
        }) {

            // Each request in this class overrides getHeaders the same way, so all of them carry
            // the one authToken header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return header;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, TAG);
    }

    /*Get all portfolio list*/

    public void getAllPortfolio(final com.cyvirix.model.Package packages) {

        // packages must be non-null, since it is read inside the success callback; with no
        // connection nothing is queued and the listener is never called.
        if (ConnectionDetector.isConnectingToInternet(context)) {
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    HttpBasicUrl.URL + "user/getPortfolioList", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    System.out.println("#" + response);
                    mListener.onResponse(response);
                    try {

                        JSONObject jobj = new JSONObject(response);
                        String status = jobj.getString("status");

                        jobj.getString("message");
                        // Cleared before the status check, so the padding below still runs on a
                        // failure status and fills the list with blank slots only.
                        AppController.portfolios.clear();
                        if (status.equalsIgnoreCase("success")) {


                            JSONArray artistPortfolio = jobj.getJSONArray("artistPortfolio");

                            for (int i = 0; i < artistPortfolio.length(); i++) {
                                JSONObject jsonObject = artistPortfolio.getJSONObject(i);


                                Portfolio portfolio = new Portfolio();
                                portfolio.id = jsonObject.getInt("id");
                                portfolio.image = jsonObject.getString("images");
                                portfolio.isPaidImg = jsonObject.getInt("isPaidImg");

                                AppController.portfolios.add(portfolio);

                            }

                        }

                        /*-------------- Adding Blank items to portfolio for to make static grid-------------*/
                        int portfolioCount = packages.NO_OF_PORTFOLIO - AppController.portfolios.size();
                        // Pads the list to NO_OF_PORTFOLIO entries: with 6 slots and 4 returned
                        // portfolios, portfolioCount is 2 and two empty Portfolio objects are
                        // appended; if more than 6 come back, the count is negative and nothing is
                        // added.
                        for (int i = 0; i < portfolioCount; i++) {
                            Portfolio portfolio = new Portfolio();
                            AppController.portfolios.add(portfolio);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors here are not passed to handleError, so a 400 reaches the listener but
                    // shows no dialog.
                    mListener.ErrorListener(error);
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return header;
                }
            };
            AppController.getInstance().addToRequestQueue(stringRequest, TAG);
        }
    }

    /*Get the artist addresses*/
    public void getArtistAddresses() {

        // Uses the no-argument isConnected rather than the context-based check in getAllPortfolio;
        // the response goes to the listener unparsed.
        if (ConnectionDetector.isConnected()) {
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    HttpBasicUrl.URL + "user/getArtistAddress", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    mListener.onResponse(response);
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    mListener.ErrorListener(error);
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return header;
                }
            };
            AppController.getInstance().addToRequestQueue(stringRequest, TAG);
        }
    }


    /**
     * id and bookingId are concatenated into the query string as given, as artistId and appointId.
     */
    public void getReviewRatingStatus(String id, String bookingId) {

        if (ConnectionDetector.isConnected()) {
            // Built on HttpBasicUrl.BASE_URL with a service/ path, unlike the other calls, which
            // use HttpBasicUrl.URL.
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    HttpBasicUrl.BASE_URL + "service/appointment/getReviewRating?artistId=" + id + "&appointId=" + bookingId, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    mListener.onResponse(response);
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    mListener.ErrorListener(error);

                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return header;
                }
            };
            // Volley adds timeout × multiplier after each failed try, so with 1.0 the timeout
            // doubles: 60 s, 120 s, 240 s, 480 s, 960 s over the first attempt and four retries.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 4, 1.0f));
            AppController.getInstance().addToRequestQueue(stringRequest, TAG);

        }
    }
  /*show the session expired dialog on a 400 response*/
    private void handleError(VolleyError error, Context context) {
        // Any exception while reading the error or showing the dialog is caught and printed, so
        // the error path does not throw.
        try {

            if (error != null) {
                if (error.networkResponse != null) {
                    // Only status 400 counts as an expired session; errors without a network
                    // response, such as connection failures, show nothing.
                    if (error.networkResponse.statusCode == 400) {


                        new AlertDialog(context).showSessionError(
                                context.getString(R.string.error_session_expired), context
                                        .getString(R.string.error_session_expired_msg),
                                "Ok");
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
