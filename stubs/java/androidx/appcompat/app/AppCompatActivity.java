/* Stand-in for androidx.appcompat.app.AppCompatActivity (an outside library not fetched here). */
package androidx.appcompat.app;

import android.app.Activity;

import androidx.activity.OnBackPressedDispatcher;

/** An Activity whose back press goes through an {@link OnBackPressedDispatcher}. */
public class AppCompatActivity extends Activity {

    private final OnBackPressedDispatcher mOnBackPressedDispatcher =
            new OnBackPressedDispatcher(AppCompatActivity.super::onBackPressed);

    public final OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return mOnBackPressedDispatcher;
    }

    @Override
    public void onBackPressed() {
        mOnBackPressedDispatcher.onBackPressed();
    }
}
