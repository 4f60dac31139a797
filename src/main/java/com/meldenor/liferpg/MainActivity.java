/*
 * Runs the app's main screen: a four-page pager for the character, habits, to-dos and
 * achievements, all drawn from one static Settings object that every handler reads, changes and
 * saves at once. Tapping list rows grants or takes money and experience, buys gear or swaps pets,
 * and long-pressing a row edits or deletes it through a context menu whose group tells which list
 * was pressed. loadSettingsAndSetEverything must run after the pages and tab indicator exist: it
 * loads or creates Settings, wires page changes to the refresh methods, reopens repeating to-dos,
 * grants a daily bonus and starts a thread that asks a server for an ad id and a message before a
 * banner is added. Completed one-time to-dos are archived and their alarms cancelled on every page
 * change and when the activity stops.
 */
package com.meldenor.liferpg;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.viewpagerindicator.TabPageIndicator;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Implements the ads library's AdListener so the banner built in loadSettingsAndSetEverything
 * reports its events to this activity.
 */
public class MainActivity extends Activity implements AdListener {

    /**
     * Options menu ids, offset from Menu.FIRST; onOptionsItemSelected switches on these values.
     */
    private static final int MENU_ITEM_1 = Menu.FIRST + 1;
    private static final int MENU_ITEM_2 = Menu.FIRST + 2;
    private static final int MENU_ITEM_3 = Menu.FIRST + 3;
    private static final int MENU_ITEM_4 = Menu.FIRST + 4;

    /**
     * Context menu item ids; the same two ids are reused for each list, and the group id tells the
     * lists apart.
     */
    private static final int CM_DELETE_ID = 1;
    private static final int CM_UPDATE_ID = 2;

    /**
     * Context menu group ids, one per list; onCreateContextMenu picks one from the pressed view,
     * so onContextItemSelected knows which sorted list the row position refers to.
     */
    private static final int GROUP_HABIT = 0;
    private static final int GROUP_TODO = 1;
    private static final int GROUP_ACHIEVE = 2;

    /**
     * Application context stored in onCreate; the item dialogs and AchieveAdapter read localized
     * strings through it, so it must be set before any page is refreshed.
     */
    public static Context context;
    private AdView adView;
    /**
     * Static, so once onLeaveApplication clears it, no later instance of this activity in the same
     * process adds a banner.
     */
    public static boolean toShowAdsThisTime = true;

    TabPageIndicator indicator;
    List<View> views;
    /**
     * The one game state shared by every handler and page; loadSettingsAndSetEverything loads it
     * only while it is still null, so a new instance of the activity in the same process reuses
     * it.
     */
    public static Settings settings = null;

    /**
     * Maps a habit id to the time it last earned a reward; it lives only in memory, so the
     * one-minute wait resets when the process ends.
     */
    static HashMap <Integer, Date> habitDateMap = new HashMap<Integer, Date>();
    public static Boolean adClicked = false;
    /**
     * Publisher id handed to the AdView; the background thread replaces it with the first server
     * reply when that reply is not empty.
     */
    public static String idPubl = "YOUR_ADMOB_PUBLISHER_ID";

    static DecimalFormatSymbols dfs = new DecimalFormatSymbols();
    /**
     * The pattern shows at most one decimal digit and no trailing zero, so 12.0 shows as 12 and
     * 12.34 as 12.3; used for the experience figures on the main page.
     */
    static DecimalFormat df = new DecimalFormat("#.#",dfs);

