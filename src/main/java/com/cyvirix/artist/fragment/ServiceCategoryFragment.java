/*
 * Shows one service's categories as a list where the artist adds, changes or removes a price for
 * each leaf category, and opens a sub-category screen for categories that have children. The
 * service arrives in the arguments bundle, and its category list fills a header and a
 * RecyclerView. A tap on a leaf row stores the row's position in categoryPosition and opens a
 * price dialog. The dialog's buttons call addOrDeleteService, which posts to the server and, on
 * success, writes the result into the category at that stored position and redraws the list. The
 * host activity's done button is shown while this screen is attached and hidden on detach.
 */
package com.cyvirix.artist.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.artist.ArtistMainActivity;
import com.cyvirix.model.Category;
import com.cyvirix.model.Service;
import com.cyvirix.session.Session;
import com.cyvirix.session.SharedPreferanceUtils;
import com.cyvirix.utilities.ConnectionDetector;
import com.cyvirix.utilities.DisplayProgress;
import com.cyvirix.utilities.MySnackBar;
import com.cyvirix.utilities.SetFont;
import com.cyvirix.webservice.HttpBasicUrl;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCategoryFragment extends Fragment {
    /**
     * Service passed in through newInstance; its categories list is the same list object the
     * adapter shows, so a price written into a category here appears in its row after a redraw.
     */
    private Service service;
    private TextView tv_serviceName,tv_categoryName;
    private ImageView iv_serviceImage,iv_done;
    private List<Category> categories;
    private SubServiceRecycleView adapter;
    String TAG = ServiceCategoryFragment.class.getName();
    private Context mContext;
    private Session session;
    /**
     * Set to true when an add, edit or delete request is started from the price dialog.
     */
    private boolean isDataChange;
    /**
     * Adapter position of the row tapped last; the network reply uses it to pick the category to
     * update, so a second tap before a reply arrives changes which row receives that reply.
     */
    private int categoryPosition;
    /**
     * Hint for the price field, set on each tap: the bare currency for a new price, or the
     * currency plus the current price for an existing one, e.g. "$" and "25" give "$ 25".
     */
    private String edServicePriceHint = "$";
    /**
     * Currency symbol; initVariables replaces it with the stored "currency" preference, falling
     * back to "$".
     */
    private String currency = "$";

    /**
     * Stores the service under the "service" key, which onCreate reads back, so Service must be
     * serializable for this to work.
     */
    public static ServiceCategoryFragment newInstance(Service service) {
        ServiceCategoryFragment fragment = new ServiceCategoryFragment();
        Bundle args = new Bundle();
        args.putSerializable("service", service);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // service, categories and session are set only when arguments exist, and the later setup
        // methods read service with no null check.
        if (getArguments() != null) {
            service = (Service) getArguments().getSerializable("service");
            categories = service.categories;
            session = AppController.getInstance().getSession();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_service_category, container, false);
        initVariables(root);
        // make the root view focusable and clickable and give it focus
        root.setFocusableInTouchMode(true);
        root.setClickable(true);
        // Gives the root focus once it is focusable in touch mode and clickable.
        root.requestFocus();
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //show back button of activity
        getActivity().findViewById(R.id.iv_backBtn).setVisibility(View.VISIBLE);
        // Hides the activity's profile image while this screen is shown, and the back button is
        // made visible in its place.
        getActivity().findViewById(R.id.profileImage).setVisibility(View.GONE);
        /* show done button of activity */
        iv_done = getActivity().findViewById(R.id.iv_done);
        iv_done.setVisibility(View.VISIBLE);
    }

    //************** initlize varible and set font style ***************

    private void initVariables(View view) {
        // The currency is read before the adapter is built, so every price label bound later uses
        // it.
        currency = (String) SharedPreferanceUtils.getParam(getActivity(),"currency","$");

        tv_serviceName = view.findViewById(R.id.tv_serviceName);
        tv_categoryName = view.findViewById(R.id.tv_categoryName);


        iv_serviceImage = view.findViewById(R.id.iv_serviceImage);
         /*######## Manage Recycle view   ######*/
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        // Rows are laid out as a vertical list.
        recyclerView.setLayoutManager(mLayoutManager);

        //set font
        SetFont.setfontMedium(tv_serviceName,mContext);
        SetFont.setfontMedium(tv_categoryName,mContext);
        //manage adapter class
        adapter = new SubServiceRecycleView(getActivity(), categories);
        // The adapter holds the fragment's own categories list, so changing a category's isPrice
        // and calling notifyDataSetChanged is enough to redraw that row.
        recyclerView.setAdapter(adapter);

        updateUi();
    }

    //************** update ui after load of data **********
    private void updateUi() {

        // Both header labels show the service name; the header image is loaded from
        // parentServiceImg through Picasso.
        tv_serviceName.setText(service.serviceName);
        tv_categoryName.setText(service.serviceName);
        Picasso.with(mContext).load(service.parentServiceImg).into(iv_serviceImage);
        //notify adapter after update data
        adapter.notifyDataSetChanged();

    }

    //**************** show done button *******
    private void setDoneButton() {
        // Changes the button only after onViewCreated has looked it up.
        if (iv_done != null) {
            iv_done.setVisibility(View.VISIBLE);
        }
    }
    // hide done button when detached
    @Override
    public void onDetach() {
        super.onDetach();
        // Hides the activity's done button so it does not stay on screen after this fragment
        // leaves; iv_done is assigned in onViewCreated.
        iv_done.setVisibility(View.GONE);
    }

    //    #################### Main recycle view adapter ###################
    private class SubServiceRecycleView extends RecyclerView.Adapter<SubServiceRecycleView.MyViewHolder> {

        /**
         * Binds each category to a row, showing a price for leaf categories and a next arrow for
         * categories with children.
         */
        private final LayoutInflater inflater;
        private final List<Category> categories;
        private final ArtistMainActivity activity;

        private SubServiceRecycleView(Activity activity, List<Category> categories) {
            // The cast means the adapter must be created from an ArtistMainActivity, whose
            // addFragment opens the sub-category screen.
            this.activity = (ArtistMainActivity) activity;
            this.categories = categories;
            this.inflater = LayoutInflater.from(activity);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.recycleview_services_category, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            Category currentObj = categories.get(position);
            holder.tv_subServiceName.setText(currentObj.serviceName);
            // Price label is the currency, a space and isPrice, e.g. "$" and "25" give "$ 25".
            holder.tv_price.setText(String.format(currency + " %s", currentObj.isPrice));
             /* by default all image is GONE */

            holder.iv_pointImage.setVisibility(View.GONE);
            // Every optional view is hidden first because holders are reused, and each branch
            // below then shows only what its row needs.
            holder.iv_next.setVisibility(View.GONE);
            holder.tv_price.setVisibility(View.GONE);
            holder.iv_pointImageChecked.setVisibility(View.GONE);

            // A leaf category, with null or empty subCategories, shows its point image and price
            // in the primary colour.
            if (currentObj.subCategories == null || currentObj.subCategories.size() == 0) {
                holder.iv_pointImage.setVisibility(View.VISIBLE);
                holder.tv_price.setVisibility(View.VISIBLE);

                holder.tv_subServiceName.setTextColor(getResources().getColor(R.color.colorPrimary));

                // *****change font style ***
                SetFont.setfontMedium(tv_serviceName, activity);

                // An empty isPrice marks an unpriced category; any other value also shows the
                // checked image. isPrice is expected to be non-null here.
                if (!currentObj.isPrice.equals("")) {
                    holder.iv_pointImageChecked.setVisibility(View.VISIBLE);
                }

            } else if (currentObj.subCategories != null && currentObj.subCategories.size() > 0) {
                 /*if category has sub categories then show next arrow image */
                holder.iv_pointImage.setVisibility(View.GONE);
                // Categories with children show the next arrow and no price.
                holder.iv_next.setVisibility(View.VISIBLE);
                holder.tv_subServiceName.setTextColor(getResources().getColor(R.color.black));
            }
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }


        class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private final ImageView iv_pointImage;
            private final TextView tv_subServiceName;
            private final ImageView iv_next;
            private final TextView tv_price;
            private final ImageView iv_pointImageChecked;

            public MyViewHolder(View itemView) {
                super(itemView);
                tv_subServiceName = itemView.findViewById(R.id.tv_subServiceName);
                tv_price = itemView.findViewById(R.id.tv_price);
                iv_pointImage = itemView.findViewById(R.id.iv_pointImage);
                iv_pointImageChecked = itemView.findViewById(R.id.iv_pointImageChecked);
                iv_next = itemView.findViewById(R.id.iv_next);

                //            change font style ***
                SetFont.setfontLight(tv_serviceName, activity);
                // Black is the default text colour; onBindViewHolder sets the primary colour on
                // leaf rows.
                tv_subServiceName.setTextColor(getResources().getColor(R.color.black));
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The position is saved before the dialog opens so that the later network reply
                // can find this category.
                categoryPosition = getAdapterPosition();
                Category category = categories.get(getAdapterPosition());
                if (category.subCategories != null && category.subCategories.size() > 0) {
                    // Categories with children open SubCategoryFragment for this service and
                    // category in the container view, passing true to addFragment.
                    activity.addFragment(SubCategoryFragment.newInstance(service, categories.get(getAdapterPosition())), "Sub Service", true, R.id.container);
                }
                else {
                    // An empty price gives an Add/Cancel dialog; an existing price gives
                    // Edit/Delete, where the second button removes the price after confirmation.
                    if (category.isPrice.equals("")) {
                        edServicePriceHint = currency;
                        showCustomeDialog("Add","Cancel",category.id);
                    } else {
                        edServicePriceHint = currency + " " + category.isPrice;
                        showCustomeDialog("Edit","Delete",category.id);
                    }
                }
            }
        }

    }

    //************** to show custom Dialog *************
    public void showCustomeDialog(final String addLabel, final String cancelLabel, final int serviceId) {
        // Builds a price dialog whose labels pick the request it sends: the first button sends the
        // typed price, and the second button either closes the dialog or deletes the price.
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps do not close the dialog; only the close icon, Cancel, Yes
        // on delete or a valid Add/Edit closes it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_add_edit_price);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final TextView addButton = dialog.findViewById(R.id.tv_addBtn);
        final TextView cancelButton = dialog.findViewById(R.id.tv_cancel);
        final EditText ed_price = dialog.findViewById(R.id.ed_price);
        ImageView closeButton = dialog.findViewById(R.id.iv_close);

        addButton.setText(addLabel);
        cancelButton.setText(cancelLabel);
        // The hint shows the current price or the bare currency, as set by the row tap just
        // before.
        ed_price.setHint(edServicePriceHint);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second button's label chooses its behaviour: "Cancel" only closes, "Delete"
                // asks for confirmation first.
                if (cancelLabel.equals("Cancel")) {
                    dialog.dismiss();
                } else if (cancelLabel.equals("Delete")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Alert");
                    builder.setMessage("Are you sure? you want to delete this service");
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            dialog.dismiss();
                            isDataChange = true;
                            // Delete sends an empty price and action "delete", taken from the
                            // lowercased label.
                            addOrDeleteService(getContext(), serviceId + "", "", cancelLabel.toLowerCase());
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = ed_price.getText().toString();
                // An empty field keeps the dialog open with a toast; any other text is sent as
                // typed, with action "add" or "edit" from the lowercased label.
                if (value.isEmpty()) {
                    Toast.makeText(getContext(), "Please enter price", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    isDataChange = true;
                    addOrDeleteService(getContext(), serviceId + "", value, addLabel.toLowerCase());
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //**************** add or delete service web service  ***************

    private  void addOrDeleteService(final Context context, final String id, final String price, final String action) {

        // Without a connection no request is made and only a snackbar message is shown.
        if (ConnectionDetector.isConnectingToInternet(context)) {
            //display loader
            DisplayProgress.DisplayLoader(context);

            // Volley POST to category/addArtistService under the base URL; the loader started
            // above is hidden in both the success and the error listener.
            StringRequest request = new StringRequest(Request.Method.POST, HttpBasicUrl.URL + "category/addArtistService", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    System.out.println("#" + response);
                    // hide loader
                    DisplayProgress.HideLoader(context);

                    //************* parsing response *************
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A missing status or message makes getString throw a JSONException, which
                        // is caught and printed, so the categories stay as they were.
                        String status = jsonObject.getString("status");
                        String massage = jsonObject.getString("message");

                        if (status.equalsIgnoreCase("success")) {
                            MySnackBar.show("ok");
                            // On success, add and edit store the sent price on the category at
                            // categoryPosition, and delete sets it to the empty string, so the row
                            // shows as unpriced when it is bound again.
                            if(action.equalsIgnoreCase("add") || action.equalsIgnoreCase("edit")){
                                categories.get(categoryPosition).isPrice = price;
                            }else if(action.equalsIgnoreCase("delete")){
                                categories.get(categoryPosition).isPrice = "";
                            }
                            updateUi();
                        } else {
                            // A status other than success shows the server's message and leaves
                            // the categories unchanged.
                            MySnackBar.show(massage);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or HTTP error only the loader is hidden; no message is shown
                    // and the categories stay unchanged.
                    DisplayProgress.HideLoader(context);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // Each request sends the session's auth token in the authToken header.
                    headers.put("authToken", session.getAuthToken());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();

                    // price comes from user input, so it is quoted and escaped
                    String jsonString = "[{ \"serviceId\" :\"" + id + "\", \"servicePrice\" :" + JSONObject.quote(price) + "}]";

                    // The service value is a JSON array string holding one object, e.g. id "7" and
                    // price "25" give [{ "serviceId" :"7", "servicePrice" :"25"}].
                    map.put("service", jsonString);
                    map.put("artistId", session.getUserId());
                    map.put("action", action);
                    return map;
                }
            };
            // The request is queued through the app controller under this fragment's TAG.
            AppController.getInstance().addToRequestQueue(request, TAG);

        } else {
            MySnackBar.show("Please Check internet connection.!");
        }
    }
}
