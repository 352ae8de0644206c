/*
 * Shows the artist's portfolio as a three-column grid, built from the shared
 * AppController.portfolios list plus one extra slot at the end. A tap on an empty slot runs a
 * chain: a camera permission check, the image picker, a 4:3 crop, then a multipart upload. A tap
 * on a filled slot either enlarges the image or, from its remove icon, confirms and deletes it. A
 * successful upload or delete calls getPortfolio again, and its response only redraws the grid
 * from the shared list. Every request is tagged with TAG.
 */
package com.cyvirix.artist.fragment.profile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.artist.ApiResponse;
import com.cyvirix.artist.ArtistBasicOperation;
import com.cyvirix.artist.fragment.PackageFragment;
import com.cyvirix.helper.Constant;
import com.cyvirix.model.Package;
import com.cyvirix.model.Portfolio;
import com.cyvirix.session.Session;
import com.cyvirix.utilities.AppHelper;
import com.cyvirix.utilities.ConnectionDetector;
import com.cyvirix.utilities.DisplayProgress;
import com.cyvirix.utilities.MySnackBar;
import com.cyvirix.utilities.SetFont;
import com.cyvirix.utilities.VolleyMultipartRequest;
import com.cyvirix.webservice.ArtistHttpBasicApi;
import com.cyvirix.webservice.HttpBasicUrl;
import com.image.cropper.CropImage;
import com.image.picker.ImagePicker;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The artist's portfolio in the profile's portfolio tab: AppController.portfolios padded with empty
 * slots up to the package's NO_OF_PORTFOLIO, then one locked slot that offers an upgrade. An empty
 * slot picks, crops and uploads an image; a filled one can be enlarged or removed.
 */
public class PortfolioFragment extends Fragment {
    /**
     * Used as the request tag for the listing call, the upload and the delete.
     */
    public static final String TAG = PortfolioFragment.class.getName();

    private Context mContext;
    /**
     * The host activity, set in onAttach and cleared in onDetach. It opens the package screen from
     * the upgrade dialog.
     */
    private ArtistBasicOperation mListener;
    private Session session;
    private String authToken;
    /**
     * Read from the arguments and passed to getAllPortfolio on each reload.
     */
    private Package mPackage;
    private TextView tv_message;
    private PortfolioAdapter adapter;

    public PortfolioFragment() {
        // Required empty public constructor
    }

