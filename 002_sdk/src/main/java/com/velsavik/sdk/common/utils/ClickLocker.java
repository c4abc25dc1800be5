/*
 * Rejects a repeat of the same tag within diff milliseconds of the last accepted click.
 */
package com.velsavik.sdk.common.utils;

public class ClickLocker {

    private String mTag = "";
    private long mLastClickTime;
    private long diff = 1000L;

    public ClickLocker() {
    }

    public void setDiff(long diff) {
        this.diff = diff;
    }

    public boolean allowClick(String tag) {
        long time = System.currentTimeMillis();
        // With diff 1000, clicks are accepted at 0, rejected at 800 and accepted at 1001. Rejected
        // clicks do not move the window, and a different tag always passes.
        if (mTag.equals(tag) && time - mLastClickTime <= diff) {
            return false;
        }
        mTag = tag;
        mLastClickTime = time;

        return true;
    }

    public ClickLocker(long diff) {
        this.diff = diff;
    }
}
