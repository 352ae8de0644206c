/*
 * Fetches the full service tree from the category/getServicesList endpoint, sending the session's
 * authToken header, and shows it through a ServiceAdapter. The response is parsed three levels
 * deep, from services to categories to subcategories, into the allServices list the adapter was
 * given, so one notifyDataSetChanged publishes it. Tapping a service opens CategoryActivity with
 * that Service serialized into the intent, and the same tree is browsed and selected there.
 * onDestroy calls the static UserHomeFragment.updateService, and back always returns to a newly
 * started UserMainActivity.
 */
package com.cyvirix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.enums.ServiceType;
import com.cyvirix.model.Category;
import com.cyvirix.model.Service;
import com.cyvirix.model.SubCategory;
import com.cyvirix.session.Session;
import com.cyvirix.user.UserHomeFragment;
import com.cyvirix.user.UserMainActivity;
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

public class ServiceActivity extends AppCompatActivity  implements View.OnClickListener {
    public static String TAG = ServiceActivity.class.getName();
    /**
     * Owned here and handed to the adapter by reference; only getAllService appends to it, and it
     * runs once, from onCreate.
     */
    private final List<Service> allServices = new ArrayList<>();
    /**
     * Read from the optional artistId extra and stays null when that extra is absent.
     */
    private String artistId;

    private Session session;

    private ServiceAdapter adapter;
    private Service service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_service);

        ImageView iv_backBtn = findViewById(R.id.iv_backBtn);
        ImageView iv_done = findViewById(R.id.iv_done);
        iv_backBtn.setOnClickListener(this);
        // Hidden for the whole life of this screen; nothing here shows it again.
        iv_done.setVisibility(View.GONE);
        TextView tv_title = findViewById(R.id.actionBarTitle);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new ServiceAdapter(this,allServices, ServiceType.ALL_SERVICES);
        // Row taps arrive through this listener with the tapped Service already resolved.
        adapter.setiListItemClickListener(new ServiceAdapter.IListItemClickListener() {
            @Override
            public void onListItemClicked(Service service) {
                Intent intent = new Intent(ServiceActivity.this,CategoryActivity.class);
                // The whole Service, with its parsed categories and subcategories, travels as a
                // serializable extra that CategoryActivity reads under the same "service" key.
                intent.putExtra("service",service);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            }
        });

        recyclerView.setAdapter(adapter);
        // Stops a multi-finger touch from reaching two rows at once, so one gesture cannot start
        // two CategoryActivity screens.
        recyclerView.setMotionEventSplittingEnabled(false);
        SetFont.setfontMedium(tv_title,this);

        session = new Session(this);

        // Extra
        if (getIntent()!=null && getIntent().hasExtra("artistId")){
            artistId = getIntent().getStringExtra("artistId");
        }

        // get all service from webservice
        getAllService();
    }

    @Override
    public void onClick(View view) {
       final int id =  view.getId();
       if (id == R.id.iv_backBtn){
           onBackPressed();
       }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including one caused by a configuration change, and calls the
        // home fragment's static updateService.
        UserHomeFragment.updateService();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    /**
     * Called once, from onCreate. When offline it only shows a snackbar: no request is queued and
     * the list stays empty.
     */
    private void getAllService() {

        //check Internet connection
        if (ConnectionDetector.isConnectingToInternet(this)) {
            //display progress
            DisplayProgress.DisplayLoader(this);

            // A GET with no parameters; the auth header is the only per-user input.
            StringRequest strReq = new StringRequest(Request.Method.GET, HttpBasicUrl.URL + "category/getServicesList",
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            System.out.println("#" +response);
                            // display progress hide
                            DisplayProgress.HideLoader(ServiceActivity.this);
                            try {
                                JSONObject mainObj =  new JSONObject(response);
                                Log.d("",response);

                                String status = mainObj.getString("status");
                                String msg = mainObj.getString("message");
                                // Any status other than "success", compared case-insensitively,
                                // shows the server's message and leaves the list unchanged.
                                if (status.equalsIgnoreCase("success")) {

                                    JSONArray jArray = mainObj.getJSONArray("serviceData");
                                    for(int i = 0; i < jArray.length(); i++) {
                                        JSONObject topObj = jArray.getJSONObject(i);

                                        Service service = new Service();
                                        // Every field read here is required: a missing key throws
                                        // JSONException, which ends the loop, keeps the services
                                        // already added and skips notifyDataSetChanged.
                                        service.id = topObj.getInt("id");
                                        // parentId is kept as a string for services but read as an
                                        // int for categories and subcategories.
                                        service.parentId = topObj.getString("parentId");
                                        service.serviceName = topObj.getString("serviceName");
                                        service.isPrice = topObj.getString("isPrice");
                                        service.parentServiceImg = topObj.getString("parentServiceImg");

                                        // get all categories
                                        if (topObj.has("subCategory")){
                                            // Reached only when the subCategory key exists;
                                            // without it, the service's categories field is never
                                            // assigned.
                                            JSONArray jCategories = topObj.getJSONArray("subCategory");
                                            List<Category> categories = new ArrayList<>();

                                            for (int categoryIndex = 0; categoryIndex < jCategories.length(); categoryIndex++) {
                                                JSONObject categoryObj = jCategories.getJSONObject(categoryIndex);

                                                Category category = new Category();
                                                category.id = categoryObj.getInt("id");
                                                category.parentId = categoryObj.getInt("parentId");
                                                category.serviceName = categoryObj.getString("serviceName");
                                                category.isPrice = categoryObj.getString("isPrice");
                                                // get all subcategories
                                                if (categoryObj.has("subCategory")){

                                                    // Reached only when the key exists; otherwise
                                                    // subCategories keeps its default, and
                                                    // CategoryActivity treats null or empty as a
                                                    // selectable leaf.
                                                    JSONArray jSubCategories = categoryObj.getJSONArray("subCategory");
                                                    List<SubCategory> subCategories = new ArrayList<>();

                                                    for (int subCategoryIndex = 0; subCategoryIndex< jSubCategories.length(); subCategoryIndex++){
                                                        JSONObject subCategoryObj = jSubCategories.getJSONObject(subCategoryIndex);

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
                                                // Reassigns the same list on each pass; with an
                                                // empty subCategory array the loop never runs, so
                                                // service.categories is not set.
                                                service.categories = categories;
                                            }
                                        }

                                        // Every parsed service is added, with or without
                                        // categories.
                                        allServices.add(service);
                                    }
                                    // One refresh after the whole tree is built; the adapter was
                                    // given this same list object, so no copy is passed.
                                    adapter.notifyDataSetChanged();

                                } else {
                                    MySnackBar.show(msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            DisplayProgress.HideLoader(ServiceActivity.this);
                            // The loader is hidden before the shared error handler runs, so the
                            // screen is not left blocked on any failure.
                            HttpBasicUrl.handleError(ServiceActivity.this,error);
                        }
                    }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headerParams = new HashMap<String, String>();
                    // Read when Volley asks for headers, so the token held in the session at send
                    // time is the one sent.
                    headerParams.put("authToken", session.getAuthToken() );
                    return headerParams;
                }
            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq, TAG);
        } else {
            // if not connect with Internet
            MySnackBar.show(getString(R.string.error_no_internet));
        }
    }

    @Override
    public void onBackPressed() {
        // Back always lands on a newly started UserMainActivity rather than on whatever screen was
        // below; one already below is cleared, so the main screen is not stacked twice.
        super.onBackPressed();
        startActivity(new Intent(ServiceActivity.this, UserMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        finish();
    }
}
