/*
 * Shows one appointment to the artist and lets them move it through its status codes. onCreate
 * reads the appointment or appointId extra and builds an ArtistAPI whose listener fills in the
 * customer's review and rating. onResume then asks for that review status and loads the
 * appointment detail from the server. getAppointmentDetail parses the reply into the shared
 * appointment field and calls setView, which picks the buttons and messages from appointStatus.
 * onClick maps the accept or cancel button label to a new status and calls updateAppointmemt,
 * which posts it and reloads the detail unless the new status is "5".
 */
package com.cyvirix.artist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvirix.R;
import com.cyvirix.activities.ShareActivity;
import com.cyvirix.app.AppController;
import com.cyvirix.artist.adapter.AppointServiceRecycleView;
import com.cyvirix.chat.ChatActivity;
import com.cyvirix.helper.TinderCard;
import com.cyvirix.model.Appointment;
import com.cyvirix.model.UserInfo;
import com.cyvirix.payment.ConfigureBankAccountActivity;
import com.cyvirix.session.Session;
import com.cyvirix.session.SharedPreferanceUtils;
import com.cyvirix.task.ArtistAPI;
import com.cyvirix.utilities.AppUtility;
import com.cyvirix.utilities.ConnectionDetector;
import com.cyvirix.utilities.DisplayProgress;
import com.cyvirix.utilities.MySnackBar;
import com.cyvirix.utilities.SetFont;
import com.cyvirix.webservice.HttpBasicUrl;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the click listener that initView registers on its five views, so every
 * one of those clicks arrives in onClick and is told apart by view id.
 */
