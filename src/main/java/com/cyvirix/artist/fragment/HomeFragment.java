/*
 * Shows an artist's pending appointment requests as a stack of swipeable cards. On the first view
 * for a given auth token, getArtistProfile fetches the profile and copies its fields into the
 * session and into shared AppController state (artist, avatarList), then calls initView. Later
 * views skip that request and go straight to the same address check. The address check either
 * shows the incomplete-profile warning or calls getAllReqests. That request filters the
 * appointment list, and setView builds one TinderCard per kept appointment. The host activity must
 * implement ArtistBasicOperation, and that listener is handed to every card.
 */
package com.cyvirix.artist.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.artist.ArtistBasicOperation;
import com.cyvirix.helper.AlertDialog;
import com.cyvirix.helper.Constant;
import com.cyvirix.helper.TinderCard;
import com.cyvirix.helper.Utils;
import com.cyvirix.model.Appointment;
import com.cyvirix.model.Avatar;
import com.cyvirix.session.Session;
import com.cyvirix.utilities.ConnectionDetector;
import com.cyvirix.utilities.DisplayProgress;
import com.cyvirix.utilities.MySnackBar;
import com.cyvirix.webservice.HttpBasicUrl;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.placeholderview.SwipeDecor;
import com.placeholderview.SwipePlaceHolderView;
import com.placeholderview.listeners.ItemRemovedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    /**
     * Used both as the log tag and as the request-queue tag for the two requests this fragment
     * sends.
     */
    public String TAG = HomeFragment.class.getName();
    private View view;
    private Context mContext;
    /**
     * Set in onAttach and cleared in onDetach; setView passes its current value into each
     * TinderCard.
     */
    private ArtistBasicOperation mListener;
    private Session session;
    /**
     * Created once in onCreate and then reused. getAllReqests clears and refills this same
     * instance on each parsed response, and the instance itself is passed to setView and to every
     * card.
     */
    private List<Appointment> appointments;
    private LinearLayout incompleteWarningLayout;
    private TextView textView;
    /**
     * Static, so it lives as long as the class and outlasts both this fragment and its host
     * activity; it starts as null.
     */
    private static String profileApiCalledFor;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Fails at attach time rather than later, since the cards built in setView need this
        // listener.
        if (context instanceof ArtistBasicOperation) {
            mListener = (ArtistBasicOperation) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; onCreateView and the request headers use this session object afterwards.
        session = AppController.getInstance().getSession();
        appointments = new ArrayList<Appointment>();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because setView finds the swipe view through it later, inside a network
        // callback.
        view = inflater.inflate(R.layout.fragment_home, container, false);
        incompleteWarningLayout = view.findViewById(R.id.incompleteWarningLayout);
        textView=(TextView)view.findViewById(R.id.textView);

        // The field is static and holds the session token the profile was requested with, so the
        // profile request runs once per login, not once per fragment instance. It is set as soon
        // as the request is queued, whatever its outcome, so later views of the same login never
        // request the profile again.
        if(!session.getAuthToken().equals(profileApiCalledFor)) {
            getArtistProfile();
        profileApiCalledFor=session.getAuthToken();
        }
        else {
        // On later views, the stored address decides as in initView. A cover distance of "0"
        // shows the incomplete-profile warning instead of loading appointments.
        if (AppController.addresses.size() > 0) {
            if (AppController.addresses.get(0).coverDistance.equals("0"))
            incompleteWarningLayout.setVisibility(View.VISIBLE);
        else
            getAllReqests();
        } else
            getAllReqests();

        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Called from both callbacks of getArtistProfile. Only the first stored address is checked,
     * and an empty address list counts as complete. Example: a coverDistance of "0" shows the
     * warning and sends no request, while "5" or no addresses at all calls getAllReqests.
     */
    private void initView() {

       if (AppController.addresses.size() > 0) {
            if (AppController.addresses.get(0).coverDistance.equals("0"))
                incompleteWarningLayout.setVisibility(View.VISIBLE);
            else
                getAllReqests();
        } else
            getAllReqests();
    }

    private void setView(List<Appointment> appointments) {
        // Cards are about to be shown, so a warning left visible from an earlier check is hidden.
        incompleteWarningLayout.setVisibility(View.GONE);
        final SwipePlaceHolderView mSwipeView = view.findViewById(R.id.swipeView);
        Utils.dpToPx(160);
        // This runs from a network callback that can arrive after the fragment has left its
        // activity; without an activity the window size cannot be read, so nothing is built.
        if (getActivity() == null)
            return;

        Point windowSize = Utils.getDisplaySize(this.getActivity().getWindowManager());
        // Up to three cards are drawn at once, each sized to the full display and centred. The
        // relative scale of 0.01 makes each card further back slightly smaller than the one in
        // front.
        mSwipeView.getBuilder()
                .setDisplayViewCount(3)
                .setHeightSwipeDistFactor(10)
                .setWidthSwipeDistFactor(5)
                .setSwipeDecor(new SwipeDecor()
                        .setViewWidth(windowSize.x)
                        .setViewHeight(windowSize.y)
                        .setViewGravity(Gravity.CENTER)
                        .setPaddingTop(20)
                        .setRelativeScale(0.01f));

        // Each card receives the whole list, the swipe view and this fragment as well as its own
        // appointment.
        for (Appointment appointment : appointments)
            mSwipeView.addView(new TinderCard(mContext, appointment, appointments, mSwipeView, this, session, mListener));
        mSwipeView.addItemRemoveListener(new ItemRemovedListener() {
            @Override
            public void onItemRemoved(int count) {
                // The count is taken as the number of cards still in the stack. At zero, the
                // last card has been swiped away and the empty text is shown.
                if (count == 0) {
                    textView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Only the profile request's error listener uses this. A 400 status is treated as an expired
     * session and opens the session dialog; any other status shows the error's own message.
     */
    private void handleError(VolleyError error) {

        // Errors without an HTTP response, such as timeouts or no connection, get the network
        // error message.
        if ((error == null) || (error.networkResponse == null)) {
            MySnackBar.show(getString(R.string.error_msg_network));
            return;
        }
        // Example: a 400 response opens the session-expired dialog, while a 500 response shows a
        // snackbar with error.getMessage().
        if (error.networkResponse.statusCode == 400) {
            new AlertDialog(mContext).showSessionError(
                    getString(R.string.error_session_expired),
                    getString(R.string.error_session_expired_msg), "Ok");
        } else {
            MySnackBar.show(error.getMessage());
        }
    }


    private void getAllReqests() {
        // Hidden before loading so an earlier "empty" message is not shown while a new list is on
        // its way.
        textView.setVisibility(View.GONE);
        // Without a connection only the snackbar appears: no loader is shown and the list is left
        // unchanged.
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            // The loader shown here is hidden again in both the success and the error listener.
            DisplayProgress.DisplayLoader(mContext);
            StringRequest strReq = new StringRequest(
                    Request.Method.GET,
                    HttpBasicUrl.URL + "appointment/getAppointmentList?userType=1",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            System.out.println("#" + response);
                            DisplayProgress.HideLoader(mContext);
                            try {
                                JSONObject object = new JSONObject(response);
                                // Cleared before the status check, so a non-success response
                                // leaves the list empty and shows the empty text instead of
                                // calling setView.
                                appointments.clear();
                                if (object.getString("status").equalsIgnoreCase("success")) {
                                    // optString is used, so a response without this key does not
                                    // throw here.
                                    session.setIsStripeConnected(object.optString("stripe_connect"));
                                    Gson gson = new GsonBuilder().create();
                                    JSONArray jsonArray = object.getJSONArray("appointData");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        Appointment appointment = gson.fromJson(jsonArray.getString(i), Appointment.class);
                                        // Only appointments matching both values are kept.
                                        // Example: appointStatus "2" with counterUpdStatus "0" is
                                        // added, while "2" with "1", or "1" with "0", is skipped.
                                        if(appointment.appointStatus.equals("2") && appointment.counterUpdStatus.equals("0")) {
                                            appointments.add(appointment);
                                        }
                                    }
                                    // Runs even when nothing passed the filter, so the stack is
                                    // still configured and the warning hidden; the empty text is
                                    // then shown below.
                                    setView(appointments);
                                    if (appointments.size() == 0) {
                                        textView.setVisibility(View.VISIBLE);

                                    }
                                } else
                                    textView.setVisibility(View.VISIBLE);
                            } catch (JSONException e) {
                                // When parsing fails the loader is already hidden, and nothing
                                // else is shown to the user.
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures of this request only hide the loader and show no message, unlike
                    // the profile request, which goes through handleError.
                    DisplayProgress.HideLoader(mContext);
                }
            }) {

                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // The token is read from the session when the headers are built and sent under
                    // the "authToken" key.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("authToken", session.getAuthToken());
                    return headers;
                }

            };


            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq, TAG);
        } else {
            MySnackBar.show(getString(R.string.error_no_internet));
        }
    }

    /**
     * Unlike getAllReqests, this request checks no connectivity and shows no loader. onCreateView
     * calls it once per auth token, as described there.
     */
    public void getArtistProfile() {
        StringRequest strReq = new StringRequest(
                Request.Method.GET,
                HttpBasicUrl.URL + "user/getArtistProfile",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("#" + response);
                        try {
                            JSONObject object = new JSONObject(response);
                            String status = object.getString("status");
                            // Cleared before the status check, so a non-success response leaves
                            // the avatar list empty.
                            AppController.avatarList.clear();
                            if (status.equalsIgnoreCase("success")) {
                                JSONObject artistObject = object.getJSONObject("artistProfile");
                                AppController.artist.profileImage = artistObject.getString("profileImage");
                                // When a license object is present it must contain licenseUrl;
                                // otherwise getString throws and the rest of the parsing is
                                // skipped.
                                if (artistObject.has("license")) {
                                    AppController.artist.licenseUrl = artistObject.getJSONObject("license").getString("licenseUrl");

                                }
                                // Each optional field is written only when its key is present, so
                                // an absent key keeps whatever value the session or artist already
                                // held.
                                if (artistObject.has("fullName")) {
                                    String fullName = artistObject.getString("fullName");
                                    session.setFullName(fullName);
                                }
                                if (artistObject.has("bio")) {
                                    String bio = artistObject.getString("bio");
                                    session.setBio(bio);
                                }
                                if (artistObject.has("address")) {
                                    AppController.artist.address = artistObject.getString("address");
                                    Log.v(TAG, "Address : " + AppController.artist.address);
                                }
                                if (artistObject.has("noOfPerson")) {
                                    String noOfPerson = artistObject.getString("noOfPerson");
                                    session.setNoOfPerson(noOfPerson);
                                }
                                if (artistObject.has("website")) {
                                    String strWebSite = artistObject.getString("website");
                                    session.setWebsite(strWebSite);
                                }

                                if (artistObject.has("avatar")) {
                                    JSONArray jsonArray = artistObject.getJSONArray("avatar");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Each avatar entry needs the keys id and isPaidImg as
                                        // integers and images as a string; a missing key throws
                                        // and stops the whole parse.
                                        JSONObject avtarObject = jsonArray.getJSONObject(i);
                                        Avatar avatar = new Avatar();
                                        avatar.id = avtarObject.getInt("id");
                                        avatar.isPaidImg = avtarObject.getInt("isPaidImg");
                                        avatar.image = avtarObject.getString("images");
                                        AppController.avatarList.add(avatar);
                                    }
                                }
                                // Here the Stripe flag is read from inside artistProfile, whereas
                                // getAllReqests reads it from the top level of its response.
                                session.setIsStripeConnected(artistObject.optString("stripe_connect"));
                            }
                            // initView runs after any response that parses, even when the status
                            // is not success, if the fragment is still added. It does not run when
                            // a required field such as profileImage is missing, because that
                            // throws JSONException.
                            if (isAdded())
                                initView();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Once the user has left the screen there is nothing to show.
                if (!isAdded())
                    return;
                handleError(error);
                // The appointments are still loaded, or their failure reported.
                initView();
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("authToken", session.getAuthToken());
                return headers;
            }

        };
        // Queued under the same TAG as the appointment request.
        AppController.getInstance().addToRequestQueue(strReq, TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result of the Stripe connect request shows the success dialog.
        if (resultCode == Activity.RESULT_OK && requestCode == Constant.REQUEST_CODE_CONNECT_TO_STRIPE) {
            // The dialog is built on the host activity.
            androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            alertDialog.setMessage(getResources().getString(R.string.stripe_connect_success));
            alertDialog.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The only button just closes the dialog; no further action follows.
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }
    }

}
