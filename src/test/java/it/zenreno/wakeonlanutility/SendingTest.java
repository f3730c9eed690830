/*
 * A fresh UDP socket is bound before each test in listen() and closed after it in close(). Its
 * port is saved into the hosts, so the app's packets reach it and TestData.receive reads them
 * back. magic builds the exact packet each MAC should produce. row and longPressItem drive the
 * host list, and awaitToast uses the toasts field to expect one new toast per call across a whole
 * test. So a test's toasts must be awaited in the order they appear.
 */
package it.zenreno.wakeonlanutility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * Wake-on-LAN sending from the host list and the editor. Packets go to 127.0.0.1, to a port
 * where the test listens, and are read back.
 */
@RunWith(RobolectricTestRunner.class)
public class SendingTest {
    private DatagramSocket socket;
    private String port;
    /**
     * This counts toasts already consumed in this test. JUnit makes a new instance for each test,
     * so it starts at 0.
     */
    private int toasts;

    @Before
    public void listen() throws Exception {
        // Port 0 lets the system pick a free port on loopback.
        socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        // A receive with no packet throws SocketTimeoutException after 5 s instead of blocking the
        // test.
        socket.setSoTimeout(5000);
        port = String.valueOf(socket.getLocalPort());
        Utils.setPreferenceExecuteIntroPage(RuntimeEnvironment.getApplication(), true);
    }

    @After
    public void close() {
        socket.close();
    }

    @Test
    public void rowButtonAndLongPressSendWakeOneHost() throws Exception {
        // The two hosts have different MACs, so each test packet shows which host was woken.
        TestData.saveHost("pc", "01:23:45:67:89:AB", "127.0.0.1", port);
        TestData.saveHost("nas", "10:20:30:40:50:60", "127.0.0.1", port);
        MainActivity main = startMain();

        // With nothing checked, the row button wakes only its own host.
        row(main, "pc").findViewById(R.id.btn_number_data).performClick();
        assertArrayEquals(magic(0x01, 0x23, 0x45, 0x67, 0x89, 0xAB), TestData.receive(socket));
        assertEquals("Wake-on-LAN packet sent to 01:23:45:67:89:AB at 127.0.0.1, port " + port, awaitToast());

        // With the privacy settings on, the message masks MAC, IP and port.
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putBoolean("privacy_hide_macaddress", true).putBoolean("privacy_hide_ipaddress", true)
                .putBoolean("privacy_hide_portnumber", true).commit();
        // Item 3 of the long-press menu sends only this host.
        longPressItem(main, "nas", 3);
        assertArrayEquals(magic(0x10, 0x20, 0x30, 0x40, 0x50, 0x60), TestData.receive(socket));
        assertEquals("Wake-on-LAN packet sent to xx:xx:xx:xx:xx:xx at xxx.x.x.x, port "
                + port.replaceAll("[0-9]", "x"), awaitToast());
    }

    @Test
    public void nonHexMacGivesNotSentToast() throws Exception {
        TestData.saveHost("bad", "GG:HH:II:JJ:KK:LL", "127.0.0.1", port);
        MainActivity main = startMain();
        row(main, "bad").findViewById(R.id.btn_number_data).performClick();
        // Nothing reaches the socket, because the invalid MAC stops the send before a packet is
        // built.
        assertEquals("Packet not sent: Invalid hex digit...", awaitToast());
        TestData.assertNothingReceived(socket);
    }

    @Test
    public void checkedHostsAreWokenFromHeaderRowButtonAndLongPress() throws Exception {
        TestData.saveHost("a", "0A:0A:0A:0A:0A:0A", "127.0.0.1", port);
        TestData.saveHost("b", "0B:0B:0B:0B:0B:0B", "127.0.0.1", port);
        TestData.saveHost("c", "0C:0C:0C:0C:0C:0C", "127.0.0.1", port);
        MainActivity main = startMain();

        // Nothing checked: the header reports it, and so does long-press Send all.
        View header = main.findViewById(R.id.btn_number_data);
        // The header's message is a snackbar, found by its text in the window. The long-press Send
        // all reports the same text as a toast.
        TestData.clearSnackbars();
        header.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestData.showsText(main.getWindow().getDecorView(), "No host is checked."));
        longPressItem(main, "a", 4);
        assertEquals("No host is checked.", awaitToast());

        row(main, "a").findViewById(R.id.chk_checkbox_select).performClick();
        row(main, "c").findViewById(R.id.chk_checkbox_select).performClick();
        // The progress maximum equals the number of checked hosts. Packets arrive in list order, a
        // then c, and b is skipped.
        header.performClick();
        ProgressDialog progress = MainActivity.progress;
        assertTrue(progress.isShowing());
        assertEquals(2, progress.getMax());
        assertTrue(TestData.showsText(progress.getWindow().getDecorView(), "Sending Wake-on-LAN packets to 2 hosts…"));
        assertArrayEquals(magic(0x0A, 0x0A, 0x0A, 0x0A, 0x0A, 0x0A), TestData.receive(socket));
        assertArrayEquals(magic(0x0C, 0x0C, 0x0C, 0x0C, 0x0C, 0x0C), TestData.receive(socket));
        assertEquals("Sent 2 of 2 packets", awaitToast());
        // Once the task finishes, progress reaches the maximum and the dialog closes.
        assertEquals(2, progress.getProgress());
        assertFalse(progress.isShowing());

