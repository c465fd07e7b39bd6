/*
 * Carries a text size and a colour read from section settings, and applyTo copies both onto a
 * TextView, reading the size as sp so it scales with the user's font setting.
 */
package com.obvizo.v2.core.data.models.settings;

import android.util.TypedValue;
import android.widget.TextView;

public class GBSettingsFont {
    private final int mSize;
    private final int mColor;

    public GBSettingsFont(int size, int color) {
        mSize = size;
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    /** Gives the text view this font's size (sp) and colour. */
    public void applyTo(TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mSize);
        textView.setTextColor(mColor);
    }
}
