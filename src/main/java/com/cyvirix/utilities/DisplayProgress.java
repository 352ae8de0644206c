package com.cyvirix.utilities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.cyvirix.R;

/**
 * One modal progress dialog for the whole app. Showing it again on the same screen does nothing;
 * hiding it when nothing is shown does nothing.
 */
public class DisplayProgress {

    private static ProgressDialog dialog;
    private static Activity owner;

    public static void DisplayLoader(Context context) {
        Activity activity = MySnackBar.activityOf(context);
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        if (dialog != null && dialog.isShowing() && owner == activity) return;
        HideLoader(null);
        dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.loading));
        dialog.setCanceledOnTouchOutside(false);
        owner = activity;
        dialog.show();
    }

    /**
     * Hides the dialog whichever screen showed it. The context is not needed.
     */
    public static void HideLoader(Context context) {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // Its activity's window is already gone.
            }
        }
        dialog = null;
        owner = null;
    }
}
