/*
 * Holds one coupon read from JSON, where a missing "id" becomes 0 and a missing "title" an empty
 * string.
 */
package com.obvizo.v2.core.data.models.couponing;

import org.json.JSONObject;

public class GBCoupon {
    private final long mId;
    private final String mTitle;

    public GBCoupon(JSONObject json) {
        mId = json.optLong("id");
        mTitle = json.optString("title");
    }

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }
}
