package com.obnotro.tiktok.fans.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Shows numbers driven by a ValueAnimator. When an animation ends, animationState goes back to 0
 * and lastValue is set to targetValue.
 */
public class RiseNumberTextView extends AppCompatTextView {

    public float targetValue;
    public float lastValue;
    public DecimalFormat decimalFormat;
    public int animationState = 0;
    public long duration = 1000l;
    public String pattern = "##0";
    public int decimalPlaces = 2;



    /**
     * One DecimalFormat is reused, so each call re-applies FLOOR rounding and the given pattern,
     * and the last pattern wins. With ",##0" and comma grouping, 1234.9 shows as "1,234".
     */
    public DecimalFormat createFormatter(String format) {
        if (decimalFormat == null) {
            decimalFormat = new DecimalFormat();
        }
        decimalFormat.setRoundingMode(RoundingMode.FLOOR);
        decimalFormat.applyPattern(format);
        return decimalFormat;
    }
    public void onAnimationUpdate(ValueAnimator animation) {
        setText(createFormatter(","+pattern)
                .format(Double.parseDouble(animation.getAnimatedValue().toString())));
        if (animation.getAnimatedValue().toString().equalsIgnoreCase(String.valueOf(targetValue))) {
            setText(createFormatter(","+pattern).format(targetValue));
        }
        // A fraction of 1 marks the end of the run, so the next animation starts from the reached
        // target.
        if (animation.getAnimatedFraction() >= 1) {
            animationState = 0;
            lastValue = targetValue;
        }
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the raw animated value with no grouping or rounding.
     */
    public void onTextAnimationUpdate(ValueAnimator animation) {
        setText(animation.getAnimatedValue().toString());
        if (animation.getAnimatedFraction() >= 1) {
            animationState = 0;
            lastValue = targetValue;
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }
}
