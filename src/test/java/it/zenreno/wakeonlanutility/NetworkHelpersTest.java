/*
 * Each test gets a fresh editor from openEditor, which clicks the list's add button and takes the
 * editor intent from the intents main started. A test sets a field, clicks that field's start icon
 * through clickStartIcon, and then calls snackbar. snackbar keeps advancing the main looper while
 * the check finishes off the main thread, and it returns the message that appears. The vendor
 * tests start a local HTTPS server through MacVendorsServer.start() and stop it in finally, so the
 * port is freed even when an assertion fails. The scan test waits instead for the result dialog of
 * ScanLanIPAddressesTask.
 */
package it.zenreno.wakeonlanutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.google.android.material.textfield.TextInputLayout;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubs.MacVendorsServer;

/**
 * Editor network helpers, from the host list's add button: the IP field's
 * reachability check, the MAC field's vendor lookup (answered by the stand-in in stubs/) and the
 * LAN scan, run on the loopback subnet only.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkHelpersTest {
    @Test
    public void ipStartIconChecksReachability() throws Exception {
        AddWolItemsActivity editor = openEditor();
        // Loopback always answers, which gives the found message. The .invalid name cannot
        // resolve, which gives the not-found message.
        editor.editip.setText("127.0.0.1");
        clickStartIcon(editor.textfieldIp);
        String found = editor.getString(R.string.ipaddressfound, "127.0.0.1");
        assertEquals(found, snackbar(editor, found));

        editor.editip.setText("nohost.invalid");
        clickStartIcon(editor.textfieldIp);
        String notFound = editor.getString(R.string.ipaddressnotfound, "nohost.invalid");
        assertEquals(notFound, snackbar(editor, notFound));
    }

    @Test
    public void macStartIconLooksUpVendor() throws Exception {
        AddWolItemsActivity editor = openEditor();
        // The expected vendor ends in a newline, so the message must keep the looked-up text
        // unchanged.
        String expected = editor.getString(R.string.macaddressfound, "00:00:0C:12:34:56", "Cisco Systems, Inc\n");
        assertEquals(expected, lookUpVendor(editor, "00:00:0C:12:34:56", expected));
    }

    @Test
    public void macVendorLookupReportsUnknownPrefix() throws Exception {
        AddWolItemsActivity editor = openEditor();
        // A dash-separated MAC whose prefix is unknown must produce the not-found message, with
        // "Not Found" as its second argument.
        String expected = editor.getString(R.string.macaddressnotfound, "FF-FF-FF-00-00-01", "Not Found");
        assertEquals(expected, lookUpVendor(editor, "FF-FF-FF-00-00-01", expected));
    }

    @Test
    public void lanScanOffersFoundAddressesAndPickFillsIpField() throws Exception {
        AddWolItemsActivity editor = openEditor();
        // A 100 ms timeout per address keeps the scan of the loopback subnet short. commit()
        // writes the value at once, before the task starts.
        PreferenceManager.getDefaultSharedPreferences(editor).edit()
                .putInt(editor.getString(R.string.flag_scanipaddress_timeout), 100).commit();
        // The inner task needs the editor instance. The subnet prefix is given both to the
        // constructor and to execute.
        editor.new ScanLanIPAddressesTask("127.0.0").execute("127.0.0");
        // The progress dialog must already show right after execute, before any address is
        // checked.
        assertTrue(AddWolItemsActivity.progressadd.isShowing());

        Dialog dialog = null;
        // ProgressDialog extends the platform AlertDialog, not the androidx one. So the loop waits
        // until the scan's result dialog replaces the progress dialog, checking every 50 ms for up
        // to 600 rounds, about 30 s.
        for (int i = 0; i < 600 && !(dialog instanceof AlertDialog); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertFalse(AddWolItemsActivity.progressadd.isShowing());
        ListView addresses = ((AlertDialog) dialog).getListView();
        assertEquals("127.0.0.1", addresses.getItemAtPosition(0));
        shadowOf(addresses).performItemClick(0);
        assertEquals("127.0.0.1", editor.editip.getText().toString());
    }

    @Test
    public void searchIconScansNoPublicAddressNorWithoutNetwork() throws Exception {
        AddWolItemsActivity editor = openEditor();
        editor.editip.setText("203.0.113.7");
        // Clearing first ensures the poll reads only the snackbar that this click shows.
        TestData.clearSnackbars();
        editor.findViewById(R.id.imageViewSearch).performClick();
        // A public address is refused with the WAN message and no scan starts.
        String wan = editor.getString(R.string.ipscanwan, "203.0.113.7");
        assertEquals(wan, snackbar(editor, wan));

        // A null active network makes the search report that there is no connection, and no scan
        // starts. The last assertion confirms that the progress dialog stays hidden.
        shadowOf((ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TestData.clearSnackbars();
        editor.findViewById(R.id.imageViewSearch).performClick();
        String noNet = editor.getString(R.string.ipadrressnonetconnsimple);
        assertEquals(noNet, snackbar(editor, noNet));
        assertFalse(AddWolItemsActivity.progressadd.isShowing());
    }

    /** The single-host widget's configuration has its own copies of the two field helpers. */
    @Test
    public void widgetEditorIconsCheckReachabilityAndLookUpVendor() throws Exception {
        // The widget configuration keeps its fields in static members, which the test reads
        // without going through the returned instance.
        WidgetConfigureActivity editor = SingleHostWidgetTest.open(SingleHostWidgetTest.place(WidgetSmall.class)).get();
        WidgetConfigureActivity.mAppWidgetEditIp.setText("127.0.0.1");
        clickStartIcon(WidgetConfigureActivity.textfieldIp);
        String found = editor.getString(R.string.ipaddressfound, "127.0.0.1");
        assertEquals(found, snackbar(editor, found));

        // The server must run before the click, because the lookup starts as soon as the icon is
        // pressed.
        HttpsServer standIn = MacVendorsServer.start();
        try {
            WidgetConfigureActivity.mAppWidgetEditMac.setText("00:00:0C:12:34:56");
            clickStartIcon(WidgetConfigureActivity.textfieldMac);
            String vendor = editor.getString(R.string.macaddressfound, "00:00:0C:12:34:56", "Cisco Systems, Inc\n");
            assertEquals(vendor, snackbar(editor, vendor));
        } finally {
            standIn.stop(0);
        }
    }

    /** The host list's add button opens the editor in add mode. */
    private static AddWolItemsActivity openEditor() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fab).performClick();
        Intent intent;
        // Any other intents main started before the editor's are drained and skipped.
        do {
            intent = shadowOf(main).getNextStartedActivity();
        } while (!AddWolItemsActivity.class.getName().equals(intent.getComponent().getClassName()));
        // Building from that intent gives the editor the extras the add button set.
        return Robolectric.buildActivity(AddWolItemsActivity.class, intent).setup().get();
    }

    private static void clickStartIcon(TextInputLayout field) {
        TestData.clearSnackbars();
        // text_input_start_icon is the Material id of the start icon inside a TextInputLayout.
        field.findViewById(com.google.android.material.R.id.text_input_start_icon).performClick();
    }

    /**
     * The server lives only for this one lookup, and stop(0) in finally shuts it down without
     * delay.
     */
    private static String lookUpVendor(AddWolItemsActivity editor, String mac, String expected) throws Exception {
        HttpsServer standIn = MacVendorsServer.start();
        try {
            editor.editmac.setText(mac);
            clickStartIcon(editor.textfieldMac);
            return snackbar(editor, expected);
        } finally {
            standIn.stop(0);
        }
    }

    /**
     * Runs the main looper until the snackbar shows the expected text; returns the last text seen.
     */
    private static String snackbar(Activity editor, String expected) throws InterruptedException {
        // Each round sleeps 10 ms and advances the looper 100 ms. Up to 500 rounds run, and the
        // loop stops early on a match. Returning the last text seen, possibly null, lets
        // assertEquals show what appeared instead.
        String seen = null;
        for (int i = 0; i < 500 && !expected.equals(seen); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            TextView text = editor.findViewById(com.google.android.material.R.id.snackbar_text);
            if (text != null)
                seen = text.getText().toString();
        }
        return seen;
    }
}
