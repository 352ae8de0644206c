/*
 * Renders a card for an appointment and lets the user share a screenshot of it. The card shows the
 * appointment's name, address and profile image, the given rating and comment, the average rating,
 * and a grid built from mainServiceList. onCreate reads comments, rating and the Appointment from
 * the intent and fills the views. shareFb and shareToTwitter both snapshot the root RelativeLayout
 * into a bitmap. Facebook receives that bitmap directly through ShareDialog, while Twitter
 * receives it as a content URI to a PNG that getLocalBitmapUri writes to disk.
 */
package com.cyvirix.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.R;
import com.cyvirix.artist.adapter.AdapterShareService;
import com.cyvirix.model.Appointment;
import com.facebook.FacebookSdk;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ShareActivity extends AppCompatActivity {

    /**
     * HTML text that is passed through Html.fromHtml into tv_comment, so markup in it is rendered
     * rather than shown literally.
     */
    private String comments = "";

    private int rating;

    private Appointment appointment;

    private List<String> serviceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        FacebookSdk.sdkInitialize(this);

        final RelativeLayout activity_share = (RelativeLayout) findViewById(R.id.activity_share);

        Intent intent = getIntent();
        if (intent != null) {
            comments = intent.getStringExtra("comments");
            // The rating falls back to 0 stars when the extra is missing.
            rating = intent.getIntExtra("rating", 0);
            appointment = (Appointment) intent.getSerializableExtra("appointment");
            serviceList = appointment.mainServiceList;
        }

        // Starts with three columns. The size checks below replace the manager for 1, 2, 4 and 5
        // services, so 3 services, no services, or 6 or more keep three columns.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);

        AdapterShareService adapter = new AdapterShareService(this, serviceList);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);

        LinearLayout ll_laypout = (LinearLayout) findViewById(R.id.ll_laypout);

        recyclerView.setVisibility(View.VISIBLE);
        ll_laypout.setVisibility(View.GONE);

        // Column count depends on how many services are shown
        if(appointment.mainServiceList.size() == 1) {
            layoutManager = new GridLayoutManager(this, 1);
            recyclerView.setLayoutManager(layoutManager);
        }

        if(appointment.mainServiceList.size() == 2) {
            layoutManager = new GridLayoutManager(this, 2);
            recyclerView.setLayoutManager(layoutManager);
        }else if(appointment.mainServiceList.size() == 3) {
            layoutManager = new GridLayoutManager(this, 3);
            recyclerView.setLayoutManager(layoutManager);
        }else if(appointment.mainServiceList.size() == 4) {
            // Four services are laid out as two rows of two rather than three plus one.
            layoutManager = new GridLayoutManager(this, 2);
            recyclerView.setLayoutManager(layoutManager);
        }else if(appointment.mainServiceList.size() == 5) {

            // With five services in three columns, positions 0 and 3 take two spans and every
            // other position takes one. Row one is item 0 (2 spans) plus item 1, row two is item 2
            // plus item 3 (2 spans), and item 4 sits alone, giving rows of 2, 2 and 1 items.
            GridLayoutManager manager = new GridLayoutManager(this, 3);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {

                    if(position % 3 == 0){
                        return 2;
                    }
                    return 1;
                }
            });
            recyclerView.setLayoutManager(manager);
        }
        TextView tv_username = (TextView) findViewById(R.id.tv_userName);
        TextView tv_address = (TextView) findViewById(R.id.tv_address);

        TextView tv_comment = (TextView) findViewById(R.id.tv_comment);
        RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        RatingBar artistAvgRate = (RatingBar) findViewById(R.id.artistAvgRate);

        tv_username.setText(appointment.fullName);
        tv_address.setText(appointment.appointAddress);
        tv_comment.setText(Html.fromHtml(comments));
        ratingBar.setRating(rating);
        // avgRating is a string and must parse as a float; parseFloat throws NumberFormatException
        // on text such as an empty value.
        artistAvgRate.setRating(Float.parseFloat(appointment.avgRating));

        ImageView userImage = (ImageView) findViewById(R.id.artistProfileImage);
        // The image is resized to the _60sdp dimension in both directions, and centerInside fits
        // it within that square while keeping its aspect ratio.
        int size = (int) getResources().getDimension(R.dimen._60sdp);
        Picasso.with(this)
                .load(appointment.profileImage)
                .centerInside()
                .resize(size,size)
                .into(userImage);

        ImageView fblogo = (ImageView) findViewById(R.id.iv_shareFb);
        fblogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFb(activity_share);
            }
        });

        ImageView tlogo = (ImageView) findViewById(R.id.iv_shareTwitter);
        tlogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToTwitter(activity_share);
            }
        });

    }

    private void shareFb(RelativeLayout activity_share) {

        // Destroying the cache before building it makes the bitmap show the layout as it is now
        // rather than an older cached drawing. The cache is switched off again once the bitmap has
        // been taken.
        activity_share.setDrawingCacheEnabled(true);
        activity_share.destroyDrawingCache();
        activity_share.buildDrawingCache(true);
        Bitmap bitmap = Bitmap.createBitmap(activity_share.getDrawingCache());
        activity_share.setDrawingCacheEnabled(false);

        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .build();

        ShareDialog shareDialog = new ShareDialog(this);

        // When the Facebook share dialog can't show photo content, the method returns without
        // showing anything.
        if(ShareDialog.canShow(SharePhotoContent.class)) {
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();

            shareDialog.show(content);
        }
    }

    private void shareToTwitter(RelativeLayout activity_share) {

        activity_share.setDrawingCacheEnabled(true);
        activity_share.destroyDrawingCache();
        activity_share.buildDrawingCache(true);
        Bitmap bitmap = Bitmap.createBitmap(activity_share.getDrawingCache());
        activity_share.setDrawingCacheEnabled(false);

        Uri bmpUri = getLocalBitmapUri(bitmap);

        String defaultSuggestion = "Cyvirix";
        Intent tweetIntent = new Intent();

        tweetIntent.setAction(Intent.ACTION_SEND);
        tweetIntent.getPackage();
        // setPackage limits the send to the Twitter app. If that app isn't installed,
        // startActivity throws ActivityNotFoundException, which the catch below turns into a
        // toast.
        tweetIntent.setPackage("com.twitter.android");

        tweetIntent.setType("image/*");
        tweetIntent.putExtra(Intent.EXTRA_TEXT, defaultSuggestion);
        tweetIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        // Lets the receiving app read the FileProvider content URI passed in EXTRA_STREAM.
        tweetIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            startActivity(tweetIntent);

        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "Please Install twitter", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the bitmap as a PNG into the public Downloads folder under a millisecond-timestamp
     * name, so each share creates a new file, and returns a FileProvider URI for it. The
     * authority, packageName + ".provider", must match a provider declared for the app whose paths
     * cover that folder, or getUriForFile throws IllegalArgumentException. On IOException it
     * returns null, and the tweet goes out with a null stream.
     */
    public Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            File file =  new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 90 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }
}
