/*
 * Robolectric tests of the home-screen widget. Each test saves a game with Settings.save, then
 * builds the widget's rows by running WidgetService's factory directly and applying each
 * RemoteViews into a real View. The first test places a widget, gives its list those rows, and
 * checks that tapping a row or the add image starts the right activity and that saving settings
 * broadcasts an update for that widget only. The second test checks the colour, repeat icon and
 * strike-through given to overdue, future and completed repeating to-dos. setUp calls
 * Launcher.newProcess and keeps the Robolectric application that the helpers share.
 */
package com.meldenor.liferpg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Job 25: the home-screen widget and the rules of its rows. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private Application app;

    @Before
    public void setUp() {
        Launcher.newProcess();
        app = RuntimeEnvironment.getApplication();
    }

    private static ToDo todo(String name, int repeat, Calendar when) {
        // The other constructor arguments stay 0 and the seven-day array stays all false, so the
        // to-dos in each test differ only in name, repeat and due time.
        return new ToDo(0, name, 0, 0, repeat, new boolean[7], when);
    }

    /** The rows the widget's list would get from WidgetService for the given widget. */
    private View[] rows(int widgetId) {
        // setupService runs the service through its creation; the factory is then asked for rows
        // as a host would ask, keyed by the widget id extra.
        WidgetService service = Robolectric.setupService(WidgetService.class);
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(
                new Intent(app, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        // onCreate is called before getCount and getViewAt, in the order a host uses.
        factory.onCreate();
        View[] rows = new View[factory.getCount()];
        for (int i = 0; i < rows.length; i++) {
            RemoteViews row = factory.getViewAt(i);
            row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD); // as the host marks list rows
            // apply inflates the RemoteViews into a real View tree, with a throwaway FrameLayout
            // as parent, so the tests can read text, colour and paint flags from it.
            rows[i] = row.apply(app, new FrameLayout(app));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void placedWidgetListsToDosAndOpensTheApp() {
        Settings saved = Launcher.savedGame();
        Calendar now = Calendar.getInstance();
        saved.todoList.add(todo("Call mum", ToDo.REPEAT_NEVER, now));
        Settings.save(app, saved);
        ActivityController<MainActivity> controller = Launcher.start();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);

        // createWidget places one MyWidget with the widget layout and returns its id; getViewFor
        // gives the view whose clicks are tested below.
        int id = shadowOf(manager).createWidget(MyWidget.class, R.layout.widget);
        View widget = shadowOf(manager).getViewFor(id);

        final View[] rows = rows(id);
        assertEquals(1, rows.length);
        assertEquals("Call mum", text(rows[0], R.id.widgetTask));
        // The to-do is due now, so its time text is "today " plus the 24-hour time; for example, a
        // to-do at 09:05 today reads "today 09:05".
        assertEquals("today " + new SimpleDateFormat("HH:mm").format(now.getTime()), text(rows[0], R.id.taskTimeTV));

        // The host's list shows the rows; tapping one sends the template with the row's fill-in.
        ListView list = (ListView) widget.findViewById(R.id.tasksList);
        // A plain adapter hands the list the rows applied above, in place of the host binding the
        // list to WidgetService.
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return rows.length; }
            public Object getItem(int position) { return null; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) { return rows[position]; }
        });
        // Measuring and laying out at 480 by 480 pixels makes the ListView create its children, so
        // getChildAt(0) is not null.
        widget.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, 480, 480);
        // Clicking the row's task text sends the list's template intent merged with that row's
        // fill-in, which the shadow records as a started activity.
        list.getChildAt(0).findViewById(R.id.widgetTask).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The intent is fed back to the running MainActivity and the main looper is idled so the
        // activity can act on it; the pager must then be on item 2.
        controller.newIntent(open);
        ShadowLooper.idleMainLooper();
        assertEquals(2, ((ViewPager) controller.get().findViewById(R.id.viewpager)).getCurrentItem());

        widget.findViewById(R.id.addImg).performClick();
        assertEquals(AddToDoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Saving MainActivity's settings and idling the looper must end in an update broadcast
        // whose last entry targets MyWidget and lists only the placed widget's id.
        Settings.save(app, MainActivity.settings);
        ShadowLooper.idleMainLooper();
        Intent update = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(MyWidget.class.getName(), update.getComponent().getClassName());
        assertArrayEquals(new int[] {id}, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
    }

    @Test
    public void rowsShowOverdueInRedRepeatMarkAndStrikeThrough() {
        Settings saved = Launcher.savedGame();
        Calendar past = Calendar.getInstance();
        // One minute back is enough to put the due time in the past.
        past.add(Calendar.MINUTE, -1);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        saved.todoList.add(todo("Overdue", ToDo.REPEAT_NEVER, past));
        saved.todoList.add(todo("Later", ToDo.REPEAT_NEVER, tomorrow));
        // This to-do is past due, repeats daily and is completed, so its time must stay grey
        // rather than red and its name must be struck through.
        ToDo daily = todo("Daily", ToDo.REPEAT_EVERYDAY, past);
        daily.isCompleted = true;
        saved.todoList.add(daily);
        Settings.save(app, saved);

        // Widget id 1 is used without placing a widget, and the rows are expected in the order the
        // to-dos were added.
        View[] rows = rows(1);

        assertEquals(Color.RED, ((TextView) rows[0].findViewById(R.id.taskTimeTV)).getCurrentTextColor());
        assertEquals(Color.LTGRAY, ((TextView) rows[1].findViewById(R.id.taskTimeTV)).getCurrentTextColor());
        assertEquals(Color.LTGRAY, ((TextView) rows[2].findViewById(R.id.taskTimeTV)).getCurrentTextColor());
        assertEquals(View.GONE, rows[0].findViewById(R.id.repeatImageWidget).getVisibility());
        assertEquals(View.VISIBLE, rows[2].findViewById(R.id.repeatImageWidget).getVisibility());
        // Masking with STRIKE_THRU_TEXT_FLAG tests only that bit: 0 for the open to-do, the flag
        // itself for the completed one.
        assertEquals(0, ((TextView) rows[1].findViewById(R.id.widgetTask)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertEquals(Paint.STRIKE_THRU_TEXT_FLAG,
                ((TextView) rows[2].findViewById(R.id.widgetTask)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
