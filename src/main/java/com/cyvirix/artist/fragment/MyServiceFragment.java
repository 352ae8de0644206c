/*
 * Shows the service passed in its arguments as a flat list of price rows and lets the artist edit
 * or delete a price. The list is rebuilt by updateUi from service.categories. A tap on a priced
 * row opens showPriceDialog, whose buttons call updateService. Only a success response runs
 * applyChange, which edits that same Service object and rebuilds the rows. A success also sets
 * ServiceFragment.isDataSetChange, which onDestroyView reads to reload that fragment's list.
 */
package com.cyvirix.artist.fragment;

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
import androidx.core.content.ContextCompat;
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
import com.cyvirix.artist.ArtistBasicOperation;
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of the artist's services (from getartistService) with its priced categories and sub
 * categories. A price is edited or removed through service/category/addArtistService, as
 * ServiceCategoryFragment does; a change marks ServiceFragment for reloading.
 */
public class MyServiceFragment extends Fragment {
    public static final String TAG = MyServiceFragment.class.getName();

    private Context mContext;
    private ArtistBasicOperation mListener;
    private Session session;
    private Service service;
    /**
     * Symbol put before every price; onCreate replaces it with the stored "currency" setting, or
     * "$" when none is stored.
     */
    private String currency = "$";
    // Rows: a Category with sub categories is a heading followed by its SubCategory rows; a
    // Category without any is a priced row itself.
    private final List<Object> rows = new ArrayList<>();
    private PriceAdapter adapter;
    private TextView tv_message;

    public MyServiceFragment() {
        // Required empty public constructor
    }

    /**
     * The service travels as a Serializable argument, so onCreate reads it back even when the
     * fragment is recreated by the system.
     */
    public static MyServiceFragment newInstance(Service service) {
        MyServiceFragment fragment = new MyServiceFragment();
        Bundle args = new Bundle();
        args.putSerializable("service", service);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host's header controls are reached only through this interface, so any other host
        // fails here at attach time rather than later in onCreateView.
        if (context instanceof ArtistBasicOperation) {
            mListener = (ArtistBasicOperation) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ArtistBasicOperation");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = AppController.getInstance().getSession();
        service = (Service) getArguments().getSerializable("service");
        // Read in onCreate because onAttach has set mContext by then.
        currency = (String) SharedPreferanceUtils.getParam(mContext, "currency", "$");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_service, container, false);
        // Shows the host's back button and hides its profile image while this screen is up.
        mListener.backBtnVisibility(View.VISIBLE);
        mListener.profileImageVisibility(View.GONE);
        TextView tv_categoryName = view.findViewById(R.id.tv_categoryName);
        ImageView iv_serviceImage = view.findViewById(R.id.iv_serviceImage);
        tv_message = view.findViewById(R.id.tv_message);
        tv_categoryName.setText(service.serviceName);
        SetFont.setfontMedium(tv_categoryName, mContext);
        // The image is loaded only when a path is given; an empty path leaves the layout's own
        // image in place.
        if (!service.parentServiceImg.isEmpty()) {
            Picasso.with(mContext).load(service.parentServiceImg).into(iv_serviceImage);
        }
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new PriceAdapter();
        recyclerView.setAdapter(adapter);
        // The adapter must already exist here because updateUi notifies it.
        updateUi();
        return view;
    }

    @Override
    public void onDestroyView() {
        // ServiceFragment stays resumed under this one, so its list is reloaded here after a change.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(ServiceFragment.class.getName());
        // The reload runs only when a price changed on this screen and ServiceFragment is still
        // found with a view of its own.
        if (ServiceFragment.isDataSetChange && fragment instanceof ServiceFragment && fragment.getView() != null) {
            ((ServiceFragment) fragment).getMyService();
        }
        super.onDestroyView();
    }

