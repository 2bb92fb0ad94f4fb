/*
 * A single FindEmailFragment fills the screen, registered under the FRAGMENT_FIND_EMAIL tag so
 * that onBackPressed can find it again. The fragment is added only on first creation, because
 * after a recreation the FragmentManager restores it by itself. Back presses go to that fragment
 * first.
 */
package com.evmevik.smemoFree.activity;

import android.os.Bundle;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evmevik.smemoFree.R;
import com.evmevik.smemoFree.debug.Log;
import com.evmevik.smemoFree.fragment.FindEmailFragment;
import com.evmevik.smemoFree.fragment.ISMemoFragment;

/**
 * Hosts FindEmailFragment, which sends the password or confirm-number mail and finishes this
 * activity on success.
 */
public class FindActivity extends FragmentActivity {
    public static String TAG = "FindActivity";

    public static final String FRAGMENT_FIND_EMAIL = "find_email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content),
                FindActivity::applySystemBarsPadding);

        // Adding the fragment again after a recreation would stack a second copy on top of the one
        // the FragmentManager restores.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, new FindEmailFragment(), FRAGMENT_FIND_EMAIL)
                    .commitAllowingStateLoss();
        }
    }

    private static WindowInsetsCompat applySystemBarsPadding(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    /**
     * The fragment may take the back press; otherwise the activity closes.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        ISMemoFragment fragment = (ISMemoFragment) fm.findFragmentByTag(FRAGMENT_FIND_EMAIL);
        Log.d(TAG, "[onBackPressed]");
        // If no fragment has the tag, or the fragment returns false, the default behaviour closes
        // the activity.
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
