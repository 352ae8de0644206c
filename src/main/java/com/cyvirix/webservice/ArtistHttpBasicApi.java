/*
 * Fetches an artist's data from the backend with Volley, parses the JSON replies into shared
 * static collections on AppController and flags in Session, then passes the raw reply string to an
 * ApiListener. Each public method builds a StringRequest whose getHeaders returns the one header
 * map holding the auth token, and queues it through AppController. The shared lists (avatarList,
 * portfolios, addresses, services) and AppController.artist are filled before the listener is
 * called, so callers should read them from inside the callback. getAllPortfolio needs a Package to
 * size its list, and getMyPackages is the method here that parses such a package and saves it to
 * the session.
 */
package com.cyvirix.webservice;

import android.content.Context;
import android.util.Log;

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
import com.cyvirix.model.Address;
import com.cyvirix.model.Availability;
import com.cyvirix.model.Avatar;
import com.cyvirix.model.Category;
import com.cyvirix.model.Package;
import com.cyvirix.model.Portfolio;
import com.cyvirix.model.Service;
import com.cyvirix.model.SubCategory;
import com.cyvirix.model.TimeSlots;
import com.cyvirix.session.Session;
import com.cyvirix.utilities.ConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArtistHttpBasicApi {
    /**
     * Used as the log tag and as the request-queue tag for every request except the one from
     * getMyPackages.
     */
    private final String TAG;
    /**
     * Fetched once from AppController at construction; profile, availability, plan and
     * stripe_connect values from replies are written into it.
     */
    private final Session session;
    /**
     * Receives raw reply strings and Volley errors; only the four-argument constructor sets it,
     * and getArtistServices can take a per-call listener instead.
     */
    private ApiResponse.ApiListener mListener;
    /**
     * Holds a single authToken entry and is returned unchanged by every request's getHeaders, so
     * each request sends the token given to the constructor.
     */
    private final Map<String, String> header;
    /**
     * Used for the connectivity checks and to build the session-expired dialog and its strings.
     */
    private final Context context;

    /**
     * Prepares the auth header and session; no request is sent until one of the public methods is
     * called.
     */
    public ArtistHttpBasicApi (Context context, String TAG, String authToken, ApiResponse.ApiListener mListener) {
        this.mListener = mListener;
        this.context = context;
        this.TAG = TAG;

        header = new HashMap<>();
        header.put("authToken", authToken);

        session = AppController.getInstance().getSession();
    }

    /**
     * Same as the other constructor but leaves mListener unassigned.
     */
    public ArtistHttpBasicApi(Context context, String TAG, String authToken) {
        this.context =context;
        this.TAG =TAG;
        header = new HashMap<>();
        header.put("authToken",authToken);

        session = AppController.getInstance().getSession();
    }

    /**
     * Sends the profile request without a connectivity check; on a successful status it copies
     * profile fields into AppController.artist and the session and rebuilds avatarList. On an HTTP
     * failure both the listener's ErrorListener and handleError run.
     */
    public void getArtistProfile(){
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                HttpBasicUrl.URL+"user/getArtistProfile", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                System.out.println("# Artist Response"+ response);

                try {
                    // Missing status or message, or malformed JSON, jumps to the catch block, and
                    // then mListener.onResponse is not called for this reply.
                    JSONObject main=new JSONObject(response);
                    String status=main.getString("status");
                    String message=main.getString("message");
                    // Cleared before the status is checked, so a non-success reply leaves
                    // avatarList empty instead of holding avatars from an earlier call.
                    AppController.avatarList.clear();

                    if (status.equalsIgnoreCase("success")){
                        JSONObject artistProfile = main.optJSONObject("artistProfile");
                        if (artistProfile != null){
                            AppController.artist.profileImage = artistProfile.optString("profileImage");
                            // The license is read only when it is a JSON object; an object without
                            // licenseUrl throws and skips every field parsed after it, including
                            // avatars.
                            if (artistProfile.optJSONObject("license") != null){
                                JSONObject license = artistProfile.optJSONObject("license");
                                AppController.artist.licenseUrl = license.getString("licenseUrl");
                            }
                            if (artistProfile.has("address")) {
                                AppController.artist.address = artistProfile.optString("address");
                                Log.v(TAG, "Address : " + AppController.artist.address);
                            }
                            if (artistProfile.has("isAvailabilitySet")) {
                                boolean isAvailabilitySet = artistProfile.getBoolean("isAvailabilitySet");
                                AppController.artist.isAvailabilitySet  = "true";
                                session.setAvailability(isAvailabilitySet);
                            }

                            if (artistProfile.has("isProfileComplete")) {
                                AppController.artist.isProfileComplete = artistProfile.getString("isProfileComplete");
                                // The flag is true only for the exact string "1"; "0", "true" or
                                // anything else stores false in the session.
                                boolean isProfileComplete = artistProfile.getString("isProfileComplete").equals("1");
                                session.setProfileComplete(isProfileComplete);
                            }

                            // Each avatar needs id, isPaidImg and images; a missing key throws,
                            // ends the loop and leaves only the avatars parsed so far in the list.
                            if (artistProfile.has("avatar")){
                                JSONArray avatarJsonArray = artistProfile.getJSONArray("avatar");
                                for (int i=0; i<avatarJsonArray.length(); i++){
                                    JSONObject avatarObj = avatarJsonArray.getJSONObject(i);
                                    Avatar avatar = new Avatar();
                                    avatar.id = avatarObj.getInt("id");
                                    avatar.isPaidImg = avatarObj.getInt("isPaidImg");
                                    avatar.image = avatarObj.getString("images");
                                    AppController.avatarList.add(avatar);
                                }
                            }
                            // optString gives an empty string when the key is absent, so every
                            // successful profile reply overwrites the session value.
                            session.setIsStripeConnected(artistProfile.optString("stripe_connect"));
                        }
                    }
                    // Also reached for a non-success status, after avatarList was cleared, so the
                    // listener has to check the status in the reply itself.
                    mListener.onResponse(response);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
        },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mListener.ErrorListener(error);
                // Runs after the listener has been told, so a 400 reply also raises the
                // session-expired dialog.
                handleError(error, context);
            }
        }){

            // Volley calls this for each request, so the auth token goes out on this request.
            public Map<String, String>  getHeaders()
                    throws AuthFailureError {
                return header;

            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest,
                TAG);

    }

    /**
     * Only status 400 shows the session-expired dialog; other codes, and errors with no network
     * response such as timeouts, show nothing. Any exception raised while building the dialog is
     * caught and printed.
     */
    private void handleError(VolleyError error, Context context) {
        try {
            if (error == null || error.networkResponse == null) {
                return;
            }

            switch (error.networkResponse.statusCode) {
                case 400:
                    new AlertDialog(context).showSessionError(context.getString(R.string.error_session_expired), context.getString(R.string.error_session_expired_msg), "Ok"); break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*Getting the artist's portfolios, padded with empty ones up to the package limit*/
    public void getAllPortfolio(final Package mPackage) {
        // When the device is offline nothing is sent and no listener method is called.
        if (ConnectionDetector.isConnectingToInternet(context)) {

            StringRequest stringRequest = new StringRequest(Request.Method.GET, HttpBasicUrl.URL+"user/getPortfolioList", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    System.out.println("#" + response);

                    try {
                        JSONObject main = new JSONObject(response);
                        String status = main.getString("status");
                        String message = main.getString("message");
                        // Cleared before the status check, so a failed reply still leads to a list
                        // made only of empty padding entries.
                        AppController.portfolios.clear();

                        if (status.equalsIgnoreCase("success")) {
                            JSONArray portFolioJsonArray = main.getJSONArray("artistPortfolio");
                            for (int i = 0; i < portFolioJsonArray.length(); i++) {
                                JSONObject portFolioArrayObj = portFolioJsonArray.getJSONObject(i);
                                Portfolio portfolio = new Portfolio();
                                portfolio.id = portFolioArrayObj.getInt("id");
                                portfolio.image = portFolioArrayObj.getString("images");
                                portfolio.isPaidImg = portFolioArrayObj.getInt("isPaidImg");
                                AppController.portfolios.add(portfolio);
                            }
                        }
                        // Example: the package allows 6 portfolios and the server returns 4, so 6
                        // - 4 = 2 empty Portfolio objects are appended and the list holds 6. If
                        // the server returns more than the limit, the difference is negative, the
                        // loop does not run and every returned entry stays.
                        int selectedPackagePortfolios = mPackage.NO_OF_PORTFOLIO;
                        int assignedPortfolioList = AppController.portfolios.size();

                        int totalEmptyPortfolios = selectedPackagePortfolios - assignedPortfolioList;

                        for (int i = 0; i < totalEmptyPortfolios; i++) {
                            Portfolio portfolio2 = new Portfolio();
                            AppController.portfolios.add(portfolio2);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                    // Called even after a JSONException, so the listener fires for malformed
                    // replies too.
                    mListener.onResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Only the listener is told; this method shows no dialog for a 400 reply.
                    mListener.ErrorListener(volleyError);
                }
            }) {

                public Map<String, String> getHeaders() throws AuthFailureError {
                    return header;
                }
            };
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(stringRequest, TAG);
        }
    }

    /*Getting Artist Addressess*/
    public void getArtistAddresses() {
        if (ConnectionDetector.isConnectingToInternet(context)) {

            StringRequest stringRequest = new StringRequest(Request.Method.GET, HttpBasicUrl.URL+"user/getArtistAddress", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    System.out.println("#" + response);

                    try {
                        JSONObject main = new JSONObject(response);
                        String status = main.getString("status");
                        String message = main.getString("message");
                        // Cleared before the status check, so a non-success reply leaves no
                        // addresses.
                        AppController.addresses.clear();
                        if (status.equalsIgnoreCase("success")) {
                            JSONArray artistAddressJsonArray = main.getJSONArray("artistAddresses");
                            for (int i = 0; i < artistAddressJsonArray.length(); i++) {
                                JSONObject artistAddressArrayObj = artistAddressJsonArray.getJSONObject(i);
                                Address address = new Address();
                                // The opt getters never throw: missing fields become 0, an empty
                                // string, or NaN for the coordinates.
                                address.id = artistAddressArrayObj.optInt("id");
                                address.address = artistAddressArrayObj.optString("address");
                                address.charges = artistAddressArrayObj.optString("perMilesCharge");
                                address.coverDistance= artistAddressArrayObj.optString("coverDistance");
                                address.lat = artistAddressArrayObj.optDouble("latitude");
                                address.lng = artistAddressArrayObj.optDouble("longitude");

                                // When availability is absent or not an array, the address is
                                // added without parsing any availability entries.
                                if (artistAddressArrayObj.optJSONArray("availability") != null) {
                                    JSONArray avalibiltyArrayObj = artistAddressArrayObj.optJSONArray("availability");
                                    for (int j = 0; j < avalibiltyArrayObj.length(); j++) {
                                        JSONObject availableJSONObject = avalibiltyArrayObj.getJSONObject(j);

                                        if (availableJSONObject != null) {
                                            JSONArray availableTimeSlots = availableJSONObject.optJSONArray("availableTimeSlots");
                                            List<TimeSlots> timeSlots = new ArrayList<TimeSlots>();
                                            // The null check sits in the loop condition, so a
                                            // missing availableTimeSlots array gives an empty slot
                                            // list.
                                            for (int k = 0; availableTimeSlots != null && k < availableTimeSlots.length(); k++) {
                                                TimeSlots timeSlot = new TimeSlots();
                                                JSONObject timeSlotObject = availableTimeSlots.getJSONObject(k);
                                                timeSlot.setId(timeSlotObject.optString("id"));
                                                timeSlot.setStartTime(timeSlotObject.optString("startTime"));
                                                timeSlot.setEndTime(timeSlotObject.optString("endTime"));
                                                timeSlots.add(timeSlot);
                                            }

                                            // availableDate and isAppointAvailable are read with
                                            // getString; a missing one throws and abandons this
                                            // address and all later ones.
                                            Availability availability = new Availability();
                                            availability.strDate = availableJSONObject.getString("availableDate");
                                            availability.address = address.address;
                                            availability.timeSlots = timeSlots;
                                            String isAvailable = availableJSONObject.getString("isAppointAvailable");
                                            // Matches YES in any letter case; every other value
                                            // marks the date as not open for appointments.
                                            if(isAvailable.equalsIgnoreCase("YES")) {
                                                availability.isAvailableAppoint = true;
                                            } else {
                                                availability.isAvailableAppoint = false;
                                            }
                                            // Entries are keyed by date, so a second entry with
                                            // the same date replaces the first.
                                            address.availability.put(availability.strDate, availability);
                                            // Set to true as soon as any availability entry is
                                            // parsed; nothing in this method sets it back to
                                            // false.
                                            session.setAvailability(true);
                                        }

                                    }
                                }
                                AppController.addresses.add(address);
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                    mListener.onResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    mListener.ErrorListener(volleyError);
                }
            }) {

                public Map<String, String> getHeaders() throws AuthFailureError {
                    return header;
                }
            };
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(stringRequest, TAG);
        }
    }

    /*Getting Artist Services*/
    public void getArtistServices(final ApiResponse.ApiListener listener) {
        // Builds a tree of services, then categories, then subcategories, from two flat arrays.
        // Replies go to the listener argument when it is non-null and otherwise to mListener; when
        // offline nothing is sent.
        if (ConnectionDetector.isConnectingToInternet(context)) {

            StringRequest stringRequest = new StringRequest(Request.Method.GET, HttpBasicUrl.URL+"user/getartistService", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    System.out.println("#" + response);

                    try {
                        JSONObject main = new JSONObject(response);
                        String status = main.getString("status");
                        String message = main.getString("message");

                        if (status.equalsIgnoreCase("success")) {
                            // Cleared only on a successful status, so a failed reply keeps the
                            // services from the last successful call.
                            AppController.services.clear();
                            JSONObject jsonObject = main.getJSONObject("serviceData");

                            // Local list; it reaches AppController.services only after the
                            // serviceData array has been processed.
                            List<Service> serviceList = new ArrayList<Service>();

                            // Each superCatData entry becomes a top-level Service; id, parentId,
                            // categoryName and parentServiceImg are required, while status and
                            // isPrice are optional.
                            if(jsonObject.has("superCatData")) {
                                JSONArray serviceArr = jsonObject.getJSONArray("superCatData");
                                for (int a = 0; a < serviceArr.length(); a++) {
                                    JSONObject obj = serviceArr.getJSONObject(a);
                                    Service service = new Service();
                                    service.id = obj.getInt("id");
                                    service.parentId =obj.getString("parentId");
                                    service.serviceName =obj.getString("categoryName");
                                    service.parentServiceImg =obj.getString("parentServiceImg");
                                    if(obj.has("status")) {
                                        service.status = obj.getInt("status");
                                    }
                                    if(obj.has("isPrice")) {
                                        service.isPrice = obj.getString("isPrice");
                                    }
                                    serviceList.add(service);
                                }
                            }
                            // Each serviceData row is flat, one category plus an optional
                            // subcategory, so rows that repeat a catId are merged below.
                            if(jsonObject.has("serviceData")) {
                                JSONArray serviceArr = jsonObject.getJSONArray("serviceData");
                                // Tracks the categories already seen in this reply, so rows
                                // sharing a catId add to one Category object.
                                List<Category> categoryList = new ArrayList<Category>();

                                for (int a = 0; a < serviceArr.length(); a++) {
                                    JSONObject obj = serviceArr.getJSONObject(a);
                                    Category category = new Category();
                                    category.id = obj.getInt("catId");
                                    category.parentId =obj.getInt("superCatId");
                                    category.serviceName =obj.getString("catName");
                                    category.isPrice =obj.getString("catPrice");

                                    // An empty subCatId marks a row that carries only a category.
                                    if(!obj.getString("subCatId").isEmpty()) {

                                        SubCategory subCategory = new SubCategory();
                                        subCategory.id =obj.getInt("subCatId");
                                        subCategory.parentId = obj.getInt("catId");
                                        subCategory.serviceName =obj.getString("serviceName");
                                        subCategory.isPrice =obj.getString("servicePrice");

                                        // Example: rows (catId 5, subCatId 9) and (catId 5,
                                        // subCatId 10) under superCatId 2. The first row creates
                                        // category 5 with sub 9 and attaches it to service 2; the
                                        // second row's new Category is discarded and sub 10 goes
                                        // onto that first category 5, so service 2 ends with one
                                        // category holding subs 9 and 10.
                                        Category listedCategory = findCategory(categoryList, subCategory.parentId);
                                        if (listedCategory != null)
                                            listedCategory.subCategories.add(subCategory);
                                        else {
                                            // Category not seen yet: add it together with this subcategory
                                            categoryList.add(category);
                                            category.subCategories.add(subCategory);
                                        }
                                    }

                                    // Adds the row's Category only when no category with its id is
                                    // listed; if the subcategory branch just added it, the lookup
                                    // finds it and it is not added twice.
                                    if (categoryList.size() == 0) {
                                        categoryList.add(category);
                                    } else if (null == findCategory(categoryList, category.id)) {
                                        categoryList.add(category);
                                    }
                                    // A category is attached to the Service whose id equals its
                                    // superCatId; with no such service it stays only in the local
                                    // list and never reaches AppController.services.
                                    Service service = findService(serviceList, category.parentId);
                                    if (service != null) {
                                        Category serviceCategory = findCategory(service.categories, category.id);

                                        // Checked by id, so the service keeps the first Category
                                        // object for each catId, which is the same object that
                                        // later rows' subcategories were added to.
                                        if (serviceCategory == null) {
                                            service.categories.add(category);
                                        }
                                    }
                                }
                                // If the reply has no serviceData array, AppController.services
                                // stays cleared and empty.
                                AppController.services.addAll(serviceList);
                            }
                        }
                        // Reached only when parsing finished without a JSONException; a parse
                        // failure just logs and calls no listener.
                        if (listener != null) {
                            listener.onResponse(response);
                        } else if (mListener != null) {
                            mListener.onResponse(response);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Errors follow the same listener choice as replies.
                    if (listener != null) {
                        listener.ErrorListener(volleyError);
                    } else if (mListener != null) {
                        mListener.ErrorListener(volleyError);
                    }
                }
            }) {

                public Map<String, String> getHeaders() throws AuthFailureError {
                    return header;
                }
            };
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(stringRequest, TAG);
        }
    }

    /**
     * Fetches the artist's current package without a connectivity check and stores it in the
     * session as the active plan.
     */
    public void getMyPackages () {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, HttpBasicUrl.URL+"package/getAllArtistPkg", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("#" + response);
                try {
                    JSONObject main = new JSONObject(response);
                    String status = main.getString("status");
                    if (status.equalsIgnoreCase("success")){
                        JSONObject jsonObject = main.getJSONObject("artistPackages");
                        // When artistPackages has no pkgName nothing is saved; when it has one,
                        // every other key is required and a missing one throws before the plan is
                        // saved.
                        if (jsonObject.has("pkgName")) {
                            Package mPackage = new Package();
                            mPackage.id = jsonObject.getInt("pkgId");
                            mPackage.PLAN_NAME = jsonObject.getString("pkgName");
                            mPackage.PLAN_PRICE = jsonObject.getDouble("pkgPrice");
                            mPackage.NO_OF_PORTFOLIO = jsonObject.getInt("noOfPortfolio");
                            mPackage.NO_OF_AVATAR = jsonObject.getInt("noOfAvatar");
                            mPackage.NO_OF_ADDRESS = jsonObject.getInt("noOfAddress");
                            mPackage.MONTH_OF_DURATION = jsonObject.getInt("monthOfPlan");
                            mPackage.ACTIVE_DATE = jsonObject.getString("pkgStartDate");
                            mPackage.expiryDate = jsonObject.getString("pkgEndDate");
                            mPackage.PLAN_STATUS = jsonObject.getString("artistPkgStatus");
                            mPackage.FEATURE_ARTIST = jsonObject.getString("featureArtist");

                            // The session then holds the limits, such as NO_OF_PORTFOLIO, that
                            // getAllPortfolio needs as its Package.
                            session.createPlanSession(mPackage); // Save current plan
                        }
                    }

                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
                mListener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mListener.ErrorListener(volleyError);
            }
        }) {

            public Map<String, String> getHeaders() throws AuthFailureError {
                return header;
            }
        };

        // Volley's DefaultRetryPolicy adds the current timeout times the multiplier on each retry,
        // so a multiplier of 1 doubles it: 60 s, then 120 s, 240 s, and so on for up to 4 retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(HttpBasicUrl.TIMEOUT_MS, HttpBasicUrl.MAX_RETRIES, HttpBasicUrl.BACKOFF_MULT));

        // Queued without TAG, unlike the other requests in this class.
        AppController.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * Linear search that returns the first category with a matching id, or null when none matches
     * or the list is empty.
     */
    private Category findCategory (List<Category> categoryList, int categoryID) {
        for (Category category: categoryList) {
            if (categoryID == category.id)
                return category;
        }
        return null;
    }

    /**
     * Compares the given id with each Service's id; getArtistServices passes a category's
     * superCatId. Returns null when nothing matches.
     */
    private Service findService(List<Service> serviceList, int categoryID) {
        for (Service service: serviceList) {
            if (categoryID == service.id)
                return service;
        }
        return null;
    }

    /**
     * Posts the chat id and token to the backend and passes the raw reply to mListener without
     * parsing it.
     */
    public void updateChatId(final String chatId, final String firebaseToken) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HttpBasicUrl.URL + "chat/updateChatInfo", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mListener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                mListener.ErrorListener(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // For a POST, Volley sends these values form-encoded as the request body.
                Map<String, String> params = new HashMap<String, String>();
                params.put("chatId", chatId);
                params.put("firebaseToken", firebaseToken);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Sends the same auth token as every other request here.
                return header;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest, TAG);
    }
}
