/* Stand-in for setupdesign's GlifLayout (an outside library not fetched here). */
package com.google.android.setupdesign;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.setupcompat.template.FooterBarMixin;

/**
 * A vertical layout that shows a header and a description above the children its layout file
 * gives it, and a footer bar below them once {@link FooterBarMixin} is asked for.
 */
public class GlifLayout extends LinearLayout {

    private final TextView mHeaderTextView;
    private final TextView mDescriptionTextView;
    private FooterBarMixin mFooterBarMixin;

    public GlifLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        final int padding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        mHeaderTextView = new TextView(context);
        mHeaderTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        mHeaderTextView.setPadding(padding, padding, padding, 0);
        addView(mHeaderTextView);
        mDescriptionTextView = new TextView(context);
        mDescriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mDescriptionTextView.setPadding(padding, padding / 2, padding, padding / 2);
        addView(mDescriptionTextView);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public TextView getHeaderTextView() {
        return mHeaderTextView;
    }

    public TextView getDescriptionTextView() {
        return mDescriptionTextView;
    }

    public void setHeaderText(CharSequence text) {
        mHeaderTextView.setText(text);
    }

    public void setDescriptionText(CharSequence text) {
        mDescriptionTextView.setText(text);
    }

    /** Returns the layout's mixin of the given type; this layout knows {@link FooterBarMixin}. */
    public <T> T getMixin(Class<T> type) {
        if (type != FooterBarMixin.class) {
            return null;
        }
        if (mFooterBarMixin == null) {
            mFooterBarMixin = new FooterBarMixin(this);
        }
        return type.cast(mFooterBarMixin);
    }
}
