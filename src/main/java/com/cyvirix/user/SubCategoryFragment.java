/*
 * Shows one category of a service with its sub-categories and lets the user toggle each
 * sub-category's selection. newInstance packs the Service and Category into Serializable
 * arguments, and onCreate unpacks them and takes the sub-category list from the category.
 * onCreateView builds the list and fills the header through initVariables and updateUi. Row taps
 * flip isSelected on the SubCategory objects themselves and reveal the activity's done button. The
 * inner adapter reads the fragment's subCategories field directly and requires the host activity
 * to be a UserMainActivity.
 */
package com.cyvirix.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.R;
import com.cyvirix.model.Category;
import com.cyvirix.model.Service;
import com.cyvirix.model.SubCategory;
import com.cyvirix.session.SharedPreferanceUtils;
import com.cyvirix.utilities.SetFont;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SubCategoryFragment extends Fragment {
    public static String TAG = SubCategoryFragment.class.getName();
    private TextView tv_serviceName, tv_categoryName;
    private ImageView iv_serviceImage, iv_pointImageChecked,iv_done;
    private Service service;
    private Category category;
    private SubCategoryRecycleView adapter;
    /**
     * Read by the inner adapter for both item count and binding. It is the category's own list, so
     * selection flags set on rows land in that category's sub-category objects.
     */
    private List<SubCategory> subCategories;
    /**
     * Only ever set to true, on a row tap; nothing in this class resets it.
     */
    private boolean isDataChange;

    public static SubCategoryFragment newInstance(Service service, Category category) {
        SubCategoryFragment fragment = new SubCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("service", service);
        bundle.putSerializable("category", category);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            service = (Service) getArguments().getSerializable("service");
            category = (Category) getArguments().getSerializable("category");
            // Left null when the category argument is missing.
            subCategories=category!=null?category.subCategories:null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_user_sub_category, container, false);
        // initVariables runs before the view is returned, and updateUi inside it dereferences
        // service and category, so both arguments must be present.
        initVariables(v);
        v.setFocusableInTouchMode(true);
        v.setClickable(true);
        v.requestFocus();
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The done button lives in the activity's layout and may be absent; setDoneButton checks
        // for null before using it.
        iv_done=getActivity().findViewById(R.id.iv_done);
    }

    private void initVariables(View v) {

        tv_serviceName = (TextView) v.findViewById(R.id.tv_serviceName);
        tv_categoryName = (TextView) v.findViewById(R.id.tv_categoryName);
        iv_serviceImage =  v.findViewById(R.id.iv_serviceImage);
        iv_pointImageChecked = v.findViewById(R.id.iv_pointImageChecked);

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SubCategoryRecycleView(getActivity());
        recyclerView.setAdapter(adapter);
        updateUi();

    }

    private void updateUi(){
        tv_serviceName.setText(service.serviceName);
        tv_categoryName.setText(category.serviceName);
        // Picasso loads the service image into the header asynchronously, so the image can appear
        // after the text.
        Picasso.with(getContext()).load(service.parentServiceImg).into(iv_serviceImage);
        adapter.notifyDataSetChanged();
        // The header checkmark is only ever made visible here, never hidden, when the category is
        // selected.
        if(category.isSelected)
            iv_pointImageChecked.setVisibility(View.VISIBLE);

    }

    private class SubCategoryRecycleView extends RecyclerView.Adapter<SubCategoryRecycleView.MyViewHolder> {
        private final LayoutInflater inflater;
        private final UserMainActivity activity;


        private SubCategoryRecycleView(Activity activity) {
            // The cast happens at construction, so a host that is not a UserMainActivity fails as
            // soon as the list is built.
            this.activity = (UserMainActivity) activity;
            inflater = LayoutInflater.from(activity);

        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.recycleview_user_services_category, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Read from shared preferences on every bind, falling back to "$" when no currency is
            // stored.
            String currency = (String) SharedPreferanceUtils.getParam(getActivity(), "currency", "$");
            SubCategory subCategory = subCategories.get(position);
            holder.tv_subServiceName.setText(subCategory.serviceName);
            // Formats the price, for example "$ 25" for an isPrice of "25", though the next line
            // hides it.
            holder.tv_price.setText(String.format(currency + " %s", subCategory.isPrice));
            holder.tv_price.setVisibility(View.GONE);
            // Row views are recycled, so visibility and colour are reset on every bind before the
            // checkmark is shown for a selected item; without the reset a previous row's checkmark
            // could remain.
            holder.iv_pointImage.setVisibility(View.VISIBLE);
            holder.iv_pointImageChecked.setVisibility(View.GONE);
            holder.tv_subServiceName.setTextColor(getResources().getColor(R.color.colorPrimary));
            if (subCategory.isSelected)
                holder.iv_pointImageChecked.setVisibility(View.VISIBLE);


        }

        @Override
        public int getItemCount() {
            // subCategories must be non-null once the adapter is attached to the RecyclerView.
            return subCategories.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView tv_subServiceName, tv_price;
            ImageView iv_pointImage, iv_pointImageChecked, iv_next;

            public MyViewHolder(View itemView) {
                super(itemView);
                tv_subServiceName = (TextView) itemView.findViewById(R.id.tv_subServiceName);
                tv_price = (TextView) itemView.findViewById(R.id.tv_price);
                iv_pointImage =  itemView.findViewById(R.id.iv_pointImage);
                iv_pointImageChecked = itemView.findViewById(R.id.iv_pointImageChecked);
                iv_next = itemView.findViewById(R.id.iv_next);
                iv_next.setVisibility(View.GONE);
                tv_price.setVisibility(View.VISIBLE);
                SetFont.setfontRagular(tv_serviceName, activity);
                tv_subServiceName.setTextColor(getResources().getColor(R.color.colorPrimary));
                itemView.setOnClickListener(this);

            }

            @Override

            public void onClick(View view) {
                // A tap on a row with no adapter position, such as one being removed, is ignored.
                if (getAdapterPosition()==RecyclerView.NO_POSITION) return;
                SubCategory subCategory=subCategories.get(getAdapterPosition());
                // The screen is marked changed before the toggle, so the done button appears on
                // any tap, including one that unselects.
                isDataChange=true;
                setDoneButton();
                // The checkmark is toggled directly on this holder's view instead of through a
                // rebind. The flag is kept in the SubCategory, so a later bind shows the same
                // state.
                if (subCategory.isSelected) {
                    iv_pointImageChecked.setVisibility(View.GONE);
                    subCategory.isSelected=false;
                } else {
                    subCategory.isSelected=true;
                    iv_pointImageChecked.setVisibility(View.VISIBLE);

                }
            }
        }
    }

    /**
     * Shows the done button when isDataChange is true and hides it otherwise; does nothing when
     * the activity has no such view.
     */
    private void setDoneButton(){
        if(iv_done!=null){
            if(isDataChange)
                iv_done.setVisibility(View.VISIBLE);
            else iv_done.setVisibility(View.GONE);
        }
    }
}
