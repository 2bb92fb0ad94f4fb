/*
 * State is shared through statics rather than fields. These are ScheduleManager's TODAY, SELECT
 * and VISIBLE date parts and its scale values, plus AddScheduleBaseFragment's startScheduleItem
 * and startDateTime, which the add screens read. onCreateView sets those dates, loads the schedule
 * list, builds the icon bitmaps and wires the calendar and list, and may jump to one schedule.
 * Picking a day writes the SELECT values and refresh rebuilds the list. While the fragment is
 * resumed, schedule, sync and payment broadcasts also trigger refresh.
 */
package com.evmevik.smemoFree.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.activity.MainActivity;
import com.evmevik.smemoFree.common.NotificationCenter;
import com.evmevik.smemoFree.layout.TitleLayout;
import com.evmevik.smemoFree.provider.ScheduleDB;
import com.evmevik.smemoFree.schedule.DayViewDecorator;
import com.evmevik.smemoFree.schedule.IconType;
import com.evmevik.smemoFree.schedule.SMemoDayFormatter;
import com.evmevik.smemoFree.schedule.ScheduleItem;
import com.evmevik.smemoFree.schedule.ScheduleListViewAdapter;
import com.evmevik.smemoFree.schedule.ScheduleManager;
import com.evmevik.smemoFree.schedule.ScheduleType;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.util.Calendar;

/**
 * The month calendar with the selected day's list under it. Months and days in the
 * ScheduleManager statics are one-based, as DayViewRender reads them.
 */
public class ScheduleMainFragment extends Fragment implements ISMemoFragment {
    /**
     * Holds a schedule index as text that the next onCreateView opens when its arguments carry
     * none. It is then cleared, so it is used once. It must parse as a long, or Long.parseLong
     * throws.
     */
    public static String startScheduleIdx = null;
    /**
     * Refers to the live instance from onCreate until onDestroy.
     */
    public static ScheduleMainFragment activeScheduleMainFragment = null;

    private MainActivity mMainActivity;
    private MaterialCalendarView calendarView;
    private ScheduleListViewAdapter adapter;

