/*
 * Checks when HelpMessageDisplayController hands a help message to its display callback, with time
 * moved by Robolectric's main looper. The receive helper feeds one help code and title repeatedly
 * with an empty detail, pass idles the looper for a number of milliseconds, and mShown keeps each
 * shown "title/detail" string in order.
 */
package com.google.android.settings.future.biometrics.faceenroll;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpMessageDisplayControllerTest {

    private final List<String> mShown = new ArrayList<>();
    private final HelpMessageDisplayController mController =
            new HelpMessageDisplayController((title, detail) -> mShown.add(title + "/" + detail));

    @Before
    public void setUp() {
        // Gives every test the same wall-clock start, so the 1500 ms spans below are measured from
        // the same point.
        SystemClock.setCurrentTimeMillis(1785542400000L);
    }

    private void receive(int times, int code, String title) {
        for (int i = 0; i < times; i++) {
            mController.onHelpReceived(code, title, "");
        }
    }

    private static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void showsOnlyWhenTheNewestCodeHasFiveOfTheLastSeven() {
        receive(4, 3, "dark");
        assertEquals(0, mShown.size());
        receive(1, 3, "dark");
        assertEquals(Arrays.asList("dark/"), mShown);
        pass(1500);
        // One code 4 after five code 3s leaves the newest code with only one of the last seven, so
        // nothing new is expected.
        receive(1, 4, "close");
        assertEquals(1, mShown.size());
    }

    @Test
    public void dropsNewTextWithin1500MsAndSkipsIdenticalText() {
        receive(5, 3, "dark");
        pass(1499);
        receive(5, 4, "close");
        assertEquals(Arrays.asList("dark/"), mShown);
        pass(1);
        receive(1, 4, "close");
        pass(1500);
        // Another 1500 ms on, the same "close" text is expected to be skipped, so the list still
        // ends with a single "close/".
        receive(1, 4, "close");
        assertEquals(Arrays.asList("dark/", "close/"), mShown);
    }

    @Test
    public void preparedMessageWaitsForTheRestOf1500Ms() {
        receive(5, 3, "dark");
        pass(400);
        mController.prepareMessage("center", "");
        // 400 + 1099 = 1499 ms since "dark" was shown, one short of 1500, so "center" is still
        // held back; one more millisecond releases it.
        pass(1099);
        assertEquals(1, mShown.size());
        pass(1);
        assertEquals(Arrays.asList("dark/", "center/"), mShown);
    }
}
