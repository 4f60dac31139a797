/*
 * Drives the Habits tab through real clicks and checks both the list and the saved game. Helpers
 * chain the screens: openAddScreen and follow move to an activity started from another, and
 * backToMain returns its result to main. row idles the main looper so the list has laid out its
 * children before they are read. The money and experience checks pin the reward for each
 * difficulty and the one-minute wait between repeats of a habit.
 */
package com.meldenor.liferpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/** Jobs 5 to 8: add, edit and delete, do a habit, and the ready-made tasks. */
@RunWith(RobolectricTestRunner.class)
public class HabitsTest {

    /**
     * The controller of the MainActivity under test, shared by all the helpers.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        Launcher.newProcess();
    }

    /** Starts the app with the given saved game (or a new one) and opens the Habits tab. */
    private void startOnHabits(Settings saved) {
        if (saved != null) {
            // The game is saved before start so the app loads it during startup.
            Settings.save(RuntimeEnvironment.getApplication(), saved);
        }
        main = Launcher.start();
        // Tab 1 is Habits, following the page order main, habits, to-do, rewards.
        Launcher.tapTab(main.get(), 1);
    }

    private ListView habits() {
        return (ListView) main.get().findViewById(R.id.habitsLst);
    }

    private View row(ListView list, int position) {
        // getChildAt counts visible children, which match list positions only while the list is
        // unscrolled and has been laid out.
        ShadowLooper.idleMainLooper();
        return list.getChildAt(position);
    }

    private String rowName(int position) {
        return ((TextView) row(habits(), position).findViewById(R.id.textViewHabit)).getText().toString();
    }

    private int rowMark(int position) {
        ImageView mark = (ImageView) row(habits(), position).findViewById(R.id.isNegetiveIV);
        // The drawable is identified by the resource it was created from, since the view does not
        // keep its resource id.
        return shadowOf(mark.getDrawable()).getCreatedFromResId();
    }

    private void tapRow(ListView list, int position) {
        // The position is also passed as the row id.
        list.performItemClick(row(list, position), position, position);
        ShadowLooper.idleMainLooper();
    }

    private <T extends Activity> T follow(Activity from, Class<T> cls) {
        return Launcher.follow(main, from, cls);
    }

    private void backToMain(Activity from) {
        Launcher.backToMain(main, from);
    }

    private AddHabitActivity openAddScreen() {
        main.get().findViewById(R.id.buttonAddHabit).performClick();
        return follow(main.get(), AddHabitActivity.class);
    }

    private void addHabit(String name, boolean bad, int diffButton) {
        AddHabitActivity add = openAddScreen();
        ((EditText) add.findViewById(R.id.editTextAddHabit)).setText(name);
        if (bad) {
            add.findViewById(R.id.radioButtonNegativeHabit).performClick();
            // Choosing a bad habit relabels the easy button, which the test checks before picking
            // a difficulty.
            assertEquals("A bit bad", ((RadioButton) add.findViewById(R.id.radioButtonEasyHabit)).getText().toString());
        }
        add.findViewById(diffButton).performClick();
        add.findViewById(R.id.buttonSaveAddedHabits).performClick();
        // The saved habit reaches the list only after main gets the add screen's result.
        backToMain(add);
    }

