package com.ralsavo.android.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's image view, used in layouts for images the user taps or focuses with the D-pad.
 */
public class ImageView extends android.widget.ImageView {

    public ImageView(Context context) {
        super(context);
    }

    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
