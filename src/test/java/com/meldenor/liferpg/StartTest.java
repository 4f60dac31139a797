/*
 * Robolectric tests of starting the app. Each test calls Launcher.newProcess first and may seed
 * settings.ser through Launcher.savedGame and Settings.save. It then starts MainActivity and
 * checks the character page, the static MainActivity.settings, toasts, dialogs and ad banners.
 * Anything that must outlive a start is read back from disk with Settings.load.
 */
package com.meldenor.liferpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdView;

import org.acra.ACRA;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Calendar;

/** Jobs 1 to 4 and 27: start, daily bonus, tabs, unreadable settings, ad banners. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Launcher.newProcess();
    }

    /**
     * Reads the shown text of a view found by id. It throws ClassCastException if that view is not
     * a TextView.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void newGameShowsCharacterPageAndTabs() {
        MainActivity activity = Launcher.start().get();

        assertNotNull(ACRA.getErrorReporter());
        assertEquals("1", text(activity, R.id.textViewLevel));
        assertEquals("0", text(activity, R.id.textViewExp));
        assertEquals("100", text(activity, R.id.textViewExpReq));
        assertEquals("0", text(activity, R.id.textViewGoldCoins));
        assertEquals("0", text(activity, R.id.textViewSilverCoins));
        assertEquals("0", text(activity, R.id.textViewExpBonus));
        assertEquals("0", text(activity, R.id.textViewMoneyBonus));
        assertNotNull(((ImageView) activity.findViewById(R.id.imageViewSword)).getDrawable());
        assertNotNull(((ImageView) activity.findViewById(R.id.imageViewAvatar)).getDrawable());
        // The indicator's first child holds one TextView per tab, in the same order as the pager
        // pages.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0);
        String[] titles = {"Main", "Habits", "To-do", "Rewards"};
        assertEquals(titles.length, tabs.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
        }
        // A new game starts today, so it gets no first-day bonus.
        assertEquals(0, MainActivity.settings.getMoney());
    }

    @Test
    public void firstStartOnANewDayGivesTheDailyBonus() {
        // The seeded game is stamped with yesterday's launch date, so the next start counts as the
        // first on a new day.
        Settings saved = Launcher.savedGame();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        saved.setDateOfLastAppLaunch(yesterday);
        Settings.save(RuntimeEnvironment.getApplication(), saved);

        MainActivity activity = Launcher.start().get();

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.haveABonus), ShadowToast.getTextOfLatestToast());
        // The bonus is 100 money, shown as one gold coin. The same start has already written it to
        // settings.ser.
        assertEquals("1", text(activity, R.id.textViewGoldCoins));
        assertEquals(100, Settings.load(activity, "settings.ser").getMoney());

        // The second start on the same day gives nothing more.
        Launcher.newProcess();
        // The first start stored today's launch date, so this second start leaves money at 100.
        Launcher.start();
        assertEquals(100, MainActivity.settings.getMoney());
    }

    @Test
    public void tappingATabShowsItsPageAndArchivesDoneToDos() {
        Settings saved = Launcher.savedGame();
        ToDo done = new ToDo(0, "Pay the rent", 0, 0, 0, new boolean[7], null);
        done.isCompleted = true;
        saved.todoList.add(done);
        saved.todoList.add(new ToDo(1, "Call mum", 0, 0, 0, new boolean[7], null));
        Settings.save(RuntimeEnvironment.getApplication(), saved);
        ActivityController<MainActivity> controller = Launcher.start();
        MainActivity activity = controller.get();

        Launcher.tapTab(activity, 2);

        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(1, MainActivity.settings.todoList.size());
        assertEquals("Pay the rent", MainActivity.settings.archiveTodoList.get(0).name);
        assertEquals(1, ((android.widget.ListView) activity.findViewById(R.id.todoLst)).getAdapter().getCount());

        // Another screen sends the user back to a tab by its title.
        controller.newIntent(new Intent(activity, MainActivity.class).putExtra("tabToGo", "Rewards"));
        // The main looper is idled before the pager is read, so work posted while handling the
        // intent has run. "Rewards" is the fourth title, index 3.
        ShadowLooper.idleMainLooper();
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
    }

    private static void writeUnreadableSettings() throws Exception {
        // Both files are overwritten (mode 0) with bytes that are not a saved Settings. The start
        // can load a game from neither, so the dialog is expected.
        for (String name : new String[] {"settings.ser", "settings2.ser"}) {
            try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, 0)) {
                out.write("not a saved game".getBytes("UTF-8"));
            }
        }
    }

    @Test
    public void unreadableSettingsOfferANewGame() throws Exception {
        writeUnreadableSettings();
        MainActivity activity = Launcher.start().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The neutral button starts a new game, so settings exist again and the page shows level
        // 1.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();

        assertNotNull(MainActivity.settings);
        assertEquals("1", text(activity, R.id.textViewLevel));
    }

    @Test
    public void cancellingTheUnreadableSettingsDialogClosesTheApp() throws Exception {
        writeUnreadableSettings();
        MainActivity activity = Launcher.start().get();

        // Cancelling the dialog, rather than pressing a button, must finish the activity.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingThroughAnAdHidesTheBannersForTheRun() {
        ActivityController<MainActivity> controller = Launcher.start();
        MainActivity activity = controller.get();
        LinearLayout ads = (LinearLayout) activity.findViewById(R.id.adsLL);
        // The first child of adsLL is the banner that the start added.
        AdView banner = (AdView) ads.getChildAt(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        Launcher.tapTab(activity, 3);
        activity.findViewById(R.id.buttonAddAchieve).performClick();
        AddAchieveActivity add = Launcher.follow(controller, activity, AddAchieveActivity.class);
        AdView addBanner = (AdView) ((LinearLayout) add.findViewById(R.id.addAchAd)).getChildAt(0);

        // A click on any banner hides that banner and clears the static
        // MainActivity.toShowAdsThisTime. The main banner then hides on its own click.
        addBanner.performClick();

        assertEquals(View.GONE, addBanner.getVisibility());
        assertFalse(MainActivity.toShowAdsThisTime);
        banner.performClick();
        assertEquals(View.GONE, banner.getVisibility());
        // Only settings is cleared here, with no newProcess call. The flag stays false, so the
        // restarted activity adds no banner to adsLL.
        MainActivity.settings = null;
        MainActivity again = Launcher.start().get();
        assertEquals(0, ((LinearLayout) again.findViewById(R.id.adsLL)).getChildCount());
    }
}
