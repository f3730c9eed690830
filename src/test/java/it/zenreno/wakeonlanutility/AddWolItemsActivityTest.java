/*
 * Drives the host editor from the main screen under Robolectric. Each test launches the host list,
 * triggers what starts the editor (fab, row tap or long-press menu), builds the editor from the
 * intent that was sent, then types and saves. open and save pair up: open pauses and stops the
 * main activity before building the editor, and save requires the editor to finish before
 * restarting and resuming the main activity and reading its rows again. Results are checked twice:
 * on screen through rows, and in WOLTable through saved, which reads the database directly.
 */
package it.zenreno.wakeonlanutility;

import static it.zenreno.wakeonlanutility.MainActivityTest.idle;
import static it.zenreno.wakeonlanutility.MainActivityTest.launch;
import static it.zenreno.wakeonlanutility.MainActivityTest.longPressMenu;
import static it.zenreno.wakeonlanutility.MainActivityTest.row;
import static it.zenreno.wakeonlanutility.MainActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Host editor: add from the fab, edit from a row, clone from the long-press menu. */
@RunWith(RobolectricTestRunner.class)
public class AddWolItemsActivityTest {

    @Test
    public void fabAddsTypedHostToTheList() {
        ActivityController<MainActivity> main = launch();
        // The fab starts the editor in add mode, which the toolbar subtitle "Add host" identifies.
        AddWolItemsActivity editor = open(main, () -> main.get().findViewById(R.id.fab).performClick());
        assertEquals("Add host", subtitle(editor));
        type(editor, "nas", "00:11:22:33:44:55", "127.0.0.1", "9");
        save(editor, main);
        assertEquals(Arrays.asList("nas 00:11:22:33:44:55 127.0.0.1 9"), rows(main.get()));
        // saved reads the table itself, so this proves the host was written and not only shown in
        // the list.
        assertEquals(Arrays.asList("nas 00:11:22:33:44:55 127.0.0.1 9"), saved());
    }

    @Test
    public void eachCheckGivesItsMessageAndSavesNothing() {
        // This saved "nas" is what the duplicate-name case at the end of the test runs into; every
        // other case uses "pc".
        TestData.saveHost("nas", "00:11:22:33:44:55", "127.0.0.1", "9");
        ActivityController<MainActivity> main = launch();
        AddWolItemsActivity e = open(main, () -> main.get().findViewById(R.id.fab).performClick());
        // check clears all four field errors first, so each line tests a single rule. A null
        // message means no snackbar may appear: empty fields report only the field error.
        check(e, "", "00:11:22:33:44:66", "127.0.0.1", "9", e.textfieldHost, "Enter a host name", null);
        check(e, "pc", "", "127.0.0.1", "9", e.textfieldMac, "Enter a MAC address", null);
        // "00:11:22:33:44" has 10 hex digits, two short of 12, so it fails with both a field error
        // and a snackbar.
        check(e, "pc", "00:11:22:33:44", "127.0.0.1", "9", e.textfieldMac, "A MAC address has 12 hex digits",
                "The MAC address is not valid: it must have 12 hexadecimal digits, for example 00:11:22:AA:BB:CC.");
        check(e, "pc", "00:11:22:33:44:66", "", "9", e.textfieldIp, "Enter an IP address", null);
        check(e, "pc", "00:11:22:33:44:66", "127,0,0,1", "9", e.textfieldIp, "Use dots, not commas",
                "The IP address contains a comma: use dots between the numbers.");
        check(e, "pc", "00:11:22:33:44:66", "127.0.0.1", "", e.textfieldPort, "Enter a port", null);
        // 65536 is one above the upper limit; "9a" below is not a number and gets the same error
        // and message.
        check(e, "pc", "00:11:22:33:44:66", "127.0.0.1", "65536", e.textfieldPort, "Port out of range",
                "The port must be a number from 1 to 65535.");
        check(e, "pc", "00:11:22:33:44:66", "127.0.0.1", "9a", e.textfieldPort, "Port out of range",
                "The port must be a number from 1 to 65535.");
        // A null field makes check skip the field assertion, so the duplicate-name error is
        // asserted on the next line through the host EditText instead of its TextInputLayout.
        check(e, "nas", "00:11:22:33:44:66", "127.0.0.1", "9", null, null, "A host named nas already exists.");
        assertEquals("This host name is already saved", e.edithost.getError().toString());
        // After every failed save the editor is still open and the table still holds only the
        // original host.
        assertFalse(e.isFinishing());
        assertEquals(Arrays.asList("nas 00:11:22:33:44:55 127.0.0.1 9"), saved());
    }

