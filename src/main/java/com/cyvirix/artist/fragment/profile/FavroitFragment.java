/*
 * Shows the session artist's reviews as a vertical list, and a message in their place when there
 * are none. onCreate makes the review list, onCreateView wraps that same list in a ReviewAdapter,
 * and onViewCreated starts one GET whose response fills the list in place and refreshes the
 * adapter. The request carries this fragment's TAG, so onDestroy can cancel it if it is still
 * queued.
 */
package com.cyvirix.artist.fragment.profile;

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
import com.cyvirix.model.Review;
import com.cyvirix.session.Session;
import com.cyvirix.user.adapter.ReviewAdapter;
import com.cyvirix.utilities.ConnectionDetector;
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
 * The ratings tab of the artist's profile: every customer review of the session artist.
 */
public class FavroitFragment extends Fragment {
    /**
     * Tags every request queued here, so that onDestroy can cancel exactly this fragment's pending
     * requests.
     */
    public static final String TAG = FavroitFragment.class.getName();

    private Context mContext;
    private String authToken;
    private Session session;
    /**
     * Made once in onCreate and handed by reference to the adapter, so the response refills this
     * same instance instead of replacing it; a new list would leave the adapter drawing the old
     * one.
     */
    private List<Review> reviews;
    private ReviewAdapter adapter;
    private TextView tv_message;

    public FavroitFragment() {
        // Required empty public constructor
    }

    /**
     * Always sets an arguments bundle, so onCreate takes the token from it even when the value
     * passed is null.
     */
    public static FavroitFragment newInstance(String authToken) {
        FavroitFragment fragment = new FavroitFragment();
        Bundle b = new Bundle();
        b.putString("authToken", authToken);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = AppController.getInstance().getSession();
        // The session token is used only when the fragment was built without arguments, for
        // example through the empty constructor.
        authToken = getArguments() != null ? getArguments().getString("authToken") : session.getAuthToken();
        reviews = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favroit, container, false);
        tv_message = view.findViewById(R.id.tv_message);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The list does not dispatch nested scroll events to a nested-scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new ReviewAdapter(mContext, reviews);
        recyclerView.setAdapter(adapter);
        SetFont.setfontRagular(tv_message, mContext);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getReviews();
    }

    @Override
    public void onDestroy() {
        // A cancelled Volley request never delivers to its listeners, so cancelling before super
        // ensures no response touches tv_message or the adapter after the fragment is destroyed.
        AppController.getInstance().cancelPendingRequests(TAG);
        super.onDestroy();
    }

    private void getReviews() {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            // The artist id comes from the session, not from the arguments, while the header uses
            // the token resolved in onCreate.
            StringRequest request = new StringRequest(Request.Method.GET, HttpBasicUrl.URL + "appointment/getReviewRating?artistId=" + session.getUserId(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    System.out.println("#" + response);
                    try {
                        JSONObject object = new JSONObject(response);
                        String status = object.getString("status");
                        String message = object.getString("message");
                        // Cleared before the status is checked, so a non-success reply also
                        // empties the list and falls through to showing the server's message.
                        reviews.clear();
                        if (status.equalsIgnoreCase("success")) {
                            JSONArray array = object.getJSONArray("ratingreview");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                Review review = new Review();
                                // A missing id becomes 0 and a missing image or artist name
                                // becomes an empty string. A missing rating, comments or userName
                                // throws JSONException, which jumps to the catch and skips the
                                // message and the adapter refresh below.
                                review.id = obj.optInt("id");
                                review.rating = obj.getString("rating");
                                review.comments = obj.getString("comments");
                                review.userName = obj.getString("userName");
                                review.userImage = obj.optString("userImage");
                                review.artistName = obj.optString("artistName");
                                review.artistImage = obj.optString("artistImage");
                                reviews.add(review);
                            }
                        }
                        // With a success reply holding 3 entries, the text is cleared and hidden.
                        // With 0 entries, or any non-success status, the server's message is
                        // shown.
                        tv_message.setText(reviews.isEmpty() ? message : "");
                        tv_message.setVisibility(reviews.isEmpty() ? View.VISIBLE : View.GONE);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    tv_message.setText(R.string.artist_screens_no_review);
                    HttpBasicUrl.handleError(mContext, error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("authToken", authToken);
                    return headers;
                }
            };
            AppController.getInstance().addToRequestQueue(request, TAG);
        } else {
            MySnackBar.show(getString(R.string.error_no_internet));
        }
    }
}
