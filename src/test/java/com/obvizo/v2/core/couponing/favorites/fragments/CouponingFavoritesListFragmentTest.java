/*
 * Opens CouponingFavoritesListFragment for a given section inside a bare FragmentActivity, while
 * the couponing API server serves stubs/couponing-data on port 8089 for the whole class. Responses
 * come from another thread, so await alternates real sleeps with looper time until a condition
 * holds. Tests cover the empty view's texts and section colours, and the gone-fishing cell. They
 * also cover opening coupon details from a row, the back or close button's exit animation, and the
 * list padding from navbar, margins and ad inset.
 */
package com.obvizo.v2.core.couponing.favorites.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.couponingapi.CouponingApiServer;
import com.obvizo.v2.R;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.couponing.details.activities.CouponingDetailsActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** The saved-coupons screen hosted as the app hosts it, against the couponing API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CouponingFavoritesListFragmentTest {
    /**
     * Shared by every test in the class, started once before them and stopped once after them.
     */
    private static HttpServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = CouponingApiServer.start(8089, new File("stubs/couponing-data"));
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop(0);
    }

    /** Idles the main looper until the condition holds (the API answers from another thread). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 500 rounds of a 10 ms sleep plus 10 ms of looper time, about five seconds
        // of real waiting. The sleep lets the server thread answer, and the idle runs what it
        // posted.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Checked once more after the loop, so a condition that is still false fails the test.
        assertTrue(condition.getAsBoolean());
    }

    private static ActivityController<FragmentActivity> open(String sectionId, boolean cover) {
        // The cover flag picks the Close button and the slide-out exit checked below.
        Intent intent = new Intent().putExtra(SimpleNavbarFragment.EXTRA_COVER_TRANSITION, cover);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class, intent).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CouponingFavoritesListFragment.newInstance(sectionId)).commitNow();
        return controller;
    }

    private static View find(FragmentActivity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        // TextView matching ignores case and accepts any text that contains the string.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Throws IndexOutOfBoundsException when no view matches, so find also asserts that the
        // text is shown.
        return views.get(0);
    }

    @Test
    public void emptyListOrFailedRequestShowsEmptyViewInSectionFonts() throws Exception {
        // Section 14 sets its own colours, while section 15 falls back to the defaults in
        // Settings, a black title on white.
        for (String sectionId : new String[]{"14", "15"}) {
            FragmentActivity activity = open(sectionId, false).get();
            View empty = activity.findViewById(R.id.viewCouponingListTemplateEmptyView);
            await(() -> empty.getVisibility() == View.VISIBLE);
            TextView title = (TextView) find(activity, "No coupon saved yet");
            find(activity, "Save a coupon and come back later to find it here.");
            // The title colour comes from the section's savedTitleFont, and the background from
            // savedListBackgroundColor.
            assertEquals(sectionId.equals("14") ? 0xFFB71C1C : 0xFF000000, title.getCurrentTextColor());
            assertEquals(sectionId.equals("14") ? 0xFFFFF8E1 : 0xFFFFFFFF, ((ColorDrawable) empty.getBackground()).getColor());
        }
    }

    @Test
    public void goneSectionShowsOnlyGoneFishingCell() throws Exception {
        FragmentActivity activity = open("13", false).get();
        await(() -> activity.findViewById(R.id.viewGoneFishingCell).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.list).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.viewCouponingListTemplateEmptyView).getVisibility());
        find(activity, "Gone fishing");
    }

    @Test
    public void rowTapOpensCouponDetails() throws Exception {
        FragmentActivity activity = open("12", false).get();
        RecyclerView list = activity.findViewById(R.id.list);
        await(() -> list.getChildCount() == 3);
        // The row at index 1 holds coupon 102.
        list.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CouponingDetailsActivity.class.getName(), started.getComponent().getClassName());
        // The details activity receives both the section id and the coupon id as strings.
        assertEquals("12", started.getStringExtra(CouponingDetailsActivity.EXTRA_SECTION_ID));
        assertEquals("102", started.getStringExtra(CouponingDetailsActivity.EXTRA_COUPON_ID));
    }

    @Test
    public void backButtonFinishesWithSwipeAnimationOnlyAfterCoverTransition() {
        FragmentActivity plain = open("12", false).get();
        find(plain, "Back").performClick();
        assertTrue(plain.isFinishing());
        // -1 means no exit animation was set when finishing.
        assertEquals(-1, shadowOf(plain).getPendingTransitionExitAnimationResourceId());

        FragmentActivity cover = open("12", true).get();
        // The cover flag turns the back button into Close, which finishes with slide_out_bottom.
        find(cover, "Close").performClick();
        assertTrue(cover.isFinishing());
        assertEquals(R.anim.slide_out_bottom, shadowOf(cover).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void paddingsFollowNavbarHeightMarginsAndAdInset() throws Exception {
        FragmentActivity activity = open("12", false).get();
        RecyclerView list = activity.findViewById(R.id.list);
        View empty = activity.findViewById(R.id.viewCouponingListTemplateEmptyView);
        // navbar 56 + top margin 20; ad banner 50 + bottom margin 16; side margins 12 (density 1)
        await(() -> list.getPaddingTop() == 76 && list.getPaddingBottom() == 66);
        assertEquals(12, list.getPaddingLeft());
        assertEquals(12, list.getPaddingRight());
        // The empty view gets the same 76 and 66 as layout margins, so it lines up with the list's
        // content.
        android.view.ViewGroup.MarginLayoutParams params = (android.view.ViewGroup.MarginLayoutParams) empty.getLayoutParams();
        assertEquals(76, params.topMargin);
        assertEquals(66, params.bottomMargin);
    }
}
