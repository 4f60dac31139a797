/*
 * A form screen that adds a new habit to MainActivity.settings.habitList or edits an existing one.
 * The "change" extra picks the mode; in edit mode the "position" extra selects the habit whose
 * name, difficulty and good/bad flag fill the form, and its id is kept in idChosen. Difficulty is
 * chosen with three image buttons that write a Settings constant into the difficulty field. The
 * good/bad radio buttons only relabel the difficulty choices. On save, the habit is replaced by id
 * or appended with a fresh id, settings are persisted with Settings.save, and control returns to
 * MainActivity on the habits tab.
 */
package com.meldenor.liferpg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/**
 * Implements AdListener so the banner can report its events back through setAdListener(this).
 */
public class AddHabitActivity extends Activity implements AdListener {

    /**
     * Holds the id, not the list position, of the habit being edited; set only in edit mode and
     * read by the save handler.
     */
    private int idChosen; // id выбранной привычки

    /**
     * False means save appends a new habit; true means save replaces the habit whose id equals
     * idChosen.
     */
    private boolean toChange; //изменяем текущее значение(если еще не создали, добавляем)
    /**
     * Stays null when the banner is skipped; the ad callbacks come only from this view, the only
     * one this activity registers with.
     */
    private AdView adView; //рекламное окно

    //сложность привычки
    private int difficulty;

