package com.lorbera.framework.utils;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobstat.StatService;

import java.util.Map;

/**
 * Static wrapper over StatService; every method passes its arguments on unchanged.
 */
public class BaiduAnalyse {

  /**
   * Read only by init(); changing channel or key later has no effect until init() runs again.
   */
  public static String appChannel = "trunk";      // 渠道名称
  public static String appKey = "YOUR_BAIDU_APP_KEY";  // 应用 key

  /**
   * Call before recording pages or events so they carry this channel and key.
   */
  public static void init(Context context) {
    StatService.setAppChannel(context, appChannel, true);
    StatService.setAppKey(appKey);
  }

  /**
   * Pair with pageEnd() using the same page name so the time on the page can be measured.
   */
  public static void pageStart(Context context, String page) {
    StatService.onPageStart(context, page);
  }

  public static void pageEnd(Context context, String page) {
    StatService.onPageEnd(context, page);
  }

  /**
   * 一次性数据统计（ 可携带数据）
   *
   * @param context 上下文
   * @param event   事件id，在mtj网站上生成
   *                {@link <a href="https://mtj.baidu.com/">评估与采购App版</a> }
   * @param named   变量名字
   * @param value   变量值
   */

  public static void event(Context context, String event, String named, int value,
      Map<String, String> target) {
    StatService.onEvent(context, event, named, value, target);
  }

  /**
   * 一次性数据统计（不可携带数据）
   *
   * @param context 上下文
   * @param event   事件id，在mtj网站上生成{@link <a href="https://mtj.baidu.com/">评估与采购App版</a>}
   *                重要：如何来标记重要的事件？
   * @param named   变量名字
   *                重要：这个字段非常重要，可通过指定该字段来标识被操作对象。此外，主要的统计功能，如 路径分析、广告监测、日志分析、转化率(目标流程分析)、细分属性 等，均由该参来
   *                ，所以，使用他们之前，应该想好这个字段背后所代表的意义。
   */

  public static void event(Context context, String event, String named) {
    StatService.onEvent(context, event, named);
  }

  /**
   * 动作时间统计 (一行代码的方式，不可指定事件id)
   *
   * @param context  上下文
   * @param action   操作行为
   * @param named    操作对象
   * @param duration 持续时长
   */

  public static void eventDuration(Context context, String action, String named, long duration) {
    StatService.onEventDuration(context, action, named, duration);
  }

  /**
   * 动作时间统计( 可携带数据，一行代码的方式，不可指定事件id)
   *
   * @param context  上下文
   * @param action   操作行为
   * @param duration 持续时长
   * @param named    操作对象
   * @param target   附加属性
   */

  public static void eventDuration(Context context, String action, String named, long duration,
      Map<String, String> target) {
    StatService.onEventDuration(context, action, named, duration, target);
  }

  /**
   * Pair with eventEnd() using the same event and named values; the time between the two calls is
   * the recorded duration.
   */
  public static void eventStart(Context context, String event, String named) {
    StatService.onEventStart(context, event, named);
  }

  public static void eventEnd(Context context, String event, String named) {
    StatService.onEventEnd(context, event, named);
  }

  public static void eventEnd(Context context, String event, String named,
      Map<String, String> target) {
    StatService.onEventEnd(context, event, named, target);
  }

  /**
   * Call from the activity's own onResume and onPause so visits are tracked.
   */
  public static void onResume(Activity activity) {
    StatService.onResume(activity);
  }

  public static void onPause(Activity activity) {
    StatService.onPause(activity);
  }

}
