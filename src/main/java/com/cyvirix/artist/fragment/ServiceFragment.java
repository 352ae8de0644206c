/*
 * Shows an artist's services in a two-tab list. One tab holds the services already attached to the
 * artist. The other holds the full catalogue fetched from the server as a tree of services,
 * categories and subcategories. Both tabs share one RecyclerView: a tab switch builds a new
 * adapter over that tab's list and then reloads the list in place. The own-services load goes
 * through ArtistHttpBasicApi and takes its result from AppController.services, while the catalogue
 * load is a Volley GET carrying the session token. The public static isDataSetChange flag makes
 * onResume reload the own-services list whenever it is true.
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
import com.cyvirix.artist.ApiResponse;
import com.cyvirix.artist.ArtistBasicOperation;
import com.cyvirix.artist.adapter.ServiceRecycleView;
import com.cyvirix.enums.ServiceType;
import com.cyvirix.helper.AlertDialog;
import com.cyvirix.model.Category;
import com.cyvirix.model.Service;
import com.cyvirix.model.SubCategory;
import com.cyvirix.session.Session;
import com.cyvirix.utilities.ConnectionDetector;
import com.cyvirix.utilities.DisplayProgress;
import com.cyvirix.utilities.MySnackBar;
import com.cyvirix.utilities.SetFont;
import com.cyvirix.webservice.ArtistHttpBasicApi;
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
     * Tag for every request this fragment queues, given both to the Volley queue and to
     * ArtistHttpBasicApi; it is built from the Service model class name.
     */
    private final String TAG = Service.class.getName();

    private RecyclerView recyclerView;
    private TextView tv_myService, tv_addNewService, tv_message;
    /**
     * Replaced on every tab switch, so notifyDataSetChanged calls reach whichever adapter is bound
     * at the moment the reply arrives.
     */
    private ServiceRecycleView adapter;

    private ArtistBasicOperation mListener;
    private Context mContext;
    private Session session;
    /**
     * Created once in onCreate and afterwards only cleared and refilled, never reassigned, so the
     * list object given to an adapter is the one the network callbacks update.
     */
    private List<Service> myServices, allServices;

    /**
     * Static, so it is shared by every instance; it is reset in onCreate and after a successful
     * own-services load.
     */
    public static boolean isDataSetChange = false;

    public ServiceFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host activity must implement ArtistBasicOperation; the cast listener is passed to
        // every adapter built here.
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
        // Reset because onViewCreated already loads the own-services list; a true value left by an
        // earlier instance would make the first onResume start a second load.
        isDataSetChange = false;
        // The session supplies the authToken sent with both the catalogue and the own-services
        // requests.
        session = new AppController().getSession();
        allServices = new ArrayList<>();
        myServices = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_service, container, false);
        // Needs myServices from onCreate, since the first adapter is built over it here.
        initVariables(view);
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads the own-services list each time the view is created, matching the adapter set up
        // in initVariables.
        getMyService();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only on request; the flag stays true after a failed load, so the next resume
        // retries.
        if (isDataSetChange)
            getMyService();
    }

    private void initVariables(View view) {
        tv_myService = view.findViewById(R.id.tv_myService);
        tv_addNewService = view.findViewById(R.id.tv_addNewService);
        tv_message = view.findViewById(R.id.tv_message);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);

        tv_myService.setOnClickListener(this);
        tv_addNewService.setOnClickListener(this);

        // The my-services tab is the default, so the first adapter shows myServices.
        adapter = new ServiceRecycleView(mListener, mContext,
                myServices, ServiceType.MY_SERVICES);
        recyclerView.setAdapter(adapter);

        SetFont.setfontRagular(tv_myService, mContext);
        SetFont.setfontRagular(tv_addNewService, mContext);
        SetFont.setfontRagular(tv_message, mContext);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_addNewService:
                // The chosen tab gets white text on the rounded primary background; the other gets
                // primary-coloured text, and setBackgroundResource(0) removes its background.
                tv_addNewService.setTextColor(Color.WHITE);
                tv_addNewService.setBackgroundResource(R.drawable.right_rounded_corner_broder_primary);
                tv_myService.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                tv_myService.setBackgroundResource(0);

                //  edit the adapter and set it the recycler view
                adapter = new ServiceRecycleView(mListener, mContext,
                        allServices, ServiceType.ALL_SERVICES);
                recyclerView.setAdapter(adapter);
                // The catalogue is fetched again on every switch to this tab; the adapter is bound
                // first, so the refilled list is shown when notified.
                getAllService();

                break;
            case R.id.tv_myService:

                tv_myService.setTextColor(Color.WHITE);
                tv_myService.setBackgroundResource(R.drawable.left_rounded_corner_broder_primary_);
                tv_addNewService.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                tv_addNewService.setBackgroundResource(0);

                //  edit the adapter and set it the recycler view
                adapter = new ServiceRecycleView(mListener, mContext,
                        myServices, ServiceType.MY_SERVICES);
                recyclerView.setAdapter(adapter);

                // Returning to this tab always reloads, even if the list was loaded before.
                getMyService();
                break;
        }
    }

    private void getAllService() {
        // When offline, only a snackbar is shown and both lists are left untouched.
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            DisplayProgress.DisplayLoader(mContext);
            StringRequest strReq = new StringRequest(Request.Method.GET,
                    HttpBasicUrl.URL + "category/getServicesList",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            System.out.println("#" + response);
                            // The loader is hidden before parsing, so a JSONException below cannot
                            // leave it on screen.
                            DisplayProgress.HideLoader(mContext);
                            try {
                                JSONObject object = new JSONObject(response);
                                // Both keys are required: if either is missing, getString throws
                                // before the clear, and allServices keeps its old contents.
                                String status = object.getString("status");
                                String message = object.getString("message");
                                // Cleared before the status check, so a non-success reply also
                                // empties the catalogue.
                                allServices.clear();
                                if (status.equalsIgnoreCase("success")) {
                                    JSONArray serviceData = object.getJSONArray("serviceData");

                                    for (int j = 0; j < serviceData.length(); j++) {

                                        JSONObject serviceObject = serviceData.getJSONObject(j);
                                        Service service = new Service();
                                        // Every field read here is required. A missing key throws
                                        // JSONException, which ends parsing at this entry.
                                        // Services added before it stay in allServices.
                                        service.id = serviceObject.getInt("id");
                                        service.parentId = serviceObject.getString("parentId");
                                        service.serviceName = serviceObject.getString("serviceName");
                                        service.isPrice = serviceObject.getString("isPrice");
                                        service.parentServiceImg = serviceObject.getString("parentServiceImg");

                                        // subCategory is optional. A service without it never has
                                        // categories assigned here.
                                        if (serviceObject.has("subCategory")) {

                                            JSONArray subCategory = serviceObject.getJSONArray("subCategory");
                                            List<Category> categories = new ArrayList<>();

                                            for (int i = 0; i < subCategory.length(); i++) {

                                                JSONObject categoryObject = subCategory.getJSONObject(i);

                                                Category category = new Category();
                                                category.id = categoryObject.getInt("id");
                                                // At this level parentId is read as an int, while
                                                // the service level reads it as a string.
                                                category.parentId = categoryObject.getInt("parentId");
                                                category.serviceName = categoryObject.getString("serviceName");
                                                category.isPrice = categoryObject.getString("isPrice");

                                                if (categoryObject.has("subCategory")) {

                                                    JSONArray subCategoryData = categoryObject.getJSONArray("subCategory");
                                                    List<SubCategory> subCategories = new ArrayList<>();

                                                    for (int k = 0; k < subCategoryData.length(); k++) {

                                                        JSONObject subCategoryObject = subCategoryData.getJSONObject(k);

                                                        SubCategory subCategoryItem = new SubCategory();
                                                        subCategoryItem.id = subCategoryObject.getInt("id");
                                                        subCategoryItem.parentId = subCategoryObject.getInt("parentId");
                                                        subCategoryItem.serviceName = subCategoryObject.getString("serviceName");
                                                        subCategoryItem.isPrice = subCategoryObject.getString("isPrice");
                                                        subCategories.add(subCategoryItem);
                                                    }

                                                    category.subCategories = subCategories;

                                                }

                                                categories.add(category);
                                                // Reassigned on each pass with the same list object,
                                                // so the service ends with all its categories. If
                                                // the subCategory array is empty, the loop never
                                                // runs and categories is never set.
                                                service.categories = categories;
                                            }

                                        }

                                        allServices.add(service);
                                    }
                                    adapter.notifyDataSetChanged();
                                    if (myServices.size() < 0)
                                        tv_message.setText(getString(R.string.msg_service_desiabled));
                                    else
                                        tv_message.setVisibility(View.GONE);


                                } else {
                                    // On a non-success status, the server's message is shown; the
                                    // catalogue has already been emptied above.
                                    MySnackBar.show(message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            DisplayProgress.HideLoader(mContext);
                            // Set before handleError, which may replace this text or hide the view
                            // depending on the status code.
                            tv_message.setText(R.string.something_went_worng);
                            handleError(error);

                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    // The session's token goes in an authToken header rather than in the URL.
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
     * Public, so it can be called from outside the fragment. It clears the list and shows a
     * loading message before the request is sent.
     */
    public void getMyService() {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {


            DisplayProgress.DisplayLoader(mContext);
            tv_message.setVisibility(View.VISIBLE);
            tv_message.setText(R.string.loading);


            // Emptied before the request, so the list stays empty until the reply arrives.
            myServices.clear();

            new ArtistHttpBasicApi(mContext, TAG, session.getAuthToken())
                    .getArtistServices(new ApiResponse.ApiListener() {
                        @Override
                        public void onResponse(String message) {
                            // The results come from the static AppController.services, not from
                            // the callback argument, which is ignored. Cleared again here, as an
                            // earlier load of the list may have answered since the clear above.
                            myServices.clear();
                            myServices.addAll(AppController.services);

                            // An empty result shows the no-service message; otherwise the message
                            // view is hidden.
                            if (myServices.size() < 1)
                                tv_message.setText(R.string.no_service_added);
                            else
                                tv_message.setVisibility(View.GONE);

                            // Cleared only on success; the error path leaves it as it was.
                            isDataSetChange = false;
                            // Only the bound adapter is told: on the my-services tab it shows
                            // myServices, and a tab switched to meanwhile keeps its own list.
                            adapter.notifyDataSetChanged();
                            DisplayProgress.HideLoader(mContext);
                        }

                        @Override
                        public void ErrorListener(VolleyError volleyError) {
                            DisplayProgress.HideLoader(mContext);
                            // A failed own-services load only shows the error's message and leaves
                            // myServices empty after the earlier clear.
                            MySnackBar.show(volleyError.getMessage());
                        }
                    });
        } else
            MySnackBar.show(getString(R.string.error_no_internet));

    }


    /**
     * Acts only when the error carries an HTTP response; Volley errors without one leave the
     * something-went-wrong text in place. Status 400 is treated as an expired session and opens
     * the session dialog. Any other code hides the message and shows HttpBasicUrl's text for the
     * error. Exceptions thrown while handling are printed and swallowed.
     */
    private void handleError(VolleyError volleyError) {

        try {
            if (volleyError != null) {
                if (volleyError.networkResponse != null) {
                    switch (volleyError.networkResponse.statusCode) {
                        case 400:
                            AlertDialog alertDialog = new AlertDialog(mContext);
                            tv_message.setText(R.string.something_went_worng);
                            alertDialog.showSessionError(getString(R.string.error_session_expired), getString(R.string.error_session_expired_msg), "Ok");
                            break;
                        default:
                            tv_message.setVisibility(View.GONE);
                            MySnackBar.show(HttpBasicUrl.getNetworkMessage(volleyError));
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search by id that returns the first matching category, or null when none matches or
     * the list is empty.
     */
    private Category fiendCategory(List<Category> categories, int id) {
        for (Category category : categories) {
            if (id == category.id)
                return category;
        }
        return null;
    }


    /**
     * Returns the first service in the list whose id matches, or null if none does.
     */
    private Service findService(List<Service> list, int id) {
        for (Service service : list) {
            if (id == service.id)
                return service;
        }
        return null;
    }


}
