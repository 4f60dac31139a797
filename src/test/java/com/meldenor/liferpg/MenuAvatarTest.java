/*
 * Robolectric tests that open the options menu from the to-do page and check each entry's effect,
 * then drive the avatar chooser and check what the character page shows. setUp starts the app
 * fresh for every test. openChooser and saveAndShowMainPage carry intents between the main screen
 * and ChooseAvatarActivity by hand, because started intents are only recorded, not launched.
 * Pictures are checked by their centre pixel with assertShows, and persistence by starting the app
 * again or by reading the saved Settings file.
 */
package com.meldenor.liferpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

/** Jobs 23 and 24: the options menu (About, Change avatar, Rate app, Close) and choosing an avatar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuAvatarTest {

    /**
     * Kept so saveAndShowMainPage can hand the chooser's intent to the same main screen the test
     * started.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        // Each test starts from a fresh process state and waits for the app's start-up threads.
        Launcher.newProcess();
        controller = Launcher.start();
        main = controller.get();
    }

    /** Opens the options menu with the to-do page's menu button, as the user does. */
    private Menu openMenu() {
        // Index 2 is the to-do page, which holds the menu button.
        Launcher.tapTab(main, 2);
        main.findViewById(R.id.menuBtn).performClick();
        return shadowOf(main).getOptionsMenu();
    }

    /** Picks the menu entry with the given title. */
    private void select(Menu menu, int titleId) {
        String title = main.getString(titleId);
        for (int i = 0; i < menu.size(); i++) {
            // Matched by localized title, not by position, so the menu's order is checked only
            // where a test asserts it.
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                main.onOptionsItemSelected(menu.getItem(i));
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Asserts the centre pixel of the picture an ImageView shows, within JPEG's error. */
    private static void assertShows(int rgb, ImageView view) {
        // Native graphics mode gives bitmaps real pixel data here, so getPixel reflects the
        // decoded picture.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int p = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // A tolerance below 8 per channel absorbs the colour drift of a JPEG round trip while
        // still telling distinct colours apart.
        assertTrue(Integer.toHexString(p), Math.abs(Color.red(p) - Color.red(rgb)) < 8
                && Math.abs(Color.green(p) - Color.green(rgb)) < 8 && Math.abs(Color.blue(p) - Color.blue(rgb)) < 8);
    }

    private ChooseAvatarActivity openChooser() {
        select(openMenu(), R.string.changeAvatar);
        // The menu entry only records a started intent; the test builds the chooser from that
        // intent itself.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ChooseAvatarActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ChooseAvatarActivity.class, started).setup().get();
    }

    /** Saves the choice and follows the user back to the character page. */
    private void saveAndShowMainPage(ChooseAvatarActivity chooser) {
        chooser.findViewById(R.id.saveAvatarBtn).performClick();
        // Delivers the intent that saving started to the existing main screen; tapping tab 0 then
        // shows the character page with the new avatar.
        controller.newIntent(shadowOf(chooser).getNextStartedActivity());
        Launcher.tapTab(main, 0);
    }

    @Test
    public void menuOpensAboutRatesAndCloses() {
        Menu menu = openMenu();
        String[] titles = {"About", "Change avatar", "Rate app", "Close"};
        assertEquals(titles.length, menu.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], menu.getItem(i).getTitle().toString());
        }

        select(menu, R.string.about);
        Intent about = shadowOf(main).getNextStartedActivity();
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        aboutActivity.findViewById(R.id.toMain).performClick();
        Intent back = shadowOf(aboutActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Masking checks that CLEAR_TOP is set, whatever other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        select(menu, R.string.rateApp);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Rate app opens a store view for this package's id.
        assertEquals("market://details?id=com.meldenor.liferpg", store.getDataString());

        select(menu, R.string.close);
        assertTrue(main.isFinishing());
    }

    @Test
    public void rateAppWithoutAStoreIsOnlyLogged() {
        // With activity checking on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, as on a device with no store.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        select(openMenu(), R.string.rateApp);

        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LifeRPG")) {
            // One log line under the app's tag that names the exception is enough.
            logged |= item.msg.contains("ActivityNotFoundException");
        }
        assertTrue(logged);
        // The failure is only logged; the app stays open.
        assertTrue(!main.isFinishing());
    }

    @Test
    public void choosingTheWomanShowsHerAndSurvivesARestart() {
        ChooseAvatarActivity chooser = openChooser();
        chooser.findViewById(R.id.womanRB).performClick();
        // The two choices act as one group, so picking the woman unchecks the man.
        assertTrue(!((RadioButton) chooser.findViewById(R.id.manRB)).isChecked());

        saveAndShowMainPage(chooser);

        assertShows(0xEC407A, (ImageView) main.findViewById(R.id.imageViewAvatar));
        // Clearing static state and starting again makes the avatar come from the saved game, not
        // from memory.
        Launcher.newProcess();
        MainActivity again = Launcher.start().get();
        assertShows(0xEC407A, (ImageView) again.findViewById(R.id.imageViewAvatar));
    }

    @Test
    public void aPhotoFromThePickerIsShownAndSaved() {
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // One flat colour, so the centre pixel stays within assertShows's tolerance through
        // scaling and JPEG re-encoding.
        photo.eraseColor(0xFF2E7D32);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        ChooseAvatarActivity chooser = openChooser();
        RadioButton userRB = (RadioButton) chooser.findViewById(R.id.userAvatarRB);
        // The user-picture choice stays hidden until a picture has been picked.
        assertEquals(View.GONE, userRB.getVisibility());

        chooser.findViewById(R.id.uploadAvatarBtn).performClick();
        Intent pick = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Hands the picker's result straight to the chooser, as the gallery would after the user
        // picks the registered URI.
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        assertShows(0x2E7D32, (ImageView) chooser.findViewById(R.id.imageViewUploadedAvatar));
        assertEquals(View.VISIBLE, userRB.getVisibility());
        assertTrue(userRB.isChecked());
        saveAndShowMainPage(chooser);

        // Saving copies the picture into the app's files directory and records that file name as
        // the avatar source.
        assertTrue(new File(main.getFilesDir(), "uploadedAvatar.jpg").isFile());
        assertEquals("uploadedAvatar.jpg", Settings.load(main, "settings.ser").getAvatarImgSource());
        assertShows(0x2E7D32, (ImageView) main.findViewById(R.id.imageViewAvatar));
    }
}
