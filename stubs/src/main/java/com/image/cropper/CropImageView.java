package com.image.cropper;

// Replacement for the vendored com.image.cropper.CropImageView: shows the centred crop of an image
// at the asked aspect ratio and saves it as a JPEG, reporting through its two listeners.

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageView extends ImageView {

    /** Longest side an image is decoded at. */
    private static final int MAX_DECODE_SIZE = 2048;

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {

        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }

    private int aspectX;
    private int aspectY;
    private Bitmap cropped;
    /** Size of the crop in pixels of the source image. */
    private int cropWidth;
    private int cropHeight;
    private OnSetImageUriCompleteListener onSetImageUriCompleteListener;
    private OnCropImageCompleteListener onCropImageCompleteListener;

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** Width to height of the crop; 0 for either keeps the whole image. */
    public void setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        onSetImageUriCompleteListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        onCropImageCompleteListener = listener;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    /** Loads the image (upright, as its EXIF orientation says), crops it and shows the crop. */
    public void setImageUri(Uri uri) {
        Exception error = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                throw new IOException("Not an image: " + uri);
            }
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_DECODE_SIZE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                throw new IOException("Cannot decode " + uri);
            }
            int rotation;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                rotation = new ExifInterface(in).getRotationDegrees();
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (rotation == 90 || rotation == 270) {
                width = bitmap.getHeight();
                height = bitmap.getWidth();
            }
            int w = width;
            int h = height;
            if (aspectX > 0 && aspectY > 0) {
                if ((long) width * aspectY > (long) height * aspectX) {
                    w = height * aspectX / aspectY;
                } else {
                    h = width * aspectY / aspectX;
                }
            }
            // The centred w x h of the upright image, taken from the stored (unrotated) bitmap.
            boolean turned = rotation == 90 || rotation == 270;
            int srcW = turned ? h : w;
            int srcH = turned ? w : h;
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - srcW) / 2, (bitmap.getHeight() - srcH) / 2,
                    srcW, srcH, matrix, true);
            cropWidth = w * sample;
            cropHeight = h * sample;
            setImageBitmap(cropped);
        } catch (IOException | RuntimeException e) {
            error = e;
        }
        if (onSetImageUriCompleteListener != null) {
            onSetImageUriCompleteListener.onSetImageUriComplete(this, uri, error);
        }
    }

    /** Writes the crop to the file as a JPEG. */
    public void saveCroppedImage(File file) {
        Exception error = null;
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            error = e;
        }
        if (onCropImageCompleteListener != null) {
            onCropImageCompleteListener.onCropImageComplete(this, new CropResult(error == null ? Uri.fromFile(file) : null, error));
        }
    }
}
