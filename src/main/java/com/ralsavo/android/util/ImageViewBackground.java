package com.ralsavo.android.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Image view whose background holds a frame animation, with an image drawn over it.
 */
public class ImageViewBackground extends android.widget.ImageView {

    public ImageViewBackground(Context context) {
        super(context);
    }

    public ImageViewBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
