/*
 * Robolectric tests that drive the grid widget's configuration screen and its provider end to end,
 * in the roles of a launcher and a user. Each test binds an id with place(), opens the screen for
 * it with open(), and acts through the helper gestures below. It then checks the static
 * WidgetConfigGridActivity.testAdapter, the "widget_grid_list" preferences, the widget view read
 * back for the id, or UDP packets caught on a loopback socket. Nearly every step ends with idle(),
 * because the screen posts its work to the main looper and nothing lands until that queue is
 * drained. A fresh instance per test restarts nextId, so ids begin at 7 in every test.
 */
package it.zenreno.wakeonlanutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The grid widget as a launcher places it: an id bound to WidgetLayoutGrid, then
 * WidgetConfigGridActivity started with ACTION_APPWIDGET_CONFIGURE; the widget is read back
 * through ShadowAppWidgetManager.getViewFor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // tall enough for every row of both lists to be laid out
public class WidgetGridTest {
    /**
     * The Robolectric application: place() registers the provider with it, widgetView() reads from
     * it, and the saved settings are read back from its preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Tab 1 builds the item list, tab 2 sets the look, Save draws the grid. */
    @Test
    public void tabsBuildTheListAndTheLookAndSaveDrawsTheGrid() {
        // Saved hosts fill the screen's host list, where rowOf() finds them by name.
        TestData.saveHost("beta", "00:11:22:33:44:55", "127.0.0.1", "9");
        TestData.saveHost("alpha", "00:11:22:33:44:66", "127.0.0.1", "9");
        // The id must be bound to the provider before the screen opens, so that Save can redraw
        // that id.
        int id = place();
        WidgetConfigGridActivity a = open(id);

        // Copy the ticked host, then all of them: the host already there is not copied twice.
        rowOf(a, "beta").findViewById(R.id.chk_checkbox_ssid).performClick();
        // Copies the ticked hosts into the item pane that hosts() reads.
        a.findViewById(R.id.widgetconfig_testbuttonid).performClick();
        a.findViewById(R.id.chk_checkbox_selectall).performClick();
        // The second copy takes every host, but "beta" is already in the pane and stays there
        // once.
        a.findViewById(R.id.widgetconfig_testbuttonid).performClick();
        assertEquals("beta alpha", hosts());
        // A custom item through the editor, then an edit of the first row by tapping it.
        a.findViewById(R.id.widgetconfig_add_item).performClick();
        editor(a, "gamma", "9");
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        // Tapping the first row opens the editor for that row, so the editor() call below edits it
        // instead of adding an item.
        tap(rv, rv.getChildAt(0));
        editor(a, "beta2", "7");
        assertEquals("beta2 alpha gamma", hosts());
        // Index 0 is the row edited to port 7. Index 2 is "gamma", which took its IP from the
        // saved host the editor picked.
        assertEquals("7", WidgetConfigGridActivity.testAdapter.items.get(0).getPort());
        assertEquals("127.0.0.1", WidgetConfigGridActivity.testAdapter.items.get(2).getIP());
        // The popup sorts and reverses; a drag moves a row, a swipe removes one.
        popup(a, 0);
        // Popup item 0 sorts by name, so "beta2" moves behind "alpha".
        assertEquals("alpha beta2 gamma", hosts());
        // Popup item 1 reverses the current order.
        popup(a, 1);
        assertEquals("gamma beta2 alpha", hosts());
        // Dragging row 0 onto row 1 swaps them: "gamma beta2 alpha" becomes "beta2 gamma alpha".
        drag(rv, 0, 1);
        assertEquals("beta2 gamma alpha", hosts());
        // Row 2 is "alpha"; the swipe takes it out of the pane.
        swipe(rv, 2);
        assertEquals("beta2 gamma", hosts());
        ((Spinner) a.findViewById(R.id.grid_spinner)).setSelection(1); // "2 x n"
        // The spinner reports its selection through a posted callback, so the grid type changes
        // only after the queue runs.
        idle();

        // Tab 2: italic then Defaults clears it; bold, text size, hide switch, a colour.
        a.findViewById(R.id.ToggleButtonItalic).performClick();
        // Defaults clears the italic flag set just before, which leaves textflags at 0.
        a.findViewById(R.id.myalertdialog_defaultbutton).performClick();
        assertEquals(0, WidgetConfigGridActivity.widgetConfigPrefDataModel.textflags);
        // Bold alone is stored later as textflags 1.
        a.findViewById(R.id.ToggleButtonBold).performClick();
        // The size is read only when the box loses focus, which is why type() is used here.
        type(a.findViewById(R.id.widgetsizetext), "14");
        a.findViewById(R.id.hideswitch).performClick();
        // The first colour swatch opens the colour dialog, which becomes ShadowDialog's latest
        // dialog.
        a.findViewById(R.id.textView1).performClick();
        Dialog colour = ShadowDialog.getLatestDialog();
        EditText alphaBox = colour.findViewById(R.id.appwidget_edit_colorA);
        alphaBox.getText().replace(0, alphaBox.length(), "64"); // the user types over the selected text
        // The box keeps the two digits typed over its selected text.
        assertEquals("64", alphaBox.getText().toString());
        // The alpha value is taken only on focus loss, so the final value is 128 and not 64.
        type(alphaBox, "128");
        colour.findViewById(R.id.myalertdialog_confirmbutton).performClick();

        // The tab-2 Save stores the settings, returns RESULT_OK with the id and finishes the
        // screen.
        a.findViewById(R.id.myalertdialog_confirmbutton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(id, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(a.isFinishing());
        // Every setting is stored under a key that ends in the widget id.
        SharedPreferences prefs = context.getSharedPreferences("widget_grid_list", 0);
        // The item count is stored under "appwidget_<id>".
        assertEquals(2, prefs.getInt("appwidget_" + id, 0));
        // The key with position 1 (counted from 0) in the middle holds the host of the second
        // item.
        assertEquals("gamma", prefs.getString("appwidget_" + id + "_1_1", ""));
        // Spinner position 1 is stored as grid type 1.
        assertEquals(1, prefs.getInt("gridtype_" + id, 0));
        assertEquals(1, prefs.getInt("widgettextflags_" + id, 0));
        assertEquals(14, prefs.getInt("widgettextsize_" + id, 0));
        // Alpha is the top byte of an ARGB int; the unsigned shift by 24 leaves 0 to 255, here
        // 128.
        assertEquals(128, prefs.getInt("widgetcolor_" + id, 0) >>> 24);
        assertTrue(prefs.getBoolean("hideswitch_" + id, false));

        View widget = widgetView(id);
        // The grid is found as the parent of the first slot's layout.
        GridLayout grid = (GridLayout) widget.findViewById(R.id.linearLayoutSwitch01).getParent();
        // Grid type 1 draws two columns.
        assertEquals(2, grid.getColumnCount());
        int shown = 0;
        // Hidden slots are counted out, so only slots filled from the two items are counted.
        for (int i = 0; i < grid.getChildCount(); i++)
            if (grid.getChildAt(i).getVisibility() == View.VISIBLE) shown++;
        assertEquals(2, shown);
        assertEquals("beta2", ((TextView) widget.findViewById(R.id.textSwitch01)).getText().toString());
        assertEquals("gamma", ((TextView) widget.findViewById(R.id.textSwitch02)).getText().toString());
        // With the hide switch on, the switch view may be absent or not visible, and both pass.
        View sw = widget.findViewById(R.id.imageSwitch);
        assertTrue(sw == null || sw.getVisibility() != View.VISIBLE);
    }

    /**
     * The colour dialog of a tab-2 swatch: the hue strip, the saturation/value square and the
     * alpha strip pick the colour that the square shows under the touch, and OK stores it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void colourDialogPicksWhatTheSquareShows() {
        // NATIVE graphics mode makes draw() paint real pixels, so the bitmap read below holds the
        // colour the square shows.
        WidgetConfigGridActivity a = open(place());
        a.findViewById(R.id.textView1).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View hue = dialog.findViewById(R.id.widgetcolorpicker_viewHue);
        View alpha = dialog.findViewById(R.id.widgetcolorpicker_alphaCheckered);
        WidgetColorSquare square = dialog.findViewById(R.id.widgetcolorpicker_viewSatBri);
        touch(hue, MotionEvent.ACTION_DOWN, 5, hue.getHeight() / 2f); // hue 180, cyan
        // The touch sits three quarters across the square and a quarter down it; the same point is
        // sampled from the bitmap below.
        touch(square, MotionEvent.ACTION_DOWN, square.getWidth() * 3 / 4f, square.getHeight() / 4f);
        touch(alpha, MotionEvent.ACTION_DOWN, 5, alpha.getHeight() / 2f); // alpha 128
        // Draws the square as it is after the three touches and reads the pixel under the touch as
        // the expected colour.
        Bitmap shown = Bitmap.createBitmap(square.getWidth(), square.getHeight(), Bitmap.Config.ARGB_8888);
        square.draw(new Canvas(shown));
        int expected = shown.getPixel(square.getWidth() * 3 / 4, square.getHeight() / 4);

        // OK copies the picked colour into currentPickerColor and closes the dialog.
        dialog.findViewById(R.id.myalertdialog_confirmbutton).performClick();
        int picked = WidgetConfigGridActivity.widgetConfigPrefDataModel.currentPickerColor;
        assertEquals(128, Color.alpha(picked));
        // A tolerance of 4 per channel allows rounding between the drawn pixel and the computed
        // colour.
        assertEquals(Color.red(expected), Color.red(picked), 4);
        assertEquals(Color.green(expected), Color.green(picked), 4);
        assertEquals(Color.blue(expected), Color.blue(picked), 4);
        // A cyan pick has both blue and green more than 100 above red.
        assertTrue(Color.blue(picked) > Color.red(picked) + 100 && Color.green(picked) > Color.red(picked) + 100);
        assertFalse(dialog.isShowing());
    }

    /**
     * Save refuses an empty list and one over the limit with their messages, and the tab-2 Save
     * keeps working after a refusal. The help menu item is on the toolbar.
     */
    @Test
    public void saveRefusesEmptyAndOversizedListsAndHelpIsInTheMenu() {
        // The loop runs from 0 up to the limit inclusive, so it saves one host more than the
        // maximum, each on its own port.
        for (int i = 0; i <= WidgetUtils.getMaxWidgetItemsAvailable(); i++)
            TestData.saveHost("h" + i, "00:11:22:33:44:55", "127.0.0.1", String.valueOf(i + 1));
        WidgetConfigGridActivity a = open(place());
        View save = a.findViewById(R.id.myalertdialog_confirmbutton);
        // Old snackbars are cleared so that the text searched below can only come from this Save.
        TestData.clearSnackbars();
        save.performClick();
        idle();
        // With an empty pane, Save shows the empty-list message in the window and leaves the
        // screen open.
        assertTrue(texts(a.getWindow().getDecorView()).contains(a.getString(R.string.widgetconfig_emptylist)));

        a.findViewById(R.id.chk_checkbox_selectall).performClick();
        // Copying every host puts limit + 1 items in the pane.
        a.findViewById(R.id.widgetconfig_testbuttonid).performClick();
        save.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        int n = WidgetUtils.getMaxWidgetItemsAvailable();
        // The message is formatted with the item count and the limit, for example 13 and 12 when
        // the limit is 12.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(a.getString(R.string.widgetconfig_maxitemlist, n + 1, n)));
        // A refused Save leaves the screen open.
        assertFalse(a.isFinishing());

        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar_config)).getMenu();
        // The help item must be handled, and it must open a dialog other than the refusal dialog.
        assertTrue(menu.performIdentifierAction(R.id.widgethelpbutton, 0));
        assertTrue(ShadowDialog.getLatestDialog() != dialog);
    }

