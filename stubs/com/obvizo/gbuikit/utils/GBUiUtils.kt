// Stand-in for the maker's UI kit (com.obvizo.gbuikit), which no registry serves: only what the app calls.
package com.obvizo.gbuikit.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.Outline
import android.graphics.Path
import android.view.View
import android.view.ViewOutlineProvider
import com.obvizo.gbuikit.styles.GBUIShape

fun Int.getDpToPx(): Int = Math.round(this * Resources.getSystem().displayMetrics.density)

object GBUiUtils {
    /** Outline of the view with the shape's radius on the named corners, the others square. */
    fun createShapeOutlineProvider(context: Context, shape: GBUIShape, topLeft: Boolean, topRight: Boolean,
                                   bottomRight: Boolean, bottomLeft: Boolean): ViewOutlineProvider {
        val r = shape.cornerRadius * context.resources.displayMetrics.density
        val radii = listOf(topLeft, topRight, bottomRight, bottomLeft).flatMap { if (it) listOf(r, r) else listOf(0f, 0f) }.toFloatArray()
        return object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                val path = Path()
                path.addRoundRect(0f, 0f, view.width.toFloat(), view.height.toFloat(), radii, Path.Direction.CW)
                outline.setPath(path)
            }
        }
    }
}
