/*
 * Keeps weekly attendance reminders in a calendar the app owns in the system calendar, found by
 * its package name. setClockDate clears that calendar's events and then writes one event with an
 * alert for every time of every reminder model. cancelClockDate only clears them, and
 * queryClockByStartTime checks whether the event for a model's first time exists. A reminder's
 * date is the entry of DataUtil.getWeeks() at the model's week index, and its minute is the stored
 * time plus the model's min offset. dataChanged compares two model lists through their Gson JSON
 * text.
 */
package com.hs.jiaobei.utils;

import android.Manifest;
import android.content.Context;

import com.google.gson.Gson;
import com.hs.jiaobei.R;
import com.hs.jiaobei.model.AttendanceRemindModel;
import com.lorbera.framework.runtimepermissions.PermissionsManager;
import com.lorbera.framework.utils.TLog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 系统日历的工具类
 */
public class CalendarHelper {

	static String TAG_LOG = "CalendarHelper";

	public static boolean queryClockByStartTime(Context context, AttendanceRemindModel calendarModel) {

		// Both read and write calendar permission are needed; without them this returns false and
		// never queries the provider.
		if(!isHasCalendarAllPermissions(context)){
			TLog.i(TAG_LOG,"cancelClockDate 没有日历权限");
			return false;
		}
		
		TLog.i(TAG_LOG, "queryClockByStartTime()");

		String packageName = context.getPackageName();

		long calendarId = CalendarUtil
                .queryCalendarAccountsByCalendarsName(context, packageName);

		// A negative id means no calendar is named after the package, so no reminder can exist
		// yet.
		if (calendarId < 0) {
			return false;
		}
		// 设置要反复签到的日期
		Integer week = calendarModel.getWeek();

		// week indexes the current week's seven-day list, where 0 is Monday and 6 is Sunday.
		Date sichiDay = DataUtil.getWeeks().get(week);

		// 设置提前的提醒时间
		Integer min = calendarModel.getMin();

		String[] times = calendarModel.getTimes();

		if (times.length == 0) {
			return false;
		}

		// Only the model's first time is looked up, and it must split on ':' into hour and minute.
		String[] firsttimes = times[0].split(":");

		int signHour = Integer.parseInt(firsttimes[0]);
		// This computes the start exactly as setClockDate does. For example, "08:50" with min 15
		// gives 65 minutes, which folds to 9:05.
		int signMin = Integer.parseInt(firsttimes[1]) + min;
		if (signMin >= 60) {
			signMin = signMin - 60;
			signHour = signHour + 1;
		}
        Calendar signCalendar = Calendar.getInstance();
		signCalendar.setTime(sichiDay);
		signCalendar.set(Calendar.HOUR_OF_DAY, signHour);
		signCalendar.set(Calendar.MINUTE, signMin);
		signCalendar.set(Calendar.SECOND, 0);

		// This matches only an event whose DTSTART equals this millisecond value, which is the
		// begin time setClockDate stored for the same model and time.
		return CalendarUtil
				.queryCalendarEventRemindByCalendarIdAndBeginTime(context, calendarId, signCalendar.getTime().getTime());
	}