public class BookingDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Used as the log tag, as the Volley tag for detail requests, and passed to ArtistAPI.
     */
    public String TAG = BookingDetailActivity.class.getName();

    private TextView artistName;
    private TextView iv_date;
    private TextView tv_time;
    private TextView tv_price;
    private TextView tv_address;
    private ImageView iv_backBtn;
    private TextView tv_accept,tv_cancel;
    private TextView tv_message;
    private ImageView iv_chat;
    private RelativeLayout relativeLayout;

    private LinearLayout ll_actions, footer_tv;
    private View divider_view;
    private LinearLayout ll_extra;
    private TextView tv_extra;
    private TextView tv_reviewRating;
    private TextView text1;


    private Session session;
    /**
     * Comes from the intent extra, then is replaced by each successful detail load; onClick writes
     * a new appointStatus into it before posting.
     */
    private Appointment appointment;
    /**
     * Read only when no serialized appointment was passed in.
     */
    private String appointId;
    private RecyclerView recyclerView;
    private RelativeLayout rl_reviewView;
    private AppointServiceRecycleView adapter;

    /**
     * Backs the services adapter; setView swaps in a new list and a new adapter whenever the
     * appointment has a services string.
     */
    private List<String> services;
    /**
     * True after any reply from the review request, even a "fail" status, and false after a
     * network error; onClick ignores taps on the review toggle while it is false.
     */
    private boolean isReviewRatingAPICalled;
    /**
     * Set once a non-empty ratingreview array arrives, and never reset; while it is false,
     * onResume and each detail load ask for the review again.
     */
    private boolean isGivedRating;
    private ImageView userImageBackground;
    private ImageView userImage;
    private ArtistAPI artistAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must follow setContentView, because every findViewById call in it needs the
        // inflated layout.
        setContentView(R.layout.activity_booking_detail);
        session = new Session(this);
        initView();

        // Two entry forms are read: a serialized Appointment under "appointment", or a bare id
        // under "appointId".
        Intent intent = getIntent();
        if (intent != null){
            appointment = (Appointment)intent.getSerializableExtra("appointment");
            appointId = intent.getStringExtra("appointId");
        }

        iv_backBtn = (ImageView) findViewById(R.id.iv_backBtn);
        // The listener below receives the reply from getReviewRatingStatus and runs on each call,
        // so the share button is rebound on every reply that carries a review.
        artistAPI = new ArtistAPI(this, TAG, session.getAuthToken(), new ApiResponse.ApiListener() {
            @Override
            public void onResponse(final String result) {
                Log.v(TAG, result);
                // Set before parsing, so a reply that fails to parse still counts as answered and
                // the toggle shows the "no review" toast instead of doing nothing.
                isReviewRatingAPICalled = true;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // Any status other than the literal "fail" is treated as success, including a
                    // missing or unexpected value.
                    if (!status.equals("fail")){
                        JSONArray jsonArray = jsonObject.getJSONArray("ratingreview");
                        // Only the first review in the array is shown.
                        if (jsonArray.length() > 0){
                            isGivedRating = true;
                            JSONObject object = jsonArray.getJSONObject(0);
                            final String comments = object.getString("comments");
                            final int rating = object.getInt("rating");
                            RatingBar ratingBar = (RatingBar)findViewById(R.id.ratingBar);
                            TextView reviewView = (TextView)findViewById(R.id.tv_review);
                            TextView shareButton =  (TextView)findViewById(R.id.tv_shareBtn);
                            reviewView.setText(comments);
                            ratingBar.setRating(rating);
                            // The listener reads the appointment field when tapped, not when
                            // bound, so it shares whichever appointment the latest detail load
                            // stored.
                            shareButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(BookingDetailActivity.this, ShareActivity.class);
                                    intent.putExtra("comments",comments);
                                    intent.putExtra("rating",rating);
                                    intent.putExtra("appointment",appointment);
                                    startActivity(intent);
                                }
                            });

                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void ErrorListener(VolleyError error) {
                // Resetting the flag makes taps on the review toggle return silently until a later
                // request succeeds.
                isReviewRatingAPICalled = false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on every return to the screen, so both requests repeat each time. With an
        // appointment extra and no rating yet, the review request is sent here and again after the
        // detail load.
        if (appointment!=null && isGivedRating == false){
            artistAPI.getReviewRatingStatus(appointment.artistId,appointment.id);
        }
        // The passed appointment's id wins over appointId; with neither, nothing is loaded and the
        // views keep their layout defaults.
        if (appointment!=null){
            getAppointmentDetail(BookingDetailActivity.this,appointment.id);
        }else if (appointId!=null && !appointId.isEmpty()){
            getAppointmentDetail(BookingDetailActivity.this,appointId);
        }
    }

    private void initView() {
        services = new ArrayList<>();
        services = new ArrayList<>();
        footer_tv = (LinearLayout) findViewById(R.id.footer_tv);
        ll_actions = (LinearLayout) findViewById(R.id.ll_actions);
        ll_extra = (LinearLayout) findViewById(R.id.ll_extra);
        divider_view = findViewById(R.id.divider_view);
        tv_accept = (TextView) findViewById(R.id.tv_accept);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_message = (TextView) findViewById(R.id.tv_message);
        iv_backBtn = (ImageView) findViewById(R.id.iv_backBtn);
        iv_chat = (ImageView)findViewById(R.id.iv_chat);

        SetFont.setfontMedium(tv_accept, this);
        SetFont.setfontMedium(tv_cancel, this);
        SetFont.setfontRagular(tv_message, this);
        relativeLayout = (RelativeLayout)findViewById(R.id.relativeLayout);

        rl_reviewView = (RelativeLayout)findViewById(R.id.rl_reviewView);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new AppointServiceRecycleView(this, services);
        recyclerView.setAdapter(adapter);

        userImageBackground = (ImageView) findViewById(R.id.userImageBackground);
        userImage = (ImageView) findViewById(R.id.userImage);
        artistName = (TextView) findViewById(R.id.artistName);
        iv_date = (TextView) findViewById(R.id.iv_date);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_extra = (TextView) findViewById(R.id.tv_extra);

        tv_reviewRating = (TextView)findViewById(R.id.tv_reviewRating);
        // Hidden until setView sees status "5".
        tv_reviewRating.setVisibility(View.GONE);

        SetFont.setfontRagular(artistName, this);
        SetFont.setfontRagular(iv_date, this);
        SetFont.setfontRagular(tv_time, this);
        SetFont.setfontRagular(tv_price, this);
        SetFont.setfontRagular(tv_address, this);

        TextView actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
        text1 = (TextView) findViewById(R.id.text1);

        TextView text3 = (TextView) findViewById(R.id.text3);
        // Currency symbol from shared preferences, falling back to "$".
        text3.setText((String) SharedPreferanceUtils.getParam(BookingDetailActivity.this, "currency", "$"));

        SetFont.setfontSemiBold(actionBarTitle, this);
        SetFont.setfontSemiBold(text1, this);
        SetFont.setfontSemiBold(text3, this);

        tv_accept.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        iv_backBtn.setOnClickListener(this);
        iv_chat.setOnClickListener(this);
        tv_reviewRating.setOnClickListener(this);
    }

    private void setView(Appointment appointment) {
        artistName.setText(appointment.fullName);
        iv_date.setText(appointment.appointDate);
        tv_time.setText(appointment.appointTime);
        // Strips the literal text "null" wherever it appears, so "Street A null" becomes "Street A
        // ".
        tv_address.setText(appointment.appointAddress.replace("null", ""));

        // totalAmount must be numeric text; "12.345" is rounded to two places by roundOff and then
        // formatted by AppUtility.DecimalFormat.
        Double amount = Double.parseDouble(appointment.totalAmount);
        tv_price.setText(String.format("%s", AppUtility.DecimalFormat(AppUtility.roundOff(amount, 2))));

        Picasso.with(BookingDetailActivity.this).load(appointment.profileImage).fit().into(userImageBackground);
        // getDimension gives pixels as a float; the cast truncates it, and the square resize keeps
        // the avatar inside that size.
        int size = (int) getResources().getDimension(R.dimen._80sdp);
        Picasso.with(BookingDetailActivity.this).load(appointment.profileImage).centerInside().resize(size, size).into(userImage);

        // Clearing first empties the list the current adapter is bound to, so with null services
        // the list shows no rows.
        services.clear();
        if (appointment.services != null){
            // Splits on bare commas with no trimming: "Cut,Color" gives two rows, and "Cut, Color"
            // gives "Cut" and " Color".
            services = new ArrayList<>(Arrays.asList(appointment.services.split(",")));
            adapter = new AppointServiceRecycleView(this, services);
            recyclerView.setAdapter(adapter);
        }

        // An empty or "0" extra hides the whole row; any other value is shown as it stands.
        if (appointment.extra.equals("") || appointment.extra.equals("0")) {
            ll_extra.setVisibility(View.GONE);
        } else {
            tv_extra.setText(appointment.extra);
        }

        // Views are only changed, never reset per case, so a status not listed here leaves
        // whatever the layout or an earlier call set.
        switch (appointment.appointStatus) {
            case "1":
                // Status "1" offers Start only when payment is marked "Yes" (any case); otherwise
                // the button reads "Payment Pending" and is disabled, so onClick never sees it.
                if (appointment.isPaymentDone.equalsIgnoreCase("Yes")) {
                    tv_accept.setText(R.string.text_start);
                    tv_accept.setClickable(true);
                    tv_accept.setEnabled(true);
                }
                else {
                    tv_accept.setText("Payment Pending");
                    tv_accept.setClickable(false);
                    tv_accept.setEnabled(false);
                }
                // The divider is hidden here and made visible again a few lines down; the later
                // call wins, so it ends visible.
                footer_tv.setVisibility(View.GONE);
                divider_view.setVisibility(View.GONE);
                tv_accept.setVisibility(View.VISIBLE);
                tv_cancel.setVisibility(View.VISIBLE);
                divider_view.setVisibility(View.VISIBLE);
                tv_cancel.setText(R.string.text_cancel);
                break;
            case "2":
                // In status "2", counterUpdStatus "0" offers Accept and Reject, "1" shows the
                // cancelled-by-customer message, and any other value changes nothing.
                if (appointment.counterUpdStatus.equals("0")) {
                    ll_actions.setVisibility(View.VISIBLE);
                    footer_tv.setVisibility(View.GONE);
                    tv_accept.setVisibility(View.VISIBLE);
                    tv_cancel.setVisibility(View.VISIBLE);
                    divider_view.setVisibility(View.VISIBLE);
                    tv_accept.setText(R.string.text_accept);
                    tv_cancel.setText(R.string.text_reject);
                } else if (appointment.counterUpdStatus.equals("1")) {
                    ll_actions.setVisibility(View.GONE);
                    footer_tv.setVisibility(View.VISIBLE);
                    tv_message.setText(R.string.text_apoint_cancle_by_customer);
                }
                break;
            case "3":
                footer_tv.setVisibility(View.VISIBLE);
                ll_actions.setVisibility(View.GONE);
                tv_message.setText(R.string.text_apoint_cancelled);
                break;

            case "4":
                // In status "4" only Complete is offered, so the cancel button and divider are
                // hidden.
                ll_actions.setVisibility(View.VISIBLE);
                footer_tv.setVisibility(View.GONE);
                tv_accept.setVisibility(View.VISIBLE);
                tv_cancel.setVisibility(View.GONE);
                divider_view.setVisibility(View.GONE);
                tv_accept.setText(R.string.text_complete);
                break;

            case "5":
                ll_actions.setVisibility(View.GONE);
                footer_tv.setVisibility(View.VISIBLE);
                // The review toggle is shown only for completed appointments.
                tv_reviewRating.setVisibility(View.VISIBLE);
                tv_message.setText(R.string.text_apoint_completed);
                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_chat:
                // appointment is set only by the intent extra or by a successful detail load;
                // before that there is no one to chat with.
                if (appointment == null)
                    break;
                UserInfo info = new UserInfo();
                info.fullName = appointment.fullName;
                info.userImage = appointment.profileImage;
                info.uid = appointment.chatId;
                info.deviceToken = appointment.firebaseToken;
                Intent intent = new Intent(BookingDetailActivity.this, ChatActivity.class);
                intent.putExtra("userInfo",info);
                startActivity(intent);
                break;

            case R.id.iv_backBtn:
                onBackPressed();
                break;

            case R.id.tv_accept:
                // The button label decides which status the appointment moves to
                switch (tv_accept.getText().toString()) {
                    // Labels are compared with English literals, so they must equal the text of
                    // the string resources set in setView. For example a "Start" label sends
                    // status "4", while "Payment Pending" matches no case and does nothing.
                    case "Accept":
                        appointment.appointStatus = "1";
                        updateAppointmemt(appointment);
                        break;
                    case "Start":
                        appointment.appointStatus = "4";
                        updateAppointmemt(appointment);
                        break;
                    case "Complete":
                        appointment.appointStatus = "5";
                        updateAppointmemt(appointment);

                        break;

                }
                break;
            case R.id.tv_cancel:
                // Cancel and Reject both send status "3"; the server is told which one only by the
                // counterUpdStatus sent alongside.
                switch (tv_cancel.getText().toString()) {
                    case "Cancel":
                        appointment.appointStatus = "3";
                        updateAppointmemt(appointment);
                        break;

                    case "Reject":
                        appointment.appointStatus = "3";
                        updateAppointmemt(appointment);
                        break;
                }
                break;

            case R.id.tv_reviewRating:
                // Taps are ignored until the review request has answered.
                if(isReviewRatingAPICalled == false){
                    return;
                }
                if (isGivedRating == false){
                    Toast.makeText(this,"No review and rating given by customer.",Toast.LENGTH_SHORT).show();
                    return;
                }

                // Flips between the services list and the review panel. The button label names the
                // view you switch to, and the header shows the one now on screen; the starting
                // label comes from the layout.
                if (tv_reviewRating.getText().equals("Review")) {
                    tv_reviewRating.setText("Services");
                    text1.setText("Review");
                    recyclerView.setVisibility(View.GONE);
                    rl_reviewView.setVisibility(View.VISIBLE);

                } else if (tv_reviewRating.getText().equals("Services")) {
                    tv_reviewRating.setText("Review");
                    text1.setText("Services");
                    recyclerView.setVisibility(View.VISIBLE);
                    rl_reviewView.setVisibility(View.GONE);

                }
                break;
        }

    }

    private void getAppointmentDetail(final Context context, final String appoID) {
        // Offline, nothing is sent and only the no-internet snackbar is shown.
        if (ConnectionDetector.isConnectingToInternet(context)) {
            DisplayProgress.DisplayLoader(context);

            StringRequest request = new StringRequest(Request.Method.POST, HttpBasicUrl.BASE_URL + "service/appointment/getAppointmentDetail", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    System.out.println("#" + response);
                    DisplayProgress.HideLoader(context);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The shared artist list is cleared on every reply that parses, whatever
                        // its status.
                        AppController.artistList.clear();
                        String status = jsonObject.getString("status");
                        // A reply without status or message throws here, and the catch leaves the
                        // screen unchanged with the loader already hidden.
                        String message = jsonObject.getString("message");

                        if (status.equalsIgnoreCase("success")) {

                            Gson gson = new GsonBuilder().create();

                            JSONArray appointData = jsonObject.getJSONArray("appointData");
                            // Each element overwrites the field, so the last appointment is kept,
                            // while mainService below is read from the first; with the usual
                            // single element these agree. An empty array makes getJSONObject(0)
                            // throw, so setView is skipped.
                            for (int i = 0; i < appointData.length(); i++) {
                                appointment = gson.fromJson(appointData.getString(i), Appointment.class);
                            }

                            JSONArray jsonArray = appointData.getJSONObject(0).getJSONArray("mainService");
                            appointment.mainServiceList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject childObject = jsonArray.getJSONObject(i);
                                String name = childObject.getString("categoryName");
                                String parentServiceImg = childObject.getString("parentServiceImg");
                                // Entries are stored as "name#image", for example "Hair#hair.png".
                                appointment.mainServiceList.add(name + "#" + parentServiceImg);
                            }

                            // Runs only after mainServiceList is filled, and rebuilds every view
                            // from the freshly parsed appointment.
                            setView(appointment);

                            // Second path for the review request, covering launches with only
                            // appointId, where onResume had no appointment to ask about.
                            if (appointment!=null && isGivedRating == false){
                                artistAPI.getReviewRatingStatus(appointment.artistId,appointment.id);
                            }

                        } else {
                            showSnackBar(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DisplayProgress.HideLoader(context);
                    // Error handling is handed to HttpBasicUrl, after the loader is hidden.
                    HttpBasicUrl.handleError(context, error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("userType", session.getUserType());
                    params.put("appointmentId", appoID);
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // The session token goes in an "authToken" header, not in the form fields.
                    Map<String, String> map = new HashMap<>();
                    map.put("authToken", session.getAuthToken());
                    return map;
                }
            };

            // Tagged with TAG, the same tag given to ArtistAPI.
            AppController.getInstance().addToRequestQueue(request, TAG);
        } else {
            showSnackBar(getString(R.string.error_no_internet));
        }

    }

    /**
     * The caller has already written the new appointStatus into the shared appointment, and the
     * request sends that object's current fields. This request uses HttpBasicUrl.URL, while the
     * detail request uses BASE_URL.
     */
    private void updateAppointmemt(final Appointment appointment) {
        if (ConnectionDetector.isConnectingToInternet(BookingDetailActivity.this)) {
            DisplayProgress.DisplayLoader(BookingDetailActivity.this);

            final Context context = BookingDetailActivity.this;
            StringRequest request = new StringRequest(Request.Method.POST, HttpBasicUrl.URL + "appointment/updateAppointmentStatus", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    System.out.println("#" + response);
                    DisplayProgress.HideLoader(context);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");

                        if (status.equalsIgnoreCase("success")) {
                             // After status "5" the screen is not reloaded, so it keeps the
                             // Complete button until the next onResume. Any other status triggers
                             // a fresh detail load that redraws the buttons.
                             if (appointment.appointStatus.equals("5")){
                                 showSnackBar("This is completed from your side but wait till customer completed it.");
                             }else {
                                 getAppointmentDetail(BookingDetailActivity.this, "" + appointment.id);
                             }

                        } else {
                            // On a server failure the locally changed appointStatus stays in place
                            // until the next detail load overwrites it.
                            MySnackBar.show(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error only hides the loader; no message is shown and the local
                    // status stays changed.
                    DisplayProgress.HideLoader(context);

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("appointId", appointment.id);
                    params.put("appointStatus", appointment.appointStatus);
                    params.put("counterUpdStatus", appointment.counterUpdStatus);
                    // User type is sent as the fixed "1", unlike the detail request, which takes
                    // it from the session.
                    params.put("userType", "1");

                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    // The token is read from AppController's session rather than this activity's
                    // session field.
                    map.put("authToken", AppController.getInstance().getSession().getAuthToken());
                    return map;
                }
            };

            // Tagged with TinderCard's class name, not TAG.
            AppController.getInstance().addToRequestQueue(request, TinderCard.class.getName());
        } else {
            // Offline, the status already written by onClick stays on the local appointment
            // without being sent.
            MySnackBar.show("Please Check internet connection.!");
        }
    }


    /**
     * Anchored on relativeLayout, so initView must have run first.
     */
    private void showSnackBar(String message) {
        Snackbar.make(relativeLayout,message, Snackbar.LENGTH_SHORT)
                .setAction("ok",null)
                .show();
    }

    /**
     * Asks whether to configure bank account details. "Yes" opens ConfigureBankAccountActivity for
     * a result, and "No" only closes the dialog.
     */
    private void showPaypalAleart() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert");
        builder.setMessage("First you need to configure your bank account info. Do you want to proceed.");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(BookingDetailActivity.this, ConfigureBankAccountActivity.class);
                // Request code 1003 identifies this result when it comes back to the activity.
                startActivityForResult(intent,1003);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
