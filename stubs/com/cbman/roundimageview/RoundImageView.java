// Stand-in for RoundImageView (com.cbman:roundimageview, gone with bintray, not served here): an
// ImageView that CIRCLE clips to a circle through the view outline.
package com.cbman.roundimageview;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

public class RoundImageView extends ImageView {
    public enum DisplayType { NORMAL, CIRCLE }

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

    public void setDisplayType(DisplayType type) {
        setClipToOutline(type == DisplayType.CIRCLE);
    }
}