    // 设置考勤提醒
    public static boolean setClockDate(Context context, List<AttendanceRemindModel> calendarModels) {

        TLog.i(TAG_LOG, "setClockDate()");

        // A null or empty list returns false before the calendar is touched, so existing reminders
        // stay in place.
        if (calendarModels == null || calendarModels.size() == 0) {
            return false;
        }

        try {
            String packageName = context.getPackageName();
            String appName = context.getResources().getString(R.string.app_name);
            // 查询 日历账户是否存在，不存在就创建
            long calendarId = CalendarUtil.queryCalendarAccountsByCalendarsName(context, packageName);

            // The new calendar's NAME is the package name, which is the key every later lookup
            // uses.
            if (calendarId < 0) {
                // 不存在就创建
                calendarId = CalendarUtil.addCalendarAccount(context, packageName, appName, "考勤打卡提醒");
            }

            // addCalendarAccount returns -1 when the insert fails.
            if (calendarId < 0) {
                return false;
            }

            // 删除该账户下的所有事件
            int rows = CalendarUtil.deleteAllCalendarEventByCalendarId(context, calendarId, null);
            // Clearing the calendar first makes each call replace the whole reminder set instead
            // of adding duplicates.
            TLog.i(TAG_LOG, "delete rows: " + rows);

            String title = "考勤提醒，不要忘记打卡哦！<" + context.getResources().getString(R.string.app_name) + ">";

            // The week list is computed once, so every model in this call resolves against the
            // same Monday-to-Sunday week.
            List<Date> weekList = DataUtil.getWeeks();
            for (AttendanceRemindModel calendarModel : calendarModels) {
                // 设置要反复签到的日期
                Integer week = calendarModel.getWeek();

                Date attenDate = weekList.get(week);

                // 设置提前的提醒时间
                Integer min = calendarModel.getMin();

                String[] times = calendarModel.getTimes();
                for (String time : times) {
                    String[] firsttimes = time.split(":");
                    int hour = Integer.parseInt(firsttimes[0]);
                    // Same one-hour carry as in queryClockByStartTime, so both methods arrive at
                    // identical begin times.
                    int temp = Integer.parseInt(firsttimes[1]) + min;
                    if (temp >= 60) {
                        temp = temp - 60;
                        hour = hour + 1;
                    }

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(attenDate);
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, temp);
                    calendar.set(Calendar.SECOND, 0);
                    long beginTime = calendar.getTime().getTime();

                    // Minutes below 10 get a leading zero, so hour 9 and minute 5 show as 9:05.
                    String description = "打卡时间 " + hour + ":" + (temp < 10 ? "0" + temp : temp);

                    // Begin and end are equal, and min is passed again as the alert lead time.
                    // "08:50" with min 15 therefore starts at 9:05 and alerts 15 minutes earlier,
                    // at 8:50.
                    CalendarUtil.addCalendarEventRemind(context, calendarId,
                            title, description, beginTime, beginTime, min, null);
                }
            }

            TLog.i(TAG_LOG, "setClockDate success");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            TLog.i(TAG_LOG, "setClockDate Exception ：" + e.getMessage());
            return false;
        }
    }

	// 撤销考勤提醒调用
	public static void cancelClockDate(Context context) {
		// Without both calendar permissions this only logs and returns.
		if(!isHasCalendarAllPermissions(context)){
			TLog.i(TAG_LOG,"cancelClockDate 没有日历权限");
			return;
		}
		
		long calendarId = CalendarUtil
                .queryCalendarAccountsByCalendarsName(context, context.getPackageName());

		if (calendarId < 0) {
			TLog.i(TAG_LOG, "cancelClockDate 日历账户不存在");
			return;
		}
		
		// Removes every event in the app's calendar but keeps the calendar itself, so setClockDate
		// can reuse it.
		int rows = CalendarUtil.deleteAllCalendarEventByCalendarId(context, calendarId, null);
		TLog.i(TAG_LOG, "cancelClockDate rows: " + rows);
	}

	// 先后两次数据是否不同
	public static boolean dataChanged(List<AttendanceRemindModel> attendanceRemindModelList, List<AttendanceRemindModel> attendanceRemindModelList2) {
		// When both lists are null or empty they count as unchanged. Otherwise both are serialized
		// to JSON and compared as text, so element order and every field affect the result.
		if ((attendanceRemindModelList != null && attendanceRemindModelList.size() != 0)
				|| (attendanceRemindModelList2 != null && attendanceRemindModelList2.size() != 0)) {

			String json1 = new Gson().toJson(attendanceRemindModelList);
			String json2 = new Gson().toJson(attendanceRemindModelList2);

			if (json1 == null && json2 == null){
				return false;
			}
			boolean remove = !json1.equals(json2);
			return remove;
		}
		return false;
	}

    /**
     * 判断日历权限
     */
    private static boolean isHasCalendarAllPermissions(Context context) {
		// Returns true only when both permissions are held; holding just one of them is not
		// enough.
		String[] permission = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
		return PermissionsManager.getInstance().hasAllPermissions(context, permission);
	}
}
