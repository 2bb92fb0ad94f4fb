/*
 * Hosts the sign-in screen. onCreate pads the root view by the system-bar insets, registers a
 * receiver for the inactive broadcast, gets the Session singleton and shows the login fragment. A
 * fragment then calls requestSessionOpen, which shows a progress dialog and asks the session to
 * open. The session answers through SessionEventListener, which is attached only between onResume
 * and onPause. On open the activity waits one second and moves to MainActivity; on close it
 * dismisses the dialog. isLoginProcessing and progressDialog are the state shared by the request
 * path and these callbacks.
 */
package com.evmevik.smemoFree.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.fragment.CustomDialogFragment;
import com.evmevik.smemoFree.fragment.ISMemoFragment;
import com.evmevik.smemoFree.fragment.LoginFragment;
import com.evmevik.smemoFree.fragment.SignMainBottomFragment;
import com.evmevik.smemoFree.session.AccessTokenRequest;
import com.evmevik.smemoFree.session.SMemoException;
import com.evmevik.smemoFree.session.Session;
import com.evmevik.smemoFree.session.SessionCallback;

public class SignActivity extends FragmentActivity implements CustomDialogFragment.CustomDialogListener {
    public static String TAG = "SignActivity";

    /**
     * These strings are both fragment tags and back-stack entry names. showFragment compares names
     * with ==, so callers must pass these constants themselves for a fragment class to be chosen.
     */
    public static final String FRAGMENT_LOGIN = "sign_login";
    public static final String FRAGMENT_LOGIN_INPUT = "sign_login_input";

    private FrameLayout fragmentContainer;
    private Session session;
    public final Context mCtx = this;
    /**
     * One listener instance is kept so that the object added in onResume is the same one removed
     * in onPause and onDestroy.
     */
    private final SessionCallback sessionCallback = new SessionEventListener();

    /**
     * Set to true by requestSessionOpen and onSessionOpening; reset when the session closes, or
     * one second after it opens.
     */
    public boolean isLoginProcessing = false;
    ProgressDialog progressDialog;

