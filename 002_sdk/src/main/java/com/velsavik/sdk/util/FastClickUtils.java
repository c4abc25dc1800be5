/*
 * Debounces clicks using static state shared by all callers, so the check applies across the whole
 * process rather than per view.
 */
package com.velsavik.sdk.util;

public class FastClickUtils {
  private static long lastClickTime;

  // 需要屏蔽的时间间隔
  private static long minIntervalMillis = 1000;

  // 短时间内相同按钮点击标志
  private static int lastClickId = -1;

  public static boolean isFastDoubleClick() {
    return isFastDoubleClick(-1, minIntervalMillis);
  }

  /**
   * 防止按钮短文件内多次点击
   *
   * @param btnId    按钮id
   * @param timeline 时间间隔（毫秒）
   * @return false:有效点击，true：非有效点击
   */
  public static boolean isFastDoubleClick(int btnId, long timeline) {
    long time = System.currentTimeMillis();
    long timeD = time - lastClickTime;
    Logger.info("time: " + time + "\nlastClickTime: " + lastClickTime + "\ntimeD: " + timeD);
    // A click is valid when it is on a different button, is the first click, or comes at least
    // timeline ms after the last valid click. Rejected clicks do not move lastClickTime. For
    // example, with a timeline of 1000, clicks at 0 and 600 on the same id return false and then
    // true.
    if (lastClickId != btnId || lastClickTime <= 0 || timeD >= timeline) {
      lastClickTime = time;
      lastClickId = btnId;
      return false;
    }

    Logger.verbose("isFastDoubleClick: 短时间内按钮多次触发");
    return true;
  }
}
