/*
 * Gathers app-wide static helpers: shared state for the memo being edited, an ad memo, an auth
 * marker, a progress dialog and loaded fonts, plus display, unit, time and hashing utilities.
 * Several small lists are kept in preferences as '^'-separated strings: ad ids, and pending folder
 * and memo deletions stored as "id;time" pairs that getDeleteData turns back into DeleteItem
 * objects. getLock and setLockData share the CHECK_APP_LOCK preference, which is derived from
 * LOCK. The typeface getters return null until loadTypeface has run once and succeeded.
 */
package com.evmevik.smemoFree.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.activity.InputPasswordActivity;
import com.evmevik.smemoFree.data.DeleteItem;
import com.evmevik.smemoFree.data.MemoItem;
import com.evmevik.smemoFree.data.MemoItemList;
import com.evmevik.smemoFree.data.gson.ADMemoItem;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.fragment.CustomDialogFragment;
import com.evmevik.smemoFree.network.ApiUri;
import com.evmevik.smemoFree.provider.DataManager;
import com.evmevik.smemoFree.util.NetworkUtility.Network;
import com.evmevik.smemoFree.util.SharedPreferencesUtility.Command;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public final class CommonUtility {

    public final static String ACTION_FINISH = "com.evmevik.smemoFree.ACTION_FINISH";
    private final static String FONT_ROBOTO_REGULAR = "font/Roboto-Regular.ttf";
    private final static String FONT_ROBOTO_LIGHT = "font/Roboto-Light.ttf";
    private final static String FONT_NANUM_BARUN_GOTHIC = "font/NanumBarunGothic.ttf";
    private final static String FONT_NANUM_BARUN_GOTHIC_LIGHT = "font/NanumBarunGothicLight.ttf";
    public final static String MESSAGE_ACTION = "com.evmevik.smemoFree.gcm.message";
    public final static String CATEGORY_ACTIVITY_REQUEST = "com.evmevik.smemoFree.CATEGORY_ACTIVITY_REQUEST";

    public final static String APIS_SUPPORT = "/apis/support/";
    public final static String APIS_USER = "/apis/user/";
    /**
     * Public key material shared with other code; its contents are kept exactly as declared.
     */
    public final static byte[] SALT = new byte[] {0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public final static String FIREBASE_PARAM_UID = "uid";
    public final static String FIREBASE_PARAM_CATEGORY = "category";
    public final static String FIREBASE_PARAM_ACTION = "action";
    public final static String FIREBASE_PARAM_LABEL = "label";

    /**
     * The one progress dialog this class tracks; blockLoading replaces it and UpdateProgressText
     * writes into it.
     */
    private static Dialog progressDialog;
    private final static String CHECK_OP_NO_THROW_METHOD = "checkOpNoThrow";
    private final static String OP_POST_NOTIFICATION_FIELD = "OP_POST_NOTIFICATION";

    /**
     * Ad memo shared across screens; getIsExistAd only reports an ad when this is set.
     */
    private static ADMemoItem adMemoItem;

    public static final int MAX_COUNT_INSERT_MEMO_CONTENT = 200000;
    private static final int STATUS_BAR_SIZE_LDPI = 19;
    private static final int STATUS_BAR_SIZE_DEFAULT = 25;
    private static final int STATUS_BAR_SIZE_HDPI = 38;
    private static final int STATUS_BAR_SIZE_XXXHDPI = 50;

    public static final String EXTRA_EVENT = "event";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_DATA2 = "data2";


    public static final String EXTRA_DATA_MESSAGE = "message";
    public static final String EXTRA_DATA_OPTION = "option";
    public static final String EXTRA_DATA_TITLE = "title";

    private static Typeface typeface;
    /**
     * Filled once by loadTypeface in the order regular, light, NanumBarun, NanumBarun light, which
     * the four getters index as 0 to 3.
     */
    private static Typeface[] typefaces;
    /**
     * Null means no pending auth; setChkAuth(true) replaces it with a holder for the calling
     * activity.
     */
    private static AuthChkItem authChkItem = null;
    public static boolean isNeedConfirmNumberMemo = false;

    /**
     * Resolved once, when the class is initialized, from ApiUri.
     */
    public static final String SERVER_URL = ApiUri.API_URI.toUri();

    public static int AD_POS = 4;

    /**
     * Holds the activity that was passed to setChkAuth(true), so later code can get it back
     * through getChkAuth.
     */
    public static class AuthChkItem {
        private Activity activity;

        public AuthChkItem(final Activity activity) {
            this.activity = activity;
        }

        public Activity getActivity() {
            return activity;
        }
    }

    /**
     * The memo shared between screens; the setMemoItem overload with many arguments creates it on
     * demand, and clearMemoItem drops it.
     */
    private static MemoItem memoItem = null;

    private static final AtomicInteger viewIdCounter = new AtomicInteger(1);
    /**
     * Hands out ids from 1 to 0x00FFFFFF, so the high byte of each id stays zero. The
     * compareAndSet loop retries when another thread moved the counter first, which keeps two
     * callers from getting the same id. The value before the increment is returned, so when the
     * counter holds 0x00FFFFFF that value is returned and the counter wraps to 1.
     */
    public static int generateViewId() {
        for (;;) {
            final int result = viewIdCounter.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) {
                newValue = 1;
            }
            if (viewIdCounter.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * The flag is read before setLockData(context, false) clears it; in both branches of
     * setLockData a false argument sets CHECK_APP_LOCK to null. The saved value then decides
     * whether the password screen opens.
     */
    public static void getLock(Context context) {
        Command command = Command.CHECK_APP_LOCK;
        Log.d("getLock" + SharedPreferencesUtility.get(command));
        String seq = SharedPreferencesUtility.get(command);

        setLockData(context, false);

        if (null != seq) {
            Intent intent = new Intent();
            // SINGLE_TOP with CLEAR_TOP brings an existing InputPasswordActivity to the front
            // instead of stacking another one on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.setClass(context, InputPasswordActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * CHECK_APP_LOCK becomes "true" only when a non-empty LOCK value exists and isSetting is true;
     * in every other case it is set to null.
     */
    public static void setLockData(Context context, boolean isSetting) {
        Command command = Command.LOCK;
        Command commandCheck = Command.CHECK_APP_LOCK;
        String lockValue = SharedPreferencesUtility.get(command);

        if (lockValue != null && lockValue.length() > 0) {
            SharedPreferencesUtility.set(commandCheck, isSetting ? "true" : null);
        } else {
            SharedPreferencesUtility.set(commandCheck, null);
        }
        Log.d("setLockData" + SharedPreferencesUtility.get(commandCheck));
    }

    /**
     * Each constant carries a display label that value() returns. TrackerLabel, TrackerCategory
     * and both Adbrix enums below follow the same pattern.
     */
    public enum TrackerAction {
        MEMO_NEW("메모 생성"),
        MEMO_SAVE("메모 수정"),
        MEMO_DELETE("메모 삭제"),
        FOLDER_SAVE("폴더 저장"),
        FOLDER_DELETE("폴더 삭제"),
        MEMO_DISPLAY_SETTING("메모 화면 설정"),

        SYNC_AUTO("자동"),
        SYNC_AUTO_WIFI("Wi-Fi 자동"),
        SYNC_MANUAL("수동"),

        WIDGET_MEMO_NEW("새 메모"),
        WIDGET_SELECT_MEMO("메모 선택"),
        WIDGET_MEMO_SAVE("메모 저장"),
        WIDGET_MEMO_SEARCH("메모 검색"),
        WIDGET_CONFIG("위젯 설정"),

        WIDGET_ENABLED("최초 생성(onEnabled)"),
        WIDGET_DELETED("삭제(onDeleted)"),
        WIDGET_DISABLED("최후 삭제(onDisabled)"),
        MEMO_LOCK_ENABLED("암호 잠금 사용");

        private String label;
        public String value() { return this.label; }
        /**
         * Stores the label that value() returns for this constant.
         */
        private TrackerAction(String label) {
            this.label = label;
        }
    }

    public enum TrackerLabel {
        ONE_LINE_MEMO("한줄 메모"),
        DEFAULT_MEMO("기본 메모"),
        EDIT_MEMO("메모 편집"),
        MOVE_MEMO("폴더 이동"),
        IMPORTANT_MEMO("중요 메모"),

        NEW_FOLDER("새폴더"),
        EDIT_FOLDER("폴더 수정"),

        VIEW_TYPE_LIST("리스트 형태로 보기"),
        VIEW_TYPE_POST_IT("포스트 잇 형태로 보기"),

        WIDGET_TYPE1("간편 쓰기"),
        WIDGET_TYPE2("포스트잇"),
        WIDGET_TYPE3("중요메모");

        private String label;
        public String value() { return this.label; }
        private TrackerLabel(String label) {
            this.label = label;
        }
    }

    public enum TrackerCategory {
        USER_ACTION("사용자 행동"),
        SYNC_TYPE("동기화 방식"),
        WIDGET("위젯"),
        MEMO_LOCK("비밀 메모");

        private String label;
        public String value() { return this.label; }
        private TrackerCategory(String label) {
            this.label = label;
        }
    }

    /**
     * value() returns the lower-case session step name given to each constant.
     */
    public enum Adbrix_NewUserSession {
        SPLASH("splash"),
        TUTORIAL1("tutorial1"),
        TUTORIAL2("tutorial2"),
        TUTORIAL3("tutorial3"),
        TUTORIAL4("tutorial4"),
        JOIN_BEFORE("join_before"),
        LOGIN_BEFORE("login_before"),
        JOIN_TRY("join_try"),
        JOIN_COMPLETE("join_complete"),
        MAIN("main"),
        MEMO_NEW("memo_new"),
        SETTING("setting");

        private String label;
        public String value() { return this.label; }
        private Adbrix_NewUserSession(String label) {
            this.label = label;
        }
    }

    /**
     * value() returns the lower-case in-app activity name given to each constant.
     */
    public enum Adbrix_InAppActivity {
        NEW_MEMO("new_memo"),
        QUICK_MEMO("quick_memo"),
        SAVE_MEMO("save_memo"),
        SEARCH_MEMO("search_memo"),
        MENU("menu"),
        FOLDER("folder"),
        FOLDER_SETTING("folder_setting"),
        SETTING("setting"),
        SETTING_SYNC("setting_sync"),
        SETTING_NOTICE("setting_notice");

        private String label;
        public String value() { return this.label; }
        private Adbrix_InAppActivity(String label) {
            this.label = label;
        }
    }

    /**
     * Replaces the shared memo with the given object, or with null.
     */
    public static void setMemoItem(MemoItem memoItem) {
        CommonUtility.memoItem = memoItem;
    }

    public static MemoItem getMemoItem() {
        return memoItem;
    }

    /**
     * A -1 or null argument leaves that field as it is. The shared item is created on first use.
     */
    public static void setMemoItem(
            int memoId,
            String memoTitle,
            String rtf,
            String pw,
            String rawData,
            int memoColor,
            int folderId,
            long memoUpdateTimeStamp,
            String memoLevel,
            long timeMemoStart,
            long timeMemoEnd,
            String memoType) {
        // Creating the item here lets callers fill it in piece by piece across several calls
        // without first creating it themselves.
        if (memoItem == null) {
            memoItem = new MemoItem();
        }
        if (memoId != -1) {
            memoItem.setMemoId(memoId);
        }
        if (memoTitle != null) {
            memoItem.setTitle(memoTitle);
        }
        if (rtf != null) {
            memoItem.setBinaryData(rtf);
        }
        if (pw != null) {
            memoItem.setPassWord(pw);
        }
        if (rawData != null) {
            memoItem.setRtfName(rawData);
        }
        if (memoColor != -1) {
            memoItem.setMemoColor(memoColor);
        }
        if (folderId != -1) {
            memoItem.setFolderId(folderId);
        }
        if (memoUpdateTimeStamp != -1) {
            memoItem.setMemoUpdateTimeStamp(memoUpdateTimeStamp);
        }
        if (memoLevel != null) {
            memoItem.setMemoLevel(memoLevel);
        }
        // The start time is written only when the end time is not -1, so timeMemoStart has no
        // effect when timeMemoEnd is -1.
        if (timeMemoEnd != -1) {
            memoItem.setTimeMemoStart(timeMemoStart);
            memoItem.setTimeMemoEnd(timeMemoEnd);
        }
        if (memoType != null) {
            memoItem.setMemoType(memoType);
        }
    }

    public static void clearMemoItem() {
        memoItem = null;
    }

    /**
     * Hides the keyboard attached to the given field's window; with a null field nothing happens.
     */
    public static void hideKeyboard(Context v, EditText mEditView) {
        InputMethodManager imm = (InputMethodManager) v.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mEditView != null) {
            imm.hideSoftInputFromWindow(mEditView.getWindowToken(), 0);
        }
    }

    /**
     * Returns just the time when the date part equals today, and a short date otherwise. Returns
     * null for null or empty input, or when the date cannot be parsed.
     */
    public static String getDisplayTime(String originDateTime) {
        if (originDateTime == null) {
            return null;
        }
        if (originDateTime.length() == 0) {
            return null;
        }

        Date today = null;
        Date srcDate = null;

        try {
            today = TimeUtil.simpleDateFormat(TimeUtil.getToday());
            srcDate = TimeUtil.simpleDateFormat(originDateTime);
        } catch (Exception e) {
            srcDate = null;
        }
        if (srcDate == null) {
            return null;
        }

        // Both dates come from simpleDateFormat, so they compare equal when their day matches,
        // whatever the time of day.
        if (today.compareTo(srcDate) == 0) {
            return TimeUtil.getTimeFormat(TimeUtil.getDateTimeSimpleDateFormat(originDateTime));
        } else {
            return TimeUtil.getSimpleDisplayDateFormat(srcDate);
        }
    }

    /**
     * Works like the string overload but starts from a numeric timestamp; a zero or negative
     * timestamp returns null.
     */
    public static String getDisplayTime(long timeStamp) {

        if (timeStamp <= 0) {
            return null;
        }

        Date today = null;
        Date dateTimeSMemoTimeStamp = null;
        Date srcDate = null;

        try {
            today = TimeUtil.simpleDateFormat(TimeUtil.getToday());
            dateTimeSMemoTimeStamp = TimeUtil.getDateTimeSMemoTimeStamp(String.valueOf(timeStamp));
            // The timestamp is turned into a date string and parsed again so that it compares with
            // today on the same basis as the string overload.
            srcDate = TimeUtil.simpleDateFormat(TimeUtil.getSimpleDateType1Format(dateTimeSMemoTimeStamp));
        } catch (Exception e) {
            srcDate = null;
        }
        if (srcDate == null) {
            return null;
        }

        if (today.compareTo(srcDate) == 0) {
            return TimeUtil.getTimeFormat(dateTimeSMemoTimeStamp);
        } else {
            return TimeUtil.getSimpleDisplayDateFormat(srcDate);
        }
    }

    /**
     * Does nothing unless blockLoading currently shows a dialog; the dialog layout must contain
     * progress_state.
     */
    public static void UpdateProgressText(String text) {
        if (progressDialog != null) {
            TextView progressText = (TextView) progressDialog.findViewById(R.id.progress_state);
            progressText.setText(text);
        }
    }

    /**
     * Always dismisses and forgets any previous dialog first, so only one is tracked at a time,
     * even when isShow is false.
     */
    public static void blockLoading(Context context, boolean isShow) {
        Log.d("blockLoading ::: isShow : " + isShow);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // 동기화 중일 경우 데이터를 받아왔는지 체크로 로딩창 블락
        if (isShow) {
            DataManager dataManager = DataManager.getInstance(context);
            String isSyncValue = SharedPreferencesUtility.get(Command.IS_SYNC_RTX);

            // The dialog appears when the folder or memo list is null, when both lists are empty,
            // or when IS_SYNC_RTX has never been set.
            if (dataManager.getFolderDataAll() == null || dataManager.getMemoItemList() == null ||
                    ((dataManager.getFolderDataAll().getSize() <= 0 && dataManager.getMemoItemList().getSize() <= 0) || isSyncValue == null)) {
                progressDialog = DialogUtility.showCustomProgressDialog(context);
            }
        }
    }

    /**
     * Sends MESSAGE_ACTION with the event and both data strings as the extras EXTRA_EVENT,
     * EXTRA_DATA and EXTRA_DATA2.
     */
    public static void sendBroardcastMessage(Context context, String event, String data, String data2) {
        Intent intent = new Intent(MESSAGE_ACTION);
        intent.putExtra(EXTRA_EVENT, event);
        intent.putExtra(EXTRA_DATA, data);
        intent.putExtra(EXTRA_DATA2, data2);
        context.sendBroadcast(intent);
    }

    /**
     * Divides by the font scale density, so 30 px at a scaledDensity of 1.5 becomes 20 sp.
     */
    public static float pixelsToSp(Context context, Float px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

    /**
     * densityDpi / 160 gives the pixels per dp, so 90 px on a 480 dpi screen is 90 / 3 = 30 dp.
     */
    public static float pxToDp(final float px, Context context) {
        return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * Encodes in EUC-KR; returns null for null input or when that charset is missing.
     */
    public static byte[] getStringToByte(String value) {
        if (value == null) {
            return null;
        }

        byte[] bytes = null;
        try {
            bytes = value.getBytes("euc-kr");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    public static void setChkAuth(Activity activity, boolean isAuth) {
        if (!isAuth) {
            authChkItem = null;
        } else {
            authChkItem = new AuthChkItem(activity);
        }
    }

    public static AuthChkItem getChkAuth() {
        return authChkItem;
    }

    /**
     * Returns false and shows the network-error delete dialog when no connection exists; the
     * dialog type number doubles as the fragment tag.
     */
    public static boolean checkEnableDelete (Context context, FragmentManager fragmentManager, String message) {
        Network networkStatus = NetworkUtility.checkConnectionStatus(context);
        if (networkStatus.equals(NetworkUtility.Network.NETWORK_NONE)) { // 네트워크가 연결이 안되어 있음.
            CustomDialogFragment dialog = CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_DELETE_ERR_NETWORK, message);
            dialog.show(fragmentManager, String.valueOf(CustomDialogFragment.TYPE_DELETE_ERR_NETWORK));
            return false;
        } else {
            return true;
        }
    }

    public static void setADMemoItem(ADMemoItem item) {
        adMemoItem = item;
    }

    public static ADMemoItem getADMemoItem() {
        return adMemoItem;
    }

    /**
     * True only when an ad memo is set and the given list is non-null and holds at least one item.
     */
    public static boolean getIsExistAd(Context context, MemoItemList list) {
        if (adMemoItem != null && list != null) {
            return list.getSize() > 0;
        }
        return false;
    }

    /**
     * Returns the versionName from the manifest, or null when the package lookup fails.
     */
    public static final String getAppVersion(Context context) {
        String ret = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ret = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return ret;
    }

    /**
     * Reads the OP_POST_NOTIFICATION op code and calls checkOpNoThrow through reflection, then
     * compares the result with MODE_ALLOWED.
     */
    public static boolean isNotificationEnabled(final Context context) {
        AppOpsManager mAppOps = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method   checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW_METHOD,
                     int.class, int.class, String.class);
            Field   opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION_FIELD);

            // The field is static, so get ignores the object it is passed and returns the op code.
            int value = (Integer)opPostNotificationValue.get(Integer.class);
            return ((Integer)checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Reached only when one of the reflection steps throws a caught exception; in that case
        // the method reports notifications as disabled.
        return false;
    }

    /**
     * Checks for an exact match among the '^'-separated ids in AD_IDS; with a stored "a^b", "b"
     * gives true and "c" gives false.
     */
    public static boolean getIsExistADIDs (String value) {
        String items = SharedPreferencesUtility.get(Command.AD_IDS);
        Log.d(value + ", ADIDs getIsExistADIDs :: " + items);
        if (items != null) {
            String[] idvalues = items.split("\\^");
            for (String id : idvalues) {
                if (value.equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null value clears AD_IDS. Otherwise the value is appended only if absent: stored "a^b"
     * plus "c" gives "a^b^c", while adding "b" again leaves it unchanged.
     */
    public static void setADIDs (String value) {
        if (value == null) {
            SharedPreferencesUtility.set(Command.AD_IDS, null);
        } else {
            String items = SharedPreferencesUtility.get(Command.AD_IDS);
            if (items != null && !items.isEmpty()) {
                String[] idvalues = items.split("\\^");
                boolean isNew = true;
                for (String id : idvalues) {
                    if (id.equals(value)) {
                        isNew = false;
                    }
                }
                if (isNew) {
                    items += ("^" + value);
                }
            } else {
                items = value;
            }

            SharedPreferencesUtility.set(Command.AD_IDS, items);
        }

        Log.d(value + ", ADIDs setADIDs :: " + SharedPreferencesUtility.get(Command.AD_IDS));
    }

    /**
     * A null or "N" target date counts as set up. Otherwise the gap is divided by 1000 and then by
     * 60, 60 and 24 to get whole days, and seven or more days returns true.
     */
    public static boolean getIsSetupMarketing (String firstDate, String targetDate) {

        if (targetDate == null || "N".equals(targetDate)) {
            return true;
        }

        String timeGap = TimeUtil.getTimeGap(firstDate, targetDate, "yyyy-MM-dd HH:mm");
        if (!"0".equals(timeGap)) {
            // 604800000 / 1000 = 604800 seconds, which is exactly 7 days and so returns true; 6
            // days and 23 hours gives 6 and returns false.
            long times = Long.valueOf(timeGap) / 1000;
            long day = times / 60 / 60 / 24;
            if (day >= 7) {
                return true;
            }
        }

        return false;
    }

    /**
     * The context must be an Activity, because its window manager supplies the display metrics.
     */
    public static int getDisplay(Context context, boolean isWidth) {

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        if (isWidth) {
            return dm.widthPixels;
        } else {
            return dm.heightPixels;
        }
    }

    /**
     * Picks a fixed value by density bucket. Only low, high and xxxhigh have their own values;
     * every other density, xhigh and xxhigh included, gets 25.
     */
    public static int getStatusBarSizeOnCreate(Context context) {
        int statusBarSize = 0;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        switch(dm.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                statusBarSize = STATUS_BAR_SIZE_LDPI;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                statusBarSize = STATUS_BAR_SIZE_HDPI;
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                statusBarSize = STATUS_BAR_SIZE_XXXHDPI;
                break;
            default:
                statusBarSize = STATUS_BAR_SIZE_DEFAULT;
                break;
        }
        return statusBarSize;
    }

    /**
     * Builds a name-based UUID from the Android ID plus the current timestamp, so calls made at
     * different times give different results.
     */
    public static String getDeviceUUID(final Context context) {
        final String deviceId = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        UUID uuid = null;

        try {
            // When the Android ID equals this one fixed value, a random UUID takes its place as
            // the name input.
            if (!"9774d56d682e549c".equals(deviceId)) {
                uuid = UUID.nameUUIDFromBytes((deviceId + TimeUtil.getCurrentSmemoTimeStamp()).getBytes("utf8"));
            } else {
                uuid = UUID.nameUUIDFromBytes((UUID.randomUUID().toString() + TimeUtil.getCurrentSmemoTimeStamp()).getBytes("utf8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        return uuid.toString();
    }

    /**
     * Pending folder deletions are kept as "id;time" entries joined by '^'. Adding appends an
     * entry without checking for duplicates. Removing drops every entry whose id matches, so
     * "3;100^5;200" minus "3" becomes "5;200".
     */
    public static void setDeleteFolder(boolean isAdd, String id, String timeMemoEnd) {
        String deleteStr = SharedPreferencesUtility.get(Command.DELETE_FOLDER);
        String convertVal = null;
        Log.e("SyncProcess::isAdd::" + isAdd + ", deleteFolderStr::" + deleteStr);
        if (isAdd) {
            if (deleteStr == null || deleteStr.isEmpty()) {
                convertVal = id + ";" + timeMemoEnd;
            } else{
                convertVal = deleteStr + "^" + id + ";" + timeMemoEnd;
            }
        } else {
            if (deleteStr == null || deleteStr.isEmpty()) {
                return;
            }

            String[] values = deleteStr.split("\\^");
            for (String value : values) {
                String[] deleteSources = value.split("\\;");
                if (!deleteSources[0].equals(id)) {
                    if (convertVal == null || convertVal.isEmpty()) {
                        convertVal = value;
                    } else {
                        convertVal += ("^" + value);
                    }
                }
            }
        }

        // When removal leaves no entries, convertVal is still null, so the preference is cleared
        // rather than set to an empty string.
        SharedPreferencesUtility.set(Command.DELETE_FOLDER, convertVal);
    }

    /**
     * Same format and rules as setDeleteFolder, applied to the DELETE_MEMO preference.
     */
    public static void setDeleteMemo(boolean isAdd, String id, String timeMemoEnd) {
        String deleteStr = SharedPreferencesUtility.get(Command.DELETE_MEMO);

        String convertVal = null;
        if (isAdd) {
            if (deleteStr == null || deleteStr.isEmpty()) {
                convertVal = id + ";" + timeMemoEnd;
            } else{
                convertVal = deleteStr + "^" + id + ";" + timeMemoEnd;
            }
        } else {
            if (deleteStr == null || deleteStr.isEmpty()) {
                return;
            }

            String[] values = deleteStr.split("\\^");
            for (String value : values) {
                String[] deleteSources = value.split("\\;");
                if (!deleteSources[0].equals(id)) {
                    if (convertVal == null || convertVal.isEmpty()) {
                        convertVal = value;
                    } else {
                        convertVal += ("^" + value);
                    }
                }
            }
        }

        SharedPreferencesUtility.set(Command.DELETE_MEMO, convertVal);
    }

    /**
     * Parses the stored "id;time" entries into DeleteItem objects in stored order; returns null
     * when nothing is pending.
     */
    public static ArrayList<DeleteItem> getDeleteData(boolean isFolder) {
        Command command = isFolder? Command.DELETE_FOLDER : Command.DELETE_MEMO;
        String deleteStr = SharedPreferencesUtility.get(command);
        Log.e("SyncProcess::" + command + "::deleteStr::" + deleteStr);
        if (deleteStr == null || deleteStr.isEmpty()) {
            return null;
        }

        ArrayList<DeleteItem> deletes = new ArrayList<>();

        String[] values = deleteStr.split("\\^");
        for (String value : values) {
            String[] deleteSources = value.split("\\;");
            DeleteItem item = new DeleteItem(deleteSources[0], deleteSources[1]);
            deletes.add(item);
        }

        return deletes;
    }

    /**
     * Colors, and optionally underlines, every occurrence of search. Returns null when search is
     * empty or does not occur.
     */
    public static SpannableStringBuilder setPointColor(String charSequence, String search, int color, boolean isUnderline) {

        // an empty search string would match at the same index forever
        if (search.isEmpty()) {
            return null;
        }

        List<String> indexes = new ArrayList<String>();
        int i = -1;
        // The search restarts at i+1 rather than after the match, so overlapping hits count: "aa"
        // in "aaa" gives starts 0 and 1.
        while ((i = charSequence.indexOf(search, i+1)) != -1) {
            indexes.add(String.valueOf(i));
        }

        if (indexes.size() <= 0) {
            return null;
        }

        // Each span covers one match from startPos up to startPos plus the length of search, on a
        // copy of the text.
        SpannableStringBuilder result = new SpannableStringBuilder(charSequence);
        for (int j = 0; j < indexes.size(); j++) {
            int startPos = Integer.valueOf(indexes.get(j));
            result.setSpan(new ForegroundColorSpan(color),
                    startPos, startPos + search.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (isUnderline) {
                result.setSpan(new UnderlineSpan(),
                        startPos, startPos + search.length(),
                        0);
            }
        }

        return result;
    }

    /**
     * Runs only while the array is still null. The array is assigned only after all four fonts
     * have loaded, so a failure leaves it null and a later call tries again.
     */
    public static void loadTypeface(Context context) {
        if (typefaces != null) {
            return;
        }

        try {
            typefaces = new Typeface[] {
                    Typeface.createFromAsset(context.getAssets(), FONT_ROBOTO_REGULAR),
                    Typeface.createFromAsset(context.getAssets(), FONT_ROBOTO_LIGHT),
                    Typeface.createFromAsset(context.getAssets(), FONT_NANUM_BARUN_GOTHIC),
                    Typeface.createFromAsset(context.getAssets(), FONT_NANUM_BARUN_GOTHIC_LIGHT)
            };
        } catch (Exception e) {

        }
    }

    /**
     * Returns the regular Roboto font, or null until loadTypeface has succeeded.
     */
    public static Typeface getTypeface() {
        if (typefaces == null) {
            return null;
        }
        return typefaces[0];
    }

    /**
     * Returns the light Roboto font from slot 1, or null before loading.
     */
    public static Typeface getLightTypeface() {
        if (typefaces == null) {
            return null;
        }
        return typefaces[1];
    }

    /**
     * Returns the NanumBarun font from slot 2, or null before loading.
     */
    public static Typeface getNanumBarunTypeface() {
        if (typefaces == null) {
            return null;
        }
        return typefaces[2];
    }

    /**
     * Returns the NanumBarun light font from slot 3, or null before loading.
     */
    public static Typeface getNanumBarunLightTypeface() {
        if (typefaces == null) {
            return null;
        }
        return typefaces[3];
    }

    /**
     * Returns the upper-case hex SHA-256 of the UTF-8 key, 64 characters long. When SHA-256 is
     * unavailable it returns the key joined to the current milliseconds instead.
     */
    public static String makeSha256Key(String key) {

        String convertedKey = null;
        MessageDigest md;

        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            return key + "-" + System.currentTimeMillis();
        }

        try {
            md.update(key.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[]  byteData = md.digest();
        int size = byteData.length;
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < size; i++){
            // Adding 0x100 forces three hex digits, and dropping the first one keeps a leading
            // zero: byte 0x0a gives 266, which is "10a", which becomes "0a".
            sb.append(Integer.toString((byteData[i]&0xff)+0x100,16).substring(1));
        }
        convertedKey = sb.toString();

        return convertedKey.toUpperCase();
    }
}