    // 비활성 상태 브로드캐스트 수신기
    private BroadcastReceiver inactiveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("mLoginReceiver");
            if (intent != null) {
                intent.getAction();
            }
        }
    };

    /**
     * Convenience overload that shows the fragment without arguments.
     */
    public void showFragment(String fragmentName) {
        Log.d(TAG, "[showFragment] fragmentName : " + fragmentName);
        showFragment(fragmentName, null);
    }

    /**
     * Replaces the container's content with a newly created fragment and pushes a back-stack entry
     * whose name equals the tag, which onBackPressed relies on.
     */
    public void showFragment(String fragmentName, Bundle bundle) {
        Log.d(TAG, "[showFragment] fragmentName : " + fragmentName);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // For the two known names this lookup result is replaced below, so an existing instance is
        // never reused.
        Fragment fragment = fm.findFragmentByTag(fragmentName);

        if (FRAGMENT_LOGIN == fragmentName) {
            // Showing the login screen first pops every entry, so login ends up as the only
            // back-stack entry.
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // 이미 생성된 프래그먼트를 재사용하지 않고 항상 새로 생성
        if (FRAGMENT_LOGIN == fragmentName) {
            fragment = new LoginFragment();
        } else if (FRAGMENT_LOGIN_INPUT == fragmentName) {
            fragment = new SignMainBottomFragment();
        }

        Log.e(TAG, "[LoginFragment] Create : " + fragmentName);
        // arguments가 있으면 셋팅
        if (null != bundle) {
            fragment.setArguments(bundle);
        }

        // Fragment Transaction 처리
        ft.replace(R.id.main_fragment_container, fragment, fragmentName);
        ft.addToBackStack(fragmentName);
        // Allowing state loss lets the transaction commit even after the activity state has been
        // saved, but such a change is not restored later.
        ft.commitAllowingStateLoss();
    }

    /**
     * 로그인 프로세스 시작 함수
     */
    private void startLoginFlow() {
        // session must be set here before any requestSessionOpen call; onResume only attaches the
        // callback when session is non-null.
        session = Session.getInstance(mCtx);
        showFragment(SignActivity.FRAGMENT_LOGIN);
    }

    /**
     * Pads the view by the status and navigation bar insets so content is not drawn under them.
     * The insets are returned unconsumed, so child views still receive them.
     */
    private static WindowInsetsCompat applySystemBarsPadding(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    /**
     * 키보드 표시 시 화면 조정 방식 설정
     * @param showInput true면 ADJUST_PAN, false면 ADJUST_RESIZE
     */
    private void setSoftInputMode(boolean showInput) {
        if (showInput) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * 최상위 Fragment가 back 이벤트를 처리하지 않으면 Pop 하고,
     * Back Stack 엔트리가 1개이면 기본 onBackPressed 동작 수행
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        Log.d(TAG, "[onBackPressed] Back Stack Entry Count : " + fm.getBackStackEntryCount());
        if (fm.getBackStackEntryCount() >= 1) {
            int count = fm.getBackStackEntryCount();
            // Back handling always switches the window to ADJUST_PAN first.
            setSoftInputMode(true);
            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(count - 1);
            String tag = entry.getName();
            Log.d(TAG,
                    "[FragmentManager] tag : " + tag + "\nfm.getBackStackEntryCount() : " +
                            fm.getBackStackEntryCount());

            // The top entry's name is also the fragment tag, because showFragment uses one string
            // for both; every fragment shown here must implement ISMemoFragment.
            ISMemoFragment fragment = (ISMemoFragment) fm.findFragmentByTag(tag);

            // A fragment that returns true consumes the back press. Otherwise the top entry is
            // popped, and if one entry is counted the default behaviour runs. Example: with only
            // the login entry, popBackStack is asynchronous, so the count is still 1 and the
            // activity finishes.
            if (!fragment.onBackPressed()) {
                fm.popBackStack();
                if (fm.getBackStackEntryCount() == 1) {
                    super.onBackPressed();
                }
            }
        } else {
            // With an empty back stack the platform default applies.
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content),
                SignActivity::applySystemBarsPadding);


        fragmentContainer = findViewById(R.id.main_fragment_container);

        // 비활성 브로드캐스트 리시버 등록
        IntentFilter filter = new IntentFilter("com.evmevik.smemoFree.ACTION_INACTIVE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // RECEIVER_EXPORTED lets senders outside the app deliver the inactive action; onDestroy
        // unregisters the receiver.
        registerReceiver(inactiveReceiver, filter, Context.RECEIVER_EXPORTED);

        startLoginFlow();
    }

    @Override
    protected void onDestroy() {
        // The callback is removed again here as well as in onPause.
        if (session != null) {
            session.removeCallback(sessionCallback);
        }

        // 수신기 해제
        unregisterReceiver(inactiveReceiver);

        super.onDestroy();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog, int which, String button) {
        // Only the network-error dialog's negative button closes the sign screen; other dialog
        // types are ignored.
        if (which == CustomDialogFragment.TYPE_ERR_NETWORK) {
            finish();
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog, int which, String button) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (session != null) {
            session.removeCallback(sessionCallback);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (session != null) {
            session.addCallback(sessionCallback);
        }
    }

    /**
     * Hook called by SessionEventListener before it logs and clears the login state.
     */
    protected void onSessionClosed() {
    }

    protected void onSessionOpened() {
        // After a 1000 ms delay it clears the login flag, dismisses the dialog and starts
        // MainActivity. SINGLE_TOP with CLEAR_TOP reuses an existing MainActivity and clears the
        // activities above it. finish removes this screen so Back cannot return to it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isLoginProcessing = false;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                Intent i = new Intent();
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.setClass(mCtx, MainActivity.class);
                mCtx.startActivity(i);
                ((Activity) mCtx).overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                ((Activity) mCtx).finish();
            }
        }, 1000); // 1초 후 실행
    }

    /**
     * context is used only to build the request. session must already be set by startLoginFlow.
     * The dialog cannot be cancelled, so it stays up until a session callback dismisses it.
     */
    public void requestSessionOpen(Context context, String id, String pw, String grantType,
                                   String deviceToken) {
        Log.d(TAG, "requestSessionOpen Start ");

        progressDialog = new ProgressDialog(mCtx);
        progressDialog.setMessage(getString(R.string.dialog_login_start));
        progressDialog.setCancelable(false);
        progressDialog.show();

        isLoginProcessing = true;

        // 세션 오픈 요청 시도
        final AccessTokenRequest request = AccessTokenRequest.createRequestWithDeviceToken(context,
                id, pw, grantType);
        // The outcome is reported through SessionEventListener, but only while it is registered
        // between onResume and onPause.
        session.open(request, deviceToken);
    }

    /**
     * Forwards session events to the activity and keeps isLoginProcessing and the progress dialog
     * in step with them.
     */
    private class SessionEventListener implements SessionCallback {
        @Override
        public void onSessionClosed(final SMemoException exception) {
            SignActivity.this.onSessionClosed();
            Log.d(TAG, "onSessionClosed = " + exception.getLocalizedMessage());
            // Clearing the flag and dismissing the dialog lets the user try to sign in again.
            isLoginProcessing = false;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onSessionOpened() {
            SignActivity.this.onSessionOpened();
            Log.d(TAG, "onSessionOpened");
        }

        @Override
        public void onSessionOpening() {
            isLoginProcessing = true;
        }
    }
}
