/*
 * Serializable record of a task; the constructor fills id, name, difficulty and calendar, while
 * the completion flag, the completion date and the two string fields keep their default values.
 */
package com.meldenor.liferpg;

import java.io.Serializable;
import java.util.Calendar;

public class EverydayTask implements Serializable{
	
	private static final long serialVersionUID = 1L;

	public int id;
	public String name;
	public int difficulty;
	public boolean isCompleted;
	public Calendar dateOfComplete;
	public String changeStr;
	public String delStr;
	public Calendar calendar;
	
	
    public EverydayTask(int id, String name, int difficulty, Calendar calendar) {
		this.id = id;
		this.name=name;
		this.difficulty=difficulty;

		this.calendar = calendar;
	}
}
