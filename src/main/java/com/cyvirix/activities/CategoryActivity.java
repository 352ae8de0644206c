/*
 * Shows the categories of one Service passed in the intent and lets the user pick leaf categories
 * or open the ones that have subcategories. Selection lives in the shared Constant.SelServicesMap,
 * keyed by category id. Binding reads that map into each Category's isSelected flag, and a row tap
 * writes to both. Rows with subcategories open SubCategoryActivity and pass along the same service
 * and the tapped category. The done button is shown exactly when the map is non-empty; this is
 * rechecked after each toggle, in updateUi and on every onResume, and back and done both leave
 * through onBackPressed towards ServiceActivity.
 */
package com.cyvirix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.R;
import com.cyvirix.app.BasicOperation;
import com.cyvirix.helper.Constant;
import com.cyvirix.model.Category;
import com.cyvirix.model.Service;
import com.cyvirix.session.SharedPreferanceUtils;
import com.cyvirix.utilities.SetFont;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.List;

public class CategoryActivity extends AppCompatActivity implements View.OnClickListener {
    public static String TAG = CategoryActivity.class.getName();
    private Service service;
    private TextView tv_serviceName,tv_categoryName;
    private ImageView iv_serviceImage,iv_done;
    private List<Category> categories;
    private SubServiceRecycleView adapter;
    private BasicOperation mListener;
    private boolean isDataChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_category);

        // The adapter works on this same list object, so isSelected flags toggled by taps are part
        // of the service that onClick forwards to SubCategoryActivity.
        if (getIntent()!=null && getIntent().hasExtra("service")){
            service = (Service) getIntent().getSerializableExtra("service");
            categories = service.categories;
        }

        iv_done = (ImageView) findViewById(R.id.iv_done);
        tv_serviceName = (TextView) findViewById(R.id.tv_serviceName);
        tv_categoryName = (TextView) findViewById(R.id.tv_categoryName);
        iv_serviceImage = (ImageView) findViewById(R.id.iv_serviceImage);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        SetFont.setfontSemiBold(tv_serviceName,this);
        // The adapter is built with the list read from the intent, and updateUi later only
        // notifies it; no second list exists.
        adapter = new SubServiceRecycleView(this, categories);
        recyclerView.setAdapter(adapter);

        updateUi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked every time the screen returns to the front, because the shared selection map
        // can change while another screen is on top.
        setDoneButton();
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the reverse of the slide ServiceActivity uses to open this screen, whichever way
        // it finishes.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // Back and done share one path, and both end in onBackPressed.
        if (id == R.id.iv_backBtn || id == R.id.iv_done){
            onBackPressed();
        }
    }

    private void updateUi(){
        // The same service name fills both the header and the category title.
        tv_serviceName.setText(service.serviceName);
        tv_categoryName.setText(service.serviceName);

        Picasso.with(this)
                .load(service.parentServiceImg)
                .into(iv_serviceImage);

        adapter.notifyDataSetChanged();
        setDoneButton();
    }

    /**
     * Adapter over the categories list, held by reference, so flag changes made by taps are seen
     * by later binds of the same rows.
     */
    private class SubServiceRecycleView extends  RecyclerView.Adapter<SubServiceRecycleView.MyViewHolder>{
        private final List<Category> categories;
        private final LayoutInflater inflater;

        private SubServiceRecycleView(Activity activity ,List<Category> categories) {
            this.categories = categories;
            this.inflater = LayoutInflater.from(activity);
        }

        @Override
        public CategoryActivity.SubServiceRecycleView.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.recycleview_services_category, parent, false);
            return new CategoryActivity.SubServiceRecycleView.MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SubServiceRecycleView.MyViewHolder holder, int position) {

            // Read on every bind, with "$" as the fallback, and used as a prefix: currency "$" and
            // isPrice "20" give "$ 20".
            String currency = (String) SharedPreferanceUtils.getParam(CategoryActivity.this,"currency","$");

            Category category = categories.get(position);
            holder.tv_subServiceName.setText(category.serviceName);
            holder.tv_price.setText(String.format(currency+" %s",category.isPrice));

            // Every indicator is reset to hidden first because holders are recycled; without this,
            // a row could keep the check or arrow of the row last bound to its holder.
            holder.tv_price.setVisibility(View.GONE);
            holder.iv_pointImage.setVisibility(View.GONE);
            holder.iv_next.setVisibility(View.GONE);
            holder.tv_price.setVisibility(View.GONE);
            holder.iv_pointImageChecked.setVisibility(View.GONE);

            // A null or empty subCategories list marks a selectable leaf; any other row is a
            // branch that shows an arrow and navigates on tap.
            if (category.subCategories == null || category.subCategories.size()==0){
                holder.iv_pointImage.setVisibility(View.VISIBLE);
                holder.tv_subServiceName.setTextColor(getResources().getColor(R.color.colorPrimary));
                SetFont.setfontMedium(holder.tv_subServiceName,CategoryActivity.this);

                // The map affects the flag in one direction only: an id present in the map turns
                // isSelected on, but its absence never turns it off. For example, id 7 saved on
                // another screen shows its check here on the next bind.
                if (Constant.SelServicesMap.containsKey(category.id)) {
                    category.isSelected = true;
                }
                if (category.isSelected){
                    holder.iv_pointImageChecked.setVisibility(View.VISIBLE);
                }
            }else if (category.subCategories.size() >0){
                holder.iv_pointImage.setVisibility(View.GONE);
                holder.iv_next.setVisibility(View.VISIBLE);
                holder.tv_subServiceName.setTextColor(getResources().getColor(R.color.black));
            }
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        class MyViewHolder extends  RecyclerView.ViewHolder implements View.OnClickListener{

            TextView tv_subServiceName,tv_price;
            ImageView iv_pointImage,iv_next,iv_pointImageChecked;

            public MyViewHolder(View itemView) {
                super(itemView);
                tv_subServiceName =  itemView.findViewById(R.id.tv_subServiceName);
                tv_price =  itemView.findViewById(R.id.tv_price);
                iv_pointImage =  itemView.findViewById(R.id.iv_pointImage);
                iv_pointImageChecked =  itemView.findViewById(R.id.iv_pointImageChecked);
                iv_next =  itemView.findViewById(R.id.iv_next);

                SetFont.setfontRagular(tv_subServiceName,CategoryActivity.this);
                tv_subServiceName.setTextColor(getResources().getColor(R.color.black));
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Looks the category up by the holder's current adapter position, so the tap acts
                // on whatever row the holder shows now.
                Category category = categories.get(getAdapterPosition());
                if (category.subCategories == null || category.subCategories.size()==0){
                    // Toggling keeps the flag, the shared map and the check icon in step: turning
                    // off removes the id, and turning on saves the id with its serviceName.
                    isDataChange = true;
                    if (category.isSelected){
                        category.isSelected = false;
                        Constant.removeMap(category.id);
                        iv_pointImageChecked.setVisibility(View.GONE);
                    }else {
                        category.isSelected = true;
                        Constant.saveMap(category.id,category.serviceName);
                        iv_pointImageChecked.setVisibility(View.VISIBLE);
                    }
                    // Saving the first id shows the done button, and removing the last one hides
                    // it.
                    setDoneButton();
                }else if (category.subCategories.size() > 0){
                    Intent intent = new Intent(CategoryActivity.this,SubCategoryActivity.class);
                    // Passes the parent service together with the tapped category, so the next
                    // screen receives both levels.
                    intent.putExtra("service",service);
                    intent.putExtra("category",(Serializable) categories.get(getAdapterPosition()));
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                }
            }
        }
    }

    /**
     * Visible only while at least one category id is in the shared map.
     */
    private void setDoneButton(){
        if (!Constant.SelServicesMap.isEmpty())
            iv_done.setVisibility(View.VISIBLE);
        else
            iv_done.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Goes back to the ServiceActivity below, or to a newly started one when there is none
        // (after a login), and then finishes this screen; finish() adds the exit animation.
        super.onBackPressed();
        startActivity(new Intent(CategoryActivity.this , ServiceActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }
}