    public static PortfolioFragment newInstance(String authToken, Package mPackage) {
        PortfolioFragment fragment = new PortfolioFragment();
        Bundle b = new Bundle();
        b.putString("authToken", authToken);
        b.putSerializable("package", mPackage);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host must implement ArtistBasicOperation, or attaching fails at once.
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
        // Arguments are read without a null check, so the fragment must be built through
        // newInstance.
        authToken = getArguments().getString("authToken");
        mPackage = (Package) getArguments().getSerializable("package");
        // Sets a 600 by 600 minimum on the picker, the same size as the crop minimum used in
        // onActivityResult.
        ImagePicker.setMinQuality(600, 600);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_portfolio, container, false);
        tv_message = view.findViewById(R.id.tv_message);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // Three columns, so the extra slot takes the next free cell after the last portfolio slot.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new PortfolioAdapter();
        recyclerView.setAdapter(adapter);
        SetFont.setfontRagular(tv_message, mContext);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getPortfolio();
    }

    private void getPortfolio() {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            // The message stays visible while the list is loading and is hidden only by a
            // successful response, so after an error it remains on screen.
            tv_message.setVisibility(View.VISIBLE);
            new ArtistHttpBasicApi(mContext, TAG, authToken, new ApiResponse.ApiListener() {
                @Override
                public void onResponse(String response) {
                    // The response can arrive after the fragment is detached; returning early
                    // keeps it from touching views that are gone.
                    if (!isAdded()) return;
                    tv_message.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void ErrorListener(VolleyError error) {
                    MySnackBar.show(error.getMessage());
                }
            }).getAllPortfolio(mPackage);
        } else {
            MySnackBar.show(getString(R.string.error_no_internet));
        }
    }

    /**
     * Reached only from the last grid slot. Yes opens the package screen through the host; No just
     * closes the dialog.
     */
    private void showUpgradeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Alert");
        builder.setMessage("You need to upgrade package to upload more portfolio images, Do you want to upgrade package?");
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
                mListener.addFragment(PackageFragment.newInstance("Address"), "Subscriptions", true, R.id.container);
            }
        });
        builder.create().show();
    }

    /**
     * The id is the Portfolio.id of the tapped slot and is sent unchanged to deleteImage.
     */
    private void confirmDelete(final int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Alert");
        builder.setMessage("Are you sure? you want to delete this image");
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
                deleteImage(id);
            }
        });
        builder.create().show();
    }

    private void pickImage() {
        // Only the camera permission is checked, but when it is missing both camera and storage
        // are requested together. On API levels below 23, permissions are granted at install time,
        // so the picker opens straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && mContext.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constant.MY_PERMISSIONS_REQUEST_CEMERA_OR_GALLERY);
        } else {
            ImagePicker.pickImage(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == Constant.MY_PERMISSIONS_REQUEST_CEMERA_OR_GALLERY) {
            // Only the first result, the camera grant, decides whether the picker opens; the
            // storage result is not looked at.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ImagePicker.pickImage(this);
            } else {
                Toast.makeText(mContext, "YOUR  PERMISSION DENIED ", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result under request code 234 is handed to ImagePicker to get the Uri. If
        // no Uri comes back, nothing happens.
        if (requestCode == 234 && resultCode == Activity.RESULT_OK) {
            Uri uri = ImagePicker.getImageURIFromResult(mContext, requestCode, resultCode, data);
            if (uri != null) {
                // The crop is locked to 4:3 with at least 600 by 600 pixels, and passing this
                // fragment sends the crop result back to this onActivityResult.
                CropImage.activity(uri).setAspectRatio(4, 3).setMinCropResultSize(600, 600).start(mContext, this);
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // The crop branch does not check resultCode; it goes on only when the result and its
            // Uri are present, then decodes the full bitmap for upload.
            if (result != null && result.getUri() != null) {
                try {
                    uploadImage(MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), result.getUri()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uploads a new portfolio image (imageType "1"; "2" is the avatars') and reloads the slots.
     */
    private void uploadImage(final Bitmap bitmap) {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            DisplayProgress.DisplayLoader(mContext);
            // A multipart POST: the text fields come from getParams and the image bytes from
            // getByteData.
            VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, HttpBasicUrl.URL + "user/addPortfolio", new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {
                    // The loader is hidden before parsing, so it also goes away when the reply is
                    // not valid JSON.
                    DisplayProgress.HideLoader(mContext);
                    try {
                        JSONObject result = new JSONObject(new String(response.data));
                        String status = result.getString("status");
                        String message = result.getString("message");
                        MySnackBar.show(message);
                        if (status.equalsIgnoreCase("success") && isAdded()) {
                            getPortfolio();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DisplayProgress.HideLoader(mContext);
                    MySnackBar.show(HttpBasicUrl.getNetworkMessage(error));
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // Upload and delete send the session token, while the listing call uses the
                    // token from the arguments.
                    params.put("authToken", session.getAuthToken());
                    return params;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // An empty id and isPaidImg "0" go with every upload from this screen.
                    params.put("id", "");
                    params.put("isPaidImg", "0");
                    params.put("imageType", "1");
                    return params;
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    Map<String, DataPart> params = new HashMap<>();
                    // The bitmap is turned into bytes by AppHelper and sent in the "images" part,
                    // named profileImage.jpg and typed image/jpeg.
                    params.put("images", new DataPart("profileImage.jpg", AppHelper.getFileDataFromDrawable(bitmap), "image/jpeg"));
                    return params;
                }
            };
            // Volley adds the current timeout times the multiplier on each retry, so with 1.0 the
            // timeout doubles: attempts wait 60, 120, 240, 480 and 960 seconds, which is five
            // tries in all before the error listener runs.
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 4, 1.0f));
            AppController.getInstance().addToRequestQueue(request, TAG);
        } else {
            MySnackBar.show(getString(R.string.error_no_internet));
        }
    }

    /**
     * Sends the id as a form field and, on success, reloads the slots the same way an upload does.
     */
    private void deleteImage(final int id) {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            DisplayProgress.DisplayLoader(mContext);
            StringRequest request = new StringRequest(Request.Method.POST, HttpBasicUrl.URL + "user/deleteImage", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    System.out.println("#" + response);
                    DisplayProgress.HideLoader(mContext);
                    try {
                        JSONObject object = new JSONObject(response);
                        String status = object.getString("status");
                        String message = object.getString("message");
                        MySnackBar.show(message);
                        if (status.equalsIgnoreCase("success") && isAdded()) {
                            getPortfolio();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DisplayProgress.HideLoader(mContext);
                    MySnackBar.show(error.getMessage());
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("authToken", session.getAuthToken());
                    return params;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("id", "" + id);
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(request, TAG);
        } else {
            MySnackBar.show(getString(R.string.error_no_internet));
        }
    }

    /**
     * Holds no list of its own; every call reads AppController.portfolios, so a change to that
     * list appears only after notifyDataSetChanged.
     */
    private class PortfolioAdapter extends RecyclerView.Adapter<PortfolioAdapter.MyViewHolder> {
        private final LayoutInflater inflater = LayoutInflater.from(mContext);

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(inflater.inflate(R.layout.adapter_portfolio, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Holders are recycled, so the remove icon is hidden first and shown again only for a
            // slot that has an image.
            holder.iv_remove.setVisibility(View.GONE);
            // With 2 portfolios the count is 3: positions 0 and 1 show a plus or an image, and
            // position 2, equal to size, shows the lock.
            if (position == AppController.portfolios.size()) {
                holder.iv_image.setImageResource(R.drawable.lock_icon_gray_background);
            } else if (AppController.portfolios.get(position).image == null) {
                holder.iv_image.setImageResource(R.drawable.plus_icon);
            } else {
                holder.iv_remove.setVisibility(View.VISIBLE);
                // The plus icon is shown while Picasso loads, then the image is fitted and
                // centre-cropped into the cell.
                Picasso.with(mContext).load(AppController.portfolios.get(position).image).placeholder(R.drawable.plus_icon).fit().centerCrop().into(holder.iv_image);
            }
        }

        /**
         * The portfolio slots and, after them, the locked upgrade slot.
         */
        @Override
        public int getItemCount() {
            return AppController.portfolios.size() + 1;
        }

        class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private final ImageView iv_image;
            private final ImageView iv_remove;

            MyViewHolder(View view) {
                super(view);
                iv_image = view.findViewById(R.id.iv_image);
                iv_remove = view.findViewById(R.id.iv_remove);
                iv_image.setOnClickListener(this);
                iv_remove.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // The holder can be clicked while it is being removed or before layout, when it
                // has no adapter position.
                if (position == RecyclerView.NO_POSITION) return;
                if (position == AppController.portfolios.size()) {
                    showUpgradeDialog();
                    return;
                }
                Portfolio portfolio = AppController.portfolios.get(position);
                // An empty slot opens the picker whichever view was tapped; its remove icon is
                // hidden anyway.
                if (portfolio.image == null) {
                    pickImage();
                } else if (v.getId() == R.id.iv_remove) {
                    confirmDelete(portfolio.id);
                } else {
                    // Fully qualified because the simple name AlertDialog already refers to the
                    // androidx class imported above.
                    new com.cyvirix.helper.AlertDialog(mContext).showZoomImageDialog(mContext, portfolio.image);
                }
            }
        }
    }
}
