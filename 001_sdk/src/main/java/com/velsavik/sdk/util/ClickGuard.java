/*
 * Rejects repeated clicks using process-wide static state that holds the time and id of the last
 * accepted click.
 */
package com.velsavik.sdk.util;

/**
 * 防止按钮短时间内多次点击
 */
public class ClickGuard {

    private static long lastClickTime = 0;
    /**
     * 快速点击的最小间隔毫秒
     */
    private static long minClickInterval = 1000;
    /**
     * 快速点击的按钮id
     */
    private static int lastClickId = -1;

    /**
     * 是否快速点击事件
     *
     * @return
     */
    public static boolean isFastDoubleClick() {
        // Uses id -1 with the 1000 ms default interval.
        return checkFastDoubleClick(-1, minClickInterval);
    }

    /**
     * 检测快速多次点击事件
     *
     * @param viewId      按钮id，用于区分按钮点击多次
     * @param timeSpanout 间隔毫秒数
     * @return
     */
    public static boolean checkFastDoubleClick(int viewId, long timeSpanout) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        GoatLog.info("time: " + time + "\n" +
                "lastClickTime: " + lastClickTime + "\n" +
                "timeD: " + timeD);
        // A click counts as repeated only when it has the same id as the last accepted click and
        // arrives within the interval. For example, last at 5000 ms and now 5600 ms with a 1000 ms
        // interval gives 600 < 1000, so the result is true. A first call or a different id passes.
        if (lastClickId == viewId && lastClickTime > 0 && timeD < timeSpanout) {
            GoatLog.verbose("isFastDoubleClick: 短时间内按钮多次触发");
            return true;
        }
        // Only accepted clicks update the state, so a burst of rejected clicks does not extend the
        // window.
        lastClickTime = time;
        lastClickId = viewId;
        return false;
    }
}
