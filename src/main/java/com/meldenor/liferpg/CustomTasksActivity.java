package com.meldenor.liferpg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class CustomTasksActivity extends Activity {
	/**
	 * One flag per preset, 36 in all, matching the length of tasksName.
	 */
	private boolean checked[] = {false, false, false, false, false, false, false, false, false, false, false, false,
									false, false, false, false, false, false, false, false, false, false, false, false,
									false, false, false, false, false, false, false, false, false, false, false, false};
	private ArrayAdapter<String> adapter;
	/**
	 * Static, and filled in onCreate; its entries stay null until that has run.
	 */
	public static final String tasksName[] = new String[36];
	public static final int DIFFICULTY_EASY = 0;
	public static final int DIFFICULTY_NORMAL = 1;
	public static final int DIFFICULTY_HARD = 2;
	public static final int tasksDifficulty[] = {DIFFICULTY_NORMAL, DIFFICULTY_NORMAL, DIFFICULTY_EASY, DIFFICULTY_HARD,
												 DIFFICULTY_EASY, DIFFICULTY_NORMAL, DIFFICULTY_EASY, DIFFICULTY_EASY,
												 DIFFICULTY_HARD, DIFFICULTY_NORMAL, DIFFICULTY_NORMAL, DIFFICULTY_NORMAL,
												 DIFFICULTY_NORMAL, DIFFICULTY_EASY, DIFFICULTY_NORMAL, DIFFICULTY_NORMAL,
												 DIFFICULTY_HARD, DIFFICULTY_NORMAL, DIFFICULTY_EASY, DIFFICULTY_NORMAL,
												 DIFFICULTY_EASY, DIFFICULTY_NORMAL, DIFFICULTY_NORMAL, DIFFICULTY_NORMAL,
												 DIFFICULTY_NORMAL, DIFFICULTY_HARD, DIFFICULTY_HARD, DIFFICULTY_HARD,
												 DIFFICULTY_HARD, DIFFICULTY_HARD, DIFFICULTY_NORMAL, DIFFICULTY_HARD,
												 DIFFICULTY_NORMAL, DIFFICULTY_HARD, DIFFICULTY_NORMAL, DIFFICULTY_NORMAL};
	public static final int TYPE_HABIT = 0;
	public static final int TYPE_EVERYDAY = 1;
	public static final int tasksType[] = {TYPE_EVERYDAY, TYPE_EVERYDAY, TYPE_HABIT, TYPE_EVERYDAY,
											TYPE_HABIT, TYPE_EVERYDAY, TYPE_EVERYDAY, TYPE_EVERYDAY,
											TYPE_HABIT, TYPE_EVERYDAY, TYPE_EVERYDAY, TYPE_HABIT,
											TYPE_HABIT, TYPE_HABIT, TYPE_EVERYDAY, TYPE_EVERYDAY,
											TYPE_EVERYDAY, TYPE_EVERYDAY, TYPE_HABIT, TYPE_HABIT,
											TYPE_HABIT, TYPE_HABIT, TYPE_HABIT, TYPE_HABIT,
											TYPE_HABIT, TYPE_EVERYDAY, TYPE_EVERYDAY, TYPE_EVERYDAY,
											TYPE_HABIT, TYPE_HABIT, TYPE_HABIT, TYPE_HABIT,
											TYPE_HABIT, TYPE_EVERYDAY, TYPE_EVERYDAY, TYPE_EVERYDAY};
	public static final boolean tasksPositive[] = {true, true, true, true,
													true, true, true, true,
													true, true, true, true,
													true, true, true, true,
													true, true, true, true,
													true, true, true, true,
													true, true, true, true,
													false, false, false, false,
													false, true, true, true};
	
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		setContentView (R.layout.customtasks);
		
		// Falls back to this activity's application context so the string lookups below have a
		// non-null context.
		if (MainActivity.context == null)
			MainActivity.context = this.getApplicationContext();
		
		tasksName[0] = MainActivity.context.getString(R.string.checkVacanciesStr);
		tasksName[1] = MainActivity.context.getString(R.string.emailToEmployersStr);
		tasksName[2] = MainActivity.context.getString(R.string.doExercisesStr);
		tasksName[3] = MainActivity.context.getString(R.string.workoutStr);
		tasksName[4] = MainActivity.context.getString(R.string.walkUpStairsStr);
		tasksName[5] = MainActivity.context.getString(R.string.bedInTimeStr);
		tasksName[6] = MainActivity.context.getString(R.string.waterPlantsStr);
		tasksName[7] = MainActivity.context.getString(R.string.buyFoodStr);
		tasksName[8] = MainActivity.context.getString(R.string.cookFoodStr);
		tasksName[9] = MainActivity.context.getString(R.string.timeWithFriendsStr);
		tasksName[10] = MainActivity.context.getString(R.string.pleaseDearPersonStr);
		tasksName[11] = MainActivity.context.getString(R.string.helpFriendStr);
		tasksName[12] = MainActivity.context.getString(R.string.stayPositiveStr);
		tasksName[13] = MainActivity.context.getString(R.string.understandInterlocutorStr);
		tasksName[14] = MainActivity.context.getString(R.string.readBooksStr);
		tasksName[15] = MainActivity.context.getString(R.string.newWordsStr);
		tasksName[16] = MainActivity.context.getString(R.string.personalProjStr);
		tasksName[17] = MainActivity.context.getString(R.string.attendClassesStr);
		tasksName[18] = MainActivity.context.getString(R.string.takeBreakStr);
		tasksName[19] = MainActivity.context.getString(R.string.activeAtClassesStr);
		tasksName[20] = MainActivity.context.getString(R.string.eatAppleStr);
		tasksName[21] = MainActivity.context.getString(R.string.controlAngerStr);
		tasksName[22] = MainActivity.context.getString(R.string.avoidHubrisStr);
		tasksName[23] = MainActivity.context.getString(R.string.avoidJealousyStr);
		tasksName[24] = MainActivity.context.getString(R.string.notOvereatStr);
		tasksName[25] = MainActivity.context.getString(R.string.limitInternetStr);
		tasksName[26] = MainActivity.context.getString(R.string.limSNStr);
		tasksName[27] = MainActivity.context.getString(R.string.dayWithoutGamblingStr);
		tasksName[28] = MainActivity.context.getString(R.string.smokeStr);
		tasksName[29] = MainActivity.context.getString(R.string.junkFoodStr);
		tasksName[30] = MainActivity.context.getString(R.string.sodaStr);
		tasksName[31] = MainActivity.context.getString(R.string.alcoholStr);
		tasksName[32] = MainActivity.context.getString(R.string.rudeFriendsStr);
		tasksName[33] = MainActivity.context.getString(R.string.washClothesStr);
		tasksName[34] = MainActivity.context.getString(R.string.ironClothesStr);
		tasksName[35] = MainActivity.context.getString(R.string.cleanRoomStr);
		
		ListView todoList = (ListView)findViewById(R.id.listViewCustom);
		// The adapter receives the static name array, keeping row positions aligned with the
		// parallel arrays.
		adapter = new CustomAdapter (this, R.id.textViewCustom, tasksName);
		todoList.setAdapter(adapter);
	
		todoList.setOnItemClickListener (new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap on the row toggles its checkbox and stores the new state in checked for
				// that position.
				View v = view;
				if (v == null) {
					LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = inflater.inflate (R.layout.custom_list_item, null);
				}
				CheckBox chkCustom = (CheckBox) v.findViewById (R.id.checkBoxCustom);
				chkCustom.setChecked (!chkCustom.isChecked());
				checked [position] = chkCustom.isChecked();
			}
			
		});
		
		Button buttonAddEveryday = (Button) findViewById (R.id.buttonAddCustom);
		buttonAddEveryday.setOnClickListener (new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				boolean wereChosen = false;
				boolean wereAdded = false;
				for (int i = 0; i<tasksName.length; i++) {
					if (checked[i]) {
						wereChosen = true;
						boolean toAdd = true;
						for (Habit habit : MainActivity.settings.habitList) {
							if (habit.name.equals(tasksName[i])) {
								toAdd = false;
								break;
							}
						}
						for (ToDo todoTask : MainActivity.settings.todoList) {
							if (todoTask.name.equals(tasksName[i])) {
								toAdd = false;
								break;
							}
						}
						if (toAdd) {
							wereAdded = true;
							// tasksType holds only 0 or 1, so exactly one of these two branches
							// runs for each preset added.
							if (tasksType[i] == TYPE_HABIT) {
								int id = 0;
								if (MainActivity.settings.habitList.size() != 0)
									id = MainActivity.settings.habitList.get(MainActivity.settings.habitList.size()-1).id+1;
								MainActivity.settings.habitList.add(new Habit(id, tasksName[i], tasksDifficulty[i], tasksPositive[i]));
								Settings.save(CustomTasksActivity.this.getApplicationContext(), MainActivity.settings);
							}
							if (tasksType[i] == TYPE_EVERYDAY) {
								int id = 0;
								if (MainActivity.settings.todoList.size() != 0)
									id = MainActivity.settings.todoList.get(MainActivity.settings.todoList.size()-1).id+1;
								MainActivity.settings.todoList.add(new ToDo(id, tasksName[i], tasksDifficulty[i], Settings.PRIORITY_USUAL, ToDo.REPEAT_EVERYDAY, new boolean[7], null));
								// Settings are saved after each single addition, not once at the
								// end.
								Settings.save(CustomTasksActivity.this.getApplicationContext(), MainActivity.settings);
							}
						}
					}
				}
				// Only the case where something was actually added leaves the screen; the other
				// two just show a toast.
				if (!wereChosen) {
					Toast.makeText(CustomTasksActivity.this, getString(R.string.nothingChosen), Toast.LENGTH_SHORT).show();
				} else {
					if (!wereAdded) {
						Toast.makeText(CustomTasksActivity.this, getString(R.string.alreadyInList), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(CustomTasksActivity.this, getString(R.string.elemsWereAdded), Toast.LENGTH_SHORT).show();
						Intent mainActivity = new Intent (getApplicationContext(), MainActivity.class);
						// Unlike the achievements screen, no tab extra is passed here.
						mainActivity.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity (mainActivity);
					}
				}
			}
			
		});
	}
	
	private class CustomAdapter extends ArrayAdapter<String> {
		
		private String [] items;

		
		public CustomAdapter(Context context, int textViewResourceId,
				String [] items) {
			super (context, textViewResourceId, items);
			this.items = items;
		}
		
		@Override
		public View getView (int position, View convertView, ViewGroup parent)
		{
			// Reuses the recycled row when given one and inflates custom_list_item only when it is
			// null.
			View v = convertView;
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate (R.layout.custom_list_item, null);
			}
			final int itemPosition = position;
			String o = items [position];
			// A null name skips all binding, and the row is returned as it came.
			if (o != null) {
				TextView tt = (TextView) v.findViewById (R.id.textViewCustom);
				
				if (tt != null) {
					tt.setText (o);
				}
				
				CheckBox checkBox = (CheckBox) v.findViewById (R.id.checkBoxCustom);
				// Restored from checked because a recycled row may still show another position's
				// tick.
				checkBox.setChecked (checked[itemPosition]);
				// The listener is set again on every bind so it writes to the position this row
				// now shows.
				checkBox.setOnClickListener (new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (((CheckBox)v).isChecked())
							checked[itemPosition] = true;
						else checked[itemPosition] = false;
					}
					
				});
			}
			return v;
		}
		
	}

}
