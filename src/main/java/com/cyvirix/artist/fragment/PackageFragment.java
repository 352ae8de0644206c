/*
 * Shows the subscription packages and add-ons the server offers, and opens the add-on detail
 * screen when one is tapped. onCreate prepares the shared lists and reads the currency, and
 * onViewCreated attaches both lists to their RecyclerViews. getPackages then sends an
 * authenticated Volley GET, and on a "success" status AsyncTaskRunner parses the body off the main
 * thread and refills the shared lists in onPostExecute. The argument string in mParam1 decides the
 * toolbar changes in onCreateView and onDetach, the redirect in onResume, and whether the promo
 * button shows. The host activity must implement ArtistBasicOperation.
 */
package com.cyvirix.artist.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.cyvirix.artist.ApiResponse;
import com.cyvirix.artist.ArtistBasicOperation;
import com.cyvirix.artist.PackageDetailActivity;
import com.cyvirix.artist.adapter.AdapterPackages;
import com.cyvirix.helper.AlertDialog;
import com.cyvirix.model.AddOns;
import com.cyvirix.model.Package;
import com.cyvirix.session.Session;
import com.cyvirix.session.SharedPreferanceUtils;
import com.cyvirix.utilities.ConnectionDetector;
import com.cyvirix.utilities.DisplayProgress;
import com.cyvirix.utilities.MySnackBar;
import com.cyvirix.webservice.ArtistHttpBasicApi;
import com.cyvirix.webservice.HttpBasicUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle key under which newInstance stores the caller string and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";
    /**
     * Compared against "Setting", "Address", "Profile" and "NewUser" in several lifecycle methods
     * without a null check, so the fragment expects to be created through newInstance with a
     * non-null argument.
     */
    private String mParam1;

    private LinearLayout ll_package, ll_addOns;
    private RecyclerView recyclerView, recyclerView1;
    private List<Package> packageList;
    private List<AddOns> addOnsList;
    private AdapterPackages adapterPkg;
    private AdapterAddons adapterAddOns;
    private Context mContext;
    private RelativeLayout btn_promo_package;
    private ArtistBasicOperation mListener;
    private Session session;

    /**
     * Storing the string in the arguments Bundle, rather than a field, lets it survive when the
     * system recreates the fragment through the empty constructor.
     */
    public static PackageFragment newInstance(String params) {
        PackageFragment fragment = new PackageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, params);
        fragment.setArguments(args);
        return fragment;
    }

    public PackageFragment() {
        // Required empty public constructor
    }

    /**
     * mListener is set here because onCreate and onCreateView call it unconditionally. A host that
     * does not implement ArtistBasicOperation fails at once with a RuntimeException.
     */
    @Override
    public void onAttach(Context mContext) {
        super.onAttach(mContext);
        this.mContext = mContext;
        if (mContext instanceof ArtistBasicOperation) {
            mListener = (ArtistBasicOperation) mContext;
        } else {
            throw new RuntimeException(mContext.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageList = new ArrayList<>();
        addOnsList = new ArrayList<>();
        // Read once here. It is later concatenated into add-on descriptions and price labels, with
        // "$" used when no preference is stored.
        currency = (String) SharedPreferanceUtils.getParam(getActivity(), "currency", "$");
        mListener.setActionbarTitle("Subscriptions");
        session = AppController.getInstance().getSession();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }

        // An incomplete profile triggers a profile fetch. Its response is not used here beyond
        // hiding the loader.
        if (!session.isProfileComplete()) {
            getArtistInfoDetails();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // For "Setting", "Address" and "Profile" nothing happens. For any other argument, a
        // session that already holds a real package is sent on. For example, with argument
        // "NewUser", package id 5 and a plan name set, an incomplete profile leads to
        // setPage(R.id.iv_profile) and a complete one to R.id.iv_home.
        if (mParam1.equals("Setting") || mParam1.equals("Address") || mParam1.equalsIgnoreCase("Profile")) {

        } else {
            Package mPkg = session.getArtistPackage();
            // An id of -1 or an empty plan name means no package is chosen yet, so the user stays
            // on this screen.
            if (mPkg.id == -1 || TextUtils.isEmpty(mPkg.PLAN_NAME)) {

            } else {
                if (!session.isProfileComplete()) {
                    mListener.setPage(R.id.iv_profile);
                } else {
                    mListener.setPage(R.id.iv_home);
                }
            }
        }
    }

    private void getArtistInfoDetails() {
        // When offline this returns without a loader or any message, unlike getPackages.
        if (ConnectionDetector.isConnected()) {
            DisplayProgress.DisplayLoader(mContext);
            new ArtistHttpBasicApi(mContext, "", session.getAuthToken(), new ApiResponse.ApiListener() {
                @Override
                public void onResponse(String msg) {
                    DisplayProgress.HideLoader(mContext);
                }

                @Override
                public void ErrorListener(VolleyError error) {
                    DisplayProgress.HideLoader(mContext);
                }
            }).getArtistProfile();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        if (mParam1.equals("Setting")) {
            // From "Setting" only the back button is shown. From "Address" or "Profile" the action
            // bar is also made visible, and onDetach undoes these changes for those callers.
            mListener.backBtnVisibility(View.VISIBLE);
            mListener.profileImageVisibility(View.GONE);
        } else if (mParam1.equals("Address") || mParam1.equalsIgnoreCase("Profile")) {
            mListener.backBtnVisibility(View.VISIBLE);
            mListener.actionbarVisibility(View.VISIBLE);
            mListener.profileImageVisibility(View.GONE);
        }

        View view = layoutInflater.inflate(R.layout.fragment_package, container, false);

        ll_package = view.findViewById(R.id.ll_package);
        ll_addOns = view.findViewById(R.id.ll_addOns);
        btn_promo_package = view.findViewById(R.id.btn_promo_package);
        btn_promo_package.setOnClickListener(this);
        
        // Only new users get the promotional package button made visible here. Otherwise it keeps
        // the visibility set in the layout.
        if(mParam1.equalsIgnoreCase("NewUser")){
            btn_promo_package.setVisibility(View.VISIBLE);
        }

        // A clickable, focused root consumes touches, so they do not reach views stacked beneath
        // it in the same container.
        view.setFocusableInTouchMode(true);
        view.setClickable(true);
        view.requestFocus();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Two spans per row. Positions that are multiples of 3 take both spans, so position 0 is
        // full width, 1 and 2 share a row, 3 is full width again, and so on.
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(mContext, 2);
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position % 3 == 0) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(mGridLayoutManager);
        // Both adapters hold the same packageList and addOnsList objects this fragment owns. The
        // background task parses into its own lists, and onPostExecute refills these in place on
        // the main thread and then notifies both adapters.
        adapterPkg = new AdapterPackages(mContext, packageList, addOnsList);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapterPkg);

        recyclerView1 = view.findViewById(R.id.recyclerView1);
        recyclerView1.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView1.setNestedScrollingEnabled(false);
        // Gets the same addOnsList instance, so refilling it in onPostExecute updates both
        // adapters.
        adapterAddOns = new AdapterAddons(addOnsList);
        recyclerView1.setAdapter(adapterAddOns);

        // Runs on every view creation, so coming back to this fragment fetches the packages again.
        getPackages(mContext);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Restores the host's title and toolbar for the screen it returns to. mListener is then
        // cleared, which is why onClick checks it for null.
        if (mParam1.equals("Address") || mParam1.equalsIgnoreCase("Profile")) {
            mListener.setActionbarTitle("Profile");
            mListener.backBtnVisibility(View.GONE);
            mListener.actionbarVisibility(View.GONE);
            mListener.profileImageVisibility(View.GONE);
        } else if (mParam1.equalsIgnoreCase("Setting")) {
            mListener.setActionbarTitle("Setting");
        }
        mListener = null;
    }

    /**
     * Package-private and assigned in onCreate. It is read by AsyncTaskRunner and AdapterAddons.
     */
    String currency;

    private void getPackages(final Context mContext) {
        // Uses a different connectivity check than getArtistInfoDetails, and shows a snackbar when
        // offline.
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            DisplayProgress.DisplayLoader(mContext);
            StringRequest request = new StringRequest(Request.Method.GET, HttpBasicUrl.BASE_URL + "service/package/getAllPackages", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    System.out.println("#" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getString throws if "status" or "message" is missing, which lands in the
                        // catch and hides the loader. On success the loader stays up until
                        // onPostExecute.
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");
                        if (status.equalsIgnoreCase("success")) {
                            new AsyncTaskRunner().execute(response);
                        } else {
                            MySnackBar.show(message);
                            DisplayProgress.HideLoader(mContext);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DisplayProgress.HideLoader(mContext);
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
                    // The auth token is read from the session when Volley builds the request, not
                    // when the request is created.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("authToken", session.getAuthToken());
                    return params;
                }
            };
            // 60 s initial timeout and up to 4 retries. With a backoff multiplier of 1 Volley
            // doubles the timeout on each retry, giving 60, 120, 240, 480 and 960 s across the
            // five attempts.
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 4, 1f));
            AppController.getInstance().addToRequestQueue(request);

        } else {
            MySnackBar.show(getString(R.string.error_no_internet));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_promo_package:
                if (mListener != null) {
                    // Opens the promotional packages screen in R.id.container. The final true is
                    // passed through to the host's addFragment.
                    mListener.addFragment(PromotionalPackageFragment.newInstance("Subscriptions"), "Promotional Packages", true, R.id.container);
                }
                break;
        }
    }

    /**
     * Parses the response body in doInBackground and hands the results to the UI in onPostExecute.
     * The returned string carries nothing.
     */
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {
        // Filled off the main thread; the adapters' lists are only changed in onPostExecute.
        private final List<Package> packages = new ArrayList<>();
        private final List<AddOns> addOns = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject jsonObject = new JSONObject(params[0]);
                // getJSONArray throws when "packages" is missing. Both local lists then stay
                // empty, and onPostExecute clears whatever was on screen.
                JSONArray jsonArray = jsonObject.getJSONArray("packages");
                // If parsing stops on a JSONException, what was parsed up to that point is shown.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    Package pkg = new Package();
                    pkg.id                  = object.getInt("id");
                    pkg.PLAN_NAME           = object.getString("pkgName");
                    pkg.NO_OF_PORTFOLIO     = object.getInt("noOfPortfolio");
                    pkg.NO_OF_AVATAR        = object.getInt("noOfAvatar");
                    pkg.NO_OF_ADDRESS       = object.getInt("noOfAddress");
                    pkg.PLAN_PRICE          = object.getDouble("pkgPrice");
                    pkg.MONTH_OF_DURATION   = object.getInt("monthOfPlan");
                    pkg.commision           = object.getString("commission");
                    packages.add(pkg);
                }
                // Add-ons are optional. Without "additionalPackages" only packages are filled.
                if(jsonObject.has("additionalPackages")) {
                    JSONArray jsonArray1 = jsonObject.getJSONArray("additionalPackages");
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        JSONObject object = jsonArray1.getJSONObject(i);
                        AddOns addon = new AddOns();
                        addon.id = object.getInt("id");
                        addon.name = object.getString("additionalPkgName");
                        addon.price = object.getDouble("additionalPkgPrice");
                        addon.planValidity = object.getInt("monthOfPlan");
                        // The text depends on the add-on id, with the price appended as a double.
                        // For example, id 2 at 4.99 with currency "$" gives "Add additional
                        // location $ 4.99". Ids other than 1 to 3 get no description here.
                        if (addon.id == 1) {
                            addon.description = "Add Feature Artist appear top of the list in your area " + currency + " " + addon.price;
                        } else if (addon.id == 2) {
                            addon.description = "Add additional location " + currency + " " + addon.price;
                        } else if (addon.id == 3) {
                            addon.description = "Add additional 3 portfolio " + currency + " " + addon.price;
                        }
                        addOns.add(addon);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            DisplayProgress.HideLoader(mContext);
            // Both lists are refilled, so a repeated fetch replaces the items instead of
            // appending.
            packageList.clear();
            packageList.addAll(packages);
            addOnsList.clear();
            addOnsList.addAll(addOns);
            // Sections are only ever switched to visible here, never hidden. Once a section has
            // been shown, it stays visible after a later fetch that returns no items for it.
            if (packageList.size() > 0) {
                ll_package.setVisibility(View.VISIBLE);
            }

            if (addOnsList.size() > 0) {
                ll_addOns.setVisibility(View.VISIBLE);
            }
            adapterPkg.notifyDataSetChanged();
            adapterAddOns.notifyDataSetChanged();
        }

        @Override
        protected void onProgressUpdate(String... text) {

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Hides the loader that getPackages left showing for this task.
            DisplayProgress.HideLoader(mContext);
        }
    }

    /**
     * Lists the add-ons, alternating between two row layouts by position.
     */
    class AdapterAddons extends RecyclerView.Adapter<AdapterAddons.MyViewHolder> {

        private final List<AddOns> addOnsList;
        private final int VIEW_LEFT = 0, VIEW_RIGHT = 1;

        private AdapterAddons(List<AddOns> addOnsList) {
            this.addOnsList = addOnsList;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

            MyViewHolder viewHolder = null;
            View v;
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            switch (viewType) {
                case VIEW_LEFT:
                    v = inflater.inflate(R.layout.adapter_addonce1, viewGroup, false);
                    viewHolder = new MyViewHolder(v);
                    break;
                case VIEW_RIGHT:
                    v = inflater.inflate(R.layout.adapter_addonce2, viewGroup, false);
                    viewHolder = new MyViewHolder(v);
                    break;
                default:
                    v = inflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false);
                    viewHolder = new MyViewHolder(v);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder viewHolder, int i) {

            AddOns pkg = addOnsList.get(i);
            // Upper-cases the first letter and writes it back into the model, so the change
            // persists across rebinds. An empty name would make substring(0, 1) throw.
            pkg.name = pkg.name.substring(0, 1).toUpperCase() + pkg.name.substring(1);
            viewHolder.tv_packageName.setText(pkg.name);
            viewHolder.tv_description.setText(pkg.description);
            // The currency becomes part of the format string. For example, "$" and price 12.5 give
            // "$ 12.5".
            viewHolder.tv_price.setText(String.format(currency+" %s", pkg.price));
            // The unit label depends on the id: months of validity for id 1, per location for 2,
            // per three images for 3.
            if (pkg.id == 1)
                viewHolder.tv_text1.setText("Per " + pkg.planValidity + " Month");
            else if (pkg.id == 2)
                viewHolder.tv_text1.setText("Per Location");
            else if (pkg.id == 3)
                viewHolder.tv_text1.setText("Per 3 image");

        }

        @Override
        public int getItemViewType(int position) {
            // Integer division drops the remainder, so only even positions pass. For example,
            // 4/2*2 = 4 gives VIEW_LEFT and 3/2*2 = 2 gives VIEW_RIGHT.
            if (position / 2 * 2 == position)
                return VIEW_LEFT;
            else
                return VIEW_RIGHT;
        }

        @Override
        public int getItemCount() {
            return addOnsList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private final TextView tv_packageName, tv_price, tv_text1, tv_description;

            public MyViewHolder(View itemView) {
                super(itemView);
                tv_packageName = itemView.findViewById(R.id.tv_packageName);
                tv_price = itemView.findViewById(R.id.tv_price);
                tv_text1 = itemView.findViewById(R.id.tv_text1);
                // The description view has the id tv_text2 in both row layouts.
                tv_description = itemView.findViewById(R.id.tv_text2);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // For the featured add-on (id 1), an artist whose session package already has
                // FEATURE_ARTIST set to "Yes" gets an alert instead. Every other add-on opens
                // PackageDetailActivity with the tapped AddOns object as the "addOns" extra.
                Package mPkg = session.getArtistPackage();
                AddOns addOn = addOnsList.get(getAdapterPosition());
                if (addOn.id == 1 && mPkg.FEATURE_ARTIST.equalsIgnoreCase("Yes")) {
                    new AlertDialog(mContext).show("Alert", "You are already feature artist", "ok");
                } else {
                    Intent intent = new Intent(mContext, PackageDetailActivity.class);
                    intent.putExtra("addOns", addOn);
                    mContext.startActivity(intent);
                }
            }
        }
    }

}
