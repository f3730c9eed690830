/*
 * Builds a storage tree in the app's files folder, home containing base with two folders and two
 * files, makes home the external storage directory and stores base as the saved path. Each test
 * reaches the folder browser as a user would: main screen, drawer item Database, then Choose
 * folder on the database screen. It then taps list rows and folder-bar buttons and checks the
 * current-folder label and the listed names. answer hands the browser's result back to the
 * database screen with receiveResult, and the screen's path label is checked afterwards.
 */
package it.zenreno.wakeonlanutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The folder browser, opened by the database screen's Choose folder button. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryActivityTest {
    private Application app;
    private File home;
    private File base;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Utils.setPreferenceExecuteIntroPage(app, true);
        Utils.setPreferenceIOProcedure(app, false);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The canonical form is used so expected paths match the displayed ones string for string.
        home = new File(app.getFilesDir(), "home").getCanonicalFile();
        base = new File(home, "base");
        assertTrue(new File(base, "zeta").mkdirs());
        assertTrue(new File(base, "alpha").mkdirs());
        assertTrue(new File(base, "Beta.csv").createNewFile());
        assertTrue(new File(base, "a.txt").createNewFile());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // home is the storage root; the Up button stops there, as the first test shows.
        ShadowEnvironment.setExternalStorageDirectory(home.toPath());
        // The browser opens at this saved folder, which the first test checks right away.
        Utils.setPrefPath(app, base.getPath());
    }

    /** Main screen, drawer item "Database"; the database screen it starts. */
    private IOActivity openIo() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view_main)).getMenu()
                .performIdentifierAction(R.id.menu_iofile, 0);
        return Robolectric.buildActivity(IOActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Choose folder on the database screen, and the browser it starts. */
    private DirectoryActivity browse(IOActivity io) {
        io.findViewById(R.id.openfolder).performClick();
        // peek leaves the request queued, so answer can take it later with
        // getNextStartedActivityForResult.
        ShadowActivity.IntentForResult started = shadowOf(io).peekNextStartedActivityForResult();
        assertEquals(DirectoryActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(DirectoryActivity.class, started.intent).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String current(Activity activity) {
        return ((TextView) activity.findViewById(R.id.currentdir)).getText().toString();
    }

    private static List<String> names(Activity activity) {
        ListView list = activity.findViewById(R.id.wol_listview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((DirectoryDataModel) list.getAdapter().getItem(i)).getFileName());
        return names;
    }

    private static void tap(Activity activity, String name) {
        ListView list = activity.findViewById(R.id.wol_listview);
        int position = names(activity).indexOf(name);
        // A fresh row view is built for the click; position comes from the list of displayed
        // names.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void browsesIntoFoldersUpHomeAndRefresh() throws Exception {
        DirectoryActivity dir = browse(openIo());
        assertEquals(base.getPath(), current(dir));
        // Folders come before files, and names sort without regard to case: "a.txt" precedes
        // "Beta.csv" even though 'B' sorts before 'a' in plain character order.
        assertEquals(List.of("alpha", "zeta", "a.txt", "Beta.csv"), names(dir));

        tap(dir, "zeta");
        assertEquals(new File(base, "zeta").getPath(), current(dir));
        assertEquals(List.of(), names(dir));
        assertTrue(new File(base, "zeta/new.csv").createNewFile());
        click(dir, R.id.folderbar_refresh);
        // The file made after entering zeta shows only once refresh reloads the folder.
        assertEquals(List.of("new.csv"), names(dir));

        click(dir, R.id.folderbar_arrow_up);
        assertEquals(base.getPath(), current(dir));
        click(dir, R.id.folderbar_arrow_up);
        assertEquals(home.getPath(), current(dir));
        click(dir, R.id.folderbar_arrow_up);
        // A third Up leaves the path at home, the storage root set in setUp.
        assertEquals(home.getPath(), current(dir));

        tap(dir, "base");
        tap(dir, "alpha");
        // From base/alpha, two levels down, this button goes straight back to home.
        click(dir, R.id.folderbar_clearleftpanel);
        assertEquals(home.getPath(), current(dir));
    }

    /** Types a name into the New folder prompt and presses OK. */
    private static void newFolder(Activity activity, String name) {
        click(activity, R.id.folderbar_add_item);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The name field is found by walking the dialog's views down to its first EditText.
        editText(prompt.getWindow().getDecorView()).setText(name);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText editText(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void createsAFolderAndOpensIt() {
        DirectoryActivity dir = browse(openIo());
        newFolder(dir, "made");
        assertTrue(new File(base, "made").isDirectory());
        // The new folder is created inside the current one and the browser moves into it.
        assertEquals(new File(base, "made").getPath(), current(dir));

        click(dir, R.id.folderbar_arrow_up);
        newFolder(dir, "made");
        // "made" already exists in base, so creation fails with a toast and the browser stays in
        // base.
        assertEquals("Folder made not created", ShadowToast.getTextOfLatestToast());
        assertEquals(base.getPath(), current(dir));
    }

    @Test
    public void returnsThePickedFolderOrFileAndTheScreenKeepsIt() {
        IOActivity io = openIo();
        DirectoryActivity dir = browse(io);
        tap(dir, "zeta");
        // A tap on the current-folder label picks that folder and finishes with it in the
        // selectedfilename extra.
        click(dir, R.id.currentdir);
        assertTrue(dir.isFinishing());
        File zeta = new File(base, "zeta");
        assertEquals(zeta.getPath(), shadowOf(dir).getResultIntent().getStringExtra("selectedfilename"));
        answer(io, dir);
        // The database screen joins the picked folder with wolhosts.csv; a newly built database
        // screen shows the same path, so the choice outlives that instance.
        String shown = new File(zeta, "wolhosts.csv").getPath();
        assertEquals(shown, path(io));
        assertEquals(shown, path(Robolectric.buildActivity(IOActivity.class).setup().get()));

        // With the folder-window switch on, a tap on a file picks it and the label does nothing.
        click(io, R.id.folderwindow);
        dir = browse(io);
        click(dir, R.id.currentdir);
        // In this mode a tap on the label is ignored and the browser stays open.
        assertFalse(dir.isFinishing());
        tap(dir, "base");
        // A tap on a file picks it and finishes the browser; the screen then shows that file's
        // path unchanged.
        tap(dir, "Beta.csv");
        assertTrue(dir.isFinishing());
        answer(io, dir);
        assertEquals(new File(base, "Beta.csv").getPath(), path(io));
    }

    /** Hands the browser's result back to the database screen. */
    private static void answer(IOActivity io, DirectoryActivity dir) {
        // Takes the request that browse only peeked at and delivers the browser's result code and
        // intent for it.
        ShadowActivity.IntentForResult started = shadowOf(io).getNextStartedActivityForResult();
        shadowOf(io).receiveResult(started.intent, shadowOf(dir).getResultCode(), shadowOf(dir).getResultIntent());
    }

    private static String path(Activity io) {
        return ((TextView) io.findViewById(R.id.textView_curpath)).getText().toString();
    }
}