    /**
     * Difficulty starts at the int default 0 until a difficulty button is pressed or edit mode
     * loads the habit's value.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // убираем заголовок окна
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // включаем экран addhabit
        setContentView(R.layout.addhabit);

        // если реклама в этот раз разрешена, показываем рекламный баннер
        if (MainActivity.toShowAdsThisTime) {
            // The banner is built in code and placed into the habitAdLL layout only while ads are
            // allowed this run.
            LinearLayout layout = (LinearLayout) findViewById(R.id.habitAdLL);
            adView = new AdView(this, AdSize.SMART_BANNER, MainActivity.idPubl);
            layout.addView(adView);
            adView.loadAd(new AdRequest());
            adView.setAdListener(this);
            adView.setVisibility(View.VISIBLE);
        }

        //кнопка показа панели сложности
        final ImageButton showDiff = (ImageButton) findViewById(R.id.showDiffBtn);
        //само поле с радио кнопками различной сложности
        final LinearLayout rb_group = (LinearLayout) findViewById(R.id.diffPanel);
        // Toggles the difficulty panel between GONE and VISIBLE to save space; an INVISIBLE panel
        // is left as it is.
        showDiff.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                //показываем/скрываем поле с сложностью (для экономии места - можно скрыть)
                if (rb_group.getVisibility() == LinearLayout.GONE)
                    rb_group.setVisibility(LinearLayout.VISIBLE);
                else if (rb_group.getVisibility() == LinearLayout.VISIBLE)
                    rb_group.setVisibility(LinearLayout.GONE);
            }
        });

        //кнопки выбора сложности
        final ImageButton easyBtn = (ImageButton) findViewById(R.id.easyBtn);
        final ImageButton normBtn = (ImageButton) findViewById(R.id.normBtn);
        final ImageButton hardBtn = (ImageButton) findViewById(R.id.hardBtn);
        // Each difficulty button shows its icon on showDiff, marks itself pressed, resets the
        // other two, and stores its Settings constant in difficulty, the only value the save
        // handler reads.
        easyBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showDiff.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.grant_easy));
                easyBtn.setBackgroundResource(R.drawable.button_pressed);
                // Padding is set again after each setBackgroundResource, since a new background
                // can replace the view's padding.
                easyBtn.setPadding(10, 10, 10, 10);
                normBtn.setBackgroundResource(R.drawable.button);
                normBtn.setPadding(10, 10, 10, 10);
                hardBtn.setBackgroundResource(R.drawable.button);
                hardBtn.setPadding(10, 10, 10, 10);
                difficulty = Settings.DIFFICULTY_EASY;
            }

        });
        normBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showDiff.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.grant_mid));
                easyBtn.setBackgroundResource(R.drawable.button);
                easyBtn.setPadding(10, 0, 10, 0);
                normBtn.setBackgroundResource(R.drawable.button_pressed);
                normBtn.setPadding(10, 0, 10, 0);
                hardBtn.setBackgroundResource(R.drawable.button);
                hardBtn.setPadding(10, 0, 10, 0);
                difficulty = Settings.DIFFICULTY_NORMAL;
            }

        });
        hardBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showDiff.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.grant_hard));
                easyBtn.setBackgroundResource(R.drawable.button);
                easyBtn.setPadding(10, 0, 10, 0);
                normBtn.setBackgroundResource(R.drawable.button);
                normBtn.setPadding(10, 0, 10, 0);
                hardBtn.setBackgroundResource(R.drawable.button_pressed);
                hardBtn.setPadding(10, 0, 10, 0);
                difficulty = Settings.DIFFICULTY_HARD;
            }

        });

        //радио кнопка "плохо"
        RadioButton rbNeg = (RadioButton) findViewById(R.id.radioButtonNegativeHabit);
        // Choosing "bad" relabels the three difficulty radio buttons with bad-habit wording; only
        // their text changes.
        rbNeg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //название каждой кнопки меняем соответственно
                RadioButton rb1 = ((RadioButton) findViewById(R.id.radioButtonEasyHabit));
                rb1.setText(getString(R.string.liteBad));
                RadioButton rb2 = ((RadioButton) findViewById(R.id.radioButtonNormalHabit));
                rb2.setText(getString(R.string.bad));
                RadioButton rb3 = ((RadioButton) findViewById(R.id.radioButtonHardHabit));
                rb3.setText(getString(R.string.veryBad));
            }
        });
        //радио кнопка "хорошо"
        RadioButton rbPos = (RadioButton) findViewById(R.id.radioButtonPositiveHabit);
        // Choosing "good" restores the normal difficulty labels.
        rbPos.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //название каждой кнопки меняем соответственно
                RadioButton rb1 = ((RadioButton) findViewById(R.id.radioButtonEasyHabit));
                rb1.setText(getString(R.string.easyRb));
                RadioButton rb2 = ((RadioButton) findViewById(R.id.radioButtonNormalHabit));
                rb2.setText(getString(R.string.normalRb));
                RadioButton rb3 = ((RadioButton) findViewById(R.id.radioButtonHardHabit));
                rb3.setText(getString(R.string.hardRb));
            }
        });

        //кнопка создания пользовательских задач
        Button customBtn = (Button) findViewById(R.id.customBtn);
        customBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                //переходим к активити
                Intent customTasks = new Intent(getApplicationContext(), CustomTasksActivity.class);
                startActivity(customTasks);
            }
        });

        // по умолчанию вносим новую привычку, не заменяя ранее созданную
        toChange = false;

        //если из другого окна что-то пришло
        if (getIntent().getExtras() != null)
            toChange = getIntent().getExtras().getBoolean("change");

        //если меняем параметры
        if (toChange) {
            // In edit mode the "position" extra must index an existing habit in habitList.
            Habit h = MainActivity.settings.habitList.get(getIntent().getExtras().getInt("position"));
            //ставим иконку и значение сложности соответственно привычке
            if (h.difficulty == Settings.DIFFICULTY_EASY) {
                showDiff.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.grant_easy));
                difficulty = Settings.DIFFICULTY_EASY;
            } else if (h.difficulty == Settings.DIFFICULTY_NORMAL) {
                showDiff.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.grant_mid));
                difficulty = Settings.DIFFICULTY_NORMAL;
            } else if (h.difficulty == Settings.DIFFICULTY_HARD) {
                showDiff.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.grant_hard));
                difficulty = Settings.DIFFICULTY_HARD;
            }
            //если привычка хорошая
            if (h.isPositive) {
                // setChecked does not fire the OnClickListener, so the bad branch applies the
                // bad-habit labels itself.
                RadioButton rb = (RadioButton) findViewById(R.id.radioButtonPositiveHabit);
                rb.setChecked(true);
            } else {
                //если привычка плохая
                RadioButton rb = (RadioButton) findViewById(R.id.radioButtonNegativeHabit);
                rb.setChecked(true);
                //соответственно названия кнопок
                RadioButton rb1 = ((RadioButton) findViewById(R.id.radioButtonEasyHabit));
                rb1.setText(getString(R.string.liteBad));
                RadioButton rb2 = ((RadioButton) findViewById(R.id.radioButtonNormalHabit));
                rb2.setText(getString(R.string.bad));
                RadioButton rb3 = ((RadioButton) findViewById(R.id.radioButtonHardHabit));
                rb3.setText(getString(R.string.veryBad));
            }


            //заносим соответствующие привычке поля, приходящие извне
            EditText editTextHabit = (EditText) findViewById(R.id.editTextAddHabit);
            // Only the name is copied into the text field; difficulty and the good/bad flag are
            // restored above.
            editTextHabit.setText(h.name);

            //получаем id
            idChosen = h.id;
        }

        // Validates the name, writes the habit into the shared list, persists settings and returns
        // to the main screen.
        Button buttonSave = (Button) findViewById(R.id.buttonSaveAddedHabits);
        buttonSave.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                EditText editTextHabit = (EditText) findViewById(R.id.editTextAddHabit);

                // Only a non-empty name is required; difficulty and type always have some value.
                if (!editTextHabit.getText().toString().equals("")) {
                    RadioButton rb1 = (RadioButton) findViewById(R.id.radioButtonPositiveHabit);
                    RadioButton rb2 = (RadioButton) findViewById(R.id.radioButtonNegativeHabit);
                    // Stays true if neither radio button is checked, so an unset choice counts as
                    // a good habit.
                    boolean isGoodHabit = true;
                    if (rb1.isChecked())
                        isGoodHabit = true;
                    else if (rb2.isChecked())
                        isGoodHabit = false;

                    // Searches by id and replaces the first match with a new Habit from the form;
                    // if no id matches, the list is unchanged but still saved.
                    if (toChange) {
                        for (int i = 0; i < MainActivity.settings.habitList.size(); i++)
                            if (MainActivity.settings.habitList.get(i).id == idChosen) {
                                Habit h = new Habit(idChosen, editTextHabit.getText().toString(), difficulty, isGoodHabit);
                                MainActivity.settings.habitList.set(i, h);
                                break;
                            }
                    } else {
                        // The new id is one more than the last habit's id (last id 3 gives 4; an
                        // empty list gives 0), which assumes ids grow along the list.
                        int tempId = 0;
                        if (MainActivity.settings.habitList.size() != 0)
                            tempId = MainActivity.settings.habitList.get(MainActivity.settings.habitList.size() - 1).id + 1;
                        Habit h = new Habit(tempId, editTextHabit.getText().toString(), difficulty, isGoodHabit);
                        MainActivity.settings.habitList.add(h);
                    }

                    // Writes the whole settings object, not just the changed habit.
                    Settings.save(getApplicationContext(), MainActivity.settings);

                    //ведем дальше на основной экран (на вкладку привычек)
                    Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
                    // Passes the localized habits tab title under "tabToGo" so the main screen can
                    // open on that tab.
                    mainActivity.putExtra("tabToGo", getString(R.string.habitsM));
                    // Clears this form and anything above MainActivity from the back stack, so
                    // Back does not return to the form.
                    mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainActivity);
                } else {
                    //выводим сообщение
                    AlertDialog message = new AlertDialog.Builder(v.getRootView().getContext()).create();
                    message.setTitle(getString(R.string.info));
                    message.setMessage(getString(R.string.habitIsEmptyErr));
                    message.show();
                }
            }
        });

    }


    /**
     * Empty callbacks are required by the AdListener interface.
     */
    public void onDismissScreen(Ad ad) {
    }

    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode arg1) {
        // Logs the ad error code; the banner simply stays empty.
        Log.d("VLAD", "onFailedToReceiveAd (" + arg1 + ")");
    }

    /**
     * Clearing the static flag stops screens that check it on creation from adding banners for the
     * rest of this run, and the banner here is hidden at once.
     */
    public void onLeaveApplication(Ad ad) {
        //если ушли из приложения, то выключаем показ рекламы в этот раз
        MainActivity.toShowAdsThisTime = false;
        Log.d("VLAD", "ads NOT shown");
        adView.setVisibility(View.GONE);
    }

    public void onPresentScreen(Ad ad) {
    }

    public void onReceiveAd(Ad ad) {
    }


}
