/*
 * Keeps one bottom inset per id in a map and republishes every change through a LiveData that
 * screens observe.
 */
package com.obvizo.v2

import androidx.lifecycle.MutableLiveData

/**
 * Bottom insets by id (the ad banner registers its height under its inset id). Each change is
 * posted as an [OnScreenState], which the screens observe.
 */
object InsetsManager {
    private val insets = HashMap<String, Int>()
    val screenState = MutableLiveData<OnScreenState>()

    /**
     * An unknown or null id reads as 0.
     */
    fun getInsetValue(id: String?): Int = insets[id] ?: 0

    fun setInsetValue(id: String, value: Int) {
        insets[id] = value
        // setValue must run on the main thread, and each call posts a new state even when the
        // value is unchanged.
        screenState.value = OnScreenState(id, value)
    }

    class OnScreenState(val insetId: String, val value: Int)
}
