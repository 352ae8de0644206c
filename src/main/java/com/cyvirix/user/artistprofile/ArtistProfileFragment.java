/*
 * Builds the profile screen from the Artist passed in the arguments. The header fields come from
 * that object, the addresses from a child AddressFragment added once, and the reviews from
 * appointment/getReviewRating into a list shared with ReviewAdapter. The host activity must
 * implement BasicOperation, which handles going back and pushing SendRequestFragment into
 * R.id.container. onCreate publishes the artist on AppController before the child fragment is
 * created. Review requests are tagged with TAG and cancelled in onDestroy.
 */
package com.cyvirix.user.artistprofile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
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
import com.cyvirix.chat.ChatActivity;
import com.cyvirix.model.Artist;
import com.cyvirix.model.Review;
import com.cyvirix.model.UserInfo;
import com.cyvirix.session.Session;
import com.cyvirix.user.SendRequestFragment;
import com.cyvirix.user.adapter.ReviewAdapter;
import com.cyvirix.utilities.AppUtility;
import com.cyvirix.utilities.ConnectionDetector;
import com.cyvirix.utilities.DisplayProgress;
import com.cyvirix.utilities.MySnackBar;
import com.cyvirix.utilities.SetFont;
import com.cyvirix.webservice.HttpBasicUrl;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The profile of an artist found by the search: picture, name, rating, distance and address from
 * the search result, the artist's addresses (AddressFragment) and reviews, a chat button and the
 * way to book (SendRequestFragment). It has its own header, because ArtistListFragment keeps the
 * activity's bar hidden.
 */
public class ArtistProfileFragment extends Fragment {
    /**
     * Tag of the review request, so onDestroy can cancel it.
     */
    private static final String TAG = ArtistProfileFragment.class.getName();
    /**
     * The context given in onAttach; used for fonts, Picasso, the loader and the chat intent.
     */
    private Context mContext;
    /**
     * The host, set in onAttach and cleared in onDetach.
     */
    private BasicOperation mListener;
    private Session session;
    private Artist artist;
    /**
     * The same list instance is handed to the adapter and only cleared and refilled, never
     * replaced, so notifyDataSetChanged shows the new rows.
     */
    private List<Review> reviews;
    private ReviewAdapter adapter;
    private TextView tv_noReview;

