/*
 * Shows a list of appointments as rows with the client's name, address, date, time, services,
 * price and profile picture, and opens the appointment's detail screen when a row is tapped. The
 * adapter keeps the caller's list itself rather than a copy, so changes to that list appear only
 * after the caller notifies the adapter. Each holder looks up its views and sets their fonts once,
 * when it is created, and binding then only fills in the values for one position. The click
 * handler reads the position again at tap time and sends that appointment to the detail screen.
 */
package com.cyvirix.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.R;
import com.cyvirix.model.Appointment;
import com.cyvirix.user.UserAppointDetailActivity;
import com.cyvirix.utilities.AppUtility;
import com.cyvirix.utilities.SetFont;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.List;

public class UserAppointmentRecycleView  extends RecyclerView.Adapter<UserAppointmentRecycleView.MyViewHolder> {
    private final Context context;
    private final List<Appointment> appointments;
    private final LayoutInflater inflater;

    public UserAppointmentRecycleView(Context context, List<Appointment> appointments){
        this.context = context;
        this.appointments = appointments;
        // The inflater is built once from the adapter's context and reused for every row created.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the layout's own size settings apply
        // while leaving the RecyclerView to attach the row itself.
        View view = inflater.inflate(R.layout.adapter_appointment, parent, false);
        return new UserAppointmentRecycleView.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The position indexes straight into the shared list, so it must match the list's current
        // size, which getItemCount reports.
        Appointment appointment = appointments.get(position);

        holder.userName.setText(appointment.fullName);
        holder.tv_address.setText(appointment.appointAddress);
        holder.tv_date.setText(appointment.appointDate);
        holder.tv_time.setText(appointment.appointTime);
        holder.tv_service.setText(appointment.services);

        try{
            // totalAmount arrives as text: it is parsed, rounded to two places by roundOff and
            // then formatted. Text that does not parse, or a null, throws inside the try and is
            // printed, and the price view is not set in that pass.
            double tAmount = Double.parseDouble(appointment.totalAmount);
            tAmount = AppUtility.roundOff(tAmount,2);
            holder.tv_price.setText(AppUtility.DecimalFormat(tAmount));
        }catch (Exception e){
            e.printStackTrace();
        }


        // An image is requested only for a non-empty URL. fit() scales it to the ImageView's
        // measured size. An empty one shows the layout's default picture instead of the recycled
        // row's, and stops a load still running for that row.
        if (!appointment.profileImage.isEmpty()) {
            Picasso.with(context).load(appointment.profileImage).fit().into(holder.profile_image);
        } else {
            Picasso.with(context).cancelRequest(holder.profile_image);
            holder.profile_image.setImageResource(R.drawable.luncher_icon);
        }


    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list's size at the moment RecyclerView asks.
        return appointments.size();
    }

    class MyViewHolder extends  RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView profile_image;
        private final TextView userName;
        private final TextView tv_address;
        private final TextView tv_date;
        private final TextView tv_time;
        private final TextView tv_service;
        private final TextView tv_price;


        public MyViewHolder(View itemView) {
            super(itemView);
            profile_image = (ImageView)itemView.findViewById(R.id.profile_image);
            userName = (TextView) itemView.findViewById(R.id.userName);
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
            tv_date = (TextView)itemView.findViewById(R.id.tv_date);
            tv_time = (TextView)itemView.findViewById(R.id.tv_time);
            tv_service = (TextView)itemView.findViewById(R.id.tv_service);
            tv_price = (TextView)itemView.findViewById(R.id.tv_price);


            // Fonts are set here rather than in onBindViewHolder, so a recycled row keeps them
            // without the work being repeated on each bind.
            SetFont.setfontMedium(userName,context);
            SetFont.setfontRagular(tv_date,context);
            SetFont.setfontRagular(tv_address,context);
            SetFont.setfontRagular(tv_time,context);
            SetFont.setfontRagular(tv_service,context);
            SetFont.setfontRagular(tv_price,context);


            // The holder itself listens for taps on the whole row, not just on one child view.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A row being removed or not yet laid out has no position.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            Intent i = new Intent(context, UserAppointDetailActivity.class);
            // The cast needs Appointment to be Serializable for the extra to be stored. It is
            // passed under the key "appointment", and the item is looked up at tap time so that
            // rows moved after binding still open the right one.
            i.putExtra("appointment", (Serializable) appointments.get(getAdapterPosition()));
            context.startActivity(i);
        }
    }//End of MyViewHolder

}
