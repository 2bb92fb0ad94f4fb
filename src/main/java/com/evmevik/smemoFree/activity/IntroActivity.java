/*
 * Serves as the launch screen: it decides where the user goes next and carries any
 * push-notification payload along. onCreate pulls a memo file id, a schedule index or an ad push
 * key out of the "msg" extra, and copies bundled database assets into app storage when they are
 * missing. Each onResume asks the IP-check endpoint whether the country is blocked and stores the
 * answer, then resolveSessionState branches to onSessionOpened or initialize. initialize may run
 * the server version check and its update dialog, which lead to proceedToNextScreen; otherwise the
 * cached access token decides. onSessionOpened and onSessionClosed then post a delayed start of
 * MainActivity, MemberActivity or SignActivity and finish this activity.
 */
package com.evmevik.smemoFree.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.common.Constants;
import com.evmevik.smemoFree.data.gson.ADItem;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.fragment.AddScheduleBaseFragment;
import com.evmevik.smemoFree.fragment.CustomDialogFragment;
import com.evmevik.smemoFree.network.ApiUri;
import com.evmevik.smemoFree.network.ApiUtils;
import com.evmevik.smemoFree.network.NetworkClient;
import com.evmevik.smemoFree.provider.MemoDB;
import com.evmevik.smemoFree.session.AccessToken;
import com.evmevik.smemoFree.session.SMemoException;
import com.evmevik.smemoFree.session.Session;
import com.evmevik.smemoFree.session.SessionCallback;
import com.evmevik.smemoFree.sync.SyncService;
import com.evmevik.smemoFree.util.CommonUtility;
import com.evmevik.smemoFree.util.DUtil;
import com.evmevik.smemoFree.util.FileUtil;
import com.evmevik.smemoFree.util.MZValidator;
import com.evmevik.smemoFree.util.SMemoServerInterface;
import com.evmevik.smemoFree.util.SharedPreferencesUtility;
import com.evmevik.smemoFree.util.StringUtil;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives dialog button callbacks from CustomDialogFragment and command results from
 * SMemoServerInterface, and registers an inner SessionCallback with the Session when it must wait
 * for a login to finish.
 */
