/*
 * Lazily created singleton that runs couponing GET requests one at a time on one background
 * thread. getUserFavoriteCoupons builds the favourites path and hands the parsed response back on
 * the calling activity's UI thread, choosing success or failure by whether a list came back. get
 * builds the URL from the API base in the settings, treats any non-2xx status or any exception as
 * a failure, and turns JSON objects into coupons.
 */
package com.obvizo.v2.core.couponing.data;

import android.app.Activity;
import android.content.Context;

import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.data.models.couponing.GBCoupon;
import com.obvizo.v2.data.Settings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Calls the couponing API off the main thread and answers its listeners on the main thread. */
public class GBCouponingApiManager {
    private static final String TAG = "GBCouponingApiManager";
    private static GBCouponingApiManager sInstance;

    /**
     * A single thread, so requests run in call order and never overlap.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public enum RequestType {
        GET_USER_FAVORITE_COUPONS
    }

    public interface OnCouponingApiResponseListener {
        void onSuccessResponse(RequestType requestType, GBCouponingResponse gbResponse, boolean isPerformingMoreResultRequest);

        void onFailedResponse(RequestType requestType, GBCouponingResponse gbResponse);
    }

    /**
     * synchronized, so simultaneous first calls still create just one instance.
     */
    public static synchronized GBCouponingApiManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GBCouponingApiManager();
        }
        return sInstance;
    }

    /** Fetches the user's saved coupons of the section; forceReload bypasses the HTTP cache. */
    public void getUserFavoriteCoupons(String sectionId, Activity activity, boolean forceReload,
                                       OnCouponingApiResponseListener listener) {
        RequestType requestType = RequestType.GET_USER_FAVORITE_COUPONS;
        mExecutor.execute(() -> {
            GBCouponingResponse response = get("sections/" + sectionId + "/favorites", forceReload);
            // Answers go to the activity's UI thread, so listeners may touch views.
            activity.runOnUiThread(() -> {
                // An empty list still counts as success; only a null list is a failure.
                if (response.getResponseListObjects() != null) {
                    listener.onSuccessResponse(requestType, response, false);
                } else {
                    listener.onFailedResponse(requestType, response);
                }
            });
        });
    }

    private GBCouponingResponse get(String path, boolean forceReload) {
        // Stays -1 when the connection fails before any status arrives, and the response carries
        // that value.
        int code = -1;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(Settings.getCouponingApiUrl() + path).openConnection();
            connection.setUseCaches(!forceReload);
            code = connection.getResponseCode();
            // Integer division keeps only the status class: 204/100 is 2, which passes, while
            // 404/100 is 4, which fails with a null list.
            if (code / 100 != 2) {
                return new GBCouponingResponse(code, null);
            }
            JSONArray entries;
            try (InputStream in = connection.getInputStream()) {
                // The \A delimiter makes the whole stream a single token. An empty body makes next
                // throw, which ends in the failure path below.
                entries = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
            List<Object> objects = new ArrayList<>();
            for (int i = 0; i < entries.length(); i++) {
                Object entry = entries.get(i);
                // JSON objects become coupons; other entries, such as strings or numbers, stay as
                // they were read.
                objects.add(entry instanceof JSONObject ? new GBCoupon((JSONObject) entry) : entry);
            }
            return new GBCouponingResponse(code, objects);
        } catch (Exception e) {
            GBLog.e(TAG, "GET " + path + ": " + e);
            return new GBCouponingResponse(code, null);
        }
    }
}
