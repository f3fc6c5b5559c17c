package com.sylevio.gooder.android.app.alarm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.sylevio.gooder.android.app.services.GeoNotificationIntentService;

/**
 * Runs on each alarm broadcast and hands the work to GeoNotificationIntentService.
 * REPEAT_TIME_PERIOD is 60000 ms, so alarms set with it fire about once a minute.
 */
public class AlarmReceiver extends WakefulBroadcastReceiver {

    /**Минута в миллисекундах*/
    public static final int TIME_MINUTE = 60000;
    /**Интервал между повторениями события обновления координат исполнителя*/
    public static final long REPEAT_TIME_PERIOD = TIME_MINUTE;
    /**Код запроса локального (данного) сообщения*/
    public final static int REQUEST_CODE = 12345;
    /**Локальное название интента*/
    public static final String ACTION = "com.sylevio.gooder.android.app.alarm";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Отправить координаты
        Intent sendNotificationIntent = new Intent(context, GeoNotificationIntentService.class);
        // startWakefulService keeps the device awake until GeoNotificationIntentService calls
        // completeWakefulIntent with this same intent.
        startWakefulService(context, sendNotificationIntent);
    }
}
