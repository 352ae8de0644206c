/*
 * Shows the public service catalogue from the server and sends the visitor to LoginActivity when
 * they pick a service or tap the title. onCreate wires the back button, the title and a
 * RecyclerView whose adapter reads the shared allServices list, then calls getAllService once.
 * getAllService fetches the catalogue with a Volley GET, rebuilds allServices in place from the
 * nested JSON and notifies the adapter. The adapter shows whatever that field holds at the time of
 * the last notify.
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
import com.cyvirix.user.adapter.ServiceListAdapter;
import com.cyvirix.utilities.ConnectionDetector;
import com.cyvirix.utilities.DisplayProgress;
import com.cyvirix.utilities.MySnackBar;
import com.cyvirix.utilities.SetFont;
import com.cyvirix.webservice.HttpBasicUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceListActivity extends AppCompatActivity implements
        View.OnClickListener {

    public static String TAG = ServiceListActivity.class.getName();
    private TextView actionBarTitle;

    private String artistId;

    /**
     * Backing list handed to the adapter by reference. getAllService clears and refills it in
     * place, which is why it is final and never reassigned; a new list object would not reach the
     * adapter.
     */
    private final List<Service> allServices = new ArrayList<>();

    private ServiceListAdapter adapter;

    private Session session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_list);
        ImageView iv_backButton = (ImageView) findViewById(R.id.iv_backBtn);
        iv_backButton.setOnClickListener(this);

        actionBarTitle = (TextView) findViewById(R.id.login_text);

        actionBarTitle.setOnClickListener(this);

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView1);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is built over allServices while the list is still empty, so rows appear only
        // after notifyDataSetChanged in getAllService.
        adapter = new ServiceListAdapter(this,allServices, ServiceType.ALL_SERVICES);

        // Tapping a row opens LoginActivity with the chosen Service under the "service" extra.
        // CLEAR_TOP closes any activities above an existing LoginActivity in the task instead of
        // stacking another copy.
        adapter.setiListItemClickListener(new ServiceListAdapter.IListItemClickListener() {

            @Override
            public void onListItemClicked(Service service) {
                Intent intent = new Intent(ServiceListActivity.this,
                        LoginActivity.class);
                intent.putExtra("service", service);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_from_right,
                        R.anim.exit_to_left);

            }
        });

        recyclerView.setAdapter(adapter);

        // Turning off motion event splitting keeps a second finger from reaching another row while
        // one row is being touched, so two rows can't each start LoginActivity at the same time.
        recyclerView.setMotionEventSplittingEnabled(false);
        SetFont.setfontMedium(actionBarTitle, ServiceListActivity.this);
        session = new Session(ServiceListActivity.this);

        // artistId is set only when the launching intent carries that extra; otherwise it stays
        // null.
        if(getIntent() != null){
            if(getIntent().hasExtra("artistId")){
                artistId = getIntent().getStringExtra("artistId");
            }
        }

        // The catalogue is requested once per creation and nothing reloads it later, so a start
        // without a connection leaves the list empty.
        getAllService();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_backBtn:
                finish();
                break;

            // With an empty catalogue (offline, failed or not yet loaded), the first tap only
            // makes the title unclickable. Once services exist, the tap opens LoginActivity
            // without any "service" extra, unlike a row tap.
            case R.id.login_text:
                if (allServices.isEmpty()) {
                    actionBarTitle.setClickable(false);
                } else {
                    Intent intent = new Intent(ServiceListActivity.this,
                            LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter_from_right,
                            R.anim.exit_to_left);
                }
                break;

            default:
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Plays the reverse of the slide used when opening LoginActivity. Every finish() call goes
     * through here, including the one from the back button.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    /**
     * Shows a loader and then sends the GET. Both the success and the error listener hide the
     * loader, so it does not stay up after the request ends. When there is no connection, no
     * request is sent and only a snackbar is shown.
     */
    private void getAllService() {

        boolean connected = ConnectionDetector.isConnectingToInternet(ServiceListActivity.this);
        if (connected) {
            DisplayProgress.DisplayLoader(ServiceListActivity.this);

            StringRequest getRequest = new StringRequest(Request.Method.GET, HttpBasicUrl.URL + "newchange/getServicesList",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            System.out.println("#" + response);
                            DisplayProgress.HideLoader(ServiceListActivity.this);
                            try {
                                JSONObject json = new JSONObject(response);
                                Log.d("", response);

                                String status = json.getString("status");
                                String message = json.getString("message");

                                // The list is emptied before the status check, so a reply that is
                                // not "success" also drops any old rows from the field.
                                allServices.clear();
                                if (status.equalsIgnoreCase("success")) {

                                    // Each array entry becomes one Service. A missing required key
                                    // such as id or serviceName throws JSONException, which lands
                                    // in the catch below and skips the rest of the parse.
                                    JSONArray serviceData = json.getJSONArray("serviceData");

                                    for(int i=0 ; i<serviceData.length(); i++) {

                                        JSONObject obj = serviceData.getJSONObject(i);

                                        Service service = new Service();
                                        service.id = obj.getInt("id");
                                        service.parentId = obj.getString("parentId");
                                        service.serviceName = obj.getString("serviceName");
                                        service.isPrice = obj.getString("isPrice");
                                        service.parentServiceImg = obj.getString("parentServiceImg");

                                        // Nesting goes up to three levels: a service's
                                        // "subCategory" array holds Category objects, and each of
                                        // those may hold its own "subCategory" array of
                                        // SubCategory objects. Either level may be absent, and
                                        // then the matching field is not assigned here.
                                        if(obj.has("subCategory")) {

                                            JSONArray subCategories = obj.getJSONArray("subCategory");

                                            List<Category> categories = new ArrayList<>();

                                            for(int j=0; j< subCategories.length(); j++) {

                                                JSONObject categoryJson = subCategories.getJSONObject(j);

                                                Category category = new Category();
                                                category.id = categoryJson.getInt("id");
                                                // Category and SubCategory read parentId as an int,
                                                // while Service reads it as a string. The server
                                                // must send a numeric value here, or getInt throws.
                                                category.parentId = categoryJson.getInt("parentId");
                                                category.serviceName = categoryJson.getString("serviceName");
                                                category.isPrice = categoryJson.getString("isPrice");

                                                if(categoryJson.has("subCategory")) {

                                                    JSONArray subCats = categoryJson.getJSONArray("subCategory");

                                                    List<SubCategory> subCategoryList = new ArrayList<>();

                                                    for(int k=0; k<subCats.length(); k++) {

                                                        JSONObject subCatJson = subCats.getJSONObject(k);

                                                        SubCategory subCategory = new SubCategory();
                                                        subCategory.id = subCatJson.getInt("id");
                                                        subCategory.parentId = subCatJson.getInt("parentId");
                                                        subCategory.serviceName = subCatJson.getString("serviceName");
                                                        subCategory.isPrice = subCatJson.getString("isPrice");

                                                        subCategoryList.add(subCategory);
                                                    }

                                                    category.subCategories = subCategoryList;

                                                }

                                                categories.add(category);

                                                // service.categories is set to the same list on
                                                // every pass, so after the loop it holds all
                                                // categories. It stays unassigned when the
                                                // "subCategory" array is empty.
                                                service.categories = categories;
                                            }
                                        }

                                        allServices.add(service);

                                    }

                                    // A single notify after the whole array is parsed redraws all
                                    // rows at once.
                                    adapter.notifyDataSetChanged();

                                } else {
                                    // On a reply other than "success", the server's own message is
                                    // shown instead of rows.
                                    MySnackBar.show(message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    DisplayProgress.HideLoader(ServiceListActivity.this);
                    // Error reporting is delegated to HttpBasicUrl.handleError, and allServices is
                    // left unchanged.
                    HttpBasicUrl.handleError(ServiceListActivity.this, volleyError);

                }
            }) {
            };
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(getRequest,
                    TAG);

        } else {
            MySnackBar.show(getString(R.string.error_no_internet));
        }
    }

}
