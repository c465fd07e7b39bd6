/*
 * Adds the immutable flag to any PendingIntent flags, on every API level, because it is ORed in
 * unconditionally.
 */
package com.obvizo.v2.core.common.utils;

import android.app.PendingIntent;

public class IntentUtils {
    /** The given PendingIntent flags, made immutable as API 31 and later require. */
    public static int getPendingIntentFlags(int flags) {
        return flags | PendingIntent.FLAG_IMMUTABLE;
    }
}
