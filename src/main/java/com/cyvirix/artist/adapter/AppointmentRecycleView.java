/*
 * Lists appointments in a RecyclerView, each row showing the client name, address, date, time,
 * services, currency and total amount, plus a profile picture loaded with Picasso.
 * onBindViewHolder copies fields from the Appointment at a position into the holder's views. The
 * holder sets fonts once and listens for clicks. Tapping a row passes that Appointment, cast to
 * Serializable, to BookingDetailActivity under the "appointment" extra.
 */
package com.cyvirix.artist.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.R;
import com.cyvirix.artist.BookingDetailActivity;
import com.cyvirix.model.Appointment;
import com.cyvirix.session.SharedPreferanceUtils;
import com.cyvirix.utilities.AppUtility;
import com.cyvirix.utilities.SetFont;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.List;

public class AppointmentRecycleView extends RecyclerView.Adapter<AppointmentRecycleView.MyViewHolder> {
    private final Context context;
    private final List<Appointment> appointments;
    private final LayoutInflater inflater;

    public AppointmentRecycleView(Context context, List<Appointment> appointments) {
        this.context = context;
        this.appointments = appointments;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_appointment, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Appointment appointment = appointments.get(position);
        holder.userName.setText(appointment.fullName);
        holder.tv_address.setText(appointment.appointAddress);
        holder.tv_date.setText(appointment.appointDate);
        holder.tv_time.setText(appointment.appointTime);
        holder.tv_service.setText(appointment.services);

        // The currency is fetched from preferences on every bind, with "$" as the default, and
        // shown in its own view beside the amount.
        String currency = (String) SharedPreferanceUtils.getParam(context, "currency", "$");
        holder.tv_dolor.setText(currency);
        // totalAmount is a string: it is parsed, passed to AppUtility.roundOff with 2, then
        // formatted, so "12.5" parses to 12.5 before rounding. A null or non-numeric value throws;
        // the exception is logged and tv_price keeps whatever text it already held.
        try {
            double amount = AppUtility.roundOff(Double.parseDouble(appointment.totalAmount), 2);
            holder.tv_price.setText(""+AppUtility.DecimalFormat(amount));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // profileImage must be non-null. When it is empty nothing is loaded, and the launcher icon
        // replaces whatever image the recycled holder showed or was still loading.
        if (!appointment.profileImage.isEmpty()) {
            // fit() sizes the image to the view's bounds, and the launcher icon shows until the
            // download finishes.
            Picasso.with(context).load(appointment.profileImage).fit().placeholder(R.drawable.luncher_icon).into(holder.profile_image);

        } else {
            Picasso.with(context).cancelRequest(holder.profile_image);
            holder.profile_image.setImageResource(R.drawable.luncher_icon);
        }

    }

    @Override
    public int getItemCount() {
        return appointments.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView profile_image;
        private final TextView userName;
        private final TextView tv_address;
        private final TextView tv_date;
        private final TextView tv_time;
        private final TextView tv_service;
        private final TextView tv_dolor;
        private final TextView tv_price;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            profile_image = itemView.findViewById(R.id.profile_image);
            userName = itemView.findViewById(R.id.userName);
            tv_address = itemView.findViewById(R.id.tv_address);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_service = itemView.findViewById(R.id.tv_service);
            tv_dolor = itemView.findViewById(R.id.tv_dolor);
            tv_price = itemView.findViewById(R.id.tv_price);

            // Fonts are applied once when the holder is created; tv_dolor keeps the font from its
            // layout.
            SetFont.setfontMedium(userName, context);
            SetFont.setfontRagular(tv_date, context);
            SetFont.setfontRagular(tv_address, context);
            SetFont.setfontRagular(tv_time, context);
            SetFont.setfontRagular(tv_service, context);
            SetFont.setfontRagular(tv_price, context);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, BookingDetailActivity.class);
            // The cast fails at run time with ClassCastException unless Appointment implements
            // Serializable. The position is read at click time.
            intent.putExtra("appointment", (Serializable) appointments.get(getAdapterPosition()));
            context.startActivity(intent);
        }
    }
}
