package com.meldenor.liferpg;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.meldenor.liferpg.adapters.AbstractWheelTextAdapter;
import com.meldenor.liferpg.adapters.NumericWheelAdapter;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Implements AdListener so the banner built in onCreate reports its events back to this activity;
 * of those callbacks, only a failed load and leaving the application are acted on below.
 */
public class AddToDoActivity extends Activity implements AdListener {
    /**
     * Dialog id passed to showDialog and matched in both onCreateDialog and onPrepareDialog for
     * the repeat chooser.
     */
    private static final int DIALOG_REPEAT = 1;

    /**
     * One flag per weekday, indexed Monday as 0 through Sunday as 6 by the day buttons wired in
     * onCreate, with the first five set by default. The array is passed to the alarm and stored
     * with the item whatever the repeat rule is, and the day row is shown only for
     * REPEAT_SELECTED_DAYS.
     */
    private boolean repeatDays[] = { true, true, true, true, true, false, false };

    /**
     * Current Settings.DIFFICULTY_* value. It is reset to easy in onCreate, then overwritten by
     * the edited item or by the three difficulty buttons.
     */
    private int difficulty;
    /**
     * Current Settings.PRIORITY_* value, with the same lifecycle as difficulty but driven by the
     * three priority buttons.
     */
    private int priority;

    private ToDo todoItem;

    /**
     * The chosen reminder moment, or null for no reminder. setTimeFromWheel sets it, and so does
     * the edit branch when it carries a stored time forward. Tapping the time label, the
     * cancel-time button and closing the wheels set it back to null.
     */
    private Calendar notificationCalendar;

    /**
     * Client for the scheduling service, bound in onCreate and unbound in onStop; the save handler
     * calls it to register the reminder.
     */
    private ScheduleClient scheduleClient;

    // this is ad
    private AdView adView;

    /**
     * True when the intent asked to edit an existing item. On save it selects replacing the list
     * entry over appending a new one, and it enables the alarm cancellation path.
     */
    private boolean toChange;
    /**
     * Id of the edited item. Save uses it both to find the entry again in the list and as the
     * alarm id.
     */
    private int idChosen;

    private int repeat;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; the framework rejects feature
        // requests made after content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.addtodo);
        // Defaults for a new item; the edit branch further down replaces them with the stored
        // values.
        difficulty = Settings.DIFFICULTY_EASY;
        priority = Settings.PRIORITY_USUAL;
        notificationCalendar = null;

