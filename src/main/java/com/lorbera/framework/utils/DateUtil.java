/*
 * Formats epoch-millisecond timestamps, and today's date, into strings with SimpleDateFormat in
 * the default locale and time zone; a null timestamp gives an empty string.
 */
package com.lorbera.framework.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

  public static String timestampToDate(Long timestamp, String pattern) {
    if (timestamp == null) {
      return "";
    }

    SimpleDateFormat sdf = new SimpleDateFormat(pattern);

    return sdf.format(new Date(timestamp));
  }

  /**
   * @return 当前日期
   */
  public static String getTodayDateStr() {
    SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");

    return simpleDateFormat.format(new Date());
  }
}
