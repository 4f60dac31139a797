package com.meldenor.liferpg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;

/**
 * Started by alarms to show a task reminder; it stops itself once the start is handled.
 */
public class NotifyService extends Service {
	
	public static final String INTENT_NOTIFY = "com.meldenor.liferpg.INTENT_NOTIFY";
	
 /**
  * Obtained in onCreate, which the system runs before the first onStartCommand, so
  * showNotification can use it.
  */
 private NotificationManager mNM;
	private String title = "";
	private String message = "";
	private int notificationId;
	private int repeat;
	private boolean[]repeatDays;
 
 @Override
 public void onCreate() {
  Log.i("NotifyService", "onCreate()");
  
		mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
 }
 
 @Override
	 public int onStartCommand(Intent intent, int flags, int startId) {
	     Log.i("LocalService", "Received start id " + startId + ": " + intent);
	     
		 Log.d("SERGANT", "notify service started");
		 
		 // A start without this flag only logs and stops.
		 boolean isNotify = intent.getBooleanExtra(INTENT_NOTIFY, false);
		 
		 if(isNotify) {
			 
			title = intent.getStringExtra("title");
			message = intent.getStringExtra("message");
			notificationId = intent.getIntExtra("notificationId", 0);
			repeat = intent.getIntExtra("repeat", 0);
			repeatDays = intent.getBooleanArrayExtra("repeatDays");
			boolean showNotif = true;
			// Tasks on chosen weekdays: skip the notification on days that are not selected
			if (repeat == ToDo.REPEAT_SELECTED_DAYS) {
				// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, while repeatDays starts on
				// Monday. So Monday (2) reads index 0 and Sunday (1) reads index 6. For these
				// tasks the array must hold seven entries.
				if ((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) && (!repeatDays[0])) showNotif = false;
				else if ((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) && (!repeatDays[1])) showNotif = false;
				else if ((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) && (!repeatDays[2])) showNotif = false;
				else if ((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) && (!repeatDays[3])) showNotif = false;
				else if ((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) && (!repeatDays[4])) showNotif = false;
				else if ((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) && (!repeatDays[5])) showNotif = false;
				else if ((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) && (!repeatDays[6])) showNotif = false;
			}
			
			// Monthly tasks: move the task one month ahead and set the next alarm
			if (repeat == ToDo.REPEAT_MONTHLY) {
    			Settings settings;
    	    	settings = Settings.load(getApplicationContext(), "settings.ser");
    	    	ToDo todoCurrent = null;
    	    	// Linear search for the task whose id equals notificationId; the first match is
    	    	// used.
    	    	for (int i=0;i<settings.todoList.size();i++) {
    	    		if (settings.todoList.get(i).id == notificationId) {
    	    			todoCurrent = settings.todoList.get(i);
    	    			break;
    	    		}
    	    	}
    	    	// Calendar.add clamps the day to the new month's length, so a task on January 31
    	    	// moves to the last day of February.
    	    	todoCurrent.calendar.add(Calendar.MONTH, 1);
    	    	
    	    	// Saved before the alarm is set, so the stored date matches the next alarm.
    	    	Settings.save(getApplicationContext(), settings);
    	    	// The next alarm carries the same id, repeat mode and weekday flags, so the cycle
    	    	// repeats each month.
    	    	AlarmTask monthTask = new AlarmTask(this, todoCurrent.calendar, "Life RPG", getString(R.string.timeToStart) + ": " + todoCurrent.name, notificationId, repeat, repeatDays);
    	    	monthTask.run();
    			Log.d("SERGANT", "monthly alarm has been set");
    		}
			
			if (showNotif) showNotification();
		 }
		 else {
				Log.d("SERGANT", "notify service (INTENT_NOTIFY, false)");
		}

	 stopSelf();
	 // With START_NOT_STICKY, if the process is killed the system does not recreate the service
	 // with a null intent.
	 return Service.START_NOT_STICKY;
	 }
 
 
 private final IBinder mBinder = new ServiceBinder();
 /**
  * Binding only hands back this service object.
  */
 public class ServiceBinder extends Binder {
  NotifyService getService() { 
   return NotifyService.this;
  }
 }
 
 @Override
 public IBinder onBind(Intent intent) {
  return mBinder;
 }

 /**
  * Create and display a notification
  */
 private void showNotification() {
	 
	Intent notificationIntent = new Intent(this, MainActivity.class);
	notificationIntent.putExtra("tabToGo", getString(R.string.todoM));
	
	NotificationCompat.Builder nb = new NotificationCompat.Builder(this)
	    .setSmallIcon(R.drawable.ic_stat_)
	    .setAutoCancel(true)
	    .setTicker(message)
	    .setContentText(message)
	    .setContentIntent(PendingIntent.getActivity(this, notificationId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT))
    	.setWhen(System.currentTimeMillis())
    	.setContentTitle(title)
    	.setDefaults(Notification.DEFAULT_ALL);
	 
   Notification notification = nb.getNotification();
    

   // Posting with the same id replaces an earlier notification for the same task rather than
   // adding a second one.
   mNM.notify(notificationId, notification);
   stopSelf();
 }
}
