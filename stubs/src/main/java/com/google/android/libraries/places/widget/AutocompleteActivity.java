// Stand-in for Google Places (com.google.android.libraries.places.widget): a plain search screen where the person types
// an address. The first Geocoder match comes back with RESULT_OK (Autocomplete.getPlaceFromIntent); no match or a
// geocoder failure with RESULT_ERROR (Autocomplete.getStatusFromIntent). Backing out gives RESULT_CANCELED.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.List;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<Place.Field> fields =
                (List<Place.Field>) getIntent().getSerializableExtra(Autocomplete.EXTRA_FIELDS);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        final EditText query = new EditText(this);
        query.setHint("Search");
        query.setSingleLine(true);
        root.addView(query);
        final Button search = new Button(this);
        search.setText("Search");
        root.addView(search);
        setContentView(root);
        // Searching starts only when the button is pressed, for the whole typed text, while the
        // real screen lists suggestions as the person types.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = query.getText().toString().trim();
                if (text.isEmpty())
                    return;
                search.setEnabled(false);
                Autocomplete.find(AutocompleteActivity.this, text, fields, new PlaceSelectionListener() {
                    @Override
                    public void onPlaceSelected(Place place) {
                        setResult(RESULT_OK, Autocomplete.toIntent(place));
                        finish();
                    }

                    @Override
                    public void onError(Status status) {
                        setResult(RESULT_ERROR, new Intent().putExtra(Autocomplete.EXTRA_STATUS, status));
                        finish();
                    }
                });
            }
        });
    }
}
