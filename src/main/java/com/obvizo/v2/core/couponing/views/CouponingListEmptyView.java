/*
 * The constructor builds a centred vertical column of icon, title and subtitle, but the children
 * stay unstyled until setupUI applies the two fonts, tints the icon and paints the whole view's
 * background. The text setters only change text, so they can be called before or after setupUI.
 */
package com.obvizo.v2.core.couponing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;

/** Shown when a list has no coupon: an info icon, a title and a subtitle. */
public class CouponingListEmptyView extends LinearLayout {
    private final ImageView mInfoIcon;
    private final TextView mTitle;
    private final TextView mSubtitle;

    public CouponingListEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mInfoIcon = new ImageView(context);
        mInfoIcon.setImageResource(R.drawable.ic_info);
        mTitle = new TextView(context);
        mSubtitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        mSubtitle.setGravity(Gravity.CENTER);
        // Add order fixes the order from top to bottom: icon, then title, then subtitle.
        addView(mInfoIcon);
        addView(mTitle);
        addView(mSubtitle);
    }

    public void setupUI(GBSettingsFont titleFont, GBSettingsFont subtitleFont, int infosColor, int backgroundColor) {
        titleFont.applyTo(mTitle);
        subtitleFont.applyTo(mSubtitle);
        // The icon is tinted with infosColor through a colour filter, which keeps its drawable
        // unchanged.
        mInfoIcon.setColorFilter(infosColor);
        setBackgroundColor(backgroundColor);
    }

    public void setTitleText(String text) {
        mTitle.setText(text);
    }

    public void setSubtTitleText(String text) {
        mSubtitle.setText(text);
    }
}
