/*
 * Starts the couponing API server on port 8089, serving stubs/couponing-data, then launches
 * SplashscreenActivity and waits for three saved coupons of the start section. After the
 * screenshot it empties the list adapter and pauses and resumes the activity, so the count can
 * only return to three through a fresh fetch. The server stops in finally, which frees the port
 * even when an assertion fails.
 */
package com.obvizo.v2.core.common.activities;

import static com.obvizo.v2.core.couponing.favorites.fragments.CouponingFavoritesListFragmentTest.await;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.couponingapi.CouponingApiServer;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.v2.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/**
 * Starts the app as a user would (the README's start command): the couponing API stand-in, then
 * the launcher, whose saved-coupons screen is drawn into target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashscreenActivityTest {

    @Test
    public void startShowsSavedCouponsOfStartSectionAndRefetchesThemOnResume() throws Exception {
        HttpServer server = CouponingApiServer.start(8089, new File("stubs/couponing-data"));
        try {
            // setup() runs create, start and resume, so the first fetch begins here.
            ActivityController<SplashscreenActivity> controller = Robolectric.buildActivity(SplashscreenActivity.class).setup();
            SplashscreenActivity activity = controller.get();
            RecyclerView list = activity.findViewById(R.id.list);
            // Rows arrive after a response on another thread, so the test idles until three are
            // laid out.
            await(() -> list.getChildCount() == 3);
            assertEquals("Two cinema tickets for one", ((TextView) list.getChildAt(2)).getText().toString());
            assertEquals("Saved coupons", activity.getTitle().toString());
            // While rows are shown the empty view stays hidden.
            assertEquals(View.GONE, activity.findViewById(R.id.viewCouponingListTemplateEmptyView).getVisibility());

            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the size of the laid-out decor view, which native graphics mode
            // draws into real pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            ((GBBaseRecyclerAdapter) list.getAdapter()).addListData(Collections.emptyList(), true);
            // The list was just emptied, so only a new fetch on resume can bring the count back to
            // three.
            controller.pause().resume();
            await(() -> list.getAdapter().getItemCount() == 3);
        } finally {
            server.stop(0);
        }
    }
}
