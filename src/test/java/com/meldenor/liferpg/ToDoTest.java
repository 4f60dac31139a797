/*
 * Robolectric tests of the to-do flow. They cover MainActivity's to-do tab, AddToDoActivity,
 * ArchiveToDoActivity, ScheduleClient's alarms, NotifyService and BootCompletedReceiver. Games are
 * seeded through Launcher.savedGame and Settings.save before Launcher.start. Results are read from
 * the live MainActivity.settings, from settings.ser loaded again, from freshly built adapter rows,
 * and from Robolectric shadows of the alarm and notification managers. Helpers simulate taps,
 * wheel drags, long-press menus and alarm firing. Tests that open other screens or send intents
 * must call start first, because start sets controller and main.
 */
package com.meldenor.liferpg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Jobs 3 and 9 to 15: to-dos with time, repeat and weekdays, reminders, reboot, archive. */
@RunWith(RobolectricTestRunner.class)
public class ToDoTest {

    /**
     * One day in milliseconds, 86,400,000. Alarm intervals are compared against multiples of it.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private Context app;
    /**
     * This is set only by start(). follow, backToMain and newIntent all need it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        Launcher.newProcess();
        app = RuntimeEnvironment.getApplication();
    }

    /** Saves the given to-dos as an earlier run would have, then starts the app. */
    private void start(ToDo... todos) {
        Settings saved = Launcher.savedGame();
        for (ToDo todo : todos) {
            saved.todoList.add(todo);
        }
        // The game is saved before Launcher.start so that the start loads these to-dos.
        Settings.save(app, saved);
        controller = Launcher.start();
        main = controller.get();
    }

    private void startOnToDoTab(ToDo... todos) {
        start(todos);
        Launcher.tapTab(main, 2);
    }

    /**
     * Example: daysAhead(2, 9, 30) is the day after tomorrow at 09:30:00.000. Zeroing seconds and
     * milliseconds lets expected times be compared exactly with stored calendars and alarm
     * triggers.
     */
    private static Calendar daysAhead(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs the dialogs, activity starts and other work posted by the click before the
        // test reads the screen.
        ShadowLooper.idleMainLooper();
    }

    private ListView todoList() {
        return (ListView) main.findViewById(R.id.todoLst);
    }

    private static View row(ListView list, int position) {
        // With a null convertView the adapter inflates a new row from its current data, whatever
        // the ListView has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static int resOf(View row, int imageId) {
        // Robolectric records which resource a drawable was loaded from, so it can be compared
        // with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(imageId)).getDrawable()).getCreatedFromResId();
    }

    private <T extends Activity> T follow(Activity from, Class<T> cls) {
        return Launcher.follow(controller, from, cls);
    }

    private void backToMain(Activity from) {
        Launcher.backToMain(controller, from);
    }

    private AddToDoActivity openAdd() {
        click(main, R.id.buttonAddToDo);
        return follow(main, AddToDoActivity.class);
    }