    /**
     * Registered in onResume and unregistered in onPause, so refresh runs only while the fragment
     * is resumed.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be MainActivity, and every navigation below goes through
        // it.
        mMainActivity = (MainActivity) getActivity();
        activeScheduleMainFragment = this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_schedule_main, container, false);

        TitleLayout titleLayout = (TitleLayout) rootView.findViewById(R.id.detail_setting_title);
        titleLayout.setTitle(TitleLayout.TITLE.TODO_MAIN);
        titleLayout.setTitleText(getString(R.string.schedule));
        titleLayout.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.onBackPressed();
            }
        });
        titleLayout.setOkClickListener(new AddClickListener(MainActivity.FRAGMENT_ADD_SCHEDULE));
        rootView.findViewById(R.id.schedule_add_anniversary).setOnClickListener(new AddClickListener(MainActivity.FRAGMENT_ADD_ANNIVERSARY));
        rootView.findViewById(R.id.schedule_add_birthday).setOnClickListener(new AddClickListener(MainActivity.FRAGMENT_ADD_BIRTHDAY));
        rootView.findViewById(R.id.schedule_add_meeting).setOnClickListener(new AddClickListener(MainActivity.FRAGMENT_ADD_MEETING));
        rootView.findViewById(R.id.schedule_add_lifestyle).setOnClickListener(new AddClickListener(MainActivity.FRAGMENT_ADD_LIFESTYLE));
        rootView.findViewById(R.id.schedule_add_diary).setOnClickListener(new AddClickListener(MainActivity.FRAGMENT_ADD_DIARY));
        rootView.findViewById(R.id.schedule_todo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.showFragment(MainActivity.FRAGMENT_TODO, null, true);
            }
        });

        Calendar today = Calendar.getInstance();
        ScheduleManager.TODAY_YEAR = today.get(Calendar.YEAR);
        // Calendar months count from zero, so March reads 2 and is stored as 3.
        ScheduleManager.TODAY_MONTH = today.get(Calendar.MONTH) + 1;
        ScheduleManager.TODAY_DAY = today.get(Calendar.DAY_OF_MONTH);
        // SELECT_* at 0, after initSelectDay(), means today.
        if (ScheduleManager.SELECT_YEAR == 0) {
            ScheduleManager.SELECT_YEAR = ScheduleManager.TODAY_YEAR;
            ScheduleManager.SELECT_MONTH = ScheduleManager.TODAY_MONTH;
            ScheduleManager.SELECT_DAY = ScheduleManager.TODAY_DAY;
        }
        // The calendar opens on the month of the selected day, which is today unless a day was
        // kept from an earlier visit.
        ScheduleManager.VISIBLE_YEAR = ScheduleManager.SELECT_YEAR;
        ScheduleManager.VISIBLE_MONTH = ScheduleManager.SELECT_MONTH;
        ScheduleManager.SCALE = getResources().getDisplayMetrics().density;
        // With a density of 2.0 the lunar text is 18 pixels.
        ScheduleManager.LUNAR_TEXT_SIZE = (int) (9 * ScheduleManager.SCALE);

        // removeAutoDeleteSchedule checks the loaded list, so load it first.
        ScheduleManager.loadScheduleList();
        new ScheduleDB(getContext()).removeAutoDeleteSchedule();
        NotificationCenter.notiReloadSchedule();

        // DayViewRender indexes these by icon code less ICON_LIFESTYLE_START.
        Bitmap[] bitmaps = new Bitmap[IconType.ICON_DIARY_END - IconType.ICON_LIFESTYLE_START + 1];
        for (int i = 0; i < bitmaps.length; i++) {
            // Entry i is the drawable named icon_64_ followed by ICON_LIFESTYLE_START plus i, so
            // the array spans every code from the lifestyle start to the diary end.
            int resId = getResources().getIdentifier("icon_64_" + (IconType.ICON_LIFESTYLE_START + i), "drawable", getContext().getPackageName());
            bitmaps[i] = BitmapFactory.decodeResource(getResources(), resId);
        }

        calendarView = (MaterialCalendarView) rootView.findViewById(R.id.schedule_calendar);
        calendarView.setDayFormatter(new SMemoDayFormatter());
        calendarView.addDecorator(new DayViewDecorator(bitmaps));
        // CalendarDay takes a zero-based month here, so the one-based SELECT_MONTH is lowered by
        // one. December, stored as 12, is passed as 11.
        CalendarDay selected = CalendarDay.from(ScheduleManager.SELECT_YEAR, ScheduleManager.SELECT_MONTH - 1, ScheduleManager.SELECT_DAY);
        calendarView.setSelectedDate(selected);
        calendarView.setCurrentDate(selected);
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                // The calendar's month is zero-based and is raised by one before it is stored.
                // Selecting November gives 10 here and 11 in SELECT_MONTH.
                selectDay(date.getYear(), date.getMonth() + 1, date.getDay());
            }
        });
        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                ScheduleManager.VISIBLE_YEAR = date.getYear();
                ScheduleManager.VISIBLE_MONTH = date.getMonth() + 1;
                ScheduleManager.clearOutboundMonthSchedules(ScheduleManager.VISIBLE_YEAR, ScheduleManager.VISIBLE_MONTH, 2);
                // Redraws the day decorations, which read the VISIBLE values just set.
                calendarView.invalidateDecorators();
            }
        });

        adapter = new ScheduleListViewAdapter();
        adapter.setFragmentManager(getFragmentManager());
        ListView listView = (ListView) rootView.findViewById(R.id.schedule_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter wraps each ScheduleItem, so the tapped row's item is unwrapped
                // before it is opened.
                openSchedule(adapter.getScheduleItemEx(position).scheduleItem);
            }
        });

        // An index of 0 means none. The argument is removed after reading, so a later rebuild of
        // the view does not jump to the same schedule again.
        long idx = getArguments() != null ? getArguments().getLong(MainActivity.KEY_SCHEDULE_IDX, 0) : 0;
        if (getArguments() != null) {
            getArguments().remove(MainActivity.KEY_SCHEDULE_IDX);
        }
        // The static index is used only when the arguments gave none, and it is cleared either
        // way.
        if (idx == 0 && startScheduleIdx != null) {
            idx = Long.parseLong(startScheduleIdx);
        }
        startScheduleIdx = null;
        if (idx != 0) {
            showSchedule(idx);
        }
        return rootView;
    }

    /**
     * Opens an add screen with a null startScheduleItem, unlike openSchedule, which passes the
     * tapped item. The screen's start date is the selected day.
     */
    private class AddClickListener implements View.OnClickListener {
        private final String fragmentName;

