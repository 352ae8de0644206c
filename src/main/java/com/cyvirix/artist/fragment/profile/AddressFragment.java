/*
 * Keeps the profile's address tab in step with AppController.addresses, a list that
 * ArtistHttpBasicApi fills and the adapter reads directly. Every add, edit or delete goes through
 * saveAddress and, on success, calls getArtistAddresses, which refreshes the shared list and then
 * this view. The add button lives in ProfileFragment, so this fragment takes it over in
 * onViewCreated and tags it as its own. onDestroyView releases it only while that tag is still
 * this fragment. The static isDataSetChange flag leads back from CalendarActivity to a reload in
 * onResume.
 */
package com.cyvirix.artist.fragment.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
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
import com.cyvirix.artist.ApiResponse;
import com.cyvirix.artist.ArtistBasicOperation;
import com.cyvirix.artist.CalendarActivity;
import com.cyvirix.artist.fragment.PackageFragment;
import com.cyvirix.artist.fragment.ProfileFragment;
import com.cyvirix.model.Address;
import com.cyvirix.model.Availability;
import com.cyvirix.session.Session;
import com.cyvirix.session.SharedPreferanceUtils;
import com.cyvirix.utilities.AppUtility;
import com.cyvirix.utilities.ConnectionDetector;
import com.cyvirix.utilities.DisplayProgress;
import com.cyvirix.utilities.MySnackBar;
import com.cyvirix.utilities.SetFont;
import com.cyvirix.webservice.ArtistHttpBasicApi;
import com.cyvirix.webservice.HttpBasicUrl;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The artist's own addresses (AppController.addresses) in the profile's address tab: add, edit and
 * delete an address with its charge per km and covered distance, and open each address's
 * availability in CalendarActivity. The add button is ProfileFragment.addAddress.
 */
public class AddressFragment extends Fragment {
    public static final String TAG = AddressFragment.class.getName();
    /**
     * Request code for the place picker, matched again in onActivityResult.
     */
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 301;
    /**
     * Set by CalendarActivity after each availability change; the addresses are reloaded on the
     * next resume while it is true.
     */
    public static boolean isDataSetChange = false;

    private Context mContext;
    private ArtistBasicOperation mListener;
    private Session session;
    /**
     * The token from the arguments is used for loading addresses, while saveAddress sends the
     * session's token.
     */
    private String authToken;
    /**
     * Prefix for the charge per km: the stored "currency" setting, or "$" when none is stored.
     */
    private String currency;
    private TextView tv_message;
    private AddressAdapter adapter;
    // The address text and position of the open add/edit dialog, filled from the place picker.
    private TextView tv_dialogAddress;
    /**
     * Null until a place is picked or an existing address is opened for edit; saving is refused
     * while it is null.
     */
    private LatLng dialogLatLng;

    public AddressFragment() {
        // Required empty public constructor
    }

