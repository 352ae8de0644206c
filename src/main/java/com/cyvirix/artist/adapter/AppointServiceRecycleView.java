/*
 * Shows a list of plain service names, one TextView per row in the medium font; rows have no click
 * handling.
 */
package com.cyvirix.artist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.R;
import com.cyvirix.utilities.SetFont;

import java.util.List;

public class AppointServiceRecycleView extends RecyclerView.Adapter<AppointServiceRecycleView.MyViewHolder> {
    private final Context context;
    /**
     * Each string is shown as is. The list is kept by reference, so the caller must notify the
     * adapter after changing it.
     */
    private final List<String> services;
    private final LayoutInflater inflater;

    public AppointServiceRecycleView(Context context, List<String> services) {
        this.context = context;
        this.services = services;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_appoint_service_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.tv_serviceName.setText(services.get(position));
    }

    @Override
    public int getItemCount() {
        return services.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_serviceName;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_serviceName = itemView.findViewById(R.id.tv_serviceName);

            // The font is set once per holder, because recycled rows keep their typeface and only
            // the text changes on bind.
            SetFont.setfontMedium(tv_serviceName, context);
        }
    }
}
