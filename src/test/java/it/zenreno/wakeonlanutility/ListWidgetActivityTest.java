/*
 * Places widgets of all five kinds through SingleHostWidgetTest's helpers, saves their settings,
 * and checks the widget list screen's rows, header sorting, refresh and row taps. A grid's
 * settings are stored through WidgetConfigUtils.saveTitlePref with a list of generated hosts.
 * rows() renders each adapter position and joins its TextViews with "|"; hosts() keeps only the
 * last field. Widgets that were placed but never saved do not appear as rows.
 */
package it.zenreno.wakeonlanutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The widget list screen over widgets of all five kinds, placed the way a launcher places them
 * (see SingleHostWidgetTest); the grid's settings are written the way its configure screen saves them.
 */
@RunWith(RobolectricTestRunner.class)
public class ListWidgetActivityTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the id from the intent that place() hands back, or -1 if the extra is absent.
     */
    static int placeGrid() throws Exception {
        return SingleHostWidgetTest.place(WidgetLayoutGrid.class).getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
    }

    /** Stores a grid's items and look as WidgetConfigGridActivity's Save does. */
    static void saveGrid(int id, int items) {
        Application app = RuntimeEnvironment.getApplication();
        WidgetConfigureRecyclerView list = new WidgetConfigureRecyclerView(app);
        for (int i = 0; i < items; i++)
            list.addItem(new CustomWolDataModel("h" + i, "00:11:22:AA:BB:C" + i, "127.0.0.1", "9"));
        WidgetConfigPrefDataModel look = new WidgetConfigPrefDataModel();
        look.enhancedSpinnerSelection = 2;
        WidgetConfigUtils.saveTitlePref(app, id, list, look);
    }

    static int placeAndSave(Class<?> kind, String host) throws Exception {
        int id = SingleHostWidgetTest.placeAndSave(kind, host, "00:11:22:AA:BB:CC", "127.0.0.1", "9");
        // A short wait so widgets saved one after another get distinct save times, keeping their
        // order by date unambiguous.
        Thread.sleep(5);
        return id;
    }

    /** Each row as "id|type|items|date|host". */
    static List<String> rows(Activity a) {
        ListView list = a.findViewById(R.id.widgetlist_data);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates a fresh row for every position, so rows are
            // read even if they are not on screen.
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            StringBuilder s = new StringBuilder();
            for (int c = 0; c < row.getChildCount(); c++)
                s.append(c > 0 ? "|" : "").append(((TextView) row.getChildAt(c)).getText());
            rows.add(s.toString());
        }
        return rows;
    }

    static List<String> hosts(Activity a) {
        List<String> hosts = new ArrayList<>();
        for (String row : rows(a))
            hosts.add(row.substring(row.lastIndexOf('|') + 1));
        return hosts;
    }

    String date(String prefs, String key) {
        // Formats the stored time the way the expected row shows it; a missing key gives time 0.
        long time = app.getSharedPreferences(prefs, 0).getLong(key, 0);
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(time));
    }

    @Test
    public void listsConfiguredWidgetsOfAllKindsSortedByTheTappedHeader() throws Exception {
        int grid = placeGrid();
        // Placed but cancelled, so this small widget must not show up in the list.
        SingleHostWidgetTest.place(WidgetSmall.class);  // placed, configuration cancelled

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view_main)).getMenu().performIdentifierAction(R.id.menu_listwidget, 0);
        // Started intents are consumed until the one for ListWidgetActivity; other starts recorded
        // on the main screen are skipped.
        Intent started;
        do started = shadowOf(main).getNextStartedActivity();
        while (!ListWidgetActivity.class.getName().equals(started.getComponent().getClassName()));
        ActivityController<ListWidgetActivity> screen = Robolectric.buildActivity(ListWidgetActivity.class, started).setup();
        Activity a = screen.get();
        // No widget is saved yet, so the empty text shows and the list is hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.textview_noitems).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.widgetlist_data).getVisibility());

        int delta = placeAndSave(Widget.class, "delta");
        int alpha = placeAndSave(WidgetSmall.class, "alpha");
        int charlie = placeAndSave(WidgetMedAlt.class, "charlie");
        int bravo = placeAndSave(WidgetLarge.class, "bravo");
        saveGrid(grid, 3);
        // Pause and resume make the open screen reload, picking up the widgets saved meanwhile.
        screen.pause().resume();
        assertEquals(Arrays.asList(
                grid + "|Grid (3 x n)|3|" + date("widget_grid_list", "widgetchangeddate_" + grid) + "|----",
                delta + "|Medium|1|" + date("widget_list", "appwidget_" + delta + "_date") + "|delta",
                alpha + "|Small|1|" + date("widget_list", "appwidget_" + alpha + "_date") + "|alpha",
                charlie + "|Medium alt|1|" + date("widget_list", "appwidget_" + charlie + "_date") + "|charlie",
                bravo + "|Large|1|" + date("widget_list", "appwidget_" + bravo + "_date") + "|bravo"), rows(a));

        // After tapping header i the stored sort order is (i + 1) % 5, so tv_header_2 gives 1 and
        // tv_header_1 wraps to 0; the tapped header gets the selected frame.
        int[] headers = {R.id.tv_header_2, R.id.tv_header_3, R.id.tv_header_4, R.id.tv_header_5, R.id.tv_header_1};
        String[][] orders = {{"----", "bravo", "delta", "charlie", "alpha"},
                {"alpha", "delta", "bravo", "charlie", "----"},
                {"delta", "alpha", "charlie", "bravo", "----"},
                {"----", "alpha", "bravo", "charlie", "delta"},
                {"----", "delta", "alpha", "charlie", "bravo"}};
        for (int i = 0; i < headers.length; i++) {
            a.findViewById(headers[i]).performClick();
            assertEquals((i + 1) % 5, Utils.getListWidgetSortOrder(a));
            assertEquals(R.drawable.silverframe_rect_nopad_sel, shadowOf(a.findViewById(headers[i]).getBackground()).getCreatedFromResId());
            assertEquals(Arrays.asList(orders[i]), hosts(a));
        }

        int grid2 = placeGrid();
        saveGrid(grid2, 2);
        // A grid saved while the screen is open stays hidden until the refresh menu item reloads
        // the list, taking it from 5 rows to 6.
        assertEquals(5, rows(a).size());
        shadowOf(a).clickMenuItem(R.id.listwidgetrefresh);
        assertEquals(6, rows(a).size());
        assertTrue(rows(a).get(5).startsWith(grid2 + "|Grid (3 x n)|2|"));
    }

    /** A screen opened after an earlier one was closed works through its own context. */
    @Test
    public void aReopenedScreenUsesItsOwnContext() {
        // The first screen goes through its full lifecycle to destroy before the second is built;
        // the adapter's static context must then be the second screen.
        Robolectric.buildActivity(ListWidgetActivity.class).setup().pause().stop().destroy();
        Activity second = Robolectric.buildActivity(ListWidgetActivity.class).setup().get();
        assertSame(second, ListWidgetAdapter.context);
    }

    @Test
    public void tappingARowOpensThatWidgetsConfiguration() throws Exception {
        int single = SingleHostWidgetTest.placeAndSave(WidgetLarge.class, "pc", "00:11:22:AA:BB:CC", "127.0.0.1", "9");
        int grid = placeGrid();
        saveGrid(grid, 2);
        Activity a = Robolectric.buildActivity(ListWidgetActivity.class).setup().get();
        ListView list = a.findViewById(R.id.widgetlist_data);
        assertEquals(2, list.getChildCount());

        list.getChildAt(0).performClick();
        // Row taps start the configuration through the application, so the intent is read from the
        // application's shadow; both kinds carry extraparam 1.
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(single, edit.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals(1, edit.getIntExtra("extraparam", 0));
        // Opening the single widget's configuration shows its saved host.
        Activity config = SingleHostWidgetTest.open(edit).get();
        assertEquals("pc", SingleHostWidgetTest.text(config, R.id.editHost));

        list.getChildAt(1).performClick();
        edit = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetConfigGridActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(grid, edit.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals(1, edit.getIntExtra("extraparam", 0));
    }
}