    /** Long-presses a habit row and picks an entry of its context menu. */
    private void longPressMenu(int position, String entry) {
        assertTrue(row(habits(), position).performLongClick());
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = menu.getListView();
        // The entry is found by its text, so the test does not depend on the order of the menu.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(entry)) {
                items.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    private static Settings savedWithHabits(Habit... list) {
        // Launcher.savedGame supplies the base game, which these tests start with an empty habit
        // list.
        Settings saved = Launcher.savedGame();
        for (Habit h : list) {
            saved.habitList.add(h);
        }
        return saved;
    }

    @Test
    public void addedHabitsAreListedGoodFirstAndSurviveARestart() {
        startOnHabits(null);

        addHabit("Smoke", true, R.id.easyBtn);
        // Smoke is added first, so the list is expected to show Run above it because good habits
        // are listed first.
        addHabit("Run", false, R.id.hardBtn);

        assertEquals(2, habits().getAdapter().getCount());
        assertEquals("Run", rowName(0));
        assertEquals(R.drawable.green_btn, rowMark(0));
        assertEquals("Smoke", rowName(1));
        assertEquals(R.drawable.red_btn2, rowMark(1));

        Launcher.newProcess();
        startOnHabits(null);
        assertEquals("Run", rowName(0));
        // The stored list keeps the order of adding: Smoke at 0 with id 0, Run at 1 with id 1.
        // Their difficulties, 0 and 2, come from easyBtn and hardBtn.
        Habit run = MainActivity.settings.habitList.get(1);
        assertEquals(1, run.id);
        assertEquals(2, run.difficulty);
        assertTrue(run.isPositive);
        Habit smoke = MainActivity.settings.habitList.get(0);
        assertEquals(0, smoke.id);
        assertEquals(0, smoke.difficulty);
        assertFalse(smoke.isPositive);
    }

    @Test
    public void savingWithAnEmptyNameShowsInfoAndSavesNothing() {
        startOnHabits(null);
        AddHabitActivity add = openAddScreen();

        add.findViewById(R.id.buttonSaveAddedHabits).performClick();

        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(info.isShowing());
        assertEquals(add.getString(R.string.habitIsEmptyErr), shadowOf(info).getMessage().toString());
        // No activity is started, so the add screen stays open.
        assertNull(shadowOf(add).getNextStartedActivity());
        assertTrue(MainActivity.settings.habitList.isEmpty());
    }

    @Test
    public void longPressMenuChangesAHabitInPlaceAndDeletesOne() {
        startOnHabits(savedWithHabits(new Habit(0, "Read", 1, true), new Habit(1, "Snack", 0, false)));

        longPressMenu(1, "Change");
        AddHabitActivity edit = follow(main.get(), AddHabitActivity.class);
        EditText name = (EditText) edit.findViewById(R.id.editTextAddHabit);
        assertEquals("Snack", name.getText().toString());
        // The edit screen is expected to open filled in from the habit, including its bad mark.
        assertTrue(((RadioButton) edit.findViewById(R.id.radioButtonNegativeHabit)).isChecked());
        name.setText("Late snack");
        edit.findViewById(R.id.buttonSaveAddedHabits).performClick();
        backToMain(edit);

        assertEquals("Late snack", rowName(1));
        Habit changed = MainActivity.settings.habitList.get(1);
        // Editing keeps the id and the list slot, replacing the habit in place instead of
        // appending a new one.
        assertEquals(1, changed.id);
        assertEquals("Late snack", changed.name);
        assertFalse(changed.isPositive);

        longPressMenu(0, "Delete");
        assertEquals("Item Read was deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, habits().getAdapter().getCount());
        assertEquals("Late snack", rowName(0));
        // The deletion is expected to reach the saved file as well, not just the screen.
        assertEquals(1, Settings.load(main.get(), "settings.ser").habitList.size());
    }

    @Test
    public void doingHabitsMovesMoneyAndExperienceOncePerMinute() {
        startOnHabits(savedWithHabits(new Habit(0, "Run", 2, true), new Habit(1, "Smoke", 0, false)));
        TextView silver = (TextView) main.get().findViewById(R.id.textViewSilverCoinsHabit);

        // Run, a good habit of difficulty 2, is expected to give 50 money and 10 experience.
        tapRow(habits(), 0);
        assertEquals(50, MainActivity.settings.getMoney());
        assertEquals(10f, MainActivity.settings.getExperience(), 0.001f);
        assertEquals("50", silver.getText().toString());

        // Smoke, a bad habit of difficulty 0, takes 30 money and 6 experience: 50 - 30 = 20 and 10
        // - 6 = 4.
        tapRow(habits(), 1);
        assertEquals(20, MainActivity.settings.getMoney());
        assertEquals(4f, MainActivity.settings.getExperience(), 0.001f);
        assertEquals("20", silver.getText().toString());

        // Run again within a minute only shows the wait toast; money, experience and the saved
        // game all stay at 20.
        tapRow(habits(), 0);
        assertEquals(main.get().getString(R.string.waitMin), ShadowToast.getTextOfLatestToast());
        assertEquals(20, MainActivity.settings.getMoney());
        assertEquals(4f, MainActivity.settings.getExperience(), 0.001f);
        assertEquals(20, Settings.load(main.get(), "settings.ser").getMoney());
    }

    @Test
    public void aHabitCountsAgainAMinuteAfterItWasDone() {
        startOnHabits(savedWithHabits(new Habit(0, "Run", 0, true)));
        // The last-done time is set 60 seconds back, so the habit counts again and difficulty 0
        // gives 30 money.
        MainActivity.habitDateMap.put(0, new Date(System.currentTimeMillis() - 60 * 1000));

        tapRow(habits(), 0);

        assertEquals(30, MainActivity.settings.getMoney());
    }

    @Test
    public void aBadHabitTakesTheBonusRaisedAmount() {
        Settings saved = savedWithHabits(new Habit(0, "Smoke", 0, false));
        // Entry 5 of the achievements is expected to be a pet, which the comment below takes to
        // raise money by 50%.
        saved.pet = (AchievePet) saved.achieveList.get(5);
        saved.setMoney(100);
        saved.setExperience(10);
        startOnHabits(saved);

        tapRow(habits(), 0);

        // 30 raised by the pet's 50% money bonus, then taken; experience has no bonus.
        assertEquals(55, MainActivity.settings.getMoney());
        // 30 raised by half is 45, and 100 - 45 = 55; experience drops from 10 by 6 to 4, the same
        // as without the pet.
        assertEquals(4f, MainActivity.settings.getExperience(), 0.001f);
    }

    @Test
    public void aNewHabitTakesTheLastIdPlusOne() {
        // The ids 2 and 5 are not consecutive, so the test can tell "last id plus one" apart from
        // the list size.
        startOnHabits(savedWithHabits(new Habit(2, "Read", 1, true), new Habit(5, "Walk", 1, true)));

        addHabit("Swim", false, R.id.normBtn);

        Habit swim = MainActivity.settings.habitList.get(2);
        assertEquals("Swim", swim.name);
        // 6 is the last id, 5, plus one; the new habit goes to the end of the stored list.
        assertEquals(6, swim.id);
    }

    private CustomTasksActivity openReadyMade() {
        AddHabitActivity add = openAddScreen();
        // The ready-made button on the add screen opens the list of prepared tasks.
        add.findViewById(R.id.customBtn).performClick();
        return follow(add, CustomTasksActivity.class);
    }

    @Test
    public void readyMadeTasksAddHabitsAndDailyToDos() {
        startOnHabits(null);
        CustomTasksActivity ready = openReadyMade();
        ListView list = (ListView) ready.findViewById(R.id.listViewCustom);

        tapRow(list, 0); // Check vacancies: a daily task
        tapRow(list, 2); // Do exercises: a habit
        ready.findViewById(R.id.buttonAddCustom).performClick();

        assertEquals(ready.getString(R.string.elemsWereAdded), ShadowToast.getTextOfLatestToast());
        backToMain(ready);
        assertEquals(1, habits().getAdapter().getCount());
        assertEquals("Do exercises", rowName(0));
        ToDo daily = MainActivity.settings.todoList.get(0);
        assertEquals("Check vacancies", daily.name);
        // A repeat of 1 marks the ready-made to-do as a daily task.
        assertEquals(1, daily.repeat);
        // Only the daily task is expected in the saved to-do list; the other pick went to the
        // habits.
        assertEquals(1, Settings.load(ready, "settings.ser").todoList.size());
    }

    @Test
    public void readyMadeTasksRefuseNothingChosenAndRepeats() {
        startOnHabits(savedWithHabits(new Habit(0, "Do exercises", 0, true)));
        CustomTasksActivity ready = openReadyMade();
        View add = ready.findViewById(R.id.buttonAddCustom);

        // Adding with no row picked is expected to show the nothing-chosen toast.
        add.performClick();
        assertEquals(ready.getString(R.string.nothingChosen), ShadowToast.getTextOfLatestToast());

        // Row 2 is Do exercises, which the saved game already has, so adding it is refused and the
        // habit list stays at one.
        tapRow((ListView) ready.findViewById(R.id.listViewCustom), 2);
        add.performClick();
        assertEquals(ready.getString(R.string.alreadyInList), ShadowToast.getTextOfLatestToast());
        assertEquals(1, MainActivity.settings.habitList.size());
        assertNull(shadowOf(ready).getNextStartedActivity());
    }
}