    /**
     * The artist travels in the arguments bundle, so it is still there when the system recreates
     * the fragment.
     */
    public static ArtistProfileFragment newInstance(Artist artist) {
        ArtistProfileFragment fragment = new ArtistProfileFragment();
        Bundle args = new Bundle();
        args.putSerializable("artist", artist);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Attaching to a host that does not implement BasicOperation fails at once with a
        // RuntimeException, rather than later on a button tap.
        if (context instanceof BasicOperation) {
            mListener = (BasicOperation) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement BasicOperation");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host here keeps a detached fragment from holding on to its old activity.
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = AppController.getInstance().getSession();
        reviews = new ArrayList<>();
        // Arguments are set only by newInstance, so the fragment must be created through it.
        artist = (Artist) getArguments().getSerializable("artist");
        // AddressFragment reads the artist id from here.
        AppController.artist = artist;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_artist_profile, container, false);

        TextView actionBarTitle = view.findViewById(R.id.actionBarTitle);
        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_distance = view.findViewById(R.id.tv_distance);
        TextView tv_address = view.findViewById(R.id.tv_address);
        TextView tv_bookBtn = view.findViewById(R.id.tv_bookBtn);
        RatingBar ratingBar = view.findViewById(R.id.ratingBar);
        ImageView iv_artistImage = view.findViewById(R.id.iv_artistImage);
        tv_noReview = view.findViewById(R.id.tv_noReview);

        SetFont.setfontSemiBold(actionBarTitle, mContext);
        SetFont.setfontSemiBold(tv_name, mContext);
        SetFont.setfontRagular(tv_distance, mContext);
        SetFont.setfontLight(tv_address, mContext);
        SetFont.setfontMedium(tv_bookBtn, mContext);

        tv_name.setText(artist.name);
        // For example, a distance formatted by AppUtility.DecimalFormat as "2.5" shows as "2.5
        // Km".
        tv_distance.setText(String.format("%s Km", AppUtility.DecimalFormat(artist.distance)));
        tv_address.setText(artist.address);
        // artist.rating must hold a number such as "4.5"; Float.parseFloat turns it into the bar's
        // value.
        ratingBar.setRating(Float.parseFloat(artist.rating));
        if (artist.profileImage != null && !artist.profileImage.isEmpty()) {
            // A non-empty picture address is loaded square at the avatar_large size,
            // centre-cropped; otherwise the layout's own image stays.
            int size = (int) getResources().getDimension(R.dimen.avatar_large);
            Picasso.with(mContext).load(artist.profileImage).centerCrop().resize(size, size).into(iv_artistImage);
        }

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The review list does not scroll on its own, so it moves with the page around it.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new ReviewAdapter(mContext, reviews);
        recyclerView.setAdapter(adapter);

        // Only on first creation; after recreation the child fragment manager restores
        // AddressFragment, and replacing it again would rebuild it without need.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.containerAddress, AddressFragment.newInstance(session.getAuthToken()))
                    .commit();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.iv_backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back is left to the host activity.
                mListener.fragmentOnBackPressed();
            }
        });

        view.findViewById(R.id.iv_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a chat id the artist has never opened the chat, so there is no one to
                // talk to yet.
                if (artist.chatId == null || artist.chatId.isEmpty()) {
                    MySnackBar.show(getString(R.string.msg_chat_unavailable));
                    return;
                }
                // The chat partner is built from the artist: chatId becomes the uid and
                // firebaseToken the device token.
                UserInfo info = new UserInfo();
                info.uid = artist.chatId;
                info.fullName = artist.name;
                info.userImage = artist.profileImage;
                info.deviceToken = artist.firebaseToken;

                Intent intent = new Intent(mContext, ChatActivity.class);
                intent.putExtra("userInfo", info);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.tv_bookBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host pushes the booking screen, with the artist and the auth token, into the
                // activity's R.id.container.
                mListener.addFragment(SendRequestFragment.newInstance(artist, session.getAuthToken()), true, R.id.container);
            }
        });

        // Runs on every view creation, so returning to this fragment reloads the reviews.
        getReviews();
    }

    @Override
    public void onDestroy() {
        AppController.getInstance().cancelPendingRequests(TAG);
        super.onDestroy();
    }

    /**
     * All reviews of the artist: getReviewRating without an appointment id.
     */
    private void getReviews() {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            DisplayProgress.DisplayLoader(mContext);
            // A GET with the artist id in the query string and the session's authToken header.
            StringRequest request = new StringRequest(Request.Method.GET, HttpBasicUrl.URL + "appointment/getReviewRating?artistId=" + artist.id,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            System.out.println("#" + response);
                            DisplayProgress.HideLoader(mContext);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // optJSONArray gives null when the key is missing; the loop
                                // condition then adds no rows and the empty message shows.
                                JSONArray array = jsonObject.optJSONArray("ratingreview");
                                // Cleared before refilling, so a reload does not duplicate rows.
                                reviews.clear();
                                for (int i = 0; array != null && i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    Review review = new Review();
                                    review.id = obj.optInt("id");
                                    // A review without a rating gets "0".
                                    review.rating = obj.optString("rating", "0");
                                    review.comments = obj.optString("comments");
                                    review.userName = obj.optString("userName");
                                    review.userImage = obj.optString("userImage");
                                    reviews.add(review);
                                }
                            } catch (JSONException e) {
                                // On a parse error the rows added before it stay, and the adapter
                                // is still refreshed below.
                                e.printStackTrace();
                            }
                            adapter.notifyDataSetChanged();
                            // The empty message shows exactly when no review was read.
                            tv_noReview.setVisibility(reviews.isEmpty() ? View.VISIBLE : View.GONE);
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
                    headers.put("authToken", session.getAuthToken());
                    return headers;
                }
            };
            AppController.getInstance().addToRequestQueue(request, TAG);
        } else {
            // Without a connection nothing is requested and the list keeps what it had.
            MySnackBar.show(getString(R.string.error_no_internet));
        }
    }
}
