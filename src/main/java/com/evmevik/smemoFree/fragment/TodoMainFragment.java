package com.evmevik.smemoFree.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.common.NotificationCenter;
import com.evmevik.smemoFree.data.TodoItem;
import com.evmevik.smemoFree.layout.MySwipeRefreshLayout;
import com.evmevik.smemoFree.layout.TitleLayout;
import com.evmevik.smemoFree.layout.dragsortlist.DragSortListView;
import com.evmevik.smemoFree.provider.ScheduleDB;
import com.evmevik.smemoFree.schedule.ScheduleItem;
import com.evmevik.smemoFree.schedule.ScheduleManager;
import com.evmevik.smemoFree.sync.SyncManager;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;
import com.evmevik.smemoFree.util.TimeUtil;
import com.evmevik.smemoFree.util.ToastUtility;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TodoMainFragment extends AddScheduleBaseFragment implements ISMemoFragment {
    private static final String TAG = "TodoFragment";
    public static TodoMainFragment newInstance() {
        return new TodoMainFragment();
    }

    private TitleLayout titleLayout;
    private DragSortListView listView;
    private MySwipeRefreshLayout refreshLayout;
    private ListAdapter adapter;
    private String message;
    private TextView addButton = null;
    /**
     * Tracks which label the trailing add row shows during a drag: true for "+", false for the
     * delete label, so drag only touches the view when the state flips.
     */
    private boolean isAddMode = true;

    /**
     * In-memory list shared by the adapter and all listeners; it is replaced, not mutated, by
     * reloadList and loadTodoList.
     */
    private ArrayList<TodoItem> todoItems = null;
    ScheduleItem todoSchedule = null;
    /**
     * completedSaves and scheduledSaves count debounced saves; only the timer that brings the two
     * counts level actually saves.
     */
    private int completedSaves = 0;
    private int scheduledSaves = 0;

    @Override
    public void dismiss() {
        // Closes the custom dialog only if one has been created.
        if(mCustomDialog != null) mCustomDialog.dismiss();
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each branch re-reads the merged record and keeps the old one for comparison.
            if (intent.getAction().equals(NotificationCenter.scheduleChanged)) {
                ScheduleItem log_schedule = todoSchedule;
                todoSchedule = ScheduleManager.getTodoScheduleItemWithMerge();
                // Reloads only when idx or message differ, so a broadcast whose stored message
                // still matches leaves the visible list and any unsaved edits alone.
                if(!isSameSchedule(log_schedule, todoSchedule))
                    reloadList();
            } else if(intent.getAction().equals(NotificationCenter.syncSuccess)) {
                refreshLayout.setRefreshing(false);
                ScheduleItem log_schedule = todoSchedule;
                todoSchedule = ScheduleManager.getTodoScheduleItemWithMerge();
                if(!isSameSchedule(log_schedule, todoSchedule))
                    reloadList();
            } else if(intent.getAction().equals(NotificationCenter.syncFail)) {
                // A failed sync only stops the spinner; the list is left as it is.
                refreshLayout.setRefreshing(false);
            } else if(intent.getAction().equals(NotificationCenter.paymentChanged)) {
                // Leaves this screen for the main fragment when payment status is no longer set.
                if(!SharedPreferencesUtility.isPayment())
                    mMainActivity.showFragment("main");
            }
        }
    };

    /**
     * A null on either side counts as "same", so a missing record never triggers a reload. Only
     * idx and message are compared; other fields such as the timestamp are ignored.
     */
    private boolean isSameSchedule(ScheduleItem schedule1, ScheduleItem schedule2) {
        if(schedule1 == null || schedule2 == null)
            return true;

        if(schedule1.idx != schedule2.idx)
            return false;

        if(!schedule1.message.equals(schedule2.message))
            return false;

        return true;
    }
    /**
     * Resets the add row to its "+" state and disables swipe refresh, so a vertical drag is not
     * taken as a pull; drop re-enables it.
     */
    DragSortListView.DragStartListener dragStartListener = new DragSortListView.DragStartListener() {
        @Override
        public void dragStart() {
            isAddMode = true;
            refreshLayout.setEnabled(false);
        }
    };
    DragSortListView.DragListener dragListener = new DragSortListView.DragListener() {
        @Override
        public void drag(int start, int end) {
            if (addButton == null)
                return;

            if (end == todoItems.size()) {
                if (!isAddMode)
                    return;

                isAddMode = false;
                addButton.setText(getString(R.string.dialog_btn_delete));
                addButton.setTextColor(getResources().getColor(R.color.memo_color_0));
            } else {
                if (isAddMode)
                    return;

                isAddMode = true;
                addButton.setText("+");
                addButton.setTextColor(getResources().getColor(R.color.info_version_text));
            }
        }
    };
    /**
     * Dropping onto the add row deletes the item at start; any other target reorders. A drop onto
     * its own position returns before anything is saved.
     */
    DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int start, int end) {
            refreshLayout.setEnabled(true);
            if (start == end)
                return;

            if (end == todoItems.size()) {
                todoItems.remove(start);
            } else {
                moveItem(start, end);
            }
            adapter.notifyDataSetChanged();
            // Saves after 3.5 seconds so several quick edits cause one write.
            scheduleSave(3500);
        }
    };
    /**
     * The position comes from the tag set in getView. The guard covers a list replaced by
     * reloadList after the row was bound.
     */
    private View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isChecked = ((CheckBox) v).isChecked();
            int pos = (int) v.getTag();
            if(todoItems == null || pos >= todoItems.size())
                return;

            if(isChecked == true) {
                // Checking stores flag 1 and stamps the check time; unchecking only clears the
                // flag and keeps the old time.
                todoItems.get(pos).setCheck((byte)1);
                todoItems.get(pos).updateCheckTime();
            } else {
                todoItems.get(pos).setCheck((byte)0);
            }

            scheduleSave(3500);
        }
    };

    /**
     * Tapping the add row starts a new item appended at the end; tapping an item passes it to
     * AddTodoFragment for editing.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(todoItems == null)
                return;

            if(position == todoItems.size()) {
                // The check is size > 200, so adding is still allowed at 200 items and the list
                // can reach 201.
                if(todoItems.size() > 200) { // 투두리스트 200개 초과 시 추가 불가
                    ToastUtility.show(getContext(), R.string.toast_max_todo_alert, 0, Gravity.CENTER);
                    return;
                }

                AddTodoFragment.startTodoItem = null;
                AddTodoFragment.addToTop = false;
            } else {
                AddTodoFragment.startTodoItem = todoItems.get(position);
            }
            mMainActivity.showFragment("add_todo", null, true);
        }
    };

    /**
     * Consumes AddTodoFragment's hand-off before reading the record. A start item whose title came
     * back null is removed from the list and saved, so clearing the title deletes the item. A new
     * item goes to the top or the end according to addToTop. For an edited item the list is only
     * saved.
     */
    private void loadTodoList() {
        if(AddTodoFragment.startTodoItem != null && AddTodoFragment.startTodoItem.getTitle() == null) {
            todoItems.remove(AddTodoFragment.startTodoItem);
            AddTodoFragment.startTodoItem = null;
            saveSchedule2();
        } else if(AddTodoFragment.addTodoItem != null) {
            if (AddTodoFragment.addToTop) {
                todoItems.add(0, AddTodoFragment.addTodoItem);
            } else {
                todoItems.add(AddTodoFragment.addTodoItem);
            }
            saveSchedule2();
        } else if(AddTodoFragment.editTodoItem != null) {
            saveSchedule2();
        }

        // Clears every hand-off field so the same result is not applied again the next time the
        // view is built.
        AddTodoFragment.startTodoItem = null;
        AddTodoFragment.addTodoItem = null;
        AddTodoFragment.editTodoItem = null;
        // Re-reads the merged record after any save above, so the list shown comes from storage,
        // not from the in-memory edits.
        todoSchedule = ScheduleManager.getTodoScheduleItemWithMerge();

        if(todoSchedule != null) {
            todoItems = ScheduleManager.getTodoItemList(todoSchedule.message);
        } else {
            // todo대한 ScheduleItem이 없으면, 새로 생성한다.
            todoSchedule = ScheduleItem.CreateTodoList();
            todoSchedule.update_timestamp = TimeUtil.getCurrentTimeStampLong();
            ScheduleManager.addSchedule(new ScheduleDB(getContext()), todoSchedule);
            NotificationCenter.notiReloadSchedule();
        }

        if(todoItems == null)
            todoItems = new ArrayList<TodoItem>();
    }

    public class ListAdapter extends BaseAdapter {
        private Context context;

        ListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, items and the add row, so ListView keeps their recycled views apart.
            return 2;
        }

        @Override
        public int getCount() {
            // With no list there is still one row, the add row.
            return todoItems != null ? todoItems.size() + 1 : 1;
        }

        @Override
        public TodoItem getItem(int position) {
            return todoItems != null && position < todoItems.size() ? todoItems.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Same index test as the drag and click listeners: position equal to the size is the
            // add row.
            if (position == todoItems.size())
                return 1;
            else
                return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TodoItem todoItem = getItem(position);
            TodoViewHolder viewHolder;
            // The add row is inflated fresh on every call, and addButton is pointed at its title
            // so dragListener changes the view on screen.
            if (todoItem == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.item_todo_add, null);
                viewHolder = new TodoViewHolder(convertView);
                convertView.setTag(viewHolder);

                TextView textView = viewHolder.getTitleView();
                addButton = textView;

                textView.setTextColor(getResources().getColor(R.color.info_version_text));
                textView.setText("+");
                return convertView;
            }

            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.item_todo, null);
                viewHolder = new TodoViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (TodoViewHolder) convertView.getTag();
            }

            CheckBox checkBox = viewHolder.getCheckBox();
            TextView textView = viewHolder.getTitleView();
            View dragIcon = viewHolder.getDragIcon();

            // A non-focusable checkbox lets a tap on the rest of the row still reach
            // itemClickListener.
            checkBox.setFocusable(false);
            checkBox.setOnClickListener(checkClickListener);
            // The tag carries the row position to checkClickListener, refreshed on every bind
            // because views are recycled.
            checkBox.setTag(position);

            if(todoItem.isImportant() == 1) {
                checkBox.setButtonDrawable(R.drawable.checkbox_todo_imp);
                textView.setTextColor(getResources().getColor(R.color.todo_important_text));
            } else {
                checkBox.setButtonDrawable(R.drawable.checkbox_todo);
                textView.setTextColor(getResources().getColor(R.color.todo_normal_text));
            }

            // Strike-through is set or cleared explicitly, since a recycled view may carry the
            // flag from the item it showed before.
            if(todoItem.isCancelLine() == 1) {
                int flag = textView.getPaintFlags();
                flag |= Paint.STRIKE_THRU_TEXT_FLAG;
                textView.setPaintFlags(flag);
            } else {
                int flag = textView.getPaintFlags();
                flag &= ~Paint.STRIKE_THRU_TEXT_FLAG;
                textView.setPaintFlags(flag);
            }

            if(todoItem.isCheck() == 1) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            textView.setText(todoItem.getTitle());

            convertView.setBackgroundResource(R.drawable.bg_item_list);
            dragIcon.setFocusable(false);

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }
    /**
     * Looks up each child view on first request and caches it for the life of the row view; the
     * title view also gets the app typeface at that first lookup.
     */
    private class TodoViewHolder {
        private View itemView;
        private CheckBox checkBox;
        private ImageView dragIcon;
        private RelativeLayout buttonLayout;
        private TextView titleView;
        private RelativeLayout textLayout;

        public TodoViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public CheckBox getCheckBox() {
            if (checkBox == null) {
                checkBox = (CheckBox) itemView.findViewById(R.id.item_todo_checkbox);
            }
            return checkBox;
        }

        public ImageView getDragIcon() {
            if (dragIcon == null) {
                dragIcon = (ImageView) itemView.findViewById(R.id.item_folder_drag_sort_icon);
            }
            return dragIcon;
        }

        public RelativeLayout getButtonLayout() {
            if (buttonLayout == null) {
                buttonLayout = (RelativeLayout) itemView.findViewById(R.id.item_todo_btn_layout);
            }
            return buttonLayout;
        }

        public TextView getTitleView() {
            if (titleView == null) {
                titleView = (TextView) itemView.findViewById(R.id.item_todo_textview);
                titleView.setTypeface(CommonUtility.getTypeface());
            }
            return titleView;
        }

        public RelativeLayout getTextLayout() {
            if (textLayout == null) {
                textLayout = (RelativeLayout) itemView.findViewById(R.id.item_todo_text_layout);
            }
            return textLayout;
        }
    }

    /**
     * Both indices are clamped to 0..size-1 first, so the range checks only fail for an empty
     * list, where both become 0 and 0 >= 0 returns. With 5 items, moving 4 to 1 removes index 4
     * and inserts it at 1, shifting items 1–3 down by one.
     */
    private void moveItem(int start, int end) {
        int size = todoItems.size();
        start = Math.max(0, Math.min(size - 1, start));
        end = Math.max(0, Math.min(size - 1, end));
        if (start < 0 || start >= size)
            return;
        if (end < 0 || end >= size)
            return;

        if (start == end)
            return;

        TodoItem item = todoItems.get(start);
        todoItems.remove(start);
        todoItems.add(end, item);
    }

    /**
     * Re-parses the stored message, dropping any in-memory edits not yet saved; a null parse
     * result becomes an empty list so the adapter still shows the add row.
     */
    private void reloadList() {
        if(todoSchedule == null)
            return;

        todoItems = ScheduleManager.getTodoItemList(todoSchedule.message);

        if(todoItems == null)
            todoItems = new ArrayList<TodoItem>();

        adapter.notifyDataSetChanged();
    }

    /**
     * Serializes the whole list into the record's message, stamps it and writes it to the
     * database.
     */
    private void saveSchedule2() {
        todoSchedule.message = ScheduleManager.getMessage(todoItems);
        todoSchedule.update_timestamp = TimeUtil.getCurrentTimeStampLong();
        ScheduleManager.updateSchedule(new ScheduleDB(getContext()), todoSchedule);
        SyncManager syncManager = SyncManager.getInstance(null);
        // The local-change flag is set before starting the sync, and both happen only when
        // getInstance(null) returns an instance.
        if(syncManager != null) {
            SharedPreferencesUtility.setLocalScheduleChanged(true);
            syncManager.startSyncOnThread();
        }
    }

    /**
     * Debounce: each call bumps scheduledSaves and starts its own Timer, and each firing bumps
     * completedSaves on the UI thread. Only a firing that brings the counts level saves. Three
     * check clicks at 0, 1 and 2 seconds fire at 3.5, 4.5 and 5.5 seconds with counts 1/3, 2/3 and
     * 3/3, so one save happens at 5.5 seconds.
     */
    private void scheduleSave(int interval_msec) {
        scheduledSaves++;
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                mMainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        completedSaves++;

                        if(scheduledSaves == completedSaves)
                            saveSchedule2();
                    }
                });
            }
        }, interval_msec);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_todo_main, container, false);

        titleLayout = (TitleLayout) rootView.findViewById(R.id.detail_setting_title);
        titleLayout.setTitle(TitleLayout.TITLE.TODO_MAIN);
        titleLayout.setTitleText(getString(R.string.todo));
        titleLayout.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.onBackPressed();
            }
        });
        // The title's ok button also opens AddTodoFragment, but with addToTop set, so the new item
        // is inserted first; it uses the same 200-item check.
        titleLayout.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(todoItems.size() > 200) { // 투두리스트 200개 초과 시 추가 불가
                    ToastUtility.show(getContext(), R.string.toast_max_todo_alert, 0, Gravity.CENTER);
                    return;
                }
                AddTodoFragment.startTodoItem = null;
                AddTodoFragment.addToTop = true;
                mMainActivity.showFragment("add_todo", null, true);
            }
        });


        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        listView = (DragSortListView) rootView.findViewById(R.id.drag_sort_listview);
        listView.setDragStartListener(dragStartListener);
        listView.setDragListener(dragListener);
        listView.setDropListener(dropListener);
        listView.setOnItemClickListener(itemClickListener);
        refreshLayout.setScrollingView(listView);

        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.app_color));
        // Pull-to-refresh starts a sync; the receiver stops the spinner on syncSuccess or
        // syncFail.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SyncManager.getInstance(getContext()).startSyncOnThread();
            }
        });

        // The list is loaded before the adapter is created, so the first bind already sees the
        // loaded items.
        loadTodoList();

        adapter = new ListAdapter(mMainActivity);
        listView.setAdapter(adapter);


        return rootView;
    }

    @Override
    public void onDestroy() {
        // Resets the activity's soft input mode before the fragment is torn down.
        mMainActivity.setSoftInputMode(false);

        super.onDestroy();
    }

    @Override
    public void onDetectorKeyboard(boolean isKeyboardUp) {

    }

    @Override
    boolean isValid(boolean show_error) {
        // Runs a pending debounced save at once if any timer has not fired yet. Those timers still
        // fire later, and the last one saves again when the counts meet.
        if(scheduledSaves != completedSaves)
            saveSchedule2();

        return false;
    }

    @Override
    public boolean onBackPressed() {
        // When save-change checking is on and isModified reports a change, shows the save-change
        // dialog keyed by the record's idx and reports the back press as handled.
        if(check_save_change_alert && isModified(false)) {
            String custom_cancel_event = String.format("%d", scheduleItem.idx);
            CustomDialogFragment dialog = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_SAVE_CHANGE, custom_cancel_event);
            dialog.setFirstListener(this);
            dialog.show(getFragmentManager(), String.valueOf(CustomDialogFragment.TYPE_SAVE_CHANGE));
            return true; //자체처리 (스케쥴 취소)
        }

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so broadcasts reach the fragment only while it
        // is resumed.
        getContext().unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        // 화면 재진입 시 터치 활성화
        mMainActivity.setTouchDisable(false);

        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NotificationCenter.scheduleChanged);
        intentFilter.addAction(NotificationCenter.syncSuccess);
        intentFilter.addAction(NotificationCenter.syncFail);
        intentFilter.addAction(NotificationCenter.paymentChanged);
        // Registers for the four actions that onReceive handles.
        getContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    @Override
    public void onResult(String key, String custom_cancel_event) {

    }
}
