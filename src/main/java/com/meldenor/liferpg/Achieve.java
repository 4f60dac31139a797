package com.meldenor.liferpg;

import java.io.Serializable;
import java.util.Calendar;

//Класс достижений. 
public class Achieve implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id; // id достижения
	public String name; // название достижения
	private int price; // полная цена (1 монета - 100 копеек)
	private int gold; // целые монеты цены
	private int silver; // копейки цены
	public String imgSource; // ссылка на используемое изображение
	public boolean isUserAchieve; //является ли пользовательским достижением
	public Calendar calendar;
	public String description;
	
	public String changeStr;
	public String delStr;

	//возвращает полную стоимость достижения
	public int getPrice() {
		return price;
	}
	//устанавливает полную стоимость достижения и цену в монетах и копейках (на основе полной)
	public void setPrice(int price) {
		// gold and silver are derived only here, so price must always be set through this method
		// to keep the three fields in step.
		this.price = price;
		// Example: 250 gives gold 2 and silver 50. A negative price makes both parts negative,
		// because int division and remainder truncate toward zero.
		this.gold = price / 100;
		this.silver = price % 100;
	}
	//возвращает цену в монетах
	public int getGold() {
		return gold;
	}

	//возвращает цену в копейках
	public int getSilver() {
		return silver;
	}

	public Achieve() {
		super();
	}
	
	//конструктор класс, устанавливаем все поля 
	public Achieve(int id, String name, String imgSource,
			int price) {
		super();
		this.id = id;
		this.name = name;
		this.setPrice(price);
		this.imgSource = imgSource;
		// Achievements built through this constructor count as user ones. The gear and pet
		// subclasses clear this flag.
		this.isUserAchieve = true;
		description = ""; //подробное описание пустое
	}
	
	

}
