/*
 * Connects a context to NotifyService and schedules notifications through AlarmTask. doBindService
 * records in isBound whether bindService succeeded. doUnbindService acts only when that flag is
 * set and then clears it, so a second call, or a call after a failed bind, does nothing.
 */
package com.meldenor.liferpg;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.Calendar;

/**
 * Binds the screen that sets reminders to NotifyService and schedules them through AlarmTask.
 */
public class ScheduleClient {

    private final Context context;
    private boolean isBound;

    /** The binding only keeps NotifyService running while the screen is open. */
    private final ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
        }

        public void onServiceDisconnected(ComponentName className) {
        }
    };

    public ScheduleClient(Context context) {
        this.context = context;
    }

    public void doBindService() {
        // BIND_AUTO_CREATE creates the service if it is not already running, so binding alone is
        // enough to bring it up.
        isBound = context.bindService(new Intent(context, NotifyService.class), connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Runs an AlarmTask that starts NotifyService at the given time with the given repeat.
     */
    public void setAlarmForNotification(Calendar c, String title, String message, int notificationId, int repeat,
                                        boolean[] repeatDays) {
        // run() is called directly, so the task does its work on the caller's thread before this
        // method returns.
        new AlarmTask(context, c, title, message, notificationId, repeat, repeatDays).run();
    }

    public void doUnbindService() {
        if (isBound) {
            context.unbindService(connection);
            isBound = false;
        }
    }
}
