/*
 * Builds solid rounded-rectangle drawables from a colour and a corner radius.
 */
package com.obvizo.v2.core.common.utils.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class UiUtils {
    /** A rectangle of the colour with corners of the radius (in pixels). */
    public static Drawable createRectangleBackground(int color, int cornerRadius) {
        // A fresh drawable on every call, so changing one never affects another.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }
}