    /**
     * A slot's PendingIntent sends that host's packet, the switch sends one to every
     * item and toasts the count, the background reopens the configuration when enabled.
     */
    @Test
    public void slotSwitchAndBackgroundActAsTheLauncherTapsThem() throws Exception {
        // Port 0 binds a free loopback port; both hosts use it, so each packet sent to them lands
        // on this socket.
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            // The 5-second timeout makes a missing packet fail the test instead of blocking it.
            socket.setSoTimeout(5000);
            String port = String.valueOf(socket.getLocalPort());
            TestData.saveHost("one", "00:11:22:33:44:01", "127.0.0.1", port);
            TestData.saveHost("two", "00:11:22:33:44:02", "127.0.0.1", port);
            int id = place();
            WidgetConfigGridActivity a = open(id);
            a.findViewById(R.id.chk_checkbox_selectall).performClick();
            a.findViewById(R.id.widgetconfig_testbuttonid).performClick();
            // Sorting fixes the order as "one two", so slot 02 is "two".
            popup(a, 0);
            // Turns on the option that lets a tap on the widget background reopen the
            // configuration.
            a.findViewById(R.id.switchrunsettings).performClick();
            // This Save also finishes the screen and draws the widget read back below.
            a.findViewById(R.id.add_button).performClick();
            assertTrue(a.isFinishing());
            View widget = widgetView(id);

            tapWidget(widget, R.id.imageSwitch02);
            // A Wake-on-LAN magic packet is 6 bytes of 0xFF and then the MAC 16 times, 102 bytes
            // in all. Byte 101 is the MAC's last octet, here 0x02 for "two".
            assertEquals(0x02, receive(socket)[101]);
            waitForToast(context.getString(R.string.wol_sent, "00:11:22:33:44:02", "127.0.0.1", port));
            // One tap sends exactly one packet.
            TestData.assertNothingReceived(socket);

            tapWidget(widget, R.id.imageSwitch);
            byte[] p1 = receive(socket), p2 = receive(socket);
            // The two packets may arrive in either order, so the sum of their last octets is
            // checked.
            assertEquals(0x01 + 0x02, p1[101] + p2[101]);
            waitForToast(context.getString(R.string.wol_all_sent, 2, 2));
            TestData.assertNothingReceived(socket);

            // The background tap starts the configuration again for the same id.
            tapWidget(widget, R.id.relativeLayout);
            Intent reopen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(WidgetConfigGridActivity.class.getName(), reopen.getComponent().getClassName());
            assertEquals(id, reopen.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
            // The screen built from that intent loads the saved items back into the pane.
            Robolectric.buildActivity(WidgetConfigGridActivity.class, reopen).setup();
            assertEquals("one two", hosts());
        }
    }

