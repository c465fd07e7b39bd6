/*
 * Returns the app's localized strings for the saved-coupons screen, looked up from resources on
 * each call so they follow the current configuration.
 */
package com.obvizo.v2.core.data.languages;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;

public class Languages {
    public static String getSavedCoupons() {
        return GBApplication.getAppContext().getString(R.string.saved_coupons);
    }

    public static String getNoCouponSaved() {
        return GBApplication.getAppContext().getString(R.string.no_coupon_saved);
    }

    public static String getComeBackLater() {
        return GBApplication.getAppContext().getString(R.string.come_back_later);
    }
}
