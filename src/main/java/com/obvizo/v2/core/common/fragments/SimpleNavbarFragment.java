/*
 * Base screen fragment that inflates one shared layout holding the navbar, a content container and
 * the ad banner, and hands those views to subclasses. Once the view exists, it observes the inset
 * LiveData for the view's lifetime and forwards each state to onScreenStateChanged, which
 * subclasses override. On every resume it sets the activity title from the subclass's
 * accessibility title. Helpers let subclasses slide the navbar away while a list scrolls and
 * finish the screen with a slide-down animation.
 */
package com.obvizo.v2.core.common.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.R;
import com.obvizo.v2.core.common.navbar.CommonNavbar;
import com.obvizo.v2.core.common.views.ads.GBAdBannerView;

/**
 * The base screen: the navbar on top of the content view and the ad banner at the bottom.
 */
public abstract class SimpleNavbarFragment extends Fragment {
    /** Intent extra of an activity that was opened with the cover transition. */
    public static final String EXTRA_COVER_TRANSITION = "coverTransition";

    protected CommonNavbar mNavbar;
    protected GBAdBannerView mAdView;
    protected View mMenuButton;
    protected boolean mLocalCategoryEnabled = true;
    private ViewGroup mContentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.simple_navbar_fragment, container, false);
        mNavbar = view.findViewById(R.id.navbar);
        mAdView = view.findViewById(R.id.adView);
        mContentView = view.findViewById(R.id.content);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The observer is tied to the view's lifecycle owner, so it is dropped when the view is
        // destroyed rather than when the fragment is.
        InsetsManager.INSTANCE.getScreenState().observe(getViewLifecycleOwner(), this::onScreenStateChanged);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume so the activity title follows whichever fragment is in front.
        requireActivity().setTitle(getScreenTitleForAccessibility());
    }

    protected ViewGroup getContentView() {
        return mContentView;
    }

    /** The id under which the screen's bottom inset (the ad banner's height) is kept. */
    protected abstract String getInsetsId();

    protected void onScreenStateChanged(InsetsManager.OnScreenState onScreenState) {
    }

    protected boolean isCoverTransition() {
        // False when the fragment is detached or when the starting intent has no such extra.
        return getActivity() != null && getActivity().getIntent().getBooleanExtra(EXTRA_COVER_TRANSITION, false);
    }

    protected void finishWithSwipeAnimation() {
        requireActivity().finish();
        // Must come right after finish: the leaving screen slides down, and the screen underneath
        // gets no enter animation.
        requireActivity().overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    /** Unless the navbar stays collapsed, it slides away as the list scrolls down and back as it scrolls up. */
    protected void attachNavbarToScroll(RecyclerView recyclerView) {
        // A collapsed navbar gets no scroll listener, so it never moves.
        if (isNavbarCollapsed()) {
            return;
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // Translation is clamped to between minus the height and 0. With height 100 and
                // translation -30, a scroll of dy 50 gives -80; dy 90 would give -120, which is
                // clamped to -100, fully hidden. Scrolling up (negative dy) moves it back toward
                // 0.
                mNavbar.setTranslationY(Math.max(-mNavbar.getHeight(), Math.min(0, mNavbar.getTranslationY() - dy)));
            }
        });
    }

    public abstract String getScreenTitleForAccessibility();

    protected boolean isNavbarCollapsed() {
        return false;
    }

    /** Whether the screen may be dragged away. */
    protected boolean isDragEnabled() {
        return true;
    }
}
