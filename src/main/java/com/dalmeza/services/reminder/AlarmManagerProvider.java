/*
 * Looks up the AlarmManager system service through the application context of the given Context.
 */
package com.dalmeza.services.reminder;

import android.app.AlarmManager;
import android.content.Context;

/**
 * Where AlarmScheduler gets the system AlarmManager.
 */
class AlarmManagerProvider {

    static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
    }
}
