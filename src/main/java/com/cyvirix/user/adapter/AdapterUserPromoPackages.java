/*
 * Shows a list of promo packages in a RecyclerView, one item_promo_user row per Package, and
 * copies a package's code to the clipboard when its code text is tapped. The constructor keeps the
 * caller's list and context. onCreateViewHolder inflates a row, and the holder looks up its four
 * text views and applies the semi-bold font once. onBindViewHolder then only fills the text and
 * sets the click listener. getItemCount reads the list's size on each call, so changes the caller
 * makes to that list appear once the adapter is notified.
 */
package com.cyvirix.user.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.R;
import com.cyvirix.model.Package;
import com.cyvirix.utilities.SetFont;

import java.util.List;

public class AdapterUserPromoPackages extends RecyclerView.Adapter<AdapterUserPromoPackages.MyViewHolder> {

    private final LayoutInflater inflater;

    /**
     * The caller's list is stored as passed, not copied, and every row's content is read from it
     * at bind time.
     */
    private final List<Package> packages;
    private final Context mContext;

    public AdapterUserPromoPackages(Context context, List<Package> packages) {
        this.mContext = context;
        this.packages = packages;
        this.inflater = LayoutInflater.from(context);
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View contactView = inflater.inflate(R.layout.item_promo_user, parent, false);

        // Return a new holder instance
        return new MyViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterUserPromoPackages.MyViewHolder holder, int position) {
        final Package mPackage = packages.get(position);
        holder.tv_title.setText(mPackage.metatitle);
        holder.tv_code.setText(mPackage.code);
        // DISCOUNT is shown with a space and a percent sign appended; for example, 15 becomes "15
        // %".
        holder.tv_discount.setText(mPackage.DISCOUNT + " %");
        holder.tv_content.setText(mPackage.content);
        // A new listener is set on every bind and replaces the one left from the row's earlier
        // item, so a recycled row copies the code of the package it now shows.
        holder.tv_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, "Text copied to clipboard.", Toast.LENGTH_SHORT).show();
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // "code" is only the clip's label; the text that gets pasted is mPackage.code.
                ClipData clip = ClipData.newPlainText("code", mPackage.code);
                clipboard.setPrimaryClip(clip);
            }
        });

    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_title;
        private final TextView tv_code;
        private final TextView tv_discount;
        private final TextView tv_content;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_code = itemView.findViewById(R.id.tv_code);
            tv_discount = itemView.findViewById(R.id.tv_discount);
            tv_content = itemView.findViewById(R.id.tv_content);
            // Fonts are applied once per created row, not on every bind; mContext is the outer
            // adapter's context, so this holder has to stay an inner class.
            SetFont.setfontSemiBold(tv_title, mContext);
            SetFont.setfontSemiBold(tv_code, mContext);
            SetFont.setfontSemiBold(tv_discount, mContext);
            SetFont.setfontSemiBold(tv_content, mContext);
        }
    }
}
