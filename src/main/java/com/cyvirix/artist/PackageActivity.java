/*
 * Shows the list of subscription packages in a two-column grid. onCreate sets up the session, the
 * circular profile image and an AdapterPackages bound to packageList, then calls getPackages.
 * getPackages GETs every package with the session's auth token. A success reply clears and refills
 * the same list the adapter holds and notifies the adapter. A non-success status shows the server
 * message, and a network error or no connection shows a snackbar.
 */
package com.cyvirix.artist;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.artist.adapter.AdapterPackages;
import com.cyvirix.model.AddOns;
import com.cyvirix.model.Package;
import com.cyvirix.session.Session;
import com.cyvirix.utilities.ConnectionDetector;
import com.cyvirix.utilities.DisplayProgress;
import com.cyvirix.utilities.MySnackBar;
import com.cyvirix.webservice.HttpBasicUrl;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageActivity extends AppCompatActivity {

    /**
     * The adapter holds this same list object, so the list is cleared and refilled in place rather
     * than replaced.
     */
    private List<Package> packageList;
    private Session session;
    private AdapterPackages adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pakage);

        session = new Session(this);
        packageList = new ArrayList<>();

        CircleImageView iv_profile = this.findViewById(R.id.profileImage);

        // _60sdp is converted to pixels and truncated to int. The same value is used for both
        // sides, so the photo is resized into a square and centered inside it.
        int width = (int) getResources().getDimension(R.dimen._60sdp);
        Picasso.with(this).load(session.getProfileImage()).centerInside().resize(width, width).into(iv_profile);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Every third position takes both columns: positions 0, 3 and 6 span 2, while 1
                // and 2, or 4 and 5, share a row. That gives one wide card, then two half-width
                // cards, repeating.
                return position % 3 == 0 ? 2 : 1;
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(gridLayoutManager);
        // This screen lists plans only, so a plan's detail offers no add-ons.
        adapter = new AdapterPackages(this, packageList, new ArrayList<AddOns>());
        recyclerView.setAdapter(adapter);

        // Called after the adapter is attached, so notifyDataSetChanged in the reply reaches the
        // RecyclerView.
        getPackages();
    }

    private void getPackages() {
        if (ConnectionDetector.isConnectingToInternet(this)) {
            DisplayProgress.DisplayLoader(this);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, HttpBasicUrl.BASE_URL + "service/package/getAllPackages",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            System.out.println("#" + response);
                            // Hidden before parsing, so the loader goes away even when the body is
                            // not valid JSON.
                            DisplayProgress.HideLoader(PackageActivity.this);
                            JSONObject jsonObject = null;
                            String message = "";
                            String status = "";
                            try {
                                jsonObject = new JSONObject(response);
                                Log.d("", response);
                                // The app-wide artistList is cleared on every parsed reply, before
                                // the status is looked at.
                                AppController.artistList.clear();
                                status = jsonObject.getString("status");
                                message = jsonObject.getString("message");

                                if (status.equalsIgnoreCase("success")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("packages");
                                    // Cleared only on success, so a failure status keeps the rows
                                    // already shown.
                                    packageList.clear();
                                    // Every field is read with a getX call, so a package missing
                                    // any of these keys throws JSONException. The loop then stops,
                                    // packages already added stay in the list, and
                                    // notifyDataSetChanged is skipped.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject pkgObject = jsonArray.getJSONObject(i);
                                        Package pkg = new Package();
                                        pkg.id = pkgObject.getInt("id");
                                        pkg.PLAN_NAME = pkgObject.getString("pkgName");
                                        pkg.NO_OF_PORTFOLIO = pkgObject.getInt("noOfPortfolio");
                                        pkg.NO_OF_AVATAR = pkgObject.getInt("noOfAvatar");
                                        pkg.NO_OF_ADDRESS = pkgObject.getInt("noOfAddress");
                                        pkg.PLAN_PRICE = pkgObject.getDouble("pkgPrice");
                                        pkg.MONTH_OF_DURATION = pkgObject.getInt("monthOfPlan");
                                        // Commission is kept as the string the server sent.
                                        pkg.commision = pkgObject.getString("commission");

                                        packageList.add(pkg);
                                    }
                                    adapter.notifyDataSetChanged();
                                } else {
                                    MySnackBar.show(message);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DisplayProgress.HideLoader(PackageActivity.this);
                    // Any Volley error shows this same fixed message.
                    MySnackBar.show("Something went wrong please try again later.");
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> header = new HashMap<>();
                    header.put("authToken", session.getAuthToken());
                    return header;
                }
            };
            // Sets a 60-second first timeout and up to 4 retries. With a backoff multiplier of 1,
            // Volley doubles the timeout on each retry, so the attempts wait 60, 120, 240, 480 and
            // 960 seconds.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 4, 1f));
            AppController.getInstance().addToRequestQueue(stringRequest);
        } else {
            MySnackBar.show(getString(R.string.error_no_internet));
        }
    }

}
