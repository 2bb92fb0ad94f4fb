/*
 * Keeps an app-wide static cache of schedules. It merges local rows from ScheduleDB with common
 * schedules, and builds per-month MonthSchedule objects on demand from that merged list. Reads go
 * through loadScheduleList, which rebuilds the list only while scheduleListStale is set;
 * clearAllMonthSchedules and logoutClear set that flag so the next read reloads from the database.
 * loadServerSchedule runs during each rebuild: it first uses the common schedules stored in the
 * database, then at most once per day posts a service check whose asynchronous reply may replace
 * them. initialize must run before any method that opens ScheduleDB, because it is where
 * appContext is stored. To-do list items keep their entries as XML, which getTodoItemList parses
 * and getMessage rebuilds.
 */
package com.evmevik.smemoFree.schedule;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.common.NotificationCenter;
import com.evmevik.smemoFree.data.TodoItem;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.network.ApiUri;
import com.evmevik.smemoFree.network.ApiUtils;
import com.evmevik.smemoFree.network.NetworkClient;
import com.evmevik.smemoFree.provider.ScheduleDB;
import com.evmevik.smemoFree.sync.SyncManager;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;
import com.evmevik.smemoFree.util.TimeUtil;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ScheduleManager {

	static ScheduleManager instance = new ScheduleManager();
	static Context appContext;
	static NotificationManager notificationManager;
	static Intent intent;

	public static int SELECT_YEAR = 0;
	public static int SELECT_MONTH = 0;
	public static int SELECT_DAY = 0;
	public static int TODAY_YEAR = 0;
	public static int TODAY_MONTH = 0;
	public static int TODAY_DAY = 0;
	public static int VISIBLE_YEAR = 0;
	public static int VISIBLE_MONTH = 0;

	public static float SCALE = 0;
	public static int LUNAR_TEXT_SIZE = 0;
	
	/**
	 * Starts true so the first read loads from the database. While it is set, loadScheduleList
	 * rebuilds scheduleList; otherwise it returns the cached list untouched.
	 */
	static boolean scheduleListStale = true;
	static List<ScheduleItem> scheduleList = new ArrayList<ScheduleItem>();
	
	/**
	 * Stays null until loadServerSchedule first reads the common schedules from the database. This
	 * lets the database be read only once; after that, only a changed network reply replaces the
	 * whole list.
	 */
	static List<CommonSchedule> serverSchedules = null;
	/**
	 * Filled while the service reply is parsed. It is cleared before each request and copied into
	 * serverSchedules only when a returned version differed.
	 */
	static List<CommonSchedule> fetchedSchedules = new ArrayList<CommonSchedule>();
	/**
	 * Set when either returned Version attribute differs from the stored one. It decides whether
	 * the stored common schedules are replaced.
	 */
	static boolean serverChanged = false;
	
	
	/**
	 * Keyed by year*12 + month as built in getMonthSchedule; entries live until cleared or
	 * trimmed.
	 */
	static Map<Integer,MonthSchedule> monthSchedules = new HashMap<Integer,MonthSchedule>();	//월별로 등록된 월별 스케줄
	
	static int monthKeyBase = 10000;
	
	
	public static void addSchedule(ScheduleDB scheduleDB, ScheduleItem scheduleItem) {
		scheduleDB.insertData(scheduleItem);
	}
	
	public static void deleteSchedule(ScheduleDB scheduleDB, long idx) {
		scheduleDB.deletData(idx);
	}
	
	public static void updateSchedule(ScheduleDB scheduleDB, ScheduleItem scheduleItem) {
		scheduleDB.updateData(scheduleItem);
	}

	/**
	 * Returns the first to-do list item in load order and never merges, so any further to-do items
	 * are ignored.
	 */
	public static ScheduleItem getTodoScheduleItem() {
		loadScheduleList();
		if (scheduleList == null) {
			return null;
		}
		for (ScheduleItem item : scheduleList) {
			if (item.schedule_type == ScheduleType.SCH_TODOLIST) {
				return item;
			}
		}
		return null;
	}
	/**
	 * With two or more to-do list items this writes to the database: mergeTodoScheduleItem folds
	 * them into the one with the lowest idx and returns it.
	 */
	public static ScheduleItem getTodoScheduleItemWithMerge() {
		loadScheduleList();
		if (scheduleList == null) {
			return null;
		}
		List<ScheduleItem> items = new ArrayList<ScheduleItem>();
		for (ScheduleItem item : scheduleList) {
			if (item.schedule_type == ScheduleType.SCH_TODOLIST) {
				items.add(item);
			}
		}
		if (items.size() == 1) {
			return items.get(0);
		} else if (items.size() == 0) {
			return null;
		}
		//merge all todo items
		return mergeTodoScheduleItem(items);
	}
	
	public static ScheduleItem getSchedule(long idx) {
		loadScheduleList();
		List<ScheduleItem> items = scheduleList;
		if (items == null) {
			return null;
		}
		for (ScheduleItem item : items) {
			if (item.idx == idx) {
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Goes through getMonthSchedule, so asking for one day builds and caches its whole month.
	 */
	public static DaySchedule getDaySchedule(int mYear, int mMonth, int mDay, boolean withStartTime) {
		return getMonthSchedule(mYear, mMonth).getDaySchedule(mDay, withStartTime);
	}
	
	public static void initSelectDay() {
		ScheduleManager.SELECT_YEAR = 0;
		ScheduleManager.SELECT_MONTH = 0;
		ScheduleManager.SELECT_DAY = 0;
	}
	
	/**
	 * Must run before anything that opens ScheduleDB, since appContext is only set here.
	 */
	static public void initialize(Context context) {
		appContext = context;
		//이때 labels도 값을 설정한다.
		MonthSchedule.initLabels(context);	//example : 2월 28일 목요일  
	}
	
	/**
	 * Local rows come first, then server items whose idx is not yet present. A local row therefore
	 * wins over a server item with the same idx, and a repeated server idx keeps its first
	 * occurrence.
	 */
	public static List<ScheduleItem> loadScheduleList() {
		if (scheduleListStale) {
			scheduleListStale = false;
			ScheduleDB db = new ScheduleDB(appContext);
			
			scheduleList = db.getScheduleList();
			
			// Schedules fetched by the asynchronous request inside this call are not part of this
			// pass; they show up only after the list is marked stale and rebuilt.
			loadServerSchedule();
			if (serverSchedules != null && serverSchedules.size() > 0) {
				Set<Long> scheduleDupCheck = new HashSet<Long>();
				for (ScheduleItem item: scheduleList) {
					scheduleDupCheck.add(item.idx);
				}
				for (CommonSchedule common_schedule: serverSchedules) {
					ScheduleItem item = common_schedule.toScheduleItem();
					if (!scheduleDupCheck.contains(item.idx)) {
						scheduleList.add(item);
						scheduleDupCheck.add(item.idx);
					}
				}
			}
			
		}
		return scheduleList;
	}
	
	public static MonthSchedule getMonthSchedule(int mYear, int mMonth) {
		loadScheduleList();
		// One integer per month, and consecutive months give consecutive keys. For example, mYear
		// 2 and mMonth 3 give 27 and the next month gives 28, which lets
		// clearOutboundMonthSchedules compare distances with plain subtraction.
		Integer mKey = mYear*12 + mMonth;
		MonthSchedule monthSchedule = null;
		
		
		// A cached month is not refreshed when schedules change; only clearing the map makes it
		// rebuild.
		if (monthSchedules.containsKey(mKey)) {
			monthSchedule = monthSchedules.get(mKey);
		} else {
			monthSchedule = new MonthSchedule();
			monthSchedule.fillMonth(mYear, mMonth);
			monthSchedules.put(mKey, monthSchedule);
		}
		return monthSchedule;
	}


	/**
	 * Keeps only cached months within month_interval of the given month and drops the rest. For a
	 * current key of 100 and an interval of 2, keys 98 through 102 survive.
	 */
	public static void clearOutboundMonthSchedules(int mYear, int mMonth, int month_interval) {
		int cur_month = mYear *12 + mMonth;
		Map<Integer, MonthSchedule> out_bound_monthSchedules = new HashMap<Integer, MonthSchedule>();
		for (Integer key : monthSchedules.keySet()) {
			if (key - month_interval <= cur_month && key + month_interval >= cur_month) {
				out_bound_monthSchedules.put(key, monthSchedules.get(key));
			}
		}
		monthSchedules.clear();
		monthSchedules = out_bound_monthSchedules;
	}


	public static ArrayList<TodoItem> getTodoItemList(String message) {
		
		ArrayList<TodoItem> todoList = new ArrayList<TodoItem>();
		
		final String itemTag = "Todo";
		final String ADT = "ADT";  //= 추가날짜
		final String CHK = "CHK";  //= 체크유무
		final String IMP = "IMP";  //= 중요도
		final String TXT = "TXT";  //= 할일 
		final String CAN = "CAN";  //= 취소선 여부
		final String CDT = "CDT";  //= 체크한 날짜
				
		// A null namespace makes attribute lookups match by local name only.
		String ns = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			
			xpp.setInput(new StringReader ( message ));
			int eventType = xpp.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (xpp.getName().equals(itemTag)) {
						TodoItem todoItem = new TodoItem();
						todoItem.addTimeFromString(xpp.getAttributeValue(ns, ADT));
						todoItem.checkTimeFromString(xpp.getAttributeValue(ns, CDT));
						todoItem.importantFromString(xpp.getAttributeValue(ns, IMP));
						todoItem.cancelLineFromString(xpp.getAttributeValue(ns, CAN));
						todoItem.checkFromString(xpp.getAttributeValue(ns, CHK));
						todoItem.titleFromString(xpp.getAttributeValue(ns, TXT));
						
						todoList.add(todoItem);
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}
				eventType = xpp.next();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return todoList;
	}

	/**
	 * The next read reloads the list from the database and every month is rebuilt from it.
	 */
	public static void clearAllMonthSchedules() {	
		scheduleListStale = true;
		
		monthSchedules.clear();
	}

	/**
	 * Empties the cached list, marks it stale and drops all months before removeAll empties the
	 * table, so later reads rebuild from what remains in the database.
	 */
	static public void logoutClear(Context context) {
		scheduleListStale = true;
		scheduleList.clear();
		ScheduleManager.clearAllMonthSchedules();
		
		//Removed data from DB
		ScheduleDB scheduleDB = new ScheduleDB(context);
		
		scheduleDB.removeAll();
	}

/**
 * Needs a non-empty list. The item with the lowest idx becomes the main one, and titles from the
 * others are appended in order when not already present. Example: idx 3 holds B,C and idx 7 holds
 * A,B, so idx 3 ends with B,C,A.
 */
public static ScheduleItem mergeTodoScheduleItem(List<ScheduleItem> todoItems) {
		
		int n = todoItems.size(); 
		long min = todoItems.get(0).idx;
		int min_index = 0;
		for (int i = 1; i < n; i++) {
			long idx = todoItems.get(i).idx; 
			if (idx < min) {
				min = idx;
				min_index = i;
			}
		}
		ScheduleDB scheduleDB = new ScheduleDB(appContext);
		ScheduleItem main_item = todoItems.get(min_index);
		
		ArrayList<TodoItem> todoItemList = getTodoItemList(main_item.message);
		Set<String> scheduleItemHashMap = new HashSet<String >();
		
		scheduleItemHashMap.add("할일을 추가하세요");
		scheduleItemHashMap.add("Add a to-do item");		
		
		for (TodoItem item : todoItemList) {
			scheduleItemHashMap.add(item.getTitle());
		}
		
		for (int i = 0; i < n; i++) {
			if (i == min_index) {
				continue;
			}
			ScheduleItem item = todoItems.get(i);
			ArrayList<TodoItem> itemList = ScheduleManager.getTodoItemList(item.message);
			
			//compare
			for (TodoItem todoItem: itemList) {
				// Titles are compared exactly; an entry whose title already exists is dropped
				// along with its check and importance state.
				if (!scheduleItemHashMap.contains(todoItem.getTitle())) {
					scheduleItemHashMap.add(todoItem.getTitle());
					todoItemList.add(todoItem);
				}
			}
			
			//Delete other items
			item.applyTodoListText();
			item.update_timestamp = TimeUtil.getCurrentTimeStampLong();
			updateSchedule(scheduleDB, item);
		}

		
		//apply to main item
		main_item.message = getMessage(todoItemList);
		// A fresh timestamp makes the merged main item count as an update for the next sync.
		main_item.update_timestamp = TimeUtil.getCurrentTimeStampLong();
		updateSchedule(scheduleDB, main_item);
		
		// Sync starts only when getInstance(null) returns an instance. The local-change flag is
		// set just before the sync starts.
		SyncManager manager = SyncManager.getInstance(null);
		if (manager != null) {
			SharedPreferencesUtility.setLocalScheduleChanged(true);
			manager.startSyncOnThread();
		}
		return main_item;
	}



	//<TodoList> <Todo ADT="20120414100017" CHK="1" IMP="0" TXT=" OK Slow"/>
	//<Todo ADT="20120414100017" CHK="1" IMP="0" TXT=" OK"/>
	static public String getMessage(
			ArrayList<TodoItem> todoItemList) {
		StringBuilder message = new StringBuilder();
		
		//시작
		message.append("<TodoList> ");
		
		//데이터 입력
		for (TodoItem item : todoItemList){
			item.addXmlMessage(message);
		}			
		
		//끝
		message.append("</TodoList>");			
		
		return message.toString();					
	}

	/**
	 * Reads the cached scheduleList without calling loadScheduleList, so it finds nothing until
	 * the list has been loaded. Items stamped strictly after timestamp become update actions, and
	 * solar-term items are never sent.
	 */
	public static List<ScheduleSyncItem> getUpdateList(long timestamp) {
		List<ScheduleSyncItem> dataItems = new ArrayList<ScheduleSyncItem>();
		
		List<ScheduleItem> items = scheduleList;
		if (items == null) {
			return dataItems;
		}
		for (ScheduleItem item : items) {
			if (!item.solarTerms && item.update_timestamp > timestamp) {
				ScheduleSyncItem syncItem = item.createScheduleSyncItem();
				syncItem.action_type = ScheduleSyncItem.SACTION_UPDATE;
				dataItems.add(syncItem);
			}
		}
		return dataItems;
	}
	
	
	/**
	 * Reads the common schedules from the database once, then checks the service at most once per
	 * day. The reply is handled later on the network callback, so this method returns before any
	 * new data arrives.
	 */
	static public void loadServerSchedule() {
		String support_serverSchedule = SharedPreferencesUtility.get(SharedPreferencesUtility.Schedule.SUPPORT_SERVER_SCHEDULE, "true");
		
		// Turning the setting off clears only the in-memory copy, leaves the database rows alone
		// and skips the request.
		if (support_serverSchedule.equals("false")) {
			if (serverSchedules != null) {
				serverSchedules.clear();
			}
			return;
		}

		if (serverSchedules == null) {
			//select from DB
			ScheduleDB scheduleDB = new ScheduleDB(appContext);
			serverSchedules = scheduleDB.getCommonScheduleList();
		}

		//1일에 1번만 체크하도록 --------------------
		LocalDate checkdate = java.time.LocalDate.now();
		String last_check_date = SharedPreferencesUtility.get(SharedPreferencesUtility.Schedule.COMMON_SCHEDULE_SYNC_DATE, "0");
		// One number per calendar day, year*365 + month*31 + day, stored as text; a matching
		// stored value means the check already ran today.
		String month_interval = String.format("%d", checkdate.getYear()* 365 + checkdate.getMonthValue() * 31 + checkdate.getDayOfMonth());
		if (last_check_date.equals(month_interval)) {
			return;
		}
		// Saved before the request is sent, so a failed request is not retried until another day.
		SharedPreferencesUtility.set(SharedPreferencesUtility.Schedule.COMMON_SCHEDULE_SYNC_DATE, month_interval);

		serverChanged = false;
		fetchedSchedules.clear();
		
		RequestParams requestParams = new RequestParams();
		ApiUtils.MakeAuthParam(requestParams);
		
		requestParams.put("registered", "0");
		requestParams.put("device_id", "did.aos");
		requestParams.put("sid", "0");
		requestParams.put("show", "0");
		requestParams.put("todayenable_v2", "0");
		requestParams.put("lifetime", "0");
		requestParams.put("program", "smemo_aos");
		requestParams.put("version", "2.5.0.0");
		requestParams.put("language", "ko");
		requestParams.put("country", appContext.getString(R.string.country));
		requestParams.put("iever", "ko");
		requestParams.put("osver", "aos");
		
		NetworkClient.post(ApiUri.CHECK_SERVICE.toUri(), requestParams, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result = new String(responseBody, "UTF-8");
					final String schedule2 = "SCHEDULE_2";
					final String anneversary2 = "ANNIVERSARY_2";
					final String target = "Target";
					final String version = "Version";					
					
					// Drops leading bytes before the XML declaration only when it starts at
					// offsets 1 to 19. At offset 0 nothing needs trimming, and when it is absent
					// or later the text is parsed unchanged.
					int beginIndex = result.indexOf("<?xml version=");
					if (0 < beginIndex && beginIndex < 20) {
						result = result.substring(beginIndex);
					}
					
					String ns = null;
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();
					xpp.setInput(new StringReader(result));		 
					int eventType = xpp.getEventType();
					// Each Target tag belongs to the section opened most recently: SCHEDULE_2 sets
					// state 1 and ANNIVERSARY_2 sets state 2.
					int state = 0;	//0 : new data, 1 : server schedule, 2 : anniversary
					String version_text;
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							String name = xpp.getName();
							if (name.equals(schedule2)) {
								state = 1;
								version_text = xpp.getAttributeValue(ns, version);
								String current_version = SharedPreferencesUtility.get(SharedPreferencesUtility.Schedule.COMMON_SCHEDULE_UPDATE_VERSION, "0");
								// A missing Version attribute never counts as a change; a
								// differing one is stored at once, before the parse finishes.
								if (version_text != null && !version_text.equals(current_version)) {
									SharedPreferencesUtility.set(SharedPreferencesUtility.Schedule.COMMON_SCHEDULE_UPDATE_VERSION, version_text);
									serverChanged = true;
								}
							}else if (name.equals(anneversary2)) {
								state = 2;
								version_text = xpp.getAttributeValue(ns, version);
								String current_version = SharedPreferencesUtility.get(SharedPreferencesUtility.Schedule.COMMON_ANNIVERSARY_UPDATE_VERSION, "0");
								if (version_text != null && !version_text.equals(current_version)) {
									SharedPreferencesUtility.set(SharedPreferencesUtility.Schedule.COMMON_ANNIVERSARY_UPDATE_VERSION, version_text);
									serverChanged = true;
								}
							}else if (name.equals(target) && state > 0) {
								if (state == 1) {
									CommonSchedule schedule = CommonSchedule.parseSchedule(xpp);
									if (schedule != null) {
										fetchedSchedules.add(schedule);
									}
								} else {
									CommonSchedule anniversary = CommonSchedule.parseAnniversary(xpp);
									if (anniversary != null) {
										fetchedSchedules.add(anniversary);
									}
								}
							} else {
								state = 0;
							}
							break;
						case XmlPullParser.END_TAG:
							break;
						default:
							break;
						}
						eventType = xpp.next();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// Parse errors are caught above, so this still runs with whatever was collected
				// when a version changed.
				if (serverChanged) {
					//reload from server
					
					//remove from database
					if (serverSchedules != null) {
						// Stored common rows are deleted only when the in-memory list had been
						// loaded from the database.
						ScheduleDB scheduleDB = new ScheduleDB(appContext);
						scheduleDB.removeCommonAll();
					}
					//insert into database
					if (fetchedSchedules.size() > 0) {
						ScheduleDB scheduleDB = new ScheduleDB(appContext);
						for (CommonSchedule schedule : fetchedSchedules) {
							scheduleDB.insertCommonScheduleData(schedule);
						}
					}
					
					// A copy, so clearing fetchedSchedules on the next request does not empty
					// serverSchedules.
					serverSchedules = new ArrayList<CommonSchedule>(fetchedSchedules);
					
					NotificationCenter.notiReloadSchedule();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.i("UPDATE_PUSH_TOKEN >> onFailure >", "" + error.getMessage());
			}
		}, true, true);
	}

	/**
	 * Scans the cached list without loading it. It is true when any auto-delete item's end date,
	 * as a day total, is below lastEndPeriod.
	 */
	public static boolean haveAutoDeleteSchedule(int lastEndPeriod) {
		for (ScheduleItem item : scheduleList) {
			if (item.auto_delete == 1 && item.end_date.getDayTotal_Simple() < lastEndPeriod) {
				return true;
			}
		}
		return false;
	}

}
