/*
 * An ArrayAdapter that shows each string of the given list in the tvName text of an
 * adapter_service_infowindow row, reusing a recycled row when one is passed in.
 */
package com.cyvirix.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirix.R;

import java.util.ArrayList;

public class ServiceInfowindow extends ArrayAdapter<String> {
    public ServiceInfowindow(@NonNull Context context, ArrayList<String> serviceInfoWindowList) {
        // Resource id 0 is passed because getView below inflates its own layout instead of the
        // default row.
        super(context, 0, serviceInfoWindowList);

    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        String category = getItem(position);
        View customView;
        // A non-null convertView is an earlier row being reused, so inflation is skipped and only
        // its text is replaced.
        if (convertView == null) {
            customView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_service_infowindow, parent, false);
        } else {
            customView = convertView;
        }

        TextView tvName = customView.findViewById(R.id.tvName);

        tvName.setText(category);

        return customView;
    }


}
