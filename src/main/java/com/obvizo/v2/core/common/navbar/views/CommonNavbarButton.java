/*
 * Text buttons for the navbar whose label comes from a string resource and whose colour follows
 * the section's saved title font. The two factories differ only in the label they pass: back or
 * close.
 */
package com.obvizo.v2.core.common.navbar.views;

import android.content.Context;
import android.widget.TextView;

import com.obvizo.gbuikit.utils.GBUiUtilsKt;
import com.obvizo.v2.R;
import com.obvizo.v2.data.Settings;

public class CommonNavbarButton extends TextView {

    private CommonNavbarButton(Context context, int textId, String sectionId) {
        super(context);
        setText(textId);
        setTextColor(Settings.getGbsettingsSectionsSavedTitleFont(sectionId).getColor());
        // 12 dp on every side, converted to pixels for the device density.
        int padding = GBUiUtilsKt.getDpToPx(12);
        setPadding(padding, padding, padding, padding);
    }

    public static CommonNavbarButton createBackButton(Context context, String sectionId) {
        return new CommonNavbarButton(context, R.string.back, sectionId);
    }

    /** The button of a screen opened with the cover transition. */
    public static CommonNavbarButton createDetailsBackButton(Context context, String sectionId) {
        return new CommonNavbarButton(context, R.string.close, sectionId);
    }
}
