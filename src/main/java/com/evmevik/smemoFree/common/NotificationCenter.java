/*
 * Sends app-wide broadcasts whose action strings are the public static names below. initialize
 * must be called first to store a Context. Until then every noti method except notiReloadSchedule
 * does nothing at all, without any error. notiReloadSchedule always clears the ScheduleManager
 * month cache, even when no Context is stored.
 */
package com.evmevik.smemoFree.common;

import android.content.Context;
import android.content.Intent;

import com.evmevik.smemoFree.schedule.ScheduleManager;

/**
 * 브로드 캐스트 메시지 발생 모델 클래스
 */
public class NotificationCenter {

    public static String scheduleChanged = "broadcast.scheduleChanged";
    public static String memoChanged = "broadcast.memoChanged";
    public static String paymentChanged = "broadcast.paymentChanged";
    public static String syncSuccess = "broadcast.syncSuccess";
    public static String syncFail = "broadcast.syncFail";

    /**
     * Shared by every noti method; it holds whichever Context was passed to the most recent
     * initialize call.
     */
    static Context context;

    public static void initialize(Context c) {
        context = c;
    }

    public static void notiPaymentChanged() {
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction(paymentChanged);
            context.sendBroadcast(intent);
        }
    }

    public static void notiReloadMemo() {
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction(memoChanged);
            context.sendBroadcast(intent);
        }
    }

    public static void notiReloadSchedule() {
        // Runs before the context check, so cached month schedules are dropped even when no
        // broadcast can be sent.
        ScheduleManager.clearAllMonthSchedules(); // clear schedule data
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction(scheduleChanged);
            context.sendBroadcast(intent);
        }
    }

    public static void notiSyncFail() {
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction(syncFail);
            context.sendBroadcast(intent);
        }
    }

    public static void notiSyncSuccess() {
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction(syncSuccess);
            context.sendBroadcast(intent);
        }
    }

}
