/*
 * Shows a single image whose URL comes in the "licence" intent extra, loading it with Picasso into
 * iv_licenceImage; the back icon runs the normal onBackPressed path.
 */
package com.cyvirix.artist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvirix.R;
import com.squareup.picasso.Picasso;

public class LicenceActivity extends AppCompatActivity {
    ImageView iv_licenceImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licence);

        Intent intent =getIntent();
        String imgUrl=intent.getStringExtra("licence");

        this.  iv_licenceImage=(ImageView)findViewById(R.id.iv_licenceImage);
        // An empty URL skips the load, leaving the image view as the layout defines it.
        if(!imgUrl.isEmpty())
        {
            Picasso.with(LicenceActivity.this).load(imgUrl).into(iv_licenceImage);
        }

        findViewById(R.id.iv_backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
