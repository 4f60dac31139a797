/*
 * A pet reward: a built-in (non-user) achievement that holds the level needed to unlock it and a
 * bonus to gold gained, and builds its description text from both numbers when constructed.
 */
package com.meldenor.liferpg;

import java.io.Serializable;

//класс всех питомцев 
public class AchievePet extends Achieve implements Serializable {
	private static final long serialVersionUID = 1L;
	public int levelRequired; //уровень, требуемый для разблокировки питомца
	public int moneyBonus; //бонус к получаемому золоту
	
	//конструктор
	public AchievePet(int id, String name, int price, String imgSource, int levelRequired, int moneyBonus) {
		super();
		this.id = id;
		this.name = name;
		this.setPrice(price);
		this.imgSource = imgSource;
		this.levelRequired = levelRequired;
		this.moneyBonus = moneyBonus;
		this.isUserAchieve = false;
		// Reads localized strings from the static MainActivity.context, so that context must be
		// set before any pet is built; level 5 and bonus 10 give "5 <lvlRequired>
		// +10<fullMoneyBonusGain>".
		this.description = levelRequired + " " + MainActivity.context.getString(R.string.lvlRequired) 
		                + " +" + moneyBonus + MainActivity.context.getString(R.string.fullMoneyBonusGain); //описание
	}
	
	
	
}
