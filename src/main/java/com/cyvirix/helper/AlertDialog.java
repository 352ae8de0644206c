package com.cyvirix.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyvirix.app.AppController;
import com.cyvirix.utilities.MySnackBar;
import com.squareup.picasso.Picasso;

/**
 * The app's message dialogs: a one-button message, the session-expired dialog that logs out, and
 * a full-screen image.
 */
public class AlertDialog {

    /**
     * The session dialog on screen, so that several failed requests show only one.
     */
    private static Dialog sessionDialog;
    private static Activity sessionOwner;

    private final Context context;

    public AlertDialog(Context context) {
        this.context = context;
    }

    /**
     * A one-button dialog that just closes. When the screen is gone the message goes to
     * MySnackBar instead.
     */
    public void show(String title, String message, String button) {
        Activity activity = MySnackBar.activityOf(context);
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            MySnackBar.show(message);
            return;
        }
        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, null)
                .show();
    }

    /**
     * Not cancelable; its button logs out. When the screen is gone there is nobody to ask, so it
     * logs out at once.
     */
    public void showSessionError(String title, String message, String button) {
        if (sessionDialog != null && sessionDialog.isShowing()
                && !sessionOwner.isFinishing() && !sessionOwner.isDestroyed()) return;
        Activity activity = MySnackBar.activityOf(context);
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            AppController.getInstance().getSession().logout();
            return;
        }
        sessionDialog = new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sessionDialog = null;
                        sessionOwner = null;
                        AppController.getInstance().getSession().logout();
                    }
                })
                .show();
        sessionOwner = activity;
    }

    /**
     * The image at imageUrl over the whole screen; a tap on the close button or back closes it.
     */
    public void showZoomImageDialog(Context context, String imageUrl) {
        Activity activity = MySnackBar.activityOf(context);
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.BLACK);

        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView close = new ImageView(activity);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setContentDescription("Close");
        int size = Utils.dpToPx(48);
        root.addView(close, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.with(activity).load(imageUrl).into(image);
        }
        dialog.setContentView(root);
        dialog.show();
    }
}
