/*
 * Builds a booking request for one artist from that artist's services whose ids are keys in
 * Constant.SelServicesMap. It lists those services with remove buttons and shows the service
 * total, the per-distance charge, the distance and a final amount. The list `categories` feeds the
 * adapter and is mirrored by the static map `categoryHashMap`, keyed by service id; the static
 * `fragment` field exposes the live instance. Tapping send joins the selected ids and prices into
 * comma-separated strings and opens a dialog for an optional note. sendRequest then POSTs
 * everything, with the appointment date, time and address taken from UserHomeFragment. Any parsed
 * reply returns the host, which must implement BasicOperation, to the home screen.
 */
package com.cyvirix.user;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.app.BasicOperation;
import com.cyvirix.helper.Constant;
import com.cyvirix.model.Artist;
import com.cyvirix.model.SubCategory;
import com.cyvirix.session.SharedPreferanceUtils;
import com.cyvirix.user.artistprofile.ArtistServiceFragment;
import com.cyvirix.utilities.AppUtility;
import com.cyvirix.utilities.ConnectionDetector;
import com.cyvirix.utilities.DisplayProgress;
import com.cyvirix.utilities.MySnackBar;
import com.cyvirix.utilities.SetFont;
import com.cyvirix.webservice.HttpBasicUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendRequestFragment extends Fragment {

    private static final String TAG = SendRequestFragment.class.getName();
    /**
     * Set to the current instance in onCreate, so other classes can reach it, for example to call
     * reCalculateTotalprice.
     */
    public static SendRequestFragment fragment;
    /**
     * Recreated in onCreate and keyed by service id; it holds the same selection as `categories`,
     * and removals update both.
     */
    public static HashMap<Integer, SubCategory> categoryHashMap;
    private Context mContext;
    private BasicOperation mListener;
    private String authToken = "";
    private List<SubCategory> categories;
    private RequestAdapter adapter;
    private Artist artist;
    private TextView tv_totalPrice, tv_prKmCharge, tv_afterCharges, tv_allServices, tv_distance, tv_sendBtn;
    /**
     * Last grand total computed by updateUi; showDialogExtra passes it to sendRequest as
     * totalAmount.
     */
    private double finaleCharge;
    /**
     * Rebuilt on each send tap and read later by the dialog and by getParams when Volley builds
     * the request body.
     */
    private String serviceId = "", servicePrices = "", extra = "";

    /**
     * param1 is the artist and param2 the auth token; both are read back in onCreate.
     */
    public static SendRequestFragment newInstance(Artist param1, String param2) {
        SendRequestFragment fragment = new SendRequestFragment();
        Bundle args = new Bundle();
        args.putSerializable("param1", param1);
        args.putSerializable("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // A host that does not implement BasicOperation fails fast here, because the back, add and
        // replace navigation all go through mListener.
        if (context instanceof BasicOperation) {
            mListener = (BasicOperation) context;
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
        categories = new ArrayList<>();
        categoryHashMap = new HashMap<>();
        fragment = this;

        if (getArguments() != null) {
            artist = (Artist) getArguments().getSerializable("param1");
            // The token is stored with putSerializable and read with getString, which returns the
            // String value stored under that key.
            authToken = getArguments().getString("param2");
            List<SubCategory> list = artist.services;

            HashMap<Integer, String> constantMap = Constant.SelServicesMap;
            if (categories != null) {
                // Only services whose id is a key in Constant.SelServicesMap are kept. For
                // example, if the artist offers ids 3, 5 and 8 and the map holds 3 and 8, the list
                // and the map both end up with 3 and 8.
                for (SubCategory category : list) {
                    if (constantMap.containsKey(category.id)) {
                        categories.add(category);
                        categoryHashMap.put(category.id, category);
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_send_request, container, false);

        mContext = getContext();

        initView(view);

        // Fills the price views from the initial selection; the views must already exist, so this
        // runs after initView.
        calculateTotalprice();

        return view;
    }

    private void initView(View view) {
        TextView tv_actionTitle = (TextView) view.findViewById(R.id.actionBarTitle);
        tv_allServices = (TextView) view.findViewById(R.id.tv_allServices);
        tv_totalPrice = (TextView) view.findViewById(R.id.tv_totalPrice);
        tv_prKmCharge = (TextView) view.findViewById(R.id.tv_prKmCharge);
        tv_distance = (TextView) view.findViewById(R.id.tv_distance);
        tv_afterCharges = (TextView) view.findViewById(R.id.tv_afterCharges);
        tv_sendBtn = (TextView) view.findViewById(R.id.tv_sendBtn);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new RequestAdapter(mContext);
        recyclerView.setAdapter(adapter);

        TextView tv_minus = (TextView) view.findViewById(R.id.text2);
        TextView tv_total = (TextView) view.findViewById(R.id.text3);
        TextView tv_dist = (TextView) view.findViewById(R.id.text4);
        TextView tv_equal = (TextView) view.findViewById(R.id.text5);

        SetFont.setfontSemiBold(tv_actionTitle, mContext);
        SetFont.setfontMedium(tv_allServices, mContext);
        SetFont.setfontMedium(tv_totalPrice, mContext);
        SetFont.setfontMedium(tv_prKmCharge, mContext);
        SetFont.setfontMedium(tv_distance, mContext);
        SetFont.setfontMedium(tv_afterCharges, mContext);
        SetFont.setfontMedium(tv_sendBtn, mContext);
        SetFont.setfontMedium(tv_minus, mContext);
        SetFont.setfontMedium(tv_total, mContext);
        SetFont.setfontMedium(tv_dist, mContext);
        SetFont.setfontMedium(tv_equal, mContext);
    }

    /**
     * Rebuilds the list from the static map, so any change made to categoryHashMap elsewhere is
     * shown after this call. The list order follows HashMap iteration and may differ from the
     * first load.
     */
    public void reCalculateTotalprice() {
        categories.clear();
        Double totalPrice = 0.0;
        for (Map.Entry<Integer, SubCategory> entry : categoryHashMap.entrySet()) {
            SubCategory subCategory = entry.getValue();
            // isPrice is a String; Double.parseDouble throws if a price is not numeric.
            Double price = Double.parseDouble(subCategory.isPrice);
            categories.add(subCategory);
            totalPrice = totalPrice + price;
        }
        updateUi(totalPrice);

        adapter.notifyDataSetChanged();
    }

    private void calculateTotalprice() {
        Double totalPrice = 0.0;
        for (SubCategory subCategory : categories) {
            Double price = Double.parseDouble(subCategory.isPrice);
            totalPrice = totalPrice + price;
        }
        updateUi(totalPrice);
    }

    /**
     * Distance times the per-distance rate gives the distance charge, which is added to the
     * service total. For example, services 25.50, rate "2" and distance 3.25 give a distance
     * charge of 6.50 and a final total of 32.00. Each step passes 2 as the places argument of
     * AppUtility.roundOff.
     */
    private void updateUi(Double totalPrice) {
        // The currency symbol comes from shared preferences and falls back to "$" when none is
        // stored.
        String currency = (String) SharedPreferanceUtils.getParam(getActivity(), "currency", "$");
        Double roundedTotalPrice = AppUtility.roundOff(totalPrice, 2);
        Double pricePerMile = Double.parseDouble(artist.perMilesCharge);
        tv_totalPrice.setText(String.format(currency + " %s", AppUtility.DecimalFormat(roundedTotalPrice)));
        tv_prKmCharge.setText(String.format(currency + " %s", AppUtility.DecimalFormat(pricePerMile)));

        Double distance = artist.distance;
        double distanceCharge = distance * pricePerMile;
        double roundedDistanceCharge = AppUtility.roundOff(distanceCharge, 2);
        finaleCharge = AppUtility.roundOff(roundedTotalPrice + roundedDistanceCharge, 2);
        // The distance is shown with a "km" suffix, and the rate it is multiplied by comes from
        // the artist's perMilesCharge.
        tv_distance.setText(String.format("%s km", distance));
        tv_afterCharges.setText(String.format(currency + " %s", AppUtility.DecimalFormat(finaleCharge)));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView iv_back = (ImageView) view.findViewById(R.id.iv_backBtn);

        iv_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mListener.fragmentOnBackPressed();
            }
        });

        tv_allServices.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mListener.addFragment(ArtistServiceFragment.newInstance("" + artist.id),
                        true, R.id.container);
            }
        });

        tv_sendBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The fields are reset first, so repeated taps rebuild the strings instead of
                // appending to the previous ones.
                serviceId = "";
                servicePrices = "";
                extra = "";

                // Builds matching comma lists in list order. For example, services 4 priced "10"
                // and 9 priced "15.5" give serviceId "4,9" and servicePrices "10,15.5".
                for (SubCategory category : categories) {
                    if (serviceId.equals("")) {
                        serviceId = category.id + "";
                    } else {
                        serviceId = serviceId + "," + category.id;
                    }

                    if (servicePrices.equals("")) {
                        servicePrices = category.isPrice + "";
                    } else {
                        servicePrices = servicePrices + "," + category.isPrice;
                    }
                }
                showDialogExtra();
            }
        });
    }

    /**
     * The dialog is not cancelable by back press or outside touch, so it closes only through the
     * close icon or the send button; only send goes on to sendRequest.
     */
    public void showDialogExtra() {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_extra);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final TextView tv_sendBtn = (TextView) dialog.findViewById(R.id.tv_sendBtn);
        final EditText ed_extra = (EditText) dialog.findViewById(R.id.ed_extra);
        final ImageView iv_close = (ImageView) dialog.findViewById(R.id.iv_close);

        tv_sendBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                extra = "";
                // The note is stored in the field rather than passed along, because getParams
                // reads `extra` when Volley builds the body.
                extra = ed_extra.getText().toString();
                dialog.dismiss();
                sendRequest(serviceId, servicePrices, finaleCharge, artist);
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void sendRequest(final String serv, final String prices, double totalPrice, Artist artist) {
        if (ConnectionDetector.isConnected()) {
            DisplayProgress.DisplayLoader(mContext);

            // Final copies let the anonymous request class read the total and artist in getParams.
            final Double fPrice = totalPrice;
            final Artist fArtist = artist;

            StringRequest jr = new StringRequest(Request.Method.POST,
                    HttpBasicUrl.BASE_URL + "service/appointment/sendRequest",
                    new Response.Listener<String>() {
                        public void onResponse(String response) {
                            System.out.println("#" + response);
                            DisplayProgress.HideLoader(mContext);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Any parsed reply clears the shared artist list and returns to
                                // the home screen, whatever status it carries.
                                AppController.artistList.clear();
                                String message = jsonObject.getString("message");
                                MySnackBar.show(message);
                                // A fragment detached meanwhile has no host to go home through.
                                if (mListener != null)
                                    mListener.replaceFragment(UserHomeFragment.newInstance(),
                                            false, R.id.container);
                            } catch (JSONException e) {
                                // A body without valid JSON or a "message" field leaves the user
                                // on this screen with no message.
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError volleyerror) {
                            DisplayProgress.HideLoader(mContext);
                            MySnackBar.show("Something went wrong please try again later.");
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("serviceId", serv);
                    params.put("servicePrices", prices);
                    params.put("artistId", fArtist.id + "");
                    params.put("pricePerKm", fArtist.perMilesCharge + "");
                    params.put("distance", fArtist.distance + "");
                    params.put("totalAmount", fPrice + "");
                    // appointDateTime must have at least three space-separated tokens: the first
                    // is sent as the date, and the second and third, joined by a space, as the
                    // time. Fewer tokens throw ArrayIndexOutOfBoundsException while the body is
                    // built.
                    String[] dateTime = UserHomeFragment.appointDateTime.split(" ");
                    params.put("appointDate", dateTime[0] + "");
                    params.put("appointTime", dateTime[1] + " " + dateTime[2]);
                    params.put("appointAddress", UserHomeFragment.appointAddress + "");

                    // The artist's addressId is sent under the name availabilityId.
                    params.put("availabilityId", fArtist.addressId + "");
                    params.put("extra", extra);

                    return params;
                }

                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("authToken", authToken);
                    return headers;
                }
            };
            // No retry: a timed-out booking POST may still have been booked, so it is sent once.
            jr.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
            AppController.getInstance().addToRequestQueue(jr, TAG);
        } else {
            MySnackBar.show(getString(R.string.error_no_internet));
        }
    }

    class RequestAdapter extends RecyclerView.Adapter<RequestAdapter.MyViewHolder> {

        private final LayoutInflater inflater;
        private final Context context;

        private RequestAdapter(Context ctx) {
            context = ctx;
            inflater = LayoutInflater.from(ctx);
        }

        public RequestAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.adapter_send_request, parent, false);
            return new RequestAdapter.MyViewHolder(view);
        }

        /**
         * Each row shows its service price with a fixed "$" sign, not the stored currency used for
         * the totals.
         */
        public void onBindViewHolder(MyViewHolder holder, int position) {
            SubCategory category = categories.get(position);

            holder.serviceName.setText(category.serviceName);
            Double price = Double.parseDouble(category.isPrice);
            holder.servicePrice.setText(String.format("$ %s", AppUtility.DecimalFormat(price)));

            // With a single service left the remove icon is hidden, so a request always keeps at
            // least one service.
            if (categories.size() < 2) {
                holder.iv_removeService.setVisibility(View.INVISIBLE);
            } else {
                holder.iv_removeService.setVisibility(View.VISIBLE);
            }
        }

        public int getItemCount() {
            return categories.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView serviceName, servicePrice;
            ImageView iv_removeService;

            public MyViewHolder(View convertView) {
                super(convertView);

                serviceName = (TextView) convertView.findViewById(R.id.serviceName);
                servicePrice = (TextView) convertView.findViewById(R.id.servicePrice);
                iv_removeService = (ImageView) convertView.findViewById(R.id.iv_removeService);

                SetFont.setfontMedium(serviceName, context);
                SetFont.setfontMedium(servicePrice, context);

                iv_removeService.setOnClickListener(this);
            }

            public void onClick(View view) {
                if (view.getId() == R.id.iv_removeService) {
                    // The entry is removed from the map before the list, because removing it from
                    // the list first would shift getAdapterPosition onto a different item.
                    // calculateTotalprice then recomputes the totals from the shortened list.
                    categoryHashMap.remove(categories.get(getAdapterPosition()).id);
                    categories.remove(categories.get(getAdapterPosition()));
                    RequestAdapter.this.notifyDataSetChanged();
                    calculateTotalprice();
                }
            }
        }
    }
}
