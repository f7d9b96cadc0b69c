package com.ixtenix.vessel;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text can be scaled down from the size it was inflated with, for tips that run
 * over several lines.
 */
public class O7TextView extends TextView {

    private final float mInflatedTextSize;

    public O7TextView(Context context) {
        super(context);
        mInflatedTextSize = getTextSize();
    }

    public O7TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflatedTextSize = getTextSize();
    }

    public O7TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mInflatedTextSize = getTextSize();
    }

    /**
     * Allows up to maxLines lines and sets the text size to scale times the inflated size.
     */
    public void configureMultiLineDownScale(int maxLines, float scale) {
        setMaxLines(maxLines);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, mInflatedTextSize * scale);
    }
}