        // The row button of an unchecked host wakes the checked hosts, not its own.
        row(main, "b").findViewById(R.id.btn_number_data).performClick();
        assertArrayEquals(magic(0x0A, 0x0A, 0x0A, 0x0A, 0x0A, 0x0A), TestData.receive(socket));
        assertArrayEquals(magic(0x0C, 0x0C, 0x0C, 0x0C, 0x0C, 0x0C), TestData.receive(socket));
        assertEquals("Sent 2 of 2 packets", awaitToast());
    }

    @Test
    public void cancelStopsSendAllAndReportsWhatWasSent() throws Exception {
        TestData.saveHost("a", "0A:0A:0A:0A:0A:0A", "127.0.0.1", port);
        TestData.saveHost("c", "0C:0C:0C:0C:0C:0C", "127.0.0.1", port);
        MainActivity main = startMain();
        row(main, "a").findViewById(R.id.chk_checkbox_select).performClick();
        row(main, "c").findViewById(R.id.chk_checkbox_select).performClick();

        // Item 4, Send all, sends the checked hosts, whichever row was pressed.
        longPressItem(main, "c", 4);
        assertArrayEquals(magic(0x0A, 0x0A, 0x0A, 0x0A, 0x0A, 0x0A), TestData.receive(socket));
        // The task waits a second after each packet; Cancel comes in that pause. Its text is not
        // drawn in the dialog's white.
        assertNotEquals(Color.WHITE, MainActivity.progress.getButton(DialogInterface.BUTTON_POSITIVE).getCurrentTextColor());
        MainActivity.progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the packet sent before Cancel is counted. The final check confirms that c's packet
        // never goes out.
        assertEquals("Sent 1 of 2 packets", awaitToast());
        assertFalse(MainActivity.progress.isShowing());
        TestData.assertNothingReceived(socket);
    }

    @Test
    public void editorTestButtonSendsTypedValuesWithoutSaving() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        AddWolItemsActivity editor = Robolectric.buildActivity(AddWolItemsActivity.class, intent).setup().get();
        // The fields use a lowercase, dash-separated MAC, which must still give the bytes A1 to
        // F6.
        editor.edithost.setText("");
        editor.editmac.setText("a1-b2-c3-d4-e5-f6");
        editor.editip.setText("127.0.0.1");
        editor.editport.setText(port);

        // The checks of saving come first: an empty host sends nothing.
        editor.findViewById(R.id.testbutton).performClick();
        // No packet is read here. The assertNothingReceived after the second click proves that the
        // first click sent nothing, because exactly one packet arrives.
        assertEquals(editor.getString(R.string.add_item_host_null), editor.textfieldHost.getError());

        editor.edithost.setText("new");
        editor.findViewById(R.id.testbutton).performClick();
        assertArrayEquals(magic(0xA1, 0xB2, 0xC3, 0xD4, 0xE5, 0xF6), TestData.receive(socket));
        assertEquals("Wake-on-LAN packet sent to a1-b2-c3-d4-e5-f6 at 127.0.0.1, port " + port, awaitToast());
        TestData.assertNothingReceived(socket);
        // The editor stays open and nothing is stored: the count is 0, and isHostinDB returns 0
        // for the typed host.
        assertFalse(editor.isFinishing());
        assertEquals(0, CustomWolAdapter.getWolCount());
        assertEquals(0, MainActivity.getmycustomAdapter().isHostinDB("new"));
    }

    private MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static View row(MainActivity main, String host) {
        ListView list = main.findViewById(R.id.list_data);
        // populateItems makes the ListView create its row views, so getChildAt can find them.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (host.contentEquals(((TextView) row.findViewById(R.id.tv_string_data_1_2)).getText()))
                return row;
        }
        // A missing row fails the test at once instead of returning null.
        throw new AssertionError("no row " + host);
    }

    /** Long-presses the host's row and picks an entry of the menu (3 Send, 4 Send all). */
    private static void longPressItem(MainActivity main, String host, int item) {
        row(main, host).performLongClick();
        // The long press shows an AlertDialog, and the chosen entry is clicked on its list with a
        // view the adapter made for that position.
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
        // Idling lets the picked action start before the caller waits for packets or toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] magic(int... mac) {
        // The packet is 6 bytes of 0xFF followed by 16 copies of the 6-byte MAC, 6 + 96 = 102
        // bytes. For example, index 6 takes mac[0], 11 takes mac[5], and 12 takes mac[0] again.
        byte[] bytes = new byte[102];
        Arrays.fill(bytes, 0, 6, (byte) 0xFF);
        for (int i = 6; i < 102; i++)
            bytes[i] = (byte) mac[(i - 6) % 6];
        return bytes;
    }

    /** Runs the main looper until the worker's result has shown the next toast. */
    private String awaitToast() throws Exception {
        // The wait lasts up to 5 s. The check after it demands exactly one new toast, so a missing
        // toast or an extra one fails the test.
        long deadline = System.currentTimeMillis() + 5000;
        while (ShadowToast.shownToastCount() == toasts && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        toasts++;
        assertNotNull(ShadowToast.getTextOfLatestToast());
        return ShadowToast.getTextOfLatestToast();
    }

}
