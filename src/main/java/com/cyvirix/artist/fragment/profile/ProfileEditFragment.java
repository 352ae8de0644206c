/*
 * Shows and edits an artist's profile: full name, bio, website, number of persons and a read-only
 * email. Fields are filled from the app Session when the view is built and refreshed from the
 * server on every resume. Tapping the update label sends them back in a POST, and the server's
 * returned values are then written into the Session. Each edit icon switches its field between
 * locked and editable and raises the keyboard; while locked, the website field acts as a link that
 * opens in a custom tab. Both requests send the token given to newInstance, and the host activity
 * must implement ArtistBasicOperation.
 */
package com.cyvirix.artist.fragment.profile;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.artist.ArtistBasicOperation;
import com.cyvirix.artist.fragment.PackageFragment;
import com.cyvirix.helper.AlertDialog;
import com.cyvirix.payment.util.TextUtils;
import com.cyvirix.session.Session;
import com.cyvirix.utilities.ConnectionDetector;
import com.cyvirix.utilities.DisplayProgress;
import com.cyvirix.utilities.MySnackBar;
import com.cyvirix.utilities.SetFont;
import com.cyvirix.webservice.HttpBasicUrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileEditFragment extends Fragment {
    /**
     * Used as the log tag and as the tag both Volley requests are queued under.
     */
    private static final String TAG = ProfileEditFragment.class.getName();
    /**
     * Host callback, set in onAttach and nulled in onDetach, so it is only usable while the
     * fragment is attached.
     */
    private ArtistBasicOperation mListener;
    private TextView text2;
    private TextView tv_update;
    private ImageView iv_editBio, iv_editname, iv_editinsta, iv_editwebsite;
    private EditText ed_name, ed_bio, ed_insta, ed_website;
    private TextView  tv_email;
    private Spinner sp_noOfperson;
    private Context mContext;
    /**
     * Read from the arguments in onCreate and sent as the authToken header on both requests; it
     * stays null if the fragment was built without newInstance's arguments.
     */
    private String authToken;
    /**
     * Hidden or shown by the layout by default; getArtistProfile makes it visible only when the
     * fetched packageId is "4".
     */
    private RelativeLayout layoutWebsite;
    /**
     * Reloaded from the session on each resume, so the feature-artist label and the text2 tap
     * handler see the current package.
     */
    private com.cyvirix.model.Package mPackage;
    private Session session;

    /**
     * The token goes into the arguments bundle rather than a field so it is restored when the
     * system recreates the fragment through the empty constructor.
     */
    public static ProfileEditFragment newInstance(String authToken) {
        ProfileEditFragment fragment = new ProfileEditFragment();
        Bundle args = new Bundle();
        args.putString("authToken", authToken);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public no-argument constructor the framework needs to recreate the fragment; all input
     * arrives through the arguments.
     */
    public ProfileEditFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Fails at attach time if the host lacks ArtistBasicOperation, instead of failing later
        // when text2 calls addFragment.
        if (context instanceof ArtistBasicOperation) {
            mListener = (ArtistBasicOperation) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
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
        // Loaded here, before onCreateView, because initView reads the session to prefill the
        // fields.
        session = AppController.getInstance().getSession();
        mPackage = session.getArtistPackage();
        if (getArguments() != null) {
            authToken = getArguments().getString("authToken");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_edit,
                container, false);
        initView(view);
        // The adapter is set only after initView has bound the spinner; the saved selection is
        // applied later in onViewCreated, once items exist.
        ArrayAdapter<String> noOfPersonAdapter = new ArrayAdapter<String>(mContext,
                R.layout.spinner_no_of_persion, getResources().getStringArray(R.array.NoOfperson));
        sp_noOfperson.setAdapter(noOfPersonAdapter);
        return view;
    }

    /**
     * Binds views, applies the medium font and prefills name, bio, website and email from the
     * session; click listeners are attached separately in onViewCreated.
     */
    private void initView(View view) {
        iv_editBio = view.findViewById(R.id.iv_editBio);
        iv_editname = view.findViewById(R.id.iv_editname);
        iv_editwebsite = view.findViewById(R.id.iv_editwebsite);
        tv_update = view.findViewById(R.id.tv_update);
        ed_name = view.findViewById(R.id.ed_name);
        ed_bio = view.findViewById(R.id.ed_bio);
        ed_website = view.findViewById(R.id.ed_website);
        sp_noOfperson = view.findViewById(R.id.sp_noOfperson);

        TextView text1 = view.findViewById(R.id.text1);
        text2 = view.findViewById(R.id.text2);
        tv_email = view.findViewById(R.id.tv_email);
        layoutWebsite = view.findViewById(R.id.layout_website);
        SetFont.setfontMedium(text1, mContext);
        SetFont.setfontMedium(text2, mContext);
        SetFont.setfontMedium(ed_name, mContext);
        SetFont.setfontMedium(ed_bio, mContext);
        SetFont.setfontMedium(ed_website, mContext);
        SetFont.setfontMedium(tv_email, mContext);
        ed_name.setText(session.getFullName());

        String email = session.getEmail();
        ed_bio.setText(session.getBio());
        ed_website.setText(session.getWebsite());
        tv_email.setText(email);
    }

    /**
     * Linear scan for the first item equal to the string, returning its position or 0 when none
     * matches. For example, with items "1", "2", "3" and "2" it returns 1, and an unknown value
     * selects the first item.
     */
    private int getIndex(Spinner spinner, String myString) {
        int index = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(myString)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * The keyboard is shown only if the view accepts focus; the window is switched to resize mode
     * so the layout shrinks above the keyboard, and onDestroyView switches it back.
     */
    public void showSoftKeyboard(View v) {
        if (v.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets the soft-input mode and hides the keyboard on teardown; any exception here is
        // swallowed so destruction always completes.
        try {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        } catch(Exception e){}
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on each resume so a package bought through the screen opened by text2 is
        // reflected when the user returns.
        mPackage = session.getArtistPackage();
        if (mPackage.FEATURE_ARTIST.equals("YES")) {
            text2.setText("You are Feature Artist for 1 month");
        }

        // Fetched on every resume to refresh the availability flag and website, which the update
        // button depends on.
        getArtistProfile();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        iv_editname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name field uses its enabled state as the toggle: a tap while editable locks
                // it; otherwise it unlocks, takes focus and opens the keyboard.
                if (ed_name.isEnabled()) {
                    ed_name.setEnabled(false);
                } else {
                    ed_name.setEnabled(true);
                    ed_name.requestFocus();
                    showSoftKeyboard(ed_name);
                }
            }
        });

        iv_editBio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the enabled state on every tap, then asks for focus; showSoftKeyboard
                // shows the keyboard only when that focus request succeeds.
                ed_bio.setEnabled(!ed_bio.isEnabled());
                ed_bio.requestFocus();
                showSoftKeyboard(ed_bio);
            }
        });

        iv_editwebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The website toggles focusability instead of enabled state so the field can still
                // receive taps while locked: not focusable plus clickable means link mode,
                // focusable plus not clickable means edit mode.
                if (ed_website.isFocusable()) {
                    ed_website.setFocusable(false);
                    ed_website.setClickable(true);
                } else {
                    ed_website.setFocusable(true);
                    ed_website.setFocusableInTouchMode(true);
                    ed_website.setClickable(false);
                    ed_website.requestFocus();
                    showSoftKeyboard(ed_website);
                }
            }
        });
        // While not being edited, tapping the website field opens it in a custom tab
        ed_website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode a tap is ordinary text editing, so no link is opened.
                if (ed_website.isFocusable()) {
                    return;
                }
                String url = ed_website.getText().toString();
                if (TextUtils.isBlank(url)) {
                    return;
                }

                if (!(url.startsWith("http") || url.startsWith("https"))) {
                    url = "http://" + url;
                }

                Uri uri = Uri.parse(url);

                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                // Toolbar colours come from the app's primary colours so the tab matches the app
                // theme.
                builder.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                builder.setSecondaryToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));

                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(getActivity(), uri);
            }
        });

        tv_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, and the first failing one shows a snackbar and stops the
                // update before any request is made.
                if (ed_name.getText().toString().isEmpty()) {
                    MySnackBar.show("Fullname can't be empty");
                    return;
                }

                // Requires the shared address data on AppController to have been loaded elsewhere
                // before a profile update is allowed.
                if (AppController.addresses==null) {
                    MySnackBar.showLong("Please first fill the main address information first");
                    return;
                }

                // This flag is refreshed in the session by getArtistProfile, so it reflects the
                // last successful fetch.
                if (!session.isAvailabilitySet()) {
                    MySnackBar.showLong("Please set your availability first");
                    return;
                }

                // Form fields posted to the server; the spinner's selected text is sent unchanged
                // as noOfPerson.
                Map<String, String> params = new HashMap<String, String>();
                params.put("fullName", ed_name.getText().toString().trim());
                params.put("bio", ed_bio.getText().toString().trim());
                params.put("noOfPerson", sp_noOfperson.getSelectedItem().toString());
                params.put("website", ed_website.getText().toString().trim());

                updateArtistProfile(params);
            }
        });

        text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An already-featured artist gets an alert; otherwise the host places
                // PackageFragment, tagged with "Profile", into the container.
                if (mPackage.FEATURE_ARTIST.equalsIgnoreCase("Yes")) {
                    AlertDialog alert = new AlertDialog(mContext);
                    alert.show("Alert", "You are already feature artist for 1 month", "Ok");
                } else {
                    mListener.addFragment(
                            PackageFragment.newInstance("Profile"),
                            "Subscriptions", true, R.id.container);
                }
            }
        });


        // Restores the stored number of persons once the adapter from onCreateView is in place;
        // with no stored value the spinner keeps its first item.
        if (!session.getNoOfPerson().equals("")) {
            int selection = getIndex(sp_noOfperson, session.getNoOfPerson());
            sp_noOfperson.setSelection(selection);
        }
    }

    /**
     * Runs only when a connection is detected, otherwise showing the no-internet message. It shows
     * the loader and POSTs the params with the authToken header. On a success status the returned
     * values are written into the session, and any other status shows the server's message. The
     * loader is hidden in both the response and error paths.
     */
    private void updateArtistProfile(final Map<String, String> params) {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            DisplayProgress.DisplayLoader(mContext);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, HttpBasicUrl.URL + "user/updateArtistProfile",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            System.out.println("#" + response);
                            DisplayProgress.HideLoader(mContext);
                            try {
                                JSONObject mainObject = new JSONObject(response);
                                String status = mainObject.getString("status");
                                String message = mainObject.getString("message");

                                if (status.equalsIgnoreCase("success")) {
                                    // The session takes the server's returned values rather than
                                    // the typed ones, so the next initView shows what the server
                                    // stored.
                                    JSONObject dataObject = mainObject.getJSONObject("artistProfile");
                                    String fullName = dataObject.getString("fullName");
                                    String bio = dataObject.getString("bio");
                                    String noOfPerson = dataObject.getString("noOfPerson");
                                    String website = dataObject.getString("website");
                                    // Only bio and website are locked after a successful save; the
                                    // name field's state is left as it is.
                                    ed_bio.setEnabled(false);
                                    ed_website.setFocusable(false);
                                    session.setFullName(fullName);
                                    session.setBio(bio);
                                    session.setNoOfPerson(noOfPerson);
                                    session.setWebsite(website);
                                } else {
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
                            DisplayProgress.HideLoader(mContext);
                            MySnackBar.show(error.getMessage());
                        }
                    }
            ) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    // Same header scheme as getArtistProfile: the token from the arguments under
                    // the key authToken.
                    headers.put("authToken", authToken);
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Returns the caller's map, which Volley encodes as the form body of the POST.
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(stringRequest, TAG);
        } else MySnackBar.show(getString(R.string.error_no_internet));
    }

    /**
     * Sends a GET with the authToken header, without a connectivity check or loader. On a success
     * status it updates the session's availability flag and website and may reveal the website
     * row. Parse failures are only logged.
     */
    private void getArtistProfile() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                HttpBasicUrl.URL + "user/getArtistProfile",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("#" + response);
                        try {

                            JSONObject mainObject = new JSONObject(response);
                            String status = mainObject.getString("status");
                            mainObject.getString("message");
                            if (status.equalsIgnoreCase("success")) {
                                JSONObject mDataObject = mainObject.getJSONObject("artistProfile");
                                // The website and package handling is nested inside this check, so
                                // a profile without isAvailabilitySet leaves the session and the
                                // layout unchanged.
                                if (mDataObject.has("isAvailabilitySet")) {
                                    boolean isAvailabilitySet = mDataObject.getBoolean("isAvailabilitySet");
                                    session.setAvailability(isAvailabilitySet);
                                    session.setWebsite(mDataObject.optString("website"));

                                    // optString yields an empty string for a missing key, so a
                                    // profile without packageId never shows the website row.
                                    if (mDataObject.optString("packageId").equals("4")){
                                        layoutWebsite.setVisibility(View.VISIBLE);
                                        // The field is filled from the fetched value here,
                                        // overwriting whatever initView took from the session.
                                        ed_website.setText(mDataObject.optString("website"));
                                    }
                                }


                            }

                        } catch (JSONException e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DisplayProgress.HideLoader(mContext);
                        // Network or server errors are shown to the user through the snackbar with
                        // Volley's message.
                        MySnackBar.show(error.getMessage());
                    }
                }
        ) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("authToken", authToken);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest,
                TAG);
    }

}
