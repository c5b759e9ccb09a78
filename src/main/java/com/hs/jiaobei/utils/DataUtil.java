/*
 * Builds the seven dates of the current Monday-to-Sunday week for the reminder code.
 * getTimeInterval finds the Monday and the Sunday around a date and formats both as text. getWeeks
 * parses them back into midnight dates and fills in the days between.
 */
package com.hs.jiaobei.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DataUtil {
    private static String getTimeInterval(Date date, SimpleDateFormat simpleDateFormat) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Sunday first steps back to Saturday, so it stays in the week that began the Monday
        // before rather than the next week.
        if (Calendar.SUNDAY == cal.get(Calendar.DAY_OF_WEEK)) {
            cal.add(Calendar.DATE, -1); //星期日特殊处理
        }
        cal.setFirstDayOfWeek(Calendar.MONDAY);//设置一个星期的第一天，按中国的习惯，星期一为第一天
        // With Monday as the first day, adding MONDAY - day lands on Monday. For example,
        // Wednesday (4) moves 2 - 4 = -2 days.
        int day = cal.get(Calendar.DAY_OF_WEEK);//获得当天是一个星期中的第几天
        //根据日历的规则，对给定的日历字段添加或减去指定的时间量
        cal.add(Calendar.DATE, cal.getFirstDayOfWeek() - day);//从当前天减去 day -1个值，就是星期一
        String imptimeBegin = simpleDateFormat.format(cal.getTime());
        cal.add(Calendar.DATE, 6);//加六天,到星期天
        String imptimeEnd = simpleDateFormat.format(cal.getTime());
        // The two formatted dates are joined by a comma, which getWeeks splits on.
        return imptimeBegin + "," + imptimeEnd;
    }

    /**
     * 获取周日期
     */
    public static List<Date> getWeeks() {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String weekTime = getTimeInterval(new Date(), format);

            String[] split = weekTime.split(",");
            String imptimeBegin = split[0];
            String imptimeEnd = split[1];

            Date first = format.parse(imptimeBegin);
            Date second = format.parse(imptimeEnd);
            List<Date> list = new ArrayList<Date>();
            list.add(first);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(first);
            Calendar calSce = Calendar.getInstance();
            calSce.setTime(second);
            // Parsed "yyyy-MM-dd" dates fall at midnight, so stepping one day at a time from
            // Monday until Sunday gives 7 entries, index 0 Monday through 6 Sunday.
            while (second.after(calendar.getTime())) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                list.add(calendar.getTime());
            }
            return list;
        }catch (Exception e){
            return null;
        }
    }
}
