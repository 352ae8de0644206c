/*
 * Fetches the signed-in user's appointments from the server and shows them in a list split into
 * three tabs: previous, confirm and pending. onCreate makes the two lists and reads userType.
 * onCreateView builds the views and an adapter bound to shownAppointments. Each onResume sends a
 * GET request, parses the reply into appointments and then selects the confirm tab. Tab clicks
 * refill shownAppointments from appointments in place, so the adapter only needs a notify call.
 */
package com.cyvirix.artist.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.artist.adapter.AppointmentRecycleView;
import com.cyvirix.helper.AlertDialog;
import com.cyvirix.model.Appointment;
import com.cyvirix.session.Session;
import com.cyvirix.utilities.ConnectionDetector;
import com.cyvirix.utilities.DisplayProgress;
import com.cyvirix.utilities.MySnackBar;
import com.cyvirix.utilities.SetFont;
import com.cyvirix.webservice.HttpBasicUrl;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentFragment extends Fragment implements View.OnClickListener {
    /**
     * Tag attached to the Volley request when it is added to the app's queue.
     */
    private final String TAG = HomeFragment.class.getName();
    private Context mContext;

    private AppointmentRecycleView adapter;
    /**
     * appointments holds every fetched entry except status "3"; shownAppointments is the subset
     * for the selected tab and is the list the adapter reads.
     */
    private List<Appointment> appointments;
    private List<Appointment> shownAppointments;

    private Session session;
    /**
     * Sent as the userType query parameter; stays "1" when no arguments are given.
     */
    private String userType="1";

    private TextView tv_confirm;
    private TextView tv_pending;
    private TextView tv_previous;
    private TextView tv_message;

    /**
     * The value is stored under "userType" in the arguments and read back in onCreate.
     */
    public static AppointmentFragment newInstance(String param1) {
        AppointmentFragment fragment = new AppointmentFragment();
        Bundle args = new Bundle();
        args.putString("userType", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appointments = new ArrayList<>();
        shownAppointments = new ArrayList<>();
        session = AppController.getInstance().getSession();
        if (getArguments() != null) {
            userType = getArguments().getString("userType");
            // An empty value falls back to the default "1".
            if (userType.isEmpty())
                userType="1";

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        // mContext is set only here, so getAllReqests in onResume can use it because onResume runs
        // after the view exists.
        mContext = getContext();
        initview(view);
        return view;
    }

    private void initview(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        tv_previous = view.findViewById(R.id.tv_previous);
        tv_confirm = view.findViewById(R.id.tv_confirm);
        tv_pending = view.findViewById(R.id.tv_pending);
        tv_message = view.findViewById(R.id.tv_message);
        SetFont.setfontRagular(tv_previous, mContext);
        SetFont.setfontRagular(tv_confirm, mContext);
        SetFont.setfontRagular(tv_pending, mContext);
        SetFont.setfontRagular(tv_message, mContext);

        // The adapter holds shownAppointments itself, so filtering must clear and refill it in
        // place. Assigning a new list to the field would leave the adapter showing the old one.
        adapter = new AppointmentRecycleView(mContext, shownAppointments);
        recyclerView.setAdapter(adapter);
        tv_previous.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        tv_pending.setOnClickListener(this);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches again on every resume, so coming back to this screen reloads the list and resets
        // it to the confirm tab.
        getAllReqests(mContext);

    }

    @Override
    public void onClick(View view) {
        // Each tab passes the appointStatus codes it shows; previous passes null as key2, so only
        // "5" matches.
        switch (view.getId()) {
            case R.id.tv_previous:
                setAdapterAndUi(tv_previous, "5", null);
                break;
            case R.id.tv_confirm:
                setAdapterAndUi(tv_confirm, "1", "4");
                break;
            case R.id.tv_pending:
                setAdapterAndUi(tv_pending, "2", "3");
                break;

        }
    }

    /**
     * Rebuilds shownAppointments from appointments for one tab. An entry is kept when
     * appointStatus equals key1, or equals key2 when key2 is not null. Previous is "5", confirm is
     * "1" or "4", and pending is "2" or "3". Because "3" is dropped on load, pending only ever
     * shows "2".
     */
    private void setAdapterAndUi(TextView view, String key1, String key2) {
        // Nothing is changed when the fragment has no activity, because the colour lookups below
        // need mContext.
        if (getActivity() == null)
            return;
        // All three tabs are reset to unselected colours first, so exactly one tab, the one passed
        // in, ends up highlighted.
        tv_previous.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        tv_confirm.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        tv_pending.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        tv_previous.setBackgroundColor(Color.WHITE);
        tv_confirm.setBackgroundColor(Color.WHITE);
        tv_pending.setBackgroundColor(Color.WHITE);
        view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
        view.setTextColor(Color.WHITE);
        shownAppointments.clear();
        // Example: with statuses "1", "2", "4", "5" and keys "1" and "4", the first and third
        // entries are kept.
        for (Appointment appointment : appointments) {
            if (key2!= null) {
                if (appointment.appointStatus.equals(key1)
                        || appointment.appointStatus.equals(key2))
                    shownAppointments.add(appointment);
            } else {
                if (appointment.appointStatus.equals(key1))
                    shownAppointments.add(appointment);
            }
        }
        // An empty result shows the message instead of a blank list.
        if (shownAppointments.size() < 1) {
            tv_message.setVisibility(View.VISIBLE);
                tv_message.setText("No appointment available");
        } else
            tv_message.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }



    private void getAllReqests(Context context) {
        if (ConnectionDetector.isConnectingToInternet(context)) {
            // The loader is hidden in both the success listener and the error listener.
            DisplayProgress.DisplayLoader(context);
            // The authToken header is added by getHeaders below; the response is handled on the
            // main thread by Volley.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, HttpBasicUrl.URL + "appointment/getAppointmentList?userType=" + userType, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    System.out.println("#" + response);
                    DisplayProgress.HideLoader(context);

                    try {
                        JSONObject object = new JSONObject(response);
                        String status = object.getString("status");
                        // The list is emptied before the status is checked, so a non-success reply
                        // leaves appointments empty.
                        appointments.clear();
                        if (status.equalsIgnoreCase("success")) {
                            Gson gson = new GsonBuilder().create();
                            JSONArray jsonArray = object.getJSONArray("appointData");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each element is read back as a JSON string and mapped by Gson
                                // onto the Appointment fields.
                                String json = jsonArray.getString(i);
                                Appointment appointment = gson.fromJson(json, Appointment.class);
                                    // appointments with status "3" are left out of the list
                                    if (!appointment.appointStatus.equalsIgnoreCase("3"))
                                        appointments.add(appointment);

                            }
                            // After a successful load the confirm tab is selected, showing
                            // statuses "1" and "4".
                            setAdapterAndUi(tv_confirm, "1", "4");
                        } else {
                            tv_message.setVisibility(View.VISIBLE);
                            tv_message.setText("No appointment available");
                        }
                    } catch (JSONException e) {
                        // Bad JSON or a missing status or appointData key ends here; the loader
                        // was already hidden above.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DisplayProgress.HideLoader(context);
                    handleError(error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headerMap = new HashMap<>();

                    headerMap.put("authToken", session.getAuthToken());
                    return headerMap;
                }
            };

            AppController.getInstance().addToRequestQueue(stringRequest, TAG);
        } else {
            // Without a connection no request is made and the current lists stay as they were.
            MySnackBar.show(getString(R.string.error_no_internet));
        }
    }


    private void handleError(VolleyError result) {
        try {
            // A 400 reply is treated as an expired session and opens a dialog; any other code
            // shows the error message. When Volley has no networkResponse, the null access is
            // caught below and only printed.
            if (result.networkResponse.statusCode == 400) {
                new AlertDialog(mContext).showSessionError(getString(R.string.error_session_expired),
                        getString(R.string.error_session_expired_msg), "Ok");
            } else {
                MySnackBar.show(result.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