public class IntroActivity extends FragmentActivity implements CustomDialogFragment.CustomDialogListener,
        SMemoServerInterface.SMemoServiceInterfaceListener {

    private static final String TAG = "IntroActivity";

    private static final int PLAY_SERVICES_REQUEST_CODE = 9000;

    /**
     * Set to this activity in onCreate; the delayed Runnables start activities through it and cast
     * it back to Activity to set transitions and finish.
     */
    private Context context;

    private SMemoServerInterface serverInterface;

    private Session session;

    /**
     * Push payload fields filled in onCreate from the "msg" extra and read in onSessionOpened,
     * which adds them to the MainActivity intent and resets them to null once used.
     */
    private String id;
    private String schedule;
    private String push_key;

    /**
     * Added to the session only while waiting for a login (see isWait) and removed again in
     * onDestroy, so the session stops calling into a destroyed activity.
     */
    private final SessionCallback sessionEventListener = new SessionEventListener();

    /**
     * Delay in milliseconds before each navigation, used by the walkthrough Timer and by the
     * Handler posts in onSessionOpened and onSessionClosed.
     */
    private long preload_time = 1000;

    // interface 리스너
    private class SessionEventListener implements SessionCallback {

        /**
         * Forwards to the activity's own onSessionOpened, which routes to MainActivity or clears
         * the token, depending on the auto-login flag.
         */
        @Override
        public void onSessionOpened() {
            IntroActivity.this.onSessionOpened();
            Log.d(TAG, "onSessionOpened");
        }

        @Override
        public void onSessionOpening() {
        }

        /**
         * Forwards to the activity's onSessionClosed, which schedules the sign-in or member
         * screen.
         */
        @Override
        public void onSessionClosed(SMemoException exception) {
            IntroActivity.this.onSessionClosed();
            Log.d(TAG, "onSessionClosed = " + exception.getLocalizedMessage());
        }
    }

    /**
     * Lets the Session consume results that belong to it first. If Session.getCurrentSession
     * throws IllegalStateException, the session is initialized with this activity and the result
     * is not passed on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
                return;
            }
        } catch (IllegalStateException e) {
            Session.initialize(this);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // system bar 영역만큼 padding 적용
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content),
                (view, insetsCompat) -> applyWindowInsets(view, insetsCompat));

        // The "msg" extra has the form "action?query"; splitting on the escaped "?" yields the
        // action. For example, "memo_time_alert?file_id=12" gives action "memo_time_alert", and
        // getQueryParameter("file_id") on the parsed Uri yields "12".
        if(getIntent() != null){
            Intent i = getIntent();
            Bundle b = i.getExtras();
            if(b != null && b.containsKey("msg")){
                String msg = b.get("msg").toString();
                Uri uri = Uri.parse(msg);
                String[] uri_split = msg.split("\\?");
                String action = uri_split[0];
                // 푸시에 따른 인텐드가 왔다면
                if("memo_time_alert".equals(action)) {
                    id = uri.getQueryParameter("file_id");
                }else if("schedule_alert".equals(action)){
                    schedule = uri.getQueryParameter("schedule_idx");
                } else if("admemo".equals(action)){
                    // For "admemo", the part after the first "?" is URL-decoded JSON for an
                    // ADItem. The push index is read only when SyncService.isRunningProcess
                    // reports false for the app's package.
                    try {
                        String json = URLDecoder.decode(uri_split[1], "UTF-8");
                        if(!SyncService.isRunningProcess(getApplicationContext(), DUtil.getAppPackageName(getApplicationContext()))) {
                            ADItem ad = new Gson().fromJson(json, ADItem.class);
                            push_key = ad.getAps().getPush_idx();
                        }

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        Log.d(TAG, "onCreate");

        // Registering this activity as the listener routes server command replies into onResult.
        serverInterface = new SMemoServerInterface(this);
        serverInterface.setInterface(this);

        context = this;

        CommonUtility.loadTypeface(this);

        Log.d(TAG, "onCreate");

        session = Session.getInstance(context);

        // Both database files are looked up at the same path that copyDB writes to, and each
        // missing one is copied from the assets folder before any screen needs it.
        boolean isDB2Check = isCheckDB(IntroActivity.this, Constants.DB_NAME);
        boolean isFolderDBCheck = isCheckDB(IntroActivity.this, Constants.FOLDER_DB_NAME);

        DUtil.Log("SafePayment DB Check", "DB2 Check=" + isDB2Check);

        if (!isDB2Check) {
            DUtil.Log("MEMO DB Check", "MEMO DB NO EXIST");
            copyDB(IntroActivity.this, Constants.DB_NAME);
        }

        if (!isFolderDBCheck) {
            DUtil.Log("TAG DB Check", "FOLDER DB NO EXIST");
            copyDB(IntroActivity.this, Constants.FOLDER_DB_NAME);
        }

    }

    /**
     * Pads the content view by the system bar insets so the layout is not drawn under the status
     * or navigation bars, and returns the insets unchanged for child views.
     */
    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insetsCompat) {
        Insets insets = insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return insetsCompat;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != session) {
            session.removeCallback(sessionEventListener);
        }
    }

    /**
     * Only the update-app dialog is acted on: its positive button closes this activity. Other
     * error codes are ignored.
     */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog, int errorCode, String cmd) {
        switch (errorCode) {
            case CustomDialogFragment.TYPE_UPDATE_APP:
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onDialogNegativeClick(DialogFragment dialog, int errorCode, String cmd) {
    }


    /**
     * Handles the "current_version" reply by comparing dotted version parts as integers, left to
     * right, over the length of the app version. Example: server "2.3.0" against app "2.2.9" gives
     * 2 vs 2 at index 0, then 2 < 3 at index 1, so the update dialog is shown and the loop stops.
     */
    @Override
    public void onResult(String cmd, String result) {
        Log.d(TAG, "[onResult] : command : " + cmd + " , result : " + result);

        if (cmd.equals("current_version") && null != result) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.getBoolean("result")) {
                    String strVer = json.getString("version");
                    Log.d(TAG, "get version : " + strVer + ", app ver : " + CommonUtility.getAppVersion(this));
                    String[] currentVersion = strVer.split("\\.");
                    String[] appVersion = CommonUtility.getAppVersion(this).split("\\.");
                    for (int i = 0; i < appVersion.length; i++) {
                        int current = Integer.valueOf(currentVersion[i]);
                        int app = Integer.valueOf(appVersion[i]);
                        if (app < current) {
                            CustomDialogFragment.newInstance(CustomDialogFragment.TYPE_UPDATE_APP, null).show(getSupportFragmentManager(), String.valueOf(CustomDialogFragment.TYPE_UPDATE_APP));
                            return;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Runs the whole routing chain on every resume. Without an active connected network, the
     * country check is skipped and the stored IS_BLOCK value is kept.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        session = Session.getInstance(context);

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            // network available
            Log.e("MY_IP", "ip : ");
            RequestParams params = new RequestParams();
            ApiUtils.MakeAuthParam(params);

            // The IP-check reply decides IS_BLOCK. A failed request stores "false" and continues
            // only if Play Services are available. When Play Services are missing, no further step
            // is taken from this callback and the activity stays on screen.
            NetworkClient.get(ApiUri.IP_CHECK.toUri(), params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Log.e("Country Check", "[onFailure] : " + error.getMessage());
                    SharedPreferencesUtility.set(SharedPreferencesUtility.Country.IS_BLOCK, "false");
                    if (isPlayServicesAvailable()) {
                        resolveSessionState();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String response = new String(responseBody, "UTF-8");
                        Log.e("Country Check", "result" + response);
                        JSONObject obj = new JSONObject(response);
                        String result = obj.getString("result");
                        // A "true" result marks the country blocked and continues without checking
                        // Play Services. Any other value stores "false" and needs Play Services,
                        // as the failure path does.
                        if ("true".equals(result)) {
                            SharedPreferencesUtility.set(SharedPreferencesUtility.Country.IS_BLOCK, "true");
                            resolveSessionState();
                        } else {
                            SharedPreferencesUtility.set(SharedPreferencesUtility.Country.IS_BLOCK, "false");
                            if (isPlayServicesAvailable()) {
                                resolveSessionState();
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        resolveSessionState();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        resolveSessionState();
                    }
                }
            });
        } else {
            resolveSessionState();
        }
    }

    /**
     * Set to true once the session listener has been registered after onSessionClosed was
     * scheduled. onSessionOpened's non-auto-login branch reads it so it does not schedule
     * onSessionClosed a second time.
     */
    boolean isWait = false;

    /**
     * An already open session goes straight to onSessionOpened. A missing or closed session goes
     * through initialize, which checks the device token, the block flag and the version.
     */
    private void resolveSessionState() {
        if (null != session) {
            if (session.isOpened()) {
                onSessionOpened();
            } else {
                initialize();
            }
        } else {
            initialize();
        }
    }

    /**
     * Makes sure a device token is stored before any server work: an existing token is kept;
     * otherwise the GCM id is used, and the device UUID when no GCM id is stored either.
     */
    private void initialize() {
        SharedPreferencesUtility.UserInfo deviceToken = SharedPreferencesUtility.UserInfo.DEVICE_TOKEN;
        if (StringUtil.isNullOrEmpty(SharedPreferencesUtility.get(deviceToken))) {
            String gcm = SharedPreferencesUtility.get(SharedPreferencesUtility.UserInfo.GCM_ID);
            if (StringUtil.isNullOrEmpty(gcm)) {
                SharedPreferencesUtility.set(deviceToken, CommonUtility.getDeviceUUID(IntroActivity.this));
            } else {
                SharedPreferencesUtility.set(deviceToken, gcm);
            }
        }

        // Only an explicit "false" runs the version check. "true", or a value never stored because
        // the IP check was skipped offline, routes by the cached token instead.
        if ("false".equals(SharedPreferencesUtility.get(SharedPreferencesUtility.Country.IS_BLOCK))) {
            checkAppVersion();
        } else {
            session = Session.getInstance(context);
            // 로그인이 되어 있지 않으면
            String token = AccessToken.createFromCache().getAccessTokenString();
            Log.d(TAG, "ACCESS_TOKEN : " + token);
            // With no cached token, the sign-in screen is scheduled and the listener is
            // registered. If the session opens before the delay ends, the listener calls
            // onSessionOpened.
            if (StringUtil.isNullOrEmpty(token)) {
                onSessionClosed();
                session.addCallback(sessionEventListener);
                isWait = true;
            } else {
                onSessionOpened();
            }
        }
    }


    /**
     * Posts version=ANDROID to the version endpoint. If the request fails, the flow routes by the
     * cached access token exactly as initialize does when the country is blocked, so a network
     * error never blocks the user.
     */
    private void checkAppVersion() {
        RequestParams params = new RequestParams();
        params.put("version", "ANDROID");
        ApiUtils.MakeAuthParam(params);

        NetworkClient.post(ApiUri.CURRENT_VERSION.toUri(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("CURRENT_VERSION::" + error.getMessage());
                session = Session.getInstance(context);
                String token = AccessToken.createFromCache().getAccessTokenString();
                Log.d(TAG, "ACCESS_TOKEN : " + token);
                if (StringUtil.isNullOrEmpty(token)) {
                    onSessionClosed();
                    session.addCallback(sessionEventListener);
                    isWait = true;
                } else {
                    onSessionOpened();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody, "UTF-8");
                    JSONObject obj = new JSONObject(response);
                    boolean result = obj.getBoolean("result");
                    if (result) {
                        String appver = obj.getString("version");

                        // The installed versionName is compared with the server's version string
                        // by MZValidator.checkUpdateVersion, and its return code selects the
                        // dialog style below.
                        PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                        String version = pi.versionName;

                        Log.i("appver::" + appver + " / " + version);

                        // The builder is set up before the switch so that each case only adjusts
                        // how cancelable it is and which extra buttons it has. The update button
                        // opens the store page for this package and finishes the activity.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setCancelable(false)
                                .setMessage(getResources().getString(R.string.sep_appupdate_minor))
                                .setPositiveButton(getString(R.string.dialog_btn_update), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent in = new Intent(Intent.ACTION_VIEW);
                                        in.setData(Uri.parse("market://details?id=" + DUtil.getAppPackageName(context)));
                                        startActivity(in);
                                        finish();
                                    }
                                });

                        int result_check = MZValidator.checkUpdateVersion(version, appver);
                        Log.e("updateType::" + result_check);
                        // Code 0, and any code not listed, skips the dialog and continues. Code 1
                        // builds a dialog that cannot be cancelled and has only the update button.
                        // Code 2 builds a cancelable dialog where both the OK button and
                        // cancelling continue to the next screen.
                        switch (result_check) {
                            case 0:
                            default:
                                proceedToNextScreen();
                                return;
                            case 1:
                                builder.setCancelable(false);
                                break;
                            case 2:
                                builder.setCancelable(true)
                                        .setNegativeButton(getString(R.string.dialog_btn_ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                proceedToNextScreen();
                                            }
                                        });
                                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        proceedToNextScreen();
                                    }
                                });
                                break;
                        }

                        AlertDialog alert = builder.create();
                        alert.show();

                    } else {
                        proceedToNextScreen();
                    }
                } catch (UnsupportedEncodingException e) {
                    Log.e("UnsupportedEncodingException::" + e.getMessage());
                    proceedToNextScreen();
                } catch (JSONException e) {
                    Log.e("JSONException::" + e.getMessage());
                    proceedToNextScreen();
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("NameNotFoundException::" + e.getMessage());
                    proceedToNextScreen();
                } catch (NullPointerException e) {
                    Log.e("NullPointerException::" + e.getMessage());
                    proceedToNextScreen();
                }
            }
        });

    }

    /**
     * If the tutorial flag is not "true", WalkthroughActivity is started after preload_time.
     * java.util.Timer runs the task on its own background thread, not the main thread. Once the
     * tutorial is done, the cached access token decides between the sign-in path and
     * onSessionOpened.
     */
    private void proceedToNextScreen() {
        if (!"true".equals(SharedPreferencesUtility.get(SharedPreferencesUtility.Command.IS_TUTORIAL))) {
            TimerTask navi = new TimerTask() {
                @Override
                public void run() {
                    if (!walkthroughCancelled) {
                        Intent i = new Intent(IntroActivity.this, WalkthroughActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(i);
                        finish();
                    }
                }
            };
            Timer timer = new Timer();
            timer.schedule(navi, preload_time);
        } else {
            if (session == null) {
                session = Session.getInstance(context);
            }
            String token = AccessToken.createFromCache().getAccessTokenString();
            Log.d(TAG, "ACCESS_TOKEN : " + token);
            if (StringUtil.isNullOrEmpty(token)) {
                onSessionClosed();
                session.addCallback(sessionEventListener);
                isWait = true;
            } else {
                onSessionOpened();
            }
        }
    }

    /**
     * Checked by the walkthrough timer task just before it navigates; while it is true, the
     * walkthrough is not started.
     */
    boolean walkthroughCancelled = false;

    /**
     * Returns true only for ConnectionResult.SUCCESS. The isUserResolvableError result is not
     * used, so any other code simply returns false and no resolution is offered.
     */
    private boolean isPlayServicesAvailable() {
        GoogleApiAvailabilityLight api = GoogleApiAvailabilityLight.getInstance();
        int result = api.isGooglePlayServicesAvailable(IntroActivity.this);
        Log.d("check result : " + result);
        if (result != ConnectionResult.SUCCESS) {
            api.isUserResolvableError(result);
            return false;
        }
        return true;
    }

    /**
     * Copies the asset named dbName to filesDir + PACKAGE_NAME + "/databases/" + dbName in
     * 1024-byte chunks, creating the folder first if needed. An existing file is deleted and
     * recreated, so the asset fully replaces it.
     */
    public void copyDB(Context context, String dbName) {
        Log.d("MiniApp", "copyDB");

        AssetManager manager = getApplicationContext().getAssets();
        String folderPath = getApplicationContext().getFilesDir() + Constants.PACKAGE_NAME + "/databases";
        String filePath = getApplicationContext().getFilesDir() + Constants.PACKAGE_NAME + "/databases/" + dbName;
        File folder = new File(folderPath);
        File file = new File(filePath);

        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        try {
            is = manager.open(dbName);
            bis = new BufferedInputStream(is);

            if (!folder.exists()) {
                folder.mkdirs();
            }

            if (file.exists()) {
                file.delete();
                file.createNewFile();
            }

            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);

            int read = -1;
            byte[] buffer = new byte[1024];

            while ((read = bis.read(buffer, 0, 1024)) != -1) {
                bos.write(buffer, 0, read);
            }

            bos.flush();

            bos.close();
            fos.close();
            bis.close();
            is.close();

        } catch (IOException e) {
            Log.d("ErrorMessage : ", e.getMessage());
            file.delete();
        } finally {
            FileUtil.closeStream(bos);
            FileUtil.closeStream(bis);
        }
    }

    /**
     * Reports only whether the file exists at the path copyDB writes; its contents are not
     * checked. The path is built by plain string concatenation, so both methods must stay
     * identical.
     */
    public boolean isCheckDB(Context context, String dbName) {
        String filePath = getApplicationContext().getFilesDir() + Constants.PACKAGE_NAME + "/databases/" + dbName;
        File file = new File(filePath);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * After preload_time, a Handler on the calling thread's looper opens MemberActivity if the
     * auth-check item points at a MemberActivity, and SignActivity otherwise, then finishes this
     * activity with a fade.
     */
    protected void onSessionClosed() {
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                CommonUtility.AuthChkItem item = CommonUtility.getChkAuth();
                if (item != null && item.getActivity() instanceof MemberActivity) {
                    Intent _i = new Intent();
                    _i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    _i.setClass(context, MemberActivity.class);
                    context.startActivity(_i);
                    ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    ((Activity) context).finish();
                } else {
                    Intent _i = new Intent();
                    _i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    _i.setClass(context, SignActivity.class);
                    context.startActivity(_i);
                    ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    ((Activity) context).finish();
                }
            }
        };
        handler.postDelayed(r, preload_time);
    }

    /**
     * With auto-login set to "true", MainActivity is started after preload_time with a "start"
     * flag plus any pending push payload. Otherwise the cached token is cleared, and on the next
     * loop pass the session is closed and the sign-in route is scheduled unless a waiting listener
     * already did so.
     */
    protected void onSessionOpened() {
        if ("true".equals(SharedPreferencesUtility.get(SharedPreferencesUtility.Command.IS_AUTO_LOGIN))) {
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                public void run() {
                    Intent i = new Intent();
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    i.putExtra("start", Boolean.TRUE);
                    // A pushed file id is mapped to a memo id through MemoDB. Extras are added,
                    // and the id is cleared, only when that memo exists, so a missing memo leaves
                    // id set.
                    if(id != null) {
                        MemoDB db = new MemoDB(getApplicationContext());
                        if(db.getDataFromMemoID(db.getMemoIdFromRtfID(id)) != null) {
                            i.putExtra("msg", true);
                            i.putExtra("memo_id", db.getMemoIdFromRtfID(id));
                            Log.d("id : " + id);
                            id = null;
                        }
                    }else if(schedule != null){
                        if(AddScheduleBaseFragment.activeBaseFragment == null){
                            i.putExtra("msg", true);
                            i.putExtra("schedule_idx", schedule);
                        }
                        schedule = null;
                    }

                    if(push_key != null){
                        i.putExtra("com.evmevik.smemoFree.activity.KEY_INDEX", push_key);
                        push_key = null;
                    }
                    i.setClass(context, MainActivity.class);
                    context.startActivity(i);
                    ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    ((Activity) context).finish();
                }
            };
            handler.postDelayed(r, preload_time);
        } else {
            AccessToken.clearAccessTokenFromCache();

            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != session) {
                        session.close();
                    }
                    if (!isWait)
                        onSessionClosed();
                }
            });
        }
    }

}
