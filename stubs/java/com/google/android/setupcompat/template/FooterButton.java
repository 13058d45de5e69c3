/* Stand-in for setupcompat's FooterButton (an outside library not fetched here). */
package com.google.android.setupcompat.template;

import android.content.Context;
import android.view.View;
import android.widget.Button;

/** A button of the footer bar: its text, click listener, type and style. */
public final class FooterButton {

    private final CharSequence mText;
    private final View.OnClickListener mListener;
    private final int mButtonType;
    private final int mTheme;
    private Button mButton;

    private FooterButton(CharSequence text, View.OnClickListener listener, int buttonType,
            int theme) {
        mText = text;
        mListener = listener;
        mButtonType = buttonType;
        mTheme = theme;
    }

    /** Makes the view that shows this button, in the given style. */
    Button createView(Context context) {
        // The theme goes in as the Button's default style resource.
        mButton = new Button(context, null, 0, mTheme);
        mButton.setText(mText);
        mButton.setOnClickListener(mListener);
        mButton.setTag(mButtonType);
        return mButton;
    }

    /**
     * If createView has not yet made the view, the visibility is dropped rather than kept.
     */
    public void setVisibility(int visibility) {
        if (mButton != null) {
            mButton.setVisibility(visibility);
        }
    }

    /** Builds a {@link FooterButton}. */
    public static final class Builder {
        private final Context mContext;
        private CharSequence mText;
        private View.OnClickListener mListener;
        private int mButtonType;
        private int mTheme;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setText(int textResId) {
            mText = mContext.getText(textResId);
            return this;
        }

        public Builder setListener(View.OnClickListener listener) {
            mListener = listener;
            return this;
        }

        public Builder setButtonType(int buttonType) {
            mButtonType = buttonType;
            return this;
        }

        public Builder setTheme(int theme) {
            mTheme = theme;
            return this;
        }

        public FooterButton build() {
            return new FooterButton(mText, mListener, mButtonType, mTheme);
        }
    }
}
