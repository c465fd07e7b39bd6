/*
 * Shows a section's saved coupons in a list under a navbar, loading them from the couponing API
 * manager when the view is first built and again on resume. The view tree and adapter are built
 * once and kept in fields, so later onCreateView calls return the same parent view. API callbacks
 * switch the screen between three states: the coupon list, an empty-state view when the adapter
 * holds no items, and a Gone Fishing cell on HTTP 410. Navbar height and screen insets drive the
 * list's padding and the empty view's margins, which are kept aligned.
 */
package com.obvizo.v2.core.couponing.favorites.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.R;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.ui.UiUtilsExtKt;
import com.obvizo.v2.core.common.views.cells.GoneFishingCell;
import com.obvizo.v2.core.couponing.data.GBCouponingApiManager;
import com.obvizo.v2.core.couponing.data.GBCouponingResponse;
import com.obvizo.v2.core.couponing.details.activities.CouponingDetailsActivity;
import com.obvizo.v2.core.couponing.favorites.adapters.CouponingListFavoriteCouponsRecyclerAdapter;
import com.obvizo.v2.core.couponing.views.CouponingListEmptyView;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.couponing.GBCoupon;
import com.obvizo.v2.data.Settings;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class CouponingFavoritesListFragment extends SimpleNavbarFragment implements GBCouponingApiManager.OnCouponingApiResponseListener,
        GBBaseRecyclerAdapter.OnClickRecyclerAdapterViewListener {
    private static final String TAG = "CouponingFavoritesListFragment";
    private static final int LAYOUT_ID = R.layout.couponing_favorites_list_layout;
    private GBRecyclerView mRecyclerView;
    private CouponingListFavoriteCouponsRecyclerAdapter mRecyclerAdapter;
    private ViewGroup viewMainContainer;
    private CouponingListEmptyView viewCouponingEmptyView;
    private GoneFishingCell mGoneFishingCell;

    /**
     * Read from the "sectionId" argument in onCreate and stays null without arguments; keys the
     * settings lookups, the insets id and every API request.
     */
    private String mSectionId;
    private ViewGroup viewParentView;

    public CouponingFavoritesListFragment() {
        // Required empty public constructor
    }

    public static CouponingFavoritesListFragment newInstance(String sectionId) {
        CouponingFavoritesListFragment fragment = new CouponingFavoritesListFragment();
        Bundle args = new Bundle();
        args.putString("sectionId", sectionId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mSectionId = arguments.getString("sectionId");
        }
    }

    @Override
    protected void onScreenStateChanged(InsetsManager.OnScreenState onScreenState) {
        super.onScreenStateChanged(onScreenState);
        // Only the bottom edge changes here, so the top and sides set by the navbar observer
        // survive: an inset of 48 and a section margin of 16 give a bottom padding and empty-view
        // margin of 64.
        int insetHeight = InsetsManager.INSTANCE.getInsetValue(getInsetsId());
        int insetMargin = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
        mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(),
                mRecyclerView.getPaddingTop(),
                mRecyclerView.getPaddingRight(),
                insetHeight + insetMargin);
        UiUtilsExtKt.setBottomMargin(viewCouponingEmptyView, insetHeight + insetMargin);
    }

    @Override
    protected String getInsetsId() {
        // Must match the inset id given to the ad banner in onCreateView, so both read the same
        // inset value.
        return mSectionId + "mycoupons";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the favorites each time the screen resumes, but only once the views that the
        // response callbacks touch exist.
        if (viewMainContainer != null) {
            GBCouponingApiManager.getInstance(getContext()).getUserFavoriteCoupons(mSectionId, getActivity(), true, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the hierarchy only on the first call; later calls skip all setup and return the
        // cached parent view.
        if (viewMainContainer == null) {
            mLocalCategoryEnabled = false;
            viewParentView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
            // With attachToRoot true, inflate returns the content view itself, so the lookups
            // below search the whole content view.
            viewMainContainer = (ViewGroup) inflater.inflate(LAYOUT_ID, getContentView(), true);
            mRecyclerView = viewMainContainer.findViewById(R.id.list);
            viewCouponingEmptyView = viewMainContainer.findViewById(R.id.viewCouponingListTemplateEmptyView);
            mGoneFishingCell = viewMainContainer.findViewById(R.id.viewGoneFishingCell);
            // Created once and reused, so data already loaded survives a rebuilt view.
            if (mRecyclerAdapter == null) {
                mRecyclerAdapter = new CouponingListFavoriteCouponsRecyclerAdapter(getActivity(), mSectionId);
                mRecyclerAdapter.setOnClickRecyclerAdapterViewListener(this);
            }

            mRecyclerView.setGBAdapter(mRecyclerAdapter);
            // Lets rows scroll through the padding area under the navbar and the bottom inset
            // instead of being clipped at it.
            mRecyclerView.setClipToPadding(false);

            viewCouponingEmptyView.setupUI(Settings.getGbsettingsSectionsSavedTitleFont(mSectionId),
                    Settings.getGbsettingsSectionsSavedSubtitleFont(mSectionId),
                    Settings.getGbsettingsSectionsSavedInfosFont(mSectionId).getColor(),
                    Settings.getGbsettingsSectionsSavedListbackgroundColor(mSectionId));

            viewCouponingEmptyView.setTitleText(Languages.getNoCouponSaved());
            viewCouponingEmptyView.setSubtTitleText(Languages.getComeBackLater());

            // Top padding tracks the navbar height (top margin 20 + navbar 56 = 76). The empty
            // view gets the same margins, and it reuses the list's bottom padding so both stay
            // aligned. It follows the fragment's lifecycle, as the view it updates is kept.
            mNavbar.getNavbarHeightLiveData().observe(this, new Observer<Integer>() {
                @Override
                public void onChanged(Integer navbarHeight) {
                    int paddingTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true) + navbarHeight;
                    int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
                    int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);

                    mRecyclerView.setPadding(marginLeft, paddingTop, marginRight, mRecyclerView.getPaddingBottom());
                    UiUtilsExtKt.setMargins(viewCouponingEmptyView,
                            marginLeft,
                            paddingTop,
                            marginRight,
                            mRecyclerView.getPaddingBottom());
                }
            });
            mNavbar.setTitle(Languages.getSavedCoupons(), false);

            // Hides the menu button so the screen shows only a back button on the left.
            if (mMenuButton != null) {
                mMenuButton.setVisibility(View.GONE);
            }

            // The button style follows the transition type, and the click handler checks the same
            // condition again to pick the matching exit.
            CommonNavbarButton navbarButton = isCoverTransition() ?
                    CommonNavbarButton.createDetailsBackButton(getContext(), mSectionId)
                    : CommonNavbarButton.createBackButton(getContext(), mSectionId);

            mNavbar.addLeftButton(navbarButton, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isCoverTransition()) {
                        finishWithSwipeAnimation();
                    } else {
                        getActivity().finish();
                    }
                }
            });
            // Clears any right-side buttons, so no actions appear next to the title.
            mNavbar.removeRightButtons();

            mAdView.setInsetId(mSectionId + "mycoupons");
            mAdView.initializeAdBanner(mSectionId);

            // Ties the navbar's behaviour to this list's scrolling; it is registered once along
            // with the rest of the setup.
            attachNavbarToScroll(mRecyclerView);
            // First load of the favorites; onResume repeats this request whenever the screen comes
            // back.
            GBCouponingApiManager.getInstance(getContext()).getUserFavoriteCoupons(mSectionId,
                    getActivity(), true, this);

        }

        return viewParentView;

    }

    @Override
    public void onSuccessResponse(GBCouponingApiManager.RequestType requestType, GBCouponingResponse gbResponse, boolean isPerformingMoreResultRequest) {
        // Only a favorites response fills the list; entries that are not GBCoupon are skipped, and
        // a null list yields an empty one.
        if(requestType != null && requestType == GBCouponingApiManager.RequestType.GET_USER_FAVORITE_COUPONS && gbResponse != null) {
            List<GBCoupon> listCoupon = new ArrayList<>();
            if(gbResponse.getResponseListObjects() != null) {
                for (Object obj : gbResponse.getResponseListObjects()) {
                    if(obj instanceof GBCoupon) {
                        listCoupon.add((GBCoupon)obj);
                    }
                }
            }
            mRecyclerAdapter.addListData(listCoupon, true);
            // Hides the Gone Fishing cell and shows the list again, which undoes an earlier 410
            // state.
            mGoneFishingCell.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        // Runs after every success, including other request types, so the empty view always
        // matches the adapter's item count.
        updateEmptyListInfo();
    }

    @Override
    public void onFailedResponse(GBCouponingApiManager.RequestType requestType, GBCouponingResponse gbResponse) {
        GBLog.e(TAG, "onFailedResponse: " + requestType.name());

        // if HTTP error 410 => it's a "Gone Fishing" state
        if(gbResponse != null && gbResponse.getHttpResponseCode() == HttpURLConnection.HTTP_GONE) {
            processGoneFishingLayout();
        } else {
            updateEmptyListInfo();
        }
    }

    @Override
    public void onItemClick(View v, GBRecyclerViewIndicator gbRecyclerViewIndicator, int position) {
        // Clicks on rows without coupon data are ignored; the coupon id is passed to the details
        // screen as a string.
        if(gbRecyclerViewIndicator.getObjectData() != null && gbRecyclerViewIndicator.getObjectData() instanceof GBCoupon) {
            CouponingDetailsActivity.startActivityFromFavoriteCoupons(getContext(), mSectionId, String.valueOf(((GBCoupon) gbRecyclerViewIndicator.getObjectData()).getId()));
        }
    }

    /**
     * Shows the empty view when there is no adapter or it holds no items; before the view exists
     * this does nothing.
     */
    public void updateEmptyListInfo() {
        if(viewCouponingEmptyView != null) {
            if (mRecyclerAdapter == null || mRecyclerAdapter.getGBItemsCount() <= 0) {
                viewCouponingEmptyView.setVisibility(View.VISIBLE);
            } else {
                viewCouponingEmptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides both the list and the empty view, so only the Gone Fishing cell is visible.
     */
    private void processGoneFishingLayout() {
        mGoneFishingCell.initUI(getActivity(), 0, 0, mSectionId);
        mGoneFishingCell.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        viewCouponingEmptyView.setVisibility(View.GONE);
    }

    @Override
    public String getScreenTitleForAccessibility() {
        return Languages.getSavedCoupons();
    }

    @Override
    protected boolean isNavbarCollapsed() {
        // The navbar is always shown collapsed on this screen, whatever the scroll position.
        return true;
    }

    @Override
    protected boolean isDragEnabled() {
        // Disables drag on this screen, so it closes only through the navbar's back button.
        return false;
    }
}
