/*
 * Serializable record of a habit; the constructor sets id, name, difficulty and the positive flag,
 * and the two string fields start as null.
 */
package com.meldenor.liferpg;

import java.io.Serializable;

public class Habit implements Serializable{

	private static final long serialVersionUID = 1L;

	public int id;
	public String name;
	public int difficulty;
	public boolean isPositive;
	public String changeStr;
	public String delStr;
	
	public Habit(int id, String name, int difficulty, boolean isPositive) {
		this.id = id;
		this.name=name;
		this.difficulty=difficulty;
		this.isPositive = isPositive;
	}
}
