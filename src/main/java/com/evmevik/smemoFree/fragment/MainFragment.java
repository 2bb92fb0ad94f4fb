/*
 * Drives the main memo screen: a memo list shown either as a plain list or as a staggered post-it
 * grid, with a pull-to-refresh header, an optional ad row, swipe-open rows with delete and cancel
 * buttons, drag-and-drop of memos onto menu folders or a delete button, and a multi-select edit
 * mode. onResume and reloadData build the menu and the list view, and ListAdapter then reads memos
 * and folders from dataManager, reloading them before every notifyDataSetChanged. The touch, drag
 * and scroll listeners share boolean fields such as isEditMode, isDragging, isOptionsDisplayed,
 * isPulling and isActionPending, which gate one another so one gesture is refused while another is
 * active. Adapter rows become memo indexes by subtracting the header views and, through
 * adjustForAd, the ad row.
 */
package com.evmevik.smemoFree.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.activity.MainActivity;
import com.evmevik.smemoFree.common.NotificationCenter;
import com.evmevik.smemoFree.data.FolderItemList;
import com.evmevik.smemoFree.data.MemoItem;
import com.evmevik.smemoFree.data.MemoItemList;
import com.evmevik.smemoFree.data.SortType;
import com.evmevik.smemoFree.data.gson.ADMemoItem;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.fcm.SMemoPushService;
import com.evmevik.smemoFree.layout.CustomListView;
import com.evmevik.smemoFree.layout.HoloCircularProgressBar;
import com.evmevik.smemoFree.layout.MenuLayout;
import com.evmevik.smemoFree.layout.SlidingLayout;
import com.evmevik.smemoFree.layout.SortLayout;
import com.evmevik.smemoFree.layout.TitleLayout;
import com.evmevik.smemoFree.layout.pulltorefresh.PullToRefreshView;
import com.evmevik.smemoFree.layout.staggeredgrid.StaggeredGridView;
import com.evmevik.smemoFree.network.ApiUri;
import com.evmevik.smemoFree.network.ApiUtils;
import com.evmevik.smemoFree.network.NetworkClient;
import com.evmevik.smemoFree.provider.DataManager;
import com.evmevik.smemoFree.schedule.ScheduleManager;
import com.evmevik.smemoFree.util.ColorUtil;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.DialogUtility;
import com.evmevik.smemoFree.util.PermissionUtility;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;
import com.evmevik.smemoFree.util.TimeUtil;
import com.evmevik.smemoFree.util.ToastUtility;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Objects;

/**
 * MainActivity is cast from getActivity() in onCreate. As a CustomDialogListener the fragment
 * receives the answer of the delete confirmation it opens. Through ISMemoFragment it answers back
 * presses, dismiss requests and sync results.
 */
public class MainFragment extends Fragment implements ISMemoFragment, CustomDialogFragment.CustomDialogListener {
    private final static String TAG = "MainFragment";
    /**
     * Set in onCreate. Nearly every method dereferences it without a check, so they all assume the
     * fragment is attached.
     */
    private MainActivity activity;
    private DataManager dataManager;
    /**
     * Opened by showSyncProgress while no data is loaded and dismissed when onResult reports that
     * a sync failed or completed.
     */
    private Dialog progressDialog;
    /**
     * Opened for memos with isRtxExtend() by the item click listeners and closed in onPause if it
     * is still showing.
     */
    private Dialog passwordDialog;
    private DialogFragment quickMemoDialog;
    private CustomDialogFragment customDialog;

    /**
     * Recreated by each setupListView. getMemoCount, getMemoItemAt, adjustForAd and refreshList
     * all dereference it, so they require setupListView to have run first.
     */
    private ListAdapter adapter;

    private ViewGroup rootView;
    private View sortBackground;

    private TitleLayout titleLayout;
    private SlidingLayout slidingLayout;
    private MenuLayout menuLayout;
    private CustomListView listView;
    private StaggeredGridView gridView;

    private PullToRefreshView pullToRefreshView;

    private RelativeLayout listLayout;
    /**
     * -1 means there is no saved scroll position. onPause stores the first visible row and
     * setupListView restores it.
     */
    private int savedListPosition;

    private LinearLayout editButtonLayout;
    private RelativeLayout quickEditLayout;

    private TextView cancelButton;
    private TextView deleteButton;
    private TextView quickEditText;

    private TextView editCountText;
    private CheckBox editAllCheckBox;
    private RelativeLayout editLayout;
    private Button addButton;
    private Button topMoveButton;

    private Animation bottomInAnim;
    private Animation bottomOutAnim;
    private SortLayout sortLayout;
    private View dragItemView;

    /**
     * Holds memo ids, not row positions, for the rows ticked in edit mode. It is created in
     * setData and cleared on every toggleEditMode.
     */
    private ArrayList<Integer> selectedMemoIds = null;

    //Check flags
    private boolean isScrolling;
    /**
     * True while the pull-to-refresh header is in PULL, READY_TO_REFRESH or REFRESH mode. It
     * blocks swipe setup and the closing of the slide menu on release.
     */
    private boolean isPulling;
    /**
     * Set while a row is being swiped or opened, and cleared by resetListItem. While it is set,
     * the list click and long-click handlers ignore input.
     */
    private boolean isActionPending;
    /**
     * True once a row has finished sliding fully left and its buttons are live. triggerFullSwipe
     * sets it when its animation ends, and resetListItem clears it when its animation ends.
     */
    private boolean isOptionsDisplayed = false;
    private boolean isEditMode;
    /**
     * Tracks whether the bottom edit bar is shown, so applyEditMode animates the bar only when its
     * state has to change.
     */
    private boolean isEditBarOpen;
    /**
     * True from beginSlideDrag, when a long-pressed memo has been dragged far enough to open the
     * menu, until resetDragState.
     */
    private boolean isDragging;
    /**
     * Set by a long click and cleared on the next ACTION_DOWN or when the drag ends. While it is
     * set, a move past the threshold starts a folder drag and a release in place enters edit mode.
     */
    private boolean isItemLongClick;
    /**
     * Set once a leftward move in the list style passes touchSlop, and cleared on every ACTION_UP.
     */
    private boolean isSwipeInProgress = false;
    /**
     * Reset to true on every ACTION_DOWN. It turns false for the rest of the gesture as soon as
     * vertical travel passes touchSlop.
     */
    private boolean isHorizontalSwipe = true;
    /**
     * While a finger is down, the end callback of resetListItem leaves the swipe buttons in the
     * row.
     */
    private boolean isTouchDown = false;

    /**
     * Screen coordinates of the last ACTION_DOWN. Later move and drag events are compared against
     * them to measure travel.
     */
    private float downRawX;
    private float downRawY;

    // Counter for auto-scrolling the menu list while dragging
    private int autoScrollCount;

    /**
     * The row that holds the swipe button being touched. It is compared with swipedPosition, so a
     * button acts only on the row that was swiped open.
     */
    private int openedPosition;
    /**
     * Adapter position from pointToPosition at ACTION_DOWN, header rows included. The delete
     * button later turns it into a memo index.
     */
    private int touchedPosition;
    private int swipedPosition;
    /**
     * The row of the swipe container at ACTION_DOWN. It is reset to INVALID_POSITION when the
     * gesture ends.
     */
    private int downPosition;

    /**
     * The item_list_container of the row under the current gesture. This view is translated left
     * during a swipe.
     */
    private ViewGroup swipeContainer;
    /**
     * The whole row under the current gesture. The swipe buttons are inserted into it behind
     * swipeContainer.
     */
    private ViewGroup swipeItemView;
    /**
     * The container that is currently slid open. Most controls close it through resetListItem
     * instead of doing their own action.
     */
    private ViewGroup openedContainer;

    /**
     * Read from ViewConfiguration only in the list branch of setupListView. minFlingVelocity is
     * the system minimum times 8, so only fast flings count.
     */
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;

    /**
     * refreshCompleted lets the 3-second fallback after a pull refresh finish the refresh only
     * once. wasRefreshing records whether the replaced header was in REFRESH_ANI_END, so
     * onCheckNetworkErr can restore that mode.
     */
    private boolean refreshCompleted, wasRefreshing;

    /**
     * A blank footer as tall as the edit bar. It exists only while edit mode is on.
     */
    private RelativeLayout footerView;
    private ImageView emptyListImage;
    private ImageView noFolderImage;
    private ImageView listProgressImage;
    private TextView sortEmptyText;

    /**
     * Height in pixels of the last row that got swipe buttons. It stays 1 until a row is measured
     * in ACTION_DOWN.
     */
    private int itemHeight = 1;

    /**
     * The string form of a SharedPreferencesUtility.MemoListStyle value. Code throughout compares
     * it with POST_IT or LIST to choose between gridView and listView.
     */
    private String listStyle;

    /**
     * Obtained at ACTION_DOWN when a row is hit, and recycled at ACTION_UP or at the next
     * ACTION_DOWN.
     */
    private VelocityTracker velocityTracker = null;

