/*
 * Displays numbers pushed by a ValueAnimator. onFloatUpdate formats each animated value through a
 * shared DecimalFormat, and onIntUpdate shows the raw animated value's string. When the animator
 * reaches its end fraction, both handlers reset state and carry toNumber over into fromNumber, so
 * the next run starts from the last target. The animator is created and driven outside these
 * methods; they only react to its updates.
 */
package com.obnotro.tiktok.fans.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Shows numbers driven by a ValueAnimator. When an animation ends, state goes back to 0
 * and fromNumber is set to toNumber.
 */
public class RiseNumberTextView extends AppCompatTextView {

    public float toNumber;
    public float fromNumber;
    public DecimalFormat decimalFormat;
    public int state = 0;
    public int numberType;
    public long duration = 1000l;
    public String pattern = "##0";
    public int decimalPlaces = 2;



    /**
     * Creates one DecimalFormat lazily and reuses it, reapplying FLOOR rounding and the pattern on
     * every call, so each call changes the same returned instance. Example: the pattern ",##0"
     * formats 1234.9 as "1,234", because FLOOR drops the fraction.
     */
    public DecimalFormat createFormatter(String format) {
        if (decimalFormat == null) {
            decimalFormat = new DecimalFormat();
        }
        decimalFormat.setRoundingMode(RoundingMode.FLOOR);
        decimalFormat.applyPattern(format);
        return decimalFormat;
    }
    public void onFloatUpdate(ValueAnimator animation) {
        // The leading comma turns on digit grouping. With the default "##0" pattern no fraction
        // digits are shown.
        setText(createFormatter(","+pattern)
                .format(Double.parseDouble(animation.getAnimatedValue().toString())));
        // Compares as strings against String.valueOf(toNumber). On a match, the text is formatted
        // directly from toNumber rather than from the parsed animated value.
        if (animation.getAnimatedValue().toString().equalsIgnoreCase(String.valueOf(toNumber))) {
            setText(createFormatter(","+pattern).format(toNumber));
        }
        if (animation.getAnimatedFraction() >= 1) {
            state = 0;
            fromNumber = toNumber;
        }
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void onIntUpdate(ValueAnimator animation) {
        // Uses the value's toString without the formatter, so no grouping or pattern applies on
        // the int path.
        setText(animation.getAnimatedValue().toString());
        if (animation.getAnimatedFraction() >= 1) {
            state = 0;
            fromNumber = toNumber;
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }
}
