/*
 * Shows the signed-in artist's profile screen: name, email, address, profile photo, a slider of
 * avatar images, and four tabs that swap child fragments into containerProfile. onViewCreated
 * first draws cached values from AppController.artist and Session, then getArtistProfile fetches
 * the profile over Volley, updates Session and refills the shared AppController.avatarList that
 * both the slider and the avatar dialog read. Choosing a photo runs permission check, ImagePicker,
 * the cropper and onActivityResult, which sends the cropped bitmap to updateProfileImage or
 * updateAvatarImage depending on isDialogOpen. Deleting an avatar posts its id and redraws the
 * slider, and the dialog when the delete came from it.
 */
package com.cyvirix.artist.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyvirix.R;
import com.cyvirix.app.AppController;
import com.cyvirix.artist.ArtistBasicOperation;
import com.cyvirix.artist.ArtistMainActivity;
import com.cyvirix.artist.LicenceActivity;
import com.cyvirix.artist.fragment.profile.AddressFragment;
import com.cyvirix.artist.fragment.profile.FavroitFragment;
import com.cyvirix.artist.fragment.profile.PortfolioFragment;
import com.cyvirix.artist.fragment.profile.ProfileEditFragment;
import com.cyvirix.helper.AlertDialog;
import com.cyvirix.helper.Constant;
import com.cyvirix.model.Avatar;
import com.cyvirix.session.Session;
import com.cyvirix.utilities.AppHelper;
import com.cyvirix.utilities.ConnectionDetector;
import com.cyvirix.utilities.DisplayProgress;
import com.cyvirix.utilities.MySnackBar;
import com.cyvirix.utilities.SetFont;
import com.cyvirix.utilities.VolleyMultipartRequest;
import com.cyvirix.webservice.HttpBasicUrl;
import com.image.cropper.CropImage;
import com.image.cropper.CropImageView;
import com.image.picker.ImagePicker;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must implement ArtistBasicOperation, which onAttach checks, and must also be an
 * ArtistMainActivity, because onClick casts getActivity() to that type before every action.
 */
public class ProfileFragment extends Fragment implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener, View.OnClickListener {
    /**
     * Serves both as the log tag and as the Volley queue tag for all three request kinds sent from
     * here.
     */
    public static String TAG = ProfileFragment.class.getName();
    private Session session;
    private String authToken;
    /**
     * Tab rows; a click paints the chosen row colorPrimary with a white icon after resetView has
     * returned all four to gray2 with a colorPrimary icon.
     */
    private LinearLayout ll_portfolio, ll_address, ll_rating, ll_basicprofile;
    /**
     * Set in onAttach and cleared in onDetach; used to add or replace child fragments and to tell
     * the host that the profile photo changed.
     */
    private ArtistBasicOperation mListener;
    private ImageView iv_portfolio, iv_address, iv_rating, iv_basicProfile;
    private FrameLayout fl_profileImage;
    private Context mContext;
    private CircleImageView profileImage;
    private SliderLayout mDemoSlider;
    private TextView tv_userName, tv_address, tv_email;
    /**
     * Reloaded from the session on every onResume; its NO_OF_AVATAR decides how many of the three
     * dialog slots are unlocked.
     */
    private com.cyvirix.model.Package mPackage;
    /**
     * Starts empty and is filled from AppController.artist or from the profile response's license
     * object; the licence link reads it at click time.
     */
    private String licenseUrl = "";
    /**
     * isDialogOpen picks the crop ratio and whether a cropped image goes to the profile photo or
     * an avatar slot; isUpdateProfile is set true before the refetch after an avatar upload and
     * reset false once a profile response is parsed.
     */
    private boolean isDialogOpen, isUpdateProfile;
    /**
     * Static, so it refers to the view bound by the most recent initView call.
     */
    public static ImageView addAddress;
    /**
     * Index 0 to 2 of the dialog slot being filled; updateAvatarImage's getParams uses it to pick
     * which avatar id to send.
     */
    private int avatarImagePosition = 0;
    /**
     * Set when a dialog slot is tapped so the upload response can show the new bitmap and the
     * slot's remove icon; a non-null iv_dialogImageView also tells deleteImage that the delete
     * came from the dialog, and cancel sets it back to null.
     */
    private ImageView iv_dialogImageView, removeImageDialog;
    /**
     * The dialog last opened by showCustomeDialog, kept so a successful delete can dismiss it
     * before drawing a fresh one.
     */
    private Dialog avatarDialog;

    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        // mContext is kept for the whole attachment and used for Picasso, toasts, loaders and
        // connectivity checks.
        super.onAttach(context);
        this.mContext = context;
        if (context instanceof ArtistBasicOperation) {
            mListener = (ArtistBasicOperation) context;
        }
        else {
            // Fails fast when the host lacks ArtistBasicOperation, since every tab switch and
            // upload callback goes through mListener.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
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
        // Session and token are read once per creation; authToken is handed to child fragments,
        // while each request header reads session.getAuthToken() again when sent.
        session = AppController.getInstance().getSession();
        authToken = session.getAuthToken();
        // Sets the picker's minimum quality to 600 by 600 before any pick can start.
        ImagePicker.setMinQuality(600, 600);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        initView(rootView);
        return rootView;
    }