        AddClickListener(String fragmentName) {
            this.fragmentName = fragmentName;
        }

        @Override
        public void onClick(View v) {
            AddScheduleBaseFragment.startScheduleItem = null;
            AddScheduleBaseFragment.startDateTime.setDate(ScheduleManager.SELECT_YEAR, ScheduleManager.SELECT_MONTH, ScheduleManager.SELECT_DAY);
            mMainActivity.showFragment(fragmentName, null, true);
        }
    }

    /**
     * The order of the checks decides the screen. A diary wins first, then a lifestyle icon code,
     * then the meeting icon, then the anniversary type, which splits on the birthday icon.
     * Anything else opens the general schedule screen. For example, an anniversary-type item with
     * the meeting icon opens the meeting screen.
     */
    void openSchedule(ScheduleItem item) {
        AddScheduleBaseFragment.startScheduleItem = item;
        AddScheduleBaseFragment.startDateTime.setDate(ScheduleManager.SELECT_YEAR, ScheduleManager.SELECT_MONTH, ScheduleManager.SELECT_DAY);
        String fragmentName = MainActivity.FRAGMENT_ADD_SCHEDULE;
        if (item.isDiary()) {
            fragmentName = MainActivity.FRAGMENT_ADD_DIARY;
        } else if (item.icon_index >= IconType.ICON_LIFESTYLE_START && item.icon_index <= IconType.ICON_LIFESTYLE_END) {
            fragmentName = MainActivity.FRAGMENT_ADD_LIFESTYLE;
        } else if (item.icon_index == IconType.ICON_MEETING) {
            fragmentName = MainActivity.FRAGMENT_ADD_MEETING;
        } else if (item.schedule_type == ScheduleType.SCH_ANNIVERSARY) {
            fragmentName = item.icon_index == IconType.ICON_BIRTHDAY ? MainActivity.FRAGMENT_ADD_BIRTHDAY : MainActivity.FRAGMENT_ADD_ANNIVERSARY;
        }
        mMainActivity.showFragment(fragmentName, null, true);
    }

    /**
     * Takes one-based months, as both callers pass them.
     */
    void selectDay(int year, int month, int day) {
        ScheduleManager.SELECT_YEAR = year;
        ScheduleManager.SELECT_MONTH = month;
        ScheduleManager.SELECT_DAY = day;
        refresh();
    }

    void refresh() {
        calendarView.invalidateDecorators();
        // Rebuilds the list from ScheduleManager for the selected day after the calendar redraws,
        // so both show the same state.
        adapter.setDaySchedule(ScheduleManager.getDaySchedule(ScheduleManager.SELECT_YEAR, ScheduleManager.SELECT_MONTH, ScheduleManager.SELECT_DAY, true));
        adapter.notifyDataSetChanged();
    }

    /**
     * When no schedule has this index, only the current day is refreshed. Otherwise the calendar
     * selects and scrolls to the item's target date, and selectDay refreshes the list. The target
     * date's month is one-based, hence the minus one.
     */
    public void showSchedule(long idx) {
        ScheduleItem item = ScheduleManager.getSchedule(idx);
        if (item == null) {
            refresh();
            return;
        }
        CalendarDay day = CalendarDay.from(item.target_date.wYear, item.target_date.wMonth - 1, item.target_date.wDay);
        calendarView.setSelectedDate(day);
        calendarView.setCurrentDate(day);
        selectDay(item.target_date.wYear, item.target_date.wMonth, item.target_date.wDay);
    }

    @Override
    public void onResume() {
        mMainActivity.setTouchDisable(false);
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NotificationCenter.scheduleChanged);
        intentFilter.addAction(NotificationCenter.syncSuccess);
        intentFilter.addAction(NotificationCenter.syncFail);
        intentFilter.addAction(NotificationCenter.paymentChanged);
        // The exported flag is passed explicitly, as newer Android versions require for receivers
        // registered at runtime.
        getContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
        // Picks up any change broadcast while the receiver was unregistered.
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        getContext().unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activeScheduleMainFragment = null;
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves the back press to the activity.
        return false;
    }

    /**
     * These interface callbacks have no work to do on this screen.
     */
    @Override
    public void dismiss() {
    }

    @Override
    public void onDetectorKeyboard(boolean focus) {
    }

    @Override
    public void onResult(String code, String errorMsg) {
    }
}
