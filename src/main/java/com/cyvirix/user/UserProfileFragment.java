/*
 * Shows the signed-in user's name, email, contact number and picture from the session, lets the
 * user edit their name, and sends changes to the server's user/updateProfile endpoint. The pencil
 * icon switches between a read-only info panel and an edit panel. The update button checks the
 * first name and posts a text-only multipart request. The image icon runs the permission check,
 * then ImagePicker, then the cropper, and posts the cropped bitmap. Both paths end in
 * updateProfile, which on a success status writes the returned user data into the session,
 * notifies the host through BasicOperation and redraws from the session.
 */
package com.cyvirix.user;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.app.BasicOperation;
import com.cyvirix.helper.Constant;
import com.cyvirix.helper.Utils;
import com.cyvirix.model.Country;
import com.cyvirix.session.Session;
import com.cyvirix.utilities.AppHelper;
import com.cyvirix.utilities.ConnectionDetector;
import com.cyvirix.utilities.DisplayProgress;
import com.cyvirix.utilities.MySnackBar;
import com.cyvirix.utilities.SetFont;
import com.cyvirix.utilities.SpinnerTextView;
import com.cyvirix.utilities.Validation;
import com.cyvirix.utilities.VolleyMultipartRequest;
import com.cyvirix.webservice.HttpBasicUrl;
import com.image.cropper.CropImage;
import com.image.picker.ImagePicker;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserProfileFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = UserProfileFragment.class.getCanonicalName();

    private Context mContext;
    private EditText ed_firstName, ed_lastName, ed_number;
    private TextView tv_fullName,tv_email,tv_contact,tv_update;
    private LinearLayout ll_nameEdit,ll_infoView;
    private ImageView iv_editProfile, iv_profileImage,iv_editProfileImage;
    /**
     * True while the edit panel is shown. The pencil icon flips it, and every response that
     * reaches the success listener sets it back to false.
     */
    private boolean isEditable;
    private Session session;
    /**
     * Shared state: isValidData fills these just before a text update, and getParams reads them
     * later when Volley builds the form. They must be set before updateProfile(null) is queued.
     */
    private String firstName = "", lastName = "";
    private final String contactNo = "", countryCode = "", countryCodeSingal = "";
    private SpinnerTextView sp_country;
    private List<com.cyvirix.model.Country> countries;
    private BasicOperation mListener;


    public UserProfileFragment() {
        // Required empty public constructor
    }
    public static UserProfileFragment newInstance() {
        UserProfileFragment fragment = new UserProfileFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // The host must implement BasicOperation, or attaching fails with a RuntimeException. So
        // mListener is non-null from here until onDetach.
        super.onAttach(context);
        this.mContext = context;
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
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImagePicker.setMinQuality(600, 600);
        // The session is fetched once and used for every read, for the auth header, and for the
        // writes after a successful update.
        session = AppController.getInstance().getSession();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);

        iv_editProfile = (ImageView) view.findViewById(R.id.iv_editProfile);
        iv_profileImage = (ImageView) view.findViewById(R.id.iv_profileImage);
        iv_editProfileImage = (ImageView) view.findViewById(R.id.iv_editProfileImage);
        ll_nameEdit = (LinearLayout) view.findViewById(R.id.ll_nameEdit);
        ll_infoView = (LinearLayout) view.findViewById(R.id.ll_infoView);
        ed_firstName = (EditText) view.findViewById(R.id.ed_firstName);
        ed_lastName = (EditText) view.findViewById(R.id.tv_lastName);
        ed_number = (EditText) view.findViewById(R.id.ed_number);
        tv_update = (TextView) view.findViewById(R.id.tv_update);
        tv_fullName = (TextView) view.findViewById(R.id.tv_fullName);
        tv_email = (TextView) view.findViewById(R.id.tv_email);
        tv_contact = (TextView) view.findViewById(R.id.tv_contact);
        sp_country = (SpinnerTextView) view.findViewById(R.id.country_code);

        return view;
    }
    @Override
    public void onViewCreated(View view,@Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SetFont.setfontRagular(tv_fullName, mContext);
        SetFont.setfontRagular(tv_email, mContext);
        SetFont.setfontRagular(tv_contact, mContext);

        iv_editProfile.setOnClickListener(this);
        iv_editProfileImage.setOnClickListener(this);
        tv_update.setOnClickListener(this);
        // Panel visibility is set before updateUi fills the views. The first layout therefore
        // matches isEditable, which is false on a fresh fragment.
        setEditable();
        updateUi();

        countries = Utils.loadCountries(mContext);
    }
    private void updateUi() {
        String fullName = session.getFullName();
        String contactNo = session.getContact();
        String countryCode = session.getCountrycode();
        tv_fullName.setText(fullName);
        tv_email.setText(session.getEmail());
        // Worked example: "Ann Lee" gives first "Ann" and last "Lee". "Ann Marie Lee" gives first
        // "Ann" and last "Marie", and the third word is not shown. "Ann " contains a space, but
        // split drops the trailing empty piece, so its length is 1 and the else branch puts the
        // whole string in the first-name field.
        if (!fullName.contains(" ")) {
            ed_firstName.setText(fullName);
            ed_lastName.setText("");
        } else {
            String[] split = fullName.split(" ");
            if (split.length > 1) {
                ed_firstName.setText(split[0]);
                ed_lastName.setText(split[1]);
            }else{
                ed_firstName.setText(fullName);
                ed_lastName.setText("");
            }
        }
        // An empty number or "0" shows N/A and leaves ed_number unchanged. Any other value is
        // shown with the country code in front, for example "+44 7700".
        if (contactNo.equals("") || contactNo.equals("0")) {
            tv_contact.setText("N/A");
        } else {
            tv_contact.setText(countryCode + " " + contactNo);
            ed_number.setText(contactNo);
        }
        // The image is loaded only when the session has a URL, so a missing picture keeps the
        // layout's default image.
        if (session.getProfileImage() != null) {
            Picasso.with(getContext()).load(session.getProfileImage()).fit().into(iv_profileImage);
        }
    }

    private void setEditable() {
        if (isEditable) {
            ll_nameEdit.setVisibility(View.VISIBLE);
            ll_infoView.setVisibility(View.GONE);

        } else {
            ll_nameEdit.setVisibility(View.GONE);
            ll_infoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_editProfile:
                // Each tap on the pencil toggles the mode, so a second tap leaves the edit panel
                // without sending anything.
                isEditable = !isEditable;
                setEditable();
                break;
            case R.id.iv_editProfileImage:
                getPermissionAndPicImage();
                break;
            case R.id.tv_update:
                // isValidData must run first because it copies the trimmed names into the fields
                // that the request reads. A null bitmap makes updateProfile send a name-only
                // request.
                if (isValidData()) {
                    updateProfile(null);
                }
                break;
        }
    }
    private boolean isValidData() {
        firstName = ed_firstName.getText().toString().trim();
        lastName = ed_lastName.getText().toString().trim();

        // Only the first name is required. An empty last name passes and is sent as an empty
        // string.
        if (!Validation.isStringValue(firstName)) {
            ed_firstName.requestFocus();
            Toast.makeText(mContext, "Enter your first name", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public void getPermissionAndPicImage() {
        // Runtime permissions exist only from API 23. Older devices go straight to the picker.
        if (Build.VERSION.SDK_INT >= 23) {
            int cameraPermission =
                    mContext.checkSelfPermission(Manifest.permission.CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                // Only CAMERA is checked, but CAMERA and WRITE_EXTERNAL_STORAGE are requested
                // together. The answer arrives in onRequestPermissionsResult with the same request
                // code.
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        Constant.MY_PERMISSIONS_REQUEST_CEMERA_OR_GALLERY);
            } else {
                ImagePicker.pickImage(this);
            }
        } else {
            ImagePicker.pickImage(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case Constant.MY_PERMISSIONS_REQUEST_CEMERA_OR_GALLERY:
                // Only the first result, CAMERA, decides whether the picker opens. An empty result
                // array counts as denied.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ImagePicker.pickImage(this);
                } else {
                    Toast.makeText(mContext, "YOUR  PERMISSION DENIED ", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap;

        // A request code of 234 with RESULT_OK is resolved to an image URI by ImagePicker. That
        // image is then handed to the cropper.
        if (requestCode == 234) {
            if (resultCode == Activity.RESULT_OK) {
                Uri imageUri = ImagePicker.getImageURIFromResult(mContext, requestCode, resultCode, data);
                if (imageUri != null) {
                    // The crop is fixed at a 4:3 ratio. Its result comes back here under
                    // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                    CropImage.activity(imageUri)
                            .setAspectRatio(4, 3)
                            .start(mContext, this);
                }
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // If no crop result comes back, the bitmap stays null and nothing is uploaded.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            try {
                if (result != null) {
                    bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), result.getUri());
                } else {
                    bitmap = null;
                }

                // Only a bitmap that was decoded successfully triggers an upload. If reading the
                // cropped URI throws IOException, the error is logged and no request is sent.
                if (bitmap != null) {
                    firstName = session.getFullName();
                    updateProfile(bitmap);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void updateProfile(final Bitmap userPic) {
        // With no connection, only a snackbar is shown and no loader or request is started.
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            DisplayProgress.DisplayLoader(mContext);
            VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, HttpBasicUrl.URL + "user/updateProfile", new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {
                    // The raw response bytes are decoded with the platform default charset before
                    // JSON parsing.
                    String responseBody = new String(response.data);
                    DisplayProgress.HideLoader(mContext);
                    System.out.println(responseBody);
                    try {
                        // Edit mode is reset before parsing, so a failure status or bad JSON still
                        // returns the screen to the info panel.
                        isEditable = false;
                        setEditable();
                        JSONObject obj = new JSONObject(responseBody);
                        String status = obj.getString("status");
                        String message = obj.getString("message");
                        if (status.equalsIgnoreCase("success")) {
                            JSONObject userData = obj.getJSONObject("userData");
                            // Every field is read before any session setter runs. A missing key
                            // throws JSONException, which the catch below logs, and the session
                            // stays unchanged.
                            String fullName = userData.getString("fullName");
                            String email = userData.getString("email");
                            String countryCode = userData.getString("countryCode");
                            String contactNo = userData.getString("contactNo");
                            userData.getString("contactNo");
                            String paypal = userData.getString("paypalEmail");
                            String profileImage = userData.getString("profileImage");

                            session.setProfileImage(profileImage);
                            session.setEmail(email);
                            session.setCountrycode(countryCode);
                            session.setContactNo(contactNo);
                            session.setPaypalId(paypal);
                            session.setFullName(fullName);
                            // The host is notified before updateUi, and both read the session
                            // values that were just written.
                            mListener.updateProfileImage();

                            updateUi();

                        } else {
                            // A non-success status shows the server's message and keeps the old
                            // session data.
                            MySnackBar.show(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The loader is hidden on both paths, so each DisplayLoader call is matched by
                    // one HideLoader.
                    DisplayProgress.HideLoader(mContext);
                    String errorMessage = HttpBasicUrl.getNetworkMessage(error);
                    Log.i("Error", errorMessage);
                    MySnackBar.show(errorMessage);
                    error.printStackTrace();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    // The session's auth token is read each time Volley asks for headers, not when
                    // the request object is built.
                    headers.put("authToken", session.getAuthToken());

                    return headers;
                }

                // An image upload sends the name fields empty
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    if (userPic != null) {
                        params.put("firstName", "");
                        params.put("lastName", "");
                        params.put("countryCode", "");
                        params.put("contactNo", "");
                    } else {
                        params.put("firstName", firstName);
                        params.put("lastName", lastName);
                        // countryCode and contactNo are sent empty in both branches. Only
                        // firstName and lastName carry values, and only on a text update.
                        params.put("countryCode", "");
                        params.put("contactNo", "");
                    }
                    return params;
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    Map<String, DataPart> params = new HashMap<>();
                    // Only an image update adds a file part: the bitmap as JPEG bytes under the
                    // field profileImage. A text update sends no file part.
                    if (userPic != null) {
                        params.put("profileImage", new DataPart("profileImage.jpg", AppHelper.getFileDataFromDrawable(userPic), "image/jpeg"));
                    }
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(multipartRequest, TAG);
        } else {
            MySnackBar.show(getString(R.string.error_no_internet));
        }
    }
}
