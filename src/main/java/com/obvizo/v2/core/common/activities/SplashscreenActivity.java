/*
 * Starts the app by making the saved-coupon list of the start section, which is read from the
 * settings, the activity's whole content.
 */
package com.obvizo.v2.core.common.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.obvizo.v2.core.couponing.favorites.fragments.CouponingFavoritesListFragment;
import com.obvizo.v2.data.Settings;

/** The launcher: opens the saved coupons of the start section that the settings name. */
public class SplashscreenActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the earlier fragment, so adding another
        // one here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, CouponingFavoritesListFragment.newInstance(Settings.getStartSectionId()))
                    .commit();
        }
    }
}
