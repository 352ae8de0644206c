/*
 * Shows one service's categories as a list. The service arrives serialized in the arguments, and
 * onCreate pulls out both the service and its categories list. onCreateView then binds the header
 * text, the image and the inner adapter over that same list. Tapping a leaf category (one with no
 * subcategories) flips its isSelected flag in place and reveals the activity's done icon. Tapping
 * a category that has subcategories asks the host, after a 500 ms delay, to push a
 * SubCategoryFragment. The host activity must implement BasicOperation, which supplies the action
 * bar title and fragment navigation.
 */
package com.cyvirix.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.R;
import com.cyvirix.app.BasicOperation;
import com.cyvirix.model.Category;
import com.cyvirix.model.Service;
import com.cyvirix.session.SharedPreferanceUtils;
import com.cyvirix.utilities.SetFont;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CategoryFragment extends Fragment {

    private Context mContext;
    public static String TAG=CategoryFragment.class.getName();
    /**
     * Same list object as service.categories and also held by the adapter, so selection flips made
     * on taps are written into the service's own Category objects.
     */
    private List<Category> categories;
    private BasicOperation mListener;
    private Service service;
    private ImageView iv_serviceImage;
    private TextView tv_serviceName,tv_categoryName;
    /**
     * Set to true by a leaf tap and read by setDoneButton to decide whether the done icon shows.
     */
    private boolean isDataChange;
    /**
     * Done icon that belongs to the activity's layout, so it is looked up in onViewCreated through
     * getActivity() rather than in this fragment's view.
     */
    private ImageView iv_done;
    private SubServiceRecycleView adapter;

    public CategoryFragment() {
    }
    /**
     * Passes the service through the arguments Bundle as a Serializable, so Service must be
     * Serializable; onCreate reads it back under the same "service" key.
     */
    public static CategoryFragment newInstance(Service service) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putSerializable("service",service);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Rejects any host that does not implement BasicOperation, so later code can call
        // mListener without a type check.
        if (context instanceof BasicOperation) {
            mListener = (BasicOperation) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Runs when leaving this screen. It hides the activity's done icon and restores the
        // "Services" title, then drops the listener so the delayed navigation in the row click
        // sees null and does nothing.
        iv_done.setVisibility(View.GONE);
        mListener.setActionbarTitle("Services");
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Only newInstance supplies these arguments, and initVariables and updateUi read both
        // service and categories.
        if (getArguments() != null) {
            service= (Service) getArguments().getSerializable("service");
            categories=service.categories;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_service_category, container, false);
        initVariables(view);
        //take focus and consume clicks so views behind this fragment don't receive them
        view.setFocusableInTouchMode(true);
        view.setClickable(true);
        view.requestFocus();
        return  view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These views belong to the activity, not to this fragment. While this screen is up, the
        // back button is shown and the profile image hidden.
        iv_done= (ImageView) getActivity().findViewById(R.id.iv_done);
        getActivity().findViewById(R.id.iv_backBtn).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.profileImage).setVisibility(View.GONE);

    }

    private void initVariables(View view) {

        LinearLayout main= (LinearLayout) view.findViewById(R.id.lin_main_ser_cat);
        // An empty listener still makes the container clickable, so taps on its background are
        // absorbed with no action.
        main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        tv_categoryName=(TextView) view.findViewById(R.id.tv_categoryName);
        iv_serviceImage=(ImageView) view.findViewById(R.id.iv_serviceImage);
        tv_serviceName=(TextView) view.findViewById(R.id.tv_serviceName);
        RecyclerView recyclerView= (RecyclerView) view.findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager layoutManager= new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        SetFont.setfontSemiBold(tv_serviceName,getContext());
        // The adapter wraps the categories list from onCreate itself, not a copy.
        adapter= new SubServiceRecycleView(getActivity(),categories);
        recyclerView.setAdapter(adapter);
        updateUi();
    }

    private void updateUi(){

        // Both header texts show the service name, while Picasso loads the header image
        // asynchronously from parentServiceImg.
        tv_serviceName.setText(service.serviceName);
        tv_categoryName.setText(service.serviceName);
        Picasso.with(getContext())
                .load(service.parentServiceImg)
                .into(iv_serviceImage);
        adapter.notifyDataSetChanged();

    }

    private class SubServiceRecycleView extends RecyclerView.Adapter<SubServiceRecycleView.MyViewHolder>{

        private final LayoutInflater inflater;
        private final List<Category> categories;

        private SubServiceRecycleView(Activity activity, List<Category> categories) {
            this.categories=categories;
            inflater=LayoutInflater.from(activity);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v= inflater.inflate(R.layout.recycleview_services_category,parent,false);
            return new MyViewHolder(v);
        }


        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            final Category subService=categories.get(position);
            holder.tv_subServiceName.setText(subService.serviceName);
            // The currency symbol comes from stored preferences, with "$" as the default, so an
            // isPrice of 20 reads "$ 20"; the price view is hidden right after.
            String currency= (String) SharedPreferanceUtils.getParam(getActivity(),"currency","$");
            holder.tv_price.setText(String.format(currency +" %s",subService.isPrice));
            // Each optional icon is reset to GONE first because holders are recycled and may still
            // show another row's state.
            holder.tv_price.setVisibility(View.GONE);
            holder.iv_pointImage.setVisibility(View.GONE);
            holder.iv_next.setVisibility(View.GONE);
            holder.tv_price.setVisibility(View.GONE);
            holder.iv_pointImageChecked.setVisibility(View.GONE);

            // A category whose subCategories is null or empty is a selectable leaf. It gets the
            // point icon, the primary color, the medium font, and the check icon when isSelected.
            // Any other category gets the next arrow and black text.
            if (subService.subCategories==null ||subService.subCategories.size()==0){
                holder.iv_pointImage.setVisibility(View.VISIBLE);
                holder.tv_subServiceName.setTextColor(getResources().getColor(R.color.colorPrimary));
                SetFont.setfontMedium(holder.tv_subServiceName,mContext);
                if (subService.isSelected){
                    holder.iv_pointImageChecked.setVisibility(View.VISIBLE);
                }

            } else if (subService.subCategories.size()>0){
                holder.iv_pointImage.setVisibility(View.GONE);
                holder.iv_next.setVisibility(View.VISIBLE);
                holder.tv_subServiceName.setTextColor(getResources().getColor(R.color.black));


            }

        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener {

            TextView tv_subServiceName,tv_price;
            ImageView iv_pointImage,iv_pointImageChecked,iv_next;
            public MyViewHolder(View itemView) {
                super(itemView);
                tv_subServiceName=itemView.findViewById(R.id.tv_subServiceName);
                tv_price=itemView.findViewById(R.id.tv_price);
                iv_pointImage=itemView.findViewById(R.id.iv_pointImage);
                iv_pointImageChecked=itemView.findViewById(R.id.iv_pointImageChecked);
                iv_next=itemView.findViewById(R.id.iv_next);
                SetFont.setfontRagular(tv_subServiceName,mContext);
                // Default style is applied once per holder; leaf rows override the color in
                // onBindViewHolder and branch rows set black again.
                tv_subServiceName.setTextColor(getResources().getColor(R.color.black));
                itemView.setOnClickListener(this);

            }

            @Override
            public void onClick(View v) {
                // The row's icon is updated directly instead of rebinding, so isSelected and the
                // check image change together. A row being removed or not yet laid out has no position.
                if (getAdapterPosition()==RecyclerView.NO_POSITION) return;
                final Category subService=categories.get(getAdapterPosition());
                if (subService.subCategories==null || subService.subCategories.size()==0){

                    // Marks a change so setDoneButton shows the activity's done icon, before the
                    // selection is flipped below.
                    isDataChange=true;
                    setDoneButton();
                    if (subService.isSelected){
                        subService.isSelected=false;
                        iv_pointImageChecked.setVisibility(View.GONE);
                    } else {
                        subService.isSelected=true;
                        iv_pointImageChecked.setVisibility(View.VISIBLE);
                    }

                } else if (subService.subCategories !=null && subService.subCategories.size()>0){

                    // After 500 ms the next screen opens for the category tapped, unless this
                    // fragment has been detached (back pressed) meanwhile.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // subService is captured as final, so the screen opened is for the
                            // tapped category even if positions shift during the delay; it goes
                            // into R.id.container with the "Sub Service" tag.
                            if (mListener!=null)
                                mListener.addFragment(SubCategoryFragment.newInstance(service,subService),
                                        "Sub Service",true, R.id.container);
                        }
                    },500);

                }

            }
        }
    }

    /**
     * Shows or hides the activity's done icon according to isDataChange, and does nothing if
     * onViewCreated has not yet found the icon.
     */
    private void setDoneButton() {

        if (iv_done!=null){
            if (isDataChange){
                iv_done.setVisibility(View.VISIBLE);

            } else {
                iv_done.setVisibility(View.GONE);
            }

        }
    }

 }