    private static void chooseRepeat(AddToDoActivity add, int radioId) {
        click(add, R.id.repeatBtn);
        ShadowDialog.getLatestDialog().findViewById(radioId).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Drags a wheel by rows (finger up gives higher items), slowly enough not to fling. */
    private static void drag(View wheel, int rows) {
        // Worked numbers: with rows 3 the finger moves from y 100 to -20 (40 pixels per row) over
        // 150 ms. With rows -2 it moves down to 180 over 100 ms. With rows 0 the gesture still
        // lasts 50 ms.
        long t = SystemClock.uptimeMillis();
        long end = t + 50L * Math.max(1, Math.abs(rows));
        float y = 100;
        float to = y - rows * 40;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, end, MotionEvent.ACTION_MOVE, 20, to, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, end, MotionEvent.ACTION_UP, 20, to, 0));
    }

    /** Taps row 0..4 of a wheel (row 2 is the current item). */
    private static void tap(View wheel, int row) {
        long t = SystemClock.uptimeMillis();
        // This is the centre of a 40-pixel row. Row 4 is y 180, two rows below the current item.
        float y = row * 40 + 20;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, y, 0));
    }

    private static WheelView wheel(Activity activity, int id) {
        return (WheelView) activity.findViewById(id);
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    /** The alarm scheduled for a to-do id, or null. */
    private ScheduledAlarm alarm(int id) {
        for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            // The default of -1 means an alarm whose intent has no notificationId never matches a
            // to-do id of 0 or more.
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("notificationId", -1) == id) {
                return alarm;
            }
        }
        // Returning null lets tests assert that a reminder was cancelled or never scheduled.
        return null;
    }

    /** Fires an alarm: the system starts NotifyService with the alarm's intent. */
    private NotifyService fire(ScheduledAlarm alarm) {
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        // These checks prove the pending intent starts NotifyService. The service is then created
        // and given one start command (flags 0, start id 1), as the system would do.
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        assertEquals(NotifyService.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(NotifyService.class, intent).create().startCommand(0, 1).get();
    }

    private Notification notification(int id) {
        // Robolectric returns null when nothing was posted under that id, which the weekday test
        // relies on.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(id);
    }

    /** Schedules a to-do's reminder the way the add screen does. */
    private void schedule(ToDo todo) {
        // The title is "Life RPG" and the message is R.string.timeToStart, ": " and the name.
        // Tests check both on the alarm intent and on the notification.
        new ScheduleClient(app).setAlarmForNotification(todo.calendar, "Life RPG",
                app.getString(R.string.timeToStart) + ": " + todo.name, todo.id, todo.repeat,
                todo.repeatDays);
    }

    /** Long-presses a to-do row and picks a context menu entry (0 change, 1 delete). */
    private void longPressMenu(int position, int entry) {
        ListView list = todoList();
        // populateItems lays out the rows so getChildAt(position) exists. The long click must
        // report that it was handled, which means the menu dialog opened.
        shadowOf(list).populateItems();
        assertTrue(list.getChildAt(position).performLongClick());
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(entry);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void addedToDoWithWheelTimeAndWeeklyRepeatIsListedFirstAndScheduled() {
        startOnToDoTab(new ToDo(0, "Call mum", 0, 0, 0, new boolean[7], null));
        AddToDoActivity add = openAdd();

        ((EditText) add.findViewById(R.id.editTextAddTodo)).setText("Pay the rent");
        click(add, R.id.showDiffBtn);
        // The hard button stores difficulty 2. The prior3 button shows "!!!" and stores priority
        // 2, counting from 0.
        click(add, R.id.hardBtn);
        click(add, R.id.showPriorityBtn);
        click(add, R.id.prior3Btn);
        assertEquals("!!!", text(add, R.id.showPriorityBtn));
        click(add, R.id.timeBtn);
        assertEquals(View.VISIBLE, add.findViewById(R.id.wheelLL).getVisibility());
        assertTrue(text(add, R.id.textViewTime).startsWith("today "));

        WheelView hours = wheel(add, R.id.hour);
        // The hour wheel's item equals the hour, so dragging by 9 minus the current item lands on
        // 9.
        drag(hours, 9 - hours.getCurrentItem());
        assertEquals(9, hours.getCurrentItem());
        assertTrue(text(add, R.id.textViewTime).startsWith("today 09:"));
        WheelView mins = wheel(add, R.id.mins);
        // The minute wheel steps five minutes per item, so item 6 is minute 30. The edit test's
        // 7:45 likewise shows item 9.
        drag(mins, 6 - mins.getCurrentItem());
        // Row 4 is two items past the current day, and the current item 0 is today, so the day
        // becomes the day after tomorrow. The label switches from "today HH:mm" to "MMM dd HH:mm".
        tap(wheel(add, R.id.day), 4);
        Calendar when = daysAhead(2, 9, 30);
        assertEquals(new SimpleDateFormat("MMM dd HH:mm").format(when.getTime()), text(add, R.id.textViewTime));

        // radioButton4 is the weekly repeat.
        chooseRepeat(add, R.id.radioButton4);
        assertEquals("Weekly", text(add, R.id.repreatValueTV));
        click(add, R.id.buttonSaveAddedToDo);
        backToMain(add);

        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        // It is read back from disk. Being appended after "Call mum", it sits at index 1.
        ToDo saved = Settings.load(app, "settings.ser").todoList.get(1);
        assertEquals("Pay the rent", saved.name);
        assertEquals(2, saved.difficulty);
        assertEquals(2, saved.priority);
        assertEquals(ToDo.REPEAT_WEEKLY, saved.repeat);
        // Though added last it is listed first, because higher priority sorts first. Priority 2
        // gets the red corner.
        View first = row(todoList(), 0);
        assertEquals("Pay the rent", ((TextView) first.findViewById(R.id.textViewToDo)).getText().toString());
        assertEquals(R.drawable.red_corner2, resOf(first, R.id.imageViewCornerPrior));
        assertEquals(new SimpleDateFormat("EEE HH:mm").format(when.getTime()),
                ((TextView) first.findViewById(R.id.dateTimeTV)).getText().toString());

        ScheduledAlarm alarm = alarm(saved.id);
        // The trigger is compared in whole seconds.
        assertEquals(when.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
        // A weekly to-do gets a repeating alarm every 7 days.
        assertEquals(7 * DAY, alarm.interval);
        assertEquals("Time to start: Pay the rent",
                shadowOf(alarm.operation).getSavedIntent().getStringExtra("message"));
    }

    @Test
    public void addRulesEmptyNameNoTimeAndWeekdays() {
        startOnToDoTab();
        AddToDoActivity add = openAdd();
        // Saving with an empty name shows the error dialog and adds nothing.
        click(add, R.id.buttonSaveAddedToDo);
        assertEquals(app.getString(R.string.todoIsEmptyErr),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, MainActivity.settings.todoList.size());

        // No time chosen: saved without a reminder.
        ((EditText) add.findViewById(R.id.editTextAddTodo)).setText("Read a book");
        click(add, R.id.buttonSaveAddedToDo);
        backToMain(add);
        // With no time chosen, calendar stays null and no alarm is set.
        assertNull(MainActivity.settings.todoList.get(0).calendar);
        assertTrue(shadowOf(alarmManager()).getScheduledAlarms().isEmpty());

        // Each weekday: the ticked days are kept, reminded daily.
        add = openAdd();
        ((EditText) add.findViewById(R.id.editTextAddTodo)).setText("Water the plants");
        click(add, R.id.timeBtn);
        // radioButton3 is the each-weekday repeat, which reveals the day buttons.
        chooseRepeat(add, R.id.radioButton3);
        assertEquals(View.VISIBLE, add.findViewById(R.id.dayOfWeekLayout).getVisibility());
        click(add, R.id.monBtn);
        click(add, R.id.satBtn);
        click(add, R.id.buttonSaveAddedToDo);
        backToMain(add);
        ToDo weekdays = Settings.load(app, "settings.ser").todoList.get(1);
        assertEquals(ToDo.REPEAT_SELECTED_DAYS, weekdays.repeat);
        // Index 0 is Monday (see the edit test's button checks) and each button toggles its day.
        // Starting from Monday to Friday ticked, these clicks clear Monday and add Saturday.
        assertArrayEquals(new boolean[] {false, true, true, true, true, true, false}, weekdays.repeatDays);
        // A weekday repeat gets a daily alarm. Unticked days are skipped when it fires, as the
        // weekday reminder test shows.
        assertEquals(DAY, alarm(weekdays.id).interval);
    }

    @Test
    public void editFromLongPressShowsStoredValuesAndDeleteCancelsTheAlarm() {
        boolean[] days = {true, false, true, false, true, false, false};
        Calendar when = daysAhead(14, 7, 45);
        // "Water the plants" has priority 1, so it sorts above "Call mum" and is row 0 for the
        // long press.
        startOnToDoTab(new ToDo(2, "Call mum", 0, 0, 0, new boolean[7], null),
                new ToDo(5, "Water the plants", 1, 1, ToDo.REPEAT_SELECTED_DAYS, days, when));

        // Menu entry 0 opens AddToDoActivity filled from the stored to-do.
        longPressMenu(0, 0);
        AddToDoActivity edit = follow(main, AddToDoActivity.class);
        assertEquals("Water the plants", text(edit, R.id.editTextAddTodo));
        assertEquals("!!", text(edit, R.id.showPriorityBtn));
        assertEquals(R.drawable.grant_mid, shadowOf(((ImageView) edit.findViewById(R.id.showDiffBtn)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.button_pressed, shadowOf(edit.findViewById(R.id.monBtn).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.button, shadowOf(edit.findViewById(R.id.tueBtn).getBackground()).getCreatedFromResId());
        assertEquals("Each weekday", text(edit, R.id.repreatValueTV));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.dayOfWeekLayout).getVisibility());
        assertEquals(new SimpleDateFormat("MMM dd HH:mm").format(when.getTime()), text(edit, R.id.textViewTime));
        assertEquals(7, wheel(edit, R.id.hour).getCurrentItem());
        // Minute 45 is item 9 at five minutes per item. The day wheel's item 14 is the number of
        // days ahead.
        assertEquals(9, wheel(edit, R.id.mins).getCurrentItem());
        assertEquals(14, wheel(edit, R.id.day).getCurrentItem());
        // One row up moves 45 to 50, and the time label follows.
        drag(wheel(edit, R.id.mins), 1);
        when.set(Calendar.MINUTE, 50);
        assertEquals(new SimpleDateFormat("MMM dd HH:mm").format(when.getTime()), text(edit, R.id.textViewTime));

        ((EditText) edit.findViewById(R.id.editTextAddTodo)).setText("Water the roses");
        click(edit, R.id.buttonSaveAddedToDo);
        backToMain(edit);
        ToDo changed = Settings.load(app, "settings.ser").todoList.get(1);
        // An edit replaces the to-do in place: the count stays 2, id 5 is kept and its alarm moves
        // to the new time.
        assertEquals(2, MainActivity.settings.todoList.size());
        assertEquals(5, changed.id);
        assertEquals("Water the roses", changed.name);
        assertArrayEquals(days, changed.repeatDays);
        assertEquals(when.getTimeInMillis() / 1000, alarm(5).triggerAtTime / 1000);

        // Row 0 is still the edited to-do. Deleting it names it in a toast, drops the stored list
        // to one and cancels alarm 5.
        longPressMenu(0, 1);
        assertEquals("Item Water the roses was deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Settings.load(app, "settings.ser").todoList.size());
        assertNull(alarm(5));
    }

    @Test
    public void tapCompletesAndUndoesThenTheArchiveListsAndClears() {
        Settings saved = Launcher.savedGame();
        // Difficulty 2, so completing it gives 100 money (one gold coin) and 20 experience.
        saved.todoList.add(new ToDo(0, "Pay the rent", 2, 0, 0, new boolean[7], null));
        ToDo old = new ToDo(0, "Old task", 0, 0, 0, new boolean[7], daysAhead(-3, 10, 0));
        saved.archiveTodoList.add(old);
        Settings.save(app, saved);
        controller = Launcher.start();
        main = controller.get();
        Launcher.tapTab(main, 2);
        ListView list = todoList();

        list.performItemClick(row(list, 0), 0, 0);
        assertEquals(100, MainActivity.settings.getMoney());
        assertEquals(20, MainActivity.settings.getExperience(), 0.001);
        assertEquals("1", text(main, R.id.textViewGoldCoinsToDo));
        TextView name = (TextView) row(list, 0).findViewById(R.id.textViewToDo);
        assertTrue((name.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        // A second tap undoes the completion: rewards are taken back and the strike-through is
        // removed.
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals(0, MainActivity.settings.getMoney());
        assertEquals(0, MainActivity.settings.getExperience(), 0.001);
        name = (TextView) row(list, 0).findViewById(R.id.textViewToDo);
        assertEquals(0, name.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);

        // It is completed again and left done. Switching tabs then archives it, so the list is
        // empty.
        list.performItemClick(row(list, 0), 0, 0);
        Launcher.tapTab(main, 0);
        assertTrue(MainActivity.settings.todoList.isEmpty());

        Launcher.tapTab(main, 2);
        click(main, R.id.archiveBtn);
        ArchiveToDoActivity archive = follow(main, ArchiveToDoActivity.class);
        ListView archived = (ListView) archive.findViewById(R.id.archiveTodoLst);
        // The archive holds the seeded old task plus this one, newest first, dated "today ".
        assertEquals(2, archived.getAdapter().getCount());
        View newest = row(archived, 0);
        assertEquals("Pay the rent", ((TextView) newest.findViewById(R.id.textViewToDo)).getText().toString());
        assertTrue(((TextView) newest.findViewById(R.id.dateTimeTV)).getText().toString().startsWith("today "));

        click(archive, R.id.imageButtonClearTodoArchive);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.confirmationTextToDo), shadowOf(confirm).getMessage().toString());
        // The positive button confirms clearing: the adapter empties and the saved archive is
        // empty.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, archived.getAdapter().getCount());
        assertTrue(Settings.load(app, "settings.ser").archiveTodoList.isEmpty());
    }

    @Test
    public void dailyToDoDoneYesterdayIsOpenAgainAfterRestart() {
        // A daily to-do completed yesterday must come back as not completed when the game loads.
        ToDo daily = new ToDo(0, "Do exercises", 0, 0, ToDo.REPEAT_EVERYDAY, new boolean[7], null);
        daily.isCompleted = true;
        daily.dateOfComplete = Calendar.getInstance();
        daily.dateOfComplete.add(Calendar.DAY_OF_YEAR, -1);
        startOnToDoTab(daily);

        assertFalse(MainActivity.settings.todoList.get(0).isCompleted);
        TextView name = (TextView) row(todoList(), 0).findViewById(R.id.textViewToDo);
        assertEquals(0, name.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * The id and the repeat both take the repeat value, and the name is "task " plus it. It is
     * completed daysAgo days before now.
     */
    private static ToDo done(int repeat, boolean[] days, int daysAgo) {
        ToDo todo = new ToDo(repeat, "task " + repeat, 0, 0, repeat, days, null);
        todo.isCompleted = true;
        todo.dateOfComplete = Calendar.getInstance();
        todo.dateOfComplete.add(Calendar.DAY_OF_YEAR, -daysAgo);
        return todo;
    }

    @Test
    public void repeatResetsOnLoadFollowTheirPeriod() {
        boolean[] all = {true, true, true, true, true, true, true};
        // Every other day, due and done last year two days after today's date: by the day of the
        // year not yet past, yet a year has gone by.
        ToDo lastYear = done(ToDo.REPEAT_EVERY_SECOND_DAY, new boolean[7], 0);
        lastYear.dateOfComplete.add(Calendar.YEAR, -1);
        lastYear.dateOfComplete.add(Calendar.DAY_OF_YEAR, 2);
        lastYear.calendar = (Calendar) lastYear.dateOfComplete.clone();
        start(done(ToDo.REPEAT_NEVER, new boolean[7], 3),
                done(ToDo.REPEAT_EVERYDAY, new boolean[7], 0),
                done(ToDo.REPEAT_EVERY_SECOND_DAY, new boolean[7], 1),
                done(ToDo.REPEAT_SELECTED_DAYS, all, 1),
                done(ToDo.REPEAT_WEEKLY, new boolean[7], 7),
                done(ToDo.REPEAT_MONTHLY, new boolean[7], 40),
                done(ToDo.REPEAT_SELECTED_DAYS, new boolean[7], 1),
                done(ToDo.REPEAT_WEEKLY, new boolean[7], 0),
                done(ToDo.REPEAT_MONTHLY, new boolean[7], 0),
                lastYear);

        // Still done: one-time, daily done today, every other day done yesterday, weekdays with
        // today unticked, weekly and monthly done today. Open again: the rest.
        boolean[] expected = {true, true, true, false, false, false, true, true, true, false};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("to-do " + i, expected[i], MainActivity.settings.todoList.get(i).isCompleted);
        }
        Calendar due = (Calendar) lastYear.dateOfComplete.clone();
        due.add(Calendar.DAY_OF_YEAR, 2);
        // Besides reopening, its due time moves on by one two-day step from the stored due time.
        assertEquals(due.getTimeInMillis(), MainActivity.settings.todoList.get(9).calendar.getTimeInMillis());
    }

    @Test
    public void toDoListIsSortedByPriorityWithCorners() {
        // Priorities are A 0, B 2, C 1 and D 2. B and D tie and keep their saved order, giving B,
        // D, C, A.
        startOnToDoTab(new ToDo(0, "A", 0, 0, 0, new boolean[7], null),
                new ToDo(1, "B", 0, 2, 0, new boolean[7], null),
                new ToDo(2, "C", 0, 1, 0, new boolean[7], null),
                new ToDo(3, "D", 0, 2, 0, new boolean[7], null));

        ListView list = todoList();
        String[] order = {"B", "D", "C", "A"};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], ((TextView) row(list, i).findViewById(R.id.textViewToDo)).getText().toString());
        }
        // Priority 1 gets the yellow corner. Priority 0 hides the corner image without removing
        // it.
        assertEquals(R.drawable.yellow_corner2, resOf(row(list, 2), R.id.imageViewCornerPrior));
        assertEquals(View.INVISIBLE, row(list, 3).findViewById(R.id.imageViewCornerPrior).getVisibility());
    }

    @Test
    public void firedReminderPostsANotificationThatOpensTheToDoTab() {
        // It is started with no to-dos only so that controller and main exist for newIntent below.
        start();
        ToDo todo = new ToDo(3, "Pay the rent", 0, 0, 0, new boolean[7], daysAhead(1, 8, 0));
        schedule(todo);

        NotifyService service = fire(alarm(3));

        Notification n = notification(3);
        assertEquals("Time to start: Pay the rent", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Life RPG", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The service stops itself after posting.
        assertTrue(shadowOf(service).isStoppedBySelf());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // Delivering the notification's intent to the running activity switches the pager to the
        // to-do tab.
        controller.newIntent(open);
        ShadowLooper.idleMainLooper();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void weekdayReminderPostsOnlyOnTickedDays() {
        // This maps DAY_OF_WEEK to an index with Monday as 0: Monday 2 gives 0, Saturday 7 gives
        // 5, Sunday 1 gives 6.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        boolean[] allButToday = {true, true, true, true, true, true, true};
        allButToday[today] = false;
        boolean[] onlyToday = new boolean[7];
        onlyToday[today] = true;
        schedule(new ToDo(1, "Gym", 0, 0, ToDo.REPEAT_SELECTED_DAYS, allButToday, daysAhead(1, 8, 0)));
        schedule(new ToDo(2, "Swim", 0, 0, ToDo.REPEAT_SELECTED_DAYS, onlyToday, daysAhead(1, 8, 0)));

        // Both fire today. Only Swim, whose ticked day is today, posts a notification.
        fire(alarm(1));
        fire(alarm(2));

        assertNull(notification(1));
        assertNotNull(notification(2));
    }

    @Test
    public void monthlyReminderMovesAMonthOnAndIsScheduledAgain() {
        Calendar when = daysAhead(2, 18, 0);
        // The clone keeps when unchanged by the fire, so it can serve as the expected value.
        ToDo monthly = new ToDo(7, "Pay the bills", 0, 0, ToDo.REPEAT_MONTHLY, new boolean[7], (Calendar) when.clone());
        Settings saved = Launcher.savedGame();
        saved.todoList.add(monthly);
        Settings.save(app, saved);
        // The game is saved and scheduled without starting the app, so NotifyService must work
        // from the stored game.
        schedule(monthly);

        // It is the only alarm scheduled, so the next scheduled alarm is this one.
        fire(shadowOf(alarmManager()).getNextScheduledAlarm());

        when.add(Calendar.MONTH, 1);
        // Example: when is 18:00 two days ahead. After firing, the stored calendar is one calendar
        // month later at the same time, and a one-shot alarm (interval 0) is set for it.
        assertEquals(when, Settings.load(app, "settings.ser").todoList.get(0).calendar);
        ScheduledAlarm next = alarm(7);
        assertEquals(when.getTimeInMillis(), next.triggerAtTime);
        assertEquals(0, next.interval);
        assertNotNull(notification(7));
    }

    @Test
    public void bootCompletedSchedulesTheAlarmsOfFutureToDosAgain() {
        Settings saved = Launcher.savedGame();
        // The index is both the repeat value and the to-do id. Never and monthly get one-shot
        // alarms, monthly being moved on at each fire. Every day and each weekday get daily
        // alarms, every other day gets two days, and weekly gets seven.
        long[] intervals = {0, DAY, 2 * DAY, DAY, 7 * DAY, 0};
        for (int repeat = 0; repeat < intervals.length; repeat++) {
            saved.todoList.add(new ToDo(repeat, "task " + repeat, 0, 0, repeat, new boolean[7], daysAhead(2, 12, 0)));
        }
        // A one-time to-do already past, and one with no time, must get no alarm.
        saved.todoList.add(new ToDo(6, "past one-time", 0, 0, 0, new boolean[7], daysAhead(-1, 12, 0)));
        saved.todoList.add(new ToDo(7, "no time", 0, 0, 0, new boolean[7], null));
        // Today's midnight has already passed, so the alarm is expected at tomorrow's midnight.
        saved.todoList.add(new ToDo(8, "daily at midnight", 0, 0, ToDo.REPEAT_EVERYDAY, new boolean[7], daysAhead(0, 0, 0)));
        Calendar lastYear = daysAhead(0, 12, 0);
        lastYear.add(Calendar.YEAR, -1);
        saved.todoList.add(new ToDo(9, "daily since last year", 0, 0, ToDo.REPEAT_EVERYDAY, new boolean[7], lastYear));
        saved.todoList.add(new ToDo(10, "weekly since last year", 0, 0, ToDo.REPEAT_WEEKLY, new boolean[7], (Calendar) lastYear.clone()));
        Settings.save(app, saved);

        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        for (int repeat = 0; repeat < intervals.length; repeat++) {
            ScheduledAlarm alarm = alarm(repeat);
            assertEquals(daysAhead(2, 12, 0).getTimeInMillis(), alarm.triggerAtTime);
            assertEquals("repeat " + repeat, intervals[repeat], alarm.interval);
        }
        assertNull(alarm(6));
        assertNull(alarm(7));
        assertEquals(daysAhead(1, 0, 0).getTimeInMillis(), alarm(8).triggerAtTime);
        Calendar noon = daysAhead(0, 12, 0);
        // A daily time from last year is expected at the next noon: today if noon is still ahead,
        // otherwise tomorrow.
        if (noon.before(Calendar.getInstance())) {
            noon.add(Calendar.DAY_OF_MONTH, 1);
        }
        assertEquals(noon.getTimeInMillis(), alarm(9).triggerAtTime);
        assertNotNull("weekly since last year", alarm(10));
        // A weekly time from last year is expected seven days from today at noon.
        assertEquals(daysAhead(7, 12, 0).getTimeInMillis(), alarm(10).triggerAtTime);
        // Worked count: six alarms from the loop plus ids 8, 9 and 10 make nine. Ids 6 and 7 have
        // none.
        assertEquals(9, shadowOf(alarmManager()).getScheduledAlarms().size());
    }
}
