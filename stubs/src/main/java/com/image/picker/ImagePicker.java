package com.image.picker;

// Replacement for the vendored com.image.picker.ImagePicker: a chooser of the gallery and the
// camera apps, started with request code 234. The camera writes to a file in the app's cache,
// handed out through the app's FileProvider; getImageURIFromResult gives back the picked or
// captured image's Uri.

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {

    private static final int PICK_IMAGE_REQUEST_CODE = 234;
    private static final String AUTHORITY = "com.cyvirix.provider";
    private static final String CAMERA_FILE = "image_picker_camera.jpg";

    /**
     * The smallest size wanted when the picked image is decoded into a bitmap. This picker hands
     * back Uris and decodes nothing (the cropper checks sizes), so there is nothing to apply.
     */
    public static void setMinQuality(int minWidth, int minHeight) {
    }

    public static void pickImage(Activity activity) {
        activity.startActivityForResult(getPickImageIntent(activity), PICK_IMAGE_REQUEST_CODE);
    }

    public static void pickImage(Fragment fragment) {
        fragment.startActivityForResult(getPickImageIntent(fragment.requireContext()), PICK_IMAGE_REQUEST_CODE);
    }

    /** The Uri of the image picked from the gallery or taken by the camera, or null. */
    public static Uri getImageURIFromResult(Context context, int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_IMAGE_REQUEST_CODE || resultCode != Activity.RESULT_OK) {
            return null;
        }
        Uri cameraUri = FileProvider.getUriForFile(context, AUTHORITY, cameraFile(context));
        Uri picked = data == null ? null : data.getData();
        if (picked != null && !picked.equals(cameraUri)) {
            return picked;
        }
        return cameraFile(context).length() > 0 ? cameraUri : null;
    }

    private static Intent getPickImageIntent(Context context) {
        File file = cameraFile(context);
        file.delete();
        Uri output = FileProvider.getUriForFile(context, AUTHORITY, file);
        int grant = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        List<Intent> cameraIntents = new ArrayList<>();
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(capture, 0)) {
            String packageName = info.activityInfo.packageName;
            context.grantUriPermission(packageName, output, grant);
            cameraIntents.add(new Intent(capture).setClassName(packageName, info.activityInfo.name)
                    .putExtra(MediaStore.EXTRA_OUTPUT, output).addFlags(grant));
        }
        Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent chooser = Intent.createChooser(gallery, "Select image");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[0]));
        return chooser;
    }

    private static File cameraFile(Context context) {
        return new File(context.getCacheDir(), CAMERA_FILE);
    }
}
