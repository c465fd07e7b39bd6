/*
 * Layout that paints its shape as a filled rounded path before its children are drawn, with an
 * optional shadow layer on the paint. The same path is used to clip the children in dispatchDraw
 * when clipping is requested. Corner radius, blur and offsets from the settings are in dp and are
 * scaled by the display density. With no shape set, nothing is painted and the children are not
 * clipped.
 */
package com.obvizo.v2.core.common.views.background

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow
import com.obvizo.v2.core.data.models.settings.GBSettingsShape

/** Draws a section's shape (colour, rounded corners) and, when enabled, its shadow behind its children. */
class GBBackgroundViewV2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    private var shouldClipOnChild = false
    private var shadow: GBSettingsShadow? = null

    var settingsShape: GBSettingsShape? = null
        set(value) {
            field = value
            invalidate()
        }

    init {
        // ViewGroups skip onDraw by default, so without this the shape would never be painted.
        setWillNotDraw(false)
    }

    /** When set, the children are clipped to the shape. */
    fun setShouldClipOnChild(clip: Boolean) {
        shouldClipOnChild = clip
        invalidate()
    }

    /**
     * Assigning the shape also invalidates the view, so the shadow appears on the next draw.
     */
    fun setSettingsShadow(shadow: GBSettingsShadow, shape: GBSettingsShape) {
        this.shadow = shadow
        settingsShape = shape
    }

    /**
     * Reuses one Path. For example, cornerRadius 8 at density 2.5 gives 20 px corners over the
     * current width and height.
     */
    private fun shapePath(): Path {
        val r = (settingsShape?.cornerRadius ?: 0) * resources.displayMetrics.density
        path.reset()
        path.addRoundRect(0f, 0f, width.toFloat(), height.toFloat(), r, r, Path.Direction.CW)
        return path
    }

    override fun onDraw(canvas: Canvas) {
        val shape = settingsShape ?: return
        val density = resources.displayMetrics.density
        paint.color = shape.color
        // Cleared on every draw, so a shadow that was disabled or removed does not carry over from
        // the previous draw.
        paint.clearShadowLayer()
        shadow?.takeIf { it.enabled }?.let {
            // Opacity from 0 to 1 replaces the colour's own alpha; an opacity of 0.5 gives alpha
            // 127.
            val color = Color.argb((it.opacity * 255).toInt(), Color.red(it.color), Color.green(it.color), Color.blue(it.color))
            paint.setShadowLayer(it.blur * density, (it.offset?.x ?: 0) * density, (it.offset?.y ?: 0) * density, color)
        }
        canvas.drawPath(shapePath(), paint)
    }

    override fun dispatchDraw(canvas: Canvas) {
        if (shouldClipOnChild && settingsShape != null) {
            // save and restore keep the clip limited to the children's drawing.
            canvas.save()
            canvas.clipPath(shapePath())
            super.dispatchDraw(canvas)
            canvas.restore()
        } else {
            super.dispatchDraw(canvas)
        }
    }
}
