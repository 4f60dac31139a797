/*
 * Runs the app against a local HTTP server fed from a data file and checks what startup does with
 * its answers. The first data line becomes MainActivity.idPubl. A line of the form id#text is
 * shown as a dialog, and its id is saved so the next start asks for the message after it. The
 * tests also check that the screen is usable before any answer arrives, and that startup goes on
 * normally when answers are missing or malformed.
 */
package com.meldenor.liferpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import appserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;

/** Job 26: announcements and the publisher id from the app's server (its stand-in, stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AppServer server;

    @Before
    public void setUp() {
        // Launcher.newProcess runs before each test so every test starts from the same state.
        Launcher.newProcess();
    }

    @After
    public void tearDown() {
        // The server exists only in tests that call serve.
        if (server != null) {
            server.stop();
        }
    }

    /** Serves the given data lines (publisher id first) on port 443, as the app's server. */
    private void serve(String... lines) throws Exception {
        // The data file lives in the rule's temporary folder, so each test gets its own file.
        Path data = folder.newFile().toPath();
        Files.write(data, Arrays.asList(lines), StandardCharsets.UTF_8);
        server = AppServer.start(data, 443);
    }

    private static int lastShownId() {
        // The id of the last message shown, read from the "lksettings" preferences under "lasdid";
        // it is 0 when nothing has been shown.
        return RuntimeEnvironment.getApplication().getSharedPreferences("lksettings", 0).getInt("lasdid", 0);
    }

    private static String shownMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void eachMessageIsShownOnceInOrder() throws Exception {
        // The publisher id comes first, then messages as id#text.
        serve("pub-test-42", "1#First news", "2#Second news");

        Launcher.start();
        assertEquals("First news", shownMessage());
        assertEquals(1, lastShownId());
        assertEquals("pub-test-42", MainActivity.idPubl);

        // Each new start is expected to show only the next message after the saved id.
        Launcher.newProcess();
        Launcher.start();
        assertEquals("Second news", shownMessage());
        assertEquals(2, lastShownId());

        Launcher.newProcess();
        Launcher.start();
        // The third start finds nothing newer, so the count of dialogs shown stays at the two from
        // the earlier starts.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(2, lastShownId());
        // Every start makes two requests, weather first and then the message after the saved id,
        // which runs 0, 1, 2 across the three starts.
        assertEquals(Arrays.asList("/life-rpg/weather.php", "/life-rpg/message.php?lang=en&id=0",
                "/life-rpg/weather.php", "/life-rpg/message.php?lang=en&id=1",
                "/life-rpg/weather.php", "/life-rpg/message.php?lang=en&id=2"), server.requests());
    }

    @Test
    public void theScreenIsUpBeforeTheServerAnswers() throws Exception {
        serve("pub-test-42", "1#First news");
        // hold delays the server's answers, so the assertions below run before any reply has
        // arrived.
        server.hold();
        // The threads alive now are recorded so that awaitThreadsSince can wait only for those the
        // launch starts.
        Set<Thread> before = Launcher.threads();
        MainActivity activity = Launcher.launch().get();

        assertEquals("1", ((TextView) activity.findViewById(R.id.textViewLevel)).getText().toString());
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        server.release();
        // Waits for the launch's background threads to finish, so the reply has been handled
        // before the checks.
        Launcher.awaitThreadsSince(before);
        assertEquals("First news", shownMessage());
        assertEquals("pub-test-42", MainActivity.idPubl);
    }

    @Test
    public void aReplyWithoutHashShowsNothing() throws Exception {
        // "7" has no #, so it is expected to show no dialog and leave the saved id at 0.
        serve("pub-test-42", "7");

        Launcher.start();

        assertEquals(Arrays.asList("/life-rpg/weather.php", "/life-rpg/message.php?lang=en&id=0"), server.requests());
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        assertEquals(0, lastShownId());
    }

    @Test
    public void emptyRepliesChangeNothing() throws Exception {
        // With an empty data file both requests are still made, but idPubl keeps its default
        // value.
        serve("");

        Launcher.start();

        assertEquals(2, server.requests().size());
        assertEquals("YOUR_ADMOB_PUBLISHER_ID", MainActivity.idPubl);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void withoutTheServerTheAppStartsWithoutAMessage() {
        // No server is started here, so both requests fail and the app is still expected to come
        // up at level 1.
        MainActivity activity = Launcher.start().get();

        assertEquals(0, ShadowDialog.getShownDialogs().size());
        assertEquals("YOUR_ADMOB_PUBLISHER_ID", MainActivity.idPubl);
        assertEquals("1", ((TextView) activity.findViewById(R.id.textViewLevel)).getText().toString());
    }
}
