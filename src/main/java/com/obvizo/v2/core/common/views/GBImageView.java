/*
 * An ImageView with only the layout-inflation constructor, so it can be created from XML but not
 * from code alone.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GBImageView extends ImageView {
    public GBImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
