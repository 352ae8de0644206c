// Stand-in for the Facebook SDK's screen (com.facebook): a plain sign-in form where the person types a name and an
// email (started by LoginManager), or, when given a photo, a plain share screen with a confirm button (started by
// ShareDialog). Backing out cancels.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * The SDK's FacebookActivity hosts Facebook's own login and share screens, but this one builds a
 * local form in code and contacts no server, and its result carries only the typed name and email
 * as extras.
 */
public class FacebookActivity extends Activity {
    public static final String EXTRA_NAME = "com.facebook.name";
    public static final String EXTRA_EMAIL = "com.facebook.email";
    /** Path of the PNG file to share. */
    public static final String EXTRA_PHOTO = "com.facebook.photo";

    private LinearLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        String photo = getIntent().getStringExtra(EXTRA_PHOTO);
        if (photo != null)
            buildShare(photo);
        else
            buildLogin();
        setContentView(root);
    }

    private void buildLogin() {
        TextView title = new TextView(this);
        title.setText("Log in with Facebook");
        root.addView(title);
        final EditText name = field("Name", InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        final EditText email = field("Email", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        button("Continue").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(name.getText().toString().trim())) {
                    name.setError("Name required");
                    return;
                }
                setResult(RESULT_OK, new Intent()
                        .putExtra(EXTRA_NAME, name.getText().toString().trim())
                        .putExtra(EXTRA_EMAIL, email.getText().toString().trim()));
                finish();
            }
        });
    }

    private void buildShare(String photo) {
        ImageView image = new ImageView(this);
        image.setAdjustViewBounds(true);
        try (FileInputStream in = new FileInputStream(photo)) {
            image.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            throw new FacebookException(e.toString());
        }
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        button("Share").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private EditText field(String hint, int variation) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setSingleLine(true);
        field.setInputType(InputType.TYPE_CLASS_TEXT | variation);
        root.addView(field);
        return field;
    }

    private Button button(String text) {
        Button button = new Button(this);
        button.setText(text);
        root.addView(button);
        return button;
    }
}
