package com.meldenor.liferpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Jobs 16 to 22: the Rewards page, buying rewards and gear, pets, levels, adding, ready-made and archived rewards. */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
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
        Settings game = Launcher.savedGame();
        game.setMoney(money);
        return game;
    }

    /** Saves the game, starts the app and taps the Rewards tab. */
    private void open(Settings game) {
        Settings.save(RuntimeEnvironment.getApplication(), game);
        controller = Launcher.start();
        main = controller.get();
        Launcher.tapTab(main, 3);
    }

    private ListView rewards() {
        return (ListView) main.findViewById(R.id.achieveLst);
    }

    /** The names the Rewards page lists, in order. */
    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < rewards().getAdapter().getCount(); i++) {
            names.add(((Achieve) rewards().getAdapter().getItem(i)).name);
        }
        return names;
    }

    private View row(String name) {
        int position = names().indexOf(name);
        return rewards().getAdapter().getView(position, null, rewards());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void tap(String name) {
        int position = names().indexOf(name);
        rewards().performItemClick(row(name), position, position);
        idle();
    }

    private static void answer(int button) {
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
        list.getChildAt(names().indexOf(name) - list.getFirstVisiblePosition()).performLongClick();
        idle();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(menu.getChildAt(entry), entry, entry);
        idle();
    }

    /** Follows the activity the given one started; leaving the main screen stops it. */
    private <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        if (from == main) {
            controller.pause().stop();
        }
        T next = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return next;
    }

    /** Returns to the main screen through the intent the given screen started. */
    private void backToMain(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        controller.restart().newIntent(intent).resume();
        idle();
    }

    private static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    private AddAchieveActivity addScreen() {
        main.findViewById(R.id.buttonAddAchieve).performClick();
        return follow(main, AddAchieveActivity.class);
    }

    private static int centre(Drawable picture) {
        android.graphics.Bitmap bitmap = ((BitmapDrawable) picture).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFFFFF;
    }

    @Test
    public void newGameListsTheFirstGearOfEachKindAndTheFirstPet() {
        open(game(0));

        assertEquals(java.util.Arrays.asList("Baby dragon", "Cloth armor", "Wooden sword", "Leather cap", "Quartz",
                "Wooden shield"), names());
        View sword = row("Wooden sword");
        assertEquals("2", text(sword, R.id.textViewGoldCoinsAchieveItem));
        assertEquals("0", text(sword, R.id.textViewSilverCoinsAchieveItem));
        assertEquals("+1" + str(R.string.fullBonusToExp), text(sword, R.id.descTextView));
        assertEquals("10", text(row("Quartz"), R.id.textViewGoldCoinsAchieveItem));
        assertEquals("5 " + str(R.string.lvlRequired) + " +50" + str(R.string.fullMoneyBonusGain),
                text(row("Baby dragon"), R.id.descTextView));
    }
    @Test
    public void buyingARewardAfterConfirmationTakesItsPriceAndArchivesIt() {
        Settings game = game(1000);
        game.achieveList.add(new Achieve(6, "Cinema", "tv.png", 250));
        open(game);

        tap("Cinema");
        assertEquals(str(R.string.toBuyAchieve) + " Cinema?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        answer(AlertDialog.BUTTON_POSITIVE);

        assertEquals(str(R.string.youHaveGotAchieve) + " Cinema\n" + str(R.string.money) + " -250.0",
                ShadowToast.getTextOfLatestToast());
        assertEquals("7", ((TextView) main.findViewById(R.id.textViewGoldCoinsAchieve)).getText().toString());
        assertEquals("50", ((TextView) main.findViewById(R.id.textViewSilverCoinsAchieve)).getText().toString());
        assertEquals(750, Settings.load(main, "settings.ser").getMoney());
        assertTrue(names().contains("Cinema"));

        main.findViewById(R.id.archiveBtnAch).performClick();
        ArchiveAchieveActivity archive = follow(main, ArchiveAchieveActivity.class);
        ListView list = (ListView) archive.findViewById(R.id.archiveAchieveLst);
        View bought = list.getAdapter().getView(0, null, list);
        assertEquals("Cinema", text(bought, R.id.archiveAchieveNameTV));
        assertEquals("2", text(bought, R.id.textViewGoldCoinsArchiveAchieveItem));
        assertEquals("50", text(bought, R.id.textViewSilverCoinsArchiveAchieveItem));
        assertEquals(str(R.string.todayShort) + " "
                + new SimpleDateFormat("HH:mm").format(MainActivity.settings.archiveAchieveList.get(0).calendar.getTime()),
                text(bought, R.id.archiveAchieveTimeTV));
        assertEquals(0x5C6BC0, centre(((ImageView) bought.findViewById(R.id.imgArchiveAchieve)).getDrawable()));
    }

    @Test
    public void tooLittleMoneyToastsAndChangesNothing() {
        Settings game = game(249);
        game.achieveList.add(new Achieve(6, "Cinema", "tv.png", 250));
        open(game);

        tap("Cinema");

        assertEquals(str(R.string.notEnoughMoney), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(249, MainActivity.settings.getMoney());
        assertTrue(MainActivity.settings.archiveAchieveList.isEmpty());
    }

    @Test
    public void buyingGearEquipsItAndOffersTheNextLevel() {
        open(game(1000));

        buy("Wooden sword");

        assertFalse(names().contains("Wooden sword"));
        View next = row("Bronze sword");
        assertEquals("7", text(next, R.id.textViewGoldCoinsAchieveItem));
        assertEquals("+2" + str(R.string.fullBonusToExp), text(next, R.id.descTextView));
        assertEquals(800, MainActivity.settings.getMoney());
        Launcher.tapTab(main, 0);
        assertEquals("1", ((TextView) main.findViewById(R.id.textViewExpBonus)).getText().toString());
        ImageView slot = (ImageView) main.findViewById(R.id.imageViewSword);
        assertEquals(0x90A4AE, centre(slot.getDrawable()));
        slot.performClick();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Wooden sword", ((TextView) info.findViewById(R.id.equipNameTV)).getText().toString());
        assertEquals("+1" + str(R.string.fullBonusToExp), ((TextView) info.findViewById(R.id.bonusTV)).getText().toString());
    }
}
