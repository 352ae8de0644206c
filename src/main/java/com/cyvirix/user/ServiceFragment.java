/*
 * Shows the full service catalogue as a list and opens a category screen for the tapped service.
 * newInstance stores an artist id in the arguments, and onCreate reads it back. onCreateView binds
 * the RecyclerView to the allServices list, and onViewCreated fetches the catalogue only when that
 * id is empty; otherwise the fragment shows its own action bar instead. getAllService sends an
 * authenticated GET, rebuilds allServices in place as a three-level Service, Category and
 * SubCategory tree, and refreshes the adapter. The host activity must implement BasicOperation and
 * be a UserMainActivity, because attach, resume and item taps cast it to those types.
 */
package com.cyvirix.user;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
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
import com.cyvirix.app.BasicOperation;
import com.cyvirix.enums.ServiceType;
import com.cyvirix.model.Category;
import com.cyvirix.model.Service;
import com.cyvirix.model.SubCategory;
import com.cyvirix.session.Session;
import com.cyvirix.user.adapter.ServiceAdapter;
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

public class ServiceFragment extends Fragment implements View.OnClickListener {

    /**
     * Also used as the tag under which the catalogue request is queued with AppController.
     */
    public static String TAG = ServiceFragment.class.getName();
    /**
     * Shared by reference with the adapter, so it is cleared and refilled in place; assigning a
     * new list would leave the adapter showing the old one.
     */
    private List<Service> allServices;
    private ServiceAdapter adapter;
    /**
     * Set in onAttach and cleared in onDetach, so it is only usable while the fragment is
     * attached.
     */
    private BasicOperation mListener;
    private Session session;
    private Context context;
    private String artistId;


