/*
 * Lists subscription plans in a RecyclerView, one row per Package, showing the plan name, a
 * duration line and a price prefixed by the currency stored in shared preferences. The adapter
 * keeps the package list and the add-ons list it is given by reference, so the caller must notify
 * it after changing them. Tapping a row wraps the tapped package and the whole add-ons list in a
 * ComboPackage, then opens PackageDetailActivity with both the package and the combo as extras.
 */
package com.cyvirix.artist.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.R;
import com.cyvirix.artist.PackageDetailActivity;
import com.cyvirix.model.AddOns;
import com.cyvirix.model.ComboPackage;
import com.cyvirix.model.Package;
import com.cyvirix.session.SharedPreferanceUtils;
import com.cyvirix.utilities.AppUtility;
import com.cyvirix.utilities.SetFont;

import java.util.List;

public class AdapterPackages extends RecyclerView.Adapter<AdapterPackages.MyViewHolder> {

    private final Context mContext;
    private final List<Package> packages;
    /**
     * Shared by every row: each click hands this same list reference to the new ComboPackage.
     */
    private final List<AddOns> addOnsList;
    private final LayoutInflater inflater;

    public AdapterPackages(Context context, List<Package> packages, List<AddOns> addOnsList) {
        this.mContext = context;
        this.packages = packages;
        this.addOnsList = addOnsList;
        inflater = LayoutInflater.from(mContext);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_package, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Package p = packages.get(position);
        holder.tv_packageName.setText(p.PLAN_NAME);
        String price = AppUtility.DecimalFormat(p.PLAN_PRICE.doubleValue());

        // Only a formatted price of exactly "0.00" counts as free. For example, MONTH_OF_DURATION
        // 3 gives "Free for first 3 Month", and any other price gives "Per 3 Month".
        if (price.equals("0.00")) {
            holder.tv_text1.setText("Free for first " + p.MONTH_OF_DURATION + " Month");
        } else {
            holder.tv_text1.setText("Per " + p.MONTH_OF_DURATION + " Month");
        }

        // Read on every bind, with "$" as the default. The currency becomes part of the format
        // pattern, so a '%' in it would be read as a format specifier. With "$" and price "12.50"
        // the row shows "$ 12.50".
        String currency = (String) SharedPreferanceUtils.getParam(mContext, "currency", "$");
        holder.tv_price.setText(String.format(currency + " %s", price));
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView tv_packageName;
        private final TextView tv_price;
        private final TextView tv_text1;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_packageName = itemView.findViewById(R.id.tv_packageName);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_text1 = itemView.findViewById(R.id.tv_text1);

            SetFont.setfontRagular(tv_packageName, mContext);
            SetFont.setfontRagular(tv_packageName, mContext);
            SetFont.setfontRagular(tv_text1, mContext);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            ComboPackage cp = new ComboPackage();
            // getAdapterPosition is read at click time, so the package matches the row's current
            // place in the list.
            cp.mPackage = packages.get(getAdapterPosition());
            cp.addOnsList = addOnsList;

            Package p = packages.get(getAdapterPosition());
            Intent intent = new Intent(mContext, PackageDetailActivity.class);
            // putExtra accepts these objects only because Package and ComboPackage are
            // Serializable or Parcelable. They are stored under the keys "mPackage" and "combo".
            intent.putExtra("mPackage", p);
            intent.putExtra("combo", cp);
            mContext.startActivity(intent);
        }
    }
}
