/*
 * Hosts a GBBottomSheet as an activity's whole content, collapsed to 100 with a text view as
 * content, and records each settled state through onStateChange. Each change is followed by two
 * seconds of looper time, so animations end before the checks. Tests check the recorded state
 * sequence, tap-to-expand, the content fade and the grapple zone's effect on layout and background
 * crop. They also check when a custom shadow shape is taken.
 */
package com.obvizo.v2.core.common.views.bottomsheet;

import static com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED;
import static com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED;
import static com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HALF_EXPANDED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

/** GBBottomSheet hosted in an activity; hostSheet is the example of its use. */
@RunWith(RobolectricTestRunner.class)
public class GBBottomSheetTest {
    /**
     * Settled states in reported order, fresh for each test because JUnit builds a new instance.
     */
    private final List<Integer> mStates = new ArrayList<>();
    private GBBottomSheet mSheet;

    @Before
    public void hostSheet() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        mSheet = new GBBottomSheet(activity);
        activity.setContentView(mSheet);
        // Section "12", starting in STATE_COLLAPSED.
        mSheet.init("12", STATE_COLLAPSED, true);
        mSheet.setCollapsedHeight(100);
        mSheet.onStateChange(state -> {
            if (state != 1 && state != 2) { // not dragging nor settling
                mStates.add(state);
            }
            // The Kotlin listener must return Unit, so the Java lambda returns Unit.INSTANCE.
            return Unit.INSTANCE;
        });
        TextView content = new TextView(activity);
        content.setText("Coupon details");
        mSheet.setContent(content);
        // Lets the initial layout finish, so the first test sees no recorded state before its own
        // calls.
        settle();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void tap() {
        // 50 pixels above the bottom lies inside the 100-high collapsed part.
        int y = mSheet.getHeight() - 50;
        mSheet.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, y, 0));
        // A down and an up at the same point 10 ms apart make a tap.
        mSheet.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, y, 0));
        settle();
    }

    @Test
    public void opensCollapsedAtPeekHeightAndChangesState() {
        // When collapsed, the root layout starts 100 above the sheet's bottom edge.
        assertEquals(mSheet.getHeight() - 100, mSheet.getRootLayout().getTop());
        mSheet.expand();
        settle();
        mSheet.collapse();
        settle();
        mSheet.setHalfExpandedEnabled();
        mSheet.expandHalf();
        settle();
        // Toggling from half-expanded gives collapsed, and toggling again from collapsed gives
        // expanded, as the expected list shows.
        mSheet.toggleState();
        settle();
        mSheet.toggleState();
        settle();
        assertEquals(Arrays.asList(STATE_EXPANDED, STATE_COLLAPSED, STATE_HALF_EXPANDED, STATE_COLLAPSED, STATE_EXPANDED), mStates);
        assertEquals(0, mSheet.getRootLayout().getTop());
    }

    @Test
    public void tapExpandsCollapsedSheetOnlyWithTapToExpand() {
        // The same tap is made twice, so only the flag decides the outcome.
        mSheet.getBottomSheetBehavior().setTapToExpand(false);
        tap();
        assertEquals(STATE_COLLAPSED, mSheet.getBottomSheetBehavior().getState());
        mSheet.getBottomSheetBehavior().setTapToExpand(true);
        tap();
        assertEquals(STATE_EXPANDED, mSheet.getBottomSheetBehavior().getState());
    }

    @Test
    public void contentFadesInAsSheetSlidesUp() {
        mSheet.setFadeEffectEnabled(true);
        // With fading on, collapsed content is fully transparent, and expanding makes it opaque.
        assertEquals(0f, mSheet.getContent().getAlpha(), 0f);
        mSheet.expand();
        settle();
        assertEquals(1f, mSheet.getContent().getAlpha(), 0f);
    }

    @Test
    public void grappleZoneSetsContentPlaceAndBackgroundCrop() {
        // Read once, since setContentBelowGrapple changes this same params object.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSheet.getContent().getLayoutParams();
        mSheet.setContentBelowGrapple(false);
        assertEquals(0, params.getRule(RelativeLayout.BELOW));
        mSheet.setContentBelowGrapple(true);
        assertEquals(R.id.bottom_sheet_grapple, params.getRule(RelativeLayout.BELOW));

        // grapple 4 + margins 2 x 8, then 4 + 10 + 20
        ImageView background = mSheet.findViewById(R.id.bottom_sheet_background);
        Bitmap bitmap = Bitmap.createBitmap(10, 1000, Bitmap.Config.ARGB_8888);
        // With the last argument true, the cropped bitmap is 700 plus the grapple zone's height;
        // with false it is 700.
        mSheet.setBottomSheetBackground(bitmap, ImageView.ScaleType.FIT_XY, 300, true);
        assertEquals(720, ((BitmapDrawable) background.getDrawable()).getBitmap().getHeight());
        // The new grapple zone raises the added height from 20 to 34, hence 734.
        mSheet.manageGrappleZone(10, 20, 0xFF336699);
        mSheet.setBottomSheetBackground(bitmap, ImageView.ScaleType.FIT_XY, 300, true);
        assertEquals(734, ((BitmapDrawable) background.getDrawable()).getBitmap().getHeight());
        mSheet.setBottomSheetBackground(bitmap, ImageView.ScaleType.FIT_XY, 300, false);
        assertEquals(700, ((BitmapDrawable) background.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void customShadowIsAppliedOnlyWhenItsFlagChanges() {
        // The shape the root layout took from section settings before any custom shadow.
        GBSettingsShape sectionShape = mSheet.getRootLayout().getSettingsShape();
        // The flag is already false, so this call changes nothing and the section shape stays.
        mSheet.enableCustomShadow(false, new GBSettingsShape(0, 8));
        assertSame(sectionShape, mSheet.getRootLayout().getSettingsShape());
        GBSettingsShape shape = new GBSettingsShape(0, 4);
        mSheet.enableCustomShadow(true, shape);
        // The flag is true again with no change, so this shape is ignored and the first custom one
        // stays.
        mSheet.enableCustomShadow(true, new GBSettingsShape(0, 2));
        assertSame(shape, mSheet.getRootLayout().getSettingsShape());
    }
}
