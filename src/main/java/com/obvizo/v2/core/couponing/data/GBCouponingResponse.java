/*
 * Immutable holder of one couponing call's HTTP status and parsed entries, where a null list marks
 * a failure whatever the status says.
 */
package com.obvizo.v2.core.couponing.data;

import java.util.List;

public class GBCouponingResponse {
    private final int mHttpResponseCode;
    private final List<Object> mResponseListObjects;

    /**
     * The list is stored as passed, without a copy.
     */
    public GBCouponingResponse(int httpResponseCode, List<Object> responseListObjects) {
        mHttpResponseCode = httpResponseCode;
        mResponseListObjects = responseListObjects;
    }

    /** The HTTP status, or -1 when no answer came. */
    public int getHttpResponseCode() {
        return mHttpResponseCode;
    }

    /** The answer's entries: a GBCoupon for each coupon object; null when the request failed. */
    public List<Object> getResponseListObjects() {
        return mResponseListObjects;
    }
}
