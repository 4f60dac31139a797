/*
 * Draws the home-screen widget for the saved to-do list. Before Honeycomb it fills five fixed rows
 * per page. The next and previous buttons send broadcasts carrying change5x, onReceive shifts the
 * static page index and rebroadcasts an update for every widget id, and onUpdate reloads the list
 * from settings.ser, clamps the page and redraws. From Honeycomb on, onUpdate binds the list view
 * to WidgetService and asks it to reload. Both paths link the icon to MainActivity and the add
 * button to AddToDoActivity.
 */
package com.meldenor.liferpg;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class MyWidget extends AppWidgetProvider {

	final String LOG_TAG = "myLogs";
	public static String EXTRA_WORD="com.meldenor.liferpg.WORD";
	/**
	 * Page index for the five-row layout. It is static because the system creates a new receiver
	 * object for each broadcast, so an instance field would reset between the button press and the
	 * redraw.
	 */
	public static int x5position=0;
	/**
	 * Holds the list for the current onUpdate; it stays empty when settings cannot be loaded.
	 */
	private ArrayList <ToDo> todoList = new ArrayList<ToDo>();
	
	@SuppressWarnings("deprecation")
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		
		Log.d(LOG_TAG, "onEnabled");
	}

	@Override
	public void onReceive(Context context, Intent intent){
		super.onReceive(context, intent);
		Log.d("SERGANT", "onReceive called");
		
		// The values -1 and 1 come from the previous and next buttons. The update rebroadcast
		// below carries no change5x, so it falls through and does not move the page again. Bounds
		// are not checked here; onUpdate clamps the page.
		if (intent.getIntExtra("change5x", 0)==-1) {
			x5position-=1;
			Log.d("SERGANT", "From onReceive x5position-- = " + x5position);
			// Rebroadcasts an update naming every instance of this widget, so onUpdate redraws
			// each of them with the new page.
			Intent newintent = new Intent(context, MyWidget.class);
			newintent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		    int[] ids = widgetManager.getAppWidgetIds(new ComponentName(context, MyWidget.class));
		    newintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		    context.sendBroadcast(newintent);
		}
		else if (intent.getIntExtra("change5x", 0)==1) {
				x5position+=1;
				Log.d("SERGANT", "From onReceive x5position++ = " + x5position);
				Intent newintent = new Intent(context, MyWidget.class);
				newintent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
			    int[] ids = widgetManager.getAppWidgetIds(new ComponentName(context, MyWidget.class));
			    newintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
			    context.sendBroadcast(newintent);
		}
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		Log.d("SERGANT", "Widget onUpdate was called");
		Log.d("SERGANT", "From onUpdate x5position = " + x5position);
		
    	Settings settings;
    	settings = Settings.load(context, "settings.ser");
    	if (settings!=null) {
    		todoList = settings.todoList;
    	}
    	
    	
    	
		// Clamps the page to 0..(size-1)/5. With 12 tasks the last page is 11/5 = 2; with an empty
		// list -1/5 truncates to 0, so the page stays 0.
		if (x5position<0) x5position=0;
		if (x5position>(todoList.size()-1)/5) x5position=(todoList.size()-1)/5;
		
		RemoteViews widget = null;
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// Older launchers have no collection widgets, so five fixed rows are filled page by page
			widget = new RemoteViews(context.getPackageName(), R.layout.widget_api_11);
			int currentTaskId = 0;
			int taskTimeId = 0;
			int repeatImgId = 0;
			// Maps row number i to its text, time and repeat-icon view ids, then fills or clears
			// that row.
			for (int i=1;i<=5;i++) {
				if (i==1) {
					currentTaskId = R.id.widgetTask1;
					taskTimeId = R.id.taskTimeTV1;
					repeatImgId = R.id.repeatImage1;
				}
				else if (i==2) {
					currentTaskId = R.id.widgetTask2;
					taskTimeId = R.id.taskTimeTV2;
					repeatImgId = R.id.repeatImage2;
				}
				else if (i==3) {
					currentTaskId = R.id.widgetTask3;
					taskTimeId = R.id.taskTimeTV3;
					repeatImgId = R.id.repeatImage3;
				}
				else if (i==4) {
					currentTaskId = R.id.widgetTask4;
					taskTimeId = R.id.taskTimeTV4;
					repeatImgId = R.id.repeatImage4;
				}
				else if (i==5) {
					currentTaskId = R.id.widgetTask5;
					taskTimeId = R.id.taskTimeTV5;
					repeatImgId = R.id.repeatImage5;
				}
				// Row i of page p shows list entry 5p+i-1. With 12 tasks on page 2, rows 1 and 2
				// show entries 10 and 11, and rows 3 to 5 are cleared.
				if (5*x5position+i<=todoList.size()) {
					if (todoList.get(i-1+x5position*5).getClass() == ToDo.class) {
						widget.setTextViewText(currentTaskId, todoList.get(i-1+x5position*5).name);
						// Sets the paint flags to anti-aliasing alone, which drops any other flag,
						// such as strike-through, left on the view.
						widget.setInt(currentTaskId, "setPaintFlags", Paint.ANTI_ALIAS_FLAG);
						if (todoList.get(i-1+x5position*5).repeat == ToDo.REPEAT_NEVER) {
							widget.setViewVisibility(repeatImgId, View.GONE);
						}
						else {
							widget.setViewVisibility(repeatImgId, View.VISIBLE);
						}
						
						// Tasks without a calendar get an empty time. One-off tasks turn red once
						// their time has passed; they show the today label with HH:mm when the
						// date falls on the current day and year, and month, day and time
						// otherwise.
						if (todoList.get(i-1+x5position*5).calendar != null) {
							if (todoList.get(i-1+x5position*5).repeat == ToDo.REPEAT_NEVER) {
								if (todoList.get(i-1+x5position*5).calendar.before(Calendar.getInstance())) {
									widget.setTextColor(taskTimeId, Color.RED);
								}
								else widget.setTextColor(taskTimeId, Color.LTGRAY);
								if (todoList.get(i-1+x5position*5).calendar.get(Calendar.DAY_OF_YEAR)==Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
										&& todoList.get(i-1+x5position*5).calendar.get(Calendar.YEAR)==Calendar.getInstance().get(Calendar.YEAR)) {
									SimpleDateFormat sdf = new SimpleDateFormat ("HH:mm");
					 				widget.setTextViewText(taskTimeId, context.getString(R.string.todayShort) + " " + sdf.format(todoList.get(i-1+x5position*5).calendar.getTime()));
								}
								else {
									SimpleDateFormat sdf = new SimpleDateFormat ("MMM dd HH:mm");
					 				widget.setTextViewText(taskTimeId, sdf.format(todoList.get(i-1+x5position*5).calendar.getTime()));
								}
							}
							else {
								// Repeating tasks stay grey and show the time of day; weekly tasks
								// add the weekday name, and monthly tasks append the day of month,
								// as in 09:30 - 15.
								widget.setTextColor(taskTimeId, Color.LTGRAY);
								SimpleDateFormat sdf = new SimpleDateFormat ("HH:mm");
								if (todoList.get(i-1+x5position*5).repeat == ToDo.REPEAT_WEEKLY) sdf = new SimpleDateFormat ("EEE HH:mm");
								if (todoList.get(i-1+x5position*5).repeat == ToDo.REPEAT_MONTHLY) sdf = new SimpleDateFormat ("HH:mm - dd");
				 				widget.setTextViewText(taskTimeId, sdf.format(todoList.get(i-1+x5position*5).calendar.getTime()));
							}
						}
						else widget.setTextViewText(taskTimeId, "");
						
						// Tapping a row opens MainActivity on the to-do tab; request code i keeps
						// the five rows' PendingIntents separate.
						Intent clickIntent = new Intent(context, MainActivity.class);
		                clickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                clickIntent.putExtra("tabToGo", context.getString(R.string.todoM));
		                PendingIntent clickPI = PendingIntent
		                        .getActivity(context, i, clickIntent,
		                                PendingIntent.FLAG_CANCEL_CURRENT);
		                widget.setOnClickPendingIntent(currentTaskId, clickPI);
					}
				}
				else {
					widget.setTextViewText(currentTaskId, "");
					widget.setTextViewText(taskTimeId, "");
					widget.setViewVisibility(repeatImgId, View.GONE);
				}
			}
			
	        // Request codes are offset from each widget id by 1001, 1002, 1100 and 1200, so the
	        // icon, add, next and previous intents of each widget stay distinct.
	        for (int i = 0; i < appWidgetIds.length; i++) {
	        	
				Intent configIntent = new Intent(context, MainActivity.class);
				PendingIntent pIntent = PendingIntent.getActivity(context, appWidgetIds[i] + 1001, configIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				widget.setOnClickPendingIntent(R.id.iconWidget_API_11, pIntent);
				
				Intent addIntent = new Intent(context, AddToDoActivity.class);
				pIntent = PendingIntent.getActivity(context, appWidgetIds[i] + 1002, addIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				widget.setOnClickPendingIntent(R.id.addImg_API_11, pIntent);
				
				// The next and previous buttons broadcast back to this provider with change5x set
				// to 1 or -1, which onReceive turns into a page change.
				Intent active = new Intent(context, MyWidget.class); 
				active.setAction("ActionReceiverWidget");
				active.putExtra("change5x", 1);
	                PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, appWidgetIds[i]+1100, active, PendingIntent.FLAG_CANCEL_CURRENT); 
	                widget.setOnClickPendingIntent(R.id.buttonWidgetNext, actionPendingIntent);
				
				active = new Intent(context, MyWidget.class); 
				active.setAction("ActionReceiverWidget");
				active.putExtra("change5x", -1);
	                actionPendingIntent = PendingIntent.getBroadcast(context, appWidgetIds[i]+1200, active, PendingIntent.FLAG_CANCEL_CURRENT); 
	                widget.setOnClickPendingIntent(R.id.buttonWidgetPrev, actionPendingIntent);
			}
			
		} 
		else { 
		
		widget = new RemoteViews(context.getPackageName(), R.layout.widget);
		
        for (int i = 0; i < appWidgetIds.length; i++) {
        	
        	Log.d("SERGANT", "Widget appWidgetIds - " + appWidgetIds[i]);
        	
            Intent svcIntent = new Intent(context, WidgetService.class);
            
            svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            
            // Intent equality ignores extras, so the widget id is also encoded into the data URI;
            // otherwise every widget would be bound to the same service intent.
            svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
 
            widget.setRemoteAdapter(appWidgetIds[i], R.id.tasksList, svcIntent);
            

            // One PendingIntent template per widget id serves taps on the list items, opening
            // MainActivity.
            Intent clickIntent = new Intent(context, MainActivity.class);
                clickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent clickPI = PendingIntent
                        .getActivity(context, appWidgetIds[i], clickIntent,
                                PendingIntent.FLAG_CANCEL_CURRENT);
                widget.setPendingIntentTemplate(R.id.tasksList, clickPI);
			
            Intent configIntent = new Intent(context, MainActivity.class);
			PendingIntent pIntent = PendingIntent.getActivity(context, appWidgetIds[i] + 1001, configIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			widget.setOnClickPendingIntent(R.id.iconWidget, pIntent);
			
			Intent addIntent = new Intent(context, AddToDoActivity.class);
			pIntent = PendingIntent.getActivity(context, appWidgetIds[i] + 1002, addIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			widget.setOnClickPendingIntent(R.id.addImg, pIntent);
			
            // Asks the list's adapter to reload, so a changed to-do list shows up without
            // recreating the service.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds[i], R.id.tasksList);
        }
		}
        for (int i = 0; i < appWidgetIds.length; i++) {
        	appWidgetManager.updateAppWidget(appWidgetIds[i], widget);
        }
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		Log.d(LOG_TAG, "onDeleted " + Arrays.toString(appWidgetIds));
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		
		Log.d(LOG_TAG, "onDisabled");
	}

}
