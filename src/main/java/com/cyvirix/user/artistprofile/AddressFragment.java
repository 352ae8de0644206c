/*
 * Lists the service addresses of the artist held in AppController.artist, each with its charge per
 * distance and the distance it covers, fetched from the server. newInstance puts the auth token in
 * the arguments, onCreate reads it back, onCreateView builds the list and its inner adapter, and
 * onViewCreated then starts the GET request. Its response clears and refills the fragment's
 * addresses list, which the adapter reads directly, and then notifies the adapter. Requests carry
 * the class-name tag, so onDestroy can cancel any that are still queued.
 */
package com.cyvirix.user.artistprofile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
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
import com.cyvirix.model.Address;
import com.cyvirix.utilities.AppUtility;
import com.cyvirix.utilities.ConnectionDetector;
import com.cyvirix.utilities.DisplayProgress;
import com.cyvirix.utilities.SetFont;
import com.cyvirix.webservice.HttpBasicUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressFragment extends Fragment {
    /**
     * Used as the Volley request tag when queuing and when cancelling in onDestroy.
     */
    private final static String TAG = AddressFragment.class.getName();
    private Context mContext;
    /**
     * Shared by the response callback and the inner adapter. It is only cleared and added to,
     * never replaced after onCreate, so the adapter always reads the current contents.
     */
    private List<Address> addresses;
    private String authToken;
    private AddressAdapter adapter;



    /**
     * Putting the token in the arguments bundle rather than a field lets it survive when the
     * system re-creates the fragment.
     */
    public static AddressFragment newInstance(String authToken) {
        AddressFragment fragment = new AddressFragment();
        Bundle b = new Bundle();
        b.putString("authToken",authToken);
        fragment.setArguments(b);
        return fragment;
    }


    /**
     * The framework re-creates fragments through this no-argument constructor, so arguments must
     * go through newInstance.
     */
    public AddressFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the connection check, the loader, inflation and fonts; it is set before
        // onCreateView builds the adapter.
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addresses = new ArrayList<>();
        if (getArguments() != null) {
            Bundle b = getArguments();
            // Without arguments the token stays null and is sent as a null header value.
            authToken = b.getString("authToken");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_address, container, false);

        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The list hands scroll gestures to its parent instead of scrolling on its own.
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter is created before onViewCreated starts the request, so the response always
        // finds it set.
        adapter = new AddressAdapter();
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fetch runs each time the view is created, so returning to this fragment loads the
        // addresses again.
        getArtistAddresses();

    }

    @Override
    public void onDestroy() {
        AppController.getInstance().cancelPendingRequests(TAG);
        super.onDestroy();
    }

    private void getArtistAddresses(){
        // When offline, no request is made and no loader is shown; the list keeps whatever it
        // held.
        if(ConnectionDetector.isConnectingToInternet(mContext)){
            DisplayProgress.DisplayLoader(mContext);
            // The artist id is appended to the query as it is; the path and the id both come from
            // shared app state.
            StringRequest request = new StringRequest(Request.Method.GET, HttpBasicUrl.URL+ "user/getArtistAddress?artistId="+AppController.artist.id, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    System.out.println("#"+response);
                    // The loader is hidden before parsing, so a parse failure below does not leave
                    // it showing.
                    DisplayProgress.HideLoader(mContext);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        // The list is cleared before the status check, so a non-success reply
                        // empties it instead of keeping older rows.
                        addresses.clear();
                        if(status.equalsIgnoreCase("success")){
                            JSONArray artistAddresses = jsonObject.getJSONArray("artistAddresses");
                            for(int i=0;i<artistAddresses.length();++i){
                                JSONObject add = artistAddresses.getJSONObject(i);
                                Address address = new Address();
                                // Each key is required: getInt, getString and getDouble throw
                                // JSONException when a key is missing, which jumps to the catch
                                // and skips the notify, leaving the rows added so far unshown
                                // until the next refresh.
                                address.id = add.getInt("id");
                                address.address = add.getString("address");
                                // The charge is stored as text and parsed only when a row is
                                // bound.
                                address.charges = add.getString("perMilesCharge");
                                address.coverDistance = add.getString("coverDistance");
                                address.lat = add.getDouble("latitude");
                                address.lng = add.getDouble("longitude");
                                addresses.add(address);
                            }
                        }
                        // The whole set is reported as changed, since the list was rebuilt from
                        // scratch.
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error only the loader is hidden; the list is left as
                    // it was.
                    DisplayProgress.HideLoader(mContext);
                }
            }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("authToken", authToken);
                    return headers;
                }
            };
            AppController.getInstance().addToRequestQueue(request,TAG);
        }
    }

    /**
     * A non-static inner class, so it can read the fragment's addresses and mContext directly
     * instead of holding its own copies.
     */
    private class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.MyViewHolder> {
        private final LayoutInflater inflater;

        public AddressAdapter(){
            // Relies on mContext already being set by onAttach, which runs before onCreateView
            // creates this adapter.
            this.inflater = LayoutInflater.from(mContext);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.adapter_address,parent,false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            Address address = addresses.get(position);

            holder.tv_address.setText(address.address);
            Double charges = 0.0;
            // A null or empty charge shows as 0. For example, "2.5" is parsed to 2.5, rounded to
            // two places and shown after "$ ".
            if(address.charges != null && !address.charges.equalsIgnoreCase("")){
                charges = Double.parseDouble(address.charges);
            }
            holder.tv_charges.setText("$ "+ AppUtility.DecimalFormat(AppUtility.roundOff(charges,2)));
            // The cover distance is shown as received, followed by " Km".
            holder.tv_coverDistance.setText(address.coverDistance+" Km");

        }

        @Override
        public int getItemCount() {
            return addresses.size();
        }

        /**
         * The row layout also holds edit, delete and availability controls. This list hides them
         * and sets no click handling.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            private final ImageView iv_edit;
            private final ImageView iv_delete;
            private final TextView tv_address;
            private final TextView tv_charges;
            private final TextView tv_coverDistance;

            public MyViewHolder(View view){
                super(view);
                tv_address = (TextView)view.findViewById(R.id.tv_address);
                tv_charges = (TextView)view.findViewById(R.id.tv_charges);
                tv_coverDistance = (TextView)view.findViewById(R.id.tv_coverDistance);


                iv_edit = (ImageView)view.findViewById(R.id.iv_edit);
                iv_delete = (ImageView)view.findViewById(R.id.iv_delete);
                TextView tv_availability = (TextView)view.findViewById(R.id.tv_availability);


                iv_edit.setVisibility(View.GONE);
                iv_delete.setVisibility(View.GONE);
                tv_availability.setVisibility(View.GONE);


                SetFont.setfontLight(tv_address,mContext);
                SetFont.setfontLight(tv_charges,mContext);
                SetFont.setfontLight(tv_coverDistance,mContext);
                // The two fixed labels in the row layout, text1 and text2, get the same light font
                // as the values.
                SetFont.setfontLight((TextView)view.findViewById(R.id.text1),mContext);
                SetFont.setfontLight((TextView)view.findViewById(R.id.text2),mContext);
            }

        }
    }
}
