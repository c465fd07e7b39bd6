/*
 * A bottom sheet view that inflates a fixed layout, finds its child views, and drives a
 * GBBottomSheetBehavior attached to the root view. Once constructed, init applies a section's
 * shape, styles the grapple, routes behavior callbacks to the optional slide and state listeners,
 * and sets the initial state. The other methods change the shadow, shape, background bitmap,
 * margins, peek height and state. The per-instance grappleHeight is changed by manageGrappleZone
 * and read by setBottomSheetBackground and setExpandedOffset.
 */
package com.obvizo.v2.core.common.views.bottomsheet

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.obvizo.gbuikit.styles.GBUIShadow
import com.obvizo.gbuikit.styles.GBUIShape
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.gbuikit.utils.getDpToPx
import com.obvizo.v2.GBApplication
import com.obvizo.v2.R
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.utils.ui.setMargins
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.background.GBBackgroundViewV2
import com.obvizo.v2.core.data.models.settings.GBSettingsOffset
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow
import com.obvizo.v2.core.data.models.settings.GBSettingsShape
import com.obvizo.v2.data.Settings
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HALF_EXPANDED

class GBBottomSheet : CoordinatorLayout {

    /**
     * Stays null until onSlideChange is called, and is only invoked from the callback that init
     * registers, so nothing fires before init.
     */
    private var onSlide : ((view : View, slide : Float) -> Unit) ?= null
    private var onStateChange : ((state : Int) -> Unit) ?= null
    private val LAYOUT_ID = R.layout.gb_bottomsheet_layout
    /**
     * Starts disabled; enableCustomShadow flips enabled on this same instance, so every toggle
     * reapplies the same blur, color, opacity and offset.
     */
    private val customShadow = GBSettingsShadow().apply {
        enabled = false
        position = GBUIShadow.ShadowPosition.EXTERNAL
        type = GBUIShadow.ShadowLevels.CUSTOM
        blur = 3
        color = Color.BLACK
        opacity = 0.2f
        offset = GBSettingsOffset().apply {
            y = -1
        }

    }

    lateinit var rootLayout : GBBackgroundViewV2
        private set
    lateinit var content : RelativeLayout
        private set
    private lateinit var bottomSheetContainer : RelativeLayout
    private lateinit var bottomSheetBackground : GBImageView
    lateinit var bottomSheetContentBackground : GBBackgroundViewV2
        private set
    lateinit var bottomSheetGrapple : FrameLayout
        private set

    lateinit var bottomSheetBehavior: GBBottomSheetBehavior<*>
        private set
    lateinit var uppperGrappleContainerBackground : View
        private set

    /**
     * Enabling while collapsed hides the content at once; disabling does not restore its alpha.
     */
    var isFadeEffectEnabled = false
        set(value) {
            field = value
            if(value && isCollapsed()){
                content.alpha = 0f
            }
        }

    /**
     * Never reassigned in this class, so init passes -1 as peekHeight; setCollapsedHeight writes
     * peekHeight directly and leaves this field alone.
     */
    private var collapsedHeight = -1

    private var expandedHeight = -1

    // Starts from the shared default; manageGrappleZone changes it for this sheet alone.
    private var grappleHeight = Companion.grappleHeight

    /**
     * If the content should be aligned just below the grapple or it can begin underneath
     * it
     */
    private var isContentBelowGrapple = true

    companion object {
        /**
         * Grapple height plus its margin on both sides, computed once when the companion is first
         * used; this needs the application context to exist by then.
         */
        val grappleHeight : Int

        init {
            grappleHeight = GBApplication.getAppContext().resources.getDimensionPixelSize(R.dimen.bottomsheet_grapple_height) +
                    GBApplication.getAppContext().resources.getDimensionPixelSize(R.dimen.bottomsheet_grapple_margin) * 2
        }
    }

    constructor(context : Context) : super(context) {
        LayoutInflater.from(context).inflate(LAYOUT_ID, this, true)
        linkBasicViews()
    }

    constructor(context : Context, attrs : AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(LAYOUT_ID, this, true)
        linkBasicViews()
    }

    constructor(context : Context, attrs : AttributeSet?, defStyleAttr : Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(LAYOUT_ID, this, true)
        linkBasicViews()

    }

