// Stand-in for RoundImageView (com.cbman:roundimageview, gone with bintray, not served here): an
// ImageView that CIRCLE clips to a circle through the view outline. The nested enum keeps the
// obfuscated name `a` (DisplayType) the app's code uses.
package com.cbman.roundimageview;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

public class RoundImageView extends ImageView {
    public enum a { NORMAL, CIRCLE }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int w = view.getWidth(), h = view.getHeight(), d = Math.min(w, h);
                outline.setOval((w - d) / 2, (h - d) / 2, (w + d) / 2, (h + d) / 2);
            }
        });
    }

    /** setDisplayType(DisplayType) */
    public void setDisplayType(a type) {
        setClipToOutline(type == a.CIRCLE);
    }
}
