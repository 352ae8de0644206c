package com.placeholderview;

// Replacement for the vendored PlaceHolderView SwipeDecor: the size, gravity and stacking of the
// cards of a SwipePlaceHolderView.

import android.view.Gravity;

public class SwipeDecor {

    int viewWidth;
    int viewHeight;
    int viewGravity = Gravity.CENTER;
    int paddingTop;
    float relativeScale;

    public SwipeDecor setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
        return this;
    }

    public SwipeDecor setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
        return this;
    }

    public SwipeDecor setViewGravity(int viewGravity) {
        this.viewGravity = viewGravity;
        return this;
    }

    /** Top offset added per card below the top one. */
    public SwipeDecor setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
        return this;
    }

    /** Scale taken off per card below the top one. */
    public SwipeDecor setRelativeScale(float relativeScale) {
        this.relativeScale = relativeScale;
        return this;
    }
}
