/*
 * Writes a name and the current epoch milliseconds to the info log.
 */
package com.obvizo.v2.crashlog.manager

import android.util.Log

object GBCrashlogManager {
    fun logTimestamp(name: String) {
        Log.i("GBCrashlogManager", "$name ${System.currentTimeMillis()}")
    }
}