    {
        // An instance initializer: it runs each time the activity is constructed, changes the
        // shared static symbols and hands them to df, which keeps a copy of its own.
        dfs.setDecimalSeparator('.');
        dfs.setGroupingSeparator(' ');
        df.setDecimalFormatSymbols(dfs);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // All four items share order 0, so they appear in the order they are added.
        menu.add(0, MENU_ITEM_1, 0, getString(R.string.about));
        menu.add(0, MENU_ITEM_2, 0, getString(R.string.changeAvatar));
        menu.add(0, MENU_ITEM_3, 0, getString(R.string.rateApp));
        menu.add(0, MENU_ITEM_4, 0, getString(R.string.close));

        return super.onCreateOptionsMenu(menu);
    }    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ITEM_1: {
                startActivity(new Intent(this, AboutActivity.class));
                break;
            }
            case MENU_ITEM_2: {
                startActivity(new Intent(this, ChooseAvatarActivity.class));
                break;
            }
            case MENU_ITEM_4: {
                finish();
                break;
            }
            // Opens the store page for the app; with no app able to handle the market URI the
            // exception is only logged and nothing is shown.
            case MENU_ITEM_3: {
            	
          	  Uri uri = Uri.parse("market://details?id=com.meldenor.liferpg");
          	  Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
          	  try {
          	      startActivity(goToMarket);
          	  } catch (ActivityNotFoundException e) {
	                Log.d("LifeRPG", e.toString());
          	  }
                  break;
            }
            default:
                break;
        }
        // The superclass result is returned for handled items too, rather than a fixed true.
        return super.onOptionsItemSelected(item);
    }	

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);        
        // The list view's id selects the group, so the same two items carry the list's identity
        // into onContextItemSelected.
        switch (v.getId()) {
            case R.id.todoLst:            	
            	menu.add(GROUP_TODO, CM_UPDATE_ID, 0, getString(R.string.changeCM));
            	menu.add(GROUP_TODO, CM_DELETE_ID, 1, getString(R.string.deleteCM));
            	break;
            case R.id.habitsLst: 
            	menu.add(GROUP_HABIT, CM_UPDATE_ID, 0, getString(R.string.changeCM));
            	menu.add(GROUP_HABIT, CM_DELETE_ID, 1, getString(R.string.deleteCM));            	             	
            	break;
            case R.id.achieveLst:
            	
            	menu.add(GROUP_ACHIEVE, CM_UPDATE_ID, 0, getString(R.string.changeCM));
            	menu.add(GROUP_ACHIEVE, CM_DELETE_ID, 1, getString(R.string.deleteCM));
            	break;
            default :
            	break;
        }
	}

	/**
	 * Sorted copies that back the three list adapters; row positions from clicks and context menus
	 * index these, not the lists in settings.
	 */
	ArrayList<Habit> habitListSorted;
    ArrayList<Achieve> achieveListSorted;

    ArrayList<ToDo> todoListSorted;

    @Override
	public boolean onContextItemSelected(MenuItem item) {

        // Stays true for both handled item ids; only other ids fall through to the superclass.
        boolean domenuAction = true;
        if (item.getItemId() == CM_DELETE_ID) 
        {
            
            switch(item.getGroupId())
            {
                case GROUP_HABIT:
                    // The position is the row in habitListSorted; the habit is then removed from
                    // settings.habitList by object, since its index there can differ.
                    AdapterContextMenuInfo acmiHabit = (AdapterContextMenuInfo) item.getMenuInfo();
	            	Toast.makeText(this,getString(R.string.item) + " " + habitListSorted.get(acmiHabit.position).name + " " + getString(R.string.wasDel),Toast.LENGTH_SHORT ).show();

	            	settings.habitList.remove(habitListSorted.get(acmiHabit.position));
                    // The page is rebuilt before saving, so the list drops the row at once; the
                    // save then writes the list without the habit.
                    refreshHabit();
                    Settings.save(MainActivity.this, settings);
                break;
                case GROUP_TODO:
                    AdapterContextMenuInfo acmiToDo = (AdapterContextMenuInfo) item.getMenuInfo();
                    Toast.makeText(this, getString(R.string.item) + " " + todoListSorted.get(acmiToDo.position).name + " " + getString(R.string.wasDel), Toast.LENGTH_SHORT).show();

                    // A PendingIntent for NotifyService with request code equal to the to-do's id
                    // matches the alarm registered for it, so cancelling it stops that reminder
                    // before the to-do is removed.
                    AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                    alarmManager.cancel(PendingIntent.getService(getApplicationContext(), todoListSorted.get(acmiToDo.position).id, new Intent(getApplicationContext(),
                            NotifyService.class),0));
                    Log.d("LifeRPG", "Notification for ToDo has been canceled");

                    settings.todoList.remove(todoListSorted.get(acmiToDo.position));
                    refreshToDo();
                    Settings.save(MainActivity.this, settings);
                break;
                case GROUP_ACHIEVE:
                    AdapterContextMenuInfo acmiAchieve = (AdapterContextMenuInfo) item.getMenuInfo();
                    // Only achievements the user created may be deleted; built-in entries such as
                    // gear offers and pets show a refusal toast and stay in the list.
                    if (achieveListSorted.get(acmiAchieve.position).isUserAchieve) {
                        Toast.makeText(this,getString(R.string.item) + " " + achieveListSorted.get(acmiAchieve.position).name + " " + getString(R.string.wasDel),Toast.LENGTH_SHORT ).show();

                        settings.achieveList.remove(achieveListSorted.get(acmiAchieve.position));
                        refreshAchieve ();
                        Settings.save(MainActivity.this, settings);
                    } else {
                        Toast.makeText(this, getString(R.string.cantDel), Toast.LENGTH_SHORT).show();
                    }
                break;
            }
	    }
		else if (item.getItemId() == CM_UPDATE_ID) {
            switch (item.getGroupId())
            {
                case GROUP_HABIT:
                    AdapterContextMenuInfo acmiHabit = (AdapterContextMenuInfo) item.getMenuInfo();
                    Intent habitActivity = new Intent(getApplicationContext(),AddHabitActivity.class);
                    habitActivity.putExtra("change", true);
                    // The edit screen receives the index in settings.habitList, found with indexOf
                    // on the object from the sorted list, because the two lists are ordered
                    // differently.
                    habitActivity.putExtra("position", settings.habitList.indexOf(habitListSorted.get(acmiHabit.position)));
                    startActivity(habitActivity);
                break;
                case GROUP_TODO:
                    AdapterContextMenuInfo acmiToDo = (AdapterContextMenuInfo) item.getMenuInfo();
                    Intent todoActivity = new Intent(getApplicationContext(),AddToDoActivity.class);
                    todoActivity.putExtra("change", true);
                    todoActivity.putExtra("position", settings.todoList.indexOf(todoListSorted.get(acmiToDo.position)));
                    startActivity(todoActivity);
                break;
                case GROUP_ACHIEVE:
                    AdapterContextMenuInfo acmiAchieve = (AdapterContextMenuInfo) item.getMenuInfo();
                    if (achieveListSorted.get(acmiAchieve.position).isUserAchieve) {
                        Intent achieveActivity = new Intent(getApplicationContext(),AddAchieveActivity.class);
                        achieveActivity.putExtra("change", true);
                        achieveActivity.putExtra("position", settings.achieveList.indexOf(achieveListSorted.get(acmiAchieve.position)));
                        startActivity(achieveActivity);


                    } else {
                        Toast.makeText(this, getString(R.string.cantEdit), Toast.LENGTH_SHORT).show();
                    }
                break;
            }
		}
		else {
        	// Items from other sources are left to the superclass, whose result is returned.
        	domenuAction = super.onContextItemSelected(item);
        }
		return domenuAction;
	}

    /**
     * Rebuilds the to-do page, views index 2: coin counts, button handlers, a priority-sorted list
     * and its tap handler. Each call replaces the previous listeners and adapter.
     */
    private void refreshToDo() {
        final TextView goldTextView = (TextView) views.get(2).findViewById(R.id.textViewGoldCoinsToDo);
        goldTextView.setText(Integer.toString(settings.getGold()));
        final TextView silverTextView = (TextView) views.get(2).findViewById(R.id.textViewSilverCoinsToDo);
        silverTextView.setText(Integer.toString(settings.getSilver()));

        ImageButton menuBtn = (ImageButton)views.get(2).findViewById(R.id.menuBtn);
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOptionsMenu();
            }
        });

        ImageButton archive = (ImageButton)views.get(2).findViewById(R.id.archiveBtn);
        archive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ArchiveToDoActivity.class));
            }
        });

        Button buttonAddToDO = (Button)views.get(2).findViewById(R.id.buttonAddToDo);
        buttonAddToDO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), AddToDoActivity.class));
            }
        });

        todoListSorted = (ArrayList<ToDo>) settings.todoList.clone();
        Collections.sort(todoListSorted, new Comparator<ToDo>() {
            @Override
            public int compare(ToDo lhs, ToDo rhs) {
                int result = 0;
                if(lhs != null && rhs != null) {
                    if (rhs.priority > lhs.priority) {
                        result = 1;
                    }else if (rhs.priority == lhs.priority) {
                        result = 0;
                    }else {
                        result = -1;
                    }
                }
                return result;
            }
        });
        ListView todoList = (ListView)views.get(2).findViewById(R.id.todoLst);
        final ArrayAdapter<ToDo> adapter = new ToDoAdapter(this,R.id.textViewToDo,todoListSorted);
        todoList.setAdapter(adapter);
        todoList.setOnItemClickListener(new OnItemClickListener() {
            String mess;
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                ToDo o = todoListSorted.get(position);
                float sumToAdd = 0, expToAdd;
                // The reward starts at 0 and is replaced only if the difficulty matches one of the
                // three constants, so an unknown difficulty earns nothing.
                if (o.difficulty == Settings.DIFFICULTY_EASY) {
                    sumToAdd=Settings.REWARD_FOR_EASY_WORK;
                }
                if (o.difficulty == Settings.DIFFICULTY_NORMAL) {
                    sumToAdd = Settings.REWARD_FOR_NORMAL_WORK;
                }
                if (o.difficulty == Settings.DIFFICULTY_HARD) {
                    sumToAdd = Settings.REWARD_FOR_HARD_WORK;
                }
                // To-dos pay twice a habit's base reward. Experience is one fifth of that, scaled
                // by the experience bonus percent and by 1.22 per level above 1; the money bonus
                // applies after. With a base of 10, level 3, 10% experience bonus and 20% money
                // bonus: money 20 becomes 24, experience is 4 × 1.1 × 1.4884 ≈ 6.55.
                sumToAdd=sumToAdd*2;
                expToAdd = sumToAdd/5*(1+(float)settings.getBonusToExp()/100)*(float)Math.pow(1.22,settings.getLevel()-1);
                sumToAdd *= 1+(float)settings.getBonusToMoney()/100;
                // Each tap toggles the to-do: a first tap pays out and stamps the completion time,
                // a second tap takes the same amounts back and clears the flag.
                if (!o.isCompleted) {
                    mess = o.name + " " + getString(R.string.isDone) + "\n" + getString(R.string.money) + " +"+Float.toString(sumToAdd)+" "+getString(R.string.experience)+" +"+Float.toString(expToAdd);
                    Toast.makeText(MainActivity.this,mess,Toast.LENGTH_SHORT).show();
                    // The float amounts are cast to int when stored, so 6.55 experience adds 6
                    // while the toast shows the unrounded value.
                    settings.setMoney(settings.getMoney()+(int)sumToAdd);
                    settings.setExperience(settings.getExperience() + (int)expToAdd);

                    o.isCompleted = true;
                    o.dateOfComplete = Calendar.getInstance();
                } else {
                    mess = o.name + " " + getString(R.string.undone) + "\n" + getString(R.string.money) + " -"+Float.toString(sumToAdd)+" "+getString(R.string.experience)+" -"+Float.toString(expToAdd);
                    Toast.makeText(MainActivity.this,mess,Toast.LENGTH_SHORT).show();
                    // The amounts taken back are computed from the current level and bonuses, not
                    // from what was paid when the to-do was completed; dateOfComplete is left as
                    // it was.
                    settings.setMoney(settings.getMoney()-(int)sumToAdd);
                    settings.setExperience(settings.getExperience()-(int)expToAdd);

                    o.isCompleted = false;
                }

                // Redraws the rows so the strike-through follows isCompleted, then refreshes the
                // coin counts and saves.
                adapter.notifyDataSetChanged();
                goldTextView.setText(Integer.toString(settings.getGold()));
                silverTextView.setText(Integer.toString(settings.getSilver()));

                Settings.save(getApplicationContext(), settings);
            }
        });
        // Registering the list lets a long press reach onCreateContextMenu with this list's id.
        this.registerForContextMenu(todoList);
    }

    /**
     * Fills the character page, views index 0: level, experience and its bar, bonuses, coins, the
     * six equipment slots with their info dialogs, and the avatar.
     */
    private void refreshMain() {
        final TextView levelTextView = (TextView) views.get(0).findViewById(R.id.textViewLevel);
        levelTextView.setText(Integer.toString(settings.getLevel()));
        final TextView expTextView = (TextView) views.get(0).findViewById(R.id.textViewExp);
        expTextView.setText(df.format(settings.getExperience()));
        TextView expReqTextView = (TextView) views.get(0).findViewById(R.id.textViewExpReq);
        expReqTextView.setText(df.format(settings.getExperienceRequiredForLevelUp()));
        TextView expBonusTextView = (TextView) views.get(0).findViewById(R.id.textViewExpBonus);
        expBonusTextView.setText(Integer.toString(settings.getBonusToExp()));
        final TextView moneyBonusTextView = (TextView) views.get(0).findViewById(R.id.textViewMoneyBonus);
        moneyBonusTextView.setText(Integer.toString(settings.getBonusToMoney()));
        final TextView goldTextView = (TextView) views.get(0).findViewById(R.id.textViewGoldCoins);
        goldTextView.setText(Integer.toString(settings.getGold()));
        final TextView silverTextView = (TextView) views.get(0).findViewById(R.id.textViewSilverCoins);
        silverTextView.setText(Integer.toString(settings.getSilver()));

        ProgressBar progressBar = (ProgressBar) views.get(0).findViewById(R.id.progressBar);
        progressBar.setProgress(settings.getExperienceInPercent());
        

        ImageView imgViewHelm = (ImageView) views.get(0).findViewById(R.id.imageViewHelm);

        // loadDrawableFromAsset returns null for an asset it cannot open, which leaves the slot
        // without a background or image.
        imgViewHelm.setBackgroundDrawable(loadDrawableFromAsset(settings.getHelmBckgImgSource()));
        imgViewHelm.setImageDrawable(loadDrawableFromAsset(settings.getHelmImgSource()));
        imgViewHelm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty slot shows its placeholder image but opens no dialog.
                if(settings.helm!=null) {
                AlertDialog.Builder alertadd = new AlertDialog.Builder(MainActivity.this);
                LayoutInflater inflater = LayoutInflater.from(MainActivity.this);


                View view = inflater.inflate(R.layout.iteminfo, null);
                ImageView imv = (ImageView)view.findViewById(R.id.equipIV);
                imv.setImageDrawable(loadDrawableFromAsset(settings.getHelmImgSource()));
                TextView equipNameTV = (TextView)view.findViewById(R.id.equipNameTV);
                // Gear levels start at 1 while name arrays start at 0, hence level - 1: a level 3
                // helm shows helmsName[2].
                equipNameTV.setText(Settings.helmsName[settings.helm.level-1]);
                TextView bonusTV = (TextView)view.findViewById(R.id.bonusTV);
                bonusTV.setText("+"+settings.helm.expBonus+context.getString(R.string.fullBonusToExp));

                alertadd.setView(view);
                alertadd.setNeutralButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dlg, int sumthin) {
                                    dlg.dismiss();
                                }
                            });
                alertadd.show();
                }
            }
        });

        ImageView imgViewSword = (ImageView) views.get(0).findViewById(R.id.imageViewSword);

        imgViewSword.setBackgroundDrawable(loadDrawableFromAsset(settings.getSwordBckgImgSource()));
        imgViewSword.setImageDrawable(loadDrawableFromAsset(settings.getSwordImgSource()));
        imgViewSword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(settings.sword!=null) {
                AlertDialog.Builder alertadd = new AlertDialog.Builder(MainActivity.this);
                LayoutInflater inflater = LayoutInflater.from(MainActivity.this);


                View view = inflater.inflate(R.layout.iteminfo, null);
                ImageView imv = (ImageView)view.findViewById(R.id.equipIV);
                imv.setImageDrawable(loadDrawableFromAsset(settings.getSwordImgSource()));
                TextView equipNameTV = (TextView)view.findViewById(R.id.equipNameTV);
                equipNameTV.setText(Settings.swordsName[settings.sword.level-1]);
                TextView bonusTV = (TextView)view.findViewById(R.id.bonusTV);
                bonusTV.setText("+"+settings.sword.expBonus+context.getString(R.string.fullBonusToExp));

                alertadd.setView(view);
                alertadd.setNeutralButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dlg, int sumthin) {
                                    dlg.dismiss();
                                }
                            });
                alertadd.show();
                }
            }
        });
       

        
       
        ImageView imgViewArmor = (ImageView) views.get(0).findViewById(R.id.imageViewArmor);

        imgViewArmor.setBackgroundDrawable(loadDrawableFromAsset(settings.getArmorBckgImgSource()));
        imgViewArmor.setImageDrawable(loadDrawableFromAsset(settings.getArmorImgSource()));
        imgViewArmor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(settings.armor!=null) {
                AlertDialog.Builder alertadd = new AlertDialog.Builder(MainActivity.this);
                LayoutInflater inflater = LayoutInflater.from(MainActivity.this);


                View view = inflater.inflate(R.layout.iteminfo, null);
                ImageView imv = (ImageView)view.findViewById(R.id.equipIV);
                imv.setImageDrawable(loadDrawableFromAsset(settings.getArmorImgSource()));
                TextView equipNameTV = (TextView)view.findViewById(R.id.equipNameTV);
                equipNameTV.setText(Settings.armorsName[settings.armor.level-1]);
                TextView bonusTV = (TextView)view.findViewById(R.id.bonusTV);
                bonusTV.setText("+"+settings.armor.expBonus+context.getString(R.string.fullBonusToExp));

                alertadd.setView(view);
                alertadd.setNeutralButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dlg, int sumthin) {
                                    dlg.dismiss();
                                }
                            });
                alertadd.show();
                }
            }
        });
        
        

        ImageView imgViewShield = (ImageView) views.get(0).findViewById(R.id.imageViewShield);

        imgViewShield.setBackgroundDrawable(loadDrawableFromAsset(settings.getShieldBckgImgSource()));
        imgViewShield.setImageDrawable(loadDrawableFromAsset(settings.getShieldImgSource()));
        imgViewShield.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(settings.shield!=null) {
                AlertDialog.Builder alertadd = new AlertDialog.Builder(MainActivity.this);
                LayoutInflater inflater = LayoutInflater.from(MainActivity.this);


                View view = inflater.inflate(R.layout.iteminfo, null);
                ImageView imv = (ImageView)view.findViewById(R.id.equipIV);
                imv.setImageDrawable(loadDrawableFromAsset(settings.getShieldImgSource()));
                TextView equipNameTV = (TextView)view.findViewById(R.id.equipNameTV);
                equipNameTV.setText(Settings.shieldsName[settings.shield.level-1]);
                TextView bonusTV = (TextView)view.findViewById(R.id.bonusTV);
                bonusTV.setText("+"+settings.shield.expBonus+context.getString(R.string.fullBonusToExp));

                alertadd.setView(view);
                alertadd.setNeutralButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dlg, int sumthin) {
                                    dlg.dismiss();
                                }
                            });
                alertadd.show();
                }
            }
        });
        
        
        

        ImageView imgViewGem = (ImageView) views.get(0).findViewById(R.id.imageViewStone);

        imgViewGem.setBackgroundDrawable(loadDrawableFromAsset(settings.getGemBckgImgSource()));
        imgViewGem.setImageDrawable(loadDrawableFromAsset(settings.getGemImgSource()));
        imgViewGem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(settings.gem!=null) {
                AlertDialog.Builder alertadd = new AlertDialog.Builder(MainActivity.this);
                LayoutInflater inflater = LayoutInflater.from(MainActivity.this);


                View view = inflater.inflate(R.layout.iteminfo, null);
                ImageView imv = (ImageView)view.findViewById(R.id.equipIV);
                imv.setImageDrawable(loadDrawableFromAsset(settings.getGemImgSource()));
                TextView equipNameTV = (TextView)view.findViewById(R.id.equipNameTV);
                equipNameTV.setText(Settings.gemsName[settings.gem.level-1]);
                TextView bonusTV = (TextView)view.findViewById(R.id.bonusTV);
                bonusTV.setText("+"+settings.gem.expBonus+context.getString(R.string.fullBonusToExp));

                alertadd.setView(view);
                alertadd.setNeutralButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dlg, int sumthin) {
                                    dlg.dismiss();
                                }
                            });
                alertadd.show();
                }
            }
        });
       


        ImageView imgViewPet = (ImageView) views.get(0).findViewById(R.id.imageViewPet);

        imgViewPet.setImageDrawable(loadDrawableFromAsset(settings.getPetImgSource()));
        imgViewPet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {          	
            	if(settings.pet!=null){
            		AlertDialog.Builder alertadd = new AlertDialog.Builder(MainActivity.this);
            		LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
            		
            		
            		View view = inflater.inflate(R.layout.iteminfo, null);
            		ImageView imv = (ImageView)view.findViewById(R.id.equipIV);
            		imv.setImageDrawable(loadDrawableFromAsset(settings.getPetImgSource()));
            		TextView equipNameTV = (TextView)view.findViewById(R.id.equipNameTV);
            		// The pet's name index is found by matching its required level against
            		// petsLevelRequired entries 1 to 4; a pet matching entry 0 or none of them
            		// shows petsName[0]. For example, a pet whose requirement equals
            		// petsLevelRequired[2] is named petsName[2].
            		int petLevel=0;
            		if(settings.pet.levelRequired==Settings.petsLevelRequired[1]){
            			petLevel=1;
            		}else if(settings.pet.levelRequired==Settings.petsLevelRequired[2]){
            			petLevel=2;
            		}else if(settings.pet.levelRequired==Settings.petsLevelRequired[3]){
            			petLevel=3;
            		}else if(settings.pet.levelRequired==Settings.petsLevelRequired[4]){
            			petLevel=4;
            		}
            		equipNameTV.setText(Settings.petsName[petLevel]);
            		TextView bonusTV = (TextView)view.findViewById(R.id.bonusTV);
            		bonusTV.setText(" +"+settings.pet.moneyBonus+context.getString(R.string.fullMoneyBonusGain));
                
            		alertadd.setView(view);
            		alertadd.setNeutralButton(getString(R.string.ok),
            				new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dlg, int sumthin) {
            				dlg.dismiss();
            			}
            		});
            		alertadd.show();
                }
            }
        });
        
        // Three avatar sources are known: an uploaded photo kept in the app's private files, or
        // one of two bundled assets. Any other value leaves the avatar view as it is.
        if (settings.getAvatarImgSource().equals("uploadedAvatar.jpg")) {
            ImageView imgViewAvatar = (ImageView) views.get(0).findViewById(R.id.imageViewAvatar);
            String nameFile ="uploadedAvatar.jpg";
			Bitmap obj;
			try {
				// The uploaded avatar is read from internal storage with openFileInput; any
				// failure while opening or decoding is only logged and the avatar view keeps its
				// old image.
				InputStream avatarStream = this.openFileInput(nameFile);
				obj = BitmapFactory.decodeStream(avatarStream);
				avatarStream.close();
	            BitmapDrawable ob = new BitmapDrawable(obj);
	            imgViewAvatar.setImageDrawable(ob);
			} catch (Exception e) {
				Log.d("LifeRPG", "Exception while uploading avatar image");
			}
            
        } else if(settings.getAvatarImgSource().equals("avatarman.png")){
        	ImageView imgViewAvatar = (ImageView) views.get(0).findViewById(R.id.imageViewAvatar);
        	imgViewAvatar.setImageDrawable(loadDrawableFromAsset("avatarman.png"));
        } else if(settings.getAvatarImgSource().equals("avatargirl.png")){
        	ImageView imgViewAvatar = (ImageView) views.get(0).findViewById(R.id.imageViewAvatar);
        	imgViewAvatar.setImageDrawable(loadDrawableFromAsset("avatargirl.png"));
        }
    }



    /**
     * Rebuilds the habits page, views index 1: coins, button handlers, the list with good habits
     * first, and a tap handler that rewards or penalizes at most once a minute per habit.
     */
    private void refreshHabit() {
        final TextView goldTextView = (TextView) views.get(1).findViewById(R.id.textViewGoldCoinsHabit);
        goldTextView.setText(Integer.toString(settings.getGold()));
        final TextView silverTextView = (TextView) views.get(1).findViewById(R.id.textViewSilverCoinsHabit);
        silverTextView.setText(Integer.toString(settings.getSilver()));

        ImageButton menuBtn = (ImageButton)views.get(1).findViewById(R.id.menuBtnHab);
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOptionsMenu();
            }
        });

        Button buttonAddHabit = (Button)views.get(1).findViewById(R.id.buttonAddHabit);
        buttonAddHabit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), AddHabitActivity.class));
            }
        });

        // Good habits are inserted at the front and bad ones appended, so good ones end up in
        // reverse of their stored order: stored [A good, B bad, C good] becomes [C, A, B].
        habitListSorted = new ArrayList<Habit>();
        for(Habit habit : settings.habitList){
            if(habit.isPositive){
                habitListSorted.add(0,habit);
            }
            else {
                habitListSorted.add(habit);
            }
        }
        ListView habitsList = (ListView)views.get(1).findViewById(R.id.habitsLst);
        final ArrayAdapter<Habit> adapter = new HabitAdapter(this, R.id.textViewHabit,habitListSorted);
        habitsList.setAdapter(adapter);
        habitsList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Habit o = habitListSorted.get(position);

                boolean doHabit=false;
                Date now;

                now = new Date();

                // A habit counts only if a minute (60,000 ms) has passed since its last counted
                // tap; a blocked tap does not reset the time. The first tap since the process
                // started always counts.
                if(habitDateMap.containsKey(o.id)) {
                    if(now.getTime()-habitDateMap.get(o.id).getTime()>=1*60*1000) {
                        doHabit=true;
                        habitDateMap.put(o.id, now);
                    }
                }else {
                    habitDateMap.put(o.id, now);
                    doHabit=true;
                }

                if(doHabit){
                    float sumToAdd = 0,expToAdd;
                    if (o.difficulty == Settings.DIFFICULTY_EASY) {
                        sumToAdd=Settings.REWARD_FOR_EASY_WORK;
                    }
                    if (o.difficulty == Settings.DIFFICULTY_NORMAL) {
                        sumToAdd = Settings.REWARD_FOR_NORMAL_WORK;
                    }
                    if (o.difficulty == Settings.DIFFICULTY_HARD) {
                        sumToAdd = Settings.REWARD_FOR_HARD_WORK;
                    }
                    // Unlike to-dos, habits use the base reward undoubled. With a base of 10,
                    // level 3 and 10% experience bonus, experience is 2 × 1.1 × 1.4884 ≈ 3.27; a
                    // 20% money bonus makes the money 12.
                    expToAdd = sumToAdd/5*(1+(float)settings.getBonusToExp()/100)*(float)Math.pow(1.22,settings.getLevel()-1);
                    sumToAdd *= 1+(float)settings.getBonusToMoney()/100;

                    // A bad habit shows the amounts with a minus sign and is then negated, so the
                    // same additions below take money and experience away.
                    if(!o.isPositive) {
                        Toast.makeText(view.getRootView().getContext(),o.name+" "+getString(R.string.isDone)+"\n"+getString(R.string.money)+" -"+sumToAdd+" "+getString(R.string.experience)+" -"+expToAdd,Toast.LENGTH_SHORT).show();
                        sumToAdd = -sumToAdd;
                        expToAdd = -expToAdd;
                    } else if(o.isPositive) {
                        Toast.makeText(view.getRootView().getContext(),o.name+" "+getString(R.string.isDone)+"\n"+getString(R.string.money)+" +"+sumToAdd+" "+getString(R.string.experience)+" +"+expToAdd,Toast.LENGTH_SHORT).show();
                    }

                    // The int cast truncates toward zero, so a penalty of -3.27 experience removes
                    // 3.
                    settings.setMoney(settings.getMoney()+(int)sumToAdd);
                    settings.setExperience(settings.getExperience() + (int)expToAdd);

                    goldTextView.setText(Integer.toString(settings.getGold()));
                    silverTextView.setText(Integer.toString(settings.getSilver()));
                    Settings.save(getApplicationContext(), settings);
                } else {
                    Toast.makeText(view.getRootView().getContext(),getString(R.string.waitMin),Toast.LENGTH_SHORT).show();
                }
            }
        });
        this.registerForContextMenu(habitsList);
    }

    /**
     * Set by each pet tap and read right after it: it turns false only when a confirmation dialog
     * will decide the swap instead.
     */
    private boolean addGuardian;
    /**
     * Rebuilds the achievements page, views index 3: coins, buttons, the regenerated gear offers,
     * the sorted list and a tap handler that swaps pets or buys entries.
     */
    private void refreshAchieve() {
        final TextView goldTextView = (TextView) views.get(3).findViewById(R.id.textViewGoldCoinsAchieve);
        goldTextView.setText(Integer.toString(settings.getGold()));
        final TextView silverTextView = (TextView) views.get(3).findViewById(R.id.textViewSilverCoinsAchieve);
        silverTextView.setText(Integer.toString(settings.getSilver()));
        ImageButton menuBtn = (ImageButton)views.get(3).findViewById(R.id.menuBtnAch);
        ImageButton archive = (ImageButton)views.get(3).findViewById(R.id.archiveBtnAch);
        archive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ArchiveAchieveActivity.class));
            }
        });
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOptionsMenu();
            }
        });

        Button buttonAddAchieve = (Button)views.get(3).findViewById(R.id.buttonAddAchieve);
        buttonAddAchieve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), AddAchieveActivity.class));
            }
        });

        // Built-in entries other than pets are dropped, so the gear offers are rebuilt from the
        // equipped slots on every refresh; user achievements and pets stay in the list.
        Iterator<Achieve> it = settings.achieveList.iterator();
        while(it.hasNext()) {
            Achieve achieve = it.next();
            if(achieve.isUserAchieve==false && achieve.getClass()!=AchievePet.class) {
                it.remove();
            }
        }


        // Each gear type below its top level gets one offer for the next level: level 1 for an
        // empty slot, otherwise the equipped level plus one. The top level is the length of that
        // type's name array, so an armor at that level gets no offer; with armor level 4 equipped,
        // armorsName[4] is offered.
        if(settings.armor==null || settings.armor.level != Settings.armorsName.length) {
            int id=0;
            // A new entry takes the id after the last list entry's, or 0 when the list is empty.
            if(settings.achieveList.size()!=0) {
                id = settings.achieveList.get(settings.achieveList.size()-1).id+1;
            }

            int level = 1;

            if(settings.armor!=null)
                level = settings.armor.level+1;

            settings.achieveList.add(new AchieveGear(id, Settings.armorsName[level-1],
                    Settings.armorsPrice[level-1], Settings.imgSourceArmors[level-1], AchieveGear.GEAR_ARMOR, level, Settings.armorsExpBonus[level-1]));
        }
        if(settings.sword==null || settings.sword.level != Settings.swordsName.length) {
            int id=0;
            if(settings.achieveList.size()!=0) {
                id = settings.achieveList.get(settings.achieveList.size()-1).id+1;
            }

            int level = 1;
            if(settings.sword!=null) {
                level = settings.sword.level+1;
            }
            settings.achieveList.add(new AchieveGear(id, Settings.swordsName[level-1],
                    Settings.swordsPrice[level-1], Settings.imgSourceSwords[level-1], AchieveGear.GEAR_SWORD, level, Settings.swordsExpBonus[level-1]));
        }

        if(settings.helm==null || settings.helm.level != Settings.helmsName.length) {
            int id=0;
            if(settings.achieveList.size()!=0) {
                id = settings.achieveList.get(settings.achieveList.size()-1).id+1;
            }

            int level = 1;

            if(settings.helm!=null) {
                level = settings.helm.level+1;
            }
            settings.achieveList.add(new AchieveGear(id, Settings.helmsName[level-1],
                    Settings.helmsPrice[level-1], Settings.imgSourceHelms[level-1], AchieveGear.GEAR_HELM, level, Settings.helmsExpBonus[level-1]));
        }

        if(settings.gem==null || settings.gem.level  != Settings.gemsName.length) {
            int id=0;
            if(settings.achieveList.size()!=0) {
                id = settings.achieveList.get(settings.achieveList.size()-1).id+1;
            }

            int level = 1;

            if(settings.gem!=null) {
                level = settings.gem.level+1;
            }
            settings.achieveList.add(new AchieveGear(id, Settings.gemsName[level-1],
                    Settings.gemsPrice[level-1], Settings.imgSourceGems[level-1], AchieveGear.GEAR_GEM, level, Settings.gemsExpBonus[level-1]));
        }

        if(settings.shield==null || settings.shield.level != Settings.shieldsName.length) {
            int id=0;
            if(settings.achieveList.size()!=0) {
                id = settings.achieveList.get(settings.achieveList.size()-1).id+1;
            }

            int level = 1;

            if(settings.shield!=null) {
                level = settings.shield.level+1;
            }
            settings.achieveList.add(new AchieveGear(id, Settings.shieldsName[level-1],
                    Settings.shieldsPrice[level-1], Settings.imgSourceShields[level-1], AchieveGear.GEAR_SHIELD, level, Settings.shieldsExpBonus[level-1]));
        }

        // User achievements are inserted at the front, in reverse of their stored order; pets and
        // gear offers follow in list order.
        achieveListSorted = new ArrayList<Achieve>();
        for(Achieve achieve : settings.achieveList){
            if(achieve.isUserAchieve){
                achieveListSorted.add(0,achieve);
            }
            else {
                achieveListSorted.add(achieve);
            }
        }

        ListView achieveList = (ListView)views.get(3).findViewById(R.id.achieveLst);
        final ArrayAdapter<Achieve> adapter = new AchieveAdapter(this, R.id.textView1,achieveListSorted);
        achieveList.setAdapter(adapter);
        achieveList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Achieve o = achieveListSorted.get(position);

                // Pets are not bought: any pet at or below the player's level can be taken as the
                // guardian, and a higher requirement shows a toast.
                if(o.getClass()==AchievePet.class){
                	if(((AchievePet) o).levelRequired<=settings.getLevel()){
                            addGuardian = true;
                			if(settings.pet!=null){
                                // Taking a pet with a lower requirement than the current guardian
                                // asks first; the swap then happens in the dialog's OK handler
                                // instead of below.
                                if(settings.pet.levelRequired>((AchievePet) o).levelRequired){
                                    addGuardian = false;
                                    AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(view.getRootView().getContext());
                                    myAlertDialog.setTitle(getString(R.string.higherLvl));
                                    myAlertDialog.setMessage(getString(R.string.wantToChange));
                                    myAlertDialog.setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The old guardian goes back into the list with the
                                                    // id after the last entry's, the tapped pet becomes
                                                    // the guardian and leaves the list, and the page is
                                                    // rebuilt and saved.
                                                    settings.pet.id = settings.achieveList.get(settings.achieveList.size()-1).id + 1;
                                                    settings.achieveList.add(settings.pet);
                                                    settings.pet = (AchievePet)o;
                                                    settings.achieveList.remove(o);
                                                    refreshAchieve();
                                                    Settings.save(getApplicationContext(), settings);
                                                }
                                            });
                                    myAlertDialog.setNegativeButton(getString(R.string.cancel),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });
                                    myAlertDialog.show();
                                }
                            }
                            // With no guardian, or one whose requirement is not higher, the swap
                            // happens at once without asking.
                            if(addGuardian){
                                if(settings.pet!=null){
                                    settings.pet.id = settings.achieveList.get(settings.achieveList.size()-1).id + 1;
                                    settings.achieveList.add(settings.pet);
                                }
                                settings.pet = (AchievePet)o;
			                    settings.achieveList.remove(o);
                                refreshAchieve();
                                Settings.save(getApplicationContext(), settings);
                            }
                	}else{
                		Toast.makeText(MainActivity.this, getString(R.string.lowLvl), Toast.LENGTH_LONG).show();
                	}
                }else{
                        // Kept as a negative amount so it can be both shown in the toast and added
                        // to the money; buying needs money of at least the price.
                        final int sumToAdd = 0 - o.getPrice();

                        if (settings.getMoney() >= Math.abs(sumToAdd)) {
                            AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(view.getRootView().getContext());
                            myAlertDialog.setTitle(getString(R.string.info));
                            myAlertDialog.setMessage(getString(R.string.toBuyAchieve) + " " + o.name + "?");
                            myAlertDialog.setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            // Buying gear first offers the next level of the same
                                            // type, unless the bought piece is the top level, then
                                            // equips the bought piece in its slot and takes it out
                                            // of the list.
                                            if(o.getClass()==AchieveGear.class) {
                                                int gearType = ((AchieveGear) o).gearType;
                                                // Level of the piece to offer next: buying a level 2
                                                // sword offers level 3, read from swordsName[2] and
                                                // the other sword arrays at index 2.
                                                int level = ((AchieveGear) o).level+1;

                                                if(
                                                        (gearType == AchieveGear.GEAR_HELM && ((AchieveGear) o).level!=Settings.helmsName.length)||
                                                        (gearType == AchieveGear.GEAR_GEM && ((AchieveGear) o).level !=Settings.gemsName.length)||
                                                        (gearType == AchieveGear.GEAR_SWORD && ((AchieveGear) o).level !=Settings.swordsName.length)||
                                                        (gearType == AchieveGear.GEAR_ARMOR && ((AchieveGear) o).level !=Settings.armorsName.length)||
                                                        (gearType == AchieveGear.GEAR_SHIELD && ((AchieveGear) o).level !=Settings.shieldsName.length)
                                                ){
                                                    // Offer the next level of this gear

                                                        String nameOfGearToAdd=null, imgSourceOfGearToAdd=null;
                                                        int priceOfGearToAdd=0, expBonusOfGearToAdd=0;

                                                        if(gearType == AchieveGear.GEAR_SWORD) {
                                                            nameOfGearToAdd=Settings.swordsName[level-1];
                                                            imgSourceOfGearToAdd = Settings.imgSourceSwords[level-1];
                                                            priceOfGearToAdd = Settings.swordsPrice[level-1];
                                                            expBonusOfGearToAdd = Settings.swordsExpBonus[level-1];
                                                        }

                                                        if(gearType == AchieveGear.GEAR_ARMOR) {
                                                            nameOfGearToAdd=Settings.armorsName[level-1];
                                                            imgSourceOfGearToAdd = Settings.imgSourceArmors[level-1];
                                                            priceOfGearToAdd = Settings.armorsPrice[level-1];
                                                            expBonusOfGearToAdd = Settings.armorsExpBonus[level-1];
                                                        }

                                                        if(gearType == AchieveGear.GEAR_SHIELD) {
                                                            nameOfGearToAdd=Settings.shieldsName[level-1];
                                                            imgSourceOfGearToAdd = Settings.imgSourceShields[level-1];
                                                            priceOfGearToAdd = Settings.shieldsPrice[level-1];
                                                            expBonusOfGearToAdd = Settings.shieldsExpBonus[level-1];
                                                        }

                                                        if(gearType == AchieveGear.GEAR_HELM) {
                                                            nameOfGearToAdd=Settings.helmsName[level-1];
                                                            imgSourceOfGearToAdd = Settings.imgSourceHelms[level-1];
                                                            priceOfGearToAdd = Settings.helmsPrice[level-1];
                                                            expBonusOfGearToAdd = Settings.helmsExpBonus[level-1];
                                                        }
                                                        if(gearType == AchieveGear.GEAR_GEM) {
                                                            nameOfGearToAdd=Settings.gemsName[level-1];
                                                            imgSourceOfGearToAdd = Settings.imgSourceGems[level-1];
                                                            priceOfGearToAdd = Settings.gemsPrice[level-1];
                                                            expBonusOfGearToAdd = Settings.gemsExpBonus[level-1];
                                                        }

                                                        // The new offer's id follows the last list entry's,
                                                        // or 0 when the list is empty.
                                                        int id = 0;
                                                        if (settings.achieveList.size() != 0) {
                                                            id = settings.achieveList.get(settings.achieveList.size() - 1).id + 1;
                                                        }

                                                        settings.achieveList.add(new AchieveGear(id, nameOfGearToAdd,
                                                                priceOfGearToAdd, imgSourceOfGearToAdd, gearType, level, expBonusOfGearToAdd));
                                                }

                                                // The bought piece replaces whatever was equipped in
                                                // the slot of its type.
                                                if(gearType == AchieveGear.GEAR_SWORD) {
                                                    settings.sword = (AchieveGear)o;
                                                }
                                                else if(gearType == AchieveGear.GEAR_ARMOR) {
                                                    settings.armor = (AchieveGear)o;
                                                }
                                                else if(gearType == AchieveGear.GEAR_SHIELD) {
                                                    settings.shield = (AchieveGear)o;
                                                }
                                                else if(gearType == AchieveGear.GEAR_HELM) {
                                                    settings.helm = (AchieveGear)o;
                                                }
                                                else if(gearType == AchieveGear.GEAR_GEM) {
                                                    settings.gem = (AchieveGear)o;
                                                }
                                                settings.achieveList.remove(o);
                                            }
                                            // The amount is the negative price as a float, so a
                                            // price of 250 shows as -250.0.
                                            String mess = getString(R.string.youHaveGotAchieve) + " " + o.name + "\n" +getString(R.string.money)+" " +Float.toString(sumToAdd);
                                            Toast.makeText(MainActivity.this,mess,Toast.LENGTH_LONG).show();

                                            // A bought user achievement stays in the list and can
                                            // be bought again; each purchase adds a timestamped
                                            // copy to the archive with the id after the last
                                            // archived one, or 0.
                                            if(o.isUserAchieve) {
                                                int id=0;
                                                if(settings.archiveAchieveList==null){
                                                    settings.archiveAchieveList = new ArrayList<Achieve>();
                                                }else if(settings.archiveAchieveList.size()!=0){
                                                    id = settings.archiveAchieveList.get(settings.archiveAchieveList.size()-1).id + 1;
                                                }
                                                settings.archiveAchieveList.add(new Achieve(id, o.name, o.imgSource, o.getPrice()));
                                                settings.archiveAchieveList.get(settings.archiveAchieveList.size()-1).calendar = Calendar.getInstance();

                                                // The archive keeps at most 100 entries by dropping
                                                // the oldest, at index 0, when one more is added.
                                                if(settings.archiveAchieveList.size()>100){
                                                    settings.archiveAchieveList.remove(0);
                                                }
                                            }

                                            // Money is taken only after OK; the page is then
                                            // rebuilt, which also regenerates the gear offers, and
                                            // the state saved.
                                            settings.setMoney(settings.getMoney() + sumToAdd);

                                            refreshAchieve();
                                            Settings.save(getApplicationContext(), settings);
                                        }
                                    });
                            myAlertDialog.setNegativeButton(getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                            myAlertDialog.show();
                        } else {
                            String mess=getString(R.string.notEnoughMoney);
                            Toast.makeText(MainActivity.this,mess,Toast.LENGTH_LONG).show();
                        }
                }
            }
        });
        this.registerForContextMenu(achieveList);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes getIntent return it instead of the one the activity was
        // started with.
        setIntent(intent);
        // Extras are read as a tab name compared with the localized tab titles; a match moves the
        // pager to habits, to-dos or achievements.
        if(getIntent().getExtras()!=null) {
            String tabToGo =getIntent().getExtras().getString("tabToGo");
            if(tabToGo.equals(getString(R.string.habitsM))) {
                indicator.setCurrentItem(1);
            }else if (tabToGo.equals(getString(R.string.todoM))) {
                indicator.setCurrentItem(2);
            }else if (tabToGo.equals(getString(R.string.achievesM))) {
                indicator.setCurrentItem(3);
            }
        }else {
            // Without extras only the character and habits pages are redrawn; the to-do and
            // achievement pages keep what they show.
            switch(indicator.getmSelectedTabIndex()) {
            case 0:
                refreshMain();
                break;
            case 1:
                refreshHabit();
                break;
            case 2:
                break;
            case 3:
                break;
            }
        }
    }

    /**
     * Looks for the file in the app's private files directory, where Settings.load reads its saved
     * files.
     */
    public boolean fileExistance(String fname){
        File file = getBaseContext().getFileStreamPath(fname);
        return file.exists();
    }
    
    /**
     * Fields written by the background thread in loadSettingsAndSetEverything; both requests there
     * reuse them in turn.
     */
    InputStream replyStream = null;
    StringBuilder sb = null;

    @SuppressWarnings("unchecked")
	public void loadSettingsAndSetEverything() {
        // Fills the localized gear and pet names first, since the refresh methods and achievement
        // rebuild read them from the Settings arrays.
        setStringsToSettingsLists(this);

	    // settings.ser is tried first and settings2.ser only if that fails.
	    if(settings == null) {
            settings = Settings.load(this, "settings.ser");
        }

        if(settings == null) {
            Log.d("LifeRPG", "Loading settings.ser failed");
            settings = Settings.load(this, "settings2.ser");
            // A fresh game is created silently only when neither file exists; if a file exists but
            // cannot be read, the player chooses in the dialog below.
            if(settings==null&&!MainActivity.this.fileExistance("settings.ser")&&!MainActivity.this.fileExistance("settings2.ser")) {
                settings = new Settings();
                Log.d("LifeRPG", "NEW SETTINGS WAS CREATED");
            }
            if(settings == null) {
                Log.d("LifeRPG", "Loading settings2.ser failed");
                AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                alertDialog.setTitle(getString(R.string.errorLoadingSettings));
                alertDialog.setMessage(getString(R.string.tryToLoadAgain));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,getString(R.string.tryBtnTxt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Retry runs the whole method again, which reloads both files and shows
                        // this dialog again if both still fail.
                        loadSettingsAndSetEverything();
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,getString(R.string.startNewGame), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // A new game sets settings before running the method again, so the load
                        // steps are skipped and setup goes on with the fresh state.
                        settings = new Settings();
                        Log.d("LifeRPG", "NEW SETTINGS WAS CREATED(user chosed to)");
                        loadSettingsAndSetEverything();
                    }
                });
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissing the dialog with back closes the activity, since nothing can
                        // be shown without settings.
                        finish();
                    }
                });
                alertDialog.show();
            }
        }

        if(settings != null) {
            // Each page switch first archives completed one-time to-dos and then rebuilds the page
            // being shown, so every page reflects the latest saved state.
            indicator.setOnPageChangeListener(new OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    if(position == 0) {
                        deleteCompletedToDo();
                        refreshMain();
                    }
                    if(position == 1) {
                        deleteCompletedToDo();
                        refreshHabit();
                    }
                    if(position == 2) {
                        deleteCompletedToDo();
                        refreshToDo();
                    }
                    if(position == 3) {
                        deleteCompletedToDo();
                        refreshAchieve();
                    }
                }

                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            // The server is asked on a thread of its own, as Android allows no network access on the
            // main thread; what its replies show is handed back to the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpClient httpclient = new DefaultHttpClient();
                        // The first request's whole reply, with line breaks removed, becomes the
                        // ad publisher id; if the request fails, reading throws and the id is
                        // kept.
                        String httpStr = "https://app-server.example/life-rpg/weather.php";
                        HttpPost httppost = new HttpPost(httpStr);
                        HttpResponse response = httpclient.execute(httppost);
                        HttpEntity entity = response.getEntity();

                        replyStream = entity.getContent();
                    } catch (Exception e) {
                    }

                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(replyStream, "utf-8"), 8);
                        sb = new StringBuilder();

                        String line = "0";
                        while ((line = reader.readLine()) != null) {
                            sb.append(line + "\n");
                        }
                        String result = sb.toString();
                        result = result.replace("\n", "");

                        // An empty reply leaves idPubl as it was.
                        if (!result.equals("")) {
                            idPubl = result;
                        }

                    } catch (Exception e) {

                    } finally {
                        try {
                            replyStream.close();
                        } catch (Exception e) {
                        }
                    }

                    // The id of the last message shown is kept in private preferences, 0 before
                    // any message; it is sent to the server with the language.
                    SharedPreferences prefs = getSharedPreferences("lksettings", Context.MODE_PRIVATE);
                    int lastID = prefs.getInt("lasdid", 0);

                    try {
                        HttpClient httpclient = new DefaultHttpClient();
                        String lang = "en";
                        // The language sent is "en" unless the localized lang resource equals a
                        // fixed marker string, in which case it is "ru".
                        if(getString(R.string.lang).equals("НЕТРОГАЙМЕНЯ")){
                            lang = "ru";
                        }
                        String httpStr = "https://app-server.example/life-rpg/message.php?lang="+lang+"&id="+String.valueOf(lastID);
                        HttpPost httppost = new HttpPost(httpStr);
                        HttpResponse response = httpclient.execute(httppost);
                        HttpEntity entity = response.getEntity();

                        replyStream = entity.getContent();
                    } catch (Exception e) {
                    }
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(
                                replyStream, "utf-8"), 8);
                        sb = new StringBuilder();
                        // The first line is read before the loop; the rest are appended after it
                        // and all line breaks are then removed.
                        sb.append(reader.readLine() + "\n");

                        String line = "0";
                        while ((line = reader.readLine()) != null) {
                            sb.append(line + "\n");
                        }
                        String result = sb.toString();
                        result = result.replace("\n", "");
                        // The reply is split on '#' into a message id and the text: "7#Hello"
                        // shows Hello and stores 7. Nothing happens unless both parts are
                        // non-empty.
                        String[] array = result.split("#");

                        if (!result.equals("")&&!array[1].equals("")&& !array[0].equals("")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A screen closed while the server answered can show no dialog.
                                    if (isFinishing()) {
                                        return;
                                    }
                                    final AlertDialog aDialogToNewPics = new AlertDialog.Builder(MainActivity.this).create();
                                    aDialogToNewPics.setTitle(getString(R.string.alert));
                                    // The dialog cannot be closed with back; only its OK button
                                    // dismisses it.
                                    aDialogToNewPics.setCancelable(false);
                                    aDialogToNewPics.setMessage(array[1]);
                                    aDialogToNewPics.setButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            aDialogToNewPics.dismiss();
                                        }
                                    });
                                    aDialogToNewPics.setIcon(R.drawable.icon);
                                    aDialogToNewPics.show();
                                }
                            });

                            // Storing the id means the next start sends it, so the server is asked
                            // for messages after this one.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("lasdid", Integer.parseInt(array[0]));
                            editor.commit();
                            Log.d("LifeRPGAds", "saved...");
                        }

                    } catch (Exception e) {

                    } finally {
                        try {
                            replyStream.close();
                        } catch (Exception e) {
                        }
                    }

                    // The banner is added after both requests finish, so the AdView gets the id
                    // fetched above; it runs on the main thread because it changes views.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(toShowAdsThisTime){
                                Log.d("LifeRPGAds","ads will show");
                                LinearLayout adsLL = (LinearLayout) findViewById(R.id.adsLL);
                                adView = new AdView(MainActivity.this, AdSize.SMART_BANNER, idPubl);
                                adsLL.addView(adView);
                                adView.loadAd(new AdRequest());
                                adView.setAdListener(MainActivity.this);
                                // The listener is set here, so the ad callbacks below only fire
                                // after adView has been assigned.
                                adView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }).start();

            // Reopens repeating to-dos when their period has passed; it runs only when settings
            // are set up here, not on restart. Only completed to-dos with a completion time are
            // checked.
            for(ToDo todoTask : settings.todoList){
                if(todoTask.isCompleted&&todoTask.dateOfComplete!=null){
                    switch(todoTask.repeat) {
                        case ToDo.REPEAT_NEVER:{
                            // One-time task stays completed
                            break;
                        }
                        // A daily task reopens on any day whose day of year differs from the
                        // completion's.
                        case ToDo.REPEAT_EVERYDAY:{
                            //Repeat every day
                            if(todoTask.dateOfComplete.get(Calendar.DAY_OF_YEAR)!=Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
                                todoTask.isCompleted = false;
                            }
                            break;
                        }
                        case ToDo.REPEAT_EVERY_SECOND_DAY:{
                            //Repeat every second day
                            if(todoTask.dateOfComplete.get(Calendar.DAY_OF_YEAR)!=Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
                            	if(todoTask.calendar!=null) {
                            		// With a due calendar, the task reopens once today is at least
                            		// two days past it, a new year too, and the due date then moves
                            		// forward by two days. For example, due on day 100: on day 101
                            		// nothing changes; on day 102 it reopens and becomes due on
                            		// day 102.
                            		if((dayNumber(Calendar.getInstance()) - dayNumber(todoTask.calendar))>1) {
                                        todoTask.calendar.set(Calendar.DAY_OF_YEAR, todoTask.calendar.get(Calendar.DAY_OF_YEAR)+2 );
                                        todoTask.isCompleted = false;
                                    }
                            	} else if((dayNumber(Calendar.getInstance()) - dayNumber(todoTask.dateOfComplete))>1) {
                                    todoTask.isCompleted = false;
                                }
                            }
                            break;
                        }
                        case ToDo.REPEAT_SELECTED_DAYS:{
                            //Repeat on selected days
                            if(todoTask.dateOfComplete.get(Calendar.DAY_OF_YEAR)!=Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
                                // repeatDays runs Monday at index 0 to Sunday at index 6. The
                                // whole test is true only when today's flag is set, so a task done
                                // on Monday with only Wednesday marked stays done on Tuesday and
                                // reopens on Wednesday.
                                if((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY || todoTask.repeatDays[0]) &&
                                        (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != Calendar.TUESDAY || todoTask.repeatDays[1]) &&
                                        (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY || todoTask.repeatDays[2]) &&
                                        (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != Calendar.THURSDAY || todoTask.repeatDays[3]) &&
                                        (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY || todoTask.repeatDays[4]) &&
                                        (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY || todoTask.repeatDays[5]) &&
                                        (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY || todoTask.repeatDays[6])) {
                                    todoTask.isCompleted = false;
                                }
                            }
                            break;
                        }
                        // Weekly tasks reopen when the week of year differs, so the reset day
                        // follows the locale's first day of the week.
                        case ToDo.REPEAT_WEEKLY:{
                            //Repeat every week
                            if(todoTask.dateOfComplete.get(Calendar.WEEK_OF_YEAR)!=Calendar.getInstance().get(Calendar.WEEK_OF_YEAR)
                                    ) {
                                todoTask.isCompleted = false;
                            }

                            break;
                        }
                        // Monthly tasks reopen when the month differs, so a task done on the 31st
                        // reopens on the 1st.
                        case ToDo.REPEAT_MONTHLY:{
                            //Repeat every month
                            if(todoTask.dateOfComplete.get(Calendar.MONTH)!=Calendar.getInstance().get(Calendar.MONTH)
                                    ) {
                                todoTask.isCompleted = false;
                            }

                            break;
                        }
                    }
                }
            }

            // Daily launch bonus: +100 money the first time the app loads on a new day of the
            // year. The date is updated and saved right away, so the bonus is granted once per
            // day.
            if(settings.getDateOfLastAppLaunch().get(Calendar.DAY_OF_YEAR)!=Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
                Toast.makeText(this, getString(R.string.haveABonus),Toast.LENGTH_LONG).show();
                settings.setMoney(settings.getMoney() + 100);
                settings.setDateOfLastAppLaunch(Calendar.getInstance());
                Settings.save(this, settings);
            }
            // The character page is drawn here because the pager starts on it and no page change
            // has fired yet.
            refreshMain();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar must be removed before setContentView, or the window feature request is
        // refused.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);

        // Set before settings are loaded, because the dialogs and adapters read strings through
        // it.
        context = getApplicationContext();

        LayoutInflater inflater = LayoutInflater.from(this);
        views = new ArrayList<View>();
        View page;

        // The order of the pages fixes the indices the rest of the activity uses: 0 character, 1
        // habits, 2 to-dos, 3 achievements.
        page = inflater.inflate(R.layout.mainpage, null);
        views.add(page);

        page = inflater.inflate(R.layout.habits, null);
        views.add(page);

        page = inflater.inflate(R.layout.todo, null);
        views.add(page);

        page = inflater.inflate(R.layout.achieves, null);
        views.add(page);

        MainPageAdapter adapter = new MainPageAdapter(views);
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);

        indicator = (TabPageIndicator) findViewById(R.id.indicator);

        pager.setAdapter(adapter);

        // The indicator is bound to the pager before loading, because loadSettingsAndSetEverything
        // registers the page listener on it.
        indicator.setViewPager(pager);
        loadSettingsAndSetEverything();
    }

    /**
     * Copies localized names into the static Settings arrays in place, so every holder of those
     * arrays sees them. Each array must be at least as long as the names copied: 13 swords, 13
     * armors, 11 shields, 8 helms, 5 pets and 5 gems.
     */
    public static void setStringsToSettingsLists(Context context) {
        String[] swordsNameNotS = { context.getString(R.string.swordLvl1),
                context.getString(R.string.swordLvl2), context.getString(R.string.swordLvl3),
                context.getString(R.string.swordLvl4), context.getString(R.string.swordLvl5),
                context.getString(R.string.swordLvl6), context.getString(R.string.swordLvl7),
                context.getString(R.string.swordLvl8), context.getString(R.string.swordLvl9),
                context.getString(R.string.swordLvl10),context.getString(R.string.swordLvl11),
                context.getString(R.string.swordLvl12),context.getString(R.string.swordLvl13)};

        String[] armorsNameNotS = { context.getString(R.string.armorLvl1),
                context.getString(R.string.armorLvl2), context.getString(R.string.armorLvl3),
                context.getString(R.string.armorLvl4), context.getString(R.string.armorLvl5),
                context.getString(R.string.armorLvl6), context.getString(R.string.armorLvl7),
                context.getString(R.string.armorLvl8), context.getString(R.string.armorLvl9),
                context.getString(R.string.armorLvl10),context.getString(R.string.armorLvl11),
                context.getString(R.string.armorLvl12),context.getString(R.string.armorLvl13)};

        String[] shieldsNameNotS = { context.getString(R.string.shieldLvl1),
                context.getString(R.string.shieldLvl2), context.getString(R.string.shieldLvl3),
                context.getString(R.string.shieldLvl4), context.getString(R.string.shieldLvl5),
                context.getString(R.string.shieldLvl6), context.getString(R.string.shieldLvl7),
                context.getString(R.string.shieldLvl8), context.getString(R.string.shieldLvl9),
                context.getString(R.string.shieldLvl10),context.getString(R.string.shieldLvl11)};

        String[] helmsNameNotS = { context.getString(R.string.helmLvl1),
                context.getString(R.string.helmLvl2), context.getString(R.string.helmLvl3),
                context.getString(R.string.helmLvl4), context.getString(R.string.helmLvl5),
                context.getString(R.string.helmLvl6), context.getString(R.string.helmLvl7),
                context.getString(R.string.helmLvl8)};

        String[] petsNameNotS = { context.getString(R.string.dragonLvl1),
                context.getString(R.string.dragonLvl2), context.getString(R.string.dragonLvl3),
                context.getString(R.string.dragonLvl4), context.getString(R.string.dragonLvl5)};

        String[] gemsNameNotS = { context.getString(R.string.gemLvl1),
                context.getString(R.string.gemLvl2), context.getString(R.string.gemLvl3),
                context.getString(R.string.gemLvl4), context.getString(R.string.gemLvl5)};

        System.arraycopy(swordsNameNotS, 0,Settings.swordsName,0,swordsNameNotS.length);
        System.arraycopy(armorsNameNotS, 0,Settings.armorsName,0,armorsNameNotS.length);
        System.arraycopy(shieldsNameNotS, 0,Settings.shieldsName,0,shieldsNameNotS.length);
        System.arraycopy(helmsNameNotS, 0,Settings.helmsName,0,helmsNameNotS.length);
        System.arraycopy(petsNameNotS, 0,Settings.petsName,0,petsNameNotS.length);
        System.arraycopy(gemsNameNotS, 0,Settings.gemsName,0,gemsNameNotS.length);
    }

    private static View createTabView(final Context context, final String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(text);
        return view;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Settings stay null while the load-failure dialog is open, so archiving is skipped then.
        if(settings!=null) {
            deleteCompletedToDo();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from another screen rebuilds the page currently shown from the shared
        // settings.
        switch(indicator.getmSelectedTabIndex()){
            case 0:{
                refreshMain();
                break;
            }
            case 1:{
                refreshHabit();
                break;
            }
            case 2:{
                refreshToDo();
                break;
            }
            case 3:{
                refreshAchieve();
                break;
            }
        }
    }

    /**
     * Moves each completed one-time to-do to the archive: its reminder is cancelled, a timestamped
     * copy archived, the to-do removed and the state saved after each one. Repeating to-dos stay,
     * to be reopened at load.
     */
    public void deleteCompletedToDo() {
        Iterator<ToDo> it = settings.todoList.iterator();
        while(it.hasNext()) {
            ToDo temp = it.next();
            if(temp.isCompleted&&temp.repeat==ToDo.REPEAT_NEVER) {
                AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                // Matches the reminder by NotifyService intent and a request code equal to the
                // to-do's id, as when a to-do is deleted from the context menu.
                alarmManager.cancel(PendingIntent.getService(getApplicationContext(), temp.id, new Intent(getApplicationContext(),
                        NotifyService.class),0));
                Log.d("LifeRPG", "Notification for ToDo has been canceled");

                // The copy takes the id after the last archived to-do's, or 0 when the archive is
                // new or empty.
                int id=0;
                if(settings.archiveTodoList==null){
                    settings.archiveTodoList = new ArrayList<ToDo>();
                }else if(settings.archiveTodoList.size()!=0){
                    id = settings.archiveTodoList.get(settings.archiveTodoList.size()-1).id + 1;
                }
                settings.archiveTodoList.add(new ToDo(id, temp.name, temp.difficulty, temp.priority, temp.repeat, temp.repeatDays,
                        Calendar.getInstance()));

                // The to-do archive holds at most 100 entries, dropping the oldest at index 0.
                if(settings.archiveTodoList.size()>100){
                    settings.archiveTodoList.remove(0);
                }

                it.remove();
                Settings.save(getApplicationContext(), settings);
            }
        }
    }

    /**
     * Draws habit rows from the sorted list it was given, reusing recycled row views.
     */
    private class HabitAdapter extends ArrayAdapter<Habit> {
		private ArrayList<Habit> items;
		
		public HabitAdapter(Context context, int textViewResourceId, ArrayList<Habit> items) {
            super(context, textViewResourceId, items);
            this.items = items;
		}
		
		  @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	                View v = convertView;
	            // A recycled row is reused as is; every field it shows is set again below.
	            if (v == null) {
	                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                v = vi.inflate(R.layout.habit_list_item, null);
	            }
	            Habit o = items.get(position);
	            if (o != null) {
	                    TextView tt = (TextView) v.findViewById(R.id.textViewHabit);
	                    ImageView isNegativeIV = (ImageView) v.findViewById(R.id.isNegetiveIV);
                        // Good habits get the green marker and bad ones the red one.
                        if(o.isPositive){
                            isNegativeIV.setImageDrawable(getResources().getDrawable(R.drawable.green_btn));
                        }
                        else {
                            isNegativeIV.setImageDrawable(getResources().getDrawable(R.drawable.red_btn2));
                        }
	                    if (tt != null) {
	                        tt.setText(o.name);
	                    }
	            }
	            return v;
	        }
	}

	/**
	 * Draws to-do rows: priority corner, strike-through for completed ones, repeat marker and due
	 * time.
	 */
	private class ToDoAdapter extends ArrayAdapter<ToDo> {
		private ArrayList<ToDo> items;
		
        public ToDoAdapter(Context context, int textViewResourceId, ArrayList<ToDo> items) {
        		super(context, textViewResourceId, items);
        		this.items = items;
		}
		
		  @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	                View v = convertView;
	                if (v == null) {
	                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                    v = vi.inflate(R.layout.todo_list_item, null);
	                }
	                final ToDo o = items.get(position);
	                if (o != null) {
                        ImageView priorityCorner = (ImageView) v.findViewById(R.id.imageViewCornerPrior);
                        if(priorityCorner!=null){
                            // Usual priority hides the corner, high shows yellow and top shows
                            // red; any other value leaves the corner as the recycled row had it.
                            if(o.priority==Settings.PRIORITY_USUAL){
                                priorityCorner.setVisibility(View.INVISIBLE);
                            }
                            if(o.priority==Settings.PRIORITY_HIGH) {
                                priorityCorner.setVisibility(View.VISIBLE);
                                priorityCorner.setImageResource(R.drawable.yellow_corner2);
                            }
                            if(o.priority==Settings.PRIORITY_TOP) {
                                priorityCorner.setVisibility(View.VISIBLE);
                                priorityCorner.setImageResource(R.drawable.red_corner2);
                            }
                        }

	                    TextView tt = (TextView) v.findViewById(R.id.textViewToDo);
                        TextView dateTime = (TextView)v.findViewById(R.id.dateTimeTV);

                        if(tt != null) {
                            // The flag is cleared as well as set, because a recycled row may still
                            // carry the strike-through from a completed to-do.
                            if(o.isCompleted) {
                                tt.setPaintFlags(tt.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            }else if (!o.isCompleted&&((tt.getPaintFlags()&Paint.STRIKE_THRU_TEXT_FLAG)>0)) {
                                tt.setPaintFlags( tt.getPaintFlags() &  (~ Paint.STRIKE_THRU_TEXT_FLAG));
                            }
                            tt.setText(o.name);
	                    }

                        ImageView repeatImage = (ImageView)v.findViewById(R.id.repeatImage);
                        if(repeatImage!=null) {
                        // The repeat marker is removed from the layout entirely for one-time
                        // to-dos.
                        if(o.repeat==ToDo.REPEAT_NEVER){
                            repeatImage.setVisibility(View.GONE);
                        } else {
                            repeatImage.setVisibility(View.VISIBLE);
                        }
                        }

                        if(dateTime!=null&&o.calendar!=null) {
                            // For a one-time task the time turns red once it has passed. A task
                            // due today, by day of year and year, shows the localized "today" word
                            // and the time; other days show month, day and time.
                            if(o.repeat==ToDo.REPEAT_NEVER) {
                                if(o.calendar.before(Calendar.getInstance())) {
                                    dateTime.setTextColor(Color.RED);
                                } else {
                                    dateTime.setTextColor(Color.LTGRAY);
                                }
                                if(o.calendar.get(Calendar.DAY_OF_YEAR)==Calendar.getInstance().get(Calendar.DAY_OF_YEAR)&&o.calendar.get(Calendar.YEAR)==Calendar.getInstance().get(Calendar.YEAR)) {
                                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                                    dateTime.setText(getString(R.string.todayShort)+" "+sdf.format(o.calendar.getTime()));
                                } else {
                                    SimpleDateFormat sdf = new SimpleDateFormat("MMM dd HH:mm");
                                    dateTime.setText(sdf.format(o.calendar.getTime()));
                                }
                            }else {
                                // Repeating to-dos show only the parts of the time that repeat:
                                // "HH:mm" by default, the weekday for weekly ones and the day of
                                // month for monthly ones, so 14:05 on the 9th shows "14:05 - 09".
                                dateTime.setTextColor(Color.LTGRAY);
                                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                                if(o.repeat==ToDo.REPEAT_WEEKLY) {
                                    sdf = new SimpleDateFormat("EEE HH:mm");
                                }
                                if(o.repeat==ToDo.REPEAT_MONTHLY) {
                                    sdf = new SimpleDateFormat("HH:mm - dd");
                                }
                                dateTime.setText(sdf.format(o.calendar.getTime()));
                            }
                        }else {
                            // A to-do with no due date gets empty text, so a recycled row does not
                            // keep another task's time.
                            if(dateTime!=null) {
                                dateTime.setText("");
                            }
                        }
	            }
	            return v;
	        }
	}

	/**
	 * Draws achievement rows with name, price in coins, image and a description built from the
	 * entry's type.
	 */
	private class AchieveAdapter extends ArrayAdapter<Achieve> {
		private ArrayList<Achieve> items;
		
		public AchieveAdapter(Context context, int textViewResourceId, ArrayList<Achieve> items) {
            super(context, textViewResourceId, items);
            this.items = items;
		}
		
		  @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	                View v = convertView;
	            if (v == null) {
	                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                v = vi.inflate(R.layout.achievelistitem, null);
	            }
	            Achieve o = items.get(position);
	            if (o != null) {
	                    TextView item = (TextView) v.findViewById(R.id.textView1);
	                    ImageView img = (ImageView) v.findViewById(R.id.img1);
                        TextView goldTV = (TextView) v.findViewById(R.id.textViewGoldCoinsAchieveItem);
                        TextView silverTV = (TextView) v.findViewById(R.id.textViewSilverCoinsAchieveItem);
                        TextView descriptionTV = (TextView) v.findViewById(R.id.descTextView);

	                    item.setText(o.name);
                        goldTV.setText(Integer.toString(o.getGold()));
                        silverTV.setText(Integer.toString(o.getSilver()));
                        String description = o.description;
                        // Gear rows describe their experience bonus and pet rows their required
                        // level and money bonus; other entries show their stored description.
                        if(o.getClass() == AchieveGear.class) {
                            description = "+" + ((AchieveGear) o).expBonus + context.getString(R.string.fullBonusToExp);
                        }else if(o.getClass() == AchievePet.class) {
                            description = ((AchievePet) o).levelRequired + " "+ context.getString(R.string.lvlRequired)+" +" + ((AchievePet) o).moneyBonus + context.getString(R.string.fullMoneyBonusGain);
                        }
                        descriptionTV.setText(description);
	                    img.setImageDrawable(loadDrawableFromAsset(o.imgSource));
	            }
	            return v;
	        }
	}

    /**
     * The calendar's day counted from 1 January 1970 in its own time zone, so that days of
     * different years compare.
     */
    private static long dayNumber(Calendar calendar) {
        // Adding the zone and daylight offsets turns the UTC instant into local time before
        // dividing into days; in a zone three hours ahead of UTC, 22:30 and 00:30 local on
        // consecutive days get numbers one apart though two hours separate them.
        return (calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET))
                / (1000L * 60 * 60 * 24);
    }

    /**
     * Opens an image from the app's assets; an unreadable path gives null, which the callers pass
     * to the views as an empty image.
     */
    public Drawable loadDrawableFromAsset(String pathImage){
        Drawable drawable = null;
        try {
                InputStream stream = getAssets().open(pathImage);
                drawable = Drawable.createFromStream(stream, null);
                stream.close();
        } catch (IOException e) {
        }
        return drawable;
    }

    /**
     * Sends an update broadcast carrying the ids of every placed MyWidget instance, so each is
     * redrawn; being static, it can be called with any Context.
     */
    public static void refreshWidget(Context context){
        Intent intent = new Intent(context, MyWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, MyWidget.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

    @Override
    public void onDismissScreen(Ad ad) {

    }

    @Override
    public void onFailedToReceiveAd(Ad ad, ErrorCode error) {
        // A failed ad load is only logged; the empty banner stays in the layout.
        String message = "onFailedToReceiveAd (" + error + ")";
        Log.d("LifeRPGAds", message);
    }

    @Override
    public void onLeaveApplication(Ad ad) {
        // After the player taps the ad and leaves the app, the banner is hidden and the static
        // flag stops later instances in this process from adding one.
        toShowAdsThisTime = false;
        Log.d("LifeRPGAds","ads NOT shown");
        adView.setVisibility(View.GONE);
    }

    @Override
    public void onPresentScreen(Ad ad) {

    }

    @Override
    public void onReceiveAd(Ad ad) {

    }
}
