/*
 * Lists promotional plans in a RecyclerView. Each row shows the plan name, a per-month duration,
 * the price with the stored currency, the name of the plan it is based on and its discount
 * percentage. All row data comes from the Package list passed in, which is kept by reference.
 * Tapping a row starts PromoDetailActivity with the tapped Package under the "mPackage" extra.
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
import com.cyvirix.artist.PromoDetailActivity;
import com.cyvirix.model.Package;
import com.cyvirix.session.SharedPreferanceUtils;
import com.cyvirix.utilities.AppUtility;
import com.cyvirix.utilities.SetFont;

import java.util.List;

public class AdapterPromoPackages extends RecyclerView.Adapter<AdapterPromoPackages.MyViewHolder> {

    private final Context mContext;
    private final List<Package> packages;
    private final LayoutInflater inflater;

    public AdapterPromoPackages(Context context, List<Package> packages) {
        this.mContext = context;
        this.packages = packages;
        inflater = LayoutInflater.from(mContext);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_promo_package, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Package p = packages.get(position);
        holder.tv_packageName.setText(p.PLAN_NAME);
        String price = AppUtility.DecimalFormat(p.PLAN_PRICE.doubleValue());

        // There is no free-trial wording here, even for a zero price. A duration of 3 months reads
        // "Per 3 Month".
        holder.tv_text1.setText("Per " + p.MONTH_OF_DURATION + " Month");

        // Fetched from preferences on each bind with "$" as the fallback. It is concatenated into
        // the format pattern, so it must not contain '%'. With "€" and "9.99" the result is "€
        // 9.99".
        String currency = (String) SharedPreferanceUtils.getParam(mContext, "currency", "$");
        holder.tv_price.setText(String.format(currency + " %s", price));

        // A basePkgName of "Gold" shows as "(Gold)" and a DISCOUNT of 20 as "Discount: 20 %".
        // String concatenation prints a null value as "null".
        holder.tv_basePkgName.setText("(" + p.basePkgName + ")");
        holder.tv_discount.setText("Discount: " + p.DISCOUNT + " %");
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView tv_packageName;
        private final TextView tv_price;
        private final TextView tv_text1;
        private final TextView tv_basePkgName;
        private final TextView tv_discount;
        private final ImageView iv_background;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_packageName = itemView.findViewById(R.id.tv_packageName);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_text1 = itemView.findViewById(R.id.tv_text1);
            tv_basePkgName = itemView.findViewById(R.id.tv_basePkgName);
            tv_discount = itemView.findViewById(R.id.tv_discount);
            iv_background = itemView.findViewById(R.id.iv_background);

            SetFont.setfontRagular(tv_packageName, mContext);
            SetFont.setfontRagular(tv_packageName, mContext);
            SetFont.setfontRagular(tv_text1, mContext);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Position is taken when the tap happens, so the extra always carries the package
            // currently shown in that row.
            Package pkg = packages.get(getAdapterPosition());
            Intent intent = new Intent(mContext, PromoDetailActivity.class);
            intent.putExtra("mPackage", pkg);
            mContext.startActivity(intent);
        }
    }
}
