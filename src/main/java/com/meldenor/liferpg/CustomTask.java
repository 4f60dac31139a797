/*
 * Serializable data record for a task: the constructor sets id, name, difficulty, polarity and
 * type, while the completion and edit fields keep their defaults until assigned.
 */
package com.meldenor.liferpg;

import java.io.Serializable;
import java.util.Date;

public class CustomTask implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public int id;
	public String name;
	public int difficulty;
	public int taskType;
	public boolean isPositive;
	public String changeStr;
	public String delStr;
	public Date dateOfComplete;
	public boolean isCompleted;
	
	public CustomTask (int id, String name, int difficulty, boolean isPositive, int taskType) {
		this.id = id;
		this.name = name;
		this.difficulty = difficulty;
		this.isPositive = isPositive;
		this.taskType = taskType;
	}

}
