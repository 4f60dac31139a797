/*
 * Helpers that drive a Robolectric run of the app the way a user and the system would: reset the
 * app's static state, save a game for it to load, start the launcher activity and wait for its
 * background threads, then move between screens. A test calls newProcess first, may save a
 * Settings built by savedGame, and then calls start. follow and backToMain read the intent the
 * current screen just started and hand it to the next activity, while tapTab switches pages. Each
 * step ends by idling the main looper, so posted work has run before the test asserts.
 */
package com.meldenor.liferpg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.viewpagerindicator.TabPageIndicator;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Starts the app the way Android does: the manifest's launcher activity, from a fresh process state.
 */
public final class Launcher {

    private Launcher() {
    }

    /** Forgets what a previous run of the app left in the process's static fields. */
    public static void newProcess() {
        // Clearing settings and context makes the next start load the game from storage instead of
        // reusing the one a previous test left in memory.
        MainActivity.settings = null;
        MainActivity.context = null;
        MainActivity.habitDateMap = new HashMap<Integer, java.util.Date>();
        MainActivity.toShowAdsThisTime = true;
        MainActivity.idPubl = "YOUR_ADMOB_PUBLISHER_ID";
    }

    /** A game as an earlier run would have saved it; the caller changes it and saves it. */
    public static Settings savedGame() {
        // Runs the same static set-up the app's own start would, against the test application,
        // before the Settings is built.
        MainActivity.context = RuntimeEnvironment.getApplication();
        MainActivity.setStringsToSettingsLists(MainActivity.context);
        return new Settings();
    }

    /** Starts the app and waits until what it asked of the server on a thread of its own has come and shows. */
    public static ActivityController<MainActivity> start() {
        Set<Thread> before = threads();
        ActivityController<MainActivity> main = launch();
        awaitThreadsSince(before);
        return main;
    }

    /** The threads running now. */
    public static Set<Thread> threads() {
        // A separate set, so the caller can keep it as a snapshot while threads start or end.
        return new HashSet<Thread>(Thread.getAllStackTraces().keySet());
    }

    /** Waits for the threads started since {@code before} to end, then runs what they handed to the main thread. */
    public static void awaitThreadsSince(Set<Thread> before) {
        for (Thread thread : threads()) {
            // Only threads that are missing from the snapshot and are not daemons are joined, so
            // one that never ends blocks the test here. Threads that already finished are skipped,
            // but what they posted still runs below.
            if (!before.contains(thread) && !thread.isDaemon()) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // Runs the callbacks the joined threads posted to the main looper, so their results show
        // before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** Starts the manifest's launcher activity without waiting for the server. */
    @SuppressWarnings("unchecked")
    public static ActivityController<MainActivity> launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            // Generic casts are not checked at run time, so the launcher class is only treated as
            // MainActivity where the controller's activity is used.
            Class<? extends Activity> launcher =
                    (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            // setup() takes the activity through create, start, resume and visible, as a real
            // launch would.
            return (ActivityController<MainActivity>) Robolectric.buildActivity(launcher, launch).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Follows the activity {@code from} started; leaving the main screen stops it. */
    public static <T extends Activity> T follow(ActivityController<MainActivity> main, Activity from, Class<T> cls) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        Assert.assertEquals(cls.getName(), next.getComponent().getClassName());
        // Mirrors Android sending the main screen to the background when another screen covers it;
        // other screens are left as they are.
        if (from == main.get()) {
            main.pause().stop();
        }
        T started = Robolectric.buildActivity(cls, next).setup().get();
        ShadowLooper.idleMainLooper();
        return started;
    }

    /** The screen sent the user back to MainActivity: it restarts and gets the intent ("tabToGo"). */
    public static void backToMain(ActivityController<MainActivity> main, Activity from) {
        Intent back = Shadows.shadowOf(from).getNextStartedActivity();
        Assert.assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The stopped main screen is restarted and then given the intent before it resumes, the
        // order Android uses for an activity brought back to the front.
        main.restart().newIntent(back).resume();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the tab with the given index on the main screen's tab strip. */
    public static void tapTab(MainActivity activity, int index) {
        TabPageIndicator indicator = (TabPageIndicator) activity.findViewById(R.id.indicator);
        ((ViewGroup) indicator.getChildAt(0)).getChildAt(index).performClick();
        ShadowLooper.idleMainLooper();
    }
}
