package com.cyvirix.utilities;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view used as a country-code picker. The screen opens the list on click and sets the chosen
 * code; until then the text is "Code", which the screens' validation checks for.
 */
public class SpinnerTextView extends AppCompatTextView {

    public static final String NO_CODE = "Code";

    public SpinnerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        if (TextUtils.isEmpty(getText())) setText(NO_CODE);
        if (getCompoundDrawables()[2] == null) {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0);
        }
    }
}
