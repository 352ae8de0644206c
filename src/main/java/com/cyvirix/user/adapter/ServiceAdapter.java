/*
 * Lists services in a RecyclerView hosted by a ServiceActivity, showing each name and an optional
 * parent-service image. The tapped Service is reported through IListItemClickListener. The
 * activity and a ServiceType are stored at construction. The holder sets the font and its own
 * click listener once; onBindViewHolder updates the name and image, and onViewAttachedToWindow
 * plays a slide-in each time a row appears. Each tap calls the listener first and then writes the
 * time since the previous tap to the verbose log.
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
import com.cyvirix.activities.ServiceActivity;
import com.cyvirix.enums.ServiceType;
import com.cyvirix.model.Service;
import com.cyvirix.utilities.SetFont;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.MyViewHolder> {

    /**
     * getName gives the fully qualified class name, which is used as the log tag.
     */
    public static String TAG = ServiceAdapter.class.getName();

    private final LayoutInflater inflater;
    private final Context context;
    private final List<Service> services;
    private final boolean allowItemClick = true;
    private int lastPosition = -1;
    private final ServiceType SERVICE_TYPE;
    private final ServiceActivity activity;
    private static final long CLICK_TIME_INTERVAL = 500;

    /**
     * The owner uses this callback to receive the Service of a tapped row; a tap has no other
     * effect apart from the timing logs.
     */
    public interface IListItemClickListener {
        void onListItemClicked(Service service);
    }

    private IListItemClickListener iListItemClickListener;

    /**
     * Set the listener before the first tap, because onClick calls it directly.
     */
    public void setiListItemClickListener(IListItemClickListener iListItemClickListener) {
        this.iListItemClickListener = iListItemClickListener;
    }

    private final int SUPER_FAST_CLICK_DELAY = 1000;// ms
    /**
     * Initialised at construction, so the interval logged for the first tap is measured from when
     * the adapter was built.
     */
    private long mLastClickTime = System.currentTimeMillis();

    public ServiceAdapter(Activity activity, List<Service> services, ServiceType serviceType) {
        // The cast requires the Activity passed in to be a ServiceActivity; any other activity
        // makes the constructor throw ClassCastException.
        this.activity = (ServiceActivity) activity;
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

        // parentServiceImg must not be null. An empty value removes the image from the layout, and
        // visibility is set in both branches so a recycled row does not keep its earlier state.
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
        // The animation is reloaded and restarted on every attach, so rows slide in again whenever
        // they scroll back into view.
        Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
        holder.ll_main.startAnimation(animation);
    }

    @Override
    public void onViewRecycled(@NonNull MyViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Animates a view only when its position is past the highest position animated so far, and
     * then raises that mark. For example, with lastPosition 3, position 4 animates and sets the
     * mark to 4, while position 2 clears any running animation.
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
            // The position is read at tap time, so it follows moves made since the bind. The
            // listener is called before the timing below.
            iListItemClickListener.onListItemClicked(services.get(getAdapterPosition()));
            long now = System.currentTimeMillis();
            Log.v(TAG, "now = " + now);
            // val is the gap since the previous tap, or since construction for the first tap; taps
            // at 10000 and 10300 ms log 300. It is only logged and does not decide whether the
            // listener runs.
            long val = now - mLastClickTime;
            Log.v(TAG, "val = " + val);
            Log.v(TAG, "mLastClickTime = " + mLastClickTime);
            mLastClickTime = now;
        }
    }


}
