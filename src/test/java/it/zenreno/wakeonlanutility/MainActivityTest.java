/*
 * Starts MainActivity with the launcher intent and checks the empty state, the row contents, the
 * tutorial on first start, header and menu sorting, row checkboxes, long-press deletion and
 * privacy masking. rows() measures and lays the window out at 1080 by 1920 so the ListView creates
 * its child rows, then reads four text fields from each; hosts(), checks() and longPressMenu() all
 * depend on it. Dialogs are read through latestDialog(), which fails unless the newest dialog is
 * showing.
 */
package it.zenreno.wakeonlanutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Host list, run from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsEmptyTextOrTheSavedHosts() {
        MainActivity a = start();
        assertNotNull(a.findViewById(R.id.drawer_layout_main));
        assertEquals("Hosts", ((Toolbar) a.findViewById(R.id.toolbar_config)).getSubtitle());
        assertEquals(View.VISIBLE, a.findViewById(R.id.textview_noitems).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.list_data).getVisibility());

        TestData.saveHost("nas", "00:11:22:33:44:55", "127.0.0.1", "9");
        TestData.saveHost("pc", "AA-BB-CC-DD-EE-FF", "127.0.0.2", "7");
        a = start();
        assertEquals(View.GONE, a.findViewById(R.id.textview_noitems).getVisibility());
        assertEquals(Arrays.asList("nas 00:11:22:33:44:55 127.0.0.1 9", "pc AA-BB-CC-DD-EE-FF 127.0.0.2 7"), rows(a));
    }

    @Test
    public void firstStartOpensTutorialUntilItsFinish() {
        // On first start the tutorial is started; after it finishes, a second start launches
        // nothing.
        start();
        Intent tutorial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        TutorialActivity t = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get();
        // The next button is pressed maxPages minus one times to reach the last page, where finish
        // is.
        for (int i = 1; i < TutorialActivityUtils.maxPages; i++)
            t.findViewById(R.id.intro_btn_next).performClick();
        t.findViewById(R.id.intro_btn_finish).performClick();
        idle();

        start();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void headersAndSortMenuSortTheList() {
        // Saved order beta, alpha, gamma; each column sorts them differently, for example IP gives
        // alpha (.1), gamma (.2), beta (.3) and port gives beta (7), gamma (8), alpha (9).
        TestData.saveHost("beta", "00:00:00:00:00:02", "127.0.0.3", "7");
        TestData.saveHost("alpha", "00:00:00:00:00:03", "127.0.0.1", "9");
        TestData.saveHost("gamma", "00:00:00:00:00:01", "127.0.0.2", "8");
        MainActivity a = start();
        int[] headers = {R.id.relativeLayout_mainactivity1, R.id.relativeLayout_mainactivity2,
                R.id.relativeLayout_mainactivity3, R.id.relativeLayout_mainactivity4};
        String[][] ascending = {{"alpha", "beta", "gamma"}, {"gamma", "beta", "alpha"},
                {"alpha", "gamma", "beta"}, {"beta", "gamma", "alpha"}};
        for (int h = 0; h < 4; h++) {
            // The first tap sorts ascending with a down arrow; the second reverses the order and
            // shows an up arrow.
            a.findViewById(headers[h]).performClick();
            assertEquals(Arrays.asList(ascending[h]), hosts(a));
            assertArrow(a, h + 1, R.drawable.ic_arrow_drop_down_grey_24dp);
            a.findViewById(headers[h]).performClick();
            List<String> descending = new ArrayList<>(Arrays.asList(ascending[h]));
            Collections.reverse(descending);
            assertEquals(descending, hosts(a));
            assertArrow(a, h + 1, R.drawable.ic_arrow_drop_up_grey_24dp);
        }

        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar_config)).getMenu();
        // The loop ended on port descending, so that entry is checked when the sort menu opens.
        a.onOptionsItemSelected(menu.findItem(R.id.sortbutton));
        assertTrue(menu.findItem(R.id.menu_sort_portnum_za).isChecked());
        menu.performIdentifierAction(R.id.menu_sort_ipaddress_az, 0);
        assertEquals(Arrays.asList(ascending[2]), hosts(a));
        a.onOptionsItemSelected(menu.findItem(R.id.sortbutton));
        assertTrue(menu.findItem(R.id.menu_sort_ipaddress_az).isChecked());
        // No sort restores the saved order and hides every header arrow.
        menu.performIdentifierAction(R.id.menu_sort_nosort, 0);
        assertEquals(Arrays.asList("beta", "alpha", "gamma"), hosts(a));
        assertArrow(a, 0, 0);
    }

    @Test
    public void rowBoxesSelectAllAndLongPressMenuSetTheChecks() {
        TestData.saveHost("nas", "00:11:22:33:44:55", "127.0.0.1", "9");
        TestData.saveHost("pc", "00:11:22:33:44:66", "127.0.0.1", "9");
        MainActivity a = start();
        // Lays the list out first so row() finds child views.
        rows(a);
        row(a, 1).findViewById(R.id.chk_checkbox_select).performClick();
        assertEquals("01", checks(a));
        a.findViewById(R.id.chk_checkbox_selectall).performClick();
        assertEquals("11", checks(a));
        a.findViewById(R.id.chk_checkbox_selectall).performClick();
        assertEquals("00", checks(a));

        // The long-press menu's positive button checks every row and its negative button clears
        // them all.
        longPressMenu(a, 0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("11", checks(a));
        longPressMenu(a, 1).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("00", checks(a));
    }

    @Test
    public void deleteRemovesPressedHostOrAllCheckedOnes() {
        TestData.saveHost("a", "00:11:22:33:44:01", "127.0.0.1", "9");
        TestData.saveHost("b", "00:11:22:33:44:02", "127.0.0.1", "9");
        TestData.saveHost("c", "00:11:22:33:44:03", "127.0.0.1", "9");
        MainActivity a = start();
        rows(a);
        // Entry 2 is delete; cancelling its confirmation keeps b, confirming removes only the
        // pressed row's host.
        pickFromLongPressMenu(a, 1, 2).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Arrays.asList("a", "b", "c"), hosts(a));

        pickFromLongPressMenu(a, 1, 2).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("a", "c"), hosts(a));
        assertEquals(2, savedCount());

        row(a, 0).findViewById(R.id.chk_checkbox_select).performClick();
        row(a, 1).findViewById(R.id.chk_checkbox_select).performClick();
        // With rows checked, the same entry offers to delete all checked hosts, naming their count
        // in the title.
        AlertDialog confirm = pickFromLongPressMenu(a, 0, 2);
        assertEquals("Delete 2 checked hosts",
                ((TextView) confirm.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.textview_noitems).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.list_data).getVisibility());
        assertEquals(0, savedCount());
    }

    @Test
    public void privacySettingsMaskMacIpAndPort() {
        Context context = RuntimeEnvironment.getApplication();
        Utils.setPreferencePrivacyMACaddress(context, true);
        Utils.setPreferencePrivacyIPaddress(context, true);
        Utils.setPreferencePrivacyPortNumber(context, true);
        TestData.saveHost("nas", "00:11:22:33:44:55", "127.0.0.1", "9");
        assertEquals(Arrays.asList("nas xx:xx:xx:xx:xx:xx xxx.x.x.x x"), rows(start()));
    }

    // --- helpers ---

    static MainActivity start() {
        return launch().get();
    }

    static ActivityController<MainActivity> launch() {
        // Idling after setup lets work the screen posted at start finish before tests read it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, TestData.launcherIntent()).setup();
        idle();
        return main;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the screen out and returns each row as "host mac ip port". */
    static List<String> rows(Activity a) {
        idle();
        View root = a.getWindow().getDecorView();
        // Without an explicit measure and layout the ListView may have no child rows, and every
        // row read would come back empty.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ListView list = a.findViewById(R.id.list_data);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.tv_string_data_1_2) + " " + text(row, R.id.tv_string_data_2_2) + " "
                    + text(row, R.id.tv_string_data_3_2) + " " + text(row, R.id.tv_string_data_4_2));
        }
        return rows;
    }

    private static int savedCount() {
        try (Cursor c = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT host FROM WOLTable", null)) {
            // Counts every row in WOLTable, checked or not.
            return c.getCount();
        }
    }

    static List<String> hosts(Activity a) {
        List<String> hosts = new ArrayList<>();
        for (String row : rows(a))
            hosts.add(row.split(" ")[0]);
        return hosts;
    }

    static View row(Activity a, int i) {
        return ((ListView) a.findViewById(R.id.list_data)).getChildAt(i);
    }

    /** The rows' checkboxes as redrawn from the adapter, "1" for checked. */
    private static String checks(Activity a) {
        StringBuilder s = new StringBuilder();
        ListView list = a.findViewById(R.id.list_data);
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        rows(a);
        for (int i = 0; i < list.getChildCount(); i++)
            s.append(((CheckBox) list.getChildAt(i).findViewById(R.id.chk_checkbox_select)).isChecked() ? "1" : "0");
        return s.toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Only the given header's arrow (1 to 4) is visible, and its drawable is checked; header 0
     * means every arrow is invisible.
     */
    private static void assertArrow(Activity a, int header, int drawable) {
        int[] images = {R.id.image_header1, R.id.image_header2, R.id.image_header3, R.id.image_header4};
        for (int h = 1; h <= 4; h++) {
            ImageView image = a.findViewById(images[h - 1]);
            assertEquals("header " + h, h == header ? View.VISIBLE : View.INVISIBLE, image.getVisibility());
            if (h == header)
                assertEquals(drawable, shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }

    static AlertDialog longPressMenu(Activity a, int row) {
        rows(a);
        // The assertion fails if the row does not handle the long press.
        assertTrue(row(a, row).performLongClick());
        idle();
        return latestDialog();
    }

    /** Long-presses a row and picks an entry of its menu; returns the dialog that follows. */
    static AlertDialog pickFromLongPressMenu(Activity a, int row, int entry) {
        AlertDialog menu = longPressMenu(a, row);
        // Clicks the menu entry by position; no view is passed.
        menu.getListView().performItemClick(null, entry, entry);
        idle();
        return latestDialog();
    }

    static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails when no dialog exists or the newest one is not showing; the cast requires an
        // appcompat AlertDialog.
        assertFalse(dialog == null || !dialog.isShowing());
        return (AlertDialog) dialog;
    }
}
