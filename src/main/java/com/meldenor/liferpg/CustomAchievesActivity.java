/*
 * Offers a fixed catalogue of 16 reward presets as a checklist and appends the chosen ones to
 * MainActivity.settings.achieveList as Achieve objects. Name, icon asset and price live in
 * parallel arrays indexed by list position. The checked array holds the selection: row taps and
 * checkbox clicks write it, and the adapter reads it back whenever a row is bound, so recycled
 * rows show the right state. The add button skips names already in the list, gives each new entry
 * the next id and saves it, then returns to MainActivity with the achievements tab named in an
 * extra.
 */
package com.meldenor.liferpg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

public class CustomAchievesActivity extends Activity {
	
	/**
	 * Index i is the selection state of achievesName[i]; it outlives row views, which are
	 * recycled.
	 */
	private boolean checked [] = new boolean[16];
	private ArrayAdapter<String> adapter;
	/**
	 * Static, and filled from string resources in onCreate; its entries stay null until that has
	 * run.
	 */
	public static final String achievesName[] = new String [16];
	public static final String IMG_TV = "tv.png";
	public static final String IMG_FOOD = "food.png";
	public static final String IMG_JOYSTICK = "joystick.png";
	public static final String IMG_MEDAL = "medal.png";
	/**
	 * Parallel to achievesName: entry i is the asset icon for name i, so both arrays must keep the
	 * same order and length.
	 */
	public static final String achievesImgSource[] = {IMG_TV, IMG_FOOD, IMG_TV, IMG_JOYSTICK, IMG_MEDAL, IMG_FOOD, IMG_MEDAL, IMG_MEDAL, IMG_MEDAL, IMG_MEDAL, IMG_MEDAL, IMG_MEDAL, IMG_FOOD, IMG_MEDAL, IMG_TV, IMG_MEDAL};
	/**
	 * Price for achievement i, in the same order, passed to the Achieve constructor.
	 */
	public static final int achievesPrice [] = {500,200,600,300,200,1000,200,500,300,300,300,150,300,300,200,200};

	
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		setContentView (R.layout.custom_achieves);
		
		achievesName[0] = getString(R.string.watch1ep);
		achievesName[1] = getString(R.string.eatTasy);
		achievesName[2] = getString(R.string.goCinema);
		achievesName[3] = getString(R.string.playGames);
		achievesName[4] = getString(R.string.listenMusic);
		achievesName[5] = getString(R.string.goRestaurant);
		achievesName[6] = getString(R.string.socNetw);
		achievesName[7] = getString(R.string.buySomething);
		achievesName[8] = getString(R.string.massage);
		achievesName[9] = getString(R.string.goSauna);
		achievesName[10] = getString(R.string.goPool);
		achievesName[11] = getString(R.string.nothingFor30m);
		achievesName[12] = getString(R.string.pizza);
		achievesName[13] = getString(R.string.sushi);
		achievesName[14] = getString(R.string.watchShow);
		achievesName[15] = getString(R.string.readBook);
		
		ListView achieveList = (ListView)findViewById(R.id.listViewCustomAchieves);
		// The adapter gets the static name array itself, so row positions line up with the
		// parallel image and price arrays.
		adapter = new CustomAdapter (this, R.id.customAchieveText, achievesName);
		achieveList.setAdapter(adapter);
	
		achieveList.setOnItemClickListener (new AdapterView.OnItemClickListener() {
	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {// Every time click on element of list, its checkbox will be clicked
				// A tap anywhere on the row toggles that row's checkbox and records the new state
				// in checked.
				View v = view;
				if (v == null){
					LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = inflater.inflate (R.layout.custom_list_item, null);
				}
				CheckBox chkCustom = (CheckBox) v.findViewById (R.id.checkBoxCustomAchieve);
				chkCustom.setChecked (!chkCustom.isChecked());
				checked [position] = chkCustom.isChecked();
			}
		
		});
		
