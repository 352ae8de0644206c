/*
 * Lets the user rate and review an artist after an appointment, with the artist and appointment
 * ids read from the launching intent. Tapping submit checks that a star rating and some text are
 * present, then calls giveReview. giveReview POSTs both to the server with the session auth token
 * as a header. A response with status "success" locks the form so the same review cannot be sent
 * again.
 */
package com.cyvirix.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.utilities.ConnectionDetector;
import com.cyvirix.utilities.DisplayProgress;
import com.cyvirix.utilities.MySnackBar;
import com.cyvirix.webservice.HttpBasicUrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewActivity extends AppCompatActivity {

    /**
     * Used as the Volley request tag when the review request is queued.
     */
    public static String TAG = ReviewActivity.class.getName();
    TextView tv_submit;
    RatingBar ratingBar;
    EditText ed_review;
    /**
     * Both ids stay null if the intent lacks the extras, and are sent as they are in the request
     * parameters.
     */
    String artistId;
    String appointmentId;
    String authToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);

        Intent intent = getIntent();
        if (intent != null) {
            artistId = intent.getStringExtra("artistId");
            appointmentId = intent.getStringExtra("appointmentId");
        }

        // Read once at creation and reused as the authToken header on every submit from this
        // screen.
        authToken = AppController.getInstance().getSession().getAuthToken();

        tv_submit = (TextView) findViewById(R.id.tv_submit);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        ed_review = (EditText) findViewById(R.id.ed_review);
        ImageView iv_backBtn = (ImageView) findViewById(R.id.iv_backBtn);

        iv_backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The cast truncates the float rating, so 3.5 stars are sent as "3" and a lone
                // half star becomes 0, which the next check rejects.
                int rating = (int) ratingBar.getRating();
                if (rating <= 0) {
                    Toast.makeText(ReviewActivity.this, "Rate this artist.",
                            Toast.LENGTH_SHORT).show();
                } else if (ed_review.getText().toString().equals("")) {
                    Toast.makeText(ReviewActivity.this, "Give a review.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    giveReview(ed_review.getText().toString().trim(), "" + rating);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Adds a left-to-right slide to the normal back behaviour; the back icon routes through
        // this method, so it gets the same transition.
        overridePendingTransition(R.anim.enter_from_left,R.anim.exit_to_right);
    }

    private void giveReview(String comment, String rating) {
        // When offline, only a snackbar is shown and nothing is queued.
        if (ConnectionDetector.isConnected()) {
            DisplayProgress.DisplayLoader(ReviewActivity.this);
            StringRequest jr = new StringRequest(Request.Method.POST, HttpBasicUrl.BASE_URL + "service/appointment/saveReviewRating",
                    new Response.Listener<String>() {
                        public void onResponse(String response) {
                            System.out.println("#" + response);
                            DisplayProgress.HideLoader(ReviewActivity.this);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // The shared artist list is cleared on any response that parses as
                                // JSON, before its fields are read.
                                AppController.artistList.clear();
                                String message = jsonObject.getString("message");
                                String status = jsonObject.getString("status");
                                MySnackBar.show(message);
                                // On success the submit button is hidden, the text box disabled
                                // and the rating bar made read-only, so the form cannot be
                                // submitted again.
                                if (status.equalsIgnoreCase("success")) {
                                    tv_submit.setVisibility(View.GONE);
                                    ed_review.setEnabled(false);
                                    ratingBar.setIsIndicator(true);
                                }
                            } catch (JSONException e) {
                                // If the body is not valid JSON or lacks "message" or "status",
                                // the loader is already hidden and the user sees no message.
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError volleyerror) {
                            DisplayProgress.HideLoader(ReviewActivity.this);
                            MySnackBar.show("Something went wrong please try again later.");
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("artistId", artistId);
                    params.put("comments", comment);
                    params.put("rating", rating);
                    params.put("appointId", appointmentId);
                    return params;
                }

                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("authToken", authToken);
                    return headers;
                }
            };
            // Volley waits 60 seconds per attempt and retries up to 4 times; a backoff multiplier
            // of 1.0 keeps every timeout at 60 seconds, so the review may be sent up to five
            // times.
            jr.setRetryPolicy(new DefaultRetryPolicy(60000, 4, 1.0F));
            AppController.getInstance().addToRequestQueue(jr, TAG);
        } else {
            MySnackBar.show(getString(R.string.error_no_internet));
        }
    }
}
