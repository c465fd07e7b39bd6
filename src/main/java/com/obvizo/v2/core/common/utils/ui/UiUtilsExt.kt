/*
 * Adjusts a view's margins through its layout params, and does nothing when those are not margin
 * params.
 */
package com.obvizo.v2.core.common.utils.ui

import android.view.View
import android.view.ViewGroup

fun View.setMargins(left: Int, top: Int, right: Int, bottom: Int) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        it.setMargins(left, top, right, bottom)
        // Reassigning the params makes the view lay out again with the new margins.
        layoutParams = it
    }
}

fun View.setBottomMargin(bottom: Int) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        // Keeps the other three margins as they are.
        setMargins(it.leftMargin, it.topMargin, it.rightMargin, bottom)
    }
}
