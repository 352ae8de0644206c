/*
 * Shows two promotional coupons, one for new users and one for existing users, loaded from the
 * server. onViewCreated binds the adapter to packageList and starts a GET request. A success reply
 * is parsed on a background AsyncTask that refills packageList, and onPostExecute then hides the
 * loader and refreshes the adapter. While the screen is up, the activity's back button is shown
 * and its profile image hidden, and onDestroy hides the back button again.
 */
package com.cyvirix.user;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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
import com.cyvirix.model.Package;
import com.cyvirix.session.Session;
import com.cyvirix.user.adapter.AdapterUserPromoPackages;
import com.cyvirix.utilities.ConnectionDetector;
import com.cyvirix.utilities.DisplayProgress;
import com.cyvirix.utilities.MySnackBar;
import com.cyvirix.webservice.HttpBasicUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoPackageUserFragment extends Fragment {

    private AdapterUserPromoPackages adapterPkg;
    private Session session;
    /**
     * Shared with adapterPkg and refilled in place by AsyncTaskRunner, so the adapter shows the
     * new items once notifyDataSetChanged runs.
     */
    private List<Package> packageList;
    private ImageView iv_backBtn;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        packageList = new ArrayList<>();
        session = AppController.getInstance().getSession();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // These are views in the activity's layout, reached through getActivity(). The back button
        // reference is kept so onDestroy can hide it.
        iv_backBtn=getActivity().findViewById(R.id.iv_backBtn);
        iv_backBtn.setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.profileImage).setVisibility(View.GONE);

        View view= inflater.inflate(R.layout.fragment_promotional_package,container,false);
        //take focus and consume clicks so views behind this fragment don't receive them
        view.setFocusableInTouchMode(true);
        view.setClickable(true);
        view.requestFocus();
        return  view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView= view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager= new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapterPkg= new AdapterUserPromoPackages(getActivity(), packageList);
        recyclerView.setAdapter(adapterPkg);
        getPromotionalPackages(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(iv_backBtn!=null)
        {
            iv_backBtn.setVisibility(View.GONE);
        }
    }

    private void getPromotionalPackages(final Context context) {
        // Without a connection no loader is shown, and only a snackbar reports the problem.
        if (ConnectionDetector.isConnectingToInternet(context)) {
            // The loader shown here is hidden on each exit path: a non-success status, a JSON
            // error, a network error, or the AsyncTask finishing or being cancelled.
            DisplayProgress.DisplayLoader(context);
            StringRequest jsonObjReq = new StringRequest(Request.Method.GET, HttpBasicUrl.BASE_URL + "service/package/promoPackage",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            System.out.println("#"+response);
                            try {
                                JSONObject object = new JSONObject(response);
                                String status = object.getString("status");
                                String message = object.getString("message");
                                // Only the status is checked here, and the full response string is
                                // parsed again in the background task.
                                if (status.equalsIgnoreCase("success")) {
                                    new AsyncTaskRunner().execute(response);
                                } else {
                                    MySnackBar.show(message);
                                    DisplayProgress.HideLoader(context);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                DisplayProgress.HideLoader(context);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            DisplayProgress.HideLoader(context);
                            // Showing the error to the user is left to HttpBasicUrl.handleError.
                            HttpBasicUrl.handleError(context,error);
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("authToken", session.getAuthToken());
                    return headers;
                }
            };
            // 5000 * 12 gives a 60 000 ms initial timeout, with up to 4 retries and a backoff
            // multiplier of 1.0.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(5000 * 12, 4, (float) 1.0));
            AppController.getInstance().addToRequestQueue(jsonObjReq);
        } else {
            MySnackBar.show(getString(R.string.error_no_internet));
        }
    }

    private class AsyncTaskRunner extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... s) {
            Package p;
            try {
                // s[0] is the raw response string passed to execute.
                JSONObject jsonObject = new JSONObject(s[0]);
                JSONObject packages;
                JSONObject subObj;

                packages = jsonObject.getJSONObject("promopackages");
                // The list is cleared only after promopackages is found, so a reply lacking that
                // object leaves the old list as it was.
                packageList.clear();

                // Two fixed keys become two items, with the new-user coupon first. If this first
                // key is missing the exception leaves the list empty, and if the second is missing
                // only the first item remains.
                subObj=packages.getJSONObject("freshUserCouponData");
                p= new Package();
                p.id = subObj.getInt("id");
                p.code = subObj.getString("code");
                p.DISCOUNT = subObj.getInt("discount");
                // optString lets content and title be absent without failing, whereas a missing
                // id, code or discount throws and stops the parse.
                p.content = subObj.optString("content");
                p.metatitle = subObj.optString("title");
                packageList.add(p);

                subObj=packages.getJSONObject("existingUserCouponData");
                p= new Package();
                p.id = subObj.getInt("id");
                p.code = subObj.getString("code");
                p.DISCOUNT = subObj.getInt("discount");
                p.content = subObj.optString("content");
                p.metatitle = subObj.optString("title");
                packageList.add(p);

            } catch (JSONException e) {
                // JSON errors are caught here, so onPostExecute still runs and hides the loader.
                e.printStackTrace();
            }
            return "";
        }
        @Override
        protected void onPostExecute(String result) {
            DisplayProgress.HideLoader(getActivity());
            adapterPkg.notifyDataSetChanged();
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            DisplayProgress.HideLoader(getActivity());
        }

        @Override
        protected void onProgressUpdate(String... text) {
        }
    }

}