		Button buttonAddAchieve = (Button) findViewById (R.id.buttonAddCustomAchieves);
		
		buttonAddAchieve.setOnClickListener (new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean wereChosen = false;
				boolean wereAdded = false;
				for (int i=0; i<achievesName.length; i++) {
					if (checked[i]) {
						wereChosen = true;
						boolean toAdd = true;
						// Duplicates are found by comparing names, so a preset already present
						// under the same text is not added again.
						for (Achieve achieve : MainActivity.settings.achieveList) {
							if (achieve.name.equals(achievesName[i])) {
								toAdd = false;
								break;
							}
						}
						if (toAdd) {
							wereAdded = true;
							int id = 0;
							// New id is the last element's id plus one, or 0 for an empty list;
							// for example, a last id of 7 gives 8.
							if (MainActivity.settings.achieveList.size() != 0)
								id = MainActivity.settings.achieveList.get(MainActivity.settings.achieveList.size()-1).id+1;
							MainActivity.settings.achieveList.add(new Achieve(id, achievesName[i], achievesImgSource[i], achievesPrice[i]));
							// Settings are saved once per added item, not once after the loop.
							Settings.save(CustomAchievesActivity.this.getApplicationContext(), MainActivity.settings);
						}
					}
				}
				// Three outcomes: nothing ticked, everything ticked already present, or at least
				// one added, and only the last leaves the screen.
				if (!wereChosen) {
					Toast.makeText(CustomAchievesActivity.this, getString(R.string.noElemsChosen), Toast.LENGTH_SHORT).show();
				} else {
					if (!wereAdded) {
						Toast.makeText(CustomAchievesActivity.this, getString(R.string.alreadyInList), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(CustomAchievesActivity.this, getString(R.string.elemsWereAdded), Toast.LENGTH_SHORT).show();
						Intent mainActivity = new Intent (getApplicationContext(), MainActivity.class);
						// Passes the achievements tab title under the key tabToGo.
						mainActivity.putExtra("tabToGo", getString(R.string.achievesM));
						mainActivity.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity (mainActivity);
					}
				}
			}
			
		});
		
	}
	
	/**
	 * Binds each catalogue row to its name, icon and stored checkbox state.
	 */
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
			View v = convertView;
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate (R.layout.custom_achives_list_item, null);
			}
			final int itemPosition = position;
			// position indexes both items and achievesImgSource, which works because items is
			// achievesName.
			String o = items [position];
			String imgSource = achievesImgSource[itemPosition];
			TextView tt = (TextView) v.findViewById (R.id.customAchieveText);
			
			if (tt != null) {
				tt.setText (o);
			}
			
			CheckBox checkBox = (CheckBox) v.findViewById (R.id.checkBoxCustomAchieve);
			
			// State is restored from checked on every bind, since a recycled view may carry
			// another row's tick.
			checkBox.setChecked (checked[itemPosition]);
			
			// The listener is replaced on each bind, so it always writes to the position currently
			// shown.
			checkBox.setOnClickListener (new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (((CheckBox)v).isChecked())
						checked[itemPosition] = true;
					else checked[itemPosition] = false;
				}
				
			});
			
			ImageView achieveIcon = (ImageView) v.findViewById (R.id.customAchieveIcon);
			// The icon is decoded from assets again every time a row is bound.
			achieveIcon.setImageDrawable(loadDrawableFromAsset(imgSource));
			
			return v;
		}
		
	}
	
	/**
	 * Opens the named file from the app's assets and returns it as a Drawable, or null if opening
	 * or reading fails.
	 */
	public Drawable loadDrawableFromAsset (String pathImage) {
        Drawable drawable = null;
        try {
            InputStream stream = getAssets().open(pathImage);
            drawable = Drawable.createFromStream(stream, null);
            stream.close();
        }
        catch (IOException e) {

        }
        return drawable;
    }

}
