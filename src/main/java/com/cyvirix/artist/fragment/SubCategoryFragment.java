/*
 * Shows one service category and lists its subcategories with the artist's price for each, and
 * lets the artist add, edit or delete a subcategory price through a dialog. The service and
 * category arrive as fragment arguments from newInstance, are read in onCreate, and are drawn in
 * onCreateView through initVariables and updateUi. A row tap records the row index and the price
 * to prefill, then opens showCustomeDialog. The dialog's buttons call addOrDeleteService, which
 * posts to the server and, on success, writes the new price into the shared SubCategory list and
 * redraws it.
 */
package com.cyvirix.artist.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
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
import com.cyvirix.model.SubCategory;
import com.cyvirix.session.Session;
import com.cyvirix.session.SharedPreferanceUtils;
import com.cyvirix.utilities.ConnectionDetector;
import com.cyvirix.utilities.DisplayProgress;
import com.cyvirix.utilities.MySnackBar;
import com.cyvirix.utilities.SetFont;
import com.cyvirix.webservice.HttpBasicUrl;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SubCategoryFragment extends Fragment {
    Context context;
    Session session;
    RecyclerView recyclerView;
    SubCategoryRecycleView adapter;
    CoordinatorLayout snack;
    ImageView iv_done,iv_serviceImage;
    /**
     * Read from shared preferences in onCreateView with "$" as the default. Used as the prefix in
     * list rows and in the price dialog.
     */
    String currency ;
    String TAG=SubCategoryFragment.class.getName();
    private Service service;
    private Category category;
    /**
     * This is the same list object as category.subCategories, so a price written to an element is
     * also seen through the category.
     */
    private List<SubCategory> subCategories;
    TextView tv_categoryName,tv_serviceName;
    /**
     * Set by a row tap. The success handler writes the returned price at this index.
     */
    private int subcategoryPosition;
    /**
     * Chooses whether a successful response updates one subcategory or the whole category. It
     * starts false, and every row tap sets it true.
     */
    private boolean isSubcategory;
    private boolean isDataChange;
    /**
     * Price text used to prefill the dialog. An empty value means no price is set yet, and the
     * dialog then shows a hint instead.
     */
    private String edServicePriceHint = "$";

    public SubCategoryFragment() {}

    /**
     * The service and category are stored as Serializable arguments, so they survive fragment
     * recreation and are read back in onCreate.
     */
    public static SubCategoryFragment newInstance(Service service, Category category)
    {
        SubCategoryFragment fragment = new SubCategoryFragment();
        Bundle args = new Bundle();
        args.putSerializable("service",service);
        args.putSerializable("category",category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session= AppController.getInstance().getSession();
        // Everything drawn later reads service, category and subCategories, so the fragment needs
        // the arguments set by newInstance.
        if (getArguments() != null) {
            service = (Service) getArguments().getSerializable("service");
            category = (Category) getArguments().getSerializable("category");
            subCategories = category.subCategories;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sub_category, container, false);
        context = getContext();
        currency= (String) SharedPreferanceUtils.getParam(getActivity(), "currency","$");
        initVariables(rootView);
        // The root view is made clickable and focused so that taps on its empty areas are consumed
        // here instead of reaching views behind it.
        rootView.setFocusableInTouchMode(true);
        rootView.setClickable(true);
        rootView.requestFocus();

        return rootView;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The done icon belongs to the host activity's layout, so it is looked up through
        // getActivity() and shown while this view exists.
        iv_done=getActivity().findViewById(R.id.iv_done);
        iv_done.setVisibility(View.VISIBLE);
    }

    private void initVariables(View rootView)
    {
        tv_serviceName=rootView.findViewById(R.id.tv_serviceName);
        tv_categoryName=rootView.findViewById(R.id.tv_categoryName);
        iv_serviceImage=rootView.findViewById(R.id.iv_serviceImage);
        recyclerView=rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Container in the activity layout that anchors the Snackbars shown after a server
        // response.
        snack= getActivity().findViewById(R.id.snackbarlocation1);

        SetFont.setfontMedium(tv_serviceName,context);
        SetFont.setfontMedium(tv_categoryName,context);
        // The adapter keeps no copy of the data. It reads the fragment's subCategories and
        // currency fields directly, so notifyDataSetChanged is enough to show a changed price.
        adapter=new SubCategoryRecycleView(getActivity());
        recyclerView.setAdapter(adapter);
        updateUi();
    }

    /**
     * Called once while the view is built, and again after each successful request, so the rows
     * pick up changed prices.
     */
    private void updateUi() {
        tv_serviceName.setText(service.serviceName);
        tv_categoryName.setText(category.serviceName);
        Picasso.with(getContext()).load(service.parentServiceImg).into(iv_serviceImage);
        adapter.notifyDataSetChanged();
    }

    private class SubCategoryRecycleView extends RecyclerView.Adapter<SubCategoryRecycleView.MyViewHolder>
    {
        private final LayoutInflater inflater;
        private final ArtistMainActivity activity;

        private SubCategoryRecycleView(Activity activity)
        {
            // The cast requires the host activity to be ArtistMainActivity; any other host throws
            // ClassCastException here.
            this.activity = (ArtistMainActivity) activity;
            inflater = LayoutInflater.from(activity);
        }

        @NonNull
        @Override
        public SubCategoryRecycleView.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.recycleview_services_category, parent,false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SubCategoryRecycleView.MyViewHolder holder, int position) {
            SubCategory subCategory = subCategories.get(position);
            holder.tv_subServiceName.setText(subCategory.serviceName);
            // For example, currency "$" and isPrice "25" display as "$ 25".
            holder.tv_price.setText(String.format(currency+" %s",subCategory.isPrice));
            // Holders are recycled, so both indicator icons are reset before the price is checked.
            // Without the reset, a checked icon from a priced row could stay on an unpriced row.
            holder.iv_pointImage.setVisibility(View.VISIBLE);
            holder.iv_pointImageChecked.setVisibility(View.GONE);
            holder.tv_subServiceName.setTextColor(getResources().getColor(R.color.colorPrimary));

            // An empty isPrice marks a subcategory without a price. A non-empty one also shows the
            // checked icon.
            if(!subCategory.isPrice.equals(""))
            {
                holder.iv_pointImageChecked.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return subCategories.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView tv_subServiceName,tv_price;
            ImageView iv_next,iv_pointImage,iv_pointImageChecked;
            public MyViewHolder(View itemView) {
                super(itemView);
                tv_subServiceName=itemView.findViewById(R.id.tv_subServiceName);
                tv_price=itemView.findViewById(R.id.tv_price);
                iv_pointImage=itemView.findViewById(R.id.iv_pointImage);
                iv_pointImageChecked=itemView.findViewById(R.id.iv_pointImageChecked);
                iv_next=itemView.findViewById(R.id.iv_next);
                iv_next.setVisibility(View.GONE);
                tv_price.setVisibility(View.VISIBLE);
                SetFont.setfontRagular(tv_serviceName,activity);
                tv_subServiceName.setTextColor(getResources().getColor(R.color.colorPrimary));
                itemView.setOnClickListener(this);

            }

            @Override
            public void onClick(View v) {
                SubCategory subCategory=subCategories.get(getAdapterPosition());
                subcategoryPosition=getAdapterPosition();
                isSubcategory=true;

                // An unpriced row opens an Add/Cancel dialog with an empty field. A priced row
                // opens an Edit/Delete dialog prefilled with its current price.
                if(subCategory.isPrice.equals(""))
                {
                    edServicePriceHint = "";
                    showCustomeDialog("Add","Cancel",subCategory.id);
                }
                else
                {
                    edServicePriceHint = subCategory.isPrice;
                    showCustomeDialog("Edit","Delete",subCategory.id);
                }
            }
        }
    }

    /**
     * addLabel is the confirm button text and becomes the request action. cancelLabel is the second
     * button's label: "Cancel" closes the dialog, and "Delete" asks for confirmation and then
     * deletes.
     */
    public void showCustomeDialog(String addLabel,String cancelLabel, int serviceId) {

        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and taps outside do not close the dialog. Only the close icon, Cancel, or a
        // completed add/delete dismisses it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_add_edit_price);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final TextView addButton = dialog.findViewById(R.id.tv_addBtn);
        final TextView cancelButton = dialog.findViewById(R.id.tv_cancel);
        final EditText ed_price = dialog.findViewById(R.id.ed_price);
        ImageView closeButton = dialog.findViewById(R.id.iv_close);
        addButton.setText(addLabel);
        cancelButton.setText(cancelLabel);

        // With currency "$" and a stored price "25", the field starts as "$25" with the cursor
        // placed after the 5.
        if(TextUtils.isEmpty(edServicePriceHint))
        {
            ed_price.setHint(getString(R.string.enter_price));
            ed_price.setCursorVisible(false);
        }
        else
        {
            ed_price.setText(currency+edServicePriceHint);
            ed_price.setCursorVisible(true);
            ed_price.setSelection(ed_price.getText().length());
        }

        // Keeps the currency symbol as prefix of the entered price
        ed_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The listener is removed while it rewrites the text, because its own setText and
                // append calls would otherwise fire onTextChanged again recursively. It is
                // re-added at the end.
                ed_price.removeTextChangedListener(this);
                // After every character is deleted, the hint comes back and the cursor is hidden.
                if(TextUtils.isEmpty(ed_price.getText().toString()))
                {
                    ed_price.setHint(getString(R.string.enter_price));
                    ed_price.setCursorVisible(false);
                }
                else
                {
                    // The currency is stripped and put back at the front, so it stays a single
                    // prefix. With currency "$", typing "4" after "$1" gives "$14", which becomes
                    // "14" and then "$14".
                    String text=ed_price.getText().toString();
                    text = text.replace(currency,"");
                    ed_price.setText(currency);
                    // Typing "4" into an empty field gives "4", which has no currency to strip, so
                    // the field becomes "$" plus "4", that is "$4".
                    ed_price.append(text);
                    ed_price.setCursorVisible(true);
                    ed_price.setSelection(ed_price.getText().toString().length());
                }

                ed_price.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text alone picks the behaviour. A label other than exactly "Cancel" or
                // "Delete" makes this button do nothing.
                if (cancelLabel.equals("Cancel")) {
                    dialog.dismiss();
                }
                else if (cancelLabel.equals("Delete"))
                {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                    alertDialog.setTitle("Alert");
                    alertDialog.setMessage("Are you sure? you want to delete this service");
                    alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This dialog parameter shadows the outer Dialog, so "No" closes only
                            // the confirmation and leaves the price dialog open.
                            dialog.dismiss();
                        }
                    });
                    alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface del_dialog, int which) {
                            del_dialog.dismiss();
                            dialog.dismiss();
                            isDataChange = true;
                            // Deletion sends an empty price, and the action becomes "delete" from
                            // the lowercased label.
                            addOrDeleteService(getContext(), serviceId + "", "", cancelLabel.toLowerCase());
                        }
                    });
                    alertDialog.create().show();
                }
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ed_priceString = ed_price.getText().toString();
                if (ed_priceString.isEmpty()) {
                    Toast.makeText(getContext(), "Please enter price", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    isDataChange = true;
                    // The currency prefix is removed so the bare number is sent and stored. For
                    // example, "$25" becomes "25".
                    ed_priceString = ed_priceString.replace(currency,"");
                    // The lowercased label gives the action "add" or "edit".
                    addOrDeleteService(getContext(), serviceId + "", ed_priceString, addLabel.toLowerCase());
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

    /**
     * Posts one service price change for the logged-in artist. On a "success" status it shows the
     * server message, updates the in-memory price and calls updateUi. On any other status it only
     * shows the message. A network error only hides the loader. Without a connection no request is
     * sent and a no-internet Snackbar is shown.
     */
    private void addOrDeleteService(final Context context, final String serviceId, final String price, final String action)
    {
        if(ConnectionDetector.isConnectingToInternet(context))
        {
            // The loader is hidden again in both the response and error listeners.
            DisplayProgress.DisplayLoader(context);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, HttpBasicUrl.URL + "category/addArtistService", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    System.out.println("#" + response);
                    DisplayProgress.HideLoader(context);
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        String msg = jsonObject.getString("message");
                        // The status is compared case-insensitively. Any other status leaves the
                        // model unchanged.
                        if (status.equalsIgnoreCase("success"))
                        {
                            Snackbar.make(snack, msg, Snackbar.LENGTH_LONG).setAction("ok",null).show();

                            if(isSubcategory)
                            {
                                if(action.equalsIgnoreCase("add") || action.equalsIgnoreCase("edit"))
                                {
                                    // The bare number that was sent is stored, so the next dialog
                                    // adds the currency prefix again when it prefills.
                                    subCategories.get(subcategoryPosition).isPrice = price;
                                    Log.e("sub",price);
                                }
                                else if (action.equalsIgnoreCase("delete")) {
                                    subCategories.get(subcategoryPosition).isPrice = "";
                                }
                            }
                            else
                            {
                                if(action.equalsIgnoreCase("add") || action.equalsIgnoreCase("edit"))
                                {
                                    category.isPrice = price;
                                }
                                else if (action.equalsIgnoreCase("delete"))
                                {
                                    // Deleting at the category level also clears the price of
                                    // every subcategory in it.
                                    category.isPrice ="";
                                    for(int i = 0; i<category.subCategories.size(); i++)
                                    {
                                        category.subCategories.get(i).isPrice="";
                                    }
                                }
                            }
                            updateUi();
                        }
                        else
                        {
                            Snackbar.make(snack, msg, Snackbar.LENGTH_LONG).setAction("ok",null).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DisplayProgress.HideLoader(context);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // The session's auth token goes in an "authToken" header on every request.
                    headers.put("authToken", session.getAuthToken());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // The service parameter is a one-element JSON array built by string
                    // concatenation. For example, serviceId "12" and price "25" give [{
                    // "serviceId" :"12", "servicePrice" :"25"}]. A delete sends an empty
                    // servicePrice.
                    params.put("service", "[{ \"serviceId\" :\"" + serviceId + "\", \"servicePrice\" :\"" + price + "\"}]");
                    params.put("artistId", session.getUserId());
                    params.put("action", action);
                    Log.i(TAG, "getParams: "+ params);
                    return params;
                }
            };
            // The request is queued with the fragment's class name as its tag.
            AppController.getInstance().addToRequestQueue(stringRequest, TAG);
        }
        else
        {
            MySnackBar.show(getString(R.string.error_no_internet));
        }
    }
}
