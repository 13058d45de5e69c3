/* Stand-in for setupcompat's FooterBarMixin (an outside library not fetched here). */
package com.google.android.setupcompat.template;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/** The bar at the bottom of a setup layout that holds its footer buttons. */
public class FooterBarMixin {

    private final LinearLayout mBar;
    private FooterButton mSecondaryButton;
    private boolean mRemoveFooterBarWhenEmpty = true;

    public FooterBarMixin(ViewGroup layout) {
        mBar = new LinearLayout(layout.getContext());
        mBar.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        mBar.setVisibility(View.GONE);
        layout.addView(mBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setRemoveFooterBarWhenEmpty(boolean remove) {
        mRemoveFooterBarWhenEmpty = remove;
        updateBarVisibility();
    }

    public void setSecondaryButton(FooterButton button) {
        // Clears the bar first, so it holds only the latest secondary button; this stub has no
        // primary button.
        mBar.removeAllViews();
        mSecondaryButton = button;
        mBar.addView(button.createView(mBar.getContext()));
        updateBarVisibility();
    }

    public FooterButton getSecondaryButton() {
        return mSecondaryButton;
    }

    private void updateBarVisibility() {
        mBar.setVisibility(mRemoveFooterBarWhenEmpty && mBar.getChildCount() == 0
                ? View.GONE : View.VISIBLE);
    }
}
