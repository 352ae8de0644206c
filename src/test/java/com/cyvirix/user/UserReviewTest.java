/*
 * Checks the customer's review of a completed appointment: submitting stars and text, refusing a
 * review that lacks either, then seeing the saved review on the detail screen and sharing it.
 * Reviews land in the server's reviews list, which the assertions read back. reviewScreen repeats
 * the Review tap until an activity start is queued, then takes that activity.
 */
package com.cyvirix.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.cyvirix.R;
import com.cyvirix.activities.ShareActivity;
import com.facebook.FacebookActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Reviewing a completed appointment, seeing the review on the appointment and sharing it. */
public class UserReviewTest extends BookingFixture {

    @Test
    public void reviewsACompletedAppointmentThenSeesAndSharesIt() throws Exception {
        book();
        completed();
        UserAppointDetailActivity screen = openDetail(R.id.tv_previous);
        ReviewActivity review = reviewScreen(screen);
        ((RatingBar) review.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) review.findViewById(R.id.ed_review)).setText(" Lovely blow dry ");
        click(review, R.id.tv_submit);
        // Submit is hidden once the save succeeds, which marks the point to read the server.
        await(() -> review.findViewById(R.id.tv_submit).getVisibility() == View.GONE);
        assertEquals("Lovely blow dry", server.reviews.get(0).getString("comments"));
        assertEquals(4, server.reviews.get(0).getInt("rating"));

        // The review screen is closed and the detail reloaded so the review comes back from the
        // server.
        review.finish();
        reload();
        await(() -> text(screen, R.id.tv_review).equals("Lovely blow dry"));
        // Tapped once a review exists, tv_reviewRating shows rl_reviewView on this screen with the
        // 4 stars given.
        click(screen, R.id.tv_reviewRating);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_reviewView).getVisibility());
        assertEquals(4f, ((RatingBar) screen.findViewById(R.id.ratingBar)).getRating(), 0f);

        click(screen, R.id.tv_shareBtn);
        ShareActivity share = next(ShareActivity.class);
        assertEquals("Lovely blow dry", text(share, R.id.tv_comment));
        click(share, R.id.iv_shareFb);
        // The Facebook share must carry a photo extra; the Twitter share must target its app
        // package and attach a stream.
        assertNotNull(next(FacebookActivity.class).getIntent().getStringExtra(FacebookActivity.EXTRA_PHOTO));
        click(share, R.id.iv_shareTwitter);
        Intent tweet = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.twitter.android", tweet.getPackage());
        assertNotNull(tweet.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aReviewWithoutStarsOrTextIsRefusedOnTheSpot() throws Exception {
        book();
        completed();
        ReviewActivity review = reviewScreen(openDetail(R.id.tv_previous));
        ((EditText) review.findViewById(R.id.ed_review)).setText("Nice");
        // Stars are checked first: with text but no rating the stars toast shows, and with 5 stars
        // but empty text the review toast shows; neither attempt reaches the server.
        click(review, R.id.tv_submit);
        assertEquals("Rate this artist.", ShadowToast.getTextOfLatestToast());
        ((RatingBar) review.findViewById(R.id.ratingBar)).setRating(5);
        ((EditText) review.findViewById(R.id.ed_review)).setText("");
        click(review, R.id.tv_submit);
        assertEquals("Give a review.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.reviews.size());
    }

    /** Taps Review (it answers once the review status is known) and returns the review screen. */
    private ReviewActivity reviewScreen(UserAppointDetailActivity screen) throws Exception {
        // The tap is repeated inside await because the screen starts the review activity only once
        // it knows the review status; peek leaves the intent in place for next to take.
        await(() -> {
            click(screen, R.id.tv_reviewRating);
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        return next(ReviewActivity.class);
    }
}
