/*
 * Checks the database screen: CSV export and import under both the folder procedure and the
 * system-picker procedure, erase and compact, and the two switches. setUp sets the intro
 * preference, mounts external storage, grants storage permissions and creates a csv folder in the
 * files directory; openIo stores the procedure and that folder as the path, then reaches
 * IOActivity through the main screen's drawer. Outcomes are read three ways: the snackbar text
 * through message(), the count label through count(), and WOLTable directly through hosts(). click
 * and press clear earlier snackbars first, so message() reports only what that action produced.
 */
package it.zenreno.wakeonlanutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** The database screen (IOActivity), reached from the main screen's drawer item menu_iofile. */
@RunWith(RobolectricTestRunner.class)
public class IOActivityTest {
    private Application app;
    /**
     * Export and import default to this folder; mkdirs must return true, so the test fails if it
     * already exists.
     */
    private File folder;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Sets the intro-page preference so the main screen reached in openIo can run the drawer.
        Utils.setPreferenceExecuteIntroPage(app, true);
        // The storage state and both permissions are set up front so the folder procedure can read
        // and write files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        folder = new File(app.getFilesDir(), "csv");
        assertTrue(folder.mkdirs());
    }

    /** Main screen, drawer item "Database", then the screen that item starts; picker or folder procedure. */
    private IOActivity openIo(boolean picker) {
        // Saved before any screen is built, so IOActivity reads the chosen procedure and path when
        // it starts.
        Utils.setPreferenceIOProcedure(app, picker);
        Utils.setPrefPath(app, folder.getPath());
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view_main);
        nav.getMenu().performIdentifierAction(R.id.menu_iofile, 0);
        // The drawer item must have started IOActivity; that intent is reused to build the screen.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(IOActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(IOActivity.class, started).setup().get();
    }

    private static void click(Activity activity, int id) {
        // Clears earlier snackbars so message() cannot return one left over from a previous
        // action.
        TestData.clearSnackbars();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(int which) {
        TestData.clearSnackbars();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Text of the snackbar on screen, once it has slid in. */
    private static String message(Activity activity) {
        // Lets 600 ms pass so the snackbar finishes sliding in; returns null when no snackbar text
        // view is present.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private static String count(Activity activity) {
        return ((TextView) activity.findViewById(R.id.textView2)).getText().toString();
    }

    /**
     * Depth-first search over a view tree returning the first view of the given type, or null;
     * used to find the name field inside the rename prompt.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The saved hosts as "host:port" sorted by host, read from WOLTable. */
    private String hosts() {
        // Builds a space-separated list such as "alpha:9 beta:7", ordered by host.
        StringBuilder sb = new StringBuilder();
        try (Cursor c = new DBHelper(app).getReadableDatabase()
                .rawQuery("SELECT host, port FROM WOLTable ORDER BY host", null)) {
            while (c.moveToNext())
                sb.append(sb.length() > 0 ? " " : "").append(c.getString(0)).append(':').append(c.getString(1));
        }
        return sb.toString();
    }

    private static void write(File file, String text) throws Exception {
        // Replaces the file's whole content, encoded as UTF-8.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void exportWritesTheHostsToTheChosenFolderAndAsksWhenTheFileExists() throws Exception {
        TestData.saveHost("alpha", "AA:BB:CC:DD:EE:01", "127.0.0.1", "9");
        TestData.saveHost("beta", "AA:BB:CC:DD:EE:02", "127.0.0.2", "7");
        IOActivity io = openIo(false);
        File csv = new File(folder, "wolhosts.csv");
        // Expected export: one line per host, fields host, MAC, IP and port joined by commas, each
        // line ending in a newline.
        String lines = "alpha,AA:BB:CC:DD:EE:01,127.0.0.1,9\nbeta,AA:BB:CC:DD:EE:02,127.0.0.2,7\n";

        click(io, R.id.btn_csvfileexport);
        assertEquals(lines, read(csv));
        assertEquals("Hosts exported to\n" + csv.getPath(), message(io));

        // The file exists now: Cancel leaves it, Overwrite rewrites it.
        write(csv, "old");
        click(io, R.id.btn_csvfileexport);
        // Neutral is Cancel and leaves "old"; negative is Overwrite and rewrites the hosts;
        // positive opens the Other name prompt.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("old", read(csv));
        click(io, R.id.btn_csvfileexport);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(lines, read(csv));

        // Other name: the prompt's name is written beside the existing file.
        click(io, R.id.btn_csvfileexport);
        press(DialogInterface.BUTTON_POSITIVE);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The prompt's field is found by searching the dialog's view tree, then the second
        // positive press confirms the new name.
        find(prompt.getWindow().getDecorView(), EditText.class).setText("other.csv");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(lines, read(new File(folder, "other.csv")));
        assertEquals("Hosts exported to\n" + new File(folder, "other.csv").getPath(), message(io));
    }

    @Test
    public void importReadsLinesOfThreeOrFourFieldsAndRefreshesTheCount() throws Exception {
        TestData.saveHost("alpha", "AA:BB:CC:DD:EE:01", "127.0.0.1", "7");
        IOActivity io = openIo(false);
        assertEquals("Saved hosts: 1", count(io));
        File csv = new File(folder, "wolhosts.csv");
        // One line with three fields and one with four, to check both forms.
        write(csv, "beta,AA:BB:CC:DD:EE:02,127.0.0.2\ngamma,AA:BB:CC:DD:EE:03,127.0.0.3,4000\n");

        click(io, R.id.btn_csvfileimport);
        assertEquals("Hosts imported from\n" + csv.getPath(), message(io));
        assertEquals("Saved hosts: 3", count(io));
        // The three-field line is stored with port 9; gamma keeps its own 4000.
        assertEquals("alpha:7 beta:9 gamma:4000", hosts());
    }

    @Test
    public void importReportsEmptyNonCsvPartialAndMissingFiles() throws Exception {
        IOActivity io = openIo(false);
        File csv = new File(folder, "wolhosts.csv");
        String failed = "Hosts not imported from " + csv.getPath() + ": ";

        // Both an empty file and plain text are rejected with the same message.
        write(csv, "");
        click(io, R.id.btn_csvfileimport);
        assertEquals(failed + "this is not a CSV file", message(io));
        write(csv, "just some text\n");
        click(io, R.id.btn_csvfileimport);
        assertEquals(failed + "this is not a CSV file", message(io));
        // The middle line has no fields; only delta is saved, so omega, though it has three valid
        // fields after the bad line, is not imported.
        write(csv, "delta,AA:BB:CC:DD:EE:04,127.0.0.4,9\nno fields here\nomega,AA:BB:CC:DD:EE:05,127.0.0.5\n");
        click(io, R.id.btn_csvfileimport);
        assertEquals(failed + "some lines do not have host, MAC, IP and port", message(io));
        assertEquals("Saved hosts: 1", count(io));
        assertEquals("delta:9", hosts());
        // With the file deleted, import reports it was not found.
        assertTrue(csv.delete());
        click(io, R.id.btn_csvfileimport);
        assertEquals(failed + "file not found", message(io));
    }

    @Test
    public void filePickerExportsToAndImportsFromTheDocumentsTheSystemPickerReturns() throws Exception {
        TestData.saveHost("alpha", "AA:BB:CC:DD:EE:01", "127.0.0.1", "9");
        IOActivity io = openIo(true);
        ShadowActivity shadow = shadowOf(io);

        click(io, R.id.btn_csvfileexport);
        // With the picker procedure export asks the system for a CSV document, suggesting a name
        // of the form wolhosts_1_ plus an eight-digit and a six-digit group.
        ShadowActivity.IntentForResult create = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.getAction());
        assertEquals("text/csv", create.intent.getType());
        assertTrue(create.intent.getStringExtra(Intent.EXTRA_TITLE).matches("wolhosts_1_\\d{8}_\\d{6}\\.csv"));
        File doc = new File(folder, "picked.csv");
        // receiveResult hands the file URI back as if the user picked it; the export is written
        // there.
        shadow.receiveResult(create.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        assertEquals("alpha,AA:BB:CC:DD:EE:01,127.0.0.1,9\n", read(doc));
        assertEquals("Hosts exported to\n" + doc.getPath(), message(io));

        write(doc, "beta,AA:BB:CC:DD:EE:02,127.0.0.2\n");
        click(io, R.id.btn_csvfileimport);
        ShadowActivity.IntentForResult get = shadow.getNextStartedActivityForResult();
        // Import uses GET_CONTENT; beta, having three fields, is again stored with port 9.
        assertEquals(Intent.ACTION_GET_CONTENT, get.intent.getAction());
        shadow.receiveResult(get.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        assertEquals("Hosts imported from\n" + doc.getPath(), message(io));
        assertEquals("Saved hosts: 2", count(io));
        assertEquals("alpha:9 beta:9", hosts());
    }

    @Test
    public void eraseAllAsksFirstAndCompactKeepsTheHosts() {
        TestData.saveHost("alpha", "AA:BB:CC:DD:EE:01", "127.0.0.1", "9");
        TestData.saveHost("beta", "AA:BB:CC:DD:EE:02", "127.0.0.2", "9");
        IOActivity io = openIo(false);

        // Compacting keeps both hosts.
        click(io, R.id.compactbutton);
        assertEquals("Database compacted.", message(io));
        assertEquals("alpha:9 beta:9", hosts());

        click(io, R.id.erasebutton);
        // Negative cancels the erase confirmation, leaving hosts and count unchanged.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("alpha:9 beta:9", hosts());
        assertEquals("Saved hosts: 2", count(io));

        click(io, R.id.erasebutton);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("All hosts erased.", message(io));
        assertEquals("", hosts());
        assertEquals("Saved hosts: 0", count(io));
        // With no hosts left, erase, compact and export are all disabled.
        assertFalse(io.findViewById(R.id.erasebutton).isEnabled());
        assertFalse(io.findViewById(R.id.compactbutton).isEnabled());
        assertFalse(io.findViewById(R.id.btn_csvfileexport).isEnabled());

        // On an empty database erase only warns.
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(io, R.id.erasebutton);
        assertEquals("The database is empty.", message(io));
        assertEquals(confirm, ShadowDialog.getLatestDialog());
    }

    @Test
    public void switchesAreSavedAndChangeWhatTheScreenOffers() {
        IOActivity io = openIo(true);
        // The picker procedure is on, so the folder button is disabled.
        SwitchCompat picker = io.findViewById(R.id.IOProcedureSwitch);
        SwitchCompat folderWindow = io.findViewById(R.id.folderwindow);
        assertTrue(picker.isChecked());
        assertFalse(io.findViewById(R.id.openfolder).isEnabled());

        // Switching the picker off saves false and enables the folder controls.
        click(io, R.id.IOProcedureSwitch);
        assertFalse(Utils.getPreferenceIOProcedure(app));
        assertTrue(io.findViewById(R.id.openfolder).isEnabled());
        assertTrue(io.findViewById(R.id.textView_curpath).isEnabled());

        // The folder-window switch makes Choose folder open the browser in file mode (0).
        click(io, R.id.folderwindow);
        assertTrue(Utils.getPreferenceFolderWindow(app));
        click(io, R.id.openfolder);
        Intent browse = shadowOf(io).getNextStartedActivity();
        assertEquals(DirectoryActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals(0, browse.getIntExtra("extraparam", -1));
        click(io, R.id.folderwindow);
        click(io, R.id.openfolder);
        assertEquals(1, shadowOf(io).getNextStartedActivity().getIntExtra("extraparam", -1));

        // A new screen shows the saved switches.
        click(io, R.id.folderwindow);
        IOActivity again = Robolectric.buildActivity(IOActivity.class).setup().get();
        assertFalse(((SwitchCompat) again.findViewById(R.id.IOProcedureSwitch)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.folderwindow)).isChecked());
    }
}
