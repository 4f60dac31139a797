/*
 * Reloads the saved settings when a broadcast arrives. It moves repeating to-dos whose time has
 * passed to a later date, then registers an alarm again through AlarmTask for each item whose time
 * lies in the future. A second pass clears isCompleted on repeating items whose completion belongs
 * to an earlier day, week or month, so they can be done again. Both passes change the loaded
 * Settings object in memory, and nothing happens when loading returns null.
 */
package com.meldenor.liferpg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Settings settings = Settings.load(context, "settings.ser");
        if (settings!=null) {
        for (ToDo todo : settings.todoList) {
            if (todo.calendar != null) {
                //update dates of all repeated items
                if (todo.calendar.before(Calendar.getInstance())) {
                    if ((todo.repeat == ToDo.REPEAT_EVERYDAY) || (todo.repeat == ToDo.REPEAT_SELECTED_DAYS))
                    {
                        // Keeps the time of day and sets the date to today, adding one day if that
                        // moment is already over. For example, 08:00 two days ago, handled at
                        // 10:00, becomes today 08:00 and then tomorrow 08:00. An item set for
                        // 20:00 stays at today 20:00.
                        todo.calendar.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
                        todo.calendar.set(Calendar.DAY_OF_YEAR, Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
                        if (todo.calendar.before(Calendar.getInstance())) {
                            todo.calendar.add(Calendar.DAY_OF_MONTH, 1);
                        }
                    }

                    if (todo.repeat == ToDo.REPEAT_EVERY_SECOND_DAY) {
                        // Starts from today plus two days, then steps two days at a time while
                        // still in the past. count++ <= 200 lets the loop run at most 201 times.
                        todo.calendar.set(Calendar.DAY_OF_YEAR, Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
                        todo.calendar.add(Calendar.DAY_OF_MONTH, 2);
                        int count = 0;
                        while (todo.calendar.before(Calendar.getInstance()) && count++ <= 200) {
                            todo.calendar.add(Calendar.DAY_OF_MONTH, 2);
                        }
                    }

                    if (todo.repeat == ToDo.REPEAT_WEEKLY) {
                        // The date becomes today plus 7 days at the original time, so it falls on
                        // today's weekday. For example, an item from last Wednesday at 09:00,
                        // handled on a Monday, becomes next Monday at 09:00. The loop allows at
                        // most 51 further weeks.
                        todo.calendar.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
                        todo.calendar.set(Calendar.DAY_OF_YEAR, Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
                        todo.calendar.add(Calendar.DAY_OF_MONTH, 7);
                        int count = 0;
                        while (todo.calendar.before(Calendar.getInstance()) && count++ <= 50) {
                            todo.calendar.add(Calendar.DAY_OF_MONTH, 7);
                        }
                    }

                    if (todo.repeat == ToDo.REPEAT_MONTHLY) {
                        // Today plus one month at the original time, then more months while still
                        // past, at most 21.
                        todo.calendar.set(Calendar.DAY_OF_YEAR, Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
                        todo.calendar.add(Calendar.MONTH, 1);
                        int count = 0;
                        while (todo.calendar.before(Calendar.getInstance()) && count++ <= 20) {
                            todo.calendar.add(Calendar.MONTH, 1);
                        }
                    }

                }

                // This check also covers items that were already in the future and were never
                // moved, so their alarms are registered again too. The Calendar reference is read
                // immediately by run.
                if (todo.calendar.after(Calendar.getInstance())) {


                    AlarmTask alarmTask = new AlarmTask(
                            context, todo.calendar, "Life RPG", context.getString(R.string.timeToStart)
                            + ": " + todo.name, todo.id, todo.repeat, todo.repeatDays);
                    alarmTask.run();
                }
            }
        }
//update completion state
        for (ToDo todo : settings.todoList) {
            // Only completed items with a recorded completion date are checked. The repeat mode
            // decides which date field marks a new period.
            if (todo.isCompleted && todo.dateOfComplete != null) {

                switch (todo.repeat) {
                    case ToDo.REPEAT_EVERYDAY: {
                        if (todo.dateOfComplete.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
                            todo.isCompleted = false;
                        }
                        break;

                    }
                    case ToDo.REPEAT_EVERY_SECOND_DAY: {
                        if (todo.dateOfComplete.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
                            if (todo.calendar != null) {
                                // When completion was not today, today's day of year is compared
                                // with the scheduled one. For example, scheduled on day 98 and
                                // checked on day 100 gives 2 > 1, so the schedule moves to day 100
                                // and the item reopens. On day 99 it stays completed.
                                if ((Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - todo.calendar.get(Calendar.DAY_OF_YEAR)) > 1) {
                                    todo.calendar.set(Calendar.DAY_OF_YEAR, todo.calendar.get(Calendar.DAY_OF_YEAR) + 2);
                                    todo.isCompleted = false;
                                }

                            } else {
                                // Without a schedule, the item reopens once two days have passed
                                // since completion. For example, an item done on day 10 reopens
                                // from day 12.
                                if ((Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - todo.dateOfComplete.get(Calendar.DAY_OF_YEAR)) > 1) {
                                    todo.isCompleted = false;
                                }
                            }
                        }
                        break;
                    }
                    case ToDo.REPEAT_SELECTED_DAYS: {
                        if (todo.dateOfComplete.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
                            boolean outOfTimeForCompletion = false;
                            // repeatDays runs from Monday at index 0 to Sunday at index 6.
                            // Short-circuiting means only today's entry is read, so that index
                            // must exist. The item reopens only when today is one of its selected
                            // days and otherwise stays completed.
                            if ((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) && (!todo.repeatDays[0]))
                                outOfTimeForCompletion = true;

                            if ((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) && (!todo.repeatDays[1]))
                                outOfTimeForCompletion = true;

                            if ((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) && (!todo.repeatDays[2]))
                                outOfTimeForCompletion = true;

                            if ((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) && (!todo.repeatDays[3]))
                                outOfTimeForCompletion = true;

                            if ((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) && (!todo.repeatDays[4]))
                                outOfTimeForCompletion = true;

                            if ((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) && (!todo.repeatDays[5]))
                                outOfTimeForCompletion = true;

                            if ((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) && (!todo.repeatDays[6]))
                                outOfTimeForCompletion = true;

                            if (!outOfTimeForCompletion)
                                todo.isCompleted = false;
                        }
                        break;
                    }
                    case ToDo.REPEAT_WEEKLY: {
                        // Weekly items compare only the week number, and monthly items below
                        // compare only the month.
                        if (todo.dateOfComplete.get(Calendar.WEEK_OF_YEAR) != Calendar.getInstance().get(Calendar.WEEK_OF_YEAR)) {
                            todo.isCompleted = false;
                        }
                        break;
                    }
                    case ToDo.REPEAT_MONTHLY: {
                        if (todo.dateOfComplete.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
                            todo.isCompleted = false;
                        }
                        break;
                    }
                    default:
                        break;
                }

            }
        }
    }
    }
}
