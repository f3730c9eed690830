/*
 * Robolectric tests that place each of the four single-host widget providers the way a launcher
 * would. place reads the provider XML named in the receiver's meta-data to find its configure
 * activity, registers the provider with the shadow AppWidgetManager, binds a fresh id and builds
 * the configure intent. open starts WidgetConfigureActivity from that intent, and placeAndSave
 * fills in the fields and presses add. The tests then read back the stored "widget_list"
 * preferences and the texts of the view the shadow manager draws for each id, covering validation,
 * privacy masking, the wake and settings buttons, and deletion.
 */
package it.zenreno.wakeonlanutility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * The four single-host widgets, placed the way a launcher places them: an id bound to the
 * provider, then the configure activity named in the provider's XML, started with that id.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleHostWidgetTest {
    /**
     * Every loop runs once per provider, and each provider's simple name labels its assertion
     * failures.
     */
    static final Class<?>[] KINDS = {Widget.class, WidgetSmall.class, WidgetMedAlt.class, WidgetLarge.class};
    /**
     * Static and increased on each place call, so no two placements share an id while the class is
     * loaded.
     */
    static int nextId = 40;
    Application app;

    @Before
    public void setUp() {
        // Taken again before each test, since each test gets its own application.
        app = RuntimeEnvironment.getApplication();
    }

    /** Binds a new widget id to the provider and returns the intent the launcher sends to its configure activity. */
    static Intent place(Class<?> provider) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName cn = new ComponentName(app, provider);
        // GET_META_DATA is needed to fill metaData; without it metaData is null and the next line
        // fails.
        ActivityInfo receiver = app.getPackageManager().getReceiverInfo(cn, PackageManager.GET_META_DATA);
        // The meta-data value is the resource id of the appwidget-provider XML; the loop below
        // moves the parser to its root tag, where the android configure attribute is read.
        XmlResourceParser xml = app.getResources().getXml(receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        while (xml.next() != XmlPullParser.START_TAG) ;
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = cn;
        info.configure = new ComponentName(app, xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure"));
        AppWidgetManager awm = AppWidgetManager.getInstance(app);
        // Registering the info is what lets getAppWidgetInfo(id) return the configure component
        // after binding.
        shadowOf(awm).addInstalledProvider(info);
        int id = nextId++;
        awm.bindAppWidgetIdIfAllowed(id, cn);
        // Like a launcher's intent, it carries the configure action and the bound id, aimed at the
        // component the XML named.
        return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(awm.getAppWidgetInfo(id).configure)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
    }

    static ActivityController<WidgetConfigureActivity> open(Intent intent) {
        // This checks that every provider's XML names WidgetConfigureActivity as its configure
        // activity.
        assertEquals(WidgetConfigureActivity.class.getName(), intent.getComponent().getClassName());
        // setup carries the activity through create, start and resume, so its views are ready to
        // fill.
        return Robolectric.buildActivity(WidgetConfigureActivity.class, intent).setup();
    }

    static void type(Activity a, String host, String mac, String ip, String port) {
        ((EditText) a.findViewById(R.id.editHost)).setText(host);
        ((EditText) a.findViewById(R.id.editMac)).setText(mac);
        ((EditText) a.findViewById(R.id.editIp)).setText(ip);
        ((EditText) a.findViewById(R.id.editPort)).setText(port);
    }

    /** Places a widget of the given kind and saves it with typed values; returns its id. */
    static int placeAndSave(Class<?> kind, String host, String mac, String ip, String port) throws Exception {
        Intent intent = place(kind);
        Activity a = open(intent).get();
        type(a, host, mac, ip, port);
        a.findViewById(R.id.add_button).performClick();
        // Finishing shows the values passed every check and were saved; a refused field would keep
        // the activity open.
        assertTrue(a.isFinishing());
        // The id comes from the placement intent, with -1 if the extra is missing.
        return intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
    }

    static String shown(int id, int viewId) {
        // The view the shadow manager inflated from the latest RemoteViews sent for this id.
        View v = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(id);
        return ((TextView) v.findViewById(viewId)).getText().toString();
    }

    static String[] drawn(int id) {
        // The order is host, MAC, IP, port, matching the expected arrays.
        return new String[]{shown(id, R.id.textwidget_host), shown(id, R.id.textwidget_mac),
                shown(id, R.id.textwidget_ip), shown(id, R.id.textwidget_port)};
    }

    @Test
    public void placingEachWidgetConfiguresSavesAndDrawsIt() throws Exception {
        // The saved host becomes row 0 of the configure list.
        TestData.saveHost("nas", "00:11:22:AA:BB:CC", "127.0.0.1", "7");
        SharedPreferences prefs = app.getSharedPreferences("widget_list", 0);
        for (Class<?> kind : KINDS) {
            Intent intent = place(kind);
            int id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            Activity a = open(intent).get();
            ListView saved = a.findViewById(R.id.wol_listview);
            // Clicking row 0 copies the saved host into the fields, so add saves it without any
            // typing.
            saved.performItemClick(saved.getAdapter().getView(0, null, saved), 0, 0);
            a.findViewById(R.id.add_button).performClick();

            // An OK result that carries the same id is what tells a launcher to keep the widget.
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            assertEquals(id, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
            assertTrue(a.isFinishing());
            assertEquals("nas", prefs.getString("appwidget_" + id + "_1", null));
            assertEquals("00:11:22:AA:BB:CC", prefs.getString("appwidget_" + id + "_2", null));
            assertEquals("127.0.0.1", prefs.getString("appwidget_" + id + "_3", null));
            assertEquals("7", prefs.getString("appwidget_" + id + "_4", null));
            assertArrayEquals(kind.getSimpleName(),
                    new String[]{"nas", "00:11:22:AA:BB:CC", "127.0.0.1", "7"}, drawn(id));
        }
    }

    @Test
    public void checksRefuseBadFieldsAndPrivacyMasksTheWidget() throws Exception {
        Activity a = open(place(Widget.class)).get();
        String mac = "00:11:22:AA:BB:CC", ip = "127.0.0.1";
        // Each row holds host, MAC, IP, port, the text field expected to show the error, the error
        // string, and the snackbar string, or 0 for none. For example "70000" is above 65535, the
        // highest port, and "99999999999" is too large even for an int.
        Object[][] bad = {{"", mac, ip, "9", R.id.textfield_editHost, R.string.add_item_host_null, 0},
                {"pc", "", ip, "9", R.id.textfield_editMac, R.string.add_item_mac_null, 0},
                {"pc", "00:11:22", ip, "9", R.id.textfield_editMac, R.string.add_item_mac_wrong, R.string.add_item_mac_wrong_dialog},
                {"pc", mac, "", "9", R.id.textfield_editIp, R.string.add_item_ip_null, 0},
                {"pc", mac, ip, "", R.id.textfield_editPort, R.string.add_item_port_null, 0},
                {"pc", mac, ip, "70000", R.id.textfield_editPort, R.string.add_item_port_wrong, R.string.add_item_port_valid},
                {"pc", mac, ip, "99999999999", R.id.textfield_editPort, R.string.add_item_port_wrong, R.string.add_item_port_valid}};
        for (Object[] row : bad) {
            type(a, (String) row[0], (String) row[1], (String) row[2], (String) row[3]);
            // Clearing first lets this click's snackbar show at once, so showsText finds it.
            TestData.clearSnackbars();
            a.findViewById(R.id.add_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // String.valueOf turns a missing error into "null", so the failure message shows what
            // was there instead.
            assertEquals(a.getString((int) row[5]), String.valueOf(((TextInputLayout) a.findViewById((int) row[4])).getError()));
            if ((int) row[6] != 0)
                assertTrue(TestData.showsText(a.getWindow().getDecorView(), a.getString((int) row[6])));
            assertFalse(a.isFinishing());
            // The result stays canceled, and the check after the loop confirms nothing was stored.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        }
        assertTrue(app.getSharedPreferences("widget_list", 0).getAll().isEmpty());

        // The privacy flags live in the default preferences, which every widget kind reads when it
        // draws.
        Utils.setPreferencePrivacyMACaddress(app, true);
        Utils.setPreferencePrivacyIPaddress(app, true);
        Utils.setPreferencePrivacyPortNumber(app, true);
        for (Class<?> kind : KINDS) {
            int id = placeAndSave(kind, "pc", "00:11:22:AA:BB:CC", "127.0.0.1", "9");
            assertArrayEquals(kind.getSimpleName(),
                    new String[]{"pc", "xx:xx:xx:xx:xx:xx", "xxx.x.x.x", "x"}, drawn(id));
        }
    }

    @Test
    public void wakeButtonSendsItsPacketAndSettingsButtonReopensTheConfiguration() throws Exception {
        // A Wake-on-LAN packet is six 0xff bytes followed by the MAC sixteen times: 6 + 16 × 6 =
        // 102. The loop fills offsets 6, 12 and so on up to 96.
        byte[] expected = new byte[102];
        Arrays.fill(expected, 0, 6, (byte) 0xff);
        for (int i = 6; i < 102; i += 6)
            System.arraycopy(new byte[]{0x00, 0x11, 0x22, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC}, 0, expected, i, 6);
        // Robolectric also hands the buttons' explicit broadcasts to WidgetIntentReceiver, whose
        // manifest filter names the same actions, so a click may arrive twice: a socket per widget
        // and a cleared list of started activities keep each check to its own click.
        for (Class<?> kind : KINDS) {
            // Port 0 picks a free loopback port; typing it as the widget's port sends the packet
            // here, and the socket is closed after each kind.
            try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
                // A missing packet fails after five seconds instead of blocking forever.
                socket.setSoTimeout(5000);
                String port = String.valueOf(socket.getLocalPort());
                int id = placeAndSave(kind, "pc", "00:11:22:AA:BB:CC", "127.0.0.1", port);
                View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);

                // Clearing the toasts means the wait below only sees this click's toast.
                ShadowToast.reset();
                widget.findViewById(R.id.imageView2).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertArrayEquals(kind.getSimpleName(), expected, TestData.receive(socket));
                // The toast can come after the send, from work finished later, so the loop sleeps
                // and idles the main looper until it appears or five seconds pass.
                long deadline = System.currentTimeMillis() + 5000;
                while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < deadline) {
                    Thread.sleep(10);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                assertEquals(app.getString(R.string.wol_sent, "00:11:22:AA:BB:CC", "127.0.0.1", port), ShadowToast.getTextOfLatestToast());

                shadowOf(app).clearNextStartedActivities();
                // The settings button opens the configure activity again for the same id, with the
                // button labelled for updating and the fields filled from the saved values.
                widget.findViewById(R.id.imageView4).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                Activity a = open(shadowOf(app).getNextStartedActivity()).get();
                assertEquals(a.getString(R.string.update_widget), ((Button) a.findViewById(R.id.add_button)).getText().toString());
                assertArrayEquals(new String[]{"pc", "00:11:22:AA:BB:CC", "127.0.0.1", port}, new String[]{
                        text(a, R.id.editHost), text(a, R.id.editMac), text(a, R.id.editIp), text(a, R.id.editPort)});
                ((EditText) a.findViewById(R.id.editHost)).setText("pc2");
                a.findViewById(R.id.add_button).performClick();
                // Saving the edited host redraws the widget, so it shows "pc2".
                assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
                assertEquals(kind.getSimpleName(), "pc2", shown(id, R.id.textwidget_host));
            }
        }
    }

    static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    @Test
    public void removingAWidgetErasesItsSettings() throws Exception {
        // Two widgets per kind: one is deleted while its configuration is open, and the other must
        // keep its settings.
        SharedPreferences prefs = app.getSharedPreferences("widget_list", 0);
        for (Class<?> kind : KINDS) {
            int id = placeAndSave(kind, "pc", "00:11:22:AA:BB:CC", "127.0.0.1", "9");
            int other = placeAndSave(kind, "keep", "00:11:22:AA:BB:CC", "127.0.0.1", "9");
            shadowOf(app).clearNextStartedActivities();
            shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.imageView4).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Activity editing = open(shadowOf(app).getNextStartedActivity()).get();
            // The broadcast names the provider explicitly, as the platform does when a widget is
            // removed.
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                    .setComponent(new ComponentName(app, kind))
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
            shadowOf(Looper.getMainLooper()).idle();
            // Every key of the deleted id goes, including _date, while the other id's keys stay.
            for (String key : new String[]{"", "_1", "_2", "_3", "_4", "_date"})
                assertFalse(kind.getSimpleName() + key, prefs.contains("appwidget_" + id + key));
            assertEquals("keep", prefs.getString("appwidget_" + other + "_1", null));
            // The configure activity that was editing the deleted widget closes itself.
            assertTrue(editing.isFinishing());
        }
    }
}
