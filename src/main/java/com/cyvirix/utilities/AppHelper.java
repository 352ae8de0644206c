package com.cyvirix.utilities;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class AppHelper {

    /**
     * JPEG bytes of the bitmap, for multipart uploads.
     */
    public static byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }
}
