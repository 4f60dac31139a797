package com.meldenor.liferpg;

import java.io.Serializable;

//класс подарков, которые повышают количество получаемого опыта 
public class AchieveGear extends Achieve implements Serializable {
    private static final long serialVersionUID = 1L;
    public int gearType; //тип подарка
    public int expBonus; //бонус опыта
    public int level; // требуемый уровень

    //возможные типы подарков
    public static final int GEAR_SWORD = 0;
    public static final int GEAR_ARMOR = 1;
    public static final int GEAR_SHIELD = 2;
    public static final int GEAR_HELM = 3;
    public static final int GEAR_GEM = 4;

    //конструктор класса подарков
    public AchieveGear(int id, String name, int price, String imgSource, int gearType, int level, int expBonus) {
        super();
        this.id = id;
        this.name = name;
        this.setPrice(price);
        this.imgSource = imgSource;
        this.gearType = gearType;
        this.level = level;
        this.expBonus = expBonus;
        // Gear comes with the game rather than from the user.
        this.isUserAchieve = false;
        // Reads through the static MainActivity.context, which must be set before any gear is
        // built. The text is fixed here and does not follow later changes to expBonus.
        this.description = "+" + expBonus + MainActivity.context.getString(R.string.fullBonusToExp); // описание: сколько принесут экспы
    }

}
