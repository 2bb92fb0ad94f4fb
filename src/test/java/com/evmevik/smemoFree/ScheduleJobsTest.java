package com.evmevik.smemoFree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.evmevik.smemoFree.activity.MainActivity;
import com.evmevik.smemoFree.fragment.ScheduleMainFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.PlayServicesPresent.class)
public class ScheduleJobsTest {
    @BeforeClass
    public static void host() {
        AppHost.server();
    }

    private MainActivity main() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void unpaidUserGetsPremiumOnlyMessages() {
        MainActivity a = main();
        a.findViewById(R.id.title_btn_schedule).performClick();
        assertEquals(a.getString(R.string.schedule_premium_only), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.title_btn_todo).performClick();
        assertEquals(a.getString(R.string.todo_premium_only), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_SCHEDULE));
        AppHost.setPaid(true);
        a.findViewById(R.id.title_btn_schedule).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_SCHEDULE) instanceof ScheduleMainFragment);
    }
}
