/*
 * Lists the user's appointments across three tabs: previous, confirmed and pending. Each onResume
 * requests the list for the current userType, keeps every appointment whose status is not "3" in
 * appointments, and then selects the confirmed tab. setAdapterAndUi filters appointments into
 * tabAppointments, the list the adapter is bound to, and restyles the tab buttons. Tab clicks
 * rerun that filter over the last fetched data without sending a new request.
 */
package com.cyvirix.user;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.cyvirix.artist.fragment.HomeFragment;
import com.cyvirix.model.Appointment;
import com.cyvirix.session.Session;
import com.cyvirix.user.adapter.UserAppointmentRecycleView;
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

public class UserAppointmentFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach, which runs before onCreateView, so initview can use it for the layout
     * manager, fonts and adapter.
     */
    private Context mContext;
    private RecyclerView recyclerView;
    /**
     * Requests from this fragment are queued under HomeFragment's class name, not this class's.
     */
    private final String TAG = HomeFragment.class.getName();
    /**
     * The full fetched list without status "3" entries; every tab is filtered from it.
     */
    private List<Appointment> appointments;
    /**
     * The adapter is bound to tabAppointments, which holds the current tab's subset of appointments. It must
     * be refilled in place, never replaced.
     */
    private List<Appointment> tabAppointments;
    private Session session;
    private UserAppointmentRecycleView adapter;
    private TextView tv_previous, tv_confirm,tv_pending,tv_message;
    /**
     * Sent as the userType query parameter; it stays "1" when the argument is empty or no
     * arguments are given.
     */
    private String userType="1";
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    public static UserAppointmentFragment newInstance(String param1) {
        UserAppointmentFragment fragment = new UserAppointmentFragment();
        Bundle args = new Bundle();
        args.putString("userType", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appointments=new ArrayList<>();
        tabAppointments=new ArrayList<>();
        session = AppController.getInstance().getSession();
        if (getArguments() != null) {
            userType = getArguments().getString("userType");
            if(userType.isEmpty())userType="1";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        initview(view);
        return view;
    }

    private void initview(View view) {
        recyclerView=view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        tv_previous=view.findViewById(R.id.tv_previous);
        tv_confirm=view.findViewById(R.id.tv_confirm);
        tv_pending=view.findViewById(R.id.tv_pending);
        tv_message=view.findViewById(R.id.tv_message);
        SetFont.setfontRagular(tv_previous,mContext);
        SetFont.setfontRagular(tv_confirm,mContext);
        SetFont.setfontRagular(tv_pending,mContext);
        SetFont.setfontRagular(tv_message,mContext);
        // The adapter receives tabAppointments itself, which is why setAdapterAndUi refills that
        // list rather than replacing it.
        adapter= new UserAppointmentRecycleView(mContext,tabAppointments);
        recyclerView.setAdapter(adapter);
        tv_previous.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        tv_pending.setOnClickListener(this);




    }



    @Override
    public void onResume() {
        super.onResume();

        // Refetches every time the fragment resumes, so returning to it reloads the data and
        // switches back to the confirmed tab.
        getAllReqests(mContext);

    }

    @Override
    public void onClick(View view) {
        // Tabs map to statuses as follows: previous shows "5", pending "2" or "3", and confirmed
        // "1" or "4". Because fetched "3" entries are dropped, pending shows only "2" entries in
        // practice.
        int id=view.getId();
        if (id == R.id.tv_previous) {
            setAdapterAndUi(tv_previous,"5",null);
        } else if (id == R.id.tv_pending) {
            setAdapterAndUi(tv_pending,"2","3");
        } else if (id == R.id.tv_confirm) {
            setAdapterAndUi(tv_confirm,"1","4");
        }
    }

    /**
     * A null otherStatus means only status matches. All three tabs are reset to the plain style before
     * the chosen one is highlighted. Every appointStatus must be non-null for the equals checks.
     */
    private void setAdapterAndUi( TextView textView,String status,String otherStatus){
        tv_previous.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        tv_confirm.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        tv_pending.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        tv_previous.setBackgroundColor(Color.WHITE);
        tv_confirm.setBackgroundColor(Color.WHITE);
        tv_pending.setBackgroundColor(Color.WHITE);
        textView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        textView.setTextColor(Color.WHITE);

        // Example: fetched statuses 1, 2, 4 and 5 give confirmed [1, 4], pending [2] and previous
        // [5].
        tabAppointments.clear();
        for (Appointment appointment:appointments){
            if(otherStatus!=null){
                if(appointment.appointStatus.equals(status)||appointment.appointStatus.equals(otherStatus))
                    tabAppointments.add(appointment);
            }
            else if(appointment.appointStatus.equals(status))
                tabAppointments.add(appointment);
        }

        // An empty tab shows the "No appointment available" text in place of the list; a non-empty
        // tab hides it.
        if(tabAppointments.size()<1){
            tv_message.setVisibility(View.VISIBLE);
            tv_message.setText("No appointment available");
        }else tv_message.setVisibility(View.GONE);

        adapter.notifyDataSetChanged();

    }

    private void getAllReqests(final Context context) {
        if (ConnectionDetector.isConnectingToInternet(context)) {
            DisplayProgress.DisplayLoader(context);

            // userType is appended as the query string, for example "?userType=1".
            StringRequest request = new StringRequest(Request.Method.GET, HttpBasicUrl.URL + "appointment/getAppointmentList"+"?userType="+userType,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            System.out.println("#" + response);
                            DisplayProgress.HideLoader(context);
                            try {
                                JSONObject jObj = new JSONObject(response);
                                Log.d("", response);
                                String status = jObj.getString("status");
                                String message = jObj.getString("message");
                                // Cleared before the status check, so a non-success response also
                                // empties the stored list; below, only the visible tab list is
                                // reset.
                                appointments.clear();
                                if (status.equalsIgnoreCase("success")) {
                                    GsonBuilder gsonBuilder = new GsonBuilder();
                                    Gson gson = gsonBuilder.create();
                                    JSONArray appointData=jObj.getJSONArray("appointData");
                                    for (int i=0;i<appointData.length();i++){
                                        // Each array element is read back as a JSON string and
                                        // mapped onto Appointment by Gson; every entry must carry
                                        // appointStatus for the check on the next line.
                                        Appointment appointment=gson.fromJson(appointData.getString(i),Appointment.class);
                                        if(!appointment.appointStatus.equalsIgnoreCase("3"))
                                            appointments.add(appointment);
                                    }
                                    // The response can arrive after the fragment has been
                                    // detached, and getResources in setAdapterAndUi needs an
                                    // attached fragment, so the refresh is skipped then.
                                    if(isAdded())
                                    setAdapterAndUi(tv_confirm,"1","4");
                                } else {
                                    // The same attachment guard protects the view updates in the
                                    // failure branch; the snackbar below is shown either way.
                                    if(isAdded()){
                                        tabAppointments.clear();
                                        adapter.notifyDataSetChanged();
                                        tv_message.setVisibility(View.VISIBLE);
                                        tv_message.setText("No appointment available");
                                    }
                                    MySnackBar.show(message);
                                }
                            } catch (JSONException e) {
                                // A parse failure is only logged. Entries added before it stay in
                                // appointments, and the tabs are not refreshed.
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    {
                        // The loader is hidden on network errors as well, so it never stays up
                        // after a failed request.
                        DisplayProgress.HideLoader(context);
                        HttpBasicUrl.handleError(context, error);
                    }
                }

            }) {
                /**
                 * Pass request header here
                 * */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    Map<String, String> headers = new HashMap<String, String>();
                    // Each request carries the current session token in an authToken header.
                    headers.put("authToken", session.getAuthToken());
                    return headers;
                }
            };
            AppController.getInstance().addToRequestQueue(request, TAG);
        } else
            MySnackBar.show(getString(R.string.error_no_internet));
    }



}