    BroadcastReceiver paymentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(NotificationCenter.paymentChanged)) {
                titleLayout.setScheduleEnable(SharedPreferencesUtility.isPayment());
                titleLayout.setTodoEnable(SharedPreferencesUtility.isPayment());
            }
        }
    };

    /**
     * When the list has emptied in edit mode, no direct notify is needed. toggleEditMode runs
     * applyEditMode, which calls back here with isEditMode now false and so takes the notify
     * branch. The count is zero whenever the folder data is null.
     */
    private void notifyAdapterChanged() {
        final int count = adapter.getFolderData() == null ? 0 : adapter.getMemoData().getSize();
        if (count == 0 && isEditMode) {
            toggleEditMode();
        } else {
            // runOnUiThread runs the block at once on the UI thread and posts it from any other
            // thread. ListAdapter.notifyDataSetChanged reloads from dataManager before redrawing.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
            });

        }
    }

    /**
     * Sorts the data in dataManager, redraws the list and closes the sort panel. refreshList also
     * decides whether the sort-empty text appears.
     */
    SortLayout.OnSortLayoutListener sortListener = new SortLayout.OnSortLayoutListener() {
        @Override
        public void onSelect(SortType type) {
            Log.d(TAG, "onSortLayoutListener" + type);
            dataManager.sortData(type);
            refreshList();
            closeSortLayout();
        }
    };

    /**
     * Shared by the list and the grid. It feeds the pull-to-refresh header the list's scroll
     * position and manages the top-move button and the slide lock while scrolling.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The first visible child's top offset tells the header how far the list is from its
            // top. When there are no children the scroll is ignored.
            View c = view.getChildAt(0);
            if (c == null || pullToRefreshView == null) return;
            if (firstVisibleItem == 0) topMoveButton.setVisibility(View.GONE);
            pullToRefreshView.setFirstViewTop(c.getTop());
            // The list counts as at its top when row 0 is first and its top is no more than 10
            // pixels above the edge. For example, a top of -8 still counts and -11 does not.
            if (firstVisibleItem == 0 && c.getTop() >= -10) pullToRefreshView.setTop(true);
            else pullToRefreshView.setTop(false);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // While the list moves, menu touches and sliding are frozen and the top button follows
            // the scroll depth. On idle both come back and the button is hidden three seconds
            // later.
            switch (scrollState) {
                // A touch scroll first redraws the grid in the post-it style and then falls
                // through to share the fling handling.
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listStyle
                                    .equals(SharedPreferencesUtility.MemoListStyle.POST_IT.toString())) {
                                gridView.invalidateViews();
                            }
                        }
                    });
                    // fall through
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    Log.d(TAG, "SCROLL_STATE_TOUCH_SCROLL|SCROLL_STATE_FLING");
                    menuLayout.setTouchEnable(false);
                    isScrolling = true;
                    slidingLayout.setDontSlide();
                    slidingLayout.endAnimation();
                    // Drops any pending hide so the top button does not vanish in the middle of a
                    // scroll.
                    hideHandler.removeMessages(1);
                    // The top button shows once the first visible row is past index 1. At index 2
                    // it appears, and at index 1 it is hidden.
                    if (listStyle
                            .equals(SharedPreferencesUtility.MemoListStyle.POST_IT.toString()))
                        topMoveButton.setVisibility(gridView.getFirstVisiblePosition() > 1 ?
                                View.VISIBLE : View.GONE);
                    else topMoveButton.setVisibility(listView.getFirstVisiblePosition() > 1 ?
                            View.VISIBLE : View.GONE);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    Log.d(TAG, "SCROLL_STATE_IDLE");
                    menuLayout.setTouchEnable(true);
                    isScrolling = false;
                    // Sliding comes back only when no row options are shown, edit mode is off and
                    // no drag is running.
                    if (!isOptionsDisplayed && !isEditMode && !isDragging) {
                        slidingLayout.setCanSlide();
                    }
                    if (topMoveButton.getVisibility() == View.GONE) {
                        if (listStyle.equals(SharedPreferencesUtility.MemoListStyle.POST_IT.toString())) {
                            if (gridView.getFirstVisiblePosition() > 1)
                                topMoveButton.setVisibility(View.VISIBLE);
                        } else {
                            if (listView.getFirstVisiblePosition() > 1)
                                topMoveButton.setVisibility(View.VISIBLE);
                        }
                    }
                    // Queues the hide message (what 1) for three seconds later, replacing any
                    // earlier one.
                    if (topMoveButton.getVisibility() == View.VISIBLE) {
                        hideHandler.removeMessages(1);
                        hideHandler.sendEmptyMessageDelayed(1, 3000L);
                    }
                    break;
            }
        }
    };

    /**
     * Shows or removes the animated bar at the bottom of listLayout while a sync runs. Showing
     * always replaces any existing bar with a new one and resets refreshCompleted. Hiding also
     * cancels the ToastUtility toast. listTouchListener reads a non-null listProgressImage as a
     * sync in progress and then blocks pulls and swipes.
     */
    private void drawListProgressbar(final boolean show) {
        Log.d(TAG, "drawListProgressbar" + show);

        if (show) {
            refreshCompleted = false;
            if (listProgressImage != null) {
                listLayout.removeView(listProgressImage);
                listProgressImage = null;
            }
            listProgressImage = new ImageView(activity);
            // The background is an AnimationDrawable, and it only animates once start() is called
            // on it.
            listProgressImage.setBackgroundResource(R.drawable.progressbar_list_refresh);
            ((AnimationDrawable) listProgressImage.getBackground()).start();
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            listProgressImage.setLayoutParams(lp);
            listLayout.addView(listProgressImage);
        } else {
            if (listProgressImage != null) {
                listLayout.removeView(listProgressImage);
                listProgressImage = null;
            }
            ToastUtility.cancel();
        }
    }

    // Click Listener
    private View.OnClickListener importantClickListener = new View.OnClickListener() {
        // Attached to each row's time view, whose tag holds the memo id as a string. It rewrites
        // the memo with its current fields. Memos with isRtxExtend() pass their rtx binary data as
        // content instead of their plain content. The boolean argument is
        // getMemoLevel().equals("00"), the inverse of what the folder move in menuDragListener
        // passes for the same memo. Ignored in edit mode.
        @Override
        public void onClick(View v) {
            Log.d(TAG, "[onClick] important icon Clicked");
            if (isEditMode) return;
            int memoId = Integer.valueOf((String) v.getTag());
            MemoItem mi = adapter.getMemoData().getItemByMemoId(memoId);
            String content;
            if (mi.isRtxExtend()) {
                content = mi.getRtxBinaryData();
            } else {
                content = mi.getContentData();
            }
            dataManager.updateMemoDataNoTimeMemoMod(memoId, mi.getTitle(), content, mi.getMemoColor(),
                    mi.getFolderId(), mi.getTimeMemo(), -1L, 0L,
                    mi.getMemoLevel().equals("00"),
                    mi.getTimeMemoAlertType(), mi.getMemoType(), mi.getRtfName());
        }
    };

    /**
     * Toggles the memo id from the checkbox tag: an id already in selectedMemoIds is removed,
     * otherwise it is added. The counter is then updated, and share and delete are enabled only
     * while something is selected.
     */
    private View.OnClickListener checkBoxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "[onClick] Checkbox Clicked");
            Integer id = Integer.valueOf((String) v.getTag());
            int memoId = id;
            boolean add = true;
            for (int i = 0; i < selectedMemoIds.size(); i++) {
                if (selectedMemoIds.get(i) == memoId) {
                    selectedMemoIds.remove(i);
                    add = false;
                    break;
                }
            }
            if (add) selectedMemoIds.add(id);

            editCountText.setText(String.format(
                    getString(R.string.main_edit_select_count), selectedMemoIds.size()));
            if (selectedMemoIds.size() > 0) {
                rootView.findViewById(R.id.main_share_btn_layout).setEnabled(true);
                rootView.findViewById(R.id.main_delete_btn_layout).setEnabled(true);
                rootView.findViewById(R.id.main_share_btn_icon).setEnabled(true);
                rootView.findViewById(R.id.main_delete_btn_icon).setEnabled(true);

                // Ticking the last unticked memo ticks the select-all box, whose listener then
                // rebuilds selectedMemoIds from every adapter item. After that, unticking one memo
                // leaves the box ticked. The box is cleared only when the selection becomes empty.
                if (selectedMemoIds.size() == getMemoCount(true)) editAllCheckBox.setChecked(true);
            } else {
                rootView.findViewById(R.id.main_share_btn_layout).setEnabled(false);
                rootView.findViewById(R.id.main_delete_btn_layout).setEnabled(false);
                rootView.findViewById(R.id.main_share_btn_icon).setEnabled(false);
                rootView.findViewById(R.id.main_delete_btn_icon).setEnabled(false);

                editAllCheckBox.setChecked(false);
            }
        }
    };


    /**
     * Turns the row into a memo index by subtracting the header rows first and then the ad slot
     * through adjustForAd. For example, with one header and AD_POS at 3, a long press on row 6
     * gives 5 and then memo index 4. Presses on the header, the ad, non-plain memos, or while
     * options or a pending action are active are swallowed. The index is stored as a string tag on
     * the drag layout, and later drag, drop and edit-mode code reads it back.
     */
    AdapterView.OnItemLongClickListener listLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "[onItemLongClick] : ");

            position -= listView.getHeaderViewsCount();

            boolean isADView = position == CommonUtility.AD_POS;
            int pos = adjustForAd(position);
            if (isActionPending || isOptionsDisplayed || activity.getTouchDisable() ||
                    !isPlainMemoAt(pos) || pos <= -1 ||
                    (CommonUtility.getIsExistAd(activity, adapter.getMemoData()) && isADView)) {
                return true;
            }

            isItemLongClick = true;
            dragItemView = view;
            dragItemView.findViewById(R.id.item_list_drag_layout).setTag(String.valueOf(pos));
            if (swipeContainer != null) {
                // The drag starts only when no row is under the gesture or the row under it is not
                // slid sideways (translation 0).
                if (swipeContainer.getTranslationX() == 0) startItemDrag();
            } else startItemDrag();
            return true;
        }

    };

    // Listener By ListStyle Mode

    AdapterView.OnItemLongClickListener gridLongClickListener = new AdapterView.OnItemLongClickListener() {
        // The same mapping and drag start as listLongClickListener, for the post-it grid. It skips
        // the isActionPending, isOptionsDisplayed and touch-disable checks.
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "[onItemLongClick] : ");

            position -= gridView.getHeaderViewsCount();

            boolean isADView = position == CommonUtility.AD_POS;
            int pos = adjustForAd(position);
            if (!isPlainMemoAt(pos) || pos <= -1 ||
                    (CommonUtility.getIsExistAd(activity, adapter.getMemoData()) && isADView)) {
                return true;
            }
            isItemLongClick = true;
            dragItemView = view;
            dragItemView.findViewById(R.id.item_list_drag_layout).setTag(String.valueOf(pos));
            if (swipeContainer != null) {
                if (swipeContainer.getTranslationX() == 0) startItemDrag();
            } else startItemDrag();
            return true;
        }

    };

    /**
     * After the headers are subtracted, an index below zero is the pull-to-refresh header, so a
     * tap there starts a refresh. For example, with one header, row 0 gives -1. Ad rows open the
     * ad's deep link when one is set and otherwise open the ad by push index, and they do nothing
     * in edit mode. Memos with isRtxExtend() go through a password dialog, whose confirming view
     * carries the Bundle for the memo screen in its tag. Other memos open directly by memo_id.
     */
    AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "list click item position " + position + ", mMainActivity.getTouchDisable() : " + activity.getTouchDisable());
            position -= listView.getHeaderViewsCount();

            int type = adapter.getItemViewType(position);
            boolean isADView = type == ListAdapter.ITEM_TYPE_MEMO_AD;
            int pos = adjustForAd(position);
            if (pos <= -1) {
                pullToRefreshView.clickRefresh();
                return;
            }

            // Rows that are not plain memos, such as empty placeholders, are ignored unless they
            // are the ad row.
            if (isActionPending || isOptionsDisplayed || activity.getTouchDisable() || (!isPlainMemoAt(pos) && !isADView)) {
                return;
            }

            if (isADView) {
                if (!isEditMode) {
                    if (CommonUtility.getADMemoItem().getDeep_link() != null && !CommonUtility.getADMemoItem().getDeep_link().isEmpty())
                        activity.moveDeepAD(CommonUtility.getADMemoItem().getDeep_link(), CommonUtility.getADMemoItem().getPush_idx());
                    else
                        activity.moveAD(CommonUtility.getADMemoItem().getPush_idx(), false);
                }
                return;
            }

            MemoItem mi = getMemoItemAt(pos);

            if (mi != null && mi.isRtxExtend()) {
                activity.setSoftInputMode(true);
                passwordDialog = DialogUtility.showInputPasswordDialog(getActivity(), mi,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle data = (Bundle) v.getTag();
                                activity.showFragment("memo", data);
                            }
                        }, null);
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("memo_id", mi.getMemoId());
                activity.showFragment("memo", bundle);
            }
        }
    };

    // Listener By ListStyle Mode

    AdapterView.OnItemClickListener gridClickListener = new AdapterView.OnItemClickListener() {
        // The grid version of listClickListener. It checks only touch-disable, not isActionPending
        // or isOptionsDisplayed, because swipes never start in the post-it style.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "postit list click item position " + position);
            position -= gridView.getHeaderViewsCount();

            int type = adapter.getItemViewType(position);
            boolean isADView = type == ListAdapter.ITEM_TYPE_MEMO_AD;
            int pos = adjustForAd(position);
            if (pos <= -1) {
                pullToRefreshView.clickRefresh();
                return;
            }

            if (activity.getTouchDisable() || (!isPlainMemoAt(pos) && !isADView)) {
                return;
            }

            if (isADView) {
                if (!isEditMode) {
                    if (CommonUtility.getADMemoItem().getDeep_link() != null && !CommonUtility.getADMemoItem().getDeep_link().isEmpty())
                        activity.moveDeepAD(CommonUtility.getADMemoItem().getDeep_link(), CommonUtility.getADMemoItem().getPush_idx());
                    else
                        activity.moveAD(CommonUtility.getADMemoItem().getPush_idx(), false);
                }
                return;
            }

            MemoItem mi = getMemoItemAt(pos);

            if (mi != null && mi.isRtxExtend()) {
                passwordDialog = DialogUtility.showInputPasswordDialog(getActivity(), mi,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle data = (Bundle) v.getTag();
                                activity.showFragment("memo", data);
                            }
                        }, null);
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("memo_id", getMemoItemAt(pos).getMemoId());
                activity.showFragment("memo", bundle);
            }
        }
    };

    /**
     * Drop listener for the menu's delete button. Hovering lights it with setButton(true, true),
     * leaving gives setButton(true, false), and the end of any drag resets it to (false, false). A
     * drop opens the delete confirmation with the dragged memo's index string, and
     * onDialogNegativeClick does the deletion.
     */
    View.OnDragListener buttonDragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View
                                      v, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    Log.d(TAG, "[onBtnLayoutDragListener] ACTION_DRAG_STARTED");
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    Log.d(TAG, "[onBtnLayoutDragListener] ACTION_DRAG_ENTERED");
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    Log.d(TAG, event.getY() + "[onBtnLayoutDragListener] ACTION_DRAG_LOCATION" + ((RelativeLayout) v.getParent()).getY());
                    menuLayout.setButton(true, true);
                    break;
                case DragEvent.ACTION_DROP:
                    Log.d(TAG, "[onBtnLayoutDragListener] ACTION_DROP");
                    int position = Integer.valueOf((String) dragItemView.findViewById(R.id.item_list_drag_layout).getTag());
                    Log.d(TAG, "[onBtnLayoutDragListener] ACTION_DROP ::: position ::: " + position);

                    // Any earlier confirmation is dismissed first, so only one is open at a time.
                    if (customDialog != null)
                        customDialog.dismiss();

                    customDialog = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_DELETE_MEMO, (String) dragItemView.findViewById(R.id.item_list_drag_layout).getTag());
                    customDialog.show(getFragmentManager(), String.valueOf(CustomDialogFragment.TYPE_DELETE_MEMO));

                    notifyAdapterChanged();
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    Log.d(TAG, "[onBtnLayoutDragListener] ACTION_DRAG_EXITED");
                    menuLayout.setButton(true, false);
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    Log.d(TAG, "[onBtnLayoutDragListener] ACTION_DRAG_ENDED");
                    menuLayout.setButton(false, false);
                    break;
                default:
                    break;

            }
            return true;
        }
    };

    /**
     * Drop listener for the folder rows in the menu. Each row's tag is its node level as a string.
     * Level n maps to folder index n - 1, and level 0 never accepts a drop.
     */
    View.OnDragListener menuDragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    Log.d(TAG, "[onDrag] ACTION_DRAG_STARTED");
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    Log.d(TAG, "[onDrag] ACTION_DRAG_ENTERED");
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    Log.d(TAG, event.getY() + "[onDrag] ACTION_DRAG_LOCATION" + ((RelativeLayout) v.getParent()).getY());
                    Log.d(TAG, "ACTION_DRAG_LOCATION :: mMenuView.getListView().getFirstVisiblePosition() : " + menuLayout.getListView().getFirstVisiblePosition());
                    // Auto-scroll runs at most once every 10 location events. When the hovered row
                    // is within gapTop of the menu's top, the menu scrolls up one row. When the
                    // row is in the gapBottom band just above the bottom button area, it scrolls
                    // down one row. The counter resets only after a scroll, so once it reaches 10,
                    // the next event inside a band scrolls at once.
                    float listY = ((RelativeLayout) v.getParent()).getY();
                    int gapTop = getResources().getDimensionPixelSize(R.dimen.menu_auto_scroll_top_gap);
                    int gapBottom = getResources().getDimensionPixelSize(R.dimen.menu_auto_scroll_bottom_gap);
                    int height = getResources().getDimensionPixelSize(R.dimen.menu_btn_layout_height);
                    CommonUtility.getDisplay(activity, false);

                    menuLayout.dragFocus(Integer.valueOf((String) v.getTag()));

                    if (autoScrollCount >= 10) {
                        if (listY < gapTop) {
                            if (menuLayout.getListView().getFirstVisiblePosition() > 0) {
                                menuLayout.getListView().setSelection(menuLayout.getListView().getFirstVisiblePosition() - 1);
                                autoScrollCount = 0;
                            }
                        } else if ((listY > menuLayout.getHeight() - height - gapBottom) && (listY < menuLayout.getHeight() - height)) {
                            menuLayout.getListView().setSelection(menuLayout.getListView().getFirstVisiblePosition() + 1);
                            autoScrollCount = 0;
                        }
                    } else {
                        autoScrollCount++;
                    }
                    break;
                case DragEvent.ACTION_DROP:
                    Log.d(TAG, "[onDrag] ACTION_DROP");
                    // The local state is the Integer memo index that startItemDrag passed to
                    // startDrag.
                    int position = (Integer) event.getLocalState();
                    Log.d(TAG, v.getTag() + "[onDrag] ACTION_DROP ::: position ::: " + position);

                    int nodeLevel = Integer.valueOf((String) v.getTag());
                    FolderItemList list = adapter.getFolderData();
                    MemoItemList memoItemList = adapter.getMemoData();
                    // The drop is refused when the level is 0, when it is beyond the folder count,
                    // or when it points at the folder currently shown.
                    if (nodeLevel != 0 && (list.getSize() >= nodeLevel)
                            && list.getItem(nodeLevel - 1).getID() != list.getSelectFolderID()) {
                        int folderId = list.getItem(nodeLevel - 1).getID();
                        int index = list.getPositionByFolderId(folderId);
                        // memos cannot be dropped into the trash folder
                        if (folderId == 100) break;
                        MemoItem mi;
                        // In the all-memos view (-1), the index selects from the full filtered
                        // list, and a memo already in the target folder is left alone. In a folder
                        // view, the index selects from that folder's filtered list.
                        if (list.getSelectFolderID() == -1) {
                            mi = dataManager.getMemoItemList(memoItemList, true).getItem(position);
                            if (mi.getFolderId() != folderId) {
                                // Passes a null title and content, color -1 and the target folder
                                // id. The level flag is getMemoLevel() not equal to "00".
                                dataManager.updateMemoDataNoTimeMemoMod(mi.getMemoId(), null, null, -1, folderId, -1L, -1L, 0L,
                                        mi.getMemoLevel().equals("00") ? false : true, mi.getTimeMemoAlertType(), mi.getMemoType(), mi.getRtfName());
                                Toast.makeText(activity,
                                        String.format(getString(R.string.main_list_folder_move_complete), list.getItem(index).getName()), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            mi = dataManager.getMemoItemListByFolderId(memoItemList, list.getSelectFolderID(), true).getItem(position);
                            dataManager.updateMemoDataNoTimeMemoMod(mi.getMemoId(), null, null, -1, folderId, -1L, -1L, 0L,
                                    mi.getMemoLevel().equals("00") ? false : true, mi.getTimeMemoAlertType(), mi.getMemoType(), mi.getRtfName());
                            Toast.makeText(activity,
                                    String.format(getString(R.string.main_list_folder_move_complete), list.getItem(index).getName()), Toast.LENGTH_LONG).show();
                        }
                    }
                    notifyAdapterChanged();
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    Log.d(TAG, "[onDrag] ACTION_DRAG_EXITED");
                    menuLayout.dragFocus(-1);
                    break;

                // Every drag ends here, dropped on a folder or not. Drag state and the menu
                // highlight are cleared, and the list is redrawn so the dragged row loses its
                // highlight.
                case DragEvent.ACTION_DRAG_ENDED:
                    Log.d(TAG, "[onDrag] ACTION_DRAG_ENDED");
                    resetDragState();
                    refreshList();
                    menuLayout.dragFocus(-1);
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Attached to listLayout, it sees drags from a memo row before they reach the menu. Once the
     * pointer is more than 1/15 of the display width or height from the down point, the slide menu
     * opens and beginSlideDrag marks the drag as a folder move. For example, that is 72 px across
     * on a 1080 px wide display.
     */
    View.OnDragListener listDragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    Log.d(TAG, downRawX + "," + downRawY + "[onListLayoutDrag] ACTION_DRAG_STARTED" + event.getX() + "," + event.getY());
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    Log.d(TAG, "[onListLayoutDrag] ACTION_DRAG_ENTERED" + event.getX() + "," + event.getY());
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    Log.d(TAG, event.getX() + "," + (event.getY() + v.getY()) + "[onListLayoutDrag] ACTION_DRAG_LOCATION" + downRawX + "," + downRawY);
                    // The layout's own Y is added to the event Y so the vertical travel can be
                    // compared with downRawY.
                    if (((Math.abs(downRawX - event.getX()) > CommonUtility.getDisplay(activity, true) / 15)
                            || (Math.abs(downRawY - (event.getY() + v.getY())) > CommonUtility.getDisplay(activity, false) / 15))
                            && !isDragging) {
                        Log.d(TAG, "onListLayoutDrag!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                        slidingLayout.openAnimation();
                        beginSlideDrag();
                        refreshList();
                    }
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    Log.d(TAG, "[onListLayoutDrag] ACTION_DRAG_EXITED");
                    break;
                case DragEvent.ACTION_DROP:
                    Log.d(TAG, "[onListLayoutDrag] ACTION_DROP mIsItemLongClick : " + isItemLongClick + " mIsDrag : " + isDragging
                            + " mSwiping : " + isSwipeInProgress + " moptionsDisplay : " + isOptionsDisplayed);
                    // A drop back on the list before the drag started moving counts as a long
                    // press, so edit mode starts with that memo preselected. toggleEditMode has to
                    // run before resetDragState, because it reads the index from dragItemView,
                    // which resetDragState clears.
                    if (isItemLongClick && !isDragging && !isSwipeInProgress
                            && !isOptionsDisplayed) {
                        toggleEditMode();
                        resetDragState();
                    }
                    isItemLongClick = false;
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    Log.d(TAG, "[onListLayoutDrag] ACTION_DRAG_ENDED");
                    isItemLongClick = false;
                    // Sliding is re-enabled only outside edit mode, which keeps it locked.
                    if (!isEditMode) {
                        slidingLayout.setCanSlide();
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Shared by the list and the grid. It drives pull-to-refresh, row swipes (list style only),
     * long-press drag starts, and the closing of an open row or the menu when a tap lands outside
     * the rows. It returns true only in the long-press move branch, so otherwise the list keeps
     * its own click and scroll handling.
     */
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Touches reach the pull-to-refresh header only when no row options, sync bar, edit
            // mode, pending action or slide animation is active.
            if (pullToRefreshView != null && !isOptionsDisplayed && listProgressImage == null && !isEditMode && !isActionPending && !slidingLayout.getIsSlideAni()) {
                pullToRefreshView.touchDelegate(view, motionEvent);
            }
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Every new touch starts with no long press, no pending action and horizontal
                    // swipes allowed.
                    isItemLongClick = false;
                    downRawX = motionEvent.getRawX();
                    downRawY = motionEvent.getRawY();
                    isTouchDown = true;
                    isActionPending = false;
                    isHorizontalSwipe = true;

                    // Swipe setup is skipped in edit mode, with the menu open, in the post-it
                    // style, and while pulling, syncing or scrolling. The down coordinates above
                    // are still recorded.
                    if (isEditMode || slidingLayout.getIsOpenSlide() || !listStyle
                            .equals(SharedPreferencesUtility.MemoListStyle.LIST.toString())
                            || isPulling || listProgressImage != null || isScrolling) break;

                    // Leftovers from a gesture that never reached ACTION_UP are cleared before a
                    // new row is looked up.
                    if (swipeContainer != null) {
                        if (velocityTracker != null) {
                            velocityTracker.recycle();
                            velocityTracker = null;
                        }

                        downRawX = 0;
                        swipeContainer = null;
                        downPosition = AdapterView.INVALID_POSITION;
                        isSwipeInProgress = false;
                    }

                    // Hit-tests the visible children in list coordinates. The screen point is
                    // converted by subtracting the list's on-screen origin.
                    Rect frame = new Rect();
                    int childCount = listView.getChildCount();
                    int[] listViewCoords = new int[2];
                    listView.getLocationOnScreen(listViewCoords);
                    int x = (int) motionEvent.getRawX() - listViewCoords[0];
                    int y = (int) motionEvent.getRawY() - listViewCoords[1];

                    for (int i = 0; i < childCount; i++) {
                        ViewGroup child = (ViewGroup) listView.getChildAt(i);
                        child.getHitRect(frame);

                        if (frame.contains(x, y)) {
                            swipeItemView = child;
                            swipeContainer = (ViewGroup) child
                                    .findViewById(R.id.item_list_container);
                            if (swipeContainer != null) {
                                // A row with only its container child has no swipe buttons yet, so
                                // they are added behind it once, sized to the row's current
                                // height. The header row never gets buttons.
                                if (swipeItemView.getChildCount() == 1
                                        && listView.getFirstVisiblePosition() + i >= listView.getHeaderViewsCount()) {
                                    itemHeight = swipeItemView.getHeight();
                                    addSwipeButtons();
                                }
                                // Touching a different row while one is open only closes the open
                                // one. Returning here skips the tracker setup, so this gesture
                                // cannot swipe, because ACTION_MOVE stops when velocityTracker is
                                // null.
                                if (openedContainer != null && swipeContainer != openedContainer) {
                                    resetListItem(openedContainer);
                                    openedContainer = null;
                                    return false;
                                }
                            }
                            break;
                        }
                    }

                    if (swipeContainer != null) {
                        downRawX = motionEvent.getRawX();
                        downPosition = listView.getPositionForView(swipeContainer);
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(motionEvent);
                    } else swipeContainer = null;
                    // Uses view-relative coordinates, unlike the hit test above, and counts the
                    // header row. For example, the first memo below one header is position 1.
                    touchedPosition = listView.pointToPosition((int) motionEvent.getX(), (int) motionEvent.getY());

                    break;
                case MotionEvent.ACTION_MOVE:

                    // A long-pressed row dragged past 1/15 of the screen opens the menu and starts
                    // a folder drag. While the long press is pending, the event is consumed
                    // whether or not the threshold is passed.
                    if (isItemLongClick && !isSwipeInProgress && !isOptionsDisplayed) {
                        if ((Math.abs(downRawX - motionEvent.getRawX()) > CommonUtility.getDisplay(activity, true) / 15)
                                || (Math.abs(downRawY - motionEvent.getRawY()) > CommonUtility.getDisplay(activity, false) / 15)) {
                            slidingLayout.openAnimation();
                            beginSlideDrag();
                            refreshList();
                        }
                        return true;
                    } else if (slidingLayout.getIsOpenSlide() || isEditMode || isPulling) {
                        break;
                    }

                    // Only leftward motion counts. A positive delta, or a null tracker because no
                    // row was hit, ends handling of this move.
                    final float delta = motionEvent.getRawX() - downRawX;
                    final float deltaY = motionEvent.getRawY() - downRawY;

                    if (velocityTracker == null || delta > 0) break;

                    if (Math.abs(deltaY) > touchSlop) isHorizontalSwipe = false;

                    velocityTracker.addMovement(motionEvent);
                    // Once the swipe passes touchSlop horizontally, the parent is told not to
                    // intercept, and the list gets a copy of the event as ACTION_CANCEL. That
                    // cancels the list's own press and long-press tracking.
                    if (Math.abs(delta) > touchSlop && isHorizontalSwipe) {
                        isSwipeInProgress = true;
                        listView.requestDisallowInterceptTouchEvent(true);
                        MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                        cancelEvent
                                .setAction(MotionEvent.ACTION_CANCEL
                                        | (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                        listView.onTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                    }

                    // The row follows the finger once it passes the ignore gap and while the drag
                    // is shorter than the display width. For example, on a 1080 px display a delta
                    // of -300 moves the row 300 px left. A swipe that is still inside the gap
                    // snaps back through resetListItem.
                    if (isSwipeInProgress
                            && delta < -getResources().getDimensionPixelSize(
                            R.dimen.item_list_liststyle_swipe_left_ignore_gap)) {
                        if (-delta < CommonUtility.getDisplay(activity, true)) {
                            hideHandler.removeMessages(1);
                            hideHandler.sendEmptyMessage(1);
                            swipeContainer.setTranslationX(delta);
                            isActionPending = true;
                        }
                        return false;
                    } else if (isSwipeInProgress) resetListItem(swipeContainer);

                    break;
                case MotionEvent.ACTION_UP:
                    if (listProgressImage != null) ToastUtility.show(activity, R.string.toast_syncing);
                    isTouchDown = false;
                    // A release outside every child of the current list or grid closes an open
                    // row, and closes the slide menu unless a pull is in progress.
                    if (openedContainer != null || slidingLayout.getIsOpenSlide()) {
                        Rect rect = new Rect();
                        int[] listLoc = new int[2];
                        if (listStyle.equals(SharedPreferencesUtility.MemoListStyle.POST_IT.toString())) {
                            gridView.getLocationOnScreen(listLoc);
                            int x_coord = (int) motionEvent.getRawX() - listLoc[0];
                            int y_coord = (int) motionEvent.getRawY() - listLoc[1];
                            boolean cond = false;

                            for (int i = 0; i < gridView.getChildCount(); i++) {
                                ((ViewGroup) gridView.getChildAt(i)).getHitRect(rect);

                                if (rect.contains(x_coord, y_coord)) {
                                    cond = true;
                                    break;
                                }
                            }
                            if (!cond) {
                                if (openedContainer != null) resetListItem(openedContainer);

                                if (slidingLayout.getIsOpenSlide() && !isPulling)
                                    slidingLayout.closeAnimation();
                            }

                        } else {
                            listView.getLocationOnScreen(listLoc);
                            int x_coord = (int) motionEvent.getRawX() - listLoc[0];
                            int y_coord = (int) motionEvent.getRawY() - listLoc[1];
                            boolean cond = false;
                            for (int i = 0; i < listView.getChildCount(); i++) {
                                ((ViewGroup) listView.getChildAt(i)).getHitRect(rect);

                                if (rect.contains(x_coord, y_coord)) {
                                    cond = true;
                                    break;
                                }
                            }

                            if (!cond) {
                                if (openedContainer != null) resetListItem(openedContainer);

                                if (slidingLayout.getIsOpenSlide() && !isPulling)
                                    slidingLayout.closeAnimation();
                            }
                        }
                    }

                    Log.d(TAG, "SlidingLayout : animateCorrection here" + isPulling);

                    // There is no swipe to finish when no row was hit at ACTION_DOWN or when the
                    // menu is open.
                    if (velocityTracker == null || slidingLayout.getIsOpenSlide()) {
                        break;
                    }

                    float delta_r = motionEvent.getRawX() - downRawX;
                    velocityTracker.addMovement(motionEvent);
                    // The velocity is computed in pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocityX = velocityTracker.getXVelocity();
                    float absVelocityX = Math.abs(velocityX);
                    float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                    boolean dismiss = false;
                    boolean dismissRight = false;

                    // A release counts as a dismiss when it has travelled more than half the
                    // display width. It also counts when it is a mostly horizontal fling between
                    // the (8x) minimum and the maximum fling speed, moving in the same direction
                    // as the travel.
                    if (Math.abs(delta_r) > CommonUtility.getDisplay(activity,
                            true) / 2) {
                        dismiss = true;
                        dismissRight = delta_r > 0;
                    } else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
                            && absVelocityY < absVelocityX) {
                        dismiss = (velocityX < 0) == (delta_r < 0);
                        dismissRight = velocityTracker.getXVelocity() > 0;
                    }


                    // Only a leftward dismiss that has also travelled at least half the display
                    // width opens the row, so a fast short fling does not. For example, on a 1080
                    // px display a release at delta -600 calls triggerFullSwipe, and a fling
                    // released at -300 snaps back.
                    if (!(delta_r < 0 && dismiss)) {
                        resetListItem(swipeContainer);
                    } else {
                        listView.setDrawSelectorOnTop(false);
                        if (dismiss && !dismissRight
                                && delta_r <= -(CommonUtility.getDisplay(activity, true) / 2)) {
                            hideHandler.removeMessages(1);
                            hideHandler.sendEmptyMessage(1);
                            isActionPending = true;
                            triggerFullSwipe();
                        } else resetListItem(swipeContainer);
                    }

                    // The swipe state is always cleared on release, whatever the outcome.
                    velocityTracker.recycle();
                    velocityTracker = null;
                    downRawX = 0;
                    swipeContainer = null;
                    downPosition = AdapterView.INVALID_POSITION;
                    isSwipeInProgress = false;
                    // A long press released in place, with no drag and no open options, enters
                    // edit mode. isSwipeInProgress was cleared just above, so only the other flags
                    // decide.
                    if (!slidingLayout.getIsOpenSlide() && !isEditMode) {

                        if (isItemLongClick && !isDragging && !isSwipeInProgress
                                && !isOptionsDisplayed) {
                            toggleEditMode();
                        }
                        isItemLongClick = false;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    Log.d(TAG, "ACTION_CANCEL");
                    // A cancelled gesture ends any pull, and in the post-it style the grid is
                    // redrawn.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listStyle
                                    .equals(SharedPreferencesUtility.MemoListStyle.POST_IT.toString())) {
                                gridView.invalidateViews();
                            }
                        }
                    });
                    isPulling = false;
                    break;
            }
            return false;
        }
    };

    /**
     * Touch handler for the two swipe buttons, attached when triggerFullSwipe finishes. It acts
     * only on ACTION_DOWN, and only for the row that was swiped open. It returns false, so the
     * button's own touch handling still runs.
     */
    class SwipeButtonTouchListener implements View.OnTouchListener {

        public boolean onTouch(View v, MotionEvent event) {
            openedPosition = listView.getPositionForView((View) v.getParent());
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if ((openedPosition == swipedPosition) && isOptionsDisplayed) {
                        if (v.getId() == 2) {
                            Log.d(TAG, "[touchClass] delete btn click : temp_position : " + touchedPosition
                                    + ", mDataManager.getSelectFolderID() : " + adapter.getFolderData().getSelectFolderID()
                                    + ", opened_position : " + openedPosition + ", mListStyleListView.getHeaderViewsCount() : " + listView.getHeaderViewsCount());
                            v.setBackgroundColor(getResources().getColor(
                                    R.color.item_list_swipe_btn_press));
                            Handler h = new Handler();
                            // After 300 ms, and only if CommonUtility.checkEnableDelete allows it,
                            // the touched adapter position becomes a memo index. The ad slot is
                            // removed first and the header rows second, and the memo is deleted
                            // from the all-memos list or from the selected folder's list. For
                            // example, with one header and AD_POS at 3, touchedPosition 6 becomes
                            // 5 and then index 4. touchedPosition itself keeps the ad-adjusted
                            // value.
                            h.postDelayed(new Runnable() {
                                public void run() {
                                    if (CommonUtility.checkEnableDelete(activity, getFragmentManager(), "delete_memo") == false) return;
                                    if (adapter.getFolderData().getSelectFolderID() < 0) {
                                        touchedPosition = adjustForAd(touchedPosition);
                                        dataManager.removeMemoData(dataManager.getMemoItemList(adapter.getMemoData(), true).getItem(
                                                touchedPosition - listView.getHeaderViewsCount()).getMemoId());
                                    } else {
                                        touchedPosition = adjustForAd(touchedPosition);
                                        dataManager.removeMemoData(dataManager.getMemoItemListByFolderId(adapter.getMemoData(),
                                                dataManager.getFolderDataAll().getSelectFolderID(), true).getItem(
                                                touchedPosition - listView.getHeaderViewsCount()).getMemoId());
                                    }
                                }
                            }, 300);
                        } else if (v.getId() == 1) {
                            // The cancel button only changes its color here.
                            Log.d(TAG, "[touchClass] cancel btn click : " + touchedPosition);
                            v.setBackgroundColor(getResources().getColor(
                                    R.color.item_list_swipe_btn_press));
                        }
                    }

            }
            return false;
        }
    }

    /**
     * Removes any footer from the view the current style uses. In edit mode it then adds a new one
     * as tall as main_edit_btn_layout_height and notifies the adapter. Outside edit mode the list
     * ends without a footer.
     */
    private void updateFooter() {
        if (footerView != null) {
            if (listStyle.equals(SharedPreferencesUtility.MemoListStyle.POST_IT.toString()))
                gridView.removeFooterView(footerView);
            else listView.removeFooterView(footerView);
            footerView = null;
        }

        if (isEditMode) {
            if (footerView == null) {
                footerView = (RelativeLayout) activity.getLayoutInflater().inflate(
                        R.layout.item_list_footer, null);
                int height = getResources().getDimensionPixelSize(R.dimen.main_edit_btn_layout_height);
                footerView.setLayoutParams(new AbsListView.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        height));
            }
            if (listStyle.equals(SharedPreferencesUtility.MemoListStyle.POST_IT.toString()))
                gridView.addFooterView(footerView);
            else listView.addFooterView(footerView);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
            });
        }
    }


    /**
     * Back first leaves edit mode and then closes the sort panel. Returning false leaves the press
     * to the activity.
     */
    @Override
    public boolean onBackPressed() {
        if (isEditMode) {
            toggleEditMode();
            return true;
        }
        if (sortLayout.getIsOpen()) {
            closeSortLayout();
            return true;
        }
        return false;
    }

    /**
     * Closes the quick memo dialog and the confirmation dialog this fragment may have opened.
     */
    @Override
    public void dismiss() {
        if (quickMemoDialog != null) quickMemoDialog.dismiss();
        if (customDialog != null) customDialog.dismiss();
    }

    /**
     * start_synchronize results drive the sync UI. init may open the progress dialog, and failed
     * or completed close both it and the list progress bar. The refresh and initial-load commands
     * reload everything through reloadData.
     */
    @Override
    public void onResult(String command, String result) {
        Log.e(TAG, command + " ::::: " + result);
        if ("start_synchronize".equals(command)) {
            if ("init".equals(result)) {
                showSyncProgress();
            } else if ("failed".equals(result)) {
                if (progressDialog != null) progressDialog.dismiss();
                drawListProgressbar(false);
            } else if ("completed".equals(result)) {
                if (progressDialog != null) progressDialog.dismiss();
                drawListProgressbar(false);
            }
        } else if ("com.evmevik.smemoFree.EXTRA_COMMAND_REFRESH".equals(command) || "initialize_load".equals(command)) {
            reloadData();
        }
    }

    /**
     * Makes the edit bar visible as its slide-in starts, so it is drawn during the animation, and
     * clears the animation at the end.
     */
    class EditBarShowListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation endAnimation) {
            editButtonLayout.clearAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            editButtonLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Hides the bar only after the slide-out finishes, so it stays visible while the animation
     * plays.
     */
    class EditBarHideListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation endAnimation) {
            editButtonLayout.clearAnimation();
            editButtonLayout.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

    }

    /**
     * Loads the ad memo shown as an extra list row. A purchased user gets no ad. Otherwise the ad
     * endpoint is posted with the auth params, and the ad is stored only when the JSON result is
     * true. Failures and parse errors clear the stored ad. A parsed response redraws the list
     * after the stored ad changes.
     */
    private void requestAdMemo() {
        String purchased = SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.IS_PURCHASED);
        if ("true".equals(purchased)) {
            CommonUtility.setADMemoItem(null);
            return;
        }

        RequestParams params = new RequestParams();
        ApiUtils.MakeAuthParam(params);
        Log.d("requestADMemo");
        params.put("device_type", "ANDROID");

        NetworkClient.post(ApiUri.MEMO_ADMEMO.toUri(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d("requestADMemo" + String.format(" onFailure : %s", error.toString()));
                CommonUtility.setADMemoItem(null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    Gson g = new Gson();
                    // The response bytes are decoded as UTF-8 before Gson parses them into
                    // ADMemoItem.
                    String responseText = new String(responseBody, "UTF-8");
                    Log.d("requestADMemo" + String.format(" onSuccess : %s", responseText));
                    ADMemoItem memo = g.fromJson(responseText, ADMemoItem.class);
                    if (memo.getResult()) {
                        CommonUtility.setADMemoItem(memo);
                    } else {
                        CommonUtility.setADMemoItem(null);
                    }
                    refreshList();
                } catch (Exception e) {
                    Log.d("requestADMemo" + String.format(" e : %s", e.toString()));
                    CommonUtility.setADMemoItem(null);
                }
            }
        });
    }

    /**
     * Caches the ad row's child views on first use. The time view gets the app typeface only once,
     * on its first lookup.
     */
    private class AdViewHolder {
        private View itemView;
        private ImageView imageView;
        private TextView timeTextView;
        private View colorLine;

        public AdViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public ImageView getImageView() {
            if (imageView == null) {
                imageView = (ImageView) itemView.findViewById(R.id.item_list_img);
            }
            return imageView;
        }

        public View getColorLine() {
            if (colorLine == null) {
                colorLine = (View) itemView.findViewById(R.id.item_list_color_line);
            }
            return colorLine;
        }

        public TextView getTimeTextView() {
            if (timeTextView == null) {
                timeTextView = (TextView) itemView.findViewById(R.id.item_list_time_textview);
                timeTextView.setTypeface(CommonUtility.getTypeface());
            }
            return timeTextView;
        }
    }

    /**
     * Adapter shared by the list and the grid. Its rows are the filtered memos of the selected
     * folder plus one ad row when CommonUtility.getIsExistAd is true. getItem returns null for the
     * ad row, and getItemViewType uses that null to pick the ad layout. Each style inflates its
     * own layout for each of the three view types.
     */
    public class ListAdapter extends BaseAdapter {
        public static final int ITEM_TYPE_MEMO = 0;
        public static final int ITEM_TYPE_MEMO_EMPTY = 1;
        public static final int ITEM_TYPE_MEMO_AD = 2;
        public static final int ITEM_TYPE_COUNT = 3;

        private MemoItemList memoData;
        private FolderItemList folderData;
        private Context context;

        ListAdapter(Context context) {
            this.context = context;
        }

        /**
         * Takes fresh references to the memo and folder lists from dataManager. It runs after
         * construction and before every notifyDataSetChanged.
         */
        public void dataReload() {
            memoData = dataManager.getMemoItemList();
            folderData = dataManager.getFolderDataAll();
        }

        public FolderItemList getFolderData() {
            return folderData;
        }

        public MemoItemList getMemoData() {
            return memoData;
        }

        /**
         * The filtered memo count of the selected folder, plus one when an ad is shown.
         */
        @Override
        public int getCount() {
            return getMemoCount(true) + (CommonUtility.getIsExistAd(activity, memoData) ? 1 : 0);
        }

        /**
         * Maps an adapter row to a memo, and returns null for the ad row. When the ad slot lies at
         * or beyond the count, rows are used as memo indexes unchanged, and the last row, one past
         * the last memo, gets null from getMemoItemAt. Otherwise row AD_POS is the ad and later
         * rows shift down one. For example, if AD_POS were 3, row 3 is null and row 5 is memo 4.
         */
        @Override
        public MemoItem getItem(int position) {
            if (CommonUtility.getIsExistAd(activity, memoData)) {
                if (this.getCount() <= CommonUtility.AD_POS) {
                    if (position == this.getCount()) return null;
                    return getMemoItemAt(position);
                }
                if (position == CommonUtility.AD_POS) return null;
                return getMemoItemAt((position > CommonUtility.AD_POS) ? position - 1 : position);
            }
            return getMemoItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change whenever rows shift.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            switch (type) {
                case ITEM_TYPE_MEMO:
                    return getMemoView(position, convertView, parent);
                case ITEM_TYPE_MEMO_EMPTY:
                    return getMemoEmptyView(position, convertView, parent);
                case ITEM_TYPE_MEMO_AD:
                    return getMemoADView(position, convertView, parent);
            }
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return ITEM_TYPE_COUNT;
        }

        /**
         * Reloading here means every notify, whoever calls it, reflects the current dataManager
         * state.
         */
        @Override
        public void notifyDataSetChanged() {
            dataReload();
            super.notifyDataSetChanged();
        }

        /**
         * Rows whose getItem is null are ad rows. The others are shifted past the ad slot and
         * become memo rows only when isPlainMemoAt accepts their type; the rest are empty
         * placeholders.
         */
        @Override
        public int getItemViewType(int position) {
            if (getItem(position) == null)
                return ITEM_TYPE_MEMO_AD;
            else position = (CommonUtility.getIsExistAd(activity, memoData) && position > CommonUtility.AD_POS) ? position - 1 : position;

            if (isPlainMemoAt(position))
                return ITEM_TYPE_MEMO;
            else
                return ITEM_TYPE_MEMO_EMPTY;
        }

        /**
         * Binds one memo row: the color line, the drag highlight, title or multi-line content, the
         * time and level star, the edit checkbox, and the time-memo progress ring.
         */
        public View getMemoView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            MemoViewHolder holder = null;

            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(
                        listStyle.equals(SharedPreferencesUtility.MemoListStyle.POST_IT.toString()) ?
                                R.layout.item_list_postitstyle : R.layout.item_list_liststyle, null);
                holder = new MemoViewHolder(view);
                view.setTag(holder);

            } else {
                // A recycled view holding another holder type fails the cast, and a new view is
                // inflated instead.
                try {
                    holder = (MemoViewHolder) convertView.getTag();
                } catch (ClassCastException e) {
                    return getMemoView(position, null, parent);
                }
            }

            MemoItem mi = getItem(position);
            // position is the adapter row, and getItem resolves the ad shift. A null item leaves
            // the view unbound.
            if (mi == null) return view;

            View colorLine = holder.getColorLine();
            TextView timeTextView = holder.getTimeTextView();
            TextView titleTextView = holder.getTitleTextView();
            TextView contentTextView = holder.getContentTextView();
            TextView multilineTextView = holder.getMultilineContent();
            TextView dragText = holder.getDragText();

            CheckBox checkBox = holder.getCheckBox();
            RelativeLayout bgLayout = holder.getBgLayout();
            ImageView moveFocus = holder.getMoveFocus();

            View progressLayout = holder.getProgressLayout();
            HoloCircularProgressBar progressBar = holder.getProgressBar();
            TextView progressTimeTextView = holder.getProgressTime();
            TextView progressTimeStrTextView = holder.getProgressTimeStr();
            ImageView progressEndImageView = holder.getProgressEnd();

            ImageView lockIcon = holder.getLockIcon();
            progressEndImageView.setVisibility(View.GONE);

            if (mi.getMemoColor() != 0)
                colorLine.setBackgroundColor(mi.getMemoColor());
            else
                colorLine.setBackgroundColor(getResources().getColor(
                        R.color.memo_color));

            bgLayout.setBackgroundResource(R.drawable.bg_item_list);
            moveFocus.setVisibility(View.GONE);
            // The dragged row is found by comparing the memo index tag set at long press with this
            // row's ad-adjusted position. It gets the move color and the focus icon.
            if (dragItemView != null && Integer.valueOf((String) dragItemView.findViewById(R.id.item_list_drag_layout)
                    .getTag()) == adjustForAd(position)) {
                moveFocus.setVisibility(View.VISIBLE);
                bgLayout.setBackgroundColor(getResources().getColor(
                        R.color.item_list_move));
            }

            String contentValue;
            // Memos with isRtxExtend() show a lock icon and a fixed placeholder string instead of
            // their content.
            if (mi.isRtxExtend()) {
                lockIcon.setVisibility(View.VISIBLE);
                contentValue = getString(R.string.lock_memo_display_string);
            } else {
                lockIcon.setVisibility(View.GONE);
                contentValue = mi.getMainDisplayContentData();
            }

            // With a title, the title and a one-line content preview are shown, and the preview is
            // hidden for locked or empty content. Without a title, the content fills the
            // multi-line view. dragText gets the title, or the content when there is no title.
            if (mi.getTitle() != null && !mi.getTitle().equals("")) {
                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setText(mi.getTitle());
                multilineTextView.setVisibility(View.GONE);
                if (mi.isRtxExtend() || contentValue == null || contentValue.isEmpty()) {
                    contentTextView.setVisibility(View.GONE);
                } else {
                    contentTextView.setVisibility(View.VISIBLE);
                    contentTextView.setText(contentValue);
                }
                dragText.setText(mi.getTitle());
            } else {
                titleTextView.setVisibility(View.GONE);
                multilineTextView.setVisibility(View.VISIBLE);
                contentTextView.setVisibility(View.GONE);
                multilineTextView.setText(contentValue);
                dragText.setText(contentValue);
            }

            timeTextView.setText(CommonUtility.getDisplayTime(mi.getMemoUpdateTimeStamp()));
            // The time view doubles as the level toggle, and its tag carries the memo id for
            // importantClickListener.
            timeTextView.setOnClickListener(importantClickListener);
            timeTextView.setTag(String.valueOf(mi.getMemoId()));

            // Level "00" gets the plain star, and any other level gets the selected star.
            Drawable imgStar = getResources().getDrawable(
                    mi.getMemoLevel().equals("00") ? R.drawable.main_list_btn_star_nor
                            : R.drawable.main_list_btn_star_sel03);

            imgStar.setBounds(
                    0,
                    0,
                    getResources().getDimensionPixelSize(R.dimen.main_list_star_width_height),
                    getResources().getDimensionPixelSize(R.dimen.main_list_star_width_height));

            // List rows put the star above the time, and post-it cards put it to the left.
            if (listStyle.equals(SharedPreferencesUtility.MemoListStyle.LIST.toString())) {
                timeTextView.setCompoundDrawables(null, imgStar, null, null);
            } else {
                timeTextView.setCompoundDrawables(imgStar, null, null, null);
            }

            progressBar.setProgressBackgroundColor(getResources().getColor(
                    R.color.item_list_progressbar_bg));
            progressBar.setProgressColor(getResources().getColor(
                    R.color.item_list_progressbar_bar));

            // In edit mode the checkbox follows selectedMemoIds and carries the memo id as its
            // tag.
            if (isEditMode) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(isMemoSelected(mi.getMemoId()));
                checkBox.setOnClickListener(checkBoxClickListener);
                checkBox.setTag(String.valueOf(mi.getMemoId()));
            } else {
                checkBox.setVisibility(View.GONE);
            }

            // A non-zero time memo shows the progress layout.
            if (mi.getTimeMemo() != 0) {
                progressLayout.setVisibility(View.VISIBLE);

                String getComparePastTimeFromNow = TimeUtil.getComparePastTimeFromNow(mi.getTimeMemo());
                // The last character of the text goes to progressTimeStrTextView and the rest to
                // progressTimeTextView, so a five-character string splits into four and one. An
                // empty string leaves both views unchanged.
                if (!getComparePastTimeFromNow.isEmpty()) {
                    progressTimeTextView.setText(getComparePastTimeFromNow.substring(0,
                            getComparePastTimeFromNow.length() - 1));
                    progressTimeStrTextView.setText(getComparePastTimeFromNow.substring(
                            getComparePastTimeFromNow.length() - 1,
                            getComparePastTimeFromNow.length()));
                }
                // totalTime is the start-to-end span in whole minutes, and the ring shows 1 minus
                // the ratio. For example, a 120-minute span with a compared value of 30 gives 0.25
                // and a ring at 0.75. A value of zero or less shows the end icon instead. The
                // division is done in float, so a zero span gives Infinity or NaN rather than an
                // exception.
                long totalTime = (mi.getTimeMemoEnd() - mi.getTimeMemoStart()) / 1000 / 60;
                long minuteComparedTime = TimeUtil.getMinuteComparePastTimeFromNow(mi.getTimeMemo());

                float progress = minuteComparedTime * 1.f / totalTime;
                Log.d(TAG, "adapter setProgress : " + progress);
                if (minuteComparedTime > 0) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(1 - progress);
                } else {
                    progressBar.setVisibility(View.GONE);
                    progressEndImageView.setVisibility(View.VISIBLE);
                }
            } else {
                progressLayout.setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * Inflates the empty placeholder for the current style. getEmptyTextView is called only so
         * the typeface is set on first use.
         */
        public View getMemoEmptyView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            EmptyViewHolder holder = null;

            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(
                        listStyle.equals(SharedPreferencesUtility.MemoListStyle.POST_IT.toString()) ?
                                R.layout.item_list_postitstyle_empty : R.layout.item_list_liststyle_empty, null);
                holder = new EmptyViewHolder(view);
                view.setTag(holder);

            } else {
                try {
                    holder = (EmptyViewHolder) convertView.getTag();
                } catch (ClassCastException e) {
                    return getMemoEmptyView(position, null, parent);
                }
            }

            holder.getEmptyTextView();

            return view;
        }

        /**
         * Binds the ad row from the stored ADMemoItem: its tag text, a selected star in the
         * position for the current style, a fixed color line, and an image that AQuery loads from
         * the list or post-it URL with file and memory caching.
         */
        public View getMemoADView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            AdViewHolder holder = null;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(
                        listStyle.equals(SharedPreferencesUtility.MemoListStyle.POST_IT.toString()) ?
                                R.layout.item_list_postitstyle_ad : R.layout.item_list_liststyle_ad, null);
                holder = new AdViewHolder(view);
                view.setTag(holder);

            } else {
                try {
                    holder = (AdViewHolder) convertView.getTag();
                } catch (ClassCastException e) {
                    return getMemoADView(position, null, parent);
                }
            }
            AQuery aq = new AQuery(getActivity(), view);
            TextView timeTextView = holder.getTimeTextView();
            timeTextView.setText(CommonUtility.getADMemoItem().getMemo_tag());
            timeTextView.setTextColor(ColorUtil.getMemoColor(0));
            Drawable imgStar = getResources().getDrawable(
                    R.drawable.main_list_btn_star_sel03);
            imgStar.setBounds(
                    0,
                    0,
                    getResources().getDimensionPixelSize(
                            R.dimen.main_list_star_width_height),
                    getResources().getDimensionPixelSize(
                            R.dimen.main_list_star_width_height));

            holder.getImageView();
            ImageOptions io = new ImageOptions();
            io.fileCache = true;
            io.memCache = true;
            io.animation = -2;
            if (listStyle.equals(SharedPreferencesUtility.MemoListStyle.LIST.toString())) {
                timeTextView.setCompoundDrawables(null, imgStar, null, null);
                aq.id(R.id.item_list_img).image(CommonUtility.getADMemoItem().getList_view(), io);
            } else {
                timeTextView.setCompoundDrawables(imgStar, null, null, null);
                aq.id(R.id.item_list_img).image(CommonUtility.getADMemoItem().getPost_it(), io);
            }

            holder.getColorLine().setBackgroundColor(ColorUtil.getMemoColor(1));

            return view;
        }
    }

    /**
     * Caches each child view of a memo row the first time it is requested. Text views get the app
     * typeface once, on that first lookup.
     */
    private class MemoViewHolder {
        private View itemView;

        private RelativeLayout textLayout;
        private TextView contentTextView;
        private TextView titleTextView;
        private RelativeLayout dragLayout;

        private ImageView moveFocusImage;
        private View colorLine;
        private TextView multilineTextView;
        private HoloCircularProgressBar progressBar;

        private TextView dragText;
        private CheckBox checkBox;
        private TextView timeTextView;
        private TextView progressTimeTextView;
        private TextView progressTimeStrTextView;

        private RelativeLayout bgLayout;
        private RelativeLayout progressLayout;
        private ImageView progressEndImageView;
        private ImageView lockIcon;

        public MemoViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public RelativeLayout getBgLayout() {
            if (bgLayout == null) {
                bgLayout = (RelativeLayout) itemView.findViewById(R.id.item_list_bg);
            }
            return bgLayout;
        }

        public CheckBox getCheckBox() {
            if (checkBox == null) {
                checkBox = (CheckBox) itemView.findViewById(R.id.item_list_checkbox);
            }
            return checkBox;
        }

        public RelativeLayout getDragLayout() {
            if (dragLayout == null) {
                dragLayout = (RelativeLayout) itemView.findViewById(R.id.item_list_drag_layout);
            }
            return dragLayout;
        }

        public TextView getDragText() {
            if (dragText == null) {
                dragText = (TextView) itemView.findViewById(R.id.item_list_drag_text);
                dragText.setTypeface(CommonUtility.getTypeface());
            }
            return dragText;
        }

        public ImageView getLockIcon() {
            if (lockIcon == null) {
                lockIcon = (ImageView) itemView.findViewById(R.id.item_list_lock_icon);
            }
            return lockIcon;
        }

        public View getColorLine() {
            if (colorLine == null) {
                colorLine = (View) itemView.findViewById(R.id.item_list_color_line);
            }
            return colorLine;
        }

        public ImageView getMoveFocus() {
            if (moveFocusImage == null) {
                moveFocusImage = (ImageView) itemView.findViewById(R.id.item_list_move_focus);
            }
            return moveFocusImage;
        }

        public TextView getMultilineContent() {
            if (multilineTextView == null) {
                multilineTextView = (TextView) itemView
                        .findViewById(R.id.item_list_multiline_content_textview);
                multilineTextView.setTypeface(CommonUtility.getTypeface());
            }
            return multilineTextView;
        }

        public HoloCircularProgressBar getProgressBar() {
            if (progressBar == null) {
                progressBar = (HoloCircularProgressBar) itemView
                        .findViewById(R.id.item_list_progressbar);
            }
            return progressBar;
        }

        public RelativeLayout getProgressLayout() {
            if (progressLayout == null) {
                progressLayout = (RelativeLayout) itemView
                        .findViewById(R.id.item_list_progressbar_layout);
            }
            return progressLayout;
        }

        public ImageView getProgressEnd() {
            if (progressEndImageView == null) {
                progressEndImageView = (ImageView) itemView
                        .findViewById(R.id.item_list_progressbar_end);
            }
            return progressEndImageView;
        }

        public TextView getProgressTimeStr() {
            if (progressTimeStrTextView == null) {
                progressTimeStrTextView = (TextView) itemView
                        .findViewById(R.id.item_list_progress_time_str);
                progressTimeStrTextView.setTypeface(CommonUtility.getTypeface());
            }
            return progressTimeStrTextView;
        }

        public TextView getProgressTime() {
            if (progressTimeTextView == null) {
                progressTimeTextView = (TextView) itemView
                        .findViewById(R.id.item_list_progress_time);
                progressTimeTextView.setTypeface(CommonUtility.getTypeface());
            }
            return progressTimeTextView;
        }

        public RelativeLayout getTextLayout() {
            if (textLayout == null) {
                textLayout = (RelativeLayout) itemView.findViewById(R.id.item_list_text_layout);
            }
            return textLayout;
        }

        public TextView getContentTextView() {
            if (contentTextView == null) {
                contentTextView = (TextView) itemView
                        .findViewById(R.id.item_list_content_textview);
                contentTextView.setTypeface(CommonUtility.getTypeface());
            }
            return contentTextView;
        }

        public TextView getTimeTextView() {
            if (timeTextView == null) {
                timeTextView = (TextView) itemView.findViewById(R.id.item_list_time_textview);
                timeTextView.setTypeface(CommonUtility.getTypeface());
            }
            return timeTextView;
        }

        public TextView getTitleTextView() {
            if (titleTextView == null) {
                titleTextView = (TextView) itemView.findViewById(R.id.item_list_title_textview);
                titleTextView.setTypeface(CommonUtility.getTypeface());
            }
            return titleTextView;
        }

    }

    /**
     * Caches the placeholder's text view and sets its typeface on the first lookup.
     */
    private class EmptyViewHolder {
        private View itemView;

        private TextView emptyTextView;

        public EmptyViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public TextView getEmptyTextView() {
            if (emptyTextView == null) {
                emptyTextView = (TextView) itemView
                        .findViewById(R.id.item_list_empty_textview);
                emptyTextView.setTypeface(CommonUtility.getTypeface());
            }
            return emptyTextView;
        }
    }

    /**
     * A linear scan of selectedMemoIds. Each Integer is unboxed for the comparison with memoId, so
     * values are compared.
     */
    private boolean isMemoSelected(int memoId) {
        if (selectedMemoIds != null && selectedMemoIds.size() > 0) {
            for (int i = 0; i < selectedMemoIds.size(); i++) {
                if (selectedMemoIds.get(i) == memoId) return true;
            }

        }
        return false;
    }

    /**
     * Built with the no-argument Handler constructor during field initialization, so it runs on
     * the looper of the thread that creates the fragment. Message 1 is the delayed hide used after
     * scrolling. Callers remove pending messages first, so only the latest timer counts.
     */
    Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // show
                    topMoveButton.setVisibility(View.VISIBLE);
                    break;
                case 1: // hide
                    topMoveButton.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private String reservedValue;

    /**
     * Marks a folder drag in progress, freezes the slide layout and shows the menu's drop button
     * without hover.
     */
    private void beginSlideDrag() {
        isDragging = true;
        slidingLayout.setDontSlide();
        menuLayout.setButton(true, false);
    }

    /**
     * Clears all drag state, including dragItemView, so the drag highlight disappears on the next
     * redraw.
     */
    private void resetDragState() {
        isDragging = false;
        dragItemView = null;
        isItemLongClick = false;
        menuLayout.setButton(false, false);
    }

    public void setReserved(String r) {
        reservedValue = r;
    }

    /**
     * Called from onCreateView to reset the gesture and mode flags and to load the edit bar
     * animations. The selection list survives view recreation because it is created only when
     * null.
     */
    private void setData() {
        isScrolling = false;
        isPulling = false;
        isActionPending = false;
        isDragging = false;
        isEditMode = false;
        isItemLongClick = false;
        isEditBarOpen = false;
        if (selectedMemoIds == null) {
            selectedMemoIds = new ArrayList<>();
        }
        bottomInAnim = AnimationUtils.loadAnimation(activity, R.anim.bottom_in);
        bottomInAnim.setAnimationListener(new EditBarShowListener());
        bottomOutAnim = AnimationUtils.loadAnimation(activity, R.anim.bottom_out);
        bottomOutAnim.setAnimationListener(new EditBarHideListener());
    }

    /**
     * Adds two buttons at indexes 0 and 1 of swipeItemView, so they sit behind the row container.
     * Each is half the display width and itemHeight tall. Delete is right-aligned and cancel sits
     * to its left, for example two 540 px buttons on a 1080 px display. resetListItem later
     * removes them by count.
     */
    private void addSwipeButtons() {
        Log.d(TAG, "setBackGroundforList");
        int buttonWidth = CommonUtility.getDisplay(activity, true) / 2;

        // ids 2 (delete) and 1 (cancel) are checked in SwipeButtonTouchListener
        deleteButton = new TextView(activity.getApplicationContext());
        RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(buttonWidth,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        deleteButton.setId(2);
        deleteButton.setLayoutParams(deleteParams);
        deleteButton.setGravity(Gravity.CENTER);
        deleteButton.setText(R.string.item_list_swipe_btn_delete);
        deleteButton.setWidth(buttonWidth);
        deleteButton.setHeight(itemHeight);
        deleteButton.setBackgroundColor(getResources().getColor(R.color.item_list_swipe_btn_nor));
        deleteButton.setTextAppearance(activity, R.style.ListSwipeText);
        deleteButton.setTypeface(CommonUtility.getTypeface());
        swipeItemView.addView(deleteButton, 0);

        cancelButton = new TextView(activity.getApplicationContext());
        cancelButton.setId(1);
        RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(buttonWidth,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        cancelParams.addRule(RelativeLayout.LEFT_OF, deleteButton.getId());
        cancelButton.setLayoutParams(cancelParams);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setText(R.string.item_list_swipe_btn_cancel);
        cancelButton.setWidth(buttonWidth);
        cancelButton.setHeight(itemHeight);
        cancelButton.setBackgroundColor(getResources().getColor(R.color.item_list_swipe_btn_nor));
        cancelButton.setTextAppearance(activity, R.style.ListSwipeText);
        cancelButton.setTypeface(CommonUtility.getTypeface());
        swipeItemView.addView(cancelButton, 1);
    }

    /**
     * Slides the current container fully off to the left over 300 ms. openedContainer is set at
     * once, so other controls close the row before doing anything else. The buttons become active
     * only when the animation ends, when swipedPosition records the touched row and sliding is
     * disabled.
     */
    @SuppressLint("NewApi")
    private void triggerFullSwipe() {
        Log.d(TAG, "[fullSwipeTrigger]");
        openedContainer = swipeContainer;
        int display = CommonUtility.getDisplay(activity, true);
        swipeContainer.animate().translationX(-display).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isOptionsDisplayed = true;
                swipedPosition = touchedPosition;

                slidingLayout.setDontSlide();
                deleteButton.setOnTouchListener(new SwipeButtonTouchListener());
                cancelButton.setOnTouchListener(new SwipeButtonTouchListener());
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
    }

    /**
     * Animates the row back into place and clears the swipe bookkeeping at once, before the
     * animation ends. At the end, unless a finger is still down, it removes every child of
     * swipeItemView except the last from the front. A row with two buttons and its container
     * therefore drops two views. Sliding is then freed outside edit mode.
     */
    @SuppressLint("NewApi")
    private void resetListItem(View itemView) {
        Log.d(TAG, "[resetListItem]");
        itemView.animate()
                .translationX(0)
                .alpha(1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (isTouchDown)
                            return;

                        int childToRemove = swipeItemView.getChildCount() - 1;
                        for (int i = 0; i < childToRemove; i++) {
                            Log.d(TAG,
                                    "removing child class" + swipeItemView.getChildAt(i).getClass());
                            swipeItemView.removeViewAt(0);
                        }

                        isOptionsDisplayed = false;
                        if (!isEditMode) slidingLayout.setCanSlide();
                    }
                });
        swipedPosition = AdapterView.INVALID_POSITION;
        openedPosition = AdapterView.INVALID_POSITION;
        openedContainer = null;
        isActionPending = false;
    }

    /**
     * Always removes the previous image first, then adds a new one at the bottom of listLayout
     * when mode is true.
     */
    private void showNoListImage(boolean mode) {
        if (emptyListImage != null) listLayout.removeView(emptyListImage);
        if (mode) {
            emptyListImage = new ImageView(activity);
            emptyListImage.setBackgroundResource(R.drawable.main_nolist_img);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.main_new_image_margin_bottom);
            emptyListImage.setLayoutParams(params);
            listLayout.addView(emptyListImage);
        }
    }

    /**
     * Works like showNoListImage, for the image shown when the selected folder has no memos.
     */
    private void showNoFoldImage(boolean mode) {
        if (noFolderImage != null) listLayout.removeView(noFolderImage);
        if (mode) {
            noFolderImage = new ImageView(activity);
            noFolderImage.setBackgroundResource(R.drawable.main_nofold_img);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.main_new_image_margin_bottom);
            noFolderImage.setLayoutParams(params);
            listLayout.addView(noFolderImage);
        }
    }

    /**
     * Inflates the layout and wires the title, edit bar, sort panel and top button. setupListView
     * builds the list itself later, once data exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "[onCreateView] ");

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_main, container, false);

        titleLayout = (TitleLayout) rootView.findViewById(R.id.main_title);
        titleLayout.setTitle(TitleLayout.TITLE.MAIN);
        // In priority order: close an open row, close the sort panel, and only when idle toggle
        // the slide menu.
        titleLayout.setMenuLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (openedContainer != null) {
                    resetListItem(openedContainer);
                } else if (sortLayout.getIsOpen()) {
                    closeSortLayout();
                } else if (!isEditMode && !isPulling && !isActionPending) {
                    if (slidingLayout.getIsOpenSlide())
                        slidingLayout.closeAnimation();
                    else slidingLayout.openAnimation();
                }
            }
        });
        titleLayout.setScheduleClickListener(scheduleClickListener);
        titleLayout.setScheduleEnable(SharedPreferencesUtility.isPayment());
        titleLayout.setTodoClickListener(todoClickListener);
        titleLayout.setTodoEnable(SharedPreferencesUtility.isPayment());

        titleLayout.setSearchClickListener(searchClickListener);
        titleLayout.setSortClickListener(sortClickListener);

        slidingLayout = (SlidingLayout) rootView.findViewById(R.id.main_slide_layout);
        listLayout = (RelativeLayout) rootView.findViewById(R.id.main_list_layout);
        listLayout.setOnDragListener(listDragListener);

        editButtonLayout = (LinearLayout) rootView.findViewById(R.id.main_edit_btn_layout);
        TextView allSelectTextView = (TextView) rootView
                .findViewById(R.id.main_edit_all_textview);
        allSelectTextView.setTypeface(CommonUtility.getTypeface());

        editCountText = (TextView) rootView.findViewById(R.id.main_edit_count_text);
        editCountText.setTypeface(CommonUtility.getTypeface());
        editCountText.setText(String.format(getString(R.string.main_edit_select_count), 0));

        editAllCheckBox = (CheckBox) rootView.findViewById(R.id.main_edit_checkbox);
        // Ticking selects every non-null adapter item, which skips the ad row, and unticking
        // clears the selection. Both cases redraw the rows so their checkboxes follow.
        editAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (selectedMemoIds != null) {
                    selectedMemoIds.clear();
                }
                if (!isChecked) {

                    editCountText.setText(String.format(
                            getString(R.string.main_edit_select_count), 0));

                    rootView.findViewById(R.id.main_share_btn_layout).setEnabled(false);
                    rootView.findViewById(R.id.main_delete_btn_layout).setEnabled(false);
                    rootView.findViewById(R.id.main_share_btn_icon).setEnabled(false);
                    rootView.findViewById(R.id.main_delete_btn_icon).setEnabled(false);
                } else if(adapter!=null){
                    if (selectedMemoIds == null) {
                        selectedMemoIds = new ArrayList<Integer>();
                    }
                    int count = adapter.getCount();
                    for (int i = 0; i < count; i++) {
                        MemoItem item = adapter.getItem(i);
                        if (item != null) {
                            selectedMemoIds.add(item.getMemoId());
                        }
                    }
                    editCountText.setText(
                            String.format(getString(R.string.main_edit_select_count), getMemoCount(true)));

                    rootView.findViewById(R.id.main_share_btn_layout).setEnabled(true);
                    rootView.findViewById(R.id.main_delete_btn_layout).setEnabled(true);
                    rootView.findViewById(R.id.main_share_btn_icon).setEnabled(true);
                    rootView.findViewById(R.id.main_delete_btn_icon).setEnabled(true);
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                         if (listStyle
                                .equals(SharedPreferencesUtility.MemoListStyle.POST_IT.toString())) {
                            if (gridView != null) {
                                gridView.invalidateViews();
                            }
                        }else if (listView != null) {
                            listView.invalidateViews();
                        }
                    }
                });
            }
        });

        RelativeLayout checkBoxTextLayout = (RelativeLayout) rootView
                .findViewById(R.id.main_edit_checkbox_layout);
        // Tapping the label toggles the checkbox, which runs the listener above.
        checkBoxTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editAllCheckBox.setChecked(!editAllCheckBox.isChecked());
            }
        });

        editLayout = (RelativeLayout) rootView.findViewById(R.id.main_edit_layout);
        quickEditLayout = (RelativeLayout) rootView.findViewById(R.id.main_quick_edit_layout);
        quickEditText = (TextView) rootView.findViewById(R.id.main_quick_textview);
        quickEditText.setTypeface(CommonUtility.getTypeface());
        quickEditLayout.setOnClickListener(quickMemoClickListener);

        addButton = (Button) rootView.findViewById(R.id.main_add_btn);
        addButton.setOnClickListener(addClickListener);

        View moveBtnLayout = rootView.findViewById(R.id.main_share_btn_layout);
        moveBtnLayout.setOnClickListener(moveClickListener);

        View deleteBtnLayout = rootView.findViewById(R.id.main_delete_btn_layout);
        deleteBtnLayout.setOnClickListener(deleteClickListener);

        sortLayout = (SortLayout) rootView.findViewById(R.id.main_sort);
        sortLayout.setInterface(sortListener);
        sortBackground = (View) rootView.findViewById(R.id.main_sort_bg);

        // The dim background swallows all touches and closes the sort panel on release.
        sortBackground.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && sortLayout.getIsOpen()) closeSortLayout();

                return true;
            }
        });

        topMoveButton = (Button) rootView.findViewById(R.id.main_top_move_btn);
        topMoveButton.setTypeface(CommonUtility.getTypeface());
        // Scrolls to the top, and in the post-it style also reloads the adapter data.
        topMoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hideHandler != null) hideHandler.removeMessages(1);
                if (listStyle
                        .equals(SharedPreferencesUtility.MemoListStyle.POST_IT.toString())) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                    });
                    gridView.resetToTop();
                } else listView.setSelection(0);
            }
        });

        setData();
        return rootView;
    }

    private void closeSortLayout() {
        sortLayout.closeLayout();
        sortBackground.setVisibility(View.GONE);
        slidingLayout.setCanSlide();
    }

    /**
     * Redraws first so getMemoView can highlight the dragged row. It then starts a system drag
     * from the row's drag layout, with empty clip data and the memo index as local state, which
     * menuDragListener reads on drop.
     */
    private void startItemDrag() {
        refreshList();
        ClipData data = ClipData.newPlainText("", "");
        View dragLayout = dragItemView.findViewById(R.id.item_list_drag_layout);
        MyDragShadowBuilder shadowBuilder = new MyDragShadowBuilder(dragLayout);
        Integer position = Integer.valueOf((String) dragLayout.getTag());
        dragLayout.startDrag(data, shadowBuilder, position, 0);
    }

    /**
     * A shadow the size of the drag layout with its touch point at the bottom-right corner, so the
     * shadow sits up and to the left of the finger.
     */
    private static class MyDragShadowBuilder extends View.DragShadowBuilder {
        public MyDragShadowBuilder(View v) {
            super(v);
        }

        @Override
        public void onProvideShadowMetrics(Point size, Point touch) {
            int width = getView().getWidth();
            int height = getView().getHeight();
            size.set(width, height);
            touch.set(width, height);
        }
    }

    /**
     * Builds the view for the saved list style with a new pull-to-refresh header and a new
     * adapter. The grid comes from the layout and is reused. The list is a new CustomListView,
     * added to listLayout after the old one is removed. Touch thresholds are read only in the list
     * branch.
     */
    private void setupListView(final boolean refreshList) {
        // Records whether the old header was mid-refresh before it is replaced.
        wasRefreshing = pullToRefreshView != null
                && pullToRefreshView.getMode().equals(PullToRefreshView.MODE.REFRESH_ANI_END);
        if (gridView != null && gridView.getHeaderViewsCount() > 0) {
            gridView.removeHeaderView(pullToRefreshView);
        }
        pullToRefreshView = new PullToRefreshView(activity);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        pullToRefreshView.setLayoutParams(lp);

        if (listView != null) listLayout.removeView(listView);
        if (gridView != null) gridView.setVisibility(View.GONE);

        listStyle = SharedPreferencesUtility.get(SharedPreferencesUtility.Command.MEMO_LIST_STYLE);

        if (listStyle
                .equals(SharedPreferencesUtility.MemoListStyle.POST_IT.toString())) {
            if (gridView != null) gridView.resetToTop();
            gridView = (StaggeredGridView) rootView.findViewById(R.id.main_list_staggered_grid);
            gridView.setOnItemLongClickListener(gridLongClickListener);
            gridView.setOnItemClickListener(gridClickListener);
            gridView.setOnTouchListener(listTouchListener);
            gridView.setOnScrollListener(scrollListener);

            adapter = new ListAdapter(activity);
            adapter.dataReload();

            if (gridView.getHeaderViewsCount() > 0)
                gridView.removeHeaderView(pullToRefreshView);
            gridView.addHeaderView(pullToRefreshView);

            gridView.setAdapter(adapter);

            gridView.setVisibility(View.VISIBLE);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            });
            // Restores the row saved in onPause; -1 means none.
            if (savedListPosition != -1)
                gridView.setSelection(savedListPosition);
        } else {
            listView = new CustomListView(activity);
            RelativeLayout.LayoutParams listparams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            listView.setLayoutParams(listparams);
            listView.setDivider(getResources().getDrawable(R.color.item_list_line));
            listView.setDividerHeight(getResources().getDimensionPixelSize(
                    R.dimen.item_list_liststyle_line_height));
            listView.setOnScrollListener(scrollListener);
            listView.setOnItemLongClickListener(listLongClickListener);
            listView.setOnItemClickListener(listClickListener);
            listView.setOnTouchListener(listTouchListener);
            listView.setFocusable(false);
            adapter = new ListAdapter(activity);
            adapter.dataReload();

            if (listView.getHeaderViewsCount() > 0)
                listView.removeHeaderView(pullToRefreshView);
            listView.addHeaderView(pullToRefreshView);

            if (listView.getAdapter() == null) {
                listView.setAdapter(adapter);
            }

            listLayout.addView(listView);

            final ViewConfiguration configuration = ViewConfiguration.get(listView
                    .getContext());
            touchSlop = configuration.getScaledTouchSlop();
            minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
            maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

            if (refreshList) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                });
            }

            if (savedListPosition != -1)
                listView.setSelection(savedListPosition);
        }

        // Header modes map onto isPulling. REFRESH_ANI_END starts a sync and shows the list
        // progress bar. If nothing else has finished the refresh within 3000 ms, the delayed block
        // finishes it, once.
        pullToRefreshView.setListener(new PullToRefreshView.Listener() {

            @Override
            public void onChangeMode(PullToRefreshView.MODE mode) {
                Log.w(TAG, "onChangeMode : " + mode);
                switch (mode) {
                    case NORMAL:
                        isPulling = false;
                        break;
                    case PULL:
                        isPulling = true;
                        break;
                    case READY_TO_REFRESH:
                        isPulling = true;
                        break;
                    case REFRESH:
                        isPulling = true;
                        break;
                    case REFRESH_ANI_END:
                        ToastUtility.show(activity, R.string.toast_syncing);
                        activity.syncServiceStart(false);
                        drawListProgressbar(true);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "postDelay" + refreshCompleted);
                                if (refreshCompleted) return;
                                refreshCompleted = true;
                                isPulling = false;
                                drawListProgressbar(false);
                                pullToRefreshView.completeRefresh();
                            }
                        }, 3000);

                        break;
                }
            }

            @Override
            public void onCheckNetworkErr() {
                if (wasRefreshing) {
                    pullToRefreshView.checkNetworkErr(PullToRefreshView.MODE.REFRESH_ANI_END);
                    wasRefreshing = false;
                }
            }
        });

        // The no-list image appears here only when there are no memos at all. refreshList repeats
        // the finer checks.
        int dataSize = 0;
        if (dataManager.getFolderDataAll() != null)
            dataSize = dataManager.getMemoItemList().getSize();

        if (dataSize == 0) showNoListImage(true);
    }

    /**
     * Gives the menu its drag and click listeners and the data manager, then links it to the
     * sliding layout.
     */
    private void setupMenu() {
        menuLayout = (MenuLayout) rootView.findViewById(R.id.main_menu);
        menuLayout.setInterface(
                menuDragListener,
                buttonDragListener,
                folderSelectListener,
                menuButtonClickListener);
        menuLayout.setData(dataManager);

        slidingLayout.setMenuLayout(menuLayout);
    }

    /**
     * Counts the memos of the selected folder, where -1 means all memos. With isRemoveObjectMemo,
     * the count comes from the lists that the true-flag variants of getMemoItemList and
     * getMemoItemListByFolderId return, the same lists the adapter rows index. Without it, the
     * count comes from the unfiltered lists. A null folder list counts as 0.
     */
    private int getMemoCount(boolean isRemoveObjectMemo) {
        int countOfData = 0;

        FolderItemList fl = adapter.getFolderData();
        MemoItemList mil = adapter.getMemoData();
        if (fl.getSelectFolderID() == -1) {
            if (isRemoveObjectMemo)
                countOfData = dataManager.getMemoItemList(mil, true).getSize();
            else countOfData = mil.getSize();
        } else {
            if (isRemoveObjectMemo) {
                MemoItemList memoItemList = dataManager.getMemoItemListByFolderId(mil,
                        fl.getSelectFolderID(), true);
                countOfData = (memoItemList != null) ? memoItemList.getSize() : 0;
            } else {
                MemoItemList memoItemList = dataManager.getMemoItemListByFolderId(mil,
                        fl.getSelectFolderID());
                countOfData = (memoItemList != null) ? memoItemList.getSize() : 0;
            }
        }

        return countOfData;
    }

    /**
     * Returns the memo at an index of the same list that getMemoCount(true) counts. Negative
     * indexes are clamped to 0, and indexes past the end give null. For example, index 5 in a
     * 5-memo list is null.
     */
    private MemoItem getMemoItemAt(int position) {
        FolderItemList fl = adapter.getFolderData();
        MemoItemList mil = adapter.getMemoData();

        if (position < 0)
            position = 0;

        if (fl.getSelectFolderID() == -1) {
            MemoItemList memoItemList = dataManager.getMemoItemList(mil, true);
            return (memoItemList == null || memoItemList.getSize() == 0 || position >= memoItemList.getSize()) ?
                    null : memoItemList.getItem(position);
        } else {
            MemoItemList memoItemList = dataManager.getMemoItemListByFolderId(mil, fl.getSelectFolderID(), true);
            return (mil == null || memoItemList == null || memoItemList.getSize() == 0 || position >= memoItemList.getSize()) ?
                    null : memoItemList.getItem(position);
        }
    }

    /**
     * Turns a row index into a memo index by skipping the ad slot, moving only indexes above
     * AD_POS down one. For example, if AD_POS were 3, then 3 stays 3 and 7 becomes 6. Without an
     * ad the index is unchanged, and -1 stays -1.
     */
    private int adjustForAd(int position) {
        return ((CommonUtility.getIsExistAd(activity, adapter.getMemoData()) && position > CommonUtility.AD_POS) ? position - 1 : position);
    }

    /**
     * True only for a memo of type "01" or "11". Missing memos and all other types count as not
     * plain.
     */
    private boolean isPlainMemoAt(int position) {
        MemoItem mi = getMemoItemAt(position);
        if (mi == null)
            return false;
        mi.getRtfExtend();
        String memoType = mi.getMemoType();
        return memoType.equals("01") ||
                memoType.equals("11");
    }

    /**
     * Switches the shown folder, where -1 shows all memos under the default title. It hides the
     * top button, stores the selection on the folder list, redraws and scrolls back to the top.
     */
    MenuLayout.OnFolderSelectListener folderSelectListener = new MenuLayout.OnFolderSelectListener() {
        @Override
        public void onSelect(int folderId) {
            hideHandler.removeMessages(1);
            hideHandler.sendEmptyMessage(1);

            String folderName;
            if (folderId == -1) folderName = null;
            else
                folderName = adapter.getFolderData().getItemByFolderId(folderId).getName();
            titleLayout.setMainTitle(folderName);
            adapter.getFolderData().setSelectFolderID(folderId);
            refreshList();
            sortBackground.setVisibility(View.GONE);
            slidingLayout.setCanSlide();
            if (listStyle
                    .equals(SharedPreferencesUtility.MemoListStyle.POST_IT.toString())) {
                gridView.resetToTop();
            } else listView.setSelection(0);
        }
    };

    MenuLayout.OnMenuBtnClickListener menuButtonClickListener = new MenuLayout.OnMenuBtnClickListener() {

        @Override
        public void onClick() {
            if (slidingLayout != null) slidingLayout.closeAnimation();
        }
    };

    /**
     * Closes an open row, or else opens the quick memo dialog unless touch is disabled or folder
     * 100 is selected. Touch is disabled before the dialog shows, and onResume turns it back on.
     */
    private View.OnClickListener quickMemoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Log.d(TAG, "[onClick] Quick Memo Btn Clicked, old_mDownView : " + openedContainer);
            if (openedContainer != null) {
                resetListItem(openedContainer);
            } else {
                if (activity.getTouchDisable() || adapter.getFolderData().getSelectFolderID() == 100)
                    return;

                activity.setSoftInputMode(true);
                activity.setTouchDisable(true);
                try {
                    quickMemoDialog = new QuickMemoDialogFragment();
                    quickMemoDialog.show(getFragmentManager(), "QuickMemo");
                } catch (IllegalStateException e) {
                    // fragment state already saved; the dialog is not shown
                }
            }
        }

    };


    /**
     * Acts only when isPayment() is true. It then follows the same order as the other title
     * buttons: close an open row, close the sort panel, do nothing while touch is disabled, and
     * otherwise reset the selected day and open the schedule.
     */
    private View.OnClickListener scheduleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!SharedPreferencesUtility.isPayment()) {
                ToastUtility.show(getContext(), getResources().getString(R.string.schedule_premium_only));
            } else {
                if ((openedContainer != null)) {
                    resetListItem(openedContainer);
                } else if (sortLayout.getIsOpen()) {
                    closeSortLayout();
                } else if (activity.getTouchDisable()) {

                } else {
                    ScheduleManager.initSelectDay();
                    activity.showFragment("schedule_main");
                }
            }
        }
    };

    private View.OnClickListener todoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!SharedPreferencesUtility.isPayment()) {
                ToastUtility.show(getContext(), getResources().getString(R.string.todo_premium_only));
            } else {
                if ((openedContainer != null)) {
                    resetListItem(openedContainer);
                } else if (sortLayout.getIsOpen()) {
                    closeSortLayout();
                } else if (activity.getTouchDisable()) {
                } else {
                    activity.showFragment("todo_main");
                }
            }
        }
    };

    /**
     * Closes an open row or the sort panel first. Otherwise it opens search, unless touch is
     * disabled.
     */
    private View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Log.d(TAG, "[onClick] Search Memo Btn Clicked");
            if (openedContainer != null) {
                resetListItem(openedContainer);
            } else if (sortLayout.getIsOpen()) {
                closeSortLayout();
            } else if (activity.getTouchDisable()) {

            } else {
                activity.showFragment("search");
            }
        }
    };

    /**
     * Leaves edit mode before opening the sort panel with the current sort type, and locks sliding
     * until closeSortLayout.
     */
    private View.OnClickListener sortClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Log.d(TAG, "[onClick] Sort Memo Btn Clicked");
            if (openedContainer != null) {
                resetListItem(openedContainer);
            } else if (sortLayout.getIsOpen()) {
                closeSortLayout();
            } else {
                if (isEditMode)
                    toggleEditMode();
                if (adapter.getMemoData() == null)
                    return;

                sortLayout.openLayout(5, adapter.getMemoData().getSortType());
                sortBackground.setVisibility(View.VISIBLE);
                slidingLayout.setDontSlide();
            }
        }
    };


    /**
     * Acts as the exit button in edit mode. Otherwise it opens the memo screen with memo_id -1 for
     * a new memo, unless folder 100 is selected or touch is disabled. capture_motion carries
     * whether the slide menu was open.
     */
    private View.OnClickListener addClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Log.d(TAG, "[onClick] Add Btn Clicked : mMainActivity.getTouchDisable() : "
                    + activity.getTouchDisable());
            if (openedContainer != null) {
                resetListItem(openedContainer);
            } else if (adapter.getFolderData().getSelectFolderID() == 100 && !isEditMode) {
            } else {

                if (isEditMode) {
                    toggleEditMode();
                } else {

                    if (activity.getTouchDisable()) return;

                    Bundle bundle = new Bundle();
                    bundle.putInt("memo_id", -1);
                    bundle.putBoolean("capture_motion", slidingLayout.getIsOpenSlide());
                    activity.showFragment("memo", bundle);
                }
            }
        }
    };

    /**
     * Passes the selected memo ids to the folder list screen in move mode. An empty selection does
     * nothing.
     */
    private View.OnClickListener moveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Log.d(TAG, "[onClick] Move Btn Clicked");
            if (selectedMemoIds.size() <= 0) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("type", "move");
            bundle.putIntegerArrayList("memolist", selectedMemoIds);
            activity.showFragment("folder_list", bundle);
        }
    };

    /**
     * Opens the delete confirmation with a null argument, which onDialogNegativeClick reads as
     * deleting the whole selection.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Log.d(TAG, "[onClick] Delete Btn Clicked");

            if (customDialog != null)
                customDialog.dismiss();

            customDialog = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_DELETE_MEMO, null);
            customDialog.show(getFragmentManager(), String.valueOf(CustomDialogFragment.TYPE_DELETE_MEMO));
        }
    };

    /**
     * Loads the database and shows the progress dialog when there is no data yet; both permission
     * outcomes do the same. savedListPosition starts at -1, so no scroll position is restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        dataManager = activity.getSMemoDataManager();
        if (!PermissionUtility.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            dataManager.loadDB();
            showSyncProgress();


        } else {
            dataManager.loadDB();
            showSyncProgress();
        }
        SharedPreferencesUtility.set(SharedPreferencesUtility.Command.IS_AUTO_LOGIN, "true");
        savedListPosition = -1;
        ScheduleManager.initSelectDay();
    }

    /**
     * Closes any open progress dialog, then opens a new one only when the folder or memo data is
     * missing or both are empty.
     */
    private void showSyncProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if ((dataManager.getFolderDataAll() == null) || (dataManager.getMemoItemList() == null)) {
            progressDialog = DialogUtility.showCustomProgressDialog(activity);
            return;
        }

        if ((dataManager.getFolderDataAll().getSize() <= 0) && (dataManager.getMemoItemList().getSize() <= 0)) {
            progressDialog = DialogUtility.showCustomProgressDialog(activity);
            return;
        }
    }

    /**
     * Saves the first visible row for setupListView, closes the password dialog, and unregisters
     * the receiver registered in onResume.
     */
    @Override
    public void onPause() {
        if (listStyle != null) {
            if (listStyle.equals(
                    SharedPreferencesUtility.MemoListStyle.POST_IT.toString())) {
                if (gridView != null)
                    savedListPosition = gridView.getFirstVisiblePosition();
            } else if (listView != null)
                savedListPosition = listView.getFirstVisiblePosition();
        }

        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.dismiss();
        }

        super.onPause();
        Context context = getContext();
        Objects.requireNonNull(context);
        context.unregisterReceiver(paymentReceiver);
    }

    /**
     * Drops pending top-button hides and lets the menu release its resources before the fragment
     * is destroyed.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "[onDestroy]");
        if (hideHandler != null)
            hideHandler.removeMessages(1);
        if (menuLayout != null)
            menuLayout.onDestroy();

        super.onDestroy();
    }

    /**
     * Only logs. The delete confirmation is handled in onDialogNegativeClick.
     */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog, int dialogId, String obj) {
        Log.d(TAG, "onDialogPositiveClick");
    }

    /**
     * Handles the delete confirmation once CommonUtility.checkEnableDelete allows it. A null obj
     * deletes every selected memo and resets the counter. Otherwise obj is a memo index from a
     * drag, looked up in the same filtered list the rows use; a folder id below zero means the
     * all-memos list.
     */
    @Override
    public void onDialogNegativeClick(DialogFragment dialog, int dialogId, String obj) {
        Log.d(TAG, "onDialogNegativeClick");
        if (dialogId == CustomDialogFragment.TYPE_DELETE_MEMO) {
            if (CommonUtility.checkEnableDelete(activity, getFragmentManager(), "delete_memo") == false) {
                return;
            }

            if (obj == null) {
                dataManager.removeMemoData(selectedMemoIds);
                selectedMemoIds.clear();
                editCountText.setText(String.format(getString(R.string.main_edit_select_count), 0));
                refreshList();
                return;
            }
            int deleteId = Integer.valueOf(obj);

            if (adapter.getFolderData().getSelectFolderID() < 0) {
                dataManager.removeMemoData(dataManager.getMemoItemList(adapter.getMemoData(), true).getItem(
                        deleteId).getMemoId());
            } else {

                dataManager.removeMemoData(dataManager.getMemoItemListByFolderId(adapter.getMemoData(),
                        adapter.getFolderData().getSelectFolderID(), true).getItem(
                        deleteId).getMemoId());
            }
        }
    }

    @Override
    public void onDetectorKeyboard(boolean detector) {
    }

    /**
     * Re-enables touch, reloads the database if the push service flagged a sync, and builds the
     * menu and the list only when folder data exists. With no folders it only re-enables menu
     * touch.
     */
    @Override
    public void onResume() {
        Log.d(TAG, "[onResume]");
        activity.setTouchDisable(false);

        if (dataManager != null) {
            // The flag is cleared after the reload, so each flagged sync triggers one reload.
            if (SMemoPushService.SyncPushAfterJobRequired) {
                dataManager.loadDB();
                SMemoPushService.SyncPushAfterJobRequired = false;
            }
        }

        if (dataManager != null) {
            if (dataManager.getFolderDataAll() == null ||
                    dataManager.getMemoItemList() == null ||
                    dataManager.getFolderDataAll().getSize() <= 0) {
                if (menuLayout != null) menuLayout.setTouchEnable(true);
            } else {
                setupMenu();
                setupListView(false);
                notifyAdapterChanged();
                refreshList();
                updateTitle();
            }
        }

        super.onResume();
        if (CommonUtility.isNeedConfirmNumberMemo) {
            CommonUtility.isNeedConfirmNumberMemo = false;
            activity.createConfirmNumberMemo();
        }
        // Registered again on every resume, matching the unregister in onPause.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NotificationCenter.paymentChanged);
        Context context = getContext();
        Objects.requireNonNull(context);
        // 2 = Context.RECEIVER_EXPORTED
        context.registerReceiver(paymentReceiver, intentFilter, 2);
    }

    /**
     * Moves the add button by fromY - toY and spins it once, both over 500 ms. A view animation
     * does not move the layout, so on end the animation is cleared and the bottom margin is set to
     * toY. For example, from 40 to 100 px the button rises 60 px, because a negative Y delta
     * points up. 50 ms after the spin starts, the button switches to the edit-end icon if the edit
     * bar is open.
     */
    private AnimationSet createEditButtonAnimation(int fromY, final int toY) {
        AnimationSet set = new AnimationSet(true);
        final TranslateAnimation down = new TranslateAnimation(0, 0, 0, fromY - toY);
        down.setDuration(500);
        down.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                addButton.clearAnimation();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) addButton
                        .getLayoutParams();
                params.bottomMargin = toY;
                addButton.setLayoutParams(params);
            }
        });

        Animation rotateAni = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAni.setDuration(500);
        rotateAni.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (isEditBarOpen) addButton
                                .setBackgroundResource(R.drawable.btn_main_edit_mode_end);
                    }
                }, 50);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        set.addAnimation(rotateAni);
        set.addAnimation(down);
        return set;
    }

    /**
     * Shows or hides the edit bar and moves the add button between its normal and edit margins,
     * either at once or animated. Opening also enables share and delete only when something is
     * selected.
     */
    private void setEditBarVisible(boolean mode, boolean immediately) {
        if (mode) {
            isEditBarOpen = true;
            if (immediately) {
                editButtonLayout.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) addButton
                        .getLayoutParams();
                params.bottomMargin = getResources().getDimensionPixelSize(
                        R.dimen.main_memo_end_btn_margin_bottom);
                addButton.setLayoutParams(params);
            } else {
                editButtonLayout.startAnimation(bottomInAnim);
                int startBottomMargin = getResources()
                        .getDimensionPixelSize(R.dimen.main_memo_add_btn_margin_bottom);
                int endBottomMargin = getResources()
                        .getDimensionPixelSize(R.dimen.main_memo_end_btn_margin_bottom);
                addButton.startAnimation(createEditButtonAnimation(startBottomMargin, endBottomMargin));
            }

            if (selectedMemoIds.size() > 0) {
                rootView.findViewById(R.id.main_share_btn_layout).setEnabled(true);
                rootView.findViewById(R.id.main_delete_btn_layout).setEnabled(true);
                rootView.findViewById(R.id.main_share_btn_icon).setEnabled(true);
                rootView.findViewById(R.id.main_delete_btn_icon).setEnabled(true);
            } else {
                rootView.findViewById(R.id.main_share_btn_layout).setEnabled(false);
                rootView.findViewById(R.id.main_delete_btn_layout).setEnabled(false);
                rootView.findViewById(R.id.main_share_btn_icon).setEnabled(false);
                rootView.findViewById(R.id.main_delete_btn_icon).setEnabled(false);
            }

        } else {
            isEditBarOpen = false;
            if (immediately) {
                editButtonLayout.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) addButton
                        .getLayoutParams();
                params.bottomMargin = getResources().getDimensionPixelSize(
                        R.dimen.main_memo_add_btn_margin_bottom);
            } else {
                editButtonLayout.startAnimation(bottomOutAnim);
                int startBottomMargin = getResources()
                        .getDimensionPixelSize(R.dimen.main_memo_end_btn_margin_bottom);
                int endBottomMargin = getResources()
                        .getDimensionPixelSize(R.dimen.main_memo_add_btn_margin_bottom);
                addButton.startAnimation(createEditButtonAnimation(startBottomMargin, endBottomMargin));
            }
        }

    }

    /**
     * Applies isEditMode to the UI. Edit mode hides the title and quick memo text, shows the edit
     * header and bar, and locks sliding. Leaving restores them and the add icon. The bar animates
     * only when its state differs, and then the footer and rows are refreshed.
     */
    private void applyEditMode() {
        if (isEditMode) {
            slidingLayout.setDontSlide();
            titleLayout.setVisibility(View.GONE);
            quickEditText.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
            if (!isEditBarOpen) setEditBarVisible(true, false);
            quickEditLayout.setEnabled(false);
        } else {
            slidingLayout.setCanSlide();
            titleLayout.setVisibility(View.VISIBLE);
            quickEditText.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
            addButton.setBackgroundResource(R.drawable.btn_main_memo_add);
            Log.d(TAG, "setMode ::: mIsOpenEditMode : " + isEditBarOpen);
            if (isEditBarOpen) setEditBarVisible(false, false);
            quickEditLayout.setEnabled(true);
        }

        updateFooter();
        notifyAdapterChanged();
    }

    /**
     * Flips edit mode and empties the selection. When edit mode is entered from a long press, that
     * memo is preselected and the counter shows 1. Leaving asks the pull header to recheck the
     * network for its current mode.
     */
    private void toggleEditMode() {
        Log.d(TAG, "[setMode] mIsEditMode : " + isEditMode + ", mDragItem : " + dragItemView);
        isEditMode = !isEditMode;
        selectedMemoIds.clear();
        if (isEditMode) {
            if (pullToRefreshView != null)
                pullToRefreshView.refreshHeaderLayout();
            if (dragItemView != null) {

                int listItemPosition = Integer.valueOf((String) dragItemView.findViewById(R.id.item_list_drag_layout).getTag());
                editAllCheckBox.setChecked(false);
                selectedMemoIds.add(getMemoItemAt(listItemPosition).getMemoId());
                editCountText.setText(String.format(getString(R.string.main_edit_select_count), 1));
            }
        } else if (pullToRefreshView != null) pullToRefreshView.checkNetworkErr(pullToRefreshView.getMode());
        applyEditMode();
    }


    private void loadMenuData() {
        menuLayout.setData(dataManager);
    }

    /**
     * Redraws the rows and chooses the overlay. No memos at all shows the no-list image. Memos
     * present but none in the selected folder shows the no-folder image. A TIME, IMPORTANT or
     * PASSWORD sort with no filtered memos shows the sort-empty text. Old overlays are always
     * removed first.
     */
    private void refreshList() {
        if (listStyle == null) {
            listStyle = SharedPreferencesUtility.get(SharedPreferencesUtility.Command.MEMO_LIST_STYLE);
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listStyle
                        .equals(SharedPreferencesUtility.MemoListStyle.POST_IT.toString())) {
                    Log.d("debug", "redrawListView postit");
                    if (gridView != null) gridView.invalidateViews();
                } else if (listView != null) listView.invalidateViews();
            }
        });

        int dataSize = 0;
        if (adapter.getFolderData() != null)
            dataSize = adapter.getMemoData().getSize();

        showNoListImage(false);
        showNoFoldImage(false);
        if (sortEmptyText != null) {
            listLayout.removeView(sortEmptyText);
            sortEmptyText = null;
        }

        if (dataSize > 0) {
            if (getMemoCount(false) <= 0) {
                showNoFoldImage(true);
            } else {
                SortType type = adapter.getMemoData().getSortType();
                if ((type == SortType.TIME ||
                        type == SortType.IMPORTANT ||
                        type == SortType.PASSWORD) &&
                        getMemoCount(true) <= 0) {
                    listLayout.removeView(sortEmptyText);
                    sortEmptyText = null;
                    sortEmptyText = new TextView(activity);
                    sortEmptyText.setText(getResources().getString(R.string.sort_empty));
                    sortEmptyText.setTextAppearance(activity, R.style.ResultEmptyText);
                    sortEmptyText.setTypeface(CommonUtility.getTypeface());
                    sortEmptyText.setGravity(Gravity.CENTER);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    sortEmptyText.setLayoutParams(lp);
                    listLayout.addView(sortEmptyText);
                } else {
                    listLayout.removeView(sortEmptyText);
                }
            }
        } else {
            showNoListImage(true);
        }
    }

    /**
     * Falls back to all memos (-1) when the selected folder no longer exists. It then shows the
     * folder's name, or the default title for -1.
     */
    private void updateTitle() {
        FolderItemList fl = adapter.getFolderData();
        int selectFolderId = fl.getSelectFolderID();
        if (fl.getItemByFolderId(selectFolderId) == null) {
            fl.setSelectFolderID(-1);
            selectFolderId = -1;
        }
        titleLayout.setMainTitle(selectFolderId == -1 ? null : fl.getItemByFolderId(selectFolderId).getName());
    }

    /**
     * Builds the menu and the list on the first load. Later loads reapply the mode, refresh,
     * reload the menu and update the title. The push sync flag is then cleared, since the database
     * was just reloaded.
     */
    private void reloadData() {
        dataManager.loadDB();

        if (listView == null && gridView == null) {
            setupMenu();
            setupListView(true);
        } else {
            applyEditMode();
            refreshList();
            loadMenuData();
            updateTitle();
        }
        SMemoPushService.SyncPushAfterJobRequired = false;
    }
}
