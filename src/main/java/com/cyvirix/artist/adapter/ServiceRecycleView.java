/*
 * Lists services, each with a name and an optional image. A tap pushes a fragment through the
 * ArtistBasicOperation listener. The ServiceType given at construction decides what a tap opens:
 * ServiceCategoryFragment for ALL_SERVICES, or MyServiceFragment for MY_SERVICES. Both fragments
 * are built from the tapped Service and placed in R.id.container.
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
import com.cyvirix.artist.ArtistBasicOperation;
import com.cyvirix.artist.fragment.MyServiceFragment;
import com.cyvirix.artist.fragment.ServiceCategoryFragment;
import com.cyvirix.enums.ServiceType;
import com.cyvirix.model.Service;
import com.cyvirix.utilities.SetFont;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ServiceRecycleView extends RecyclerView.Adapter<ServiceRecycleView.MyViewHolder> {
    private final ArtistBasicOperation mListener;
    private final Context mContext;
    private final List<Service> services;
    private final LayoutInflater inflater;
    /**
     * This is fixed for the adapter's life. Any type other than ALL_SERVICES or MY_SERVICES makes
     * row taps do nothing.
     */
    private final ServiceType SERVICE_TYPE;

    public ServiceRecycleView(ArtistBasicOperation mListener, Context context, List<Service> services, ServiceType serviceType) {
        this.mListener = mListener;
        this.mContext = context;
        this.services = services;
        inflater = LayoutInflater.from(mContext);
        this.SERVICE_TYPE = serviceType;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recycleview_services, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Service service = services.get(position);
        holder.tv_serviceName.setText(service.serviceName);

        // parentServiceImg must be non-null. Visibility is set in both branches because holders
        // are recycled: a row hidden for an empty image must be shown again when it is rebound to
        // a service that has one.
        if (!service.parentServiceImg.isEmpty()) {
            holder.iv_serviceImage.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(service.parentServiceImg).into(holder.iv_serviceImage);
        } else {
            holder.iv_serviceImage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return services.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView tv_serviceName;
        private final ImageView iv_serviceImage;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_serviceName = itemView.findViewById(R.id.tv_serviceName);
            iv_serviceImage = itemView.findViewById(R.id.iv_serviceImage);
            SetFont.setfontMedium(tv_serviceName, mContext);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (SERVICE_TYPE == ServiceType.ALL_SERVICES) {
                // Each branch passes a label ("Sub Service" or "Service Detail"), true and the
                // container id to addFragment. The tapped Service is picked by getAdapterPosition
                // at click time.
                mListener.addFragment(ServiceCategoryFragment.newInstance(services.get(getAdapterPosition())), "Sub Service", true, R.id.container);
            } else if (SERVICE_TYPE == ServiceType.MY_SERVICES) {
                mListener.addFragment(MyServiceFragment.newInstance(services.get(getAdapterPosition())), "Service Detail", true, R.id.container);
            }
        }
    }
}
