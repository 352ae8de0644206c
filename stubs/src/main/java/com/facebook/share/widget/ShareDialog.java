// Stand-in for the Facebook SDK (com.facebook.share.widget): shows the first photo of the content on the stand-in share
// screen (com.facebook.FacebookActivity), which has a confirm button.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.FacebookActivity;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareDialog {
    private static final int REQUEST_CODE = 0xface + 1;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Photos and links can be shown, as the web share dialog of the real SDK shows links whenever it is initialised.
     */
    public static boolean canShow(Class<?> contentType) {
        return contentType == SharePhotoContent.class || contentType == ShareLinkContent.class;
    }

    /**
     * The bitmap goes to the screen through a file: a screen-sized bitmap is too large for an Intent.
     */
    public void show(SharePhotoContent content) {
        if (content.getPhotos().isEmpty() || content.getPhotos().get(0).getBitmap() == null)
            throw new FacebookException("No photo to share");
        File file = new File(activity.getCacheDir(), "facebook_share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            content.getPhotos().get(0).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new FacebookException(e.toString());
        }
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class)
                .putExtra(FacebookActivity.EXTRA_PHOTO, file.getPath()), REQUEST_CODE);
    }
}
