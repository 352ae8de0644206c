/*
 * Displays reviews in a RecyclerView, each with the reviewer's name, the comment text, a star
 * rating and a picture. onBindViewHolder parses each review's rating string into the RatingBar. It
 * loads the reviewer's image with Picasso at a fixed square size, or falls back to the launcher
 * icon. The holder only looks up views; all content comes from the list passed to the constructor
 * and is read again on every bind.
 */
package com.cyvirix.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.R;
import com.cyvirix.model.Review;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.MyViewHolder> {
    private final LayoutInflater inflater;

    private final Context context;
    private final List<Review> reviewList;

    public ReviewAdapter(Context context, List<Review> reviewList) {
        this.context = context;
        this.reviewList = reviewList;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ReviewAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View contactView = inflater.inflate(R.layout.adapter_review, parent, false);

        // Return a new holder instance
        return new ReviewAdapter.MyViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(@NonNull ReviewAdapter.MyViewHolder holder, int position) {

        Review review = reviewList.get(position);

        holder.tv_name.setText(review.userName);
        holder.tv_review.setText(review.comments);
        // rating is stored as text and parsed here. For example, "4.5" gives four and a half
        // stars, subject to the bar's step size. A null value throws NullPointerException and a
        // non-numeric one throws NumberFormatException, and either aborts the bind.
        holder.ratingBar.setRating(Float.parseFloat(review.rating));



        // An empty userImage shows the layout's default picture instead of the recycled row's, and
        // stops a load still running for that row. userImage must not be null.
        if (!review.userImage.isEmpty()){
            // The 60sdp dimension is converted to pixels for the current screen and truncated to
            // an int; the same value is used for width and height.
            int pixel = (int) context.getResources().getDimension(R.dimen._60sdp);
            // resize with centerInside scales the image to fit inside that square while keeping
            // its aspect ratio, so a large picture is not decoded at full size.
            Picasso.with(context).load(review.userImage).centerInside().resize(pixel, pixel).into(holder.iv_image);
        } else {
            Picasso.with(context).cancelRequest(holder.iv_image);
            holder.iv_image.setImageResource(R.drawable.luncher_icon);
        }


    }

    @Override
    public int getItemCount() {
        return reviewList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_name;
        private final TextView tv_review;
        private final ImageView iv_image;
        private final RatingBar ratingBar;
        public MyViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_review = itemView.findViewById(R.id.tv_review);
            iv_image = itemView.findViewById(R.id.iv_image);
            ratingBar = itemView.findViewById(R.id.ratingBar);

        }
    }
}
