/*
 * A vertical, centred column showing a title and a text in the section's saved title and subtitle
 * fonts, over the section's list background colour. initUI rebuilds it from scratch on every call,
 * so it can be called again for another section or with other padding.
 */
package com.obvizo.v2.core.common.views.cells;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.Settings;

/** Shown instead of a section's content while the section is closed ("gone fishing"). */
public class GoneFishingCell extends LinearLayout {

    public GoneFishingCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
    }

    public void initUI(Activity activity, int paddingTop, int paddingBottom, String sectionId) {
        // Clears earlier texts so repeated calls don't stack them.
        removeAllViews();
        // Horizontal padding is always zero.
        setPadding(0, paddingTop, 0, paddingBottom);
        setBackgroundColor(Settings.getGbsettingsSectionsSavedListbackgroundColor(sectionId));
        addText(activity, R.string.gone_fishing, Settings.getGbsettingsSectionsSavedTitleFont(sectionId));
        addText(activity, R.string.gone_fishing_text, Settings.getGbsettingsSectionsSavedSubtitleFont(sectionId));
    }

    private void addText(Activity activity, int textId, GBSettingsFont font) {
        TextView textView = new TextView(activity);
        textView.setText(textId);
        textView.setGravity(Gravity.CENTER);
        font.applyTo(textView);
        addView(textView);
    }
}
