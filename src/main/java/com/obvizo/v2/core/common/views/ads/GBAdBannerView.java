/*
 * Shows a grey box labelled with the ad string and publishes its height to InsetsManager whenever
 * its size changes, so screens can leave room at the bottom.
 */
package com.obvizo.v2.core.common.views.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.R;

/**
 * Stand-in for the ad service's banner, which is not rebuilt here: a plain "Ad" box that takes the
 * banner's slot once initialised and registers its height with InsetsManager under its inset id.
 */
public class GBAdBannerView extends TextView {
    private String mInsetId;

    public GBAdBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.ad);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    public void setInsetId(String insetId) {
        mInsetId = insetId;
    }

    public void initializeAdBanner(String sectionId) {
        // Making the view visible leads to a layout, and the resulting size change reports the
        // height.
        setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Without an inset id, size changes are not reported. The id must be set before the first
        // layout, or the first height never reaches InsetsManager.
        if (mInsetId != null) {
            InsetsManager.INSTANCE.setInsetValue(mInsetId, h);
        }
    }
}
