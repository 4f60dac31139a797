/*
 * Supplies the rows of a home-screen collection widget from the task list loaded from
 * "settings.ser". The constructor loads the list and onDataSetChanged reloads it, while getCount
 * and getViewAt read it by position. Each row shows the task name and a repeat icon. It also shows
 * a formatted time, in red for an overdue one-time task, strikes through completed tasks, and
 * attaches a click intent naming the to-do tab.
 */
package com.meldenor.liferpg;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class WidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory {
	private ArrayList<ToDo> todoList = new ArrayList<ToDo>();
	private Context ctxt = null;
	private int appWidgetId;

	public WidgetViewsFactory(Context ctxt, Intent intent) 
	{
		this.ctxt = ctxt;
		appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
		// If the load returns null, the list stays empty and the widget shows zero rows.
		Settings set = Settings.load(ctxt, "settings.ser");
		if(set != null)
		{
			todoList = set.todoList;
		}
	}

	@Override
	public void onCreate() {
		
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public int getCount() {
		return todoList.size();
	}

	@Override
	public RemoteViews getViewAt(int position) {

		RemoteViews row = new RemoteViews(ctxt.getPackageName(),
				R.layout.widget_list_item);
		// A position at or past the list size gets the bare layout with no text set.
		if(position < todoList.size())
		{
			row.setTextViewText(R.id.widgetTask, todoList.get(position).name);
			if(todoList.get(position).repeat == ToDo.REPEAT_NEVER)
			{
				row.setViewVisibility(R.id.repeatImageWidget, View.GONE);
			}else row.setViewVisibility(R.id.repeatImageWidget, View.VISIBLE);
			if(todoList.get(position).calendar!=null)
			{
				if(todoList.get(position).repeat == ToDo.REPEAT_NEVER)
				{
					// overdue one-time tasks are shown in red
					if(todoList.get(position).calendar.before(Calendar.getInstance()))
					{
						row.setTextColor(R.id.taskTimeTV, Color.RED);
					}else
					{
						row.setTextColor(R.id.taskTimeTV, Color.LTGRAY);
					}
					
					
					// Day of year and year are compared, so the same date in another year shows its
					// date.
					if(todoList.get(position).calendar.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
							&& todoList.get(position).calendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR))
					{
						SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
						row.setTextViewText(R.id.taskTimeTV, ctxt.getString(R.string.todayShort) + " " + dateFormat.format(todoList.get(position).calendar.getTime()));
					}else
					{
						SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd HH:mm");
						row.setTextViewText(R.id.taskTimeTV, dateFormat.format(todoList.get(position).calendar.getTime()));
					}
					
				}else
				{
					// Repeating tasks show only the recurring part of the time and are never shown
					// in red. Weekly tasks look like "Mon 09:30" and monthly ones like "09:30 -
					// 15", the day of the month.
					row.setTextColor(R.id.taskTimeTV, Color.LTGRAY);
					SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
					if(todoList.get(position).repeat == ToDo.REPEAT_WEEKLY)
					{
						dateFormat = new SimpleDateFormat("EEE HH:mm");
					}
					if(todoList.get(position).repeat == ToDo.REPEAT_MONTHLY)
					{
						dateFormat = new SimpleDateFormat("HH:mm - dd");
					}
					row.setTextViewText(R.id.taskTimeTV, dateFormat.format(todoList.get(position).calendar.getTime()));
				}
				
			}else
			{
				row.setTextViewText(R.id.taskTimeTV, "");
			}
			
			// completed tasks are struck through
			if(todoList.get(position).isCompleted)
			{
				// setPaintFlags replaces the whole flag set, so anti-aliasing is passed in both
				// branches.
				row.setInt(R.id.widgetTask, "setPaintFlags", Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG );
			}else if(!todoList.get(position).isCompleted)
			{
				row.setInt(R.id.widgetTask, "setPaintFlags", Paint.ANTI_ALIAS_FLAG );
			}
		
			// The intent only carries the tab name, and the task text and the time view share it.
			Intent i = new Intent();
			Bundle extras = new Bundle();
			extras.putString("tabToGo", ctxt.getString(R.string.todoM));

			i.putExtras(extras);
			row.setOnClickFillInIntent(R.id.widgetTask, i);
			row.setOnClickFillInIntent(R.id.taskTimeTV, i);
		}
		return (row);
	}

	@Override
	public RemoteViews getLoadingView() {
		// Returning null lets the widget host use its default loading view.
		return (null);
	}

	@Override
	public int getViewTypeCount() {
		return (1);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they stay stable only while the list order is unchanged.
		return (position);
	}

	@Override
	public boolean hasStableIds() {
		return (true);
	}

	@Override
	public void onDataSetChanged() {
		// A failed load keeps the last list shown.
		Settings set = Settings.load(ctxt, "settings.ser");
		if(set != null)
		{
			todoList = set.todoList;
		}
	}
}