    /**
     * Binds the views and routes the tab rows, the add button and the photo frame to this
     * fragment's onClick, which tells them apart by view id.
     */
    private void initView(View view) {
        ll_portfolio = (LinearLayout) view.findViewById(R.id.ll_portfolio);
        ll_address = (LinearLayout) view.findViewById(R.id.ll_address);
        ll_rating = (LinearLayout) view.findViewById(R.id.ll_rating);
        ll_basicprofile = (LinearLayout) view.findViewById(R.id.ll_basicprofile);
        iv_portfolio = (ImageView) view.findViewById(R.id.iv_portfolio);
        iv_address = (ImageView) view.findViewById(R.id.iv_address);
        iv_rating = (ImageView) view.findViewById(R.id.iv_rating);
        iv_basicProfile = (ImageView) view.findViewById(R.id.iv_basicProfile);
        profileImage = (CircleImageView) view.findViewById(R.id.profileImage1);
        // Kept local because it is only needed for its listener, which opens the avatar dialog.
        ImageView iv_addImage = (ImageView) view.findViewById(R.id.iv_addImage);
        mDemoSlider = (SliderLayout) view.findViewById(R.id.slider);
        fl_profileImage = (FrameLayout) view.findViewById(R.id.fl_profileImage);
        addAddress = (ImageView) view.findViewById(R.id.addAddress);
        tv_userName = (TextView) view.findViewById(R.id.tv_userName);
        tv_address = (TextView) view.findViewById(R.id.tv_address);
        tv_email = (TextView) view.findViewById(R.id.tv_email);
        SetFont.setfontRagular(tv_address, mContext);
        SetFont.setfontMedium(tv_userName, mContext);
        ll_portfolio.setOnClickListener(this);
        ll_address.setOnClickListener(this);
        ll_rating.setOnClickListener(this);
        ll_basicprofile.setOnClickListener(this);
        iv_addImage.setOnClickListener(this);
        fl_profileImage.setOnClickListener(this);
        // Reads licenseUrl when tapped, so a value filled in later by getArtistProfile is the one
        // passed as the "licence" extra.
        view.findViewById(R.id.tv_licence).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, LicenceActivity.class).putExtra("licence", licenseUrl));
            }
        });

    }

    /**
     * Shows email and name from the session and loads the photo only when the stored URL is
     * non-empty.
     */
    private void updateUI() {
        tv_email.setText(session.getEmail());
        tv_userName.setText(session.getFullName());
        if (!session.getProfileImage().equals("")) {
            Picasso.with(mContext).load(session.getProfileImage()).fit().into(profileImage);
        }
    }

    @Override
    public void onDestroyView() {
        // Makes the host's actionbar view visible again when this screen's view goes away.
        getActivity().findViewById(R.id.actionbar).setVisibility(View.VISIBLE);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Accordion transitions with the indicator at the top left; each slide stays 3000 ms while
        // auto-cycling.
        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Left_Top);
        mDemoSlider.setDuration(3000);
        // The request is asynchronous, so the cached values drawn below appear first and are
        // overwritten when the response arrives.
        getArtistProfile();
        // A null cached image URL skips the license, address and slider setup here, leaving them
        // to the profile response.
        if (AppController.artist.profileImage != null) {
            // An artist without a photo has an empty URL, which Picasso refuses.
            if (!AppController.artist.profileImage.equals(""))
                Picasso.with(mContext).load(AppController.artist.profileImage).placeholder(R.drawable.luncher_icon).fit().into(profileImage);
            // Saved even when empty, so updateUI and the long-press zoom both see that there is no
            // photo.
            session.setProfileImage(AppController.artist.profileImage);
            if (AppController.artist.licenseUrl != null) {
                licenseUrl = AppController.artist.licenseUrl;
            }
            if (AppController.artist.address != null) {
                tv_address.setText(AppController.artist.address);
                Log.v(TAG, "AppController.artist.address : " + AppController.artist.address);
            }
            // Draws whatever avatarList holds at this moment, which may be replaced once
            // getArtistProfile refills the list.
            showAvatar();
        }
        // Runs after the cached block so the image URL just stored in the session is what it
        // reads.
        updateUI();

        // The Address child fragment is shown first by default, without touching the tab colors.
        mListener.addFragment(AddressFragment.newInstance(authToken), false, R.id.containerProfile);
        // set long click listener on profile image
        fl_profileImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Zooms only when a photo URL exists; returning true consumes the long press so
                // the normal click that opens the picker does not also fire.
                if (!session.getProfileImage().equals("")) {
                    new AlertDialog(mContext).showZoomImageDialog(mContext, session.getProfileImage());
                }
                return true;
            }
        });
    }

    /**
     * Each action runs only if the host's checkProfileDetails returns true; otherwise the tap does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        // White tints the selected tab's icon; resetView uses colorPrimary for the unselected
        // ones.
        int color = ContextCompat.getColor(mContext, R.color.white);
        switch (v.getId()) {
            case R.id.fl_profileImage:
                if (((ArtistMainActivity) getActivity()).checkProfileDetails()) {
                    // Clearing isDialogOpen makes the crop use a square ratio and the result go to
                    // updateProfileImage.
                    isDialogOpen = false;
                    getPermissionAndPicImage();
                }
                break;
            case R.id.iv_addImage:
                if (((ArtistMainActivity) getActivity()).checkProfileDetails()) {
                    showCustomeDialog();
                }
                break;
            case R.id.ll_portfolio:
                if (((ArtistMainActivity) getActivity()).checkProfileDetails()) {
                    // All tabs are reset first so only the tapped one stays highlighted.
                    resetView();
                    ll_portfolio.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    iv_portfolio.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    // Swaps the child area's content for the portfolio view, passing the token and
                    // the session's package.
                    mListener.replaceFragment(PortfolioFragment.newInstance(authToken, session.getArtistPackage()), false, R.id.containerProfile);
                }
                break;
            case R.id.ll_address:
                if (((ArtistMainActivity) getActivity()).checkProfileDetails()) {
                    resetView();
                    ll_address.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    iv_address.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    mListener.replaceFragment(AddressFragment.newInstance(authToken), false, R.id.containerProfile);
                }
                break;
            case R.id.ll_rating:
                if (((ArtistMainActivity) getActivity()).checkProfileDetails()) {
                    resetView();
                    ll_rating.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    iv_rating.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    mListener.replaceFragment(FavroitFragment.newInstance(authToken), false, R.id.containerProfile);
                }


                break;
            case R.id.ll_basicprofile:
                if (((ArtistMainActivity) getActivity()).checkProfileDetails()) {
                    resetView();
                    ll_basicprofile.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    iv_basicProfile.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    mListener.replaceFragment(ProfileEditFragment.newInstance(authToken), false, R.id.containerProfile);
                }

                break;
        }
    }

    /**
     * Returns all four tabs to the unselected look, gray2 background and colorPrimary icon, the
     * reverse of a selected tab.
     */
    private void resetView() {
        PorterDuff.Mode mMode = PorterDuff.Mode.SRC_IN;
        int primaryColor = ContextCompat.getColor(mContext, R.color.colorPrimary);
        ll_portfolio.setBackgroundColor(getResources().getColor(R.color.gray2));
        iv_portfolio.setColorFilter(primaryColor, mMode);
        ll_address.setBackgroundColor(getResources().getColor(R.color.gray2));
        iv_address.setColorFilter(primaryColor, mMode);
        ll_rating.setBackgroundColor(getResources().getColor(R.color.gray2));
        iv_rating.setColorFilter(primaryColor, mMode);
        ll_basicprofile.setBackgroundColor(getResources().getColor(R.color.gray2));
        iv_basicProfile.setColorFilter(primaryColor, mMode);
    }

    @Override
    public void onStop() {
        // Auto-cycling stops while the screen is not visible; onResume starts it again.
        if (mDemoSlider != null)
            mDemoSlider.stopAutoCycle();
        super.onStop();
    }

    @Override
    public void onResume() {
        // Picks up a changed package on every resume, before the avatar dialog can be opened
        // again.
        mPackage = session.getArtistPackage();
        // Auto-cycles only with more than one avatar, the same rule showAvatar uses.
        if (mDemoSlider != null && AppController.avatarList.size() > 1)
            mDemoSlider.startAutoCycle();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The slider is emptied and nulled here, so a later showAvatar call returns early.
        mDemoSlider.removeAllSliders();
        mDemoSlider.removeAllViews();
        mDemoSlider = null;
    }


    /**
     * Builds a three-slot avatar dialog from the first three entries of avatarList and locks slots
     * beyond the package's NO_OF_AVATAR. A slot tap records the target views and position, then
     * starts the picker; a remove tap deletes the avatar at that index. The dialog cannot be
     * dismissed by back or an outside tap, only by cancel, the upgrade prompt's Yes, or a delete
     * redraw.
     */
    public void showCustomeDialog() {
        final Dialog dialog = new Dialog(getContext());
        // Remembered so deleteImage can dismiss this instance before showing a redrawn one.
        avatarDialog = dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_add_image);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final ImageView iv_addImage1 = (ImageView) dialog.findViewById(R.id.iv_addImage1);
        final ImageView iv_addImage2 = (ImageView) dialog.findViewById(R.id.iv_addImage2);
        final ImageView iv_addImage3 = (ImageView) dialog.findViewById(R.id.iv_addImage3);
        final ImageView iv_removeImage1 = (ImageView) dialog.findViewById(R.id.iv_removeImage1);
        final ImageView iv_removeImage2 = (ImageView) dialog.findViewById(R.id.iv_removeImage2);
        final ImageView iv_removeImage3 = (ImageView) dialog.findViewById(R.id.iv_removeImage3);
        TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        // Thumbnails are scaled into a square whose side is the _70sdp dimension.
        int size = (int) getResources().getDimension(R.dimen._70sdp);

        // Slots fill in list order and each filled slot shows its remove icon; with two avatars,
        // slots 1 and 2 get images and remove icons and slot 3 keeps its layout default.
        if (AppController.avatarList.size() > 0) {
            Picasso.with(mContext).load(AppController.avatarList.get(0).image).centerInside().resize(size, size).into(iv_addImage1);
            iv_removeImage1.setVisibility(View.VISIBLE);
        }
        if (AppController.avatarList.size() > 1) {
            Picasso.with(mContext).load(AppController.avatarList.get(1).image).centerInside().resize(size, size).into(iv_addImage2);
            iv_removeImage1.setVisibility(View.VISIBLE);
            iv_removeImage2.setVisibility(View.VISIBLE);
        }
        if (AppController.avatarList.size() > 2) {
            Picasso.with(mContext).load(AppController.avatarList.get(2).image).centerInside().resize(size, size).into(iv_addImage3);
            iv_removeImage1.setVisibility(View.VISIBLE);
            iv_removeImage2.setVisibility(View.VISIBLE);
            iv_removeImage3.setVisibility(View.VISIBLE);
        }
        // With NO_OF_AVATAR 1, slots 2 and 3 show a lock; with 2, only slot 3; with 3, slot 3
        // shows a plus icon; any other value leaves the slots as drawn above.
        if (mPackage.NO_OF_AVATAR == 1) {
            iv_addImage2.setImageDrawable(getResources().getDrawable(R.drawable.lock_icon_gray_background));
            iv_addImage3.setImageDrawable(getResources().getDrawable(R.drawable.lock_icon_gray_background));
        }
        else if (mPackage.NO_OF_AVATAR == 2) {
            iv_addImage3.setImageDrawable(getResources().getDrawable(R.drawable.lock_icon_gray_background));
        }
        else if (mPackage.NO_OF_AVATAR == 3) {
            iv_addImage3.setImageDrawable(getResources().getDrawable(R.drawable.plus_icon));
        }
        iv_addImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Slot 1 opens the picker at position 0 whatever the list holds.
                if (AppController.avatarList.size() >= 0) {
                    isDialogOpen = true;
                    iv_dialogImageView = iv_addImage1;
                    removeImageDialog = iv_removeImage1;
                    avatarImagePosition = 0;
                    getPermissionAndPicImage();
                }
            }
        });
        iv_addImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A package with fewer than two avatars turns this tap into the upgrade prompt;
                // otherwise the slot opens only once one avatar exists, so with an empty list a
                // tap on slot 2 does nothing.
                if (mPackage.NO_OF_AVATAR < 2) {
                    showAlertDialog(dialog);
                }
                else if (AppController.avatarList.size() >= 1) {
                    iv_dialogImageView = iv_addImage2;
                    removeImageDialog = iv_removeImage2;
                    isDialogOpen = true;
                    avatarImagePosition = 1;
                    getPermissionAndPicImage();
                }
            }
        });
        iv_addImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule one step on: fewer than three allowed avatars shows the prompt, and
                // the slot opens only when at least two avatars exist.
                if (mPackage.NO_OF_AVATAR < 3) {
                    showAlertDialog(dialog);
                }
                else if (AppController.avatarList.size() >= 2) {
                    iv_dialogImageView = iv_addImage3;
                    removeImageDialog = iv_removeImage3;
                    isDialogOpen = true;
                    avatarImagePosition = 2;
                    getPermissionAndPicImage();
                }
            }
        });
        iv_removeImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The size check keeps get(0) in range; setting iv_dialogImageView marks the
                // delete as coming from the dialog so the response redraws it.
                if (AppController.avatarList.size() >= 1) {
                    iv_dialogImageView = iv_addImage1;
                    removeImageDialog = iv_removeImage1;
                    deleteImage(AppController.avatarList.get(0).id);
                }
            }
        });
        iv_removeImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppController.avatarList.size() >= 2) {
                    iv_dialogImageView = iv_addImage2;
                    removeImageDialog = iv_removeImage2;
                    deleteImage(AppController.avatarList.get(1).id);
                }
            }
        });
        iv_removeImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppController.avatarList.size() >= 3) {
                    iv_dialogImageView = iv_addImage3;
                    removeImageDialog = iv_removeImage3;
                    deleteImage(AppController.avatarList.get(2).id);
                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nulling the target makes a later crop result skip the avatar upload and a later
                // delete response skip the dialog redraw.
                dialog.dismiss();
                iv_dialogImageView = null;
            }
        });
        dialog.show();
    }

    /**
     * Offers a package upgrade; Yes closes both this prompt and the avatar dialog passed in, then
     * adds the package screen into the activity's R.id.container rather than containerProfile.
     */
    public void showAlertDialog(final Dialog dialog) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        builder.setTitle("Alert");
        builder.setMessage("You need to upgrade package to upload more avatar images, Do you want to upgrade package?");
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
                dialog.dismiss();
                mListener.addFragment(PackageFragment.newInstance("Address"), "Subscriptions", true, R.id.container);
            }
        });
        builder.create().show();
    }

    /**
     * Asks for runtime permission only on API 23 and above. The check looks at CAMERA; when it is
     * missing, CAMERA and WRITE_EXTERNAL_STORAGE are requested together and picking continues in
     * onRequestPermissionsResult. Otherwise the picker starts at once.
     */
    public void getPermissionAndPicImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constant.MY_PERMISSIONS_REQUEST_CEMERA_OR_GALLERY);
            }
            else {
                ImagePicker.pickImage(ProfileFragment.this);
            }
        }
        else {
            ImagePicker.pickImage(ProfileFragment.this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case Constant.MY_PERMISSIONS_REQUEST_CEMERA_OR_GALLERY:
                // Only the first result, which is CAMERA's since it was requested first, decides;
                // an empty array counts as denied.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ImagePicker.pickImage(ProfileFragment.this);
                }
                else {
                    Toast.makeText(mContext, "YOUR  PERMISSION DENIED ", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // crop result
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                try {
                    Bitmap croppedImage = null;
                    // When no crop result comes back the bitmap stays null and nothing is
                    // uploaded; a failed bitmap read is caught and only printed.
                    if (result != null) {
                        croppedImage = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), result.getUri());
                    }
                    if (croppedImage != null) {
                        // isDialogOpen false uploads a new profile photo; true uploads an avatar,
                        // but only while a dialog slot is still targeted.
                        if (!isDialogOpen) {
                            updateProfileImage(croppedImage);
                        }
                        else {
                            if (iv_dialogImageView != null) {
                                updateAvatarImage(croppedImage);
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            // picked image
            case 234:
                // Only RESULT_OK goes on to the cropper; otherwise the pick is dropped and no
                // state changes.
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = ImagePicker.getImageURIFromResult(mContext, requestCode, resultCode, data);
                    if (!isDialogOpen) {
                        // The profile photo gets a 4:4, that is square, crop; the avatar branch
                        // below uses 4:3 with a result of at least 600 by 600. Both start with
                        // this fragment so the crop result comes back to this method.
                        CropImage.activity(uri).setAspectRatio(4, 4).start(mContext, this);
                    }
                    else {
                        CropImage.activity(uri).setAspectRatio(4, 3).setMinCropResultSize(600, 600).start(mContext, this);
                    }
                }
                break;
        }


    }


    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {

    }

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        // A null error means the image loaded; otherwise the error is logged and its message shown
        // in a long toast.
        if (error == null) {
            Toast.makeText(mContext, "Image load successful", Toast.LENGTH_SHORT).show();
        }
        else {
            Log.e("AIC", "Failed to load image by URI", error);
            Toast.makeText(mContext, "Image load failed: " + error.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Rebuilds the slider from avatarList and returns early when the slider has been released in
     * onDestroy. An empty list also stops auto-cycling, leaving an empty slider.
     */
    private void showAvatar() {
        if (mDemoSlider == null) {
            return;
        }
        if (AppController.avatarList.size() == 0) {
            mDemoSlider.stopAutoCycle();
            mDemoSlider.removeAllSliders();
        }
        if (mDemoSlider != null) {
            mDemoSlider.removeAllSliders();
        }
        // One center-cropped slide per avatar URL, in list order.
        for (Avatar avatar : AppController.avatarList) {
            DefaultSliderView textSliderView = new DefaultSliderView(mContext);
            textSliderView.image(avatar.image).setScaleType(BaseSliderView.ScaleType.CenterCrop);
            mDemoSlider.addSlider(textSliderView);

        }
        // Auto-cycles only with two or more slides, so a single avatar stays still.
        if (AppController.avatarList.size() > 1)
            mDemoSlider.startAutoCycle();
    }

    /**
     * Sends an authenticated GET for the artist profile with a loader shown; without a connection
     * it only shows a snackbar. On success it updates Session, the photo, licence URL, address and
     * avatarList, then redraws the slider.
     */
    private void getArtistProfile() {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            DisplayProgress.DisplayLoader(mContext);
            final StringRequest profileRequest = new StringRequest(Request.Method.GET, HttpBasicUrl.URL + "user/getArtistProfile", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    System.out.println("#" + response);
                    DisplayProgress.HideLoader(mContext);
                    try {
                        JSONObject object = new JSONObject(response);
                        String status = object.getString("status");
                        String message = object.getString("message");
                        // Cleared before the status check, so a non-success response also leaves
                        // the list empty, and so does a success without an "avatar" key, since
                        // showAvatar is then not called.
                        AppController.avatarList.clear();
                        if (status.equalsIgnoreCase("success")) {
                            JSONObject jsonObject = object.getJSONObject("artistProfile");
                            // getString throws if profileImage is missing, and the catch below
                            // then skips every later field, avatars included.
                            // An empty URL (no photo yet) is not loaded, as Picasso refuses it.
                            if (!jsonObject.getString("profileImage").equals(""))
                                Picasso.with(mContext).load(jsonObject.getString("profileImage")).fit().into(profileImage);
                            session.setProfileImage(jsonObject.getString("profileImage"));
                            // Each optional field is guarded by has(); a missing one leaves the
                            // earlier value in place.
                            if (jsonObject.has("license")) {
                                JSONObject jobj = jsonObject.getJSONObject("license");
                                licenseUrl = jobj.getString("licenseUrl");

                            }
                            if (jsonObject.has("isAvailabilitySet")) {
                                boolean isAvailabilitySet = jsonObject.getBoolean("isAvailabilitySet");
                                session.setAvailability(isAvailabilitySet);
                            }
                            if (jsonObject.has("email")) {
                                String email = jsonObject.getString("email");
                                session.setEmail(email);
                            }
                            if (jsonObject.has("bio")) {
                                session.setBio(jsonObject.getString("bio"));
                            }
                            if (jsonObject.has("noOfPerson")) {
                                session.setNoOfPerson(jsonObject.getString("noOfPerson"));
                            }
                            if (jsonObject.has("address")) {
                                tv_address.setText(jsonObject.getString("address"));
                            }
                            if (jsonObject.has("avatar")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("avatar");
                                // Each entry needs id, isPaidImg and images; a missing key throws,
                                // ending the loop with only the earlier entries added and
                                // showAvatar skipped.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject avatarObject = jsonArray.getJSONObject(i);
                                    Avatar avatar = new Avatar();
                                    avatar.id = avatarObject.getInt("id");
                                    avatar.isPaidImg = avatarObject.getInt("isPaidImg");
                                    avatar.image = avatarObject.getString("images");
                                    AppController.avatarList.add(avatar);
                                }
                                showAvatar();
                            }
                        }
                        else {
                            MySnackBar.show(message);
                        }
                        // Reached only when the whole body parsed without a JSON error.
                        isUpdateProfile = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The loader is hidden before error handling is handed to HttpBasicUrl.
                    DisplayProgress.HideLoader(mContext);
                    HttpBasicUrl.handleError(mContext, error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // The token is read from the session each time Volley asks for headers.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("authToken", session.getAuthToken());
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(profileRequest, TAG);
        }
        else {
            MySnackBar.show(getString(R.string.error_no_internet));
        }
    }

    /**
     * Posts the avatar id as a form field with the token header. On success it removes the
     * matching entry from avatarList and redraws the slider, and the dialog when the delete came
     * from it; the server's message is shown either way.
     */
    private void deleteImage(final int id) {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            DisplayProgress.DisplayLoader(mContext);
            final StringRequest deleteRequest = new StringRequest(Request.Method.POST, HttpBasicUrl.URL + "user/deleteImage", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    System.out.println("#" + response);
                    DisplayProgress.HideLoader(mContext);
                    try {
                        JSONObject object = new JSONObject(response);
                        String status = object.getString("status");
                        String message = object.getString("message");
                        if (status.equalsIgnoreCase("success")) {
                            // Stops at the first match, so removing by index inside the loop never
                            // shifts an entry that is still to be checked.
                            for (int i = 0; i < AppController.avatarList.size(); i++) {
                                if (AppController.avatarList.get(i).id == id) {
                                    AppController.avatarList.remove(i);
                                    showAvatar();
                                    // The dialog's slots show avatarList in order, so when the
                                    // delete came from the dialog it is drawn again from the
                                    // shortened list.
                                    if (iv_dialogImageView != null) {
                                        avatarDialog.dismiss();
                                        showCustomeDialog();
                                    }
                                    break;
                                }
                            }
                        }
                        // Shown whatever the status, so a success message and a failure reason
                        // both reach the user.
                        MySnackBar.show(message);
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
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("authToken", session.getAuthToken());
                    return params;
                }

                @Override
                protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // The int id is sent as its decimal string.
                    params.put("id", "" + id);
                    return params;
                }


            };
            AppController.getInstance().addToRequestQueue(deleteRequest, TAG);
        }
        else {
            MySnackBar.show(getString(R.string.error_no_internet));
        }
    }

    /**
     * Uploads the cropped photo as a multipart JPEG part named profileImage. On success it shows
     * the local bitmap at once, stores the server's new URL in the session and tells the host
     * through setProfileImage.
     */
    private void updateProfileImage(final Bitmap userPic) {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            DisplayProgress.DisplayLoader(mContext);
            VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, HttpBasicUrl.URL + "user/updateArtistProfile", new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {
                    // The response bytes are decoded with the platform default charset before JSON
                    // parsing.
                    String resultResponse = new String(response.data);
                    DisplayProgress.HideLoader(mContext);
                    try {
                        JSONObject result = new JSONObject(resultResponse);
                        String status = result.getString("status");
                        String message = result.getString("message");
                        if (status.equalsIgnoreCase("success")) {
                            profileImage.setImageBitmap(userPic);
                            JSONObject jsonObject = result.getJSONObject("artistProfile");
                            session.setProfileImage(jsonObject.getString("profileImage"));
                            mListener.setProfileImage();
                        }

                        else {
                            MySnackBar.show(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DisplayProgress.HideLoader(mContext);
                    String errorMsg = HttpBasicUrl.getNetworkMessage(error);
                    Log.i("Error", errorMsg);
                    MySnackBar.show(errorMsg);
                    error.printStackTrace();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("authToken", session.getAuthToken());
                    return params;
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    Map<String, DataPart> params = new HashMap<>();
                    if (userPic != null) {
                        params.put("profileImage", new DataPart("profileImage.jpg", AppHelper.getFileDataFromDrawable(userPic), "image/jpeg"));
                    }

                    return params;
                }
            };
            // A 60000 ms timeout with up to 4 retries and backoff 1.0; Volley adds timeout times
            // backoff on each retry, so the timeouts run 60, 120, 240, 480 and 960 seconds.
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 4, 1.0f));
            AppController.getInstance().addToRequestQueue(multipartRequest, TAG);

        }
        else {
            MySnackBar.show(getString(R.string.error_no_internet));

        }
    }

    /**
     * Method to upload avatar images to server with url.
     *
     * @param bitmap avatar image in bitmap format.
     */
    private void updateAvatarImage(final Bitmap bitmap) {
        if (ConnectionDetector.isConnectingToInternet(mContext)) {
            DisplayProgress.DisplayLoader(mContext);
            // Posts to addPortfolio with the avatar's slot id and fixed isPaidImg and imageType
            // form fields.
            VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, HttpBasicUrl.URL + "user/addPortfolio", new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {
                    String resultResponse = new String(response.data);
                    DisplayProgress.HideLoader(mContext);
                    try {
                        JSONObject result = new JSONObject(resultResponse);
                        String status = result.getString("status");
                        String message = result.getString("message");
                        if (status.equalsIgnoreCase("success")) {
                            // The slot's remove icon and new image are shown right away, then the
                            // profile is fetched again to refill avatarList and the slider from
                            // the server.
                            if (removeImageDialog != null)
                                removeImageDialog.setVisibility(View.VISIBLE);
                            iv_dialogImageView.setImageBitmap(bitmap);
                            isUpdateProfile = true;
                            getArtistProfile();
                        }

                        else {
                            MySnackBar.show(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DisplayProgress.HideLoader(mContext);
                    String errorMsg = HttpBasicUrl.getNetworkMessage(error);
                    Log.i("Error", errorMsg);
                    MySnackBar.show(errorMsg);
                    error.printStackTrace();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("authToken", session.getAuthToken());
                    return params;
                }

                @Override
                protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // Sends the id of the avatar already in the chosen slot, or an empty id when
                    // the slot is past the list end; with two avatars, slot position 1 sends
                    // avatarList.get(1).id while position 2 sends "".
                    if (AppController.avatarList.size() != 0) {
                        if (AppController.avatarList.size() > avatarImagePosition)
                            params.put("id", "" + AppController.avatarList.get(avatarImagePosition).id);
                        else
                            params.put("id", "");
                    }
                    else {
                        params.put("id", "");
                    }
                    // Both values are fixed for every avatar upload from this screen.
                    params.put("isPaidImg", "0");
                    params.put("imageType", "2");
                    return params;
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    Map<String, DataPart> params = new HashMap<>();
                    if (bitmap != null) {
                        // The part is named images although its filename is profileImage.jpg.
                        params.put("images", new DataPart("profileImage.jpg", AppHelper.getFileDataFromDrawable(bitmap), "image/jpeg"));
                    }

                    return params;
                }
            };
            // No retry policy is set here, unlike the profile photo upload, so the request keeps
            // whatever policy the request type sets by default.
            AppController.getInstance().addToRequestQueue(multipartRequest, TAG);

        }
        else {
            MySnackBar.show(getString(R.string.error_no_internet));

        }
    }
}
