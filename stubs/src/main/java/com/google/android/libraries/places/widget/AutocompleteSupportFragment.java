// Stand-in for Google Places (com.google.android.libraries.places.widget): a text field with a search button, placed in
// layouts with <fragment>. The typed address is looked up as on the search screen (Autocomplete) and the result goes to
// the PlaceSelectionListener.
package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.ArrayList;
import java.util.List;

public class AutocompleteSupportFragment extends Fragment {
    private List<Place.Field> fields = new ArrayList<>();
    private PlaceSelectionListener listener;

    public AutocompleteSupportFragment() {
    }

    public void setPlaceFields(List<Place.Field> fields) {
        this.fields = new ArrayList<>(fields);
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        final EditText query = new EditText(getContext());
        query.setHint("Search");
        query.setSingleLine(true);
        root.addView(query, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button search = new Button(getContext());
        search.setText("Search");
        root.addView(search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = query.getText().toString().trim();
                // Unlike the real fragment, which lists suggestions, this looks the typed text up
                // at once, and starts nothing without a listener.
                if (!text.isEmpty() && listener != null)
                    Autocomplete.find(requireContext(), text, fields, listener);
            }
        });
        return root;
    }
}
