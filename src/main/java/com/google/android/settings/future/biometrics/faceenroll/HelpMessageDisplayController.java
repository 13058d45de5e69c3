/*
 * Debounces enrollment help messages before they reach a single Listener. onHelpReceived keeps the
 * last seven help codes in a sliding window pre-filled with 0. It shows a message only when its
 * code fills at least five of those slots, the text differs from what is shown, and the current
 * message has been up for 1500 ms. prepareMessage schedules a message on the main-thread handler
 * for when that minimum time runs out. display is used by both paths and cancels anything pending,
 * so the newest text wins.
 */
package com.google.android.settings.future.biometrics.faceenroll;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class HelpMessageDisplayController {

    private static final int DEFAULT_MESSAGE_DISPLAY_DURATION_MS = 1500;
    /**
     * The window size. With NUM_REQUIRED at 5, a code must make up 5 of the last 7 entries to be
     * shown.
     */
    private static final int MESSAGE_BUFFER_SIZE = 7;
    private static final int NUM_REQUIRED = 5;

    private final Listener mListener;

    private final ArrayDeque<Integer> mHelpCodeBuffer
            = new ArrayDeque<>(MESSAGE_BUFFER_SIZE);

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private long mDisplayStartTimeMs = 0;

    private CharSequence mHelpTitle;
    private CharSequence mHelpDetail;

    HelpMessageDisplayController(Listener listener) {
        mListener = listener;
        // Pre-filling with 0 makes early codes compete against a window of zeros. A new code X
        // shows only on its fifth consecutive arrival, when the window holds 0, 0, X, X, X, X, X.
        for (int i = 0; i < MESSAGE_BUFFER_SIZE; i++) {
            mHelpCodeBuffer.addLast(0);
        }
    }

    void onHelpReceived(int msgId, CharSequence helpTitle, CharSequence helpDetail) {
        // The oldest code goes out and the newest comes in, so the window always holds exactly
        // seven entries.
        mHelpCodeBuffer.removeFirst();
        mHelpCodeBuffer.addLast(msgId);

        Pair<Integer, Integer> commonMsg = countMostCommon(mHelpCodeBuffer);
        int mostCommonMsg = commonMsg.first;
        int mostCount = commonMsg.second;

        if (mostCommonMsg == msgId && mostCount >= NUM_REQUIRED) {
            maybeDisplay(helpTitle, helpDetail);
        }
    }

    /**
     * Replaces any pending message and delays the new one by what is left of the 1500 ms minimum.
     * For example, a message shown 400 ms ago gives a delay of 1100 ms. When nothing has been
     * shown yet the start time is 0, so the delay is 0.
     */
    void prepareMessage(CharSequence helpTitle, CharSequence helpDetail) {
        mHandler.removeCallbacksAndMessages(null);
        long stillRequiredDelayMs = Math.max(
                DEFAULT_MESSAGE_DISPLAY_DURATION_MS - (System.currentTimeMillis() - mDisplayStartTimeMs), 0 /* minimum */);
        mHandler.postDelayed(
                new DisplayMessageRunnable(new WeakReference<>(this), helpTitle, helpDetail),
                stillRequiredDelayMs);
    }

    /**
     * Restarts the minimum display time without changing the shown text.
     */
    void refreshDisplayStartTime() {
        mDisplayStartTimeMs = System.currentTimeMillis();
    }

    /**
     * Counts each code and returns the most frequent one with its count. The collection here is
     * never empty, because the window is always full.
     */
    private static Pair<Integer, Integer> countMostCommon(Collection<Integer> collection) {
        ArrayMap<Integer, Integer> counts = new ArrayMap<>();

        for (Integer item : collection) {
            counts.merge(item, 1, Integer::sum);
        }

        Map.Entry<Integer, Integer> entry = Collections.max(counts.entrySet(), Map.Entry.comparingByValue());
        return Pair.create(entry.getKey(), entry.getValue());
    }

    /**
     * An identical title and detail is ignored. A new message that arrives within 1500 ms of the
     * last display is dropped, not queued.
     */
    private void maybeDisplay(CharSequence helpTitle, CharSequence helpDetail) {
        if (!TextUtils.equals(mHelpTitle, helpTitle)
                || !TextUtils.equals(mHelpDetail, helpDetail)) {
            if (System.currentTimeMillis() - mDisplayStartTimeMs
                    >= DEFAULT_MESSAGE_DISPLAY_DURATION_MS) {
                display(helpTitle, helpDetail);
            }
        }
    }

    /**
     * Cancels any delayed message first so it cannot replace this one later. It also records the
     * start time that maybeDisplay and prepareMessage use.
     */
    final void display(CharSequence helpTitle, CharSequence helpDetail) {
        mHandler.removeCallbacksAndMessages(null);
        mDisplayStartTimeMs = System.currentTimeMillis();
        mHelpTitle = helpTitle;
        mHelpDetail = helpDetail;
        mListener.onDisplay(helpTitle, helpDetail);
    }

    interface Listener {
        void onDisplay(CharSequence helpTitle, CharSequence helpDetail);
    }

    /**
     * Holds the controller weakly, so a pending post does not keep it alive. If the controller has
     * been collected, run does nothing.
     */
    static class DisplayMessageRunnable implements Runnable {

        private WeakReference<HelpMessageDisplayController> mControllerRef;
        private CharSequence mHelpTitle;
        private CharSequence mHelpDetail;

        DisplayMessageRunnable(WeakReference<HelpMessageDisplayController> controllerRef,
                CharSequence helpTitle, CharSequence helpDetail) {
            mControllerRef = controllerRef;
            mHelpTitle = helpTitle;
            mHelpDetail = helpDetail;
        }

        @Override
        public void run() {
            if (mControllerRef.get() != null) {
                mControllerRef.get().display(mHelpTitle, mHelpDetail);
            }
        }
    }
}