    @Test
    public void rowTapEditsHostWithHostLocked() {
        TestData.saveHost("nas", "00:11:22:33:44:55", "127.0.0.1", "9");
        ActivityController<MainActivity> main = launch();
        rows(main.get());
        // The first long-press menu item must start the editor with extraparam 1 and the host
        // name; its intent is only inspected here, and the editor is then opened from a row tap.
        longPressMenu(main.get(), 0).getListView().performItemClick(null, 0, 0);
        idle();
        Intent fromMenu = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(1, fromMenu.getIntExtra("extraparam", -1));
        assertEquals("nas", fromMenu.getStringExtra("host"));

        // open clears the started-activity queue first, so the intent sent by the menu above is
        // not picked up again.
        AddWolItemsActivity editor = open(main, () -> row(main.get(), 0).performClick());
        assertEquals("Edit host", subtitle(editor));
        assertEquals("nas", editor.edithost.getText().toString());
        // In edit mode the host field is disabled, so only MAC, IP and port can change.
        assertFalse(editor.edithost.isEnabled());
        editor.editmac.setText("AA:BB:CC:DD:EE:FF");
        editor.editip.setText("127.0.0.2");
        editor.editport.setText("7");
        save(editor, main);
        // Editing replaces the host instead of adding one: both the list and the table hold a
        // single entry.
        assertEquals(Arrays.asList("nas AA:BB:CC:DD:EE:FF 127.0.0.2 7"), rows(main.get()));
        assertEquals(Arrays.asList("nas AA:BB:CC:DD:EE:FF 127.0.0.2 7"), saved());
    }

    @Test
    public void longPressCloneSavesUnderTheNewName() {
        TestData.saveHost("nas", "00:11:22:33:44:55", "127.0.0.1", "9");
        ActivityController<MainActivity> main = launch();
        rows(main.get());
        // The second menu item (position 1) opens clone mode, prefilled with all four fields of
        // the source host and with the host field editable.
        AddWolItemsActivity editor = open(main,
                () -> longPressMenu(main.get(), 0).getListView().performItemClick(null, 1, 1));
        assertEquals("Clone host", subtitle(editor));
        assertEquals("nas 00:11:22:33:44:55 127.0.0.1 9", fields(editor));
        assertTrue(editor.edithost.isEnabled());
        editor.edithost.setText("nas2");
        save(editor, main);
        // The original is kept and the clone is a new row; ORDER BY host puts "nas" before "nas2".
        assertEquals(Arrays.asList("nas 00:11:22:33:44:55 127.0.0.1 9", "nas2 00:11:22:33:44:55 127.0.0.1 9"), saved());
        assertEquals(saved(), rows(main.get()));
    }

    // --- helpers ---

    /** Does what opens the editor, then starts the editor from the intent the app sent. */
    private static AddWolItemsActivity open(ActivityController<MainActivity> main, Runnable action) {
        // Clearing first makes getNextStartedActivity return the intent that this action started,
        // not one left over from earlier.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        action.run();
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AddWolItemsActivity.class.getName(), intent.getComponent().getClassName());
        // The main activity is paused and stopped as it would be with the editor in front; save
        // later restarts and resumes it.
        main.pause().stop();
        AddWolItemsActivity editor = Robolectric.buildActivity(AddWolItemsActivity.class, intent).setup().get();
        idle();
        return editor;
    }

    /** Taps the editor's save button; when the editor closes, the host list comes back. */
    private static void save(AddWolItemsActivity editor, ActivityController<MainActivity> main) {
        // A save that passes every check must finish the editor, which the next line asserts.
        editor.findViewById(R.id.updatebutton).performClick();
        assertTrue(editor.isFinishing());
        main.restart().resume();
        idle();
    }

    private static void type(AddWolItemsActivity e, String host, String mac, String ip, String port) {
        e.edithost.setText(host);
        e.editmac.setText(mac);
        e.editip.setText(ip);
        e.editport.setText(port);
    }

    private static String fields(AddWolItemsActivity e) {
        return e.edithost.getText() + " " + e.editmac.getText() + " " + e.editip.getText() + " " + e.editport.getText();
    }

    private static String subtitle(AddWolItemsActivity e) {
        return ((Toolbar) e.findViewById(R.id.toolbar_config)).getSubtitle().toString();
    }

    /** Types the values, taps the save button, and checks the field's error and the message bar. */
    private static void check(AddWolItemsActivity e, String host, String mac, String ip, String port,
                              TextInputLayout field, String error, String message) {
        // Without this, an error left from the previous check call would still be set on its
        // field.
        for (TextInputLayout f : Arrays.asList(e.textfieldHost, e.textfieldMac, e.textfieldIp, e.textfieldPort))
            f.setError(null);
        type(e, host, mac, ip, port);
        TestData.clearSnackbars();
        e.findViewById(R.id.updatebutton).performClick();
        // Advancing the main looper clock by one second runs work the save button posted, so the
        // snackbar and field errors are in place before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        if (field != null)
            assertEquals(error, String.valueOf(field.getError()));
        List<String> bars = new ArrayList<>();
        // The snackbar is found by searching the editor's coordinator layout for views with the
        // Material snackbar_text id.
        snackbarTexts(e.findViewById(R.id.CoordinatorAddWolItemsToolbar), bars);
        if (message == null)
            assertTrue(bars.toString(), bars.isEmpty());
        else
            assertEquals(Arrays.asList(message), bars);
    }

    /**
     * Walks the view tree depth first and collects the text of every snackbar_text view it finds.
     */
    private static void snackbarTexts(View view, List<String> texts) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                snackbarTexts(((ViewGroup) view).getChildAt(i), texts);
    }

    private static List<String> saved() {
        List<String> rows = new ArrayList<>();
        // A new DBHelper reads WOLTable apart from the list shown on screen; ORDER BY host gives a
        // fixed order to compare against, and try-with-resources closes the cursor.
        try (Cursor c = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT host,macadd,ipadd,port FROM WOLTable ORDER BY host", null)) {
            while (c.moveToNext())
                rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3));
        }
        return rows;
    }
}