    /**
     * The token is kept in the arguments and read back in onCreate, so it survives recreation.
     */
    public static AddressFragment newInstance(String authToken) {
        AddressFragment fragment = new AddressFragment();
        Bundle b = new Bundle();
        b.putString("authToken", authToken);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof ArtistBasicOperation) {
            mListener = (ArtistBasicOperation) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ArtistBasicOperation");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = AppController.getInstance().getSession();
        authToken = getArguments().getString("authToken");
        // Read in onCreate because onAttach has set mContext by then.
        currency = (String) SharedPreferanceUtils.getParam(mContext, "currency", "$");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_artist_address, container, false);
        tv_message = view.findViewById(R.id.tv_message);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The list takes no part in nested scrolling with its parent views.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new AddressAdapter();
        recyclerView.setAdapter(adapter);
        SetFont.setfontRagular(tv_message, mContext);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The profile screen runs without the activity's action bar (PackageFragment hides it again
        // when it returns to the profile with "Address").
        mListener.actionbarVisibility(View.GONE);
        // addAddress is a static view held by ProfileFragment and may be null when that view is
        // not there.
        if (ProfileFragment.addAddress != null) {
            ProfileFragment.addAddress.setVisibility(View.VISIBLE);
            // The tag records this fragment as the owner, which onDestroyView checks before hiding
            // the button.
            ProfileFragment.addAddress.setTag(this);
            ProfileFragment.addAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The package's NO_OF_ADDRESS limits the number of addresses.
                    if (AppController.addresses.size() >= session.getArtistPackage().NO_OF_ADDRESS) {
                        // For example, with NO_OF_ADDRESS 2 and two addresses already saved, the
                        // upgrade dialog opens instead of the add dialog.
                        showUpgradeDialog();
                    } else {
                        showAddressDialog(null);
                    }
                }
            });
        }
        // This first load clears isDataSetChange, so the onResume that follows does not load a
        // second time.
        getArtistAddresses();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when CalendarActivity has set the flag; otherwise the shared list is shown
        // as it is.
        if (isDataSetChange) {
            getArtistAddresses();
        }
    }

    @Override
    public void onDestroyView() {
        // The add button belongs to the address tab only; another tab's fragment may already own it.
        if (ProfileFragment.addAddress != null && ProfileFragment.addAddress.getTag() == this) {
            // Hidden and untagged, so the next tab starts from a hidden button with no owner.
            ProfileFragment.addAddress.setVisibility(View.GONE);
            ProfileFragment.addAddress.setTag(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Reloads AppController.addresses (and the session's availability flag) and shows them.
     */
    private void getArtistAddresses() {
        // Cleared before the connection check, so the flag is used up even when offline.
        isDataSetChange = false;
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            // The message view serves as the loading indicator until the response arrives.
            tv_message.setVisibility(View.VISIBLE);
            tv_message.setText(R.string.loading);
            new ArtistHttpBasicApi(mContext, TAG, authToken, new ApiResponse.ApiListener() {
                @Override
                public void onResponse(String response) {
                    // The response may come after the fragment has left; its views are not touched
                    // then.
                    if (!isAdded()) return;
                    tv_message.setText(R.string.artist_screens_no_address);
                    tv_message.setVisibility(AppController.addresses.isEmpty() ? View.VISIBLE : View.GONE);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void ErrorListener(VolleyError error) {
                    MySnackBar.show(error.getMessage());
                }
            }).getArtistAddresses();
        } else {
            MySnackBar.show(getString(R.string.error_no_internet));
        }
    }

    public void showUpgradeDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(mContext);
        builder.setTitle("Alert");
        builder.setMessage("You need to upgrade package to add more addresses, Do you want to upgrade package?");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Opens PackageFragment in the container with the "Address" argument.
                mListener.addFragment(PackageFragment.newInstance("Address"), "Subscriptions", true, R.id.container);
            }
        });
        builder.create().show();
    }

    /**
     * Add (address null) or edit an address. The address text and position come from the place
     * picker; the charge per km and the covered distance are typed.
     */
    private void showAddressDialog(final Address address) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_add_address);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Kept in fields because the picker's result arrives in onActivityResult, outside this
        // dialog's scope.
        tv_dialogAddress = dialog.findViewById(R.id.tv_address);
        final EditText ed_charges = dialog.findViewById(R.id.ed_charges);
        final EditText ed_coverDistance = dialog.findViewById(R.id.ed_coverDistance);
        // Reset for each dialog, so a new address needs a picked place while an edit starts from
        // the stored position.
        dialogLatLng = null;
        if (address != null) {
            ((TextView) dialog.findViewById(R.id.tv_title)).setText(R.string.artist_screens_edit_address);
            tv_dialogAddress.setText(address.address);
            ed_charges.setText(address.charges);
            ed_coverDistance.setText(address.coverDistance);
            dialogLatLng = new LatLng(address.lat, address.lng);
        }
        tv_dialogAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker returns the id, name, position and address of a place; only the
                // address and the position are used.
                Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN,
                        Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS)).build(mContext);
                startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
            }
        });
        dialog.findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = tv_dialogAddress.getText().toString().trim();
                String charges = ed_charges.getText().toString().trim();
                String coverDistance = ed_coverDistance.getText().toString().trim();
                // Checks run in order: place, then charge, then a covered distance above zero; for
                // example "0" is refused and "15" passes.
                if (text.isEmpty() || dialogLatLng == null) {
                    Toast.makeText(mContext, "Please choose the address", Toast.LENGTH_SHORT).show();
                } else if (charges.isEmpty()) {
                    Toast.makeText(mContext, "Please enter the charge per km", Toast.LENGTH_SHORT).show();
                } else if (coverDistance.isEmpty() || Double.parseDouble(coverDistance) <= 0) {
                    Toast.makeText(mContext, "Please enter how many km you are willing to travel", Toast.LENGTH_SHORT).show();
                } else {
                    Map<String, String> params = new HashMap<>();
                    // addressId is sent only for an edit, which matches the edit endpoint chosen
                    // below.
                    if (address != null) {
                        params.put("addressId", String.valueOf(address.id));
                    }
                    params.put("address", text);
                    params.put("latitude", String.valueOf(dialogLatLng.latitude));
                    params.put("longitude", String.valueOf(dialogLatLng.longitude));
                    params.put("perMilesCharge", charges);
                    params.put("coverDistance", coverDistance);
                    // The dialog is passed along so it closes only after a success; a failure
                    // leaves it open with the typed values.
                    saveAddress(address == null ? "user/addArtistAddress" : "user/editArtistAddress", params, dialog);
                }
            }
        });
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(close);
        dialog.findViewById(R.id.iv_close).setOnClickListener(close);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a picker result with RESULT_OK changes the dialog; a cancel keeps the earlier
        // address and position, and the null check covers a result arriving before any dialog was
        // opened.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE && resultCode == Activity.RESULT_OK && tv_dialogAddress != null) {
            Place place = Autocomplete.getPlaceFromIntent(data);
            tv_dialogAddress.setText(place.getAddress());
            dialogLatLng = place.getLatLng();
        }
    }

    private void deleteAddress(final Address address) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(mContext);
        builder.setTitle("Alert");
        builder.setMessage("Are you sure? you want to delete this address");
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
                Map<String, String> params = new HashMap<>();
                params.put("addressId", String.valueOf(address.id));
                // A delete has no dialog to close, so null is passed.
                saveAddress("user/deleteArtistAddress", params, null);
            }
        });
        builder.create().show();
    }

    /**
     * Posts an address change; on success the dialog (if any) closes and the addresses reload.
     * The server's message is shown either way.
     */
    private void saveAddress(String path, final Map<String, String> params, final Dialog dialog) {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            // The loader is hidden on both the response path and the error path.
            DisplayProgress.DisplayLoader(mContext);
            StringRequest request = new StringRequest(Request.Method.POST, HttpBasicUrl.URL + path, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    System.out.println("#" + response);
                    DisplayProgress.HideLoader(mContext);
                    try {
                        JSONObject object = new JSONObject(response);
                        String status = object.getString("status");
                        String message = object.getString("message");
                        MySnackBar.show(message);
                        // Only a success closes the dialog and reloads; the reload also needs the
                        // fragment to be attached.
                        if (status.equalsIgnoreCase("success")) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            if (isAdded()) {
                                getArtistAddresses();
                            }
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
                    // The caller's map is sent unchanged as the form fields.
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(request, TAG);
        } else {
            MySnackBar.show(getString(R.string.error_no_internet));
        }
    }

    private class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.MyViewHolder> {
        private final LayoutInflater inflater = LayoutInflater.from(mContext);

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(inflater.inflate(R.layout.adapter_address, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Reads the shared list directly, so it must already be refilled before the adapter is
            // notified.
            Address address = AppController.addresses.get(position);
            holder.tv_address.setText(address.address);
            double charges = 0.0;
            // A null or empty charge shows as 0; otherwise the text is parsed, rounded to two
            // places and formatted.
            if (address.charges != null && !address.charges.isEmpty()) {
                charges = Double.parseDouble(address.charges);
            }
            holder.tv_charges.setText(currency + " " + AppUtility.DecimalFormat(AppUtility.roundOff(charges, 2)));
            // The distance is shown as stored, so "15" becomes "15 Km".
            holder.tv_coverDistance.setText(address.coverDistance + " Km");
        }

        @Override
        public int getItemCount() {
            return AppController.addresses.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private final TextView tv_address;
            private final TextView tv_charges;
            private final TextView tv_coverDistance;

            MyViewHolder(View view) {
                super(view);
                tv_address = view.findViewById(R.id.tv_address);
                tv_charges = view.findViewById(R.id.tv_charges);
                tv_coverDistance = view.findViewById(R.id.tv_coverDistance);
                // One listener serves all three views, and onClick tells them apart by view id.
                view.findViewById(R.id.iv_edit).setOnClickListener(this);
                view.findViewById(R.id.iv_delete).setOnClickListener(this);
                view.findViewById(R.id.tv_availability).setOnClickListener(this);
                SetFont.setfontLight(tv_address, mContext);
                SetFont.setfontLight(tv_charges, mContext);
                SetFont.setfontLight(tv_coverDistance, mContext);
            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // Ignored while the list is being rebuilt.
                if (position == RecyclerView.NO_POSITION) return;
                Address address = AppController.addresses.get(position);
                if (v.getId() == R.id.iv_edit) {
                    showAddressDialog(address);
                } else if (v.getId() == R.id.iv_delete) {
                    deleteAddress(address);
                } else {
                    // allAppoint: the dates set at the other addresses, for CalendarActivity's
                    // "already set for <address>" check.
                    HashMap<String, Availability> allAppoint = new HashMap<>();
                    for (Address other : AppController.addresses) {
                        // Compared by identity, so only this address is left out; when two other
                        // addresses share a date, the later one's entry wins.
                        if (other != address) allAppoint.putAll(other.availability);
                    }
                    Intent intent = new Intent(mContext, CalendarActivity.class);
                    // CalendarActivity receives this address, the number of addresses, its
                    // position and the dates taken at the others.
                    intent.putExtra("address", address);
                    intent.putExtra("totalAddress", AppController.addresses.size());
                    intent.putExtra("position", position);
                    intent.putExtra("allAppoint", allAppoint);
                    startActivity(intent);
                }
            }
        }
    }
}
