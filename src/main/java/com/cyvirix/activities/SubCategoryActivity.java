/*
 * Shows the sub-categories of one category, received as serializable "service" and "category"
 * intent extras, in a list where tapping a row toggles its selection. Selection lives in two
 * places: the isSelected flag on each SubCategory and the static Constant.SelServicesMap, keyed by
 * sub-category id. Binding copies map membership into the flag, and clicks update both. After each
 * toggle, setDoneButton shows the done icon while the map holds any entry and hides it otherwise.
 * onCreate reads the extras before building views because the adapter reads the subCategories
 * field directly.
 */
package com.cyvirix.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.R;
import com.cyvirix.helper.Constant;
import com.cyvirix.model.Category;
import com.cyvirix.model.Service;
import com.cyvirix.model.SubCategory;
import com.cyvirix.session.SharedPreferanceUtils;
import com.cyvirix.utilities.SetFont;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SubCategoryActivity extends AppCompatActivity implements View.OnClickListener {

    public static String TAG = SubCategoryActivity.class.getName();

    private TextView tv_serviceName, tv_categoryName;
    private ImageView iv_serviceImage, iv_done;
    private ImageView iv_pointImageChecked;

    /**
     * Points at the category's own list, so isSelected changes made here land on the objects
     * inside the passed Category.
     */
    private List<SubCategory> subCategories;

    private Service service;
    private Category category;
    private SubCategoryRecycleView adapter;
    /**
     * Set to true on every row tap, whether the row was selected or deselected.
     */
    private boolean isDataChange;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_sub_category);

        if (getIntent() != null) {
            if (getIntent().hasExtra("service")) {
                service = (Service) getIntent().getSerializableExtra("service");
            }

            if (getIntent().hasExtra("category")) {
                category = (Category) getIntent().getSerializableExtra("category");
            }
            // Stays null when no category extra was passed.
            subCategories = category != null ? category.subCategories : null;
        }

        // Must run before updateUi, which writes into these views and notifies the adapter created
        // here.
        initialize();
        updateUi();

    }

    private void initialize() {
        iv_done = findViewById(R.id.iv_done);

        tv_serviceName = findViewById(R.id.tv_serviceName);
        tv_categoryName = findViewById(R.id.tv_categoryName);
        iv_serviceImage = findViewById(R.id.iv_serviceImage);
        iv_pointImageChecked = findViewById(R.id.iv_pointImageChecked);

        RecyclerView rv_services = findViewById(R.id.recyclerView);
        rv_services.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SubCategoryRecycleView(this);
        rv_services.setAdapter(adapter);

    }

    @Override
    public void onClick(View view) {
        // Both handled ids close the screen; the done icon goes through finish so the slide-out
        // transition runs.
        switch (view.getId()) {


            case R.id.iv_backBtn:

                onBackPressed();
                break;

            case R.id.iv_done:
                finish();

                break;

        }

    }

    /**
     * Attaches the left-enter, right-exit animation to every finish of this screen.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }


    /**
     * The category label comes from category.serviceName; the checked marker is only ever made
     * visible here, never hidden.
     */
    private void updateUi() {
        tv_serviceName.setText(service.serviceName);
        tv_categoryName.setText(category.serviceName);
        Picasso.with(this).load(service.parentServiceImg).into(iv_serviceImage);
        adapter.notifyDataSetChanged();


        if (category.isSelected) {

            iv_pointImageChecked.setVisibility(View.VISIBLE);

        }

        //set done image
        setDoneButton();
    }

    /**
     * The done icon follows the shared map rather than this list, so selections made elsewhere
     * also make it visible.
     */
    private void setDoneButton() {
        if (iv_done != null) {
            if (!Constant.SelServicesMap.isEmpty()) {
                iv_done.setVisibility(View.VISIBLE);
            } else {
                iv_done.setVisibility(View.GONE);
            }
        }
    }


    private class SubCategoryRecycleView extends RecyclerView.Adapter<SubCategoryRecycleView.MyViewHolder> {

        private final LayoutInflater inflater;
        private AdapterView.OnItemClickListener itemClickListener;

        private SubCategoryRecycleView(Activity activity) {
            inflater = LayoutInflater.from(activity);

        }


        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.recycleview_user_services_category, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
            // Each bind resets the reused row to its defaults (plain dot, no check, primary
            // colour) before applying selection, so a recycled holder cannot keep a previous row's
            // check mark.
            final SubCategory subCategory = subCategories.get(position);
            holder.tv_subServiceName.setText(subCategory.serviceName);


            // The stored currency, or "$" when none is saved, is the format pattern and the price
            // is its argument; the price view is then hidden, so rows show no price.
            String currency = (String) SharedPreferanceUtils.getParam(SubCategoryActivity.this, "currency", "$");
            holder.tv_price.setText(String.format(currency, subCategory.isPrice));
            holder.tv_price.setVisibility(View.GONE);

            holder.iv_pointImage.setVisibility(View.VISIBLE);
            holder.iv_pointImageChecked.setVisibility(View.GONE);

            holder.tv_subServiceName.setTextColor(getResources().getColor(R.color.colorPrimary));


            // Binding only ever sets the flag to true; a flag that is already true stays true
            // until the row is tapped.
            if (Constant.SelServicesMap.containsKey(subCategory.id)) {
                subCategory.isSelected = true;

            }

            if (subCategory.isSelected) {

                holder.iv_pointImageChecked.setVisibility(View.VISIBLE);

            }


        }


        @Override
        public int getItemCount() {
            // updateUi's notifyDataSetChanged makes the RecyclerView ask for this count again.
            return subCategories.size();
        }

        /**
         * The holder is its own row click listener, registered on the whole item view.
         */
        class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView tv_subServiceName, tv_price;
            ImageView iv_next, iv_pointImage, iv_pointImageChecked;

            public MyViewHolder(View itemView) {
                super(itemView);
                tv_subServiceName = itemView.findViewById(R.id.tv_subServiceName);
                tv_price = itemView.findViewById(R.id.tv_price);
                iv_pointImage = itemView.findViewById(R.id.iv_pointImage);
                iv_pointImageChecked = itemView.findViewById(R.id.iv_pointImageChecked);

                iv_next = itemView.findViewById(R.id.iv_next);
                iv_next.setVisibility(View.GONE);

                tv_price.setVisibility(View.VISIBLE);

                SetFont.setfontRagular(tv_serviceName, SubCategoryActivity.this);
                tv_subServiceName.setTextColor(getResources().getColor(R.color.colorPrimary));

                itemView.setOnClickListener(this);

            }


            @Override
            public void onClick(View v) {
                // Updates the flag and the shared map together so the next bind agrees with the
                // tap. For example, tapping an unselected row with id 7 sets isSelected, calls
                // saveMap with 7 and its name, shows the check, and setDoneButton then shows done
                // because the map is non-empty.
                SubCategory serviceModel = subCategories.get(getAdapterPosition());
                isDataChange = true;

                if (serviceModel.isSelected) {
                    iv_pointImageChecked.setVisibility(View.GONE);

                    Constant.removeMap(serviceModel.id);

                    serviceModel.isSelected = false;
                } else {

                    serviceModel.isSelected = true;
                    Constant.saveMap(serviceModel.id, serviceModel.serviceName);

                    iv_pointImageChecked.setVisibility(View.VISIBLE);
                }


                setDoneButton();
            }
        }
    }
}
