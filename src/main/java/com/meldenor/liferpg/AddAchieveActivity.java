/*
 * A form screen that either adds a new achievement to MainActivity.settings.achieveList or edits
 * an existing one. The "change" extra picks the mode; in edit mode the "position" extra selects
 * the entry whose name, price and icon fill the form, and its id is kept in idChosen. On save, the
 * checked radio button becomes an image file name, the entry is replaced by id or appended with a
 * fresh id, the whole settings object is persisted with Settings.save, and control returns to
 * MainActivity on the achieves tab. An ad banner is added only while
 * MainActivity.toShowAdsThisTime is set.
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
public class AddAchieveActivity extends Activity implements AdListener {

    /**
     * Holds the id, not the list position, of the achievement being edited; set only in edit mode
     * and used by the save handler to find the entry.
     */
    private int idChosen; // id выбранного достижения

    //все radioButton
    RadioButton rb1;
    /**
     * Kept as fields so every click handler can reach all four buttons; together they make one
     * exclusive choice of icon.
     */
    RadioButton rb2;
    RadioButton rb3;
    RadioButton rb4;

    /**
     * False means save appends a new entry; true means save replaces the entry whose id equals
     * idChosen.
     */
    private boolean toChange; // нужно ли изменить текущее значение(или добавить новое).
    /**
     * Stays null when the banner is skipped; the ad callbacks come only from this view, the only
     * one this activity registers with.
     */
    private AdView adView;   // view, отображающий рекламу

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // убираем заголовок окна
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // включаем экран addachieve
        setContentView(R.layout.addachieve);

        // если реклама в этот раз разрешена, показываем рекламный баннер
        if (MainActivity.toShowAdsThisTime) {
            // The banner is built in code and placed into the addAchAd layout; its listener is
            // attached after loadAd starts the request.
            LinearLayout layout = (LinearLayout) findViewById(R.id.addAchAd);
            adView = new AdView(this, AdSize.SMART_BANNER, MainActivity.idPubl);
            layout.addView(adView);
            adView.loadAd(new AdRequest());
            adView.setVisibility(View.VISIBLE);
            adView.setAdListener(this);
        }

        //получаем все radioButtons
        rb1 = (RadioButton) findViewById(R.id.radioButton1);
        // Checked by default so a new achievement gets "tv.png" unless the user picks another
        // icon.
        rb1.setChecked(true);
        rb2 = (RadioButton) findViewById(R.id.radioButton2);
        rb3 = (RadioButton) findViewById(R.id.radioButton3);
        rb4 = (RadioButton) findViewById(R.id.radioButton4);

        //устанавливаем обработчики на нажатие radioButtons
        rb1.setOnClickListener(new OnClickListener() {
            // Each handler checks its own button and clears the other three, keeping exactly one
            // icon checked.
            public void onClick(View v) {
                rb1.setChecked(true);
                rb2.setChecked(false);
                rb3.setChecked(false);
                rb4.setChecked(false);
            }
        });
        rb2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                rb1.setChecked(false);
                rb2.setChecked(true);
                rb3.setChecked(false);
                rb4.setChecked(false);
            }
        });
        rb3.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                rb1.setChecked(false);
                rb2.setChecked(false);
                rb3.setChecked(true);
                rb4.setChecked(false);
            }
        });
        rb4.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                rb1.setChecked(false);
                rb2.setChecked(false);
                rb3.setChecked(false);
                rb4.setChecked(true);
            }
        });

        //кнопка пользовательских достижений - ведет на соответствующий activity
        Button addCustomAchievesBtn = (Button) findViewById(R.id.addCustomAchievesBtn);
        addCustomAchievesBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Opens the custom achievements screen on top of this form; nothing is returned
                // from it.
                Intent customAchieves = new Intent(AddAchieveActivity.this, CustomAchievesActivity.class);
                startActivity(customAchieves);
            }
        });

        // по умолчанию добавляем новое достижение, а не меняем уже имеющееся
        toChange = false;

        //если что-то пришло из предыдущих activity - узнаем, меняем ли достижение
        if (getIntent().getExtras() != null)
            toChange = getIntent().getExtras().getBoolean("change");

        //если меняем, то получаем достижение и заносим его данные в соответствующие поля.
        if (toChange) {
            //получаем достижение
            Achieve a = MainActivity.settings.achieveList.get(getIntent().getExtras().getInt("position"));

            //заносим имя
            EditText editTextAchieve = (EditText) findViewById(R.id.editTextAddAchieve);
            // Edit mode copies the stored fields into the form so save can rebuild the achievement
            // from them.
            editTextAchieve.setText(a.name);

            //и цену
            EditText editTextPrice = (EditText) findViewById(R.id.editTextAddAchievePrice);
            // Shows the full price in hundredths, as Achieve stores it; a price of 250 (2 gold, 50
            // silver) appears as "250".
            editTextPrice.setText(String.valueOf(a.getPrice()));

            //один из радио-buttons нажат по умолчанию.
            rb1.setChecked(false);
            // All four are cleared first because rb1 was checked by default; if imgSource matches
            // none of the four names, all stay unchecked and the save handler leaves imgSource
            // null.
            rb2.setChecked(false);
            rb3.setChecked(false);
            rb4.setChecked(false);

            // и вот какой
            if (a.imgSource.equals("tv.png"))
                rb1.setChecked(true);
            else if (a.imgSource.equals("joystick.png"))
                rb2.setChecked(true);
            else if (a.imgSource.equals("food.png"))
                rb3.setChecked(true);
            else if (a.imgSource.equals("medal.png"))
                rb4.setChecked(true);
            // Remember the id so save can find this entry even if positions are compared
            // differently later.
            idChosen = a.id;
        }

        //кнопка добавления достижения
        Button buttonSave = (Button) findViewById(R.id.buttonSaveAddedAchieve);
        // Validates the form, writes the achievement into the shared list, persists settings and
        // returns to the main screen.
        buttonSave.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                //получаем поле с названием и поле с ценой
                EditText editTextAchieve = (EditText) findViewById(R.id.editTextAddAchieve);
                EditText editTextPrice = (EditText) findViewById(R.id.editTextAddAchievePrice);

                //ссылка на выбранный рисунок
                String imgSource = null;

                //проверяем нажатие кнопок
                if (rb1.isChecked())
                    imgSource = "tv.png";
                else if (rb2.isChecked())
                    imgSource = "joystick.png";
                else if (rb3.isChecked())
                    imgSource = "food.png";
                else if (rb4.isChecked())
                    imgSource = "medal.png";

                //дополнительно, если нет достижения, нечего и хранить его
                if (editTextAchieve.getText().toString().equals("") || editTextPrice.getText().toString().equals("")) {
                    //выводим сообщение
                    AlertDialog message = new AlertDialog.Builder(v.getRootView().getContext()).create();
                    // An empty name or price only shows this dialog; nothing is changed or saved.
                    message.setTitle(getString(R.string.info));
                    message.setMessage(getString(R.string.achieveIsEmptyErr));
                    message.show();
                } else {
                    //если все ок
                    //если меняем достижение
                    if (toChange) {
                        // Searches by id and replaces the first match with a new Achieve from the
                        // form; that constructor sets isUserAchieve true and an empty description,
                        // and leaves calendar null. If no id matches, the list is unchanged but
                        // still saved.
                        for (int i = 0; i < MainActivity.settings.achieveList.size(); i++)
                            if (MainActivity.settings.achieveList.get(i).id == idChosen) {
                                //заменяем
                                Achieve h = new Achieve(idChosen, editTextAchieve.getText().toString(), imgSource,
                                        Integer.valueOf(editTextPrice.getText().toString()));
                                // The price field must hold a decimal integer within int range, or
                                // Integer.valueOf throws before the list is touched.
                                MainActivity.settings.achieveList.set(i, h);
                                break;
                            }
                    } else {
                        // если добавляем новое
                        int tempId = 0;
                        //ищем свободный id
                        if (MainActivity.settings.achieveList.size() != 0)
                            tempId = MainActivity.settings.achieveList.get(MainActivity.settings.achieveList.size() - 1).id + 1;

                        // The new id is one more than the last entry's id (last id 7 gives 8; an
                        // empty list gives 0), which assumes ids grow along the list.
                        int priceOfAchieve = Integer.valueOf(editTextPrice.getText().toString());

                        //создаем новое достижение со всеми параметрами
                        Achieve a = new Achieve(tempId, editTextAchieve.getText().toString(), imgSource, priceOfAchieve);
                        //и добавляем
                        MainActivity.settings.achieveList.add(a);
                    }

                    //сохраняем все
                    Settings.save(getApplicationContext(), MainActivity.settings);

                    //ведем дальше на основной экран (на вкладку достижений)
                    Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
                    // Passes the localized achieves tab title under "tabToGo" so the main screen
                    // can open on that tab.
                    mainActivity.putExtra("tabToGo", getString(R.string.achievesM));
                    // Clears this form and anything above MainActivity from the back stack, so
                    // Back does not return to the form.
                    mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainActivity);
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
     * Clearing the static flag stops screens that check it on creation, such as this one and
     * AddHabitActivity, from adding banners for the rest of this run.
     */
    public void onLeaveApplication(Ad ad) {
        //если ушли из приложения, то выключаем показ рекламы в этот раз
        MainActivity.toShowAdsThisTime = false;
        // Hides the banner now on this screen too.
        adView.setVisibility(View.GONE);
    }

    public void onPresentScreen(Ad ad) {
    }

    public void onReceiveAd(Ad ad) {
    }

}
