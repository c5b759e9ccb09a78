/*
 * Wraps the system calendar content provider for a device-local calendar. It finds or creates a
 * calendar by name, inserts events that carry one alert reminder, looks up events by calendar and
 * start time, and deletes events. The provider URIs are chosen once in the static block and shared
 * by every method. Callers first get a calendar id, which is negative when none exists, and pass
 * it to the event methods. addCalendarEventRemind inserts the event and then its reminder, and
 * reports which step failed through an optional listener. Several query methods do nothing but log
 * the rows they read.
 */
package com.hs.jiaobei.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;

import com.hs.jiaobei.R;

import java.util.TimeZone;

/**
 * 系统日历的工具类
 */
public class CalendarUtil {
	static String TAG = "CalendarUtil";
	
	/**
	 * ACCOUNT_TYPE_LOCAL keeps the calendar on the device rather than tying it to a synced
	 * account. The same type is used both as a column value and in the sync-adapter URI.
	 */
	private static String CALENDARS_ACCOUNT_TYPE = CalendarContract.ACCOUNT_TYPE_LOCAL;

	/**
	 * These hold empty strings until the static block below fills all three provider URIs.
	 */
	private static String calanderURL = "";
	private static String calanderEventURL = "";
	private static String calanderRemiderURL = "";

