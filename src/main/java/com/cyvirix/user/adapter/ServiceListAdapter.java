/*
 * Lists services in a RecyclerView hosted by a ServiceListActivity, showing each name and an
 * optional parent-service image. The tapped Service is passed to IListItemClickListener. The
 * constructor stores the activity, the list and a ServiceType. Each holder sets its font and click
 * listener once, onBindViewHolder refreshes the name and image, and onViewAttachedToWindow runs a
 * slide-in whenever a row is attached. On a tap the listener is called first, and then the time
 * since the previous tap is written to the verbose log.
 */
package com.cyvirix.user.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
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
import com.cyvirix.activities.ServiceListActivity;
import com.cyvirix.enums.ServiceType;
import com.cyvirix.model.Service;
import com.cyvirix.utilities.SetFont;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ServiceListAdapter extends RecyclerView.Adapter<ServiceListAdapter.MyViewHolder> {

    /**
     * Used as the log tag; because getName is used, it holds the fully qualified class name.
     */
    public static String TAG = ServiceListAdapter.class.getName();

    private final LayoutInflater inflater;
    private final Context context;
    private final List<Service> services;
    private final boolean allowItemClick = true;
    private int lastPosition = -1;
    private final ServiceType SERVICE_TYPE;
    private final ServiceListActivity activity;
    private static final long CLICK_TIME_INTERVAL = 500;

    /**
     * The owner receives the Service of a tapped row through this callback; a tap triggers nothing
     * else except the timing logs.
     */
    public interface IListItemClickListener {
        void onListItemClicked(Service service);
    }

    private IListItemClickListener iListItemClickListener;

    /**
     * The listener has to be set before any row is tapped, since onClick invokes it without
     * checking.
     */
    public void setiListItemClickListener(IListItemClickListener iListItemClickListener) {
        this.iListItemClickListener = iListItemClickListener;
    }

    private final int SUPER_FAST_CLICK_DELAY = 1000;// ms
    /**
     * Starts at the construction time, so the first tap's logged interval counts from when the
     * adapter was created.
     */
    private long mLastClickTime = System.currentTimeMillis();

    public ServiceListAdapter(Activity activity, List<Service> services, ServiceType serviceType) {
        // The Activity passed in must be a ServiceListActivity; any other type makes this cast
        // throw ClassCastException.
        this.activity = (ServiceListActivity) activity;
        this.context = activity;
        this.services = services;
        this.inflater = LayoutInflater.from(context);
        this.SERVICE_TYPE = serviceType;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View contactView = inflater.inflate(R.layout.service_recyclerview, parent, false);

        // Return a new holder instance
        return new MyViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final Service service = services.get(position);
        holder.tv_serviceName.setText(service.serviceName);

        // parentServiceImg must not be null. When it is empty the image view is set to GONE. Both
        // branches set visibility so a reused row never keeps the previous item's state.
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
        // The animation is loaded and started on each attach, so a row slides in every time it
        // comes back on screen, not only on first display.
        Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
        holder.ll_main.startAnimation(animation);
    }

    @Override
    public void onViewRecycled(@NonNull MyViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Starts an animation only for positions beyond the highest one animated so far and records
     * the new mark. For example, lastPosition 5 with position 6 animates and stores 6, while
     * position 4 just clears the view's animation.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        } else {
            viewToAnimate.clearAnimation();
        }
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
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The position is taken at tap time, so it stays correct if items moved since the
            // bind. The listener runs before the timing is recorded.
            iListItemClickListener.onListItemClicked(services.get(getAdapterPosition()));
            long now = System.currentTimeMillis();
            Log.v(TAG, "now = " + now);
            // val is the time since the previous tap, or since construction for the first one;
            // taps at 20000 and 20450 ms log 450. It is only logged and never stops the listener
            // call above.
            long val = now - mLastClickTime;
            Log.v(TAG, "val = " + val);
            Log.v(TAG, "mLastClickTime = " + mLastClickTime);
            mLastClickTime = now;
        }
    }


}
