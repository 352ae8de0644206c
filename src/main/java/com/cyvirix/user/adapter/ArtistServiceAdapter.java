/*
 * Lists services in a RecyclerView, showing each name and, when present, its parent-service image
 * loaded with Picasso. Each row slides in from the left whenever it is attached to the window. A
 * tap on a row builds an ArtistCategoryFragment for that service and hands it to the
 * BasicOperation listener to be added into R.id.container. The holder sets the font and click
 * listener once, when it is created. onBindViewHolder only updates the name and image, and onClick
 * looks the service up again in the shared list at tap time.
 */
package com.cyvirix.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.R;
import com.cyvirix.app.BasicOperation;
import com.cyvirix.model.Service;
import com.cyvirix.user.artistprofile.ArtistCategoryFragment;
import com.cyvirix.utilities.SetFont;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ArtistServiceAdapter extends RecyclerView.Adapter<ArtistServiceAdapter.MyViewHolder> {

    private final LayoutInflater inflater;
    /**
     * Receives the fragment built for a tapped row; onClick calls it directly, so it has to be
     * non-null.
     */
    private final BasicOperation mListener;

    private final List<Service> services;
    private final Context context;

    public ArtistServiceAdapter(Context context, List<Service> services, BasicOperation mListener){
        this.context = context;
        this.services = services;
        this.inflater = LayoutInflater.from(context);
        this.mListener = mListener;
    }

    @NonNull
    @Override
    public ArtistServiceAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View contactView = inflater.inflate(R.layout.recycleview_services, parent, false);

        // Return a new holder instance
        return new ArtistServiceAdapter.MyViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(@NonNull ArtistServiceAdapter.MyViewHolder holder, int position) {
        final Service service = services.get(position);

        holder.tv_serviceName.setText(service.serviceName);
        // parentServiceImg must not be null. An empty value hides the image so the row shows only
        // the name. Visibility is set in both branches because a recycled row may still carry the
        // other state.
        if (!service.parentServiceImg.isEmpty()) {
            holder.iv_serviceImage.setVisibility(View.VISIBLE);
            Picasso.with(context).
                    load(service.parentServiceImg).
                    into(holder.iv_serviceImage);
        } else {
            holder.iv_serviceImage.setVisibility(View.GONE);
        }
        
    }

    @Override
    public void onViewAttachedToWindow(@NonNull MyViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The animation is loaded and started on every attach, so a row slides in each time it
        // scrolls back into view, not only the first time it is shown.
        Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
        holder.ll_main.startAnimation(animation);
    }

    @Override
    public void onViewRecycled(@NonNull MyViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return services.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv_serviceName;
        ImageView iv_serviceImage;
        LinearLayout ll_main;
        public MyViewHolder(View itemView) {
            super(itemView);
            ll_main = itemView.findViewById(R.id.ll_main);
            tv_serviceName = itemView.findViewById(R.id.tv_serviceName);
            iv_serviceImage = itemView.findViewById(R.id.iv_serviceImage);
            SetFont.setfontMedium(tv_serviceName, context);
            // The holder is its own click listener, so a tap anywhere on the row view reaches
            // onClick.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is read at click time, so it reflects moves since the bind. It
            // returns NO_POSITION (-1) while the item is being removed or has not been laid out
            // yet; such a tap is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            final Service service = services.get(getAdapterPosition());
            // The Service object from the list is passed as is to newInstance, together with the
            // flag and the container id that addFragment receives.
            mListener.addFragment(ArtistCategoryFragment.newInstance(service), true, R.id.container);
        }
    }


}