	static {
		// From FROYO on, the com.android.calendar authority is used; older releases use the
		// shorter "calendar" authority.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			calanderURL = "content://com.android.calendar/calendars";
			calanderEventURL = "content://com.android.calendar/events";
			calanderRemiderURL = "content://com.android.calendar/reminders";
		} else {
			calanderURL = "content://calendar/calendars";
			calanderEventURL = "content://calendar/events";
			calanderRemiderURL = "content://calendar/reminders";
		}
	}
	
	// 查询系统所有的日历账户
	public static void queryAllCalendarAccounts(Context context) {
		ContentResolver calendarAccunt = context.getContentResolver();
		Cursor cur = null;
		// Rows come back ordered by access level, from lowest to highest.
		String orderBy = "calendar_access_level ASC ";
		cur = calendarAccunt.query(Uri.parse(calanderURL), null, null, null, orderBy);
		if (cur == null){
			if (cur != null) {
				cur.close();
			}
			return;
		}

		try {
		    // Logs id, name, account and display name for every calendar; nothing is returned.
		    if (cur.moveToFirst()) {
		        do {
		        	int calId = cur.getInt(cur.getColumnIndex(CalendarContract.Calendars._ID));
		        	String name = cur.getString(cur.getColumnIndex(CalendarContract.Calendars.NAME));
					String account_type = cur.getString(cur.getColumnIndex(CalendarContract.Calendars.ACCOUNT_TYPE));
					String account_name = cur.getString(cur.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME));
					String calendar_display_name = cur.getString(cur.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));
		        	
		        	Log.i(TAG, "queryAllCalendarAccounts \nid: "+calId
							+"\nname:"+name
							+"\naccount_type:"+account_type
							+"\naccount_name:"+account_name
							+"\ncalendar_display_name:"+calendar_display_name);
		        } while (cur.moveToNext());
		    }

		} finally {
            if (cur != null) {
                cur.close();
            }
        }
	}


	// 查询系统所有的日历账户中含有“指定名称”的日历账户
	public static int queryCalendarAccountsByCalendarsName(Context context, String _name) {
		ContentResolver calendarAccunt = context.getContentResolver();
		Cursor cur = null;
		String orderBy = "calendar_access_level ASC ";
		// NAME must equal _name exactly; it is passed as a bound argument. The ascending
		// access-level order decides which row is first when several calendars share the name.
		cur = calendarAccunt.query(Uri.parse(calanderURL), null, CalendarContract.Calendars.NAME+"=?", new String[]{_name}, orderBy);
		if (cur == null){
			if (cur != null) {
				cur.close();
			}
			return -1;
		}

		try {
		    if (cur.moveToFirst()) {
		        do {
		        	int calId = cur.getInt(cur.getColumnIndex(CalendarContract.Calendars._ID));
		        	String name = cur.getString(cur.getColumnIndex(CalendarContract.Calendars.NAME));
					String account_name = cur.getString(cur.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME));
					String account_type = cur.getString(cur.getColumnIndex(CalendarContract.Calendars.ACCOUNT_TYPE));
					String calendar_display_name = cur.getString(cur.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME));

					Log.i(TAG, "queryCalendarAccountsByCalendarsName \nid: "+calId
							+"\naccount_type:"+account_type
							+"\nname:"+name
							+"\naccount_name:"+account_name
							+"\ncalendar_display_name:"+calendar_display_name);
		        	
		        	// Returns the first matching row's id, so the loop never reaches a second row.
		        	return calId;
		        } while (cur.moveToNext());
		    }

		} finally {
            if (cur != null) {
                cur.close();
            }
        }

		// -1 means either no calendar matched or the query gave no cursor, and callers treat any
		// negative id as "not found". The id is an int here, and callers widen it to long.
		return -1;
	}

	/**
	 * 查询 日历事件
	 * @param ctx
	 * @param calendarId
	 * @param beginTime
	 * @return
	 */

	public static boolean queryCalendarEventRemindByCalendarIdAndBeginTime(Context ctx, long calendarId, long beginTime) {
		ContentResolver cr = ctx.getContentResolver();
		// The calendar id and time are joined into the selection as plain numbers. DTSTART must
		// equal beginTime to the millisecond, so a start computed with different seconds finds
		// nothing.
		String selection = CalendarContract.Events.CALENDAR_ID + "=" + calendarId + 
				" and " + CalendarContract.Events.DTSTART +"="+beginTime;
		String orderBy = "calendar_access_level ASC ";
		Cursor mCursorDaily = cr.query(Uri.parse(calanderEventURL), null, selection, null, orderBy);
				
		if (mCursorDaily == null){
			if (mCursorDaily != null) {
				mCursorDaily.close();
			}
			return false;
		}
		
		int calId = -1;
        try {
			// The body returns on its first pass, so this loop works like an if: it yields true as
			// soon as one row exists.
			while (mCursorDaily.moveToFirst()) {
				calId = mCursorDaily.getInt(mCursorDaily.getColumnIndex(CalendarContract.Events._ID));
				long r_calendar_id = mCursorDaily.getInt(mCursorDaily.getColumnIndex(CalendarContract.Events.CALENDAR_ID));
				String r_title = mCursorDaily.getString(mCursorDaily.getColumnIndex(CalendarContract.Events.TITLE));
				Log.i(TAG, "queryCalendarEventRemindByCalendarIdAndBeginTime \nid: "+calId
								+"\ncalendarId:"+r_calendar_id
								+"\ntitle:"+r_title);
				return true;
			}
		} finally {
			if (mCursorDaily != null ) {
				mCursorDaily.close();
		    }
		}
        // Reached when the cursor is empty, meaning no event in that calendar starts at beginTime.
        return false;
	}

	/**
	 * 查询所有日历事件
	 * @param ctx
	 */
	public static void queryAllCalendarEvent(Context ctx) {
		ContentResolver cr = ctx.getContentResolver();
		String orderBy = "calendar_access_level ASC ";
		// Reads every event from every calendar on the device and only logs each event's id,
		// calendar id and title.
		Cursor mCursorDaily = cr.query(Uri.parse(calanderEventURL), null, null, null, orderBy);
		
		if (mCursorDaily == null){
			if (mCursorDaily != null) {
				mCursorDaily.close();
			}
			return;
		}
		
		
		int calId = -1;
        try {
			if (mCursorDaily.moveToFirst()) {
				do {
					calId = mCursorDaily.getInt(mCursorDaily.getColumnIndex(CalendarContract.Events._ID));
					long id = calId;
					long r_calendar_id = mCursorDaily.getInt(mCursorDaily.getColumnIndex(CalendarContract.Events.CALENDAR_ID));
					String r_title = mCursorDaily.getString(mCursorDaily.getColumnIndex(CalendarContract.Events.TITLE));
					
					
					Log.i(TAG, "\nid: "+id
									+"\ncalendarId:"+r_calendar_id
									+"\ntitle:"+r_title);
				} while (mCursorDaily.moveToNext());
			}
		} finally {
			if (mCursorDaily != null ) {
				mCursorDaily.close();
		    }
		}
	}

	// 查询所有日历事件
	public static void queryCalendarEvent(Context ctx) {
		ContentResolver cr = ctx.getContentResolver();
		String orderBy = "calendar_access_level ASC ";
		// Does the same full event scan and logging as queryAllCalendarEvent.
		Cursor mCursorDaily = cr.query(Uri.parse(calanderEventURL), null, null, null, orderBy);
		
		if (mCursorDaily == null){
			if (mCursorDaily != null) {
				mCursorDaily.close();
			}
			return;
		}
		
		
		int calId = -1;
        try {
			if (mCursorDaily.moveToFirst()) {
				do {
					calId = mCursorDaily.getInt(mCursorDaily.getColumnIndex(CalendarContract.Events._ID));
					long id = calId;
					long r_calendar_id = mCursorDaily.getInt(mCursorDaily.getColumnIndex(CalendarContract.Events.CALENDAR_ID));
					String r_title = mCursorDaily.getString(mCursorDaily.getColumnIndex(CalendarContract.Events.TITLE));
					
					
					Log.i(TAG, "\nid: "+id
									+"\ncalendarId:"+r_calendar_id
									+"\ntitle:"+r_title);
				} while (mCursorDaily.moveToNext());
			}
		} finally {
			if (mCursorDaily != null ) {
				mCursorDaily.close();
		    }
		}
	}

	/**
	 * 创建日历账户
	 * 
	 * @param ctx
	 * @param name
	 *            日历名称
	 * @param accountName
	 *            账户名
	 * @param calendarDisplayName
	 *            显示名称
	 */
	public static long addCalendarAccount(Context ctx, String name, String accountName, String calendarDisplayName) {
		// The calendar's time zone is the device default at the moment of creation.
		TimeZone timeZone = TimeZone.getDefault();
		ContentValues value = new ContentValues();
		value.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
		value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE);
		// 添加名称
		value.put(CalendarContract.Calendars.NAME, name);
		value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendarDisplayName);
		// 设置颜色
		value.put(CalendarContract.Calendars.CALENDAR_COLOR, ctx.getResources().getColor(R.color.global_color));
		// Owner access level lets the app insert and delete events in this calendar.
		value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
		value.put(CalendarContract.Calendars.OWNER_ACCOUNT, accountName);
		// 设置时区
		value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
		// SYNC_EVENTS and VISIBLE set to 1 keep the calendar's events stored and shown in calendar
		// apps.
		value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
		value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);
		value.put(CalendarContract.Calendars.VISIBLE, 1);
		// Only a sync adapter may insert into the calendars table, so the URI built below carries
		// that flag plus an account name and type, which must match the values put above.
		Uri calendarUri = Uri.parse(calanderURL);
		// 以同步适配器身份插入
		Uri uri = calendarUri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
				.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
				.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
				.build();
		Uri resultUri = ctx.getContentResolver().insert(uri, value);
		// The new row id is the last segment of the returned URI. A null result becomes -1, the
		// same "not found" value the name lookup returns.
		long id = (resultUri == null) ? -1 : ContentUris.parseId(resultUri);

		Log.i(TAG, "id: " + id);

		return id;
	}

	// 删除日历账户
	public static int deleteCalendarAccountByCalendarsName(Context context, String name) {
		Uri uri = Uri.parse(calanderURL);
		String selection = CalendarContract.Calendars.NAME+"=?";
		String[] selectionArgs = new String[]{name};
		// Deletes every calendar whose NAME equals name and returns how many rows went; 0 when
		// none matched.
		int delete = context.getContentResolver().delete(uri, selection, selectionArgs);
		
		Log.i(TAG, "delete: " + delete);
		
		return delete;
	}
	
	/**
	 * Callback for addCalendarEventRemind and deleteCalendarEventByCalendarsName; each call
	 * reports at most one of onFailed or onSuccess.
	 */
	public interface onCalendarRemindListener {
		
		enum Status {
			_CALENDAR_ERROR,
			_EVENT_ERROR,
			_REMIND_ERROR;
		}
		
		public void onFailed(Status error);
		
		void onSuccess();
	}
	
	/**
	 * 创建日历事件的提醒
	 * 
	 * @param calendarRemindListener 创建日历事件的回调
	 * @param mContext Context
	 * @param minutes 提前分钟
	 * @param begin 开始时间
	 */
	public static void addCalendarEventRemind(Context mContext, long calendarId,
                                              String title, String description,
                                              long begin, long end, int minutes,
                                              onCalendarRemindListener calendarRemindListener) {
		// The event has to exist first, because the reminder row points at the new event's id.
		Uri event = insertCalendarEvent(mContext, calendarId, title, description, begin, end);
		if (event==null){
			//添加日历事件失败直接返回
			if(calendarRemindListener!=null){
				calendarRemindListener.onFailed(onCalendarRemindListener.Status._EVENT_ERROR);
			}
			return;
		}
		// The event id is the last path segment of the inserted event's URI.
		String eventID = "" + ContentUris.parseId(event);
		ContentValues reminderValues = new ContentValues();
		reminderValues.put(CalendarContract.Reminders.EVENT_ID, eventID);
		// minutes is how long before the event start the alert fires; 0 alerts at the start
		// itself.
		reminderValues.put(CalendarContract.Reminders.MINUTES, minutes);
		reminderValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
		Uri uri = mContext.getContentResolver().insert(Uri.parse(calanderRemiderURL), reminderValues);
		if(uri == null) {
			//添加日历事件的提醒失败直接返回
			if(calendarRemindListener!=null){
				calendarRemindListener.onFailed(onCalendarRemindListener.Status._REMIND_ERROR);
			}
			return;
		}
		// The listener is optional, so every callback is null-checked and the method works without
		// one.
		if(calendarRemindListener!=null){
			calendarRemindListener.onSuccess();
		}
	}

	private static Uri insertCalendarEvent(Context mContext, long calendarId, String title, String description, long begin, long end) {
		ContentValues value = new ContentValues();
		value.put(CalendarContract.Events.TITLE, title);
		value.put(CalendarContract.Events.DESCRIPTION, description);
		value.put(CalendarContract.Events.CALENDAR_ID, calendarId);
		value.put(CalendarContract.Events.DTSTART, begin);
		value.put(CalendarContract.Events.DTEND, end);
		// HAS_ALARM flags the event as having a reminder; the caller adds that reminder row right
		// after this insert.
		value.put(CalendarContract.Events.HAS_ALARM, 1);
		// The event's time zone is the device default; begin and end are absolute milliseconds.
		value.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // 每隔 7 天重复一次，共 2 次，一周从周日算起
		value.put(CalendarContract.Events.RRULE, "FREQ=DAILY;COUNT=2;INTERVAL=7;WKST=SU");

		// A begin on a Monday at 9:05 therefore gives that Monday and the next Monday at 9:05. The
		// insert returns the new event's URI, or null if it failed, which the caller reports as
		// _EVENT_ERROR.
		Uri newEvent = mContext.getContentResolver().insert(Uri.parse(calanderEventURL), value);
		return newEvent;
	}
	
	/**
	 * Matches events by TITLE. It scans every event, and at the first one whose title equals name
	 * it deletes all events with that title in one call, reports the result and returns.
	 */
	public static void deleteCalendarEventByCalendarsName(Context context, String name, onCalendarRemindListener calendarRemindListener) {
		ContentResolver cr = context.getContentResolver();
		String selection = null;
		String[] selectionArgs = null;
		Cursor mCursorDaily = cr.query(Uri.parse(calanderEventURL), null, selection, selectionArgs, null);

		if (mCursorDaily == null){
			if (mCursorDaily != null) {
				mCursorDaily.close();
			}
			return;
		}

		try {
			if (mCursorDaily.getCount() > 0) {
				for (mCursorDaily.moveToFirst(); !mCursorDaily.isAfterLast(); mCursorDaily.moveToNext()) {
					String r_title = mCursorDaily.getString(mCursorDaily.getColumnIndex(CalendarContract.Events.TITLE));
					
					// A null or empty name never matches, so nothing is deleted and no callback
					// fires. The same happens when no title matches.
					if (!TextUtils.isEmpty(name) && name.equals(r_title)) {
						String where2 = CalendarContract.Events.TITLE + "=?";
						int update = cr.delete(Uri.parse(calanderEventURL), where2, new String[]{name});
						if (update == -1){
							if(calendarRemindListener!=null){
								calendarRemindListener.onFailed(onCalendarRemindListener.Status._REMIND_ERROR);
							}
							return;
						}
						if(calendarRemindListener!=null){
							calendarRemindListener.onSuccess();
						}
						return;
					}
				}
			}
		} finally {
			if (mCursorDaily != null) {
				mCursorDaily.close();
		    }
		}
	}

	/**
	 * Scans all events until one belongs to calendarId, then deletes every event of that calendar
	 * in one call and returns the count. It returns 0 when the calendar has no events or no cursor
	 * comes back, and it never calls the listener.
	 */
	public static int deleteAllCalendarEventByCalendarId(Context context, long calendarId, onCalendarRemindListener calendarRemindListener) {
		ContentResolver cr = context.getContentResolver();
		String selection = null;
		String[] selectionArgs = null;
		Cursor mCursorDaily = cr.query(Uri.parse(calanderEventURL), null, selection, selectionArgs, null);

		if (mCursorDaily == null){
			if (mCursorDaily != null) {
				mCursorDaily.close();
			}
			return 0;
		}

		try {
			if (mCursorDaily.getCount() > 0) {
				for (mCursorDaily.moveToFirst(); !mCursorDaily.isAfterLast(); mCursorDaily.moveToNext()) {
					// CALENDAR_ID is read as an int and widened to long to compare with
					// calendarId.
					long id = mCursorDaily.getInt(mCursorDaily.getColumnIndex(CalendarContract.Events.CALENDAR_ID));
					
					if (calendarId == id) {
						String where2 = CalendarContract.Events.CALENDAR_ID + "=?";
						return cr.delete(Uri.parse(calanderEventURL), where2, new String[]{String.valueOf(id)});
					}
				}
			}
		} finally {
			if (mCursorDaily != null) {
				mCursorDaily.close();
		    }
		}

		return 0;
	}
}
