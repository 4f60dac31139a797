/*
 * Registers a system alarm that later starts NotifyService with a task's title, message, id and
 * repeat settings. The constructor packs these values into an Intent and wraps it in a
 * PendingIntent keyed by the notification id. run then hands that PendingIntent to AlarmManager,
 * either once or at a fixed interval chosen by the repeat mode. The Calendar is kept by reference
 * and read only inside run, so its value at that moment sets the first firing.
 */
package com.meldenor.liferpg;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class AlarmTask implements Runnable {
    private final Calendar date;
    private final AlarmManager am;
    private PendingIntent pendingIntent;
    private final Context context;
    private int repeat;
    private String title;
    private String message;
    private boolean[] repeatDays;
    private int notificationId;

    public AlarmTask(Context context, Calendar date, String title, String message, int notificationId, int repeat,
                     boolean[] repeatDays) {
        this.context = context;
        this.am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.date = date;
        this.title = title;
        this.message = message;
        this.notificationId = notificationId;
        this.repeat = repeat;
        this.repeatDays = repeatDays;

        Intent intent = new Intent(context, NotifyService.class);
        Log.d("SERGANT", "Intent has been shot with setAction = " + Long.toString(notificationId));
        intent.putExtra("com.meldenor.liferpg.INTENT_NOTIFY", true);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("notificationId", notificationId);
        intent.putExtra("repeat", repeat);
        intent.putExtra("repeatDays", repeatDays);
        // Using notificationId as the request code gives each task its own PendingIntent.
        // FLAG_CANCEL_CURRENT cancels an earlier one for the same id, so the new extras replace
        // the old ones.
        pendingIntent = PendingIntent.getService(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    // schedules the alarm according to the repeat mode
    public void run() {

        // Modes 0 and 5 fire once. Modes 1 and 3 fire every day, 2 every two days and 4 every
        // week. Any other value schedules nothing.
        if (repeat == ToDo.REPEAT_NEVER) {
            am.set(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), pendingIntent);
        } else if (repeat == ToDo.REPEAT_EVERYDAY) {
            // RTC_WAKEUP counts wall-clock milliseconds and wakes the device. The interval is also
            // in milliseconds, so INTERVAL_DAY * 2 gives a 48-hour gap between firings.
            am.setRepeating(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        } else if (repeat == ToDo.REPEAT_EVERY_SECOND_DAY) {
            am.setRepeating(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 2, pendingIntent);
        } else if (repeat == ToDo.REPEAT_SELECTED_DAYS) {
            am.setRepeating(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        } else if (repeat == ToDo.REPEAT_WEEKLY) {
            am.setRepeating(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntent);
        } else if (repeat == ToDo.REPEAT_MONTHLY) {
            am.set(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), pendingIntent);
        }
    }
}
