/*
 * Holds one task that can be saved and restored by serialization: its name, difficulty, priority,
 * due time, completion state and repeat rule. The repeat field holds one of the REPEAT_ constants.
 */
package com.meldenor.liferpg;

import java.io.Serializable;
import java.util.Calendar;

public class ToDo implements Serializable{

	private static final long serialVersionUID = 1L;
	public int id;

	public String name;
	
	public int difficulty;
	public int priority;
	
	public Calendar calendar;
	
	public boolean isCompleted;
	public Calendar dateOfComplete;
	
	public boolean[] repeatDays = new boolean[7];
	public int repeat;
	
	public static final int REPEAT_NEVER = 0;
	public static final int REPEAT_EVERYDAY = 1;
	public static final int REPEAT_EVERY_SECOND_DAY = 2;
	public static final int REPEAT_SELECTED_DAYS = 3;
	public static final int REPEAT_WEEKLY = 4;
	public static final int REPEAT_MONTHLY = 5;

	public ToDo(int id, String name, int difficulty, int priority, int repeat, boolean[] repeatDays, Calendar calendar) {
		this.id = id;
		this.name = name;
		this.difficulty = difficulty;
		this.priority = priority;
		this.calendar = calendar;
		this.repeat = repeat;
		// The caller's array reference replaces the default seven-slot array. isCompleted and
		// dateOfComplete are not set here, so they start as false and null.
		this.repeatDays = repeatDays;
	}
}
