/*
 * Robolectric tests of the Rewards page and the screens it opens: buying rewards, gear and pets;
 * adding, editing and deleting rewards; ready-made rewards; the archive; and the level and price
 * rules behind them. Each test resets static state, builds a game from Launcher.savedGame, and
 * only then calls open, which saves the game and starts the app on the Rewards tab, so the app
 * reads the test's game from storage. Rows are found by name through the adapter, dialogs are
 * answered through ShadowAlertDialog, and other screens are reached with follow and backToMain.
 * Some tests call Settings directly without starting the app.
 */
package com.meldenor.liferpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Jobs 16 to 22: rewards, gear, pets, levels, adding, ready-made and archived rewards. */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    /**
     * Set by open; it stays null in tests that only use Settings.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        // No app is started here: each test must save its game before open starts it.
        Launcher.newProcess();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** A saved game holding the given money. */
    private static Settings game(int money) {
        // Money is the only change; everything else is what a fresh game holds.
        Settings game = Launcher.savedGame();
        game.setMoney(money);
        return game;
    }

    /** Saves the game, starts the app and taps the Rewards tab. */
    private void open(Settings game) {
        // Saved before the start so the app loads this game instead of a new one.
        Settings.save(RuntimeEnvironment.getApplication(), game);
        controller = Launcher.start();
        main = controller.get();
        // Index 3 is the Rewards tab.
        Launcher.tapTab(main, 3);
    }

    private ListView rewards() {
        return (ListView) main.findViewById(R.id.achieveLst);
    }

    /** The names the Rewards page lists, in order. */
    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < rewards().getAdapter().getCount(); i++) {
            // Reads the adapter's data, so rows that are off screen count too.
            names.add(((Achieve) rewards().getAdapter().getItem(i)).name);
        }
        return names;
    }

    private View row(String name) {
        // The name must be listed, since a missing one gives position -1.
        int position = names().indexOf(name);
        // A fresh row from the adapter rather than the one on screen, so it works for any
        // position.
        return rewards().getAdapter().getView(position, null, rewards());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String shown(int id) {
        return text(main.getWindow().getDecorView(), id);
    }

    private void tap(String name) {
        int position = names().indexOf(name);
        // The row built by row(name) is passed as the clicked view, and the position is also used
        // as the id.
        rewards().performItemClick(row(name), position, position);
        idle();
    }

    private static void answer(int button) {
        // Clicks a button of the most recent alert dialog; the idle after it runs what the click
        // posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private void buy(String name) {
        tap(name);
        answer(AlertDialog.BUTTON_POSITIVE);
    }

    /** Long-presses a row and picks an entry of its menu (0 change, 1 delete). */
    private void menu(String name, int entry) {
        ListView list = rewards();
        // getChildAt counts only the rows on screen, so the first visible position is subtracted;
        // the row must therefore be visible.
        list.getChildAt(names().indexOf(name) - list.getFirstVisiblePosition()).performLongClick();
        idle();
        // The long press shows a dialog whose list holds the row's actions.
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(menu.getChildAt(entry), entry, entry);
        idle();
    }

    private <T extends Activity> T follow(Activity from, Class<T> cls) {
        return Launcher.follow(controller, from, cls);
    }

    private void backToMain(Activity from) {
        Launcher.backToMain(controller, from);
    }

    private static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    private AddAchieveActivity addScreen() {
        // The add button only records the intent; follow builds the add screen from it.
        main.findViewById(R.id.buttonAddAchieve).performClick();
        return follow(main, AddAchieveActivity.class);
    }

    private static int centre(Drawable picture) {
        Bitmap bitmap = ((BitmapDrawable) picture).getBitmap();
        // Masking drops alpha so the result compares with a plain RGB literal.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFFFFF;
    }

    @Test
    public void newGameListsTheFirstGearOfEachKindAndTheFirstPet() {
        open(game(0));

        // A new game lists the first pet and then the first gear of each kind, in this order.
        assertEquals(Arrays.asList("Baby dragon", "Cloth armor", "Wooden sword", "Leather cap", "Quartz",
                "Wooden shield"), names());
        View sword = row("Wooden sword");
        // The sword costs 200, as the purchase test shows, so it reads as 2 gold and 0 silver.
        assertEquals("2", text(sword, R.id.textViewGoldCoinsAchieveItem));
        assertEquals("0", text(sword, R.id.textViewSilverCoinsAchieveItem));
        assertEquals("+1" + str(R.string.fullBonusToExp), text(sword, R.id.descTextView));
        assertEquals("10", text(row("Quartz"), R.id.textViewGoldCoinsAchieveItem));
        // The pet's row gives its required level and its money bonus.
        assertEquals("5 " + str(R.string.lvlRequired) + " +50" + str(R.string.fullMoneyBonusGain),
                text(row("Baby dragon"), R.id.descTextView));
    }

    @Test
    public void buyingARewardAfterConfirmationTakesItsPriceAndArchivesIt() {
        Settings game = game(1000);
        game.achieveList.add(new Achieve(6, "Cinema", "tv.png", 250));
        open(game);

        tap("Cinema");
        // Buying asks for confirmation first.
        assertEquals(str(R.string.toBuyAchieve) + " Cinema?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        answer(AlertDialog.BUTTON_POSITIVE);

        assertEquals(str(R.string.youHaveGotAchieve) + " Cinema\n" + str(R.string.money) + " -250.0",
                ShadowToast.getTextOfLatestToast());
        // Money of 1000 - 250 = 750 shows as 7 gold and 50 silver, so one gold is 100 silver.
        assertEquals("7", shown(R.id.textViewGoldCoinsAchieve));
        assertEquals("50", shown(R.id.textViewSilverCoinsAchieve));
        assertEquals(750, Settings.load(main, "settings.ser").getMoney());
        // A plain reward stays listed after purchase, while a copy goes to the archive.
        assertTrue(names().contains("Cinema"));

        main.findViewById(R.id.archiveBtnAch).performClick();
        ArchiveAchieveActivity archive = follow(main, ArchiveAchieveActivity.class);
        ListView list = (ListView) archive.findViewById(R.id.archiveAchieveLst);
        View bought = list.getAdapter().getView(0, null, list);
        assertEquals("Cinema", text(bought, R.id.archiveAchieveNameTV));
        assertEquals("2", text(bought, R.id.textViewGoldCoinsArchiveAchieveItem));
        assertEquals("50", text(bought, R.id.textViewSilverCoinsArchiveAchieveItem));
        // A purchase made today shows the short today word with the hour and minute of the archive
        // entry.
        assertEquals(str(R.string.todayShort) + " "
                + new SimpleDateFormat("HH:mm").format(MainActivity.settings.archiveAchieveList.get(0).calendar.getTime()),
                text(bought, R.id.archiveAchieveTimeTV));
        assertEquals(0x5C6BC0, centre(((ImageView) bought.findViewById(R.id.imgArchiveAchieve)).getDrawable()));
    }

    @Test
    public void tooLittleMoneyToastsAndChangesNothing() {
        // One below the price, the boundary at which buying is refused.
        Settings game = game(249);
        game.achieveList.add(new Achieve(6, "Cinema", "tv.png", 250));
        open(game);

        tap("Cinema");

        assertEquals(str(R.string.notEnoughMoney), ShadowToast.getTextOfLatestToast());
        // Refused before any confirmation dialog is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(249, MainActivity.settings.getMoney());
        assertTrue(MainActivity.settings.archiveAchieveList.isEmpty());
    }

    @Test
    public void buyingGearEquipsItAndOffersTheNextLevel() {
        open(game(1000));

        // Money goes from 1000 to 800, so the Wooden sword costs 200.
        buy("Wooden sword");

        // Bought gear leaves the list, and the next level of the same kind takes its place.
        assertFalse(names().contains("Wooden sword"));
        View next = row("Bronze sword");
        assertEquals("7", text(next, R.id.textViewGoldCoinsAchieveItem));
        assertEquals("+2" + str(R.string.fullBonusToExp), text(next, R.id.descTextView));
        assertEquals(800, MainActivity.settings.getMoney());
        Launcher.tapTab(main, 0);
        // Equipping adds the sword's +1 to the experience bonus on the character page.
        assertEquals("1", shown(R.id.textViewExpBonus));
        ImageView slot = (ImageView) main.findViewById(R.id.imageViewSword);
        assertEquals(0x90A4AE, centre(slot.getDrawable()));
        // Tapping the equipped slot opens a dialog that describes the gear.
        slot.performClick();
        View info = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        assertEquals("Wooden sword", text(info, R.id.equipNameTV));
        assertEquals("+1" + str(R.string.fullBonusToExp), text(info, R.id.bonusTV));
    }

    @Test
    public void fromLevelFiveTheFirstPetRaisesTheMoneyBonus() {
        Settings game = game(0);
        // Level 5 equals the Baby dragon's requirement, which is enough.
        game.setLevel(5);
        open(game);

        tap("Baby dragon");

        assertFalse(names().contains("Baby dragon"));
        Launcher.tapTab(main, 0);
        assertEquals("50", shown(R.id.textViewMoneyBonus));
        assertEquals(0x00897B, centre(((ImageView) main.findViewById(R.id.imageViewPet)).getDrawable()));
    }

    @Test
    public void belowItsLevelAPetIsRefused() {
        open(game(0));

        // A new game is below level 5, so the tap is refused with a toast.
        tap("Baby dragon");

        assertEquals(str(R.string.lowLvl), ShadowToast.getTextOfLatestToast());
        assertNull(MainActivity.settings.pet);
        assertTrue(names().contains("Baby dragon"));
    }

    @Test
    public void aHigherPetSwapsAtOnceAndALowerOneAsksFirst() {
        Settings game = game(0);
        game.setLevel(15);
        // Adds the second pet from the tables, which needs level 15 and gives a money bonus of
        // 100.
        game.achieveList.add(new AchievePet(6, Settings.petsName[1], 0, Settings.imgSourcePets[1], 15, 100));
        open(game);

        tap("Baby dragon");
        // Swapping to a higher pet needs no confirmation, and the replaced pet returns to the
        // list.
        tap("Young dragon");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(100, MainActivity.settings.getBonusToMoney());
        assertTrue(names().contains("Baby dragon"));

        // Going back to a lower pet asks first: No keeps the current pet, and Yes swaps and lists
        // the higher one again.
        tap("Baby dragon");
        assertEquals(str(R.string.higherLvl), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(100, MainActivity.settings.getBonusToMoney());
        tap("Baby dragon");
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(50, MainActivity.settings.getBonusToMoney());
        assertTrue(names().contains("Young dragon"));
    }

    @Test
    public void enoughExperienceRaisesTheLevelAndUnlocksTheNextPet() {
        Settings game = game(0);
        game.setLevel(4);
        // Starting from 210 experience at level 4, one hard habit is expected to pass the
        // threshold.
        game.setExperience(210);
        game.habitList.add(new Habit(0, "Run", Settings.DIFFICULTY_HARD, true));
        open(game);
        Launcher.tapTab(main, 1);

        ListView habits = (ListView) main.findViewById(R.id.habitsLst);
        habits.performItemClick(habits.getAdapter().getView(0, null, habits), 0, 0);

        assertEquals(str(R.string.lvlUp), ShadowToast.getTextOfLatestToast());
        Launcher.tapTab(main, 0);
        assertEquals("5", shown(R.id.textViewLevel));
        Launcher.tapTab(main, 3);
        // Reaching level 5 lists the level-15 pet, which eachPetLevelUnlocksTheNextPetOnce also
        // checks.
        assertTrue(names().contains("Young dragon"));
    }

    @Test
    public void addingARewardWithNameAndPictureListsItFirst() {
        open(game(0));
        AddAchieveActivity add = addScreen();

        type(add, R.id.editTextAddAchieve, "Cinema");
        type(add, R.id.editTextAddAchievePrice, "250");
        // The picture choices act as one group, so the fourth button replaces the default first
        // one.
        add.findViewById(R.id.radioButton4).performClick();
        assertFalse(((RadioButton) add.findViewById(R.id.radioButton1)).isChecked());
        add.findViewById(R.id.buttonSaveAddedAchieve).performClick();
        // Saving starts MainActivity again, and backToMain delivers that intent.
        backToMain(add);

        // Listed first on the page, yet the saved list holds it after the six defaults, at index
        // 6.
        assertEquals("Cinema", names().get(0));
        View cinema = row("Cinema");
        assertEquals("2", text(cinema, R.id.textViewGoldCoinsAchieveItem));
        assertEquals(0xFFCA28, centre(((ImageView) cinema.findViewById(R.id.img1)).getDrawable()));
        assertEquals("medal.png", Settings.load(main, "settings.ser").achieveList.get(6).imgSource);
    }

    @Test
    public void anEmptyNameOrPriceShowsTheInfoDialog() {
        open(game(0));
        AddAchieveActivity add = addScreen();

        type(add, R.id.editTextAddAchieve, "Cinema");
        add.findViewById(R.id.buttonSaveAddedAchieve).performClick();
        // A name without a price is refused with the empty-field message.
        assertEquals(str(R.string.achieveIsEmptyErr), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        type(add, R.id.editTextAddAchieve, "");
        type(add, R.id.editTextAddAchievePrice, "250");
        // Clears the recorded dialog so the next check reads the one the second save shows.
        ShadowAlertDialog.reset();
        add.findViewById(R.id.buttonSaveAddedAchieve).performClick();
        assertEquals(str(R.string.info), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // Neither attempt leaves the screen or changes the six default rewards.
        assertNull(shadowOf(add).getNextStartedActivity());
        assertEquals(6, MainActivity.settings.achieveList.size());
    }

    @Test
    public void editingARewardKeepsItsIdAndDeletingRemovesIt() {
        Settings game = game(0);
        // food.png maps to the third picture button, which is checked when editing starts.
        game.achieveList.add(new Achieve(6, "Cinema", "food.png", 250));
        open(game);

        // Entry 0 of the long-press menu edits the row.
        menu("Cinema", 0);
        AddAchieveActivity edit = follow(main, AddAchieveActivity.class);
        assertEquals("250", ((EditText) edit.findViewById(R.id.editTextAddAchievePrice)).getText().toString());
        assertTrue(((RadioButton) edit.findViewById(R.id.radioButton3)).isChecked());
        type(edit, R.id.editTextAddAchieve, "Theatre");
        edit.findViewById(R.id.buttonSaveAddedAchieve).performClick();
        backToMain(edit);

        assertEquals("Theatre", names().get(0));
        // The id stays 6, so the reward is changed in place rather than added anew.
        assertEquals(6, ((Achieve) rewards().getAdapter().getItem(0)).id);
        // Entry 1 deletes at once with a toast, and the saved game is back to the six defaults.
        menu("Theatre", 1);
        assertEquals(str(R.string.item) + " Theatre " + str(R.string.wasDel), ShadowToast.getTextOfLatestToast());
        assertFalse(names().contains("Theatre"));
        assertEquals(6, Settings.load(main, "settings.ser").achieveList.size());
    }

    @Test
    public void gearAndPetsCanNeitherBeEditedNorDeleted() {
        open(game(0));

        // Editing gear and deleting a pet are both refused with a toast; no screen opens and the
        // pet stays listed.
        menu("Wooden sword", 0);
        assertEquals(str(R.string.cantEdit), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        menu("Baby dragon", 1);
        assertEquals(str(R.string.cantDel), ShadowToast.getTextOfLatestToast());
        assertTrue(names().contains("Baby dragon"));
    }

    /** Opens the ready-made rewards from the add screen. */
    private CustomAchievesActivity readyMade() {
        AddAchieveActivity add = addScreen();
        // Ready-made rewards are reached only through the add screen, so two follows are needed.
        add.findViewById(R.id.addCustomAchievesBtn).performClick();
        return follow(add, CustomAchievesActivity.class);
    }

    private static void tick(CustomAchievesActivity screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.listViewCustomAchieves);
        // Clicking an entry ticks it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The streams the screen's assets hold open: each open asset stream holds one reference. */
    private static int openAssets(Activity screen) {
        // Reflection reads AssetManager's private count.
        return ReflectionHelpers.<Integer>getField(screen.getAssets(), "mNumRefs");
    }

    @Test
    public void readyMadeRewardsAddTheTickedOnes() {
        open(game(0));
        CustomAchievesActivity custom = readyMade();
        ListView list = (ListView) custom.findViewById(R.id.listViewCustomAchieves);
        assertEquals(16, list.getAdapter().getCount());
        int open = openAssets(custom);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(0x5C6BC0, centre(((ImageView) first.findViewById(R.id.customAchieveIcon)).getDrawable()));
        // Building a row decodes its icon from assets; the count must be back where it was, so the
        // stream is closed after decoding.
        assertEquals(open, openAssets(custom));

        tick(custom, 0);
        tick(custom, 1);
        custom.findViewById(R.id.buttonAddCustomAchieves).performClick();
        assertEquals(str(R.string.elemsWereAdded), ShadowToast.getTextOfLatestToast());
        backToMain(custom);

        // Ticked entries go to the top, in the ready-made list's order.
        assertEquals(Arrays.asList(str(R.string.eatTasy), str(R.string.watch1ep)), names().subList(0, 2));
        Achieve tasty = (Achieve) rewards().getAdapter().getItem(0);
        assertEquals(200, tasty.getPrice());
        assertEquals("food.png", tasty.imgSource);
        assertEquals("5", text(row(str(R.string.watch1ep)), R.id.textViewGoldCoinsAchieveItem));
    }

    @Test
    public void readyMadeRewardsToastWhenNothingIsTickedOrAllAreListed() {
        Settings game = game(0);
        game.achieveList.add(new Achieve(6, "Pizza", "food.png", 300));
        open(game);
        CustomAchievesActivity custom = readyMade();

        custom.findViewById(R.id.buttonAddCustomAchieves).performClick();
        // Adding with nothing ticked only shows a toast.
        assertEquals(str(R.string.noElemsChosen), ShadowToast.getTextOfLatestToast());
        // Entry 12 is expected to match the Pizza reward saved above, so adding it is refused as
        // already listed.
        tick(custom, 12);
        custom.findViewById(R.id.buttonAddCustomAchieves).performClick();
        assertEquals(str(R.string.alreadyInList), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(custom).getNextStartedActivity());
        // Six defaults plus Pizza means nothing was added.
        assertEquals(7, MainActivity.settings.achieveList.size());
    }

    private static Achieve archived(int id, String name, int daysAgo) {
        Achieve reward = new Achieve(id, name, "medal.png", 100);
        reward.calendar = Calendar.getInstance();
        // Moves the time back by whole days and keeps the current hour and minute.
        reward.calendar.add(Calendar.DAY_OF_YEAR, -daysAgo);
        return reward;
    }

    @Test
    public void theArchiveListsNewestFirstAndClearsAfterConfirmation() {
        Settings game = game(0);
        Achieve old = archived(0, "Old", 2);
        // Added oldest first, yet the archive screen shows the newest first.
        game.archiveAchieveList.add(old);
        game.archiveAchieveList.add(archived(1, "New", 0));
        open(game);
        main.findViewById(R.id.archiveBtnAch).performClick();
        ArchiveAchieveActivity archive = follow(main, ArchiveAchieveActivity.class);
        ListView list = (ListView) archive.findViewById(R.id.archiveAchieveLst);

        assertEquals("New", ((Achieve) list.getAdapter().getItem(0)).name);
        View oldRow = list.getAdapter().getView(1, null, list);
        assertEquals("Old", text(oldRow, R.id.archiveAchieveNameTV));
        // An entry from another day shows month, day and time instead of the today word.
        assertEquals(new SimpleDateFormat("MMM dd HH:mm").format(old.calendar.getTime()), text(oldRow, R.id.archiveAchieveTimeTV));

        archive.findViewById(R.id.imageButtonClearAchieveArchive).performClick();
        assertEquals(str(R.string.confirmationText), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Cancelling leaves both rows; confirming empties the list and the saved game.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, list.getAdapter().getCount());
        archive.findViewById(R.id.imageButtonClearAchieveArchive).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(Settings.load(archive, "settings.ser").archiveAchieveList.isEmpty());
    }

    @Test
    public void theArchiveKeepsTheNewestHundred() {
        Settings game = game(1000);
        for (int i = 0; i < 100; i++) {
            // Fills the archive to 100, the size it is kept to.
            game.archiveAchieveList.add(archived(i, "Old " + i, 1));
        }
        game.achieveList.add(new Achieve(6, "Cinema", "tv.png", 250));
        open(game);

        buy("Cinema");

        List<Achieve> archive = MainActivity.settings.archiveAchieveList;
        // One more purchase drops the oldest entry, Old 0, and appends Cinema last with id 100.
        assertEquals(100, archive.size());
        assertEquals("Old 1", archive.get(0).name);
        assertEquals("Cinema", archive.get(99).name);
        assertEquals(100, archive.get(99).id);
    }

    @Test
    public void aPriceIsSplitIntoGoldAndSilver() {
        Settings game = game(0);
        game.achieveList.add(new Achieve(6, "Tea", "food.png", 5));
        open(game);

        // 5 silver is less than one gold, so gold shows 0.
        assertEquals("0", text(row("Tea"), R.id.textViewGoldCoinsAchieveItem));
        assertEquals("5", text(row("Tea"), R.id.textViewSilverCoinsAchieveItem));
    }

    @Test
    public void levelThresholdsCarryExperienceOverAndALossCanDropALevel() {
        Settings game = Launcher.savedGame();
        // Gains of 90 and then 30 pass the first threshold of 100: level 2 with 120 - 100 = 20
        // left over, and 128.5 needed for the next level.
        game.addExperience(90);
        game.addExperience(30);
        assertEquals(2, game.getLevel());
        assertEquals(20f, game.getExperience(), 0.001f);
        assertEquals(128.5f, game.getExperienceRequiredForLevelUp(), 0.001f);

        // Losing 30 from 20 would give -10, so the level drops, 100 - 10 = 90 remains, and a toast
        // is shown.
        game.addExperience(-30);
        assertEquals(1, game.getLevel());
        assertEquals(90f, game.getExperience(), 0.001f);
        assertEquals(str(R.string.lvlDown), ShadowToast.getTextOfLatestToast());
        // At level 1 a loss larger than the experience stops at 0, and the level stays.
        game.addExperience(-100);
        assertEquals(1, game.getLevel());
        assertEquals(0f, game.getExperience(), 0.001f);
    }

    private static int pets(Settings game, int levelRequired) {
        int count = 0;
        for (Achieve reward : game.achieveList) {
            // Counts pets by required level, so a duplicate shows as a count above 1.
            if (reward instanceof AchievePet && ((AchievePet) reward).levelRequired == levelRequired) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void eachPetLevelUnlocksTheNextPetOnce() {
        Settings game = Launcher.savedGame();
        game.setLevel(4);
        // Each huge gain still moves up only one level, as the later asserts of 15 and 45 show.
        game.addExperience(1e9f);
        // Passing level 5 a second time must not list a second level-15 pet.
        game.setLevel(4);
        game.addExperience(1e9f);
        assertEquals(1, pets(game, 15));

        // With the level-25 pet already owned, reaching 15 does not list it again.
        game.pet = new AchievePet(9, Settings.petsName[2], 0, Settings.imgSourcePets[2], 25, 150);
        game.setLevel(14);
        game.addExperience(1e9f);
        assertEquals(15, game.getLevel());
        assertEquals(0, pets(game, 25));

        int listed = game.achieveList.size();
        // Reaching level 45 adds nothing to the list.
        game.setLevel(44);
        game.addExperience(1e9f);
        assertEquals(45, game.getLevel());
        assertEquals(listed, game.achieveList.size());
    }

    @Test
    public void theNextGearIsOfferedUntilTheLastLevel() {
        Settings game = game(13000);
        // Sword from table index 11 at level 12, one below the last sword; armor from index 2 at
        // level 3.
        game.sword = new AchieveGear(9, Settings.swordsName[11], Settings.swordsPrice[11], Settings.imgSourceSwords[11], 0, 12,
                Settings.swordsExpBonus[11]);
        game.armor = new AchieveGear(10, Settings.armorsName[2], Settings.armorsPrice[2], Settings.imgSourceArmors[2], 1, 3,
                Settings.armorsExpBonus[2]);
        open(game);
        // The list offers the armor level after the equipped one, not the first.
        assertTrue(names().contains(str(R.string.armorLvl4)));
        assertFalse(names().contains(str(R.string.armorLvl1)));

        buy(str(R.string.swordLvl13));

        assertEquals(13, MainActivity.settings.sword.level);
        // After the last sword is bought, no sword gear is offered any more.
        for (Achieve reward : MainActivity.settings.achieveList) {
            assertFalse(reward instanceof AchieveGear && ((AchieveGear) reward).gearType == AchieveGear.GEAR_SWORD);
        }
    }
}
