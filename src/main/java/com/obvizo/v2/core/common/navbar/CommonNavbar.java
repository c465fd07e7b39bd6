/*
 * Horizontal bar laid out as a row of left buttons, a title that takes the remaining width, and a
 * row of right buttons. It reports its own height through LiveData whenever its size changes, so
 * other views can follow it.
 */
package com.obvizo.v2.core.common.navbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;

/** The bar on top of a screen: buttons on the left, the title, buttons on the right. */
public class CommonNavbar extends LinearLayout {
    private final LinearLayout mLeftButtons;
    private final TextView mTitle;
    private final LinearLayout mRightButtons;
    private final MutableLiveData<Integer> mNavbarHeight = new MutableLiveData<>();

    public CommonNavbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        mLeftButtons = new LinearLayout(context);
        mTitle = new TextView(context);
        mTitle.setTextSize(18);
        mRightButtons = new LinearLayout(context);
        addView(mLeftButtons);
        // Width 0 with weight 1 gives the title all the space the button rows leave, which keeps
        // the right row at the far edge.
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mRightButtons);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Set during layout on the main thread, so observers receive every height, including the
        // first one.
        mNavbarHeight.setValue(h);
    }

    public LiveData<Integer> getNavbarHeightLiveData() {
        return mNavbarHeight;
    }

    public void setTitle(String title, boolean animated) {
        mTitle.setText(title);
        // Fades the new title in from fully transparent.
        if (animated) {
            mTitle.setAlpha(0f);
            mTitle.animate().alpha(1f);
        }
    }

    public void addLeftButton(CommonNavbarButton button, View.OnClickListener listener) {
        button.setOnClickListener(listener);
        mLeftButtons.addView(button);
    }

    public void removeRightButtons() {
        mRightButtons.removeAllViews();
    }
}
