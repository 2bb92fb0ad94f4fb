/*
 * Hosts the app's screens as named fragments in one container and routes launch intents,
 * broadcasts, dialog clicks and server replies to whichever fragment is on top of the back stack.
 * showFragment is the single entry point for navigation: it snapshots the current screen into an
 * image behind the container, blocks touches, replaces the fragment and pushes a back-stack entry
 * under the same name that serves as its tag, and onBackPressed pops those entries again. A bound
 * sync service is started on demand through syncServiceStart, and the first sync completion lifts
 * the loading block set in initialize and may create a confirmation-number memo. Network calls
 * fetch popup ads per screen, user and purchase info, payment checks and the marketing opt-in,
 * storing results through SharedPreferencesUtility. Session closure sends the user to SignActivity
 * after a one-second delay.
 */
package com.evmevik.smemoFree.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.common.NotificationCenter;
import com.evmevik.smemoFree.data.MemoItem;
import com.evmevik.smemoFree.data.WidgetType;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.fcm.SMemoPushService;
import com.evmevik.smemoFree.fragment.AddAnniversaryFragment;
import com.evmevik.smemoFree.fragment.AddBirthdayFragment;
import com.evmevik.smemoFree.fragment.AddDiaryFragment;
import com.evmevik.smemoFree.fragment.AddLifestyleFragment;
import com.evmevik.smemoFree.fragment.AddMeetingFragment;
import com.evmevik.smemoFree.fragment.AddScheduleFragment;
import com.evmevik.smemoFree.fragment.AddTodoFragment;
import com.evmevik.smemoFree.fragment.ConfirmNumberFragment;
import com.evmevik.smemoFree.fragment.CustomDialogFragment;
import com.evmevik.smemoFree.fragment.DetailFolderFragment;
import com.evmevik.smemoFree.fragment.DetailSettingExpandableListFragment;
import com.evmevik.smemoFree.fragment.DetailSettingFragment;
import com.evmevik.smemoFree.fragment.DetailSettingListFragment;
import com.evmevik.smemoFree.fragment.FolderListFragment;
import com.evmevik.smemoFree.fragment.ISMemoFragment;
import com.evmevik.smemoFree.fragment.IconPickerFragment;
import com.evmevik.smemoFree.fragment.InquireFragment;
import com.evmevik.smemoFree.fragment.LicenseFragment;
import com.evmevik.smemoFree.fragment.MainFragment;
import com.evmevik.smemoFree.fragment.MemoFragment;
import com.evmevik.smemoFree.fragment.MemoLockFragment;
import com.evmevik.smemoFree.fragment.MemoTimeFragment;
import com.evmevik.smemoFree.fragment.RemoveAccountFragment;
import com.evmevik.smemoFree.fragment.ScheduleMainFragment;
import com.evmevik.smemoFree.fragment.SearchMemoFragment;
import com.evmevik.smemoFree.fragment.SettingFragment;
import com.evmevik.smemoFree.fragment.TermsFragment;
import com.evmevik.smemoFree.fragment.TodoMainFragment;
import com.evmevik.smemoFree.fragment.UserInfoFragment;
import com.evmevik.smemoFree.network.ApiUri;
import com.evmevik.smemoFree.network.ApiUtils;
import com.evmevik.smemoFree.network.NetworkClient;
import com.evmevik.smemoFree.provider.DataManager;
import com.evmevik.smemoFree.provider.ScheduleDB;
import com.evmevik.smemoFree.schedule.ScheduleManager;
import com.evmevik.smemoFree.session.AccessToken;
import com.evmevik.smemoFree.session.SMemoException;
import com.evmevik.smemoFree.session.Session;
import com.evmevik.smemoFree.session.SessionCallback;
import com.evmevik.smemoFree.sync.SyncManager;
import com.evmevik.smemoFree.sync.SyncService;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.DialogUtility;
import com.evmevik.smemoFree.util.SMemoServerInterface;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;
import com.evmevik.smemoFree.util.TimeUtil;
import com.evmevik.smemoFree.util.ToastUtility;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements
		CustomDialogFragment.CustomDialogListener, SMemoServerInterface.SMemoServiceInterfaceListener,
		ActivityCompat.OnRequestPermissionsResultCallback {

	private static final String TAG = "MainActivity";

	/**
	 * Each name is used both as the fragment tag and as the back-stack entry name in showFragment,
	 * so findFragmentByTag(getBackStackEntryAt(...).getName()) finds the fragment of any entry
	 * pushed there.
	 */
	public static final String FRAGMENT_MAIN = "main";
	public static final String FRAGMENT_MEMO = "memo";
	public static final String FRAGMENT_TIME = "time";
	public static final String FRAGMENT_FOLDER_LIST = "folder_list";
	public static final String FRAGMENT_FOLDER_DETAIL = "folder_detail";
	public static final String FRAGMENT_SETTING = "setting";
	public static final String FRAGMENT_SETTING_DETAIL = "setting_detail";
	public static final String FRAGMENT_SETTING_DETAIL_LIST = "setting_detail_list";
	public static final String FRAGMENT_SETTING_DETAIL_EXPANDABLE_LIST = "setting_detail_expandable_list";
	public static final String FRAGMENT_SEARCH = "search";
	public static final String FRAGMENT_REMOVE_ACCOUNT = "remove_account";
	public static final String FRAGMENT_TERMS = "terms";
	public static final String FRAGMENT_INQUIRE = "inquire";
	public static final String FRAGMENT_USERINFO = "user_info";
	public static final String FRAGMENT_LICENSE = "license";
	public static final String FRAGMENT_LOCK = "lock";
	public static final String FRAGMENT_CONFIRM_NUMBER = "confirm_number";
	public static final String FRAGMENT_SCHEDULE = "schedule_main";
	public static final String FRAGMENT_TODO = "todo_main";
	public static final String FRAGMENT_ADD_TODO = "add_todo";
	public static final String FRAGMENT_ADD_ANNIVERSARY = "add_anniversary";
	public static final String FRAGMENT_ADD_BIRTHDAY = "add_birthday";
	public static final String FRAGMENT_ADD_MEETING = "add_meeting";
	public static final String FRAGMENT_ADD_LIFESTYLE = "add_lifestyle";
	public static final String FRAGMENT_ADD_DIARY = "add_diary";
	public static final String FRAGMENT_ADD_SCHEDULE = "add_schedule";
	public static final String FRAGMENT_ICON_PICKER = "icon_picker";

	/**
	 * Keys shared by launch intents and fragment argument bundles; KEY_MEMO_ID and
	 * KEY_SCHEDULE_IDX are read from the intent in handleLaunchIntent and passed on in the bundle
	 * for the memo or schedule screen.
	 */
	public static final String KEY_MEMO_ID = "memo_id";
	public static final String KEY_SEARCH = "search";
	public static final String KEY_CAPTURE_MOTION = "capture_motion";
	public static final String KEY_SCHEDULE_IDX = "schedule_idx";

	/**
	 * EXTRA_FORM_WIDGET is only looked at when the intent also carries KEY_MEMO_ID; EXTRA_START
	 * only decides whether onCreate sets the lock data flag.
	 */
	public static final String EXTRA_FORM_WIDGET = "formWidget";
	public static final String EXTRA_START = "start";

	/**
	 * Request code for every startActivityForResult here (ADActivity and NoticeActivity);
	 * onActivityResult does not compare it and treats any returning result the same.
	 */
	public static int REQUEST_CODE = 110;

	private FrameLayout fragmentContainer;
	/**
	 * captureImage shows captureBitmap, a snapshot of fragmentContainer taken just before a
	 * fragment replace, so the previous screen stays visible behind the transition animation.
	 */
	private ImageView captureImage;
	private Bitmap captureBitmap;
	/**
	 * Set to true at the start of each transition; while true, dispatchTouchEvent consumes every
	 * touch and showFragment only records the requested name and arguments without switching.
	 */
	private boolean touchDisabled;
	/**
	 * Name most recently requested through showFragment, used to drop a repeated request for the
	 * same screen and by the FRAGMENT_SHOW message to choose the popup point; onBackPressed resets
	 * it to null when the top fragment does not handle back.
	 */
	private String currentFragmentName;
	/**
	 * backPressedOnce opens a two-second window in which a second back press on the last entry
	 * finishes the activity; backResetRunnable closes the window through backHandler.
	 */
	private boolean backPressedOnce;
	private Handler backHandler;
	private Runnable backResetRunnable;
	/**
	 * Arguments that went with currentFragmentName, kept so a later FRAGMENT_SHOW message can call
	 * requestPopupInfo with the same bundle.
	 */
	private Bundle currentArgs;
	public String reservedFileId;
	/**
	 * Non-null from onServiceConnected until unbindSyncService; while it is null syncServiceStart
	 * binds instead of calling startSync directly.
	 */
	private SyncService syncService;
	private CustomDialogFragment dialogFragment;
	private DataManager dataManager;
	private SMemoServerInterface serverInterface;

	public SharedPreferences preferences;
	private Session session;

	/**
	 * Only created by syncServiceStart(true); if it is still open when a sync reports an update,
	 * the top fragment also receives a "memo_load" result.
	 */
	private Dialog progressDialog;

	private AQuery aquery;

	/**
	 * False until the first finishSyncLoading call; while false, initialize blocks loading and
	 * finishSyncLoading runs its one-time new-member step.
	 */
	private boolean initialSyncDone;

	/**
	 * Set when bindService returns true, so unbindSyncService still unbinds if the activity is
	 * destroyed before onServiceConnected has stored syncService.
	 */
	private boolean syncServiceBound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The root view inflates activity_main into itself in its constructor, so the container
		// and capture image are found with findViewById right after setContentView.
		KeyboardDetectorLayout keyboardDetactorLayout = new KeyboardDetectorLayout(this, null);

		setContentView(keyboardDetactorLayout);

		fragmentContainer = (FrameLayout) findViewById(R.id.main_fragment_container);
		captureImage = (ImageView) findViewById(R.id.main_capture_image);

		aquery = new AQuery(this);
		// mCtx is a field initialised to this, so it is already set when onCreate runs; the
		// callback registered here is removed again in onDestroy.
		session = Session.getInstance(mCtx);
		session.addCallback(sessionCallback);

		serverInterface = new SMemoServerInterface(this);
		serverInterface.setInterface(this);

		if (dataManager == null) {
			dataManager = DataManager.getInstance(this);
		}

		backHandler = new Handler();
		backResetRunnable = new Runnable() {
			@Override
			public void run() {
				backPressedOnce = false;
			}
		};

		// initialize pushes the main screen before the launch intent is handled, so a deep-linked
		// memo, schedule or search screen is stacked on top of main.
		initialize();

		Intent intent = getIntent();
		handleLaunchIntent(intent);

		if (intent.getExtras() != null && intent.hasExtra(EXTRA_START)) {
			CommonUtility.setLockData(this, true);
		}

		// Both receivers use RECEIVER_NOT_EXPORTED, so only broadcasts from this app reach them;
		// they are unregistered in onDestroy, which relies on onCreate having registered them.
		IntentFilter filter = new IntentFilter(
				"com.evmevik.smemoFree.ACTION_CHANGE_DATA");
		filter.addCategory(Intent.CATEGORY_DEFAULT);

		registerReceiver(dataChangeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

		IntentFilter finishIntentFilter = new IntentFilter();
		finishIntentFilter.addAction("com.evmevik.smemoFree.ACTION_FINISH");
		finishIntentFilter.addCategory("com.evmevik.smemoFree.CATEGORY_ACTIVITY_REQUEST");
		registerReceiver(finishReceiver, finishIntentFilter,
				Context.RECEIVER_NOT_EXPORTED);

		createScheduleNotificationChannel();

	}

	@Override
	protected void onStart() {
		// Resets both stored strings to their default values on every start; requestUserInfo, run
		// 500 ms after each resume, writes the server's values again.
		SharedPreferencesUtility.set("is_payment", "false");

		SharedPreferencesUtility.set("confirm_number", "0");

		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {

		// Teardown mirrors onCreate: dismiss the progress dialog, lift the loading block, drop the
		// session callback and the pending back-reset runnable, then unregister receivers and
		// unbind the sync service.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		CommonUtility.blockLoading(this, false);

		if (session != null)
			session.removeCallback(sessionCallback);
		backHandler.removeCallbacks(backResetRunnable);

		if (dialogFragment != null) {
			dialogFragment.dismissAllowingStateLoss();
		}

		unregisterReceiver(dataChangeReceiver);
		unregisterReceiver(finishReceiver);

		unbindSyncService(syncConnection);

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		FragmentManager manager = getSupportFragmentManager();
		Log.d(TAG, "[onBackPressed] Back Stack Entry Count : "
				+ manager.getBackStackEntryCount());
		if (manager.getBackStackEntryCount() >= 1) {
			String fragmentName = manager.getBackStackEntryAt(
					manager.getBackStackEntryCount() - 1).getName();

			if (!((ISMemoFragment) manager.findFragmentByTag(fragmentName))
					.onBackPressed()) {
				currentFragmentName = null;
				if (manager.getBackStackEntryCount() == 1) {
					if (!backPressedOnce) {
						ToastUtility.show(mCtx,
								getResources().getString(
										R.string.toast_back_app_finish));
						backPressedOnce = true;
						backHandler.postDelayed(backResetRunnable, 2000);
					} else {
						finish();
					}
				} else {
					// Touches are blocked and the old snapshot released before the remove and pop,
					// the same way showFragment starts a transition.
					setTouchDisable(true);
					resetCaptureView();
					manager.beginTransaction()
							.remove(manager.findFragmentByTag(fragmentName))
							.commit();
					manager.popBackStack();
				}
			} else {
				// The fragment consumed back itself, so a pending exit window is cancelled and the
				// next press on the last entry starts a fresh one.
				backPressedOnce = false;
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The literal "memo" equals FRAGMENT_MEMO; the memo screen is told about orientation
		// changes only while it is attached under that tag.
		MemoFragment memoFragment = (MemoFragment) getSupportFragmentManager()
				.findFragmentByTag("memo");
		if (memoFragment != null) {
			memoFragment.onChangeOrientation(newConfig.orientation);
		}
	}

	/**
	 * Releases the snapshot: the background goes transparent, the drawing-cache bitmap is recycled
	 * once and the cache is turned off so the next captureBackground builds a fresh one.
	 */
	private void resetCaptureView() {
		captureImage.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));
		if (captureBitmap != null && !captureBitmap.isRecycled()) {
			captureBitmap.recycle();
			captureBitmap = null;
		}
		fragmentContainer.setDrawingCacheEnabled(false);
	}

	/**
	 * The bitmap is the container's own drawing cache, so it must be released through
	 * resetCaptureView before another capture; showFragment calls resetCaptureView first for every
	 * screen except main.
	 */
	private void captureBackground() {
		fragmentContainer.setDrawingCacheEnabled(true);
		captureBitmap = fragmentContainer.getDrawingCache();

		BitmapDrawable drawable = new BitmapDrawable(captureBitmap);
		captureImage.setBackgroundDrawable(drawable);
	}

	/**
	 * A data-change broadcast starts a sync without a progress dialog and forwards EXTRA_COMMAND
	 * as the result type, with a null result, to the top fragment only.
	 */
	private BroadcastReceiver dataChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent == null ? null : intent.getAction();
			Log.d("mChangeDataReceiver::action:" + action);
			if (action != null
					&& "com.evmevik.smemoFree.ACTION_CHANGE_DATA".equals(action)) {

				syncServiceStart(false);

				String command = intent
						.getStringExtra("com.evmevik.smemoFree.EXTRA_COMMAND");
				dispatchFragmentResult(command, null);
			}
		}
	};
	/**
	 * Finishes the activity when an ACTION_FINISH broadcast from this app arrives.
	 */
	BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& "com.evmevik.smemoFree.ACTION_FINISH".equals(intent
					.getAction())) {
				finish();
			}
		}
	};

	/**
	 * Also called after a successful payment check; showing FRAGMENT_MAIN clears the whole back
	 * stack, and loading is only blocked again if the first sync has not finished yet.
	 */
	public void initialize() {

		preferences = this.getSharedPreferences("SMEMO", Activity.MODE_PRIVATE);

		showFragment(FRAGMENT_MAIN);

		if (!initialSyncDone) {
			CommonUtility.blockLoading(this, true);
		}

	}

	/**
	 * Runs after every sync completion or failure: the dialog is always dismissed and the loading
	 * block always lifted, but the new-member step runs only on the first call.
	 */
	private void finishSyncLoading() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		if (!initialSyncDone) {
			initialSyncDone = true;

			String newMember = SharedPreferencesUtility
					.get(SharedPreferencesUtility.Command.NEW_MEMBER);

			// The NEW_MEMBER flag is cleared before the memo is created, so the
			// confirmation-number memo is made at most once per flag.
			if (newMember != null && !newMember.isEmpty()) {

				SharedPreferencesUtility.set(SharedPreferencesUtility.Command.NEW_MEMBER, null);

				createConfirmNumberMemo();
			}
		}

		CommonUtility.blockLoading(this, false);
	}

	/**
	 * True when the current intent asks for search, a memo, or an ad index; popup ads are then
	 * suppressed so they do not cover the screen the intent opens.
	 */
	private boolean hasDeepLinkExtras() {

		if (getIntent().getExtras() != null
				&& (getIntent().hasExtra(KEY_SEARCH)
				|| getIntent().hasExtra(KEY_MEMO_ID) || getIntent()
				.hasExtra("com.evmevik.smemoFree.activity.KEY_INDEX"))) {
			return true;
		}

		return false;
	}

	private void handleLaunchIntent(Intent intent) {

		// Without a cached access token the session is closed and no extras are handled.
		AccessToken accessToken = AccessToken.createFromCache();
		String access_token = accessToken.getAccessTokenString();

		if (access_token == null || access_token.isEmpty()) {
			Session.getInstance(this).close();
			return;
		}

		if (intent.getExtras() != null) {

			// An ad index without a "msg" extra opens ADActivity as external and skips all
			// fragment routing.
			if (intent
					.hasExtra("com.evmevik.smemoFree.activity.KEY_INDEX")
					&& !intent.hasExtra("msg")) {

				moveAD(
						intent
								.getStringExtra("com.evmevik.smemoFree.activity.KEY_INDEX"),
						true);

				return;

			}

			final FragmentManager fragmentManager = getSupportFragmentManager();
			int backStackEntryCount = fragmentManager.getBackStackEntryCount();

			// Trims the stack from the top down to main before routing. Example with [main,
			// folder_list, memo]: memo then folder_list are dismissed, removed and popped.
			// popBackStack is asynchronous, so getBackStackEntryAt still sees the original entries
			// throughout the loop.
			if (backStackEntryCount > 1) {
				// A search request while search is already on top is ignored, so the existing
				// search screen stays.
				if (intent.hasExtra(KEY_SEARCH)
						&& fragmentManager
						.getBackStackEntryAt(backStackEntryCount - 1)
						.getName().equals("search")) {
					return;
				}

				for (int i = 0; i < backStackEntryCount - 1; i++) {
					String tag = fragmentManager
							.getBackStackEntryAt(
									(backStackEntryCount - 1) - i).getName();
					Log.d(TAG, "remove : tag : " + tag);
					if (FRAGMENT_MAIN.equals(tag)) {
						return;
					}

					ISMemoFragment fragment = (ISMemoFragment) fragmentManager
							.findFragmentByTag(tag);
					fragment.dismiss();
					Fragment deleteFragment = fragmentManager
							.findFragmentByTag(tag);
					fragmentManager.beginTransaction().remove(deleteFragment)
							.commit();
					fragmentManager.popBackStack();

				}
			}

			// Stays 0 unless the target screen is already on top; then the 200 ms delay lets the
			// pops queued above run before the new screen is shown.
			int delay = 0;

			if (intent.hasExtra(KEY_MEMO_ID)) {

				syncServiceStart(true);

				int backStackCount = getSupportFragmentManager()
						.getBackStackEntryCount();
				if (backStackCount > 0
						&& fragmentManager
						.getBackStackEntryAt(backStackCount - 1)
						.getName().equals(FRAGMENT_MEMO)) {
					delay = 200;
				}

				if (intent.hasExtra(EXTRA_FORM_WIDGET)) {
					String widgetType = intent.getStringExtra(EXTRA_FORM_WIDGET);

					if (widgetType != null && !widgetType.isEmpty()) {
						if (WidgetType.WIDGET_TYPE2.toString().equals(
								widgetType)) {
							CommonUtility.TrackerLabel.WIDGET_TYPE2.value();
						} else if (WidgetType.WIDGET_TYPE3.toString().equals(
								widgetType)) {
							CommonUtility.TrackerLabel.WIDGET_TYPE3.value();
						}
					}
				}
			}

			if (intent.hasExtra(KEY_SCHEDULE_IDX)) {
				syncServiceStart(true);

				// Static hand-off to ScheduleMainFragment, set before any schedule screen is shown
				// so it can pick up the requested index.
				ScheduleMainFragment.startScheduleIdx = intent
						.getStringExtra(KEY_SCHEDULE_IDX);

				int backStackCount = getSupportFragmentManager()
						.getBackStackEntryCount();
				if (backStackCount > 0
						&& fragmentManager
						.getBackStackEntryAt(backStackCount - 1)
						.getName().equals(FRAGMENT_SCHEDULE)) {
					delay = 200;
				}
			}

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The bottom entry's name becomes currentFragmentName and that fragment is
					// dismissed; a missing fragment makes the call throw NullPointerException,
					// which is caught.
					if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
						currentFragmentName = fragmentManager
								.getBackStackEntryAt(0).getName();
						try {
							ISMemoFragment fragment = (ISMemoFragment) fragmentManager
									.findFragmentByTag(currentFragmentName);
							fragment.dismiss();
						} catch (NullPointerException e) {
						}

					}

					if (intent.hasExtra(KEY_MEMO_ID)) {
						int memoID = intent
								.getIntExtra(KEY_MEMO_ID, -1);

						Log.d("TIMEMEMO :::::::::::::::::: memoID : "
								+ memoID);
						// A memo is only opened when its id is present and found in the loaded
						// list; a missing list or unknown id does nothing.
						if (memoID != -1) {
							if (dataManager.getMemoItemList() != null) {
								MemoItem memoItem = dataManager
										.getMemoItemList().getItemByMemoId(memoID);
								if (memoItem != null) {
									// For these memos the password dialog opens the memo screen
									// itself, reading the argument bundle from the clicked view's
									// tag.
									if (memoItem.isRtxExtend()) {
										DialogUtility.showInputPasswordDialog(
												MainActivity.this, memoItem,
												new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														Bundle bundle = (Bundle) v
																.getTag();
														showFragment(
																FRAGMENT_MEMO,
																bundle);
													}
												}, null);
									} else {
										Bundle memoBundle = new Bundle();
										memoBundle.putInt(
												MainActivity.KEY_MEMO_ID,
												memoID);
										showFragment(MainActivity.FRAGMENT_MEMO,
												memoBundle, true);
									}
								}
							}
						}
					} else if (intent.hasExtra(KEY_SCHEDULE_IDX)) {
						String key = intent.getStringExtra(KEY_SCHEDULE_IDX);
						// A null key gives 0 and nothing is shown; a non-numeric key makes
						// Long.parseLong throw NumberFormatException out of the runnable.
						long mIdx = (key != null) ? Long.parseLong(key) : 0;

						if (mIdx != 0) {

							// If a schedule screen is already active it shows the entry in place;
							// otherwise a new schedule screen is pushed with the index in its
							// arguments.
							if (ScheduleMainFragment.activeScheduleMainFragment != null) {
								ScheduleMainFragment.activeScheduleMainFragment
										.showSchedule(mIdx);

							} else {
								Bundle params = new Bundle();
								params.putLong(KEY_SCHEDULE_IDX, mIdx);
								showFragment(FRAGMENT_SCHEDULE, params, true);
							}
						}
					} else if (intent.hasExtra(KEY_SEARCH)) {
						showFragment(FRAGMENT_SEARCH, null, true);
					}
				}
			}, delay);
		}
	}

	/**
	 * Maps a screen to a popup point: main, memo, and the expandable settings list only at group
	 * 2, child 0 (which needs a non-null bundle); any other screen returns before any network
	 * call.
	 */
	private void requestPopupInfo(String fragmentName, Bundle bundle) {

		if (fragmentName == null || fragmentName.isEmpty()) {
			fragmentName = FRAGMENT_MAIN;
		}

		String popup_point = null;

		switch (fragmentName) {
			case FRAGMENT_MAIN:
				popup_point = "001";
				break;
			case FRAGMENT_MEMO:
				popup_point = "002";
				break;
			case FRAGMENT_SETTING_DETAIL_EXPANDABLE_LIST:
				int groupPosition = bundle.getInt("group_position");
				int childPosition = bundle.getInt("child_position");

				if (groupPosition == 2 && childPosition == 0) {
					popup_point = "003";
				}

				break;
		}

		if (popup_point == null) {
			return;
		}

		String adToday = SharedPreferencesUtility
				.get(SharedPreferencesUtility.Command.AD_TODAY);

		String adIds = SharedPreferencesUtility
				.get(SharedPreferencesUtility.Command.AD_IDS);

		Log.d(popup_point + "MEMO_POPUP_INFO adToday : " + adToday + ","
				+ adIds);

		// The first call only records today's date; later calls compare today with the stored day.
		if (adToday == null) {
			SharedPreferencesUtility.set(
					SharedPreferencesUtility.Command.AD_TODAY,
					TimeUtil.getToday());
		} else {

			String timeGap = TimeUtil.getTimeGap(TimeUtil.getToday(), adToday,
					"yyyy-MM-dd");

			// timeGap is treated as milliseconds: "86400000" becomes 1 day, which clears the
			// stored ad ids and records today, so ads seen on earlier days may show again. Any
			// result under one day leaves both untouched.
			if (!"0".equals(timeGap)) {

				long _24hour_after = Long.valueOf(timeGap) / 1000 / 60 / 60 / 24;

				if (_24hour_after >= 1) {
					CommonUtility.setADIDs(null);
					SharedPreferencesUtility.set(
							SharedPreferencesUtility.Command.AD_TODAY,
							TimeUtil.getToday());
				}

			}

		}

		final String point = popup_point;

		RequestParams params = new RequestParams();
		ApiUtils.MakeAuthParam(params);
		params.put("device_type", "ANDROID");
		params.put("popup_point", point);

		NetworkClient.post(ApiUri.MEMO_POPUP_INFO.toUri(), params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable) {
						Log.i("MEMO_POPUP_INFO >> onFailure >",
								"" + throwable.toString());
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {

						Log.i("MEMO_POPUP_INFO >>", "" + response.toString());

						try {
							boolean result = response.getBoolean("result");
							// An ad opens only if the server reports one, its push_idx is not
							// among the stored ad ids, and the current intent has no deep-link
							// extras.
							if (result) {

								String push_idx = response.getString("push_idx");

								if (CommonUtility.getIsExistADIDs(push_idx) == false) {

									if (!hasDeepLinkExtras()) {
										Intent intent = new Intent(mCtx,
												ADActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
										intent.putExtra(
												"com.evmevik.smemoFree.activity.KEY_INDEX",
												push_idx);
										startActivity(intent);
									}

								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// The new intent replaces the stored one first, because hasDeepLinkExtras and
		// onCreate-style checks read getIntent().
		setIntent(intent);
		handleLaunchIntent(intent);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning true consumes the event, so no view receives touches during a transition.
		if (touchDisabled) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void showFragment(String fragmentName) {
		Log.d(TAG, "[showFragment] fragmentName : " + fragmentName);
		showFragment(fragmentName, null, false);
	}

	public void showFragment(String fragmentName, Bundle bundle) {
		showFragment(fragmentName, bundle, false);
	}

	/**
	 * Screens must be named with the FRAGMENT_ constants, because the branches below compare
	 * references with ==; a name matching none leaves fragment null. FRAGMENT_MEMO also needs a
	 * non-null bundle, since KEY_CAPTURE_MOTION is read from it.
	 */
	public void showFragment(String fragmentName, Bundle bundle,
							 boolean excludeAnim) {
		Log.d(TAG, "[showFragment] fragmentName : " + fragmentName);
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager.getBackStackEntryCount() > 0) {
			String tag = fragmentManager.getBackStackEntryAt(
					fragmentManager.getBackStackEntryCount() - 1).getName();
			Log.d(TAG, tag + "[showFragment] test : " + fragmentName);

			// Showing the screen that is already on top of the back stack does nothing.
			if (tag.equals(fragmentName)) {
				return;
			}

		}

		if (currentFragmentName != null
				&& currentFragmentName.equals(fragmentName)) {
			return;
		}

		// Name and arguments are recorded before the touch check, so a request dropped during a
		// transition still sets what the next popup request uses.
		currentFragmentName = fragmentName;
		currentArgs = bundle;

		if (touchDisabled) {
			return;
		}

		setTouchDisable(true);

		FragmentTransaction ft = fragmentManager.beginTransaction();

		Fragment fragment = fragmentManager.findFragmentByTag(fragmentName);
		// Going to main snapshots the screen, then pops every entry inclusive, so main is always
		// alone on the stack; a pop after state is saved throws IllegalStateException, which is
		// ignored.
		if (FRAGMENT_MAIN == fragmentName) {
			captureBackground();
			try {
				fragmentManager.popBackStackImmediate(null,
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
			} catch (IllegalStateException e) {
			}
		} else {
			resetCaptureView();
			captureBackground();
		}

		// An attached fragment with the same tag is reused; only otherwise is a new instance
		// created from the name.
		if (fragment == null) {
			if (FRAGMENT_MAIN == fragmentName) {
				fragment = new MainFragment();
			} else if (FRAGMENT_MEMO == fragmentName) {

				boolean isCaptureMotion = bundle.getBoolean(KEY_CAPTURE_MOTION,
						false);

				fragment = new MemoFragment();
			} else if (FRAGMENT_TIME == fragmentName) {
				fragment = new MemoTimeFragment();
			} else if (FRAGMENT_FOLDER_LIST == fragmentName) {
				fragment = new FolderListFragment();
			} else if (FRAGMENT_FOLDER_DETAIL == fragmentName) {
				fragment = new DetailFolderFragment();
			} else if (FRAGMENT_SETTING == fragmentName) {
				fragment = new SettingFragment();
			} else if (FRAGMENT_SETTING_DETAIL == fragmentName) {
				fragment = new DetailSettingFragment();
			} else if (FRAGMENT_SETTING_DETAIL_LIST == fragmentName) {
				fragment = new DetailSettingListFragment();
			} else if (FRAGMENT_SETTING_DETAIL_EXPANDABLE_LIST == fragmentName) {
				fragment = new DetailSettingExpandableListFragment();
			} else if (FRAGMENT_SEARCH == fragmentName) {
				fragment = new SearchMemoFragment();
			} else if (FRAGMENT_REMOVE_ACCOUNT == fragmentName) {
				fragment = new RemoveAccountFragment();
			} else if (FRAGMENT_TERMS == fragmentName) {
				fragment = new TermsFragment();
			} else if (FRAGMENT_INQUIRE == fragmentName) {
				fragment = new InquireFragment();
			} else if (FRAGMENT_USERINFO == fragmentName) {
				// The user info screen switches the window to ADJUST_PAN before it is created.
				setSoftInputMode(true);

				fragment = new UserInfoFragment();
			} else if (FRAGMENT_LICENSE == fragmentName) {
				fragment = new LicenseFragment();
			} else if (FRAGMENT_LOCK == fragmentName) {
				fragment = new MemoLockFragment();
			} else if (FRAGMENT_CONFIRM_NUMBER == fragmentName) {
				fragment = new ConfirmNumberFragment();
			} else if (FRAGMENT_SCHEDULE == fragmentName) {
				fragment = new ScheduleMainFragment();
			} else if (FRAGMENT_TODO == fragmentName) {
				fragment = new TodoMainFragment();
			} else if (FRAGMENT_ADD_TODO == fragmentName) {
				fragment = new AddTodoFragment();
			} else if (FRAGMENT_ADD_ANNIVERSARY == fragmentName) {
				fragment = new AddAnniversaryFragment();
			} else if (FRAGMENT_ADD_BIRTHDAY == fragmentName) {
				fragment = new AddBirthdayFragment();
			} else if (FRAGMENT_ADD_MEETING == fragmentName) {
				fragment = new AddMeetingFragment();
			} else if (FRAGMENT_ADD_LIFESTYLE == fragmentName) {
				fragment = new AddLifestyleFragment();
			} else if (FRAGMENT_ADD_DIARY == fragmentName) {
				fragment = new AddDiaryFragment();
			} else if (FRAGMENT_ADD_SCHEDULE == fragmentName) {
				fragment = new AddScheduleFragment();
			} else if (FRAGMENT_ICON_PICKER == fragmentName) {
				fragment = new IconPickerFragment();
			}
		}

		if (bundle != null) {
			fragment.setArguments(bundle);
		}

		// Slide animations are used only for non-main screens pushed over an existing entry; main
		// is shown without them because its stack was just emptied.
		if (FRAGMENT_MAIN != fragmentName && !excludeAnim
				&& fragmentManager.getBackStackEntryCount() > 0) {
			ft.setCustomAnimations(R.anim.slide_in, R.anim.alpha, R.anim.alpha,
					R.anim.fragment_slide_out);
		}
		ft.replace(R.id.main_fragment_container, fragment, fragmentName);
		ft.addToBackStack(fragmentName);

		// commitAllowingStateLoss is used so a switch requested after onSaveInstanceState does not
		// crash; the IllegalStateException catch covers other commit failures.
		try {
			ft.commitAllowingStateLoss();
		} catch (IllegalStateException e) {
		}

		if (FRAGMENT_MAIN != fragmentName) {
			requestPopupInfo(fragmentName, bundle);
		}
	}

	/**
	 * true selects ADJUST_PAN, false selects ADJUST_RESIZE.
	 */
	public void setSoftInputMode(boolean adjustPan) {
		if (adjustPan) {
			getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		} else {
			getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
	}

	/**
	 * After 400 ms the snapshot slides left by menu_width over 100 ms.
	 */
	private void startCaptureAnimation() {
		Log.d(TAG, "[captureAnimation]");
		Handler captureAnimaitonHander = new Handler();
		captureAnimaitonHander.postDelayed(new Runnable() {
			@Override
			public void run() {
				Animation anim = new TranslateAnimation(0, -getResources()
						.getDimensionPixelSize(R.dimen.menu_width), 0, 0);
				anim.setDuration(100);
				captureImage.startAnimation(anim);
			}
		}, 400);
	}

	public void setTouchDisable(boolean touchDisable) {
		Log.d(TAG, "[setTouchDisable]" + touchDisable);
		this.touchDisabled = touchDisable;
	}

	public boolean getTouchDisable() {
		Log.d(TAG, "[getTouchDisable]");
		return touchDisabled;
	}

	@Override
	public void onResult(String type, String result) {

		// A missing type or result, or the text "null", shows the network error dialog; its
		// negative button finishes the activity in onDialogNegativeClick.
		if (result == null || type == null || result.equals("null")) {
			dialogFragment = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_ERR_NETWORK, null);

			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.add(dialogFragment, String.valueOf(CustomDialogFragment.TYPE_ERR_NETWORK));
			ft.commitAllowingStateLoss();
		} else {
			dispatchFragmentResult(type, result);
		}

	}

	/**
	 * Results go only to the fragment of the top back-stack entry; with an empty stack or no
	 * fragment under that tag they are dropped.
	 */
	private void dispatchFragmentResult(String type, String result) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager.getBackStackEntryCount() >= 1) {
			ISMemoFragment fragment = (ISMemoFragment) fragmentManager
					.findFragmentByTag(fragmentManager.getBackStackEntryAt(
							fragmentManager.getBackStackEntryCount() - 1)
							.getName());
			if (fragment != null) {
				fragment.onResult(type, result);
			}
		}
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog, int type,
									  String value) {

		// Branches by dialog type; the final branch reads the top back-stack entry, so it needs a
		// non-empty stack.
		if (type == CustomDialogFragment.TYPE_ERR_NETWORK) {
			finish();
		} else if (type == CustomDialogFragment.TYPE_PERMISSION_DENIED) {
			Log.d("debug", "TYPE_PERMISSION_DENIED");
			// For the storage-permission dialog both flags are cleared, so the next onResume runs
			// the permission step again; both permission cases then finish the activity.
			if (NO_PERMISSIONS_WRITE_EXTERNAL_STORAGE.equals(value)) {
				isPermissionPending = false;
				hasDeniedPermissionWriteExternalStorage = false;
			} else if (NO_PERMISSIONS_READ_PHONE_STATE.equals(value)) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				String fragmentName = fragmentManager.getBackStackEntryAt(
						fragmentManager.getBackStackEntryCount() - 1).getName();
				CustomDialogFragment.CustomDialogListener fragment = (CustomDialogFragment.CustomDialogListener) fragmentManager
						.findFragmentByTag(fragmentName);
				if (fragmentName.equals(MainActivity.FRAGMENT_SETTING_DETAIL)) {
					fragment.onDialogNegativeClick(dialog, type, value);
				}
			}
			finish();
		} else if (type == CustomDialogFragment.TYPE_MARKETING_SETUP) {
			// The negative button of the marketing setup dialog sends "Y"; the positive button in
			// onDialogPositiveClick sends "N".
			requestMarketing("Y");
		} else if (type == CustomDialogFragment.TYPE_MARKETING_SETUP_COMPLETE_N || type == CustomDialogFragment.TYPE_MARKETING_SETUP_COMPLETE_Y) {
			// After the marketing result dialog the queued FRAGMENT_SHOW message requests the
			// popup for the current screen.
			handler.sendEmptyMessage(FRAGMENT_SHOW);

		} else if (type == CustomDialogFragment.TYPE_DELETE_SCHEDULE) {
			// The dialog value carries the schedule index as a decimal string; the entry is
			// deleted from the local database, schedule listeners are told to reload, and a sync
			// is started only when a SyncManager instance exists.
			if (value != null) {
				long sIdx = Long.parseLong(value);
				ScheduleManager.deleteSchedule(new ScheduleDB(
								this.getBaseContext()),
						sIdx);

				NotificationCenter.notiReloadSchedule();

				SyncManager manager = SyncManager.getInstance(null);
				if (manager != null) {
					SharedPreferencesUtility.setLocalScheduleChanged(true);
					manager.startSyncOnThread();
				}
			}

		} else {
			FragmentManager fragmentManager = getSupportFragmentManager();

			String fragmentName = fragmentManager.getBackStackEntryAt(
					fragmentManager.getBackStackEntryCount() - 1).getName();

			// Only these screens get the click forwarded, and each must implement
			// CustomDialogListener for the cast to succeed.
			if (fragmentName.equals(MainActivity.FRAGMENT_MAIN)
					|| fragmentName.equals(MainActivity.FRAGMENT_FOLDER_LIST)
					|| fragmentName.equals(MainActivity.FRAGMENT_SETTING_DETAIL)
					|| fragmentName.equals(MainActivity.FRAGMENT_MEMO)
					|| fragmentName.equals(MainActivity.FRAGMENT_TIME)
					|| fragmentName
					.equals(MainActivity.FRAGMENT_REMOVE_ACCOUNT)
					|| fragmentName.equals(MainActivity.FRAGMENT_USERINFO)) {
				CustomDialogFragment.CustomDialogListener fragment = (CustomDialogFragment.CustomDialogListener) fragmentManager
						.findFragmentByTag(fragmentName);
				fragment.onDialogNegativeClick(dialog, type, value);
			}
		}
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog, int type,
									  String value) {
		// For a permission-denied dialog the activity finishes and opens this app's system
		// settings page so the user can grant the permission there.
		if (type == CustomDialogFragment.TYPE_PERMISSION_DENIED) {
			if (NO_PERMISSIONS_WRITE_EXTERNAL_STORAGE.equals(value)) {
				isPermissionPending = false;
				hasDeniedPermissionWriteExternalStorage = false;
			} else if (NO_PERMISSIONS_READ_PHONE_STATE.equals(value)) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				String fragmentName = fragmentManager.getBackStackEntryAt(
						fragmentManager.getBackStackEntryCount() - 1).getName();
				CustomDialogFragment.CustomDialogListener fragment = (CustomDialogFragment.CustomDialogListener) fragmentManager
						.findFragmentByTag(fragmentName);
				if (fragmentName.equals(MainActivity.FRAGMENT_SETTING_DETAIL)) {
					fragment.onDialogPositiveClick(dialog, type, value);
				}
			}
			finish();
			Intent intent = new Intent(
					Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.parse("package:com.evmevik.smemoFree"));
			startActivity(intent);

		} else if (type == CustomDialogFragment.TYPE_MARKETING_SETUP) {
			requestMarketing("N");
		} else {
			FragmentManager fragmentManager = getSupportFragmentManager();

			String fragmentName = fragmentManager.getBackStackEntryAt(
					fragmentManager.getBackStackEntryCount() - 1).getName();

			// A shorter list than the negative-click case: only main, time, remove account and
			// memo receive positive clicks.
			if (fragmentName.equals(MainActivity.FRAGMENT_MAIN)
					|| fragmentName.equals(MainActivity.FRAGMENT_TIME)
					|| fragmentName
					.equals(MainActivity.FRAGMENT_REMOVE_ACCOUNT)
					|| fragmentName.equals(MainActivity.FRAGMENT_MEMO)) {
				CustomDialogFragment.CustomDialogListener fragment = (CustomDialogFragment.CustomDialogListener) fragmentManager
						.findFragmentByTag(fragmentName);
				fragment.onDialogPositiveClick(dialog, type, value);
			}
		}
	}

	public void requestSessionClose() {
		Log.d(TAG, "requestSessionClose Start ");
		session.close();
	}

	private SessionCallback sessionCallback = new MainSessionCallback();

	/**
	 * Forwards session events to the activity's public methods; a close runs onSessionClosed
	 * before logging the exception message.
	 */
	private class MainSessionCallback implements SessionCallback {

		@Override
		public void onSessionOpened() {
			MainActivity.this.onSessionOpened();
			Log.d(TAG, "onSessionOpened");
		}

		@Override
		public void onSessionClosed(SMemoException exception) {
			MainActivity.this.onSessionClosed();
			Log.d(TAG, "onSessionClosed" + " = "
					+ exception.getLocalizedMessage());
		}

		@Override
		public void onSessionOpening() {
		}

	}

	public void onSessionOpened() {
	}

	/**
	 * After one second opens SignActivity with CLEAR_TOP and SINGLE_TOP, fades between the two and
	 * finishes this activity.
	 */
	public void onSessionClosed() {

		Handler hander = new Handler();
		hander.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.setClass(mCtx, SignActivity.class);
				mCtx.startActivity(intent);
				((Activity) mCtx).overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
				((Activity) mCtx).finish();
			}
		}, 1000);
	}

	/**
	 * Root view that reports keyboard visibility to the top fragment by comparing its current
	 * height with the height it is about to be measured at; being an inner class it reads the
	 * activity's fragment manager.
	 */
	public class KeyboardDetectorLayout extends FrameLayout {
		Context context = null;

		public KeyboardDetectorLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.context = context;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.activity_main, this);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

			int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
			int actualHeight = getHeight();
			FragmentManager fragmentManager = getSupportFragmentManager();
			if (fragmentManager.getBackStackEntryCount() >= 1) {
				ISMemoFragment fragment = (ISMemoFragment) fragmentManager
						.findFragmentByTag(fragmentManager.getBackStackEntryAt(
										fragmentManager.getBackStackEntryCount() - 1)
								.getName());
				// Example: current height 1800, proposed 1100 means the keyboard appeared (true);
				// proposed larger means it hid (false); equal heights report nothing. The top
				// fragment must exist under its tag, or the call throws.
				if (actualHeight > proposedheight) {
					Log.d(TAG, "show keyboard");
					fragment.onDetectorKeyboard(true);
				} else if (actualHeight < proposedheight) {
					Log.d(TAG, "hide keyboard");
					fragment.onDetectorKeyboard(false);
				}
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	private ServiceConnection syncConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			Log.d("ServiceConnection onServiceConnected");
			SyncService.SyncBinder syncBinder = (SyncService.SyncBinder) binder;
			syncService = syncBinder.getService();
			syncService.setOnSyncServiceCallback(syncCallback);
			syncService.startSync();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			Log.d("ServiceConnection onServiceDisconnected");
		}
	};

	private SyncService.OnSyncServiceCallback syncCallback = new SyncService.OnSyncServiceCallback() {

		@Override
		public void onSyncComplete(boolean isUpdate) {
			Log.d("onSyncComplete::isUpdate::" + isUpdate);
			// With new data the top fragment gets "memo_load" if the progress dialog is open and
			// always gets "initialize_load", on the UI thread, before loading is finished.
			if (isUpdate) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(progressDialog != null){
							dispatchFragmentResult("memo_load", null);
						}
						dispatchFragmentResult("initialize_load", null);
						finishSyncLoading();
					}
				});
			} else {

				// Without new data, loading only finishes once folder data exists, so the block
				// stays until some data is available.
				if (dataManager != null
						&& dataManager.getFolderDataAll() != null) {
					finishSyncLoading();
				}
			}
		}

		@Override
		public void onSyncFail() {
			finishSyncLoading();
		}
	};

	/**
	 * Runs if either the service reference or the bound flag is set; the callback is cleared first
	 * so no sync result reaches this activity after unbinding, and an IllegalArgumentException
	 * from unbinding an unregistered connection is logged.
	 */
	void unbindSyncService(ServiceConnection conn) {
		if (syncService != null || syncServiceBound) {
			try {
				if (syncService != null) {
					syncService.setOnSyncServiceCallback(null);
				}
				syncServiceBound = false;
				unbindService(conn);
				syncService = null;
			} catch (IllegalArgumentException e) {
				Log.exception(e);
			}
		}
	}

	public SMemoServerInterface getSMemoServerInterface() {
		return serverInterface;
	}

	/**
	 * Creates the DataManager on first use if onCreate has not already done so.
	 */
	public DataManager getSMemoDataManager() {
		if (dataManager == null) {
			dataManager = DataManager.getInstance(this);
		}
		return dataManager;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pausing sets the lock flag; onActivityResult clears it again, and since it runs before
		// onResume, returning from an activity started for result does not keep the flag set when
		// onResume calls getLock.
		CommonUtility.setLockData(this, true);
	}

	@Override
	public void onResume() {
		super.onResume();

		CommonUtility.getLock(this);

		// User info and a sync run 500 ms after every resume, independent of the permission step
		// below.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				requestUserInfo();
				syncServiceStart(false);

			}
		}, 500);

		// Only the first resume runs the permission step; later resumes skip it until a
		// storage-permission dialog click resets the flag.
		if (isPermissionPending)
			return;

		isPermissionPending = true;

		StringBuilder needPermission = new StringBuilder();

		if (needPermission.length() > 0) {
			ActivityCompat.requestPermissions(this,
					needPermission.toString().split(PERMISSION_SEPARATOR),
					MY_MARSHMALLOW_PERMISSION_REQUEST_CODE);
		} else {
			if (!hasDeepLinkExtras()) {
				// hasMessages keeps a second FRAGMENT_SHOW from being queued while one is still
				// waiting.
				if (!handler.hasMessages(FRAGMENT_SHOW)) {
					handler.sendEmptyMessage(FRAGMENT_SHOW);
				}
			}
		}

	}

	final int defaultMode = 0;

	/**
	 * Initialised before onCreate runs, so the session, toasts and the SignActivity redirect can
	 * use it as an Activity context.
	 */
	public final Context mCtx = this;

	/**
	 * Logs the ad click to the server and opens the URL in ADActivity at once without waiting for
	 * the log reply; ADActivity gets KEY_ISEXTERNAL false.
	 */
	public void moveDeepAD(String URL, String parent_push_idx) {

		RequestParams params = new RequestParams();
		ApiUtils.MakeAuthParam(params);
		params.put("device_type", "ANDROID");
		params.put("parent_push_idx", parent_push_idx);
		params.put("send_gbn", "002");
		NetworkClient.get(ApiUri.MEMO_AD_LOG.toUri(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {

						try {
							// Only logs the reply; a null body makes new String throw
							// NullPointerException, which is caught and ignored.
							Log.e("log onSuccess",
									"result" + new String(responseBody, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {

						try {
							Log.e("log onFailure",
									"result" + new String(responseBody, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
						}

					}

				});

		Intent intent = new Intent(MainActivity.this, ADActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("com.evmevik.smemoFree.activity.KEY_ISEXTERNAL", false);
		intent.putExtra("com.evmevik.smemoFree.activity.KEY_URL", URL);
		startActivityForResult(intent, REQUEST_CODE);
	}

	public void moveAD(String index, boolean isExternal) {

		Intent intent = new Intent(MainActivity.this, ADActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("com.evmevik.smemoFree.activity.KEY_ISEXTERNAL",
				isExternal);
		intent.putExtra("com.evmevik.smemoFree.activity.KEY_INDEX", index);
		startActivityForResult(intent, REQUEST_CODE);

	}

	/**
	 * Opens the password screen in setting mode with plain startActivity, so onActivityResult does
	 * not clear the lock flag afterwards.
	 */
	public void moveSettingPassWord() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setClass(MainActivity.this, InputPasswordActivity.class);
		intent.putExtra("com.evmevik.smemoFree.IS_SETTING", Boolean.TRUE);
		startActivity(intent);
	}

	public void moveNotice() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setClass(MainActivity.this, NoticeActivity.class);
		startActivityForResult(intent, REQUEST_CODE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		CommonUtility.setLockData(this, false);
	}

	/**
	 * true replaces any open progress dialog with a new one, which finishSyncLoading dismisses;
	 * false syncs silently.
	 */
	public void syncServiceStart(boolean isOnlySync) {
		if (isOnlySync) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			progressDialog = DialogUtility.showCustomProgressDialog(this);
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Binding happens on the UI thread; a successful bindService sets syncServiceBound
				// so unbind works even if the service never connects.
				if (syncService == null) {
					if (bindService(new Intent(getApplicationContext(),
									SyncService.class), syncConnection,
							Context.BIND_AUTO_CREATE)) {
						syncServiceBound = true;
					}
				} else {

					syncService.startSync();
				}
			}
		});
	}

	/**
	 * Registers the schedule notification channel on every create with high importance; name and
	 * description come from string resources.
	 */
	private void createScheduleNotificationChannel() {

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		String channelId = getString(R.string.notification_channelid_schedule);
		String channelName = getString(R.string.notification_channel_name_schedule);
		String channelDescription = getString(R.string.notification_channel_desc_schedule);
		int importance = NotificationManager.IMPORTANCE_HIGH;

		NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
		mChannel.setDescription(channelDescription);

		notificationManager.createNotificationChannel(mChannel);

	}

	private boolean isPermissionPending;
	private final static String NO_PERMISSIONS_READ_PHONE_STATE = "read_phone";
	private final static String NO_PERMISSIONS_WRITE_EXTERNAL_STORAGE = "write_storage";
	private boolean hasDeniedPermissionWriteExternalStorage;
	private final static int MY_MARSHMALLOW_PERMISSION_REQUEST_CODE = 0;
	/**
	 * A regular expression because String.split takes one: "^" alone is an anchor, so "\\^" splits
	 * the "^"-joined permission names.
	 */
	final static String PERMISSION_SEPARATOR = "\\^";

	@SuppressLint("Override")
	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] results) {
		Log.d("debug", "onRequestPermissionsResult");
		if (requestCode != MY_MARSHMALLOW_PERMISSION_REQUEST_CODE)
			return;
		StringBuilder neededPermissions = new StringBuilder();

		// Collects each denied permission, joined with "^"; example: permissions [A, B] with
		// results [GRANTED, DENIED] gives "B".
		if (results != null && results.length > 0) {
			for (int i = 0; i < results.length; ++i) {
				Log.e("BaseActivity", "permissions::Name::" + permissions[i] + ", "
						+ results[i]);
				if (results[i] != PackageManager.PERMISSION_GRANTED) {
					if (neededPermissions.length() > 0) {
						neededPermissions.append("^");
					}
					neededPermissions.append(permissions[i]);
				}
			}
		}
		Log.d("permission" + " onRequestPermissionsResult needPermission.length() : "
				+ neededPermissions.toString());
		if (neededPermissions.length() > 0) {

			// Any denial replaces the current dialog with a non-cancelable dialog of type 15
			// carrying the storage value, whose clicks finish the activity.
			if (dialogFragment != null) {
				dialogFragment.dismiss();
			}

			dialogFragment = CustomDialogFragment.newInstance(
					15,
					NO_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
			dialogFragment.setCancelable(false);

			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.add(dialogFragment,
					String.valueOf(15));
			ft.commitAllowingStateLoss();

		} else {

			// With everything granted a silent sync starts and, unless the intent is a deep link,
			// a popup request is queued.
			syncServiceStart(false);

			if (!hasDeepLinkExtras()) {

				if (!handler.hasMessages(FRAGMENT_SHOW)) {
					handler.sendEmptyMessage(FRAGMENT_SHOW);
				}

			}
		}
	}

	final int FRAGMENT_SHOW = 1;
	/**
	 * Created on the main thread during construction, so messages run there; FRAGMENT_SHOW calls
	 * requestPopupInfo with the last requested screen, and a null name falls back to main.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case FRAGMENT_SHOW:
					requestPopupInfo(currentFragmentName, currentArgs);
					break;
			}
		}
	};

	/**
	 * Needs a stored numeric memo color and loaded folder data, since both are read without
	 * checks; the memo lands in the default folder, titled and worded from string resources with
	 * the confirmation number and stored email.
	 */
	public void createConfirmNumberMemo() {

		String confirmNumber = SharedPreferencesUtility
				.get(SharedPreferencesUtility.Command.CONFIRM_NUMBER);

		if (confirmNumber != null && !confirmNumber.isEmpty()) {

			String string_title = getString(R.string.confirm_number_memo_title, confirmNumber);
			String string_msg = getString(R.string.confirm_number_memo_msg,
					SharedPreferencesUtility
							.get(SharedPreferencesUtility.UserInfo.EMAIL),
					confirmNumber);

			String memoColor = SharedPreferencesUtility
					.get(SharedPreferencesUtility.Command.MEMO_COLOR);

			int defaultFolderID = dataManager.getFolderDataAll()
					.getDefaultFolderID();

			dataManager.createMemoData(string_title, string_msg,
					Integer.valueOf(memoColor), defaultFolderID, -1, false,
					false);
		}
	}

	public void requestUserInfo() {

		RequestParams params = new RequestParams();
		ApiUtils.MakeAuthParam(params);
		// is_payment is reset to "false" before the request, so a failed request leaves the app
		// treated as unpaid.
		SharedPreferencesUtility.set("is_payment", "false");
		NetworkClient.post(ApiUri.USER_INFO.toUri(), params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {

						Log.i("requestUserInfo >>", "" + response.toString());

						try {
							boolean result = response.getBoolean("result");
							if (result) {
								JSONObject user_info = response.getJSONObject("user_info");
								JSONObject product_info = response
										.getJSONObject("product_info");

								String beforePurchased = SharedPreferencesUtility
										.get(SharedPreferencesUtility.UserInfo.IS_PURCHASED);
								// getString and getBoolean read the same "is_payment" field; a
								// boolean value comes back as "true" or "false" text for
								// IS_PURCHASED and for the comparison with the stored value below.
								String afterPurchased = response
										.getString("is_payment");

								SharedPreferencesUtility
										.set(SharedPreferencesUtility.UserInfo.IS_PURCHASED,
												afterPurchased);
								SharedPreferencesUtility
										.set(SharedPreferencesUtility.UserInfo.PERIOD,
												product_info.getString("period"));

								SharedPreferencesUtility
										.set(SharedPreferencesUtility.UserInfo.EXPIRE_DATE,
												user_info.getString("expire_date"));

								SharedPreferencesUtility
										.set(SharedPreferencesUtility.UserInfo.NICKNAME,
												user_info.getString("nickname"));

								String noticeSetup = user_info
										.getString("notice_setup");
								// Any notice_setup value other than "N" is stored as "true".
								SharedPreferencesUtility
										.set(SharedPreferencesUtility.Command.IS_MEMO_NOTIFICATION,
												"N".equals(noticeSetup) ? "false" : "true");

								if(user_info.has("confirm_number")){
									String confirmNumber = user_info
											.getString("confirm_number");

									// The confirmation number is stored under two keys;
									// createConfirmNumberMemo reads the Command.CONFIRM_NUMBER
									// one.
									if(confirmNumber != null){
										SharedPreferencesUtility
												.set("confirm_number",
														confirmNumber);
										SharedPreferencesUtility
												.set(SharedPreferencesUtility.Command.CONFIRM_NUMBER,
														confirmNumber);
									}
								}

								if (response.has("post_upload")) {
									String noticeSetupPost = response.getString("post_upload");

									SharedPreferencesUtility
											.set(SharedPreferencesUtility.Command.POST_UPLOAD, noticeSetupPost);
								}


								if (response.getBoolean("is_payment")) {
									SharedPreferencesUtility.set("is_payment",
											"true");
								} else {
									SharedPreferencesUtility.set("is_payment",
											"false");
								}

								// When the purchase state differs from what was stored before this
								// reply, listeners are told the payment state changed.
								if (!beforePurchased.equals(afterPurchased)) {
									NotificationCenter.notiPaymentChanged();
								}

								SMemoPushService.updatePushToken();
							} else {

								// On an unsuccessful reply a result_code of 9999 closes the
								// current session, which leads through onSessionClosed to the
								// sign-in screen.
								int resultCode = response
										.getInt("result_code");
								if (resultCode == 9999) {
									Session.getCurrentSession().close();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable) {
					}
				});
	}

	public void paymentPayloadCheck(final String orderId) {

		RequestParams params = new RequestParams();
		ApiUtils.MakeAuthParam(params);
		params.put("setData", orderId);
		NetworkClient.post(ApiUri.PAYMENT_CHECK.toUri(), params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable) {

						// A failed request stores IS_PURCHASED as "false".
						SharedPreferencesUtility
								.set(SharedPreferencesUtility.UserInfo.IS_PURCHASED,
										"false");
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onRetry(int retryNo) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {

						Log.i("paymentCallback >>", "" + response.toString());

						try {
							boolean result = response.getBoolean("result");

							// Success stores purchase, period and expiry, then calls initialize,
							// which returns to the main screen with a cleared back stack.
							if (result) {
								SharedPreferencesUtility
										.set(SharedPreferencesUtility.UserInfo.IS_PURCHASED,
												"true");

								JSONObject user_info = response.getJSONObject("user_info");
								JSONObject product_info = response
										.getJSONObject("product_info");

								String period = product_info.getString("period");
								String expire_date = user_info.getString("expire_date");
								SharedPreferencesUtility
										.set(SharedPreferencesUtility.UserInfo.PERIOD,
												period);
								SharedPreferencesUtility
										.set(SharedPreferencesUtility.UserInfo.EXPIRE_DATE,
												expire_date);

								initialize();

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	// gbn is the marketing setup value, "Y" or "N"
	public void requestMarketing(final String gbn) {
		RequestParams params = new RequestParams();
		ApiUtils.MakeAuthParam(params);
		params.put("marketing_setup", gbn);
		NetworkClient.get(ApiUri.USER_MARKETING_SETUP.toUri(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {

						try {
							Log.e("requestMarketing onSuccess",
									"result"
											+ new String(responseBody, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						// On success any shown dialog is replaced: "N" shows dialog type 20 and
						// stores the current time as MARKETING_SETUP, anything else shows type 21
						// and stores the sent value.
						if (dialogFragment != null) {
							dialogFragment.dismiss();
						}

						if ("N".equals(gbn)) {
							dialogFragment = CustomDialogFragment.newInstance(
									20,
									null);

							FragmentTransaction ft = getSupportFragmentManager()
									.beginTransaction();
							ft.add(dialogFragment,
									String.valueOf(20));
							ft.commitAllowingStateLoss();

							SharedPreferencesUtility.set(SharedPreferencesUtility.UserInfo.MARKETING_SETUP,
									TimeUtil.getTodayTime());

						} else {
							dialogFragment = CustomDialogFragment
									.newInstance(
											21,
											null);

							FragmentTransaction ft = getSupportFragmentManager()
									.beginTransaction();
							ft.add(dialogFragment,
									String.valueOf(21));
							ft.commitAllowingStateLoss();

							SharedPreferencesUtility.set(SharedPreferencesUtility.UserInfo.MARKETING_SETUP, gbn);
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {

						// Failure only logs the body; a null body's NullPointerException is caught
						// and ignored.
						try {
							Log.e("requestMarketing onFailure",
									"result"
											+ new String(responseBody, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
						}
					}

				});
	}

}
