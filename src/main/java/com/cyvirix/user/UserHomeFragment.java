/*
 * Runs the user's appointment search screen. The user sets an address (from a Places autocomplete
 * screen or from one device location fix turned into text by reverse geocoding), a future date and
 * time, services chosen on another screen, and a person count from 1 to 25. A POST to the search
 * endpoint then loads matching artists. The chosen services live in the shared
 * Constant.SelServicesMap, and updateService turns its keys into the comma-joined services string
 * that is sent. A successful search fills AppController.artistList, sorts it by distance and asks
 * the host activity, which must implement BasicOperation, to show the artist list.
 */
package com.cyvirix.user;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.cv.RippleView;
import com.cv.calendar.utils.CalendarUtils;
import com.date_picker.dialog.SingleDateAndTimePickerDialog;
import com.cyvirix.R;
import com.cyvirix.activities.ServiceActivity;
import com.cyvirix.app.AppController;
import com.cyvirix.app.BasicOperation;
import com.cyvirix.artist.fragment.PaymentInfoFragment;
import com.cyvirix.helper.Constant;
import com.cyvirix.model.Artist;
import com.cyvirix.model.SubCategory;
import com.cyvirix.session.Session;
import com.cyvirix.user.adapter.ServiceInfowindow;
import com.cyvirix.utilities.AppUtility;
import com.cyvirix.utilities.ConnectionDetector;
import com.cyvirix.utilities.DisplayProgress;
import com.cyvirix.utilities.MySnackBar;
import com.cyvirix.utilities.SetFont;
import com.cyvirix.webservice.HttpBasicUrl;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.image.picker.ImagePicker;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.OnReverseGeocodingListener;
import io.nlopez.smartlocation.SmartLocation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserHomeFragment extends Fragment {

    /**
     * Also used as the tag when the search request is added to the AppController queue, and in log
     * lines.
     */
    public String TAG = UserHomeFragment.class.getName();
    /**
     * Only the address autocomplete flow uses startActivityForResult here, so onActivityResult
     * acts on this code alone.
     */
    private final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;


    private Session session;

    private BasicOperation mListener;

    private TextView tv_dateTime, tv_address, tv_noOfPersion;
    /**
     * Static so the static updateService can write the service count into it; it refers to the
     * view from the most recent onCreateView.
     */
    private static TextView tv_service;
    private RippleView rv_browse;
    private Context context;
    private String address;
    /**
     * Set either by the autocomplete result or by the location fix; getParams reads latitude and
     * longitude from it, so one of those must have run before a search.
     */
    private LatLng latLng;
    /**
     * Comma-joined service ids rebuilt by updateService; empty means no service is selected, and
     * isValidInput then blocks the search.
     */
    private static String services = "";
    /**
     * Cleared in onCreate, set by the date picker and sent as availableDate.
     */
    public static String appointDateTime = "";
    /**
     * Starts at 1, so a search can run without the user ever opening the person picker.
     */
    private int noOfPerson = 1;
    /**
     * Mirrors address and is written by both the autocomplete result and reverse geocoding.
     */
    public static String appointAddress = "";
    public static HashMap<Integer, String> sermap;
    private RecyclerView recyclerViewPersion;
    private NoOfPersionAdapter adapter;
    private ImageView iv_serviceInfo;
    private LinearLayout ll_popup;


    public UserHomeFragment() {
        // Required empty public constructor
    }


    /**
     * The attached Bundle is empty, and nothing in this class reads arguments from it.
     */
    public static UserHomeFragment newInstance() {
        UserHomeFragment fragment = new UserHomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BasicOperation) {
            mListener = (BasicOperation) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped at detach so the fragment keeps no reference to an activity it has left.
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session supplies the authToken header for the search request.
        session = AppController.getInstance().getSession();
        Constant.SelServicesMap = new HashMap<>();
        // The empty map from the previous line is replaced at once by whatever Constant.loadMap
        // returns, so the service count updateService shows comes from that loaded map.
        Constant.SelServicesMap = Constant.loadMap();
        // Cleared on every creation, so a date from an earlier instance is never sent; the picker
        // has to set it again.
        appointDateTime = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_user_home, container, false);
        // The context must be stored before initView, since the adapter and the font calls use it.
        context = getContext();

        initView(root);
        // This has to follow initView, because updateService writes into tv_service.
        updateService();

        // Either asks for location permission, with the answer arriving in
        // onRequestPermissionsResult, or starts one location fix that ends in getAddress.
        getPermission();

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((UserMainActivity) getActivity()).hideShowTabBar(true);

        tv_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled to stop a second autocomplete screen from opening; onActivityResult
                // enables it again for this request code whatever the result.
                tv_address.setEnabled(false);
                // Set the fields to specify which types of place data to
                // return after the user has made a selection.
                List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME,
                        Place.Field.LAT_LNG, Place.Field.ADDRESS);
                // Start the autocomplete intent.
                Intent intent = new Autocomplete.IntentBuilder(
                        AutocompleteActivityMode.FULLSCREEN, fields).build(getActivity());
                // The chosen place comes back through onActivityResult with
                // PLACE_AUTOCOMPLETE_REQUEST_CODE.
                startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
            }
        });

        tv_dateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays disabled while the picker is open; the listener's onDistroy callback
                // enables it again whether or not a date was picked.
                tv_dateTime.setEnabled(false);
                new SingleDateAndTimePickerDialog.Builder(getContext())
                        .bottomSheet()
                        .curved()
                        .titleTextColor(Color.WHITE)
                        .title("Select date & time")
                        .mustBeOnFuture()
                        .listener(new SingleDateAndTimePickerDialog.Listener() {
                            @Override
                            public void onDateSelected(Calendar calendar) {
                                // Checked again on top of mustBeOnFuture. A past pick shows a
                                // toast and leaves both appointDateTime and the label as they
                                // were.
                                if (!CalendarUtils.isPastTime(calendar)) {
                                    // Gives text like "dd-MM-yyyy hh:mm PM", the form the server
                                    // parses: Locale.US keeps Latin digits and the AM/PM marker
                                    // whatever the device's locale.
                                    appointDateTime = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.US).format(calendar.getTime());

                                    // Turns dotted lowercase markers such as "a.m." into "AM" or
                                    // "PM" if the formatter produced them; text already in the
                                    // plain AM/PM form passes through unchanged.
                                    if (appointDateTime.contains("a.m.")) {
                                        appointDateTime = appointDateTime.replace("a.m.", "AM");
                                    } else if (appointDateTime.contains("p.m.")) {
                                        appointDateTime = appointDateTime.replace("p.m.", "PM");
                                    }
                                    tv_dateTime.setText(appointDateTime);

                                } else {
                                    Toast.makeText(context, "you can't select past date and time.", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onDistroy() {
                                tv_dateTime.setEnabled(true);
                            }
                        }).display();
            }
        });
        tv_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity does not wait for the service screen, so the view is enabled again
                // within this same click.
                tv_service.setEnabled(false);
                Intent intent = new Intent(getActivity(), ServiceActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                tv_service.setEnabled(true);

            }
        });
        rv_browse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search runs only after the address, date and service checks all pass.
                if (isValidInput()) {
                    SearchService();
                }
            }
        });
        tv_noOfPersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the count label for the horizontal 1 to 25 list; a tap on a row in
                // Holder.onClick swaps them back.
                tv_noOfPersion.setVisibility(View.GONE);
                recyclerViewPersion.setVisibility(View.VISIBLE);

                adapter.notifyDataSetChanged();
            }
        });
        iv_serviceInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoWindow();
            }
        });


    }

    /**
     * Asks for confirmation before opening PaymentInfoFragment in R.id.container through the host;
     * "No" only dismisses the dialog.
     */
    private void showPaypalAleart() {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Alert");
        alert.setMessage("First you need to configure your payment info. Do you want to proceed.");
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                mListener.addFragment(PaymentInfoFragment.newInstance(""), "Payment Info", true, R.id.container);

            }
        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.create().show();
    }

    private void showInfoWindow() {
        // An empty service map shows a snackbar instead of the popup.
        if (Constant.SelServicesMap.size() > 0) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View convertView = inflater.inflate(R.layout.popup_service_info, null, false);

            final PopupWindow popUp = new PopupWindow(convertView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    false);
            // A fixed 650 pixels replaces the wrap_content height given to the constructor; the
            // value is not scaled for screen density.
            int pixel = 650;
            popUp.setHeight(pixel);
            popUp.setTouchable(true);
            popUp.setFocusable(true);
            popUp.setOutsideTouchable(true);
            // A background drawable is needed for outside touches to dismiss the popup on older
            // Android versions.
            popUp.setBackgroundDrawable(new BitmapDrawable());

            // The popup is placed by the screen rectangle of ll_popup, using its left edge and
            // bottom as offsets with top and horizontal-center gravity.
            Rect locAnc = locateView(ll_popup);
            popUp.showAtLocation(ll_popup, Gravity.TOP | Gravity.CENTER_HORIZONTAL, locAnc.left, locAnc.bottom);

            ArrayList<String> list = new ArrayList<>();
            // Only the service names are shown, in HashMap iteration order, which need not match
            // the order of selection.
            for (HashMap.Entry<Integer, String> entry : Constant.SelServicesMap.entrySet()) {
                list.add(entry.getValue());
            }
            ListView listView = (ListView) convertView.findViewById(R.id.listView);

            ServiceInfowindow serviceInfowindow = new ServiceInfowindow(getContext(), list);
            listView.setAdapter(serviceInfowindow);

        } else {
            MySnackBar.show("There are no selected services");
        }
    }

    /**
     * Returns the on-screen bounds of v, or null if v is null or getLocationOnScreen throws. For
     * example, a 200x60 view whose top-left corner is at (40, 300) gives left 40, top 300, right
     * 240 and bottom 360.
     */
    public static Rect locateView(View v) {
        int[] loc_int = new int[2];
        if (v == null) return null;
        try {
            v.getLocationOnScreen(loc_int);
        } catch (NullPointerException npe) {
            return null;
        }
        Rect location = new Rect();
        location.left = loc_int[0];
        location.top = loc_int[1];
        location.right = location.left + v.getWidth();
        location.bottom = location.top + v.getHeight();
        return location;
    }

    @Override
    public void onDestroy() {
        // Stops the location request that getPermission may have started.
        SmartLocation.with(getActivity()).location().stop();
        super.onDestroy();
    }

    private void initView(View root) {
        tv_dateTime = (TextView) root.findViewById(R.id.tv_dateTime);
        tv_address = (TextView) root.findViewById(R.id.tv_address);
        tv_service = (TextView) root.findViewById(R.id.tv_service);
        tv_noOfPersion = (TextView) root.findViewById(R.id.tv_noOfPersion);
        rv_browse = (RippleView) root.findViewById(R.id.rv_browse);
        iv_serviceInfo = (ImageView) root.findViewById(R.id.iv_serviceInfo);
        recyclerViewPersion = (RecyclerView) root.findViewById(R.id.recyclerViewPersion);
        ll_popup = (LinearLayout) root.findViewById(R.id.ll_popup);

        // Horizontal and not reversed, so the counts run 1, 2, 3 from left to right.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewPersion.setLayoutManager(llm);
        adapter = new NoOfPersionAdapter(context);
        recyclerViewPersion.setAdapter(adapter);

        SetFont.setfontRagular(tv_dateTime, context);
        SetFont.setfontRagular(tv_address, context);
        SetFont.setfontRagular(tv_service, context);
        SetFont.setfontRagular(tv_noOfPersion, context);
        SetFont.setfontRagular((TextView) root.findViewById(R.id.text1), context);
        SetFont.setfontRagular((TextView) root.findViewById(R.id.text2), context);
        SetFont.setfontRagular((TextView) root.findViewById(R.id.text3), context);
        SetFont.setfontRagular((TextView) root.findViewById(R.id.text4), context);
        SetFont.setfontRagular((TextView) root.findViewById(R.id.text5), context);

    }

    private boolean isValidInput() {
        // A field counts as set once its text differs from the placeholder string, ignoring case;
        // the text, not the stored fields, is what gets checked.
        if (tv_address.getText().toString().equalsIgnoreCase(getString(R.string.text_address_postel_code))) {
            MySnackBar.show("Please select address.");
            return false;
        } else if (tv_dateTime.getText().toString().equalsIgnoreCase(getString(R.string.text_date_time))) {
            MySnackBar.show("Please select date & time.");
            return false;
        } else if (services.isEmpty()) {
            MySnackBar.show("Please select services");
            return false;
        }


        return true;
    }

    /**
     * Rebuilds services from the map keys and updates the label. For example, keys 3, 7 and 12
     * give "3,7,12" in map iteration order and "3 Service"; an empty map gives "" and "Type of
     * service". tv_service must already be set by initView.
     */
    public static void updateService() {
        services = "";
        int noOfService = Constant.SelServicesMap.size();
        for (Integer i : Constant.SelServicesMap.keySet()) {
            if (services.isEmpty())
                services = services + i;
            else
                services = services + "," + i;
        }

        if (noOfService == 0) {
            tv_service.setText("Type of service");
        } else {
            tv_service.setText(noOfService + " Service");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            // Enabled again before the result is checked, so a cancelled search also lets the user
            // tap the address again.
            tv_address.setEnabled(true);
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                latLng = place.getLatLng();
                // The place address is stored both in the field used by getParams and in the
                // static appointAddress.
                address = place.getAddress();
                appointAddress = address;
                tv_address.setText(address);
                Log.i(TAG, "Place: " + place.getName());
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.i(TAG, status.getStatusMessage());
            }
        }
    }


    /**
     * Checks connectivity, shows the loader and posts the search; each of the two callbacks hides
     * the loader before doing anything else.
     */
    private void SearchService() {
        if (ConnectionDetector.isConnectingToInternet(context)) {
            DisplayProgress.DisplayLoader(context);

            final StringRequest searchReq = new StringRequest(Request.Method.POST,
                    HttpBasicUrl.BASE_URL + "service/appointment/searchServices",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            System.out.println("#" + response);
                            DisplayProgress.HideLoader(context);
                            try {

                                JSONObject jsonObject = new JSONObject(response);
                                // The shared list is emptied as soon as the response parses as
                                // JSON, so earlier results are gone even when the status is not
                                // success.
                                AppController.artistList.clear();
                                String status = jsonObject.getString("status");
                                String message = jsonObject.getString("message");
                                if (status.equalsIgnoreCase("success")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("searchData");
                                    // getInt and getString throw JSONException on a missing key,
                                    // which ends the loop in the catch below; artists added before
                                    // that stay in the list, unsorted, and no navigation happens.
                                    for (int j = 0; j < jsonArray.length(); j++) {

                                        JSONObject object = jsonArray.getJSONObject(j);
                                        Artist artist = new Artist();

                                        artist.id = object.getInt("artistId");
                                        artist.status = object.getInt("status");
                                        artist.featureArtist = object.getInt("featureArtist");
                                        artist.noOfPerson = object.getInt("noOfPerson");
                                        artist.address = object.getString("address");
                                        artist.name = object.getString("fullName");
                                        artist.addressType = object.getString("addressType");
                                        artist.mainAddress = object.getString("mainAddress");
                                        artist.perMilesCharge = object.getString("perMilesCharge");
                                        artist.coverDistance = object.getString("coverDistance");
                                        artist.mainAddress = object.getString("mainAddress");
                                        artist.distance = AppUtility.roundOff(object.getDouble("distance"), 2);
                                        artist.profileImage = object.getString("profileImage");
                                        artist.profileThumbImage = object.getString("profileThumbImage");
                                        artist.totalPrice = object.getString("totalPrice");
                                        artist.rating = object.getString("rating");
                                        artist.latitude = object.getDouble("latitude");
                                        artist.longitude = object.getDouble("longitude");
                                        // These optional keys are read only when present;
                                        // otherwise the Artist fields keep their defaults.
                                        if (object.has("availibilityId"))
                                            artist.addressId = object.getInt("availibilityId");
                                        if (object.has("chatId"))
                                            artist.chatId = object.getString("chatId");
                                        if (object.has("firebaseToken"))
                                            artist.firebaseToken = object.getString("firebaseToken");

                                        // The artist's services list is set only when the response
                                        // includes a services array.
                                        if (object.has("services")) {

                                            JSONArray service = object.getJSONArray("services");
                                            ArrayList<SubCategory> subCategories = new ArrayList<>();
                                            for (int k = 0; k < service.length(); k++) {

                                                JSONObject serObj = service.getJSONObject(k);

                                                SubCategory category = new SubCategory();
                                                category.id = serObj.getInt("serviceId");
                                                category.serviceName = serObj.getString("serviceName");
                                                category.isPrice = serObj.getString("servicePrice");

                                                subCategories.add(category);
                                            }

                                            artist.services = subCategories;

                                        }


                                        AppController.artistList.add(artist);
                                    }

                                    // Sorts by distance, nearest first; distances 1.5, 0.75 and
                                    // 3.0 come out as 0.75, 1.5 and 3.0.
                                    Collections.sort(AppController.artistList, new Comparator<Artist>() {

                                        @Override
                                        public int compare(Artist s1, Artist s2) {
                                            return s1.distance == s2.distance ? 0 : s1.distance > s2.distance ? 1 : -1;
                                        }
                                    });

                                    // A success status with an empty searchData array shows
                                    // nothing and does not navigate.
                                    if (AppController.artistList.size() > 0) {
                                        mListener.addFragment(ArtistListFragment.newInstance(), true, R.id.container);
                                    }
                                } else {
                                    // On a non-success status, the server's message is shown as it
                                    // is.
                                    MySnackBar.show(message);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            DisplayProgress.HideLoader(context);
                            // Errors go through handleError, which separates a 400 response from
                            // the rest.
                            handleError(error);
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> params = new HashMap<>();
                    params.put("address", address);
                    params.put("services", services);
                    // The person count is sent as text.
                    params.put("noofperson", "" + noOfPerson);
                    params.put("latitude", "" + latLng.latitude);
                    params.put("longitude", "" + latLng.longitude);
                    params.put("availableDate", appointDateTime);

                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // The header carries the session's auth token.
                    params.put("authToken", session.getAuthToken());
                    return params;
                }
            };

            AppController.getInstance().addToRequestQueue(searchReq, TAG);
        } else {
            MySnackBar.show(getString(R.string.error_no_internet));
        }
    }

    private void handleError(VolleyError error) {
        try {
            // A 400 status is treated as an expired session and opens the session dialog; a null
            // error, a missing response or any other status shows the network message in a
            // snackbar.
            if (error == null || error.networkResponse == null || error.networkResponse.statusCode != 400) {
                MySnackBar.show(HttpBasicUrl.getNetworkMessage(error));
            } else {
                new com.cyvirix.helper.AlertDialog(context).showSessionError(getString(R.string.error_session_expired),
                        getString(R.string.error_session_expired_msg), "Ok");
            }
        } catch (NullPointerException npe) {
            // A NullPointerException while showing the message is only printed, so it does not end
            // the app.
            npe.printStackTrace();
        }
    }


    /**
     * On API 23 and later the permission is checked at run time; older versions grant it at
     * install, so the fix starts straight away. The request asks for both fine and coarse
     * location, but only fine location is checked.
     */
    public void getPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        Constant.MY_PERMISSIONS_REQUEST_LOCATION);
            } else {
                // oneFix gives a single location update, which goes on to reverse geocoding.
                SmartLocation.with(getActivity()).location().oneFix().start(new OnLocationUpdatedListener() {
                    @Override
                    public void onLocationUpdated(Location location) {
                        getAddress(location);
                    }
                });
            }
        } else {
            SmartLocation.with(getActivity()).location().oneFix().start(new OnLocationUpdatedListener() {
                @Override
                public void onLocationUpdated(Location location) {
                    getAddress(location);
                }
            });
        }
    }


    private void getAddress(Location location) {


        SmartLocation.with(getActivity()).geocoding().reverse(location, new OnReverseGeocodingListener() {
            @Override
            public void onAddressResolved(Location original, List<Address> results) {
                // latLng is set from the fix even when no address could be resolved.
                latLng = new LatLng(original.getLatitude(), original.getLongitude());
                if (results.size() > 0) {
                    Address result = results.get(0);
                    address = result.getAddressLine(0);
                    for (int i = 1; i <= Math.min(3, result.getMaxAddressLineIndex()); i++)
                        address = address + " " + result.getAddressLine(i);
                    tv_address.setText(address);
                    appointAddress = address;
                }

                // Geocoding is stopped after the first answer; the context check covers a view
                // that has already gone.
                if (context != null) {
                    SmartLocation.with(context).geocoding().stop();
                }
            }
        });



    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            // Once granted, getPermission runs again, finds the permission and starts the location
            // fix.
            case Constant.MY_PERMISSIONS_REQUEST_LOCATION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getPermission();
                } else {
                    Toast.makeText(context, "YOUR  PERMISSION DENIED ", Toast.LENGTH_LONG).show();
                }
                break;
            case Constant.MY_PERMISSIONS_REQUEST_CEMERA_OR_GALLERY:
                // Once granted, this starts the image picker with this fragment as the target.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ImagePicker.pickImage(this);
                } else {
                    Toast.makeText(context, "YOUR  PERMISSION DENIED ", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((UserMainActivity) getActivity()).hideShowTabBar(true);
    }

    /**
     * Offers fixed person counts, and a tap on a row writes the count into the fragment's
     * noOfPerson and label.
     */
    private class NoOfPersionAdapter extends RecyclerView.Adapter<NoOfPersionAdapter.Holder> {

        List<Integer> integers;
        private final LayoutInflater inflater;

        private NoOfPersionAdapter(Context context) {
            inflater = LayoutInflater.from(context);

            integers = new ArrayList<>();
            // Adds the values 1 through 25, so row i shows i + 1.
            for (int i = 1; i < 26; i++)
                integers.add(i);
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = inflater.inflate(R.layout.adapter_no_of_persion, viewGroup, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, int i) {
            holder.tv_persion.setText(String.valueOf(integers.get(i)));
        }

        @Override
        public int getItemCount() {
            return integers.size();
        }

        class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private final TextView tv_persion;

            private Holder(View itemView) {
                super(itemView);
                // The id matches the fragment's count label, but the lookup is done inside the row
                // view, so it finds the row's own text.
                tv_persion = (TextView) itemView.findViewById(R.id.tv_noOfPersion);
                itemView.setOnClickListener(this);
                SetFont.setfontRagular(tv_persion, context);
            }

            @Override
            public void onClick(View v) {
                recyclerViewPersion.setVisibility(View.GONE);
                // The row's current adapter position indexes into integers; tapping the third row
                // sets noOfPerson to 3.
                noOfPerson = integers.get(getAdapterPosition());
                tv_noOfPersion.setVisibility(View.VISIBLE);
                tv_noOfPersion.setText(String.valueOf(noOfPerson));
            }
        }
    }

}