    /**
     * The id goes into the arguments Bundle rather than a field, so it is still there when the
     * fragment is recreated.
     */
    public static ServiceFragment newInstance(String artistId) {
        ServiceFragment fragment = new ServiceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("artistId", artistId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Hides the host's tab bar each time this fragment comes to the front; the cast requires the
     * host to be a UserMainActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((UserMainActivity) getActivity()).hideShowTabBar(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time with a RuntimeException when the host does not implement
        // BasicOperation, so later mListener calls can rely on it.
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
        // The title is restored before the reference is dropped; the order matters because
        // mListener is null afterwards.
        mListener.setActionbarTitle("Home");
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new Session(getActivity());
        allServices = new ArrayList<>();
        if (getArguments() != null) {
            // The id read here decides in onViewCreated whether the catalogue is fetched and in
            // initVariables whether the local action bar is shown.
            artistId = getArguments().getString("artistId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_service, container, false);
        // A focusable, clickable root takes focus and consumes taps, so they do not fall through
        // to a fragment underneath in the same container.
        view.setFocusableInTouchMode(true);
        view.setClickable(true);
        view.requestFocus();
        // Must be set before initVariables, which passes it to SetFont, and before onViewCreated
        // starts the request that uses it for the loader and error handling.
        context = getContext();
        initVariables(view);

        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These views belong to the activity's layout, not this fragment's, so they are looked up
        // through getActivity(): the back button is shown and the profile image hidden.
        getActivity().findViewById(R.id.iv_backBtn).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.profileImage).setVisibility(View.GONE);
        // An empty artist id triggers the catalogue fetch; a non-empty id leaves the list empty
        // and only shows the local action bar.
        if (artistId.equals(""))
            getAllService();
    }

    private void initVariables(View view) {
        final RelativeLayout rel_main_ser = view.findViewById(R.id.rel_main_ser);
        // Swallows touches so they don't reach the views underneath
        rel_main_ser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        RelativeLayout actionBar = view.findViewById(R.id.actionBar);
        TextView actionBarTitle = view.findViewById(R.id.actionBarTitle);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets the same allServices instance that the response handler fills, in
        // ALL_SERVICES mode.
        adapter = new ServiceAdapter(getActivity(), allServices, ServiceType.ALL_SERVICES);
        adapter.setiListItemClickListener(new ServiceAdapter.IListItemClickListener() {
            // Tapping a service pushes a CategoryFragment for that service into R.id.container
            // through the activity, with the title "Sub Services".
            @Override
            public void onListItemClicked(Service service) {
                ((UserMainActivity) getActivity()).addFragment(CategoryFragment.newInstance(service), "Sub Services", true, R.id.container);
            }
        });

        recyclerView.setAdapter(adapter);
        // Disabling motion-event splitting stops two rows from receiving separate touches at once,
        // so two simultaneous taps cannot each open a fragment.
        recyclerView.setMotionEventSplittingEnabled(false);
        SetFont.setfontMedium(actionBarTitle, context);
        if (!artistId.equals(""))
            actionBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        int resId = view.getId();
        // Only the back button id is handled; any other view id is ignored.
        if (resId == R.id.iv_backBtn) {
            getActivity().onBackPressed();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls UserHomeFragment's static updateService hook each time this fragment is destroyed.
        UserHomeFragment.updateService();
    }

    private void getAllService() {
        // Without a connection no request is sent, and only a snackbar with the no-internet string
        // appears.
        if (ConnectionDetector.isConnectingToInternet(context)) {
            // The loader is hidden in both the success and the error listener, so it is closed on
            // every path once the request has been sent.
            DisplayProgress.DisplayLoader(context);
            StringRequest request = new StringRequest(Request.Method.GET, HttpBasicUrl.URL + "category/getServicesList",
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
                                // The list is cleared only after status and message have been
                                // read, so a response missing those keys throws first and leaves
                                // the previous list intact. A non-success status leaves the list
                                // empty.
                                allServices.clear();
                                if (status.equalsIgnoreCase("success")) {
                                    JSONArray serviceJsonArray = jObj.getJSONArray("serviceData");
                                    // Example: a service whose subCategory array holds A (with
                                    // sub-categories x and y) and B (with none) becomes one
                                    // Service with categories A and B; A holds x and y, and B's
                                    // subCategories is never assigned.
                                    for (int i = 0; i < serviceJsonArray.length(); i++) {
                                        JSONObject serviceObj = serviceJsonArray.getJSONObject(i);
                                        Service service = new Service();
                                        service.id = serviceObj.getInt("id");
                                        service.parentId = serviceObj.getString("parentId");
                                        service.serviceName = serviceObj.getString("serviceName");
                                        service.isPrice = serviceObj.getString("isPrice");
                                        service.parentServiceImg = serviceObj.getString("parentServiceImg");
                                        // A service without a "subCategory" key never has its
                                        // categories field assigned here.
                                        if (serviceObj.has("subCategory")) {
                                            JSONArray categoryJsonArray = serviceObj.getJSONArray("subCategory");
                                            List<Category> categories = new ArrayList<>();
                                            for (int j = 0; j < categoryJsonArray.length(); j++) {
                                                JSONObject categoryObj = categoryJsonArray.getJSONObject(j);
                                                Category category = new Category();
                                                category.id = categoryObj.getInt("id");
                                                category.parentId = categoryObj.getInt("parentId");
                                                category.serviceName = categoryObj.getString("serviceName");
                                                category.isPrice = categoryObj.getString("isPrice");

                                                if (categoryObj.has("subCategory")) {
                                                    JSONArray subCategoryJsonArray = categoryObj.getJSONArray("subCategory");
                                                    List<SubCategory> subCategories = new ArrayList<>();
                                                    for (int k = 0; k < subCategoryJsonArray.length(); k++) {
                                                        JSONObject subCategoryObj = subCategoryJsonArray.getJSONObject(k);
                                                        SubCategory subCategory = new SubCategory();
                                                        subCategory.id = subCategoryObj.getInt("id");
                                                        subCategory.parentId = subCategoryObj.getInt("parentId");
                                                        subCategory.serviceName = subCategoryObj.getString("serviceName");
                                                        subCategory.isPrice = subCategoryObj.getString("isPrice");

                                                        subCategories.add(subCategory);
                                                    }
                                                    category.subCategories = subCategories;
                                                }
                                                categories.add(category);
                                                // The same list instance is assigned on every pass,
                                                // so after the loop service.categories holds every
                                                // parsed category; for an empty array it is never
                                                // assigned.
                                                service.categories = categories;
                                            }
                                        }
                                        allServices.add(service);
                                    }
                                } else {
                                    MySnackBar.show(message);
                                }
                            } catch (JSONException e) {
                                // A malformed entry stops parsing. Services added before it stay
                                // in allServices and are still shown by the refresh below.
                                e.printStackTrace();
                            }
                            // Runs after both the success path and a JSON failure, so the list
                            // always reflects whatever was parsed.
                            adapter.notifyDataSetChanged();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    {
                        DisplayProgress.HideLoader(context);
                        // Error reporting is delegated to HttpBasicUrl.handleError with the same
                        // context used for the loader.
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
            // The request is queued under TAG on the shared AppController queue; Volley delivers
            // the response to the listeners above on the main thread by default.
            AppController.getInstance().addToRequestQueue(request, TAG);
        } else
            MySnackBar.show(getString(R.string.error_no_internet));
    }

}
