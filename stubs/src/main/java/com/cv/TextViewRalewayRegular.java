package com.cv;

// Replacement for the vendored com.cv.TextViewRalewayRegular: a TextView drawn in the Raleway
// Regular font shipped at assets/fonts/Raleway-Regular.ttf. Usable from layouts.

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewRalewayRegular extends TextView {

    private static Typeface typeface;

    public TextViewRalewayRegular(Context context) {
        super(context);
        init();
    }

    public TextViewRalewayRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewRalewayRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Raleway-Regular.ttf");
        }
        setTypeface(typeface);
    }
}
