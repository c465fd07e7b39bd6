/*
 * Two overrides split the work: one builds each row as a TextView padded 16 on every side and
 * styled from the section given at construction, the other sets that view's text to the title of
 * the coupon its indicator carries.
 */
package com.obvizo.v2.core.couponing.favorites.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.gbuikit.utils.GBUiUtilsKt;
import com.obvizo.v2.core.data.models.couponing.GBCoupon;
import com.obvizo.v2.data.Settings;

/** One row a saved coupon: its title, in the section's infos font. */
public class CouponingListFavoriteCouponsRecyclerAdapter extends GBBaseRecyclerAdapter {
    private final Activity mActivity;
    private final String mSectionId;

    public CouponingListFavoriteCouponsRecyclerAdapter(Activity activity, String sectionId) {
        mActivity = activity;
        mSectionId = sectionId;
    }

    @Override
    protected View onCreateItemView(ViewGroup parent) {
        // The section id fixed at construction decides which section's infos font every new row
        // gets.
        TextView row = new TextView(mActivity);
        int padding = GBUiUtilsKt.getDpToPx(16);
        row.setPadding(padding, padding, padding, padding);
        Settings.getGbsettingsSectionsSavedInfosFont(mSectionId).applyTo(row);
        return row;
    }

    /**
     * Each indicator's object data must be a GBCoupon, or the cast throws ClassCastException.
     */
    @Override
    protected void onBindItemView(View view, GBRecyclerViewIndicator indicator) {
        ((TextView) view).setText(((GBCoupon) indicator.getObjectData()).getTitle());
    }
}
