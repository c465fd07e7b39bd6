/*
 * Bottom sheet behavior that can also expand the sheet when a touch ends inside it while it is
 * collapsed. from casts the behavior attached to a view, so that view's layout params must hold
 * this class.
 */
package com.obvizo.v2.core.common.views.bottomsheet

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

class GBBottomSheetBehavior<V : View> : BottomSheetBehavior<V> {

    /** When set, a tap on the collapsed sheet expands it. */
    var tapToExpand = false

    constructor() : super()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean {
        // The parent's result is returned unchanged; the expansion is done in addition to it.
        val handled = super.onTouchEvent(parent, child, event)
        // Checked after the parent has handled the event, so only an ACTION_UP inside the sheet's
        // bounds while it is still collapsed expands it.
        if (tapToExpand && state == STATE_COLLAPSED && event.actionMasked == MotionEvent.ACTION_UP
                && parent.isPointInChildBounds(child, event.x.toInt(), event.y.toInt())) {
            state = STATE_EXPANDED
        }
        return handled
    }

    abstract class BottomSheetCallback : BottomSheetBehavior.BottomSheetCallback()

    companion object {
        @Suppress("UNCHECKED_CAST")
        fun <V : View> from(view: V): GBBottomSheetBehavior<V> = BottomSheetBehavior.from(view) as GBBottomSheetBehavior<V>
    }
}