    /** A stored item that lacks a field is not drawn, so each slot wakes the host that it shows. */
    @Test
    public void eachSlotWakesTheHostItShows() throws Exception {
        // The 5-second receive timeout makes a missing packet fail instead of hang.
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            socket.setSoTimeout(5000);
            int id = place();
            WidgetConfigureRecyclerView items = new WidgetConfigureRecyclerView(context);
            // The port is empty, so the widget leaves this item out.
            items.addItem(new CustomWolDataModel("old", "00:11:22:33:44:01", "127.0.0.1", ""));
            items.addItem(new CustomWolDataModel("pc", "00:11:22:33:44:02", "127.0.0.1", String.valueOf(socket.getLocalPort())));
            // Stores the items under the id with default look settings; the configuration screen
            // is not involved.
            WidgetConfigUtils.saveTitlePref(context, id, items, new WidgetConfigPrefDataModel());
            // Draws the widget from the stored settings, as the provider does on an update.
            WidgetLayoutGrid.updateAppWidget(context, AppWidgetManager.getInstance(context), id);
            View widget = widgetView(id);
            // The incomplete item is skipped, so slot 01 shows "pc" instead of being left blank.
            assertEquals("pc", ((TextView) widget.findViewById(R.id.textSwitch01)).getText().toString());
            tapWidget(widget, R.id.imageSwitch01);
            // Last octet 0x02 is the MAC of "pc", the host shown in the slot.
            assertEquals(0x02, receive(socket)[101]);
        }
    }

    /** A host dropped on a row lands at that row's place after the rows were reordered. */
    @Test
    public void aDropLandsOnTheRowItFallsOn() {
        for (String host : new String[]{"a", "b", "c", "d"})
            TestData.saveHost(host, "00:11:22:33:44:55", "127.0.0.1", "9");
        WidgetConfigGridActivity a = open(place());
        for (String host : new String[]{"a", "b", "c"})
            rowOf(a, host).findViewById(R.id.chk_checkbox_ssid).performClick();
        a.findViewById(R.id.widgetconfig_testbuttonid).performClick();
        idle();
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        drag(rv, 0, 1);
        // The drag swaps rows 0 and 1 first, so adapter position 1 now holds "a".
        assertEquals("b a c", hosts());
        View target = rv.findViewHolderForAdapterPosition(1).itemView;
        View dragged = rowOf(a, "d");
        // The local state pairs the left-list row with the host stored in its tag, which is what
        // the drop target reads.
        Utils.PassObject pass = new Utils.PassObject(dragged, (CustomWolDataModel) dragged.getTag());
        // A view gets the drop only after it has accepted DRAG_STARTED, so both events are sent to
        // the row.
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP})
            target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(-1).setY(-1).setLocalState(pass).build());
        idle();
        // "d" is inserted at the target's position 1, ahead of "a".
        assertEquals("b d a c", hosts());
    }

    /** Export writes XML to the picked document; a file that is not one is refused. */
    @Test
    public void exportWritesXmlAndImportRefusesAnInvalidFile() throws Exception {
        TestData.saveHost("alpha", "00:11:22:33:44:66", "127.0.0.1", "9");
        WidgetConfigGridActivity a = open(place());
        a.findViewById(R.id.chk_checkbox_selectall).performClick();
        a.findViewById(R.id.widgetconfig_testbuttonid).performClick();
        // The temporary file is the document that the picker answer hands back.
        File file = File.createTempFile("grid", ".xml");
        pick(a, R.id.export_button_image, Intent.ACTION_CREATE_DOCUMENT, file);
        String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // The XML holds the item count and the first item's host under numbered tags.
        assertTrue(xml, xml.contains("<appwidget>1</appwidget>") && xml.contains("<appwidget01>alpha</appwidget01>"));
        assertEquals(context.getString(R.string.widgetconfig_exportxmlfilesuccess), ShadowToast.getTextOfLatestToast());

        // The pane is not empty: the snackbar's "erase and open" clears it and opens the picker.
        Files.write(file.toPath(), "<notes><appwidget>1</appwidget></notes>".getBytes("UTF-8"));
        TestData.clearSnackbars();
        // The pane still holds "alpha", so import first asks through a snackbar before anything is
        // erased.
        a.findViewById(R.id.import_button_image).performClick();
        idle();
        // Tapping the snackbar's "erase and open" empties the pane and starts the document picker.
        clickText(a.getWindow().getDecorView(), a.getString(R.string.widgetconfig_eraseandopen));
        TestData.clearSnackbars();
        answer(a, Intent.ACTION_OPEN_DOCUMENT, file);
        // The rejected file gets its own message, and the pane stays empty after the erase.
        assertTrue(texts(a.getWindow().getDecorView()).contains(a.getString(R.string.widgetconfig_notXMLvalidfile)));
        assertEquals(0, WidgetConfigGridActivity.testAdapter.getItemCount());
    }

    /** Export from one widget and import into another: the second saves the same settings. */
    @Test
    public void exportedSettingsImportIntoAnotherWidget() throws Exception {
        TestData.saveHost("alpha", "00:11:22:33:44:66", "127.0.0.1", "9");
        TestData.saveHost("beta", "00:11:22:33:44:55", "127.0.0.1", "7");
        int first = place();
        WidgetConfigGridActivity a = open(first);
        a.findViewById(R.id.chk_checkbox_selectall).performClick();
        a.findViewById(R.id.widgetconfig_testbuttonid).performClick();
        ((Spinner) a.findViewById(R.id.grid_spinner)).setSelection(26);
        idle();
        a.findViewById(R.id.ToggleButtonUnderline).performClick();
        a.findViewById(R.id.switchrunsettings).performClick();
        File file = File.createTempFile("grid", ".xml");
        // Export runs before Save, so it writes the settings as they stand on the screen.
        pick(a, R.id.export_button_image, Intent.ACTION_CREATE_DOCUMENT, file);
        a.findViewById(R.id.add_button).performClick();

        int second = place();
        WidgetConfigGridActivity b = open(second);
        // Importing into the second widget also restores the spinner position.
        pick(b, R.id.import_button_image, Intent.ACTION_OPEN_DOCUMENT, file);
        assertEquals(26, ((Spinner) b.findViewById(R.id.grid_spinner)).getSelectedItemPosition());
        b.findViewById(R.id.add_button).performClick();
        assertTrue(b.isFinishing());
        SharedPreferences prefs = context.getSharedPreferences("widget_grid_list", 0);
        // Keys ending in "_<first>" are the first widget's settings. Cutting the id digits off and
        // adding the second id gives the matching key, for example "gridtype_7" to "gridtype_8".
        // The change-date key is skipped because it differs between the two saves.
        for (String key : prefs.getAll().keySet())
            if (key.endsWith("_" + first) && !key.startsWith("widgetchangeddate"))
                assertEquals(key, prefs.getAll().get(key),
                        prefs.getAll().get(key.substring(0, key.length() - String.valueOf(first).length()) + second));
        // Item keys end in "_1" and not in the id, so the loop above misses them. The different
        // defaults "x" and "y" make a missing key fail the test.
        for (int i = 0; i < 2; i++)
            assertEquals(prefs.getString("appwidget_" + first + "_" + i + "_1", "x"),
                    prefs.getString("appwidget_" + second + "_" + i + "_1", "y"));
    }

    // --- the launcher's part ---

    private int place() {
        // Registers the provider as installed and binds the next id to it, so the manager treats
        // the id as a WidgetLayoutGrid widget.
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(context, WidgetLayoutGrid.class);
        shadowOf(manager).addInstalledProvider(info);
        shadowOf(manager).bindAppWidgetId(nextId, info.provider);
        // Returns the bound id and then increments the counter, so each call in a test gets a new
        // id.
        return nextId++;
    }

    private int nextId = 7;

    private WidgetConfigGridActivity open(int id) {
        // The same configure intent a launcher sends, with the widget id as an extra.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(context, WidgetConfigGridActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // setup() runs create, start and resume.
        WidgetConfigGridActivity a = Robolectric.buildActivity(WidgetConfigGridActivity.class, intent).setup().get();
        idle();
        return a;
    }

    private View widgetView(int id) {
        // Robolectric's shadow returns a view inflated from the RemoteViews last set for the id,
        // with its click PendingIntents attached.
        return shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id);
    }

    /** Taps a view of the widget: its PendingIntent's explicit broadcast reaches the provider. */
    private static void tapWidget(View widget, int viewId) {
        // The click fires the slot's PendingIntent; idle() then delivers the broadcast to the
        // provider.
        widget.findViewById(viewId).performClick();
        idle();
    }

    // --- the user's part ---

    private static void idle() {
        // Runs every task queued on the main looper, including tasks those tasks post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String hosts() {
        // Joins the hosts of the pane's items with single spaces in adapter order; an empty pane
        // gives "".
        StringBuilder s = new StringBuilder();
        for (CustomWolDataModel item : WidgetConfigGridActivity.testAdapter.items)
            s.append(s.length() > 0 ? " " : "").append(item.getHost());
        return s.toString();
    }

    private static View rowOf(Activity a, String host) {
        // Only rows that are laid out are searched, which is why the tall screen qualifier is set.
        ListView list = a.findViewById(R.id.wol_listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tv_string_data_1_2);
            if (host.contentEquals(tv.getText()))
                return list.getChildAt(i);
        }
        // The error message names the host that was not found.
        throw new AssertionError(host);
    }

    /**
     * Fills the item editor that the screen started for a result (a new item starts from the first
     * saved host in the editor's list) and hands its result back.
     */
    private static void editor(WidgetConfigGridActivity a, String host, String port) {
        // The editor must have been started for a result just before; this takes that intent.
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        WidgetConfigureActivity e = Robolectric.buildActivity(WidgetConfigureActivity.class, started).setup().get();
        // When the extra is 0, the editor starts from the first saved host in its list, which
        // fills the fields that are not typed below.
        if (started.getIntExtra("extraparam", -1) == 0)
            ((ListView) e.findViewById(R.id.wol_listview)).performItemClick(null, 0, 0);
        ((EditText) e.findViewById(R.id.editHost)).setText(host);
        ((EditText) e.findViewById(R.id.editPort)).setText(port);
        e.findViewById(R.id.add_button).performClick();
        // Hands the editor's result to the grid screen as if the editor had returned.
        shadowOf(a).receiveResult(started, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        idle();
    }

    /** Types into an edit box the way the screen reads it: on losing focus. */
    private static void type(EditText box, String text) {
        // The box must hold focus first, or clearing focus would not count as losing it.
        box.requestFocus();
        box.setText(text);
        box.clearFocus();
        // clearFocus() can hand focus back to the same box, so focusing the parent makes sure the
        // box loses it.
        if (box.hasFocus()) ((View) box.getParent()).requestFocus();
    }

    private static void popup(WidgetConfigGridActivity a, int item) {
        a.findViewById(R.id.widgetconfig_popupmenuLeftPane).performClick();
        idle();
        // The popup's list is its content view; items are clicked by position.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        list.performItemClick(list.getChildAt(item), item, list.getItemIdAtPosition(item));
        idle();
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are both now, and the meta state is 0.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // The event is returned to the pool after dispatch.
        e.recycle();
    }

    private static void tap(RecyclerView rv, View row) {
        // The touch goes 5 px below the row's top edge, through the RecyclerView, so its item
        // touch handling sees it.
        touch(rv, MotionEvent.ACTION_DOWN, 20, row.getTop() + 5);
        touch(rv, MotionEvent.ACTION_UP, 20, row.getTop() + 5);
        idle();
    }

    private static void drag(RecyclerView rv, int from, int to) {
        View row = rv.getChildAt(from);
        float x = 20, y = row.getTop() + row.getHeight() / 2f;
        touch(rv, MotionEvent.ACTION_DOWN, x, y);
        // Holding 1 s past the long-press timeout starts the drag before any move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Four equal steps end a quarter row past the target's top edge. With 100 px rows and
        // targets 0 and 100, the step is (100 + 25) / 4 = 31.25, and y goes from 50 to 175.
        float step = (rv.getChildAt(to).getTop() - row.getTop() + row.getHeight() / 4f) / 4f;
        for (int i = 1; i <= 4; i++) {
            touch(rv, MotionEvent.ACTION_MOVE, x, y + step * i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        touch(rv, MotionEvent.ACTION_UP, x, y + step * 4);
        // Gives the drop animation time to finish before the order is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private static void swipe(RecyclerView rv, int position) {
        View row = rv.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        touch(rv, MotionEvent.ACTION_DOWN, 10, y);
        for (int i = 1; i <= 4; i++) {
            // With a 400 px width, x moves to 110, 210, 310 and 410, past the swipe threshold.
            touch(rv, MotionEvent.ACTION_MOVE, 10 + rv.getWidth() * i / 4f, y);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        touch(rv, MotionEvent.ACTION_UP, rv.getWidth(), y);
        // The longer idle lets the swipe-out animation end and the item be removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }

    /** Clicks a picker button and answers the document picker with a file the test made. */
    private static void pick(WidgetConfigGridActivity a, int button, String action, File file) {
        a.findViewById(button).performClick();
        answer(a, action, file);
    }

    private static void answer(WidgetConfigGridActivity a, String action, File file) {
        // Takes the next activity started for a result and checks that it is the expected picker
        // action.
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(action, started.getAction());
        // Answers with RESULT_OK and a file: URI, as a document picker returns one.
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    private static String texts(View v) {
        StringBuilder s = new StringBuilder();
        // Depth-first, every TextView adds its text plus a newline, so callers can test with
        // contains().
        if (v instanceof TextView) s.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    private static boolean clickText(View v, String text) {
        // Clicks the first TextView whose text matches exactly, depth-first, and returns what
        // performClick() returns.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
            return v.performClick();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
        // False means no view in the tree had the text.
        return false;
    }

    private static byte[] receive(DatagramSocket socket) throws Exception {
        byte[] data = TestData.receive(socket);
        // 102 bytes is the size of a magic packet: 6 bytes plus 16 MAC copies of 6 bytes.
        assertEquals(102, data.length);
        return data;
    }

    private static void waitForToast(String text) throws InterruptedException {
        // Up to 300 rounds of a 10 ms sleep and a queue drain, about 3 s. The sleep lets work off
        // the main thread post its toast.
        for (int i = 0; i < 300 && !ShadowToast.showedToast(text); i++) {
            Thread.sleep(10);
            idle();
        }
        // The expected text is the failure message.
        assertTrue(text, ShadowToast.showedToast(text));
    }
}
