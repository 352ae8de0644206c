/*
 * Loads the promotional packages once its view exists and lists them through AdapterPromoPackages.
 * The list this fragment owns is made in onCreate and handed to the adapter in onCreateView. Each
 * response refills that same list in place before notifying the adapter, so the adapter never
 * needs a new list. The host must implement ArtistBasicOperation for its header controls.
 */
package com.cyvirix.artist.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.cyvirix.artist.ArtistBasicOperation;
import com.cyvirix.artist.adapter.AdapterPromoPackages;
import com.cyvirix.model.Package;
import com.cyvirix.session.Session;
import com.cyvirix.utilities.ConnectionDetector;
import com.cyvirix.utilities.DisplayProgress;
import com.cyvirix.utilities.MySnackBar;
import com.cyvirix.utilities.SetFont;
import com.cyvirix.webservice.HttpBasicUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The promotional packages (service/package/getPromoPackages). A row opens PromoDetailActivity
 * through AdapterPromoPackages. Opened from Settings (no argument) and from the new user's
 * subscriptions ("Subscriptions").
 */
public class PromotionalPackageFragment extends Fragment {
    public static final String TAG = PromotionalPackageFragment.class.getName();

    private Context mContext;
    private ArtistBasicOperation mListener;
    private Session session;
    /**
     * Shared with the adapter, so it is cleared and refilled but never replaced.
     */
    private List<Package> packages;
    private AdapterPromoPackages adapter;
    private TextView tv_message;

    public PromotionalPackageFragment() {
        // Required empty public constructor
    }

    public static PromotionalPackageFragment newInstance(String param1) {
        return new PromotionalPackageFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof ArtistBasicOperation) {
            mListener = (ArtistBasicOperation) context;
        } else {
            // Any host without ArtistBasicOperation fails at attach, before onCreateView uses
            // mListener.
            throw new RuntimeException(context.toString() + " must implement ArtistBasicOperation");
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
        session = AppController.getInstance().getSession();
        packages = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_artist_promo_package, container, false);
        mListener.backBtnVisibility(View.VISIBLE);
        mListener.profileImageVisibility(View.GONE);
        tv_message = view.findViewById(R.id.tv_message);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new AdapterPromoPackages(mContext, packages);
        recyclerView.setAdapter(adapter);
        SetFont.setfontRagular(tv_message, mContext);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading waits for the view because the response writes tv_message and notifies the
        // adapter.
        getPromoPackages();
    }

    private void getPromoPackages() {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            DisplayProgress.DisplayLoader(mContext);
            StringRequest request = new StringRequest(Request.Method.GET, HttpBasicUrl.URL + "package/getPromoPackages", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    System.out.println("#" + response);
                    // Hidden first, so a parse error cannot leave the loader showing.
                    DisplayProgress.HideLoader(mContext);
                    try {
                        JSONObject object = new JSONObject(response);
                        String status = object.getString("status");
                        String message = object.getString("message");
                        // Cleared before the status check, so a failed status shows an empty list
                        // with the no-promo message next to the server's message.
                        packages.clear();
                        if (status.equalsIgnoreCase("success")) {
                            JSONArray array = object.getJSONArray("promoPackages");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                Package pkg = new Package();
                                // id is the promotion (sent as promo_id), pkgId its base package.
                                pkg.id = obj.getInt("id");
                                pkg.pkgId = obj.getInt("pkgId");
                                pkg.PLAN_NAME = obj.getString("pkgName");
                                pkg.basePkgName = obj.getString("basePkgName");
                                // Every key is required: getInt, getDouble and getString throw
                                // JSONException on a missing key, which jumps straight to the
                                // catch.
                                pkg.PLAN_PRICE = obj.getDouble("pkgPrice");
                                pkg.MONTH_OF_DURATION = obj.getInt("monthOfPlan");
                                pkg.DISCOUNT = obj.getInt("discount");
                                pkg.NO_OF_PORTFOLIO = obj.getInt("noOfPortfolio");
                                pkg.NO_OF_AVATAR = obj.getInt("noOfAvatar");
                                pkg.NO_OF_ADDRESS = obj.getInt("noOfAddress");
                                pkg.noOfArtistPhoto = obj.getString("noOfArtistPhoto");
                                pkg.commision = obj.getString("commission");
                                pkg.description = obj.getString("description");
                                packages.add(pkg);
                            }
                        } else {
                            MySnackBar.show(message);
                        }
                        // Set on every parsed response; it shows only when no package was added.
                        tv_message.setText(R.string.artist_screens_no_promo);
                        tv_message.setVisibility(packages.isEmpty() ? View.VISIBLE : View.GONE);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DisplayProgress.HideLoader(mContext);
                    HttpBasicUrl.handleError(mContext, error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("authToken", session.getAuthToken());
                    return params;
                }
            };
            // Sets a 60 s first timeout with up to 4 retries; a multiplier of 1 makes Volley
            // double the timeout on each retry, so the attempts wait 60, 120, 240, 480 and 960 s.
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 4, 1f));
            AppController.getInstance().addToRequestQueue(request, TAG);
        } else {
            // Offline, no request is made and the list stays as it is.
            MySnackBar.show(getString(R.string.error_no_internet));
        }
    }
}