    /**
     * Every lateinit view and the behavior is assigned here, and every constructor calls it right
     * after inflation, so other methods can rely on them.
     */
    private fun linkBasicViews() {
        rootLayout = this.findViewById(R.id.bottom_sheet_root)
        content = this.findViewById(R.id.bottom_sheet_content)
        bottomSheetContainer = this.findViewById(R.id.bottom_sheet_container)
        bottomSheetBackground = this.findViewById(R.id.bottom_sheet_background)
        bottomSheetContentBackground = this.findViewById(R.id.bottom_sheet_content_background)
        bottomSheetGrapple = this.findViewById(R.id.bottom_sheet_grapple)
        // The behavior is looked up from rootLayout, so the inflated layout must attach one to
        // that view's layout params.
        bottomSheetBehavior = GBBottomSheetBehavior.from(rootLayout)
        uppperGrappleContainerBackground = this.findViewById(R.id.upper_grapple_container_background)
    }

    fun setContentBelowGrapple(value: Boolean) {
        this.isContentBelowGrapple = value
        alignContentWithGrapple()
    }

    /**
     * The shape for sectionId must exist, because the !! below throws on null. The callback is
     * registered before the state is set, so the initial state change can already reach
     * onStateChange.
     */
    fun init(sectionId : String, initialState : Int = STATE_EXPANDED, tapToExpand : Boolean = false){

        val settingsShapeForBackground = Settings.getGbsettingsSectionsShape(sectionId)

        clipChildren = false
        clipToPadding = false

        rootLayout.setShouldClipOnChild(true)
        rootLayout.settingsShape = settingsShapeForBackground!!

        bottomSheetGrapple.background = UiUtils.createRectangleBackground(
                Color.parseColor("#996a6a6a"),
                12.getDpToPx()
        )

        bottomSheetBehavior.addBottomSheetCallback(object : GBBottomSheetBehavior.BottomSheetCallback(){

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                onStateChange?.invoke(newState)
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                onSlide?.invoke(bottomSheet,slideOffset)

                if(isFadeEffectEnabled) {
                    // The slide offset is used directly as alpha: 0 when collapsed makes the
                    // content invisible, and 1 when expanded makes it opaque.
                    setContentAlpha(slideOffset)
                }
            }
        })
        // Called with defaults, init("x") makes a draggable sheet that starts expanded without
        // tap-to-expand.
        bottomSheetBehavior.tapToExpand = tapToExpand
        bottomSheetBehavior.isDraggable = true
        bottomSheetBehavior.peekHeight = collapsedHeight
        bottomSheetBehavior.maxHeight = expandedHeight
        bottomSheetBehavior.state = initialState

    }

    fun enableCustomShadow(enabled: Boolean, shape : GBSettingsShape){

        // The shadow is reapplied only when the enabled flag actually changes, so repeated calls
        // with the same value do nothing.
        val isChangeDetected = customShadow.enabled != enabled
        if(isChangeDetected){
            customShadow.enabled = enabled

            manageShadow(customShadow,shape)
        }
    }

    /**
     * A null view just clears the content area.
     */
    fun setContent(view: View?){
        content.removeAllViews()
        view?.let {
            content.addView(it)
        }
    }

    fun setContentAlpha(alpha : Float) {
        content.alpha = alpha
    }

    fun setShape(shape : GBUIShape){

        bottomSheetContainer.clipToOutline = true
        bottomSheetContainer.outlineProvider = GBUiUtils.createShapeOutlineProvider(
                bottomSheetContainer.context,
                shape,
                true,
                true,
                true,
                false
        )
    }

    private fun alignContentWithGrapple(){
        // The rule is changed on the existing params object; no new params are set and no layout
        // is requested here.
        val params = content.layoutParams as RelativeLayout.LayoutParams

        // A subject of 0 clears the BELOW rule, so the content can start underneath the grapple.
        val anchorToGrapple = if(isContentBelowGrapple) bottomSheetGrapple.id else 0

        params.addRule(RelativeLayout.BELOW, anchorToGrapple)
    }

    /**
     * Set the background of the bottomSheet.
     */
    fun setBottomSheetBackground(bitmap: Bitmap?, scaleType: ImageView.ScaleType, offset : Int, onContent : Boolean){
        // A null bitmap leaves the current image unchanged.
        bitmap?.let {
            bottomSheetBackground.scaleType = scaleType
            // The crop starts offset rows down, pulled up by grappleHeight when onContent is true.
            // For example, with offset 200 and grappleHeight 40 it keeps rows from 160 to the
            // bottom. Bitmap.createBitmap throws if that start is negative or past the bitmap
            // height.
            val correctionForGrapple = if(onContent) grappleHeight else 0
            val bitmapSpriteEdtied = Bitmap.createBitmap(
                    it,
                    0,
                    offset - correctionForGrapple,
                    it.width,
                    it.height - (offset - correctionForGrapple)
            )
            bottomSheetBackground.setImageBitmap(bitmapSpriteEdtied)
        }
    }

    /**
     * Sets this view's top margin, so the parent must give it MarginLayoutParams or the cast
     * throws. With offset 300, onContent true and grappleHeight 40, the margin becomes 260.
     */
    fun setExpandedOffset(offset : Int, onContent: Boolean){
        (this.layoutParams as ViewGroup.MarginLayoutParams).setMargins(
            0,
            offset - (if(onContent) grappleHeight else 0),
            0,
            0
        )
    }

    fun manageShadow(shadow : GBSettingsShadow, shape : GBSettingsShape) {
        rootLayout.setSettingsShadow(shadow, shape)
        rootLayout.invalidate()
    }

    fun manageShape(shape : GBSettingsShape) {
        rootLayout.settingsShape = shape
        rootLayout.invalidate()
    }


    /**
     * With height 100 and a root top margin of 16, peekHeight becomes 132. Call it after init,
     * because init overwrites peekHeight with collapsedHeight.
     */
    fun setCollapsedHeight(height: Int) {
        //Double the top margin
        val topMargin = ((rootLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) * 2
        val realCollapsedHeight = height + topMargin
        bottomSheetBehavior.peekHeight = realCollapsedHeight
    }

    fun collapse() {
        bottomSheetBehavior.setState(STATE_COLLAPSED)
    }

    /**
     * Reads the behavior's current state, so while dragging or settling the sheet is neither
     * collapsed nor expanded.
     */
    fun isCollapsed(): Boolean {
        return bottomSheetBehavior.state == STATE_COLLAPSED
    }

    fun expand() {
        bottomSheetBehavior.setState(STATE_EXPANDED)
    }

    fun isExpanded() : Boolean {
        return bottomSheetBehavior.state == STATE_EXPANDED
    }

    fun expandHalf() {
        bottomSheetBehavior.setState(STATE_HALF_EXPANDED)
    }

    fun setHalfExpandedEnabled() {
        bottomSheetBehavior.isFitToContents = false

    }

    /**
     * Get the height of this bottom sheet when it is half expanded
     */
    fun halfExpandedHeight() : Float {
        // Uses the measured height, so it returns 0 before layout. With a height of 1000 and a
        // ratio of 0.3 it returns 700.
        return this.height * (1 - bottomSheetBehavior.halfExpandedRatio)
    }

    fun toggleState() {
        // Any state other than collapsed, including half-expanded, toggles to collapsed.
        bottomSheetBehavior.setState(if(isCollapsed()) STATE_EXPANDED else STATE_COLLAPSED)
    }

    /**
     * Passing null removes the state listener; onSlideChange below accepts only a non-null
     * listener.
     */
    fun onStateChange(onStateChange : ((state : Int) -> Unit)?){
        this.onStateChange = onStateChange
    }

    fun onSlideChange(onSlideChange : (view: View, slide: Float) -> Unit){
        this.onSlide = onSlideChange
    }

    /**
     * Changes only this sheet's grappleHeight: the grapple's dimension plus the given margins, not
     * the doubled default margin. For example, with a grapple dimension of 4 and margins of 8 and
     * 8, it becomes 20.
     */
    fun manageGrappleZone(top: Int, bottom: Int, backgroundColor: Int){
        this.bottomSheetGrapple.setMargins(0, top, 0, bottom)
        // Call this before setExpandedOffset or setBottomSheetBackground, which read grappleHeight.
        grappleHeight = GBApplication.getAppContext().resources.getDimensionPixelSize(R.dimen.bottomsheet_grapple_height) + top + bottom

        // Colors the upper grapple container independently of the grapple's own rounded background
        // set in init.
        uppperGrappleContainerBackground.setBackgroundColor(backgroundColor)
    }
}
