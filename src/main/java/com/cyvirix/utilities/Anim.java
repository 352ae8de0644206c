package com.cyvirix.utilities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

/**
 * Fade in and fade out.
 */
public class Anim {

    private static final long DURATION = 300;

    /**
     * Makes the view visible and fades it in from transparent.
     */
    public static void showView(View view) {
        view.animate().cancel();
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(DURATION).setListener(null);
    }

    /**
     * Fades the view out; it stays in the layout with alpha 0.
     */
    public static void hideView(View view) {
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(DURATION).setListener(null);
    }

    /**
     * Fades the dialog's window out, then dismisses the dialog.
     */
    public static void hideView(final Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null || !dialog.isShowing()) {
            dismiss(dialog);
            return;
        }
        View decor = window.getDecorView();
        decor.animate().cancel();
        decor.animate().alpha(0f).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dismiss(dialog);
            }
        });
    }

    private static void dismiss(Dialog dialog) {
        try {
            if (dialog.isShowing()) dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // The window was already gone with its activity.
        }
    }
}
