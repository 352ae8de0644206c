/*
 * Shows shared services, each as a name plus an image that Picasso loads from a URL. Each list
 * entry is one string that packs both parts, and it is split apart at bind time. The row layout is
 * chosen from the size of the whole list rather than the row position, so every row in one list
 * uses the same layout.
 */
package com.cyvirix.artist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterShareService extends RecyclerView.Adapter<AdapterShareService.MyViewHolder> {
    private final Context mContext;
    private final List<String> services;
    /**
     * View type constants, compared against the result of getItemViewType when holders are
     * created.
     */
    private final int VIEW_LEFT = 0;
    private final int VIEW_RIGHT = 1;

    public AdapterShareService(Context context, List<String> services) {
        this.mContext = context;
        this.services = services;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MyViewHolder holder;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Type 1 and the default type 2 inflate different layouts. Both layouts must contain
        // tv_serviceName and iv_serviceImage, because the same holder class looks them up.
        switch (viewType) {
            case VIEW_LEFT:
                View view = inflater.inflate(R.layout.share_service1, parent, false);
                holder = new MyViewHolder(view);
                break;

            case VIEW_RIGHT:
                view = inflater.inflate(R.layout.share_service1, parent, false);
                holder = new MyViewHolder(view);
                break;

            default:
                view = inflater.inflate(R.layout.adapter_share_services, parent, false);
                holder = new MyViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        if (services.size() == 0) {
            return VIEW_RIGHT;
        }
        if (services.size() == 1) {
            return VIEW_RIGHT;
        }
        if (services.size() == 2) {
            return VIEW_RIGHT;
        }
        if (services.size() == 3) {
            return VIEW_RIGHT;
        }
        if (services.size() == 4) {
            return 2;
        }

        return 2;
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterShareService.MyViewHolder holder, int position) {
        // Each entry holds the service name and its image URL, separated by '#'
        String[] nameAndImage = services.get(position).split("#");
        // Every entry must contain a '#', because nameAndImage[1] is read. Text after a second '#'
        // is split off and never shown.
        holder.tv_serviceName.setText(String.format("%s", nameAndImage[0]));
        // A rebound holder gets a new Picasso request for its ImageView, which replaces any
        // request still pending for that view.
        Picasso.with(mContext).load(nameAndImage[1]).into(holder.iv_serviceImage);
    }

    @Override
    public int getItemCount() {
        return services.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_serviceName;
        private final ImageView iv_serviceImage;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_serviceName = itemView.findViewById(R.id.tv_serviceName);
            iv_serviceImage = itemView.findViewById(R.id.iv_serviceImage);
        }
    }
}