    private void updateUi() {
        // Rows are rebuilt from scratch each time, so removed entries vanish; for example Hair
        // with Cut and Color, then Nails with none, gives Hair (heading), Cut, Color, Nails.
        rows.clear();
        for (Category category : service.categories) {
            rows.add(category);
            rows.addAll(category.subCategories);
        }
        // The empty message shows only when no category is left at all.
        tv_message.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * serviceId is the id of the priced Category or SubCategory; the current price only fills the
     * hint, so the field itself starts empty.
     */
    private void showPriceDialog(final int serviceId, String price) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_add_edit_price);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView editButton = dialog.findViewById(R.id.tv_addBtn);
        TextView deleteButton = dialog.findViewById(R.id.tv_cancel);
        final EditText ed_price = dialog.findViewById(R.id.ed_price);
        // The shared add/edit layout's add and cancel buttons are relabelled here as Edit and
        // Delete.
        editButton.setText("Edit");
        deleteButton.setText("Delete");
        ed_price.setHint(currency + " " + price);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = ed_price.getText().toString().trim();
                // An empty field keeps the dialog open with a toast; any other trimmed text is
                // sent as the new price.
                if (value.isEmpty()) {
                    Toast.makeText(mContext, "Please enter price", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    updateService(serviceId, value, "edit");
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Alert");
                builder.setMessage("Are you sure? you want to delete this service");
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });
                // Delete needs a second confirmation; "Yes" closes both dialogs and sends an empty
                // price with the delete action.
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        dialog.dismiss();
                        updateService(serviceId, "", "delete");
                    }
                });
                builder.create().show();
            }
        });
        // Because the dialog is not cancelable, the back key does not dismiss it and this icon is
        // the only way out without a change.
        dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Applies a server-confirmed change to the service: a new price, or the row's removal (and its
     * category's, once no sub category is left).
     */
    private void applyChange(int serviceId, String price, String action) {
        // Both loops walk copies, so entries can be removed from the live lists without breaking
        // the iteration.
        for (Category category : new ArrayList<>(service.categories)) {
            // A Category without sub categories is itself the priced row, so its own id is
            // compared directly.
            if (category.subCategories.isEmpty() && category.id == serviceId) {
                if (action.equals("delete")) service.categories.remove(category);
                else category.isPrice = price;
            }
            for (SubCategory subCategory : new ArrayList<>(category.subCategories)) {
                if (subCategory.id != serviceId) continue;
                if (action.equals("delete")) {
                    category.subCategories.remove(subCategory);
                    // Without this, the emptied category would turn into a priced row in updateUi
                    // and show the category's own price.
                    if (category.subCategories.isEmpty()) service.categories.remove(category);
                } else {
                    subCategory.isPrice = price;
                }
            }
        }
        // The change was made on the Service object itself, so rebuilding the rows is enough to
        // show it.
        updateUi();
    }

    private void updateService(final int serviceId, final String price, final String action) {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            DisplayProgress.DisplayLoader(mContext);
            StringRequest request = new StringRequest(Request.Method.POST, HttpBasicUrl.URL + "category/addArtistService", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    System.out.println("#" + response);
                    // Hidden before parsing, so a malformed body cannot leave the loader showing.
                    DisplayProgress.HideLoader(mContext);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");
                        MySnackBar.show(message);
                        // Only a success changes local data; any other status just shows the
                        // server's message.
                        if (status.equalsIgnoreCase("success")) {
                            // The flag is set even if the fragment has left; the local list is
                            // edited only while attached because updateUi touches its views.
                            ServiceFragment.isDataSetChange = true;
                            if (isAdded()) applyChange(serviceId, price, action);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DisplayProgress.HideLoader(mContext);
                    HttpBasicUrl.handleError(mContext, error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("authToken", session.getAuthToken());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    // The service field is a one-entry JSON array; the price goes through
                    // JSONObject.quote, so serviceId 12 with price 25 gives [{ "serviceId" :"12",
                    // "servicePrice" :"25"}] and a delete gives "servicePrice" :"".
                    map.put("service", "[{ \"serviceId\" :\"" + serviceId + "\", \"servicePrice\" :" + JSONObject.quote(price) + "}]");
                    map.put("artistId", session.getUserId());
                    map.put("action", action);
                    return map;
                }
            };
            AppController.getInstance().addToRequestQueue(request, TAG);
        } else {
            MySnackBar.show(getString(R.string.error_no_internet));
        }
    }

    private class PriceAdapter extends RecyclerView.Adapter<PriceAdapter.MyViewHolder> {
        private final LayoutInflater inflater = LayoutInflater.from(mContext);

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(inflater.inflate(R.layout.recycleview_services_category, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            Object row = rows.get(position);
            // A heading is a Category that has sub categories; a Category without any is bound
            // like a priced row.
            boolean heading = row instanceof Category && !((Category) row).subCategories.isEmpty();
            String name = row instanceof Category ? ((Category) row).serviceName : ((SubCategory) row).serviceName;
            String price = row instanceof Category ? ((Category) row).isPrice : ((SubCategory) row).isPrice;
            holder.tv_subServiceName.setText(name);
            holder.tv_subServiceName.setTextColor(ContextCompat.getColor(mContext, heading ? R.color.black : R.color.colorPrimary));
            // For example, currency "$" with price "25" shows "$ 25".
            holder.tv_price.setText(String.format(currency + " %s", price));
            holder.tv_price.setVisibility(heading ? View.GONE : View.VISIBLE);
            holder.iv_pointImageChecked.setVisibility(heading ? View.GONE : View.VISIBLE);
            // The start padding is derived from the end padding on each bind, so recycled views
            // never build up indentation: with an end padding of 16 px, sub category rows start at
            // 48 px and all others at 16 px.
            holder.itemView.setPaddingRelative(row instanceof SubCategory ? holder.itemView.getPaddingEnd() * 3 : holder.itemView.getPaddingEnd(),
                    holder.itemView.getPaddingTop(), holder.itemView.getPaddingEnd(), holder.itemView.getPaddingBottom());
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private final TextView tv_subServiceName;
            private final TextView tv_price;
            private final ImageView iv_pointImageChecked;

            MyViewHolder(View itemView) {
                super(itemView);
                tv_subServiceName = itemView.findViewById(R.id.tv_subServiceName);
                tv_price = itemView.findViewById(R.id.tv_price);
                iv_pointImageChecked = itemView.findViewById(R.id.iv_pointImageChecked);
                // Every row here is priced or a heading: the unpriced point and the arrow never show.
                itemView.findViewById(R.id.iv_pointImage).setVisibility(View.INVISIBLE);
                itemView.findViewById(R.id.iv_next).setVisibility(View.GONE);
                SetFont.setfontLight(tv_subServiceName, mContext);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // NO_POSITION appears while the list is being rebuilt; the tap is then ignored.
                if (position == RecyclerView.NO_POSITION) return;
                Object row = rows.get(position);
                // Headings ignore taps; only rows with a price of their own open the dialog.
                if (row instanceof SubCategory) {
                    showPriceDialog(((SubCategory) row).id, ((SubCategory) row).isPrice);
                } else if (((Category) row).subCategories.isEmpty()) {
                    showPriceDialog(((Category) row).id, ((Category) row).isPrice);
                }
            }
        }
    }
}
