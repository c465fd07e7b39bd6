/*
 * Activity whose static starter opens it with the section and coupon ids as intent extras.
 */
package com.obvizo.v2.core.couponing.details.activities;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

/** A coupon's details screen; the screen itself is not part of this app yet. */
public class CouponingDetailsActivity extends FragmentActivity {
    public static final String EXTRA_SECTION_ID = "sectionId";
    public static final String EXTRA_COUPON_ID = "couponId";

    public static void startActivityFromFavoriteCoupons(Context context, String sectionId, String couponId) {
        // The ids travel as string extras under the EXTRA_ keys above, so whatever reads the
        // intent must use those same keys.
        context.startActivity(new Intent(context, CouponingDetailsActivity.class)
                .putExtra(EXTRA_SECTION_ID, sectionId)
                .putExtra(EXTRA_COUPON_ID, couponId));
    }
}
