/*
 * Fetches one artist's services and shows them in a list. newInstance puts the artist id into the
 * arguments, and onCreate reads it back. onCreateView gives the adapter the services list.
 * onViewCreated then sends the GET request, whose answer refills that same list in place before
 * the adapter is notified. The host activity must implement BasicOperation: it handles the back
 * button and is handed to the adapter. Requests are queued under TAG, so onDestroy can cancel any
 * that are still pending.
 */
package com.cyvirix.user.artistprofile;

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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.app.BasicOperation;
import com.cyvirix.model.Category;
import com.cyvirix.model.Service;
import com.cyvirix.model.SubCategory;
import com.cyvirix.user.adapter.ArtistServiceAdapter;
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
 * All services of one artist (getartistService?artistId=), grouped by main service. A row opens
 * ArtistCategoryFragment, where services are added to the request of SendRequestFragment.
 */
public class ArtistServiceFragment extends Fragment {
    /** The back stack name addFragment gives this fragment; UserMainActivity pops it by this. */
    public static String TAG = ArtistServiceFragment.class.getName();
    private Context mContext;
    /**
     * Host callbacks, set in onAttach and cleared in onDetach.
     */
    private BasicOperation mListener;
    private String artistId;
    /**
     * The one list the adapter holds; each answer clears and refills it rather than replacing it,
     * so notifyDataSetChanged is enough to show new data.
     */
    private List<Service> services;
    private ArtistServiceAdapter adapter;

    /**
     * The id travels in the arguments Bundle, which the platform keeps when it re-creates the
     * fragment; onCreate reads it back under the same "artistId" key.
     */
    public static ArtistServiceFragment newInstance(String artistId) {
        ArtistServiceFragment fragment = new ArtistServiceFragment();
        Bundle args = new Bundle();
        args.putString("artistId", artistId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // A host that is not a BasicOperation fails here at attach time, not later when the back
        // button or a row uses the listener.
        if (context instanceof BasicOperation) {
            mListener = (BasicOperation) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement BasicOperation");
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
        services = new ArrayList<>();
        // Requires creation through newInstance; without arguments getArguments() returns null and
        // this line throws.
        artistId = getArguments().getString("artistId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_artist_service, container, false);
        SetFont.setfontSemiBold((TextView) view.findViewById(R.id.actionBarTitle), mContext);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter shares the services reference, so parseServices filling that list is what
        // the adapter shows.
        adapter = new ArtistServiceAdapter(mContext, services, mListener);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.iv_backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.fragmentOnBackPressed();
            }
        });
        // Runs on every view creation, so a view re-created when the fragment comes back from the
        // back stack reloads the list.
        getArtistServices();
    }

    @Override
    public void onDestroy() {
        // TAG is static, so this cancels pending requests tagged by any instance of this fragment,
        // not just this one.
        AppController.getInstance().cancelPendingRequests(TAG);
        super.onDestroy();
    }

    private void getArtistServices() {
        // Offline, no request is sent and the list keeps whatever it held.
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            // Both the success and the error listener hide this loader.
            DisplayProgress.DisplayLoader(mContext);
            StringRequest request = new StringRequest(Request.Method.GET, HttpBasicUrl.URL + "user/getartistService?artistId=" + artistId,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            System.out.println("#" + response);
                            DisplayProgress.HideLoader(mContext);
                            try {
                                JSONObject main = new JSONObject(response);
                                // A missing status or message throws before services.clear(), so
                                // such an answer leaves the old list in place.
                                String status = main.getString("status");
                                String message = main.getString("message");
                                // Cleared before the status check, so a non-success answer empties
                                // the list and shows the server's message.
                                services.clear();
                                if (status.equalsIgnoreCase("success")) {
                                    parseServices(main.getJSONObject("serviceData"));
                                } else {
                                    MySnackBar.show(message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs even after a JSONException, so if parseServices fails part way
                            // the list shows the rows parsed before the error.
                            adapter.notifyDataSetChanged();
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
                    Map<String, String> headers = new HashMap<>();
                    headers.put("authToken", AppController.getInstance().getSession().getAuthToken());
                    return headers;
                }
            };
            AppController.getInstance().addToRequestQueue(request, TAG);
        } else {
            MySnackBar.show(getString(R.string.error_no_internet));
        }
    }

    /**
     * superCatData gives the main services; serviceData gives flat rows of a category (catId under
     * superCatId) with one priced sub category (subCatId), or with none when the category itself
     * is the priced service. Such a category is listed as its own single item, so it can be added
     * like a sub category (the ids are those of the search's services).
     */
    private void parseServices(JSONObject data) throws JSONException {
        // optJSONArray returns null for a missing section, and the loop condition checks for null,
        // so an absent superCatData gives no main services and every row below is then dropped.
        JSONArray supers = data.optJSONArray("superCatData");
        for (int i = 0; supers != null && i < supers.length(); i++) {
            JSONObject obj = supers.getJSONObject(i);
            Service service = new Service();
            service.id = obj.getInt("id");
            service.parentId = obj.optString("parentId");
            service.serviceName = obj.getString("categoryName");
            service.parentServiceImg = obj.optString("parentServiceImg");
            services.add(service);
        }
        JSONArray rows = data.optJSONArray("serviceData");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject obj = rows.getJSONObject(i);
            Service service = null;
            // Linear search in which the last match wins if ids repeat.
            for (Service s : services) {
                if (s.id == obj.getInt("superCatId")) service = s;
            }
            // A row whose superCatId matches no main service is skipped.
            if (service == null) continue;
            Category category = null;
            // Rows are grouped by catId within their main service; the first row for a catId
            // creates the category and later rows add to it.
            for (Category c : service.categories) {
                if (c.id == obj.getInt("catId")) category = c;
            }
            if (category == null) {
                category = new Category();
                category.id = obj.getInt("catId");
                category.parentId = service.id;
                // The category's name comes from the first row that carries its catId.
                category.serviceName = obj.getString("catName");
                service.categories.add(category);
            }
            SubCategory subCategory = new SubCategory();
            // optString gives "" for a missing key. Example: {superCatId:3, catId:7,
            // catName:"Hair", catPrice:"20"} yields category 7 holding one item with id 7, name
            // "Hair" and price "20".
            if (obj.optString("subCatId").isEmpty()) {
                subCategory.id = category.id;
                subCategory.serviceName = category.serviceName;
                // The chained assignment gives the category and its single item the same price
                // string.
                subCategory.isPrice = category.isPrice = obj.getString("catPrice");
            } else {
                // Example: subCatId 12 with serviceName "Trim" and servicePrice "15" adds item 12
                // to category 7.
                subCategory.id = obj.getInt("subCatId");
                subCategory.serviceName = obj.getString("serviceName");
                subCategory.isPrice = obj.getString("servicePrice");
            }
            // In both branches the item's parentId is its category's id, so an item for a priced
            // category points at itself.
            subCategory.parentId = category.id;
            category.subCategories.add(subCategory);
        }
    }
}
