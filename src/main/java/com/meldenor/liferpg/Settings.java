/*
 * Keeps the whole player state as one Serializable object: habit, to-do and achievement lists,
 * level, experience, money, equipped gear and pet, plus static tables describing each gear and pet
 * tier. Experience changes go through addExperience, which moves the level up or down against an
 * exponential threshold, shows a toast through MainActivity.context, and appends the next pet to
 * achieveList at fixed levels. The equipped slots feed the bonus and image getters. save writes
 * the object to two private files and then refreshes the widget; load reads one file back and
 * returns null on any failure.
 */
package com.meldenor.liferpg;

import android.content.Context;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class Settings implements Serializable{
	/**
	 * Files written by save carry this id; a field change that breaks compatibility makes
	 * readObject throw InvalidClassException, which load catches and turns into a null result.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * These lists are written out with the object, so every element type must be serializable;
	 * otherwise writeObject throws NotSerializableException and save only prints it.
	 */
	public ArrayList<Habit> habitList = new ArrayList<Habit>();
	public ArrayList<ToDo> todoList = new ArrayList<ToDo>();
	public ArrayList<Achieve> achieveList = new ArrayList<Achieve>();
	public ArrayList<ToDo> archiveTodoList = new ArrayList<ToDo>();
	public ArrayList<Achieve> archiveAchieveList = new ArrayList<Achieve>();
	private String avatarImgSource = "avatarman.png";
	private int level = 1;
	/**
	 * Only setExperience recomputes this value; calls to addExperience alone leave it at its
	 * previous number.
	 */
	private int experienceInPercent;
	private int gold;
	private int silver;
	/**
	 * Money counts in silver units. setMoney splits it into gold and silver, so 1234 becomes 12
	 * gold and 34 silver. setGold and setSilver do not write back into money.
	 */
	private int money;
	private Calendar dateOfLastAppLaunch;
	private float experience;
	/**
	 * Field initializers run in textual order, so level is already 1 here and the threshold starts
	 * at 100. If this field were moved above level, it would see level 0 and compute 100 / 1.285,
	 * about 77.8.
	 */
	private float experienceRequiredForLevelUp = getRequiredExpToLevelUp();
	/**
	 * Defaults to false on a fresh object until setIsNotFirstLaunch is called.
	 */
	private boolean isNotFirstLaunch;
	
	public static final int PRIORITY_USUAL = 0;
	public static final int PRIORITY_HIGH = 1;
	public static final int PRIORITY_TOP = 2;
	
	public static final int REWARD_FOR_EASY_WORK = 30;
	public static final int REWARD_FOR_NORMAL_WORK = 40;
	public static final int REWARD_FOR_HARD_WORK = 50;
	
	public static final int DIFFICULTY_EASY = 0;
	public static final int DIFFICULTY_NORMAL = 1;
	public static final int DIFFICULTY_HARD = 2;
	
	/**
	 * Each item kind has parallel arrays indexed by tier: image path, name, experience bonus and
	 * price at index i describe the same item. Swords and armors have 13 entries per array,
	 * shields 11 and helms 8, so arrays of one kind must keep equal lengths.
	 */
	public static final String[] imgSourceSwords = {"swords/swordLVL1.png", "swords/swordLVL2.png", "swords/swordLVL3.png",
			"swords/swordLVL4.png", "swords/swordLVL5.png", "swords/swordLVL6.png", "swords/swordLVL7.png", "swords/swordLVL8.png",
			"swords/swordLVL9.png", "swords/swordLVL10.png", "swords/swordLVL11.png", "swords/swordLVL12.png", "swords/swordLVL13.png"};
	public static final String[] swordsName = {"swordLvl1", "swordLvl2", "swordLvl3", "swordLvl4", "swordLvl5", "swordLvl6",
		"swordLvl7", "swordLvl8", "swordLvl9", "swordLvl10", "swordLvl11", "swordLvl12", "swordLvl13"};
	public static final int[] swordsExpBonus = {1, 2, 6, 9, 13, 17, 22, 28, 36, 44, 48, 52, 56};
	public static final int[] swordsPrice = {200, 700, 1600, 2300, 3000, 3700, 4500, 5300, 6100, 6900, 8500, 11000, 13000};
	
	public static final String[] imgSourceArmors = {"armors/armorLVL1.png", "armors/armorLVL2.png", "armors/armorLVL3.png",
			"armors/armorLVL4.png", "armors/armorLVL5.png", "armors/armorLVL6.png", "armors/armorLVL7.png", "armors/armorLVL8.png",
			"armors/armorLVL9.png", "armors/armorLVL10.png", "armors/armorLVL11.png", "armors/armorLVL12.png", "armors/armorLVL13.png"};
	public static final String[] armorsName = {"armorLvl1", "armorLvl2", "armorLvl3", "armorLvl4", "armorLvl5", "armorLvl6",
		"armorLvl7", "armorLvl8", "armorLvl9", "armorLvl10", "armorLvl11", "armorLvl12", "armorLvl13"};
	public static final int[] armorsExpBonus = {1, 3, 7, 11, 15, 22, 28, 36, 44, 52, 60, 64, 68};
	public static final int[] armorsPrice = {500, 900, 1800, 2700, 3600, 4500, 5500, 6500, 7500, 8500, 10000, 12000, 14000};
	
	public static final String[] imgSourceShields = {"shields/shieldLVL1.png", "shields/shieldLVL2.png", "shields/shieldLVL3.png",
			"shields/shieldLVL4.png", "shields/shieldLVL5.png", "shields/shieldLVL6.png", "shields/shieldLVL7.png", "shields/shieldLVL8.png",
			"shields/shieldLVL9.png", "shields/shieldLVL10.png", "shields/shieldLVL11.png"};
	public static final String[] shieldsName = {"shieldLvl1", "shieldLvl2", "shieldLvl3", "shieldLvl4", "shieldLvl5", "shieldLvl6",
		"shieldLvl7", "shieldLvl8", "shieldLvl9", "shieldLvl10", "shieldLvl11"};
	public static final int[] shieldsExpBonus = {1, 2, 5, 8, 11, 15, 20, 26, 34, 42, 46};
	public static final int[] shieldsPrice = {400, 700, 1500, 2200, 2900, 3600, 4400, 5200, 6000, 6800, 8000};
	
	public static final String[] imgSourceHelms = {"helms/helmLVL1.png", "helms/helmLVL2.png", "helms/helmLVL3.png",
			"helms/helmLVL4.png", "helms/helmLVL5.png", "helms/helmLVL6.png", "helms/helmLVL7.png", "helms/helmLVL8.png"};
	public static final String[] helmsName = {"helmLvl1", "helmLvl2", "helmLvl3", "helmLvl4", "helmLvl5", "helmLvl6",
		"helmLvl7", "helmLvl8"};
	public static final int[] helmsExpBonus = {2, 5, 8, 11, 15, 20, 26, 30};
	public static final int[] helmsPrice = {700, 1500, 2200, 2900, 3600, 4400, 5300, 7000};
	
	public static final String[] imgSourcePets = {"pets/petGuardianLVL1.png", "pets/petGuardianLVL2.png", 
		"pets/petGuardianLVL3.png", "pets/petGuardianLVL4.png", "pets/petGuardianLVL5.png"};
	public static final String[] petsName = {"dragonLvl1", "dragonLvl2", "dragonLvl3", "dragonLvl4", "dragonLvl5"};
	/**
	 * addExperience compares the new level with these values. Reaching level 5 offers the pet at
	 * index 1, 15 offers index 2, 25 offers index 3 and 35 offers index 4. Level 45 has no branch,
	 * so it adds nothing.
	 */
	public static final int[] petsLevelRequired = {5, 15, 25, 35, 45};
	public static final int[] petsMoneyBonus = {50, 100, 150, 200, 250};
	
	public static final String[] imgSourceGems = {"gems/gemLVL1.png", "gems/gemLVL2.png",
		"gems/gemLVL3.png", "gems/gemLVL4.png", "gems/gemLVL5.png"};
	public static final String[] gemsName = {"gemLvl1", "gemLvl2", "gemLvl3", "gemLvl4", "gemLvl5"};
	public static final int[] gemsExpBonus = {5, 10, 15, 20, 25};
	public static final int[] gemsPrice = {1000, 2000, 4000, 7000, 10000};
		
	/**
	 * A null slot means nothing is equipped. The bonus and image getters below treat null as an
	 * empty slot.
	 */
	public AchieveGear sword;
	public AchieveGear armor;
	public AchieveGear shield;
	public AchieveGear helm;
	public AchieveGear gem;
	public AchievePet pet;
	
	/**
	 * Seeds achieveList with the first tier of each gear kind (ids 0 to 4) and the first pet (id
	 * 5, price 0). The last element's id matters because addExperience derives new pet ids from
	 * it.
	 */
	public Settings()
	{
		achieveList.add(new AchieveGear(0, Settings.swordsName[0], swordsPrice[0], Settings.imgSourceSwords[0], AchieveGear.GEAR_SWORD, 1, Settings.swordsExpBonus[0]));
    	achieveList.add(new AchieveGear(1, Settings.armorsName[0], armorsPrice[0], Settings.imgSourceArmors[0], AchieveGear.GEAR_ARMOR, 1, Settings.armorsExpBonus[0]));
    	achieveList.add(new AchieveGear(2, Settings.shieldsName[0], shieldsPrice[0], Settings.imgSourceShields[0], AchieveGear.GEAR_SHIELD, 1, Settings.shieldsExpBonus[0]));
    	achieveList.add(new AchieveGear(3, Settings.helmsName[0], helmsPrice[0], Settings.imgSourceHelms[0], AchieveGear.GEAR_HELM, 1, Settings.helmsExpBonus[0]));
    	achieveList.add(new AchieveGear(4, Settings.gemsName[0], gemsPrice[0], Settings.imgSourceGems[0], AchieveGear.GEAR_GEM, 1, Settings.gemsExpBonus[0]));
    	achieveList.add(new AchievePet(5, Settings.petsName[0], 0, Settings.imgSourcePets[0], Settings.petsLevelRequired[0], Settings.petsMoneyBonus[0]));
    	this.setDateOfLastAppLaunch(Calendar.getInstance());
	}
	
	 public void setLevel(int level)
	 {
		 this.level = level;
	 }
	 
	 public int getLevel()
	 {
		 return this.level;
	 }
	 
	 public int getMoney()
	 {
		 return this.money;
	 }
	 
	 public void setMoney(int money)
	 {
		 this.money = money;
		 gold = money / 100;
		 silver = money % 100;
	 }

	 public void setGold(int gold)
	 {
		 this.gold = gold;
	 }
	 
	 public int getGold()
	 {
		 return this.gold;
	 }
	 
	 public void setSilver(int silver)
	 {
		 this.silver = silver;
	 }
	 
	 public int getSilver()
	 {
		 return this.silver;
	 }
	 
	 /**
	  * Works as a delta: the difference from the current value goes through addExperience, so
	  * level changes and toasts still happen. Example at level 1 with 50 experience: setting 70
	  * adds 20, giving 70 and a percent of 70.
	  */
	 public void setExperience(float experience)
	 {
		 this.addExperience(experience - this.experience);
		 this.setExperienceInPercent((int)((this.experience / this.experienceRequiredForLevelUp) * 100));
	 }
	 
	 public float getExperience()
	 {
		 return this.experience;
	 }
	 
	 public int getExperienceInPercent()
	 {
		 return this.experienceInPercent;
	 }
	 
	 public void setExperienceInPercent(int experienceInPercent)
	 {
		 this.experienceInPercent = experienceInPercent;
	 }
	 
	 /**
	  * Each call moves at most one level. Positive input can raise the level, and the overflow
	  * above the old threshold carries into the new level. Negative input can lower the level,
	  * borrowing from the lower level's threshold. NaN matches neither branch and leaves the state
	  * unchanged.
	  */
	 public void addExperience(float experience)
	 {
		 if(experience >= 0)
		 {
			if((this.experience + experience) >= this.getRequiredExpToLevelUp())
			{
				// The threshold is read before level++, so this is the old level's requirement.
				// Example: level 1 with 90 experience plus 30 gives 30 - (100 - 90) = 20 at level
				// 2. Overflow larger than the next threshold is not rolled again.
				this.experience = experience - (this.getRequiredExpToLevelUp() - this.experience);
				this.level++;
				// Needs MainActivity.context to be set. Like any Toast, it must run on a thread
				// with a Looper.
				Toast.makeText(MainActivity.context, MainActivity.context.getString(R.string.lvlUp), Toast.LENGTH_LONG).show();
				// Recomputed after the increment: level 2 needs 128.5 and level 3 about 165.1.
				this.experienceRequiredForLevelUp = this.getRequiredExpToLevelUp();
				// Takes the last element's id plus one as the next id. On an empty achieveList,
				// get(-1) throws IndexOutOfBoundsException.
				int idCounter = this.achieveList.get(this.achieveList.size() - 1).id + 1;
				// Reaching a pet's level unlocks the next pet, unless it is already owned or listed
				if(this.level == Settings.petsLevelRequired[0])
				{
					boolean isLocked = false;
					// The next pet is skipped if it is already equipped or already listed. This
					// matters when the level drops below 5 and climbs back, which would otherwise
					// add the same pet twice.
					if(this.pet != null && this.pet.levelRequired == Settings.petsLevelRequired[1])
					{
						isLocked = true;
					}
					else
					{
						for(Achieve ach: this.achieveList)
						{
							// getClass() == requires the exact class, so instances of a subclass
							// of AchievePet would not count as listed.
							if(ach.getClass() == AchievePet.class && ((AchievePet)ach).levelRequired == Settings.petsLevelRequired[1])
							{
								isLocked = true;
								break;
							}
						}
					}
					if(!isLocked)
					{
						this.achieveList.add(new AchievePet(idCounter, Settings.petsName[1], 0, Settings.imgSourcePets[1], Settings.petsLevelRequired[1], Settings.petsMoneyBonus[1]));
					}
				}
				else if(this.level == Settings.petsLevelRequired[1])
				{
					boolean isLocked = false;
					if(this.pet != null && this.pet.levelRequired == Settings.petsLevelRequired[2])
					{
						isLocked = true;
					}
					else
					{
						for(Achieve ach: this.achieveList)
						{
							if(ach.getClass() == AchievePet.class && ((AchievePet)ach).levelRequired == Settings.petsLevelRequired[2])
							{
								isLocked = true;
								break;
							}
						}
					}
					if(!isLocked)
					{
						this.achieveList.add(new AchievePet(idCounter, Settings.petsName[2], 0, Settings.imgSourcePets[2], Settings.petsLevelRequired[2], Settings.petsMoneyBonus[2]));
					}
				}
				else if(this.level == Settings.petsLevelRequired[2])
				{
					boolean isLocked = false;
					if(this.pet != null && this.pet.levelRequired == Settings.petsLevelRequired[3])
					{
						isLocked = true;
					}
					else
					{
						for(Achieve ach: this.achieveList)
						{
							if(ach.getClass() == AchievePet.class && ((AchievePet)ach).levelRequired == Settings.petsLevelRequired[3])
							{
								isLocked = true;
								break;
							}
						}
					}
					if(!isLocked)
					{
						this.achieveList.add(new AchievePet(idCounter, Settings.petsName[3], 0, Settings.imgSourcePets[3], Settings.petsLevelRequired[3], Settings.petsMoneyBonus[3]));
					}
				}
				else if(this.level == Settings.petsLevelRequired[3])
				{
					boolean isLocked = false;
					if(this.pet != null && this.pet.levelRequired == Settings.petsLevelRequired[4])
					{
						isLocked = true;
					}
					else
					{
						for(Achieve ach: this.achieveList)
						{
							if(ach.getClass() == AchievePet.class && ((AchievePet)ach).levelRequired == Settings.petsLevelRequired[4])
							{
								isLocked = true;
								break;
							}
						}
					}
					if(!isLocked)
					{
						this.achieveList.add(new AchievePet(idCounter, Settings.petsName[4], 0, Settings.imgSourcePets[4], Settings.petsLevelRequired[4], Settings.petsMoneyBonus[4]));
					}
				}
			}
			else
			{
				// Below the threshold the gain simply accumulates.
				this.experience += experience;
			}
		 }
		 else if(experience < 0)
		 {
			 // Example: level 3 with 10 experience loses 30. The level becomes 2, the threshold
			 // becomes 128.5 and experience becomes 128.5 - 20 = 108.5. Pets already added are not
			 // removed.
			 if(Math.abs(experience) > this.experience)
			 {
				 if(this.level > 1)
				 {
					 this.level--;
					 Toast.makeText(MainActivity.context, MainActivity.context.getString(R.string.lvlDown), Toast.LENGTH_LONG).show();
					 this.experienceRequiredForLevelUp = this.getRequiredExpToLevelUp();
					 // This line runs after the decrement, so the remainder is taken from the
					 // lower level's full threshold.
					 this.experience = this.getRequiredExpToLevelUp() - (Math.abs(experience) - this.experience);
				 }
				 else if(this.level == 1)
				 {
					 // At level 1 a loss larger than the current experience clamps it to zero
					 // instead of going negative.
					 this.experience = 0f;
				 }
			 }
			 else if(Math.abs(experience) <= this.experience)
			 {
				 this.experience -= Math.abs(experience);
			 }
		 }
	 }
	 
	 public float getExperienceRequiredForLevelUp()
	 {
		 return this.experienceRequiredForLevelUp;
	 }
	 
	 /**
	  * Stores the value as given without using the level formula. The printed figure is
	  * 2^(level-1) * 100, which is 400 at level 3, not the stored value.
	  */
	 public void setExperienceRequiredForLevelUp(int exp)
	 {
		 this.experienceRequiredForLevelUp = exp;
		 System.out.println("ExpForLevelUp " + (int)((Math.pow(2, this.level - 1))) * 100);
	 }
	 
	 public void setAvatarImgSource(String imgSource)
	 {
		 this.avatarImgSource = imgSource;
	 }
	 
	 public String getAvatarImgSource()
	 {
		 return this.avatarImgSource;
	 }
	 
	 public void setIsNotFirstLaunch(boolean value)
	 {
		 this.isNotFirstLaunch = value;
	 }
	 
	 public boolean getIsNotFirstLaunch()
	 {
		 return this.isNotFirstLaunch;
	 }
	 
	 public void setDateOfLastAppLaunch(Calendar date)
	 {
		 this.dateOfLastAppLaunch = date;
	 }
	 
	 public Calendar getDateOfLastAppLaunch()
	 {
		 return this.dateOfLastAppLaunch;
	 }
	 
	 public int getBonusToMoney()
	 {
		 // The money bonus comes from the equipped pet only, or 0 when no pet is equipped.
		 return this.pet != null ? this.pet.moneyBonus : 0;
	 }
	 
	 public int getBonusToExp()
	 {
		 // Sums the experience bonus of the five gear slots, counting an empty slot as 0. A tier-1
		 // sword (1) plus a tier-1 helm (2) gives 3.
		 int swBonus = 0;
		 int shBonus = 0;
		 int arBonus = 0;
		 int hlBonus = 0;
		 int gmBonus = 0;
		 if(this.helm != null)
		 {
			 hlBonus = this.helm.expBonus;
		 }
		 if(this.sword != null)
		 {
			 swBonus = this.sword.expBonus;
		 }
		 if(this.shield != null)
		 {
			 shBonus = this.shield.expBonus;
		 }
		 if(this.armor != null)
		 {
			 arBonus = this.armor.expBonus;
		 }
		 if(this.gem != null)
		 {
			 gmBonus = this.gem.expBonus;
		 }
		 return hlBonus + swBonus + shBonus + arBonus + gmBonus;
	 }
	 
	 public String getSwordBckgImgSource()
	 {
		 // The background getters return the empty background when the slot is filled and the
		 // slot-shaped placeholder when it is empty. The image getters below do the reverse,
		 // returning the item image or the placeholder.
		 return this.sword != null ? "gearBckg/emptyBckg.png" : "gearBckg/swordBckg.png";
	 }
	 
	 public String getGemBckgImgSource()
	 {
		 return this.gem != null ? "gearBckg/emptyBckg.png" : "gearBckg/crstlbckg.png";
	 }
	 
	 public String getArmorBckgImgSource()
	 {
		 return this.armor != null ? "gearBckg/emptyBckg.png" : "gearBckg/armorBckg.png";
	 }
	 
	 public String getShieldBckgImgSource()
	 {
		 return this.shield != null ? "gearBckg/emptyBckg.png" : "gearBckg/shieldBckg.png";
	 }
	 
	 public String getHelmBckgImgSource()
	 {
		 return this.helm != null ? "gearBckg/emptyBckg.png" : "gearBckg/helmBckg.png";
	 }
	 
	 public String getPetImgSource()
	 {
		 // With no pet equipped this returns an empty string, not a placeholder path.
		 return this.pet != null ? this.pet.imgSource : "";
	 }
	 
	 public String getHelmImgSource()
	 {
		 return this.helm != null ? this.helm.imgSource : "gearBckg/helmBckg.png";
	 }
	 
	 public String getSwordImgSource()
	 {
		 return this.sword != null ? this.sword.imgSource : "gearBckg/swordBckg.png";
	 }
	 
	 public String getGemImgSource()
	 {
		 return this.gem != null ? this.gem.imgSource : "gearBckg/crstlbckg.png";
	 }
	 
	 public String getArmorImgSource()
	 {
		 return this.armor != null ? this.armor.imgSource : "gearBckg/armorBckg.png";
	 }
	 
	 public String getShieldImgSource()
	 {
		 return this.shield != null ? this.shield.imgSource : "gearBckg/shieldBckg.png";
	 }
	 
	 private float getRequiredExpToLevelUp()
	 {
		 // The result depends on the current level, so callers read it before or after changing
		 // level on purpose: 100 * 1.285^(level-1).
		 return 100f * (float)Math.pow(1.285, (this.level - 1));
	 }
	
	/**
	 * Writes the same object to two files, each in its own try. A failure on the first write does
	 * not stop the second. Exceptions are printed and not rethrown, so the caller cannot tell
	 * whether either write succeeded.
	 */
	public static void save(Context context, Settings settings)
	{
		FileOutputStream fos = null;
	    ObjectOutputStream os = null;
	    String nameFile = "settings.ser";
	    try 
	    {
	       // MODE_PRIVATE replaces any previous content of the file.
	       fos = context.openFileOutput(nameFile, Context.MODE_PRIVATE);
	       os = new ObjectOutputStream(fos);
	       os.writeObject(settings);
	    } 
	    catch (FileNotFoundException e) 
	    {
	       e.printStackTrace();
	    } 
	    catch (IOException e) 
	    {
	       e.printStackTrace();
	    } 
	    finally 
	    {
	       // Closing the ObjectOutputStream also closes fos, so the second close has nothing left
	       // to do. Both are attempted in case os was never created.
	       if (os != null) 
	       {
	          try 
	          {
	             os.close();
	          } catch (IOException e) 
	          {
	          }
	       }
	       if (fos != null) 
	       {
	          try 
	          {
	             fos.close();
	          } catch (IOException e) 
	          {
	          }
	       }
	    }
	    // The same data is also written to a second file
	    nameFile = "settings2.ser";
	    try 
	    {
	       // The stream variables are reused from the first block and reassigned here before use.
	       fos = context.openFileOutput(nameFile, Context.MODE_PRIVATE);
	       os = new ObjectOutputStream(fos);
	       os.writeObject(settings);
	    } 
	    catch (FileNotFoundException e) 
	    {
	       e.printStackTrace();
	    } 
	    catch (IOException e) 
	    {
	       e.printStackTrace();
	    } 
	    finally 
	    {
	       if (os != null) 
	       {
	          try 
	          {
	             os.close();
	          } catch (IOException e) 
	          {
	          }
	       }
	       if (fos != null) 
	       {
	          try 
	          {
	             fos.close();
	          } catch (IOException e) 
	          {
	          }
	       }
	    }
	    // Runs whether or not the writes succeeded.
	    MainActivity.refreshWidget(context);
	}
	
	/**
	 * The file name is a parameter, so a caller can read either copy written by save. Any missing
	 * file, I/O error or unknown class yields null, and callers must handle that.
	 */
	public static Settings load(Context context, String nameFile)
	{
		Settings settings = null;
		FileInputStream fis = null;
	    ObjectInputStream is = null;
	    try 
	    {
	       fis = context.openFileInput(nameFile);
	       is = new ObjectInputStream(fis);
	       // A ClassCastException is unchecked and not caught here, so a file holding another type
	       // propagates to the caller.
	       settings = (Settings) is.readObject();
	    } catch (FileNotFoundException e) 
	    {
	       e.printStackTrace();
	    } catch (IOException e) 
	    {
	       e.printStackTrace();
	    } catch (ClassNotFoundException e) 
	    {
	       e.printStackTrace();
	    } 
	    finally 
	    {
	       if (is != null) 
	       {
	          try 
	          {
	             is.close();
	          } catch (IOException e) 
	          {
	          }
	       }
	       if (fis != null) 
	       {
	          try 
	          {
	             fis.close();
	          } catch (IOException e) 
	          {
	          }
	       }
	    }
	    // Stays null unless readObject completed and the cast succeeded.
	    return settings;
	}
}