        // Opens the custom tasks screen on top of this one; the handler stores nothing from this
        // screen before leaving.
        Button customBtn = (Button) findViewById(R.id.customBtn);
        customBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent customTasks = new Intent(getApplicationContext(),
                        CustomTasksActivity.class);
                startActivity(customTasks);
            }
        });

        final ImageButton easyBtn = (ImageButton) findViewById(R.id.easyBtn);
        final ImageButton normBtn = (ImageButton) findViewById(R.id.normBtn);
        final ImageButton hardBtn = (ImageButton) findViewById(R.id.hardBtn);
        final TextView textViewTime = (TextView) findViewById(R.id.textViewTime);

        // Tapping the shown time clears the reminder and hides the wheels. This gives the same end
        // state as closing the wheels with the time button.
        textViewTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                textViewTime.setText(getString(R.string.noTime));
                LinearLayout wheelLL = (LinearLayout) findViewById(R.id.wheelLL);
                wheelLL.setVisibility(View.GONE);
                notificationCalendar = null;
            }
        });

        // The difficulty, priority and time panels behave as one accordion: opening one hides the
        // other two, and tapping its own button again hides it. hideKeyboard runs first so the
        // soft keyboard does not stay over the opened panel.
        final ImageButton showDiff = (ImageButton) findViewById(R.id.showDiffBtn);
        showDiff.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard(v);
                LinearLayout rb_group = (LinearLayout) findViewById(R.id.diffPanel);
                // Only GONE and VISIBLE are tested, so a panel left in any other visibility state
                // is not changed by this button.
                if (rb_group.getVisibility() == View.GONE) {
                    rb_group.setVisibility(View.VISIBLE);
                    LinearLayout priorPanel = (LinearLayout) findViewById(R.id.priorPanel);
                    priorPanel.setVisibility(View.GONE);

                    LinearLayout wheelLL = (LinearLayout) findViewById(R.id.wheelLL);
                    wheelLL.setVisibility(View.GONE);
                } else if (rb_group.getVisibility() == View.VISIBLE) {
                    rb_group.setVisibility(View.GONE);
                }

            }
        });

        // Same toggle rule for the priority panel. Closing it keeps whatever priority was chosen.
        final Button showPrior = (Button) findViewById(R.id.showPriorityBtn);
        showPrior.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard(v);
                LinearLayout priorPanel = (LinearLayout) findViewById(R.id.priorPanel);
                if (priorPanel.getVisibility() == View.GONE) {
                    priorPanel.setVisibility(View.VISIBLE);
                    LinearLayout wheelLL = (LinearLayout) findViewById(R.id.wheelLL);
                    wheelLL.setVisibility(View.GONE);
                    LinearLayout rb_group = (LinearLayout) findViewById(R.id.diffPanel);
                    rb_group.setVisibility(View.GONE);
                } else if (priorPanel.getVisibility() == View.VISIBLE) {
                    priorPanel.setVisibility(View.GONE);
                }

            }
        });

        // Unlike the other two panels, opening the wheels immediately sets a reminder from their
        // current position, and closing them discards the reminder. Visible wheels and a non-null
        // notificationCalendar therefore go together, except after the cancel-time button.
        ImageButton showTime = (ImageButton) findViewById(R.id.timeBtn);
        showTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard(v);
                LinearLayout wheelLL = (LinearLayout) findViewById(R.id.wheelLL);
                // Here any state other than GONE counts as open, so the else branch closes the
                // wheels and clears the reminder.
                if (wheelLL.getVisibility() == View.GONE) {
                    wheelLL.setVisibility(View.VISIBLE);
                    LinearLayout rb_group = (LinearLayout) findViewById(R.id.diffPanel);
                    rb_group.setVisibility(View.GONE);
                    LinearLayout priorPanel = (LinearLayout) findViewById(R.id.priorPanel);
                    priorPanel.setVisibility(View.GONE);
                    // set the time from the wheel
                    setTimeFromWheel();
                } else {
                    wheelLL.setVisibility(View.GONE);
                    TextView dateTime = (TextView) findViewById(R.id.textViewTime);
                    dateTime.setText(getString(R.string.noTime));
                    notificationCalendar = null;
                }
            }
        });

        // Each difficulty button shows its image on the panel toggle, marks itself pressed and the
        // other two unpressed, and stores its constant. Padding is set again after each background
        // change because applying a background drawable can replace a view's padding.
        easyBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDiff.setImageDrawable(getApplicationContext()
                        .getResources().getDrawable(R.drawable.grant_easy));
                easyBtn.setBackgroundResource(R.drawable.button_pressed);
                easyBtn.setPadding(10, 0, 10, 0);
                normBtn.setBackgroundResource(R.drawable.button);
                normBtn.setPadding(10, 0, 10, 0);
                hardBtn.setBackgroundResource(R.drawable.button);
                hardBtn.setPadding(10, 0, 10, 0);
                difficulty = Settings.DIFFICULTY_EASY;
            }
        });

        normBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDiff.setImageDrawable(getApplicationContext()
                        .getResources().getDrawable(R.drawable.grant_mid));
                easyBtn.setBackgroundResource(R.drawable.button);
                easyBtn.setPadding(10, 0, 10, 0);
                normBtn.setBackgroundResource(R.drawable.button_pressed);
                normBtn.setPadding(10, 0, 10, 0);
                hardBtn.setBackgroundResource(R.drawable.button);
                hardBtn.setPadding(10, 0, 10, 0);
                difficulty = Settings.DIFFICULTY_NORMAL;
            }
        });

        hardBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDiff.setImageDrawable(getApplicationContext()
                        .getResources().getDrawable(R.drawable.grant_hard));
                easyBtn.setBackgroundResource(R.drawable.button);
                easyBtn.setPadding(10, 0, 10, 0);
                normBtn.setBackgroundResource(R.drawable.button);
                normBtn.setPadding(10, 0, 10, 0);
                hardBtn.setBackgroundResource(R.drawable.button_pressed);
                hardBtn.setPadding(10, 0, 10, 0);
                difficulty = Settings.DIFFICULTY_HARD;
            }
        });

        // The priority buttons mirror the difficulty ones. Instead of an image, they show one, two
        // or three exclamation marks on the toggle button, each count in its own color, and store
        // their priority constant.
        final Button prior1Btn = (Button) findViewById(R.id.prior1Btn);
        final Button prior2Btn = (Button) findViewById(R.id.prior2Btn);
        final Button prior3Btn = (Button) findViewById(R.id.prior3Btn);

        prior1Btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPrior.setText("!");
                showPrior.setTextColor(Color.LTGRAY);
                prior1Btn.setBackgroundResource(R.drawable.button_pressed);
                prior2Btn.setBackgroundResource(R.drawable.button);
                prior3Btn.setBackgroundResource(R.drawable.button);
                priority = Settings.PRIORITY_USUAL;
            }
        });

        prior2Btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPrior.setText("!!");
                showPrior.setTextColor(Color.argb(0xFF, 0xE8, 0xE2, 0x17));
                prior1Btn.setBackgroundResource(R.drawable.button);
                prior2Btn.setBackgroundResource(R.drawable.button_pressed);
                prior3Btn.setBackgroundResource(R.drawable.button);
                priority = Settings.PRIORITY_HIGH;
            }
        });

        prior3Btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPrior.setText("!!!");
                showPrior.setTextColor(Color.RED);
                prior1Btn.setBackgroundResource(R.drawable.button);
                prior2Btn.setBackgroundResource(R.drawable.button);
                prior3Btn.setBackgroundResource(R.drawable.button_pressed);
                priority = Settings.PRIORITY_TOP;
            }
        });

        // The banner is built only when MainActivity's static flag allows it. Otherwise adView
        // stays null and no ad callbacks arrive.
        if (MainActivity.toShowAdsThisTime) {
            LinearLayout layout2 = (LinearLayout) findViewById(R.id.addTodoAdLL);
            // this is ads
            adView = new AdView(this, AdSize.SMART_BANNER, MainActivity.idPubl);
            // Add the adView to it
            layout2.addView(adView);

            // Initiate a generic request to load it with an ad
            adView.loadAd(new AdRequest());
            // Registers this activity for the AdListener callbacks defined at the end of the
            // class.
            adView.setAdListener(this);

            adView.setVisibility(View.VISIBLE);
        }
        // With no extras, or no "change" flag among them, the screen runs in create mode.
        toChange = false;
        if (getIntent().getExtras() != null)
            toChange = getIntent().getExtras().getBoolean("change");

        // calendar is the moment the wheels open at: now for a new item, or the edited item's
        // current or carried-forward reminder.
        Calendar calendar = Calendar.getInstance();
        repeat = ToDo.REPEAT_NEVER;
        if (toChange) {
            todoItem = MainActivity.settings.todoList
                    .get(getIntent().getExtras().getInt("position"));

            if (todoItem.repeatDays != null)
                repeatDays = todoItem.repeatDays.clone();

            // Restores difficulty and its toggle icon. A stored value matching none of the three
            // constants keeps the easy default and the layout's icon.
            if (todoItem.difficulty == Settings.DIFFICULTY_EASY) {
                difficulty = Settings.DIFFICULTY_EASY;
                showDiff.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.grant_easy));
            } else if (todoItem.difficulty == Settings.DIFFICULTY_NORMAL) {
                difficulty = Settings.DIFFICULTY_NORMAL;
                showDiff.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.grant_mid));
            } else if (todoItem.difficulty == Settings.DIFFICULTY_HARD) {
                difficulty = Settings.DIFFICULTY_HARD;
                showDiff.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.grant_hard));
            }

            // Restores priority and the exclamation-mark label the same way, falling back to the
            // usual-priority default.
            if (todoItem.priority == Settings.PRIORITY_USUAL) {
                priority = Settings.PRIORITY_USUAL;
                showPrior.setText("!");
                showPrior.setTextColor(Color.LTGRAY);
            } else if (todoItem.priority == Settings.PRIORITY_HIGH) {
                priority = Settings.PRIORITY_HIGH;
                showPrior.setText("!!");
                showPrior.setTextColor(Color.argb(0xFF, 0xE8, 0xE2, 0x17));
            } else if (todoItem.priority == Settings.PRIORITY_TOP) {
                priority = Settings.PRIORITY_TOP;
                showPrior.setText("!!!");
                showPrior.setTextColor(Color.RED);
            }

            EditText editTextToDo = (EditText) findViewById(R.id.editTextAddTodo);
            editTextToDo.setText(todoItem.name);

            // Each known repeat value is handed to setRepeatTV, which updates the label and the
            // repeat field. An unknown stored value stays in repeat without any label change.
            repeat = todoItem.repeat;
            if (repeat == ToDo.REPEAT_NEVER) {
                setRepeatTV(ToDo.REPEAT_NEVER);
            } else if (repeat == ToDo.REPEAT_EVERYDAY) {
                setRepeatTV(ToDo.REPEAT_EVERYDAY);
            } else if (repeat == ToDo.REPEAT_EVERY_SECOND_DAY) {
                setRepeatTV(ToDo.REPEAT_EVERY_SECOND_DAY);
            } else if (repeat == ToDo.REPEAT_SELECTED_DAYS) {
                setRepeatTV(ToDo.REPEAT_SELECTED_DAYS);
                HorizontalScrollView dayOfWeekLayout = (HorizontalScrollView) findViewById(R.id.dayOfWeekLayout);
                dayOfWeekLayout.setVisibility(View.VISIBLE);
            } else if (repeat == ToDo.REPEAT_WEEKLY) {
                setRepeatTV(ToDo.REPEAT_WEEKLY);
            } else if (repeat == ToDo.REPEAT_MONTHLY) {
                setRepeatTV(ToDo.REPEAT_MONTHLY);
            }

            // Only items that had a reminder get one preloaded. Otherwise notificationCalendar
            // stays null and the wheels open at the current time.
            if (todoItem.calendar != null) {

                // A reminder still in the future is reused as is. calendar and
                // notificationCalendar then both refer to the stored item's own Calendar object,
                // and a later wheel move replaces the reference rather than editing that object.
                if (calendar.before(todoItem.calendar)) {
                    calendar = todoItem.calendar;

                    notificationCalendar = todoItem.calendar;
                    TextView dateTime = (TextView) findViewById(R.id.textViewTime);
                    // The label reads today plus HH:mm when the reminder's day of year equals
                    // today's, otherwise month, day and time. The branches below and
                    // setTimeFromWheel repeat this same rule.
                    if (notificationCalendar
                            .get(Calendar.DAY_OF_YEAR) == Calendar
                                    .getInstance().get(Calendar.DAY_OF_YEAR)) {
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                        dateTime.setText(getString(R.string.todayShort) + " "
                                + sdf.format(notificationCalendar.getTime()));
                    } else {
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "MMM dd HH:mm");
                        dateTime.setText(sdf.format(notificationCalendar
                                .getTime()));
                    }

                } else {
                    // A past reminder is carried forward. Daily and selected-day items keep the
                    // stored hour and minute on today's date, moving to tomorrow if that moment
                    // has passed. Example: stored 08:30 with now 10:00 gives tomorrow 08:30; with
                    // now 07:00 it gives today 08:30.
                    if (todoItem.repeat == ToDo.REPEAT_EVERYDAY
                            || todoItem.repeat == ToDo.REPEAT_SELECTED_DAYS) {
                        calendar.set(Calendar.HOUR_OF_DAY,
                                todoItem.calendar.get(Calendar.HOUR_OF_DAY));
                        calendar.set(Calendar.MINUTE,
                                todoItem.calendar.get(Calendar.MINUTE));
                        calendar.set(Calendar.SECOND, 0);
                        if (calendar.before(Calendar.getInstance()))
                            calendar.add(Calendar.DAY_OF_MONTH, 1);
                        notificationCalendar = calendar;
                        TextView dateTime = (TextView) findViewById(R.id.textViewTime);
                        if (notificationCalendar
                                .get(Calendar.DAY_OF_YEAR) == Calendar
                                        .getInstance().get(Calendar.DAY_OF_YEAR)) {
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                            dateTime.setText(getString(R.string.todayShort)
                                    + " "
                                    + sdf.format(notificationCalendar.getTime()));
                        } else {
                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    "MMM dd HH:mm");
                            dateTime.setText(sdf.format(notificationCalendar
                                    .getTime()));
                        }
                    }
                    // Every-other-day items start two days after today at the stored time and step
                    // two days while still in the past. The loop is capped at 200 steps, with an
                    // error toast, so it always ends.
                    if (todoItem.repeat == ToDo.REPEAT_EVERY_SECOND_DAY) {
                        int count = 0;
                        calendar.set(Calendar.HOUR_OF_DAY,
                                todoItem.calendar.get(Calendar.HOUR_OF_DAY));
                        calendar.set(Calendar.MINUTE,
                                todoItem.calendar.get(Calendar.MINUTE));
                        calendar.set(Calendar.SECOND, 0);
                        calendar.add(Calendar.DATE, 2);
                        while (calendar.before(Calendar.getInstance())) {
                            calendar.add(Calendar.DATE, 2);
                            count++;
                            if (count > 200) {
                                Toast.makeText(
                                        getApplicationContext(),
                                        "Error - perpetum mobile for ToDo.REPEAT_EVERY_SECOND_DAY",
                                        Toast.LENGTH_LONG).show();
                                break;
                            }
                        }
                        notificationCalendar = calendar;
                        TextView dateTime = (TextView) findViewById(R.id.textViewTime);
                        if (notificationCalendar
                                .get(Calendar.DAY_OF_YEAR) == Calendar
                                        .getInstance().get(Calendar.DAY_OF_YEAR)) {
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                            dateTime.setText(getString(R.string.todayShort)
                                    + " "
                                    + sdf.format(notificationCalendar.getTime()));
                        } else {
                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    "MMM dd HH:mm");
                            dateTime.setText(sdf.format(notificationCalendar
                                    .getTime()));
                        }
                    }
                    // Weekly items work the same way with seven-day steps, starting a week after
                    // today, capped at 50 steps.
                    if (todoItem.repeat == ToDo.REPEAT_WEEKLY) {
                        calendar.set(Calendar.HOUR_OF_DAY,
                                todoItem.calendar.get(Calendar.HOUR_OF_DAY));
                        calendar.set(Calendar.MINUTE,
                                todoItem.calendar.get(Calendar.MINUTE));
                        calendar.set(Calendar.SECOND, 0);
                        calendar.add(Calendar.DATE, 7);
                        int count = 0;
                        while (calendar.before(Calendar.getInstance())) {
                            calendar.add(Calendar.DATE, 7);
                            count++;
                            if (count > 50) {
                                Toast.makeText(
                                        getApplicationContext(),
                                        "Error - perpetum mobile for ToDo.REPEAT_WEEKLY",
                                        Toast.LENGTH_LONG).show();
                                break;
                            }
                        }
                        notificationCalendar = calendar;
                        TextView dateTime = (TextView) findViewById(R.id.textViewTime);
                        if (notificationCalendar
                                .get(Calendar.DAY_OF_YEAR) == Calendar
                                        .getInstance().get(Calendar.DAY_OF_YEAR)) {
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                            dateTime.setText(getString(R.string.todayShort)
                                    + " "
                                    + sdf.format(notificationCalendar.getTime()));
                        } else {
                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    "MMM dd HH:mm");
                            dateTime.setText(sdf.format(notificationCalendar
                                    .getTime()));
                        }
                    }
                    if (todoItem.repeat == ToDo.REPEAT_MONTHLY) {

                    }

                }

            }
            // Saved so the save handler can match this item by id in the list and reuse that id
            // for its alarm.
            idChosen = todoItem.id;
        } else {
            // New items start with no repeat, which also hides the weekday row.
            setRepeatTV(ToDo.REPEAT_NEVER);
        }

        // Each day button flips its repeatDays slot and swaps its background to match. The if/else
        // after each listener paints the opening state from the defaults or from the edited item's
        // cloned days. The listeners read the field when clicked, so they act on that clone.
        final Button mon = (Button) findViewById(R.id.monBtn);
        mon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (repeatDays[0])
                    mon.setBackgroundResource(R.drawable.button);
                else
                    mon.setBackgroundResource(R.drawable.button_pressed);
                repeatDays[0] = !repeatDays[0];
            }
        });
        if (repeatDays[0])
            mon.setBackgroundResource(R.drawable.button_pressed);
        else
            mon.setBackgroundResource(R.drawable.button);

        final Button tue = (Button) findViewById(R.id.tueBtn);
        tue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (repeatDays[1])
                    tue.setBackgroundResource(R.drawable.button);
                else
                    tue.setBackgroundResource(R.drawable.button_pressed);
                repeatDays[1] = !repeatDays[1];
            }
        });
        if (repeatDays[1])
            tue.setBackgroundResource(R.drawable.button_pressed);
        else
            tue.setBackgroundResource(R.drawable.button);

        final Button wed = (Button) findViewById(R.id.wedBtn);
        wed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (repeatDays[2])
                    wed.setBackgroundResource(R.drawable.button);
                else
                    wed.setBackgroundResource(R.drawable.button_pressed);
                repeatDays[2] = !repeatDays[2];

            }
        });
        if (repeatDays[2])
            wed.setBackgroundResource(R.drawable.button_pressed);
        else
            wed.setBackgroundResource(R.drawable.button);

        final Button thu = (Button) findViewById(R.id.thuBtn);
        thu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (repeatDays[3])
                    thu.setBackgroundResource(R.drawable.button);
                else
                    thu.setBackgroundResource(R.drawable.button_pressed);
                repeatDays[3] = !repeatDays[3];
            }
        });
        if (repeatDays[3])
            thu.setBackgroundResource(R.drawable.button_pressed);
        else
            thu.setBackgroundResource(R.drawable.button);

        final Button fri = (Button) findViewById(R.id.friBtn);
        fri.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (repeatDays[4])
                    fri.setBackgroundResource(R.drawable.button);
                else
                    fri.setBackgroundResource(R.drawable.button_pressed);
                repeatDays[4] = !repeatDays[4];
            }
        });
        if (repeatDays[4])
            fri.setBackgroundResource(R.drawable.button_pressed);
        else
            fri.setBackgroundResource(R.drawable.button);

        final Button sat = (Button) findViewById(R.id.satBtn);
        sat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (repeatDays[5])
                    sat.setBackgroundResource(R.drawable.button);
                else
                    sat.setBackgroundResource(R.drawable.button_pressed);
                repeatDays[5] = !repeatDays[5];
            }
        });
        if (repeatDays[5])
            sat.setBackgroundResource(R.drawable.button_pressed);
        else
            sat.setBackgroundResource(R.drawable.button);

        final Button sun = (Button) findViewById(R.id.sunBtn);
        sun.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (repeatDays[6])
                    sun.setBackgroundResource(R.drawable.button);
                else
                    sun.setBackgroundResource(R.drawable.button_pressed);
                repeatDays[6] = !repeatDays[6];
            }
        });
        if (repeatDays[6])
            sun.setBackgroundResource(R.drawable.button_pressed);
        else
            sun.setBackgroundResource(R.drawable.button);

        // The hour and minute the wheels open at, read after the edit branch may have moved
        // calendar forward.
        int calendarHour = calendar.get(Calendar.HOUR_OF_DAY);
        Log.d("SERGANT", "calendarHour = " + calendarHour);
        int calendarMinute = calendar.get(Calendar.MINUTE);
        Log.d("SERGANT", "calendarMinute = " + calendarMinute);

        // showDialog builds the chooser through onCreateDialog on first use and calls
        // onPrepareDialog before every showing.
        ImageButton repeatBtn = (ImageButton) findViewById(R.id.repeatBtn);
        repeatBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(DIALOG_REPEAT);
            }
        });

        WheelView hours = (WheelView) findViewById(R.id.hour);
        // The hour wheel lists 0 to 23 as two-digit text, so an item's index equals its hour.
        NumericWheelAdapter hourAdapter = new NumericWheelAdapter(this, 0, 23,
                "%02d");
        hourAdapter.setItemResource(R.layout.wheel_text_item);
        hourAdapter.setItemTextResource(R.id.text);
        hours.setViewAdapter(hourAdapter);
        hours.setCurrentItem(calendarHour);
        // The listeners are added after setCurrentItem, so the opening positions cannot reach
        // setTimeFromWheel; only later wheel moves set the reminder.
        hours.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                setTimeFromWheel();
            }
        });

        WheelView mins = (WheelView) findViewById(R.id.mins);
        // The minute wheel has one item per five minutes, so a start minute of 37 selects item 7,
        // which shows 35.
        mins.setViewAdapter(new MinuteArrayAdapter(this));
        mins.setCurrentItem(calendarMinute / 5);
        mins.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                setTimeFromWheel();
            }
        });

        // The day wheel is anchored at today, and item n stands for n days ahead.
        WheelView day = (WheelView) findViewById(R.id.day);
        Calendar today = Calendar.getInstance();
        DayArrayAdapter dayAdapter = new DayArrayAdapter(this, today);
        day.setViewAdapter(dayAdapter);
        // The day offset counts days from today, so Mar 5 seen on Mar 1 selects item 4; a day in
        // next year counts on from the end of this one. Offsets past the wheel's days leave the
        // wheel on today.
        int dayOffset = calendar.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR);
        if (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) + 1) {
            dayOffset += today.getActualMaximum(Calendar.DAY_OF_YEAR);
        }
        if (dayOffset < dayAdapter.getItemsCount()) {
            day.setCurrentItem(dayOffset);
        }
        day.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                setTimeFromWheel();
            }
        });

        // Clears the reminder but, unlike closing the wheels, leaves them on screen. Moving any
        // wheel afterwards sets a reminder again.
        Button buttonCancelTime = (Button) findViewById(R.id.buttonCancelTime);
        buttonCancelTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                notificationCalendar = null;
                TextView dateTime = (TextView) findViewById(R.id.textViewTime);
                dateTime.setText(getString(R.string.noTime));
            }
        });

        // Bound here for the save handler's use and released in onStop.
        scheduleClient = new ScheduleClient(getApplicationContext());
        scheduleClient.doBindService();

        // Save reads all the shared state at click time. Only a completely empty name is rejected,
        // with an alert, and in that case nothing is stored or scheduled.
        Button buttonSave = (Button) findViewById(R.id.buttonSaveAddedToDo);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EditText editTextToDo = (EditText) findViewById(R.id.editTextAddTodo);
                if (!editTextToDo.getText().toString().equals("")) {
                    // When the static settings field is null, it is reloaded from "settings.ser"
                    // so the list operations below have a list to work on.
                    if (MainActivity.settings == null) {
                        MainActivity.settings = Settings.load(
                                getApplicationContext(), "settings.ser");
                    }

                    if (notificationCalendar != null) {
                        // Alarm id: a new item takes the last list entry's id plus one, or 0 on an
                        // empty list; an edited item keeps idChosen.
                        int id = 0;
                        if (!toChange) {
                            if (MainActivity.settings.todoList.size() != 0) {
                                id = MainActivity.settings.todoList
                                        .get(MainActivity.settings.todoList
                                                .size() - 1).id + 1;
                            }
                        } else {
                            id = idChosen;
                        }

                        // A future reminder goes straight to ScheduleClient together with the
                        // repeat rule and days, with the item name appended to the start message.
                        if (notificationCalendar.after(Calendar.getInstance())) {
                            scheduleClient.setAlarmForNotification(
                                    notificationCalendar, "Life RPG",
                                    getString(R.string.timeToStart) + ": "
                                            + editTextToDo.getText().toString(),
                                    id, repeat, repeatDays);
                        } else {
                            // when the notification time is not in the future
                            // but a repeat is set, the notification is moved
                            // to the next repeat date
                            Calendar tempCal = Calendar.getInstance();
                            // tempCal keeps the current year and takes the reminder's day of year,
                            // hour and minute, with seconds zeroed. With REPEAT_NEVER no branch
                            // matches and no alarm is set.
                            tempCal.set(Calendar.DAY_OF_YEAR,
                                    notificationCalendar
                                            .get(Calendar.DAY_OF_YEAR));
                            tempCal.set(Calendar.HOUR_OF_DAY,
                                    notificationCalendar
                                            .get(Calendar.HOUR_OF_DAY));
                            tempCal.set(Calendar.MINUTE,
                                    notificationCalendar.get(Calendar.MINUTE));
                            tempCal.set(Calendar.SECOND, 0);
                            if (repeat == ToDo.REPEAT_EVERYDAY
                                    || repeat == ToDo.REPEAT_SELECTED_DAYS) {
                                // Daily and selected-day reminders move one day on. Picking today
                                // 08:00 at 09:00 schedules tomorrow 08:00.
                                tempCal.add(Calendar.DAY_OF_MONTH, 1);

                                scheduleClient
                                        .setAlarmForNotification(
                                                tempCal,
                                                "Life RPG",
                                                getString(R.string.timeToStart)
                                                        + ": "
                                                        + editTextToDo
                                                                .getText()
                                                                .toString(),
                                                id, repeat, repeatDays);
                            }
                            if (repeat == ToDo.REPEAT_EVERY_SECOND_DAY) {
                                // Every other day moves two days on, so today 08:00 picked at
                                // 09:00 becomes the day after tomorrow at 08:00.
                                tempCal.add(Calendar.DAY_OF_MONTH, 2);
                                scheduleClient
                                        .setAlarmForNotification(
                                                tempCal,
                                                "Life RPG",
                                                getString(R.string.timeToStart)
                                                        + ": "
                                                        + editTextToDo
                                                                .getText()
                                                                .toString(),
                                                id, repeat, repeatDays);
                            }
                            if (repeat == ToDo.REPEAT_WEEKLY) {
                                // Weekly moves seven days on from the picked date.
                                tempCal.add(Calendar.DAY_OF_MONTH, 7);
                                scheduleClient
                                        .setAlarmForNotification(
                                                tempCal,
                                                "Life RPG",
                                                getString(R.string.timeToStart)
                                                        + ": "
                                                        + editTextToDo
                                                                .getText()
                                                                .toString(),
                                                id, repeat, repeatDays);
                            }
                            if (repeat == ToDo.REPEAT_MONTHLY) {
                                // Monthly adds one calendar month, and Calendar clamps the day, so
                                // Jan 31 becomes the last day of February.
                                tempCal.add(Calendar.MONTH, 1);
                                scheduleClient
                                        .setAlarmForNotification(
                                                tempCal,
                                                "Life RPG",
                                                getString(R.string.timeToStart)
                                                        + ": "
                                                        + editTextToDo
                                                                .getText()
                                                                .toString(),
                                                id, repeat, repeatDays);
                            }

                        }
                    } else {
                        // if this ToDo was edited, but the time is cleared -
                        // cancel the notification
                        if (toChange && todoItem.calendar != null) {
                            // Builds a service PendingIntent for NotifyService with idChosen as
                            // its request code, and asks AlarmManager to cancel the alarm held for
                            // it.
                            AlarmManager systemService = (AlarmManager) getApplicationContext()
                                    .getSystemService(Context.ALARM_SERVICE);
                            PendingIntent service = PendingIntent.getService(
                                    getApplicationContext(), idChosen, new Intent(
                                            getApplicationContext(),
                                            NotifyService.class), 0);
                            systemService.cancel(service);
                            Log.d("SERGANT", "Notification for ToDo has been canceled");
                        }
                    }

                    if (toChange) {
                        for (int i = 0; i < MainActivity.settings.todoList
                                .size(); i++)
                            if (MainActivity.settings.todoList.get(i).id == idChosen) {
                                MainActivity.settings.todoList.set(i, new ToDo(
                                        idChosen, editTextToDo.getText()
                                                .toString(), difficulty,
                                        priority, repeat, repeatDays,
                                        notificationCalendar));
                                break;
                            }
                    } else {
                        // A new item takes the largest existing id plus one, or 0 on an empty
                        // list: ids 0, 4 and 2 give 5.
                        int id = 0;
                        if (MainActivity.settings.todoList.size() == 0) {
                            id = 0;
                        } else {
                            for (ToDo todo : MainActivity.settings.todoList) {
                                if (todo.id > id)
                                    id = todo.id;
                            }
                            id++;
                        }

                        MainActivity.settings.todoList.add(new ToDo(id,
                                editTextToDo.getText().toString(), difficulty,
                                priority, repeat, repeatDays,
                                notificationCalendar));
                    }
                    // Persists the whole settings object, including the changed list, before
                    // leaving the screen.
                    Settings.save(getApplicationContext(), MainActivity.settings);

                    // Returns to MainActivity with the to-do tab named in tabToGo.
                    // FLAG_ACTIVITY_CLEAR_TOP finishes activities above an existing MainActivity,
                    // this one included.
                    Intent mainActivity = new Intent(getApplicationContext(),
                            MainActivity.class);
                    mainActivity.putExtra("tabToGo", getString(R.string.todoM));
                    mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainActivity);
                } else {
                    // The alert is built on the root view's context and leaves the form as it was.
                    AlertDialog message = new AlertDialog.Builder(v
                            .getRootView().getContext()).create();
                    message.setTitle(getString(R.string.info));
                    message.setMessage(getString(R.string.todoIsEmptyErr));
                    message.show();
                }
            }
        });

    }

    // this method hides
    // keyboard from screen and clear focus from EditText
    public void hideKeyboard(View v) {
        // Does nothing unless the name field has focus; in that case it drops the focus and hides
        // the soft keyboard for the clicked view's window.
        if (findViewById(R.id.editTextAddTodo).isFocused()) {
            findViewById(R.id.editTextAddTodo).clearFocus();
            InputMethodManager imm = (InputMethodManager) v.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Minute wheel adapter with twelve items, one per five-minute step. The text is written in
     * getItem, so getItemText returns an empty string.
     */
    private class MinuteArrayAdapter extends AbstractWheelTextAdapter {
        Calendar calendar;

        // Constructor
        protected MinuteArrayAdapter(Context context) {
            super(context, R.layout.wheel_text_item, 0);
            setItemTextResource(R.id.text);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            TextView hour = (TextView) view.findViewById(R.id.text);
            // Indexes 0 and 1 get a leading zero and read 00 and 05; from index 2 upward the value
            // already has two digits.
            hour.setText("" + index * 5);
            if (index == 0 || index == 1)
                hour.setText("0" + index * 5);
            return view;
        }

        @Override
        public int getItemsCount() {
            return 12;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return "";
        }
    }

    /**
     * Day adapter
     */
    private class DayArrayAdapter extends AbstractWheelTextAdapter {
        // Count of days to be shown
        private final int daysCount = 60;

        /**
         * Base date for item 0; each item shows this date plus its index in days.
         */
        Calendar calendar;

        // Constructor
        protected DayArrayAdapter(Context context, Calendar calendar) {
            super(context, R.layout.time2_day, 0);
            this.calendar = calendar;

            setItemTextResource(R.id.time2_monthday);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Add day offset
            Calendar newCalendar = (Calendar) calendar.clone();
            // Adds to a clone so the shared base calendar never moves, and add carries past the
            // year's end, so item 10 seen on Dec 25 shows Jan 4.
            newCalendar.add(Calendar.DAY_OF_YEAR, index);

            View view = super.getItem(index, cachedView, parent);

            // Set day of week
            TextView weekday = (TextView) view.findViewById(R.id.time2_weekday);
            // Item 0 has a blank weekday and shows the today label in its own color. Every other
            // item shows the short weekday name and month with day.
            if (index == 0) {
                weekday.setText("");
            } else {
                DateFormat dateFormat = new SimpleDateFormat("EEE");
                String dateTime = dateFormat.format(newCalendar.getTime());
                weekday.setText(dateTime);
            }

            // Set month day
            TextView monthday = (TextView) view.findViewById(R.id.time2_monthday);
            if (index == 0) {
                monthday.setText(getString(R.string.today));
                monthday.setTextColor(0xFF0000F0);
            } else {
                DateFormat dateFormat = new SimpleDateFormat("MMM d");
                String dateTime = dateFormat.format(newCalendar.getTime());

                monthday.setText(dateTime);

                monthday.setTextColor(0xFF111111);
            }

            return view;
        }

        @Override
        public int getItemsCount() {
            // 61 items: today plus 60 days ahead.
            return daysCount + 1;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return "";
        }
    }

    /**
     * Turns the three wheels into notificationCalendar: today plus the day offset, at the wheel's
     * hour and minute, with seconds zeroed. It also shows the repeat row and refreshes the time
     * label. Every wheel change and opening the wheels call it, so the reminder always reflects
     * the last wheel position.
     */
    private void setTimeFromWheel() {
        WheelView hours = (WheelView) findViewById(R.id.hour);
        int hour = hours.getCurrentItem();
        WheelView mins = (WheelView) findViewById(R.id.mins);
        // The minute wheel index times five, so item 7 gives 35.
        int minute = mins.getCurrentItem() * 5;
        WheelView days = (WheelView) findViewById(R.id.day);
        int day = days.getCurrentItem();
        notificationCalendar = Calendar.getInstance();
        // A day of year past the year's end is normalized by the lenient Calendar into next year:
        // day 360 plus 10 in a 365-day year becomes day 5 of the next year.
        notificationCalendar.set(Calendar.DAY_OF_YEAR,
                notificationCalendar.get(Calendar.DAY_OF_YEAR) + day);
        notificationCalendar.set(Calendar.HOUR_OF_DAY, hour);
        notificationCalendar.set(Calendar.MINUTE, minute);
        notificationCalendar.set(Calendar.SECOND, 0);
        TextView dateTime = (TextView) findViewById(R.id.textViewTime);

        LinearLayout repeatLL = (LinearLayout) findViewById(R.id.repeatLL);
        repeatLL.setVisibility(View.VISIBLE);

        if (notificationCalendar.get(Calendar.DAY_OF_YEAR) == Calendar
                .getInstance().get(Calendar.DAY_OF_YEAR)) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            dateTime.setText(getString(R.string.todayShort) + " "
                    + sdf.format(notificationCalendar.getTime()));
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd HH:mm");
            dateTime.setText(sdf.format(notificationCalendar.getTime()));
        }
    }

    @Override
    protected void onStop() {
        // Unbinds the client that onCreate bound; the null check covers a stop before the client
        // was created.
        if (scheduleClient != null) {
            scheduleClient.doUnbindService();
        }
        super.onStop();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The dialog is created once per id and reused. Its click listeners are attached in
        // onPrepareDialog, which runs before each showing.
        Dialog dialogDetails = null;

        switch (id) {
        case DIALOG_REPEAT:
            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogview = inflater.inflate(R.layout.dialog_layout, null);

            // Checks the radio button that matches the current repeat and calls setRepeatTV again
            // with that same value, which restores the label the screen already shows.
            if (repeat == ToDo.REPEAT_NEVER) {
                RadioButton rb = (RadioButton) dialogview.findViewById(R.id.radioButton);
                setRepeatTV(ToDo.REPEAT_NEVER);
                rb.setChecked(true);
            } else if (repeat == ToDo.REPEAT_EVERYDAY) {
                RadioButton rb1 = (RadioButton) dialogview.findViewById(R.id.radioButton1);
                setRepeatTV(ToDo.REPEAT_EVERYDAY);
                rb1.setChecked(true);
            } else if (repeat == ToDo.REPEAT_EVERY_SECOND_DAY) {
                RadioButton rb2 = (RadioButton) dialogview.findViewById(R.id.radioButton2);
                setRepeatTV(ToDo.REPEAT_EVERY_SECOND_DAY);
                rb2.setChecked(true);
            } else if (repeat == ToDo.REPEAT_SELECTED_DAYS) {
                RadioButton rb3 = (RadioButton) dialogview.findViewById(R.id.radioButton3);
                setRepeatTV(ToDo.REPEAT_SELECTED_DAYS);
                rb3.setChecked(true);
            } else if (repeat == ToDo.REPEAT_WEEKLY) {
                RadioButton rb4 = (RadioButton) dialogview.findViewById(R.id.radioButton4);
                setRepeatTV(ToDo.REPEAT_WEEKLY);
                rb4.setChecked(true);
            } else if (repeat == ToDo.REPEAT_MONTHLY) {
                RadioButton rb5 = (RadioButton) dialogview.findViewById(R.id.radioButton5);
                setRepeatTV(ToDo.REPEAT_MONTHLY);
                rb5.setChecked(true);
            }

            AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(this);
            dialogbuilder.setTitle(getString(R.string.repeat));
            dialogbuilder.setView(dialogview);
            dialogDetails = dialogbuilder.create();

            break;
        }
        return dialogDetails;
    }

    /**
     * Maps a repeat constant to its label and stores it in repeat. The weekday row is hidden first
     * and shown again only for selected days. An unknown value blanks the label and leaves repeat
     * unchanged.
     */
    private void setRepeatTV(int repeatType) {
        TextView repreatValueTV = (TextView) findViewById(R.id.repreatValueTV);
        HorizontalScrollView dayOfWeekLayout = (HorizontalScrollView) findViewById(R.id.dayOfWeekLayout);
        dayOfWeekLayout.setVisibility(View.GONE);

        switch (repeatType) {
        case ToDo.REPEAT_NEVER:
            repreatValueTV.setText(getString(R.string.never));
            repeat = ToDo.REPEAT_NEVER;
            break;
        case ToDo.REPEAT_EVERYDAY:
            repreatValueTV.setText(getString(R.string.everyDayRepeat));
            repeat = ToDo.REPEAT_EVERYDAY;
            break;
        case ToDo.REPEAT_EVERY_SECOND_DAY:
            repreatValueTV.setText(getString(R.string.everyOtherDay));
            repeat = ToDo.REPEAT_EVERY_SECOND_DAY;
            break;
        case ToDo.REPEAT_SELECTED_DAYS:
            repreatValueTV.setText(getString(R.string.eachWeekday));
            repeat = ToDo.REPEAT_SELECTED_DAYS;
            dayOfWeekLayout.setVisibility(View.VISIBLE);
            break;
        case ToDo.REPEAT_WEEKLY:
            repreatValueTV.setText(getString(R.string.weekly));
            repeat = ToDo.REPEAT_WEEKLY;
            break;
        case ToDo.REPEAT_MONTHLY:
            repreatValueTV.setText(getString(R.string.monthly));
            repeat = ToDo.REPEAT_MONTHLY;
            break;
        default:
            repreatValueTV.setText("");
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case DIALOG_REPEAT:
            // The six radio buttons, in order, mean never, every day, every other day, selected
            // days, weekly and monthly. A click closes the dialog and applies that choice through
            // setRepeatTV. The listeners are set again on each showing, replacing the earlier
            // ones.
            final AlertDialog alertDialog = (AlertDialog) dialog;
            RadioButton rb1 = (RadioButton) alertDialog.findViewById(R.id.radioButton);
            RadioButton rb2 = (RadioButton) alertDialog.findViewById(R.id.radioButton1);
            RadioButton rb3 = (RadioButton) alertDialog.findViewById(R.id.radioButton2);
            RadioButton rb4 = (RadioButton) alertDialog.findViewById(R.id.radioButton3);
            RadioButton rb5 = (RadioButton) alertDialog.findViewById(R.id.radioButton4);
            RadioButton rb6 = (RadioButton) alertDialog.findViewById(R.id.radioButton5);
            rb1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    alertDialog.dismiss();
                    setRepeatTV(ToDo.REPEAT_NEVER);
                }
            });
            rb2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    alertDialog.dismiss();
                    setRepeatTV(ToDo.REPEAT_EVERYDAY);
                }
            });
            rb3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    alertDialog.dismiss();
                    setRepeatTV(ToDo.REPEAT_EVERY_SECOND_DAY);
                }
            });
            rb4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    alertDialog.dismiss();
                    setRepeatTV(ToDo.REPEAT_SELECTED_DAYS);
                }
            });
            rb5.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    alertDialog.dismiss();
                    setRepeatTV(ToDo.REPEAT_WEEKLY);
                }
            });
            rb6.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    alertDialog.dismiss();
                    setRepeatTV(ToDo.REPEAT_MONTHLY);
                }
            });
            break;
        }
    }

    /**
     * Required by AdListener; no action is needed when the ad's full screen closes.
     */
    public void onDismissScreen(Ad ad) {
    }

    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
        // A failed ad load is only logged, with the error code, and the screen carries on without
        // it.
        String errorReason = "onFailedToReceiveAd (" + error + ")";
        Log.d("VLAD", errorReason);
    }

    public void onLeaveApplication(Ad ad) {
        // Once the user follows an ad out of the application, the static flag turns ads off for
        // later screens and this banner is hidden.
        MainActivity.toShowAdsThisTime = false;
        adView.setVisibility(View.GONE);
    }

    /**
     * Required by AdListener; nothing happens when the ad opens a full screen.
     */
    public void onPresentScreen(Ad ad) {
    }

    /**
     * Required by AdListener; a loaded ad needs no extra handling because the view is already
     * visible.
     */
    public void onReceiveAd(Ad ad) {
    }

}
