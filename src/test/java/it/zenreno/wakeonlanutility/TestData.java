package it.zenreno.wakeonlanutility;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.Arrays;

/** Shared by the tests: hosts saved straight into WOLTable, the app's start, and what it shows and sends. */
public final class TestData {
    private TestData() {
    }

    /**
     * Written straight into WOLTable, so none of the add screen's checks run; the port is stored
     * as text.
     */
    public static void saveHost(String host, String mac, String ip, String port) {
        ContentValues values = new ContentValues();
        values.put("host", host);
        values.put("macadd", mac);
        values.put("ipadd", ip);
        values.put("port", port);
        // try-with-resources closes the helper once the row is written.
        try (DBHelper dbHelper = new DBHelper(RuntimeEnvironment.getApplication())) {
            dbHelper.getWritableDatabase().insert("WOLTable", null, values);
        }
    }

    /** The intent a launcher sends: the manifest's MAIN/LAUNCHER activity. */
    public static Intent launcherIntent() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Starts the host list from the launcher with the tutorial already seen. */
    public static MainActivity launchMainAfterTutorial() {
        // The seen flag is set first, so MainActivity does not start the tutorial on top.
        Utils.setPreferenceExecuteIntroPage(RuntimeEnvironment.getApplication(), true);
        return Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
    }

    /** Whether the view or one below it is a TextView showing exactly this text. */
    public static boolean showsText(View view, String text) {
        // contentEquals compares characters only, so styled text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (showsText(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    /** The next datagram that reaches the socket, as many bytes as it carried. */
    public static byte[] receive(DatagramSocket socket) throws Exception {
        // 200 bytes is room enough for the 102-byte magic packet; the copy is cut to the length
        // actually received.
        DatagramPacket packet = new DatagramPacket(new byte[200], 200);
        socket.receive(packet);
        return Arrays.copyOf(packet.getData(), packet.getLength());
    }

    /** Fails if one more datagram reaches the socket within half a second. */
    public static void assertNothingReceived(DatagramSocket socket) throws Exception {
        socket.setSoTimeout(500);
        try {
            receive(socket);
            Assert.fail("a packet was sent");
        } catch (SocketTimeoutException expected) {
            // nothing more was sent
        }
        // Set back to the 5000 ms the widget test uses for its sockets.
        socket.setSoTimeout(5000);
    }

    /**
     * Hides the snackbar that Material's SnackbarManager holds as current or next and empties its line, so that the
     * next snackbar shows at once. The manager outlives each test and holds a snackbar waiting in line only weakly,
     * so a collection can drop it; tests call this before each step whose snackbar they read.
     */
    public static void clearSnackbars() {
        try {
            // These are private names inside Material; if they are not found, the test fails with
            // an AssertionError.
            Class<?> type = Class.forName("com.google.android.material.snackbar.SnackbarManager");
            Method instance = type.getDeclaredMethod("getInstance");
            Method cancel = type.getDeclaredMethod("cancelSnackbarLocked",
                    Class.forName(type.getName() + "$SnackbarRecord"), int.class);
            instance.setAccessible(true);
            cancel.setAccessible(true);
            Object manager = instance.invoke(null);
            for (String line : new String[]{"currentSnackbar", "nextSnackbar"}) {
                Field field = type.getDeclaredField(line);
                field.setAccessible(true);
                if (field.get(manager) != null)
                    cancel.invoke(manager, field.get(manager), Snackbar.Callback.DISMISS_EVENT_MANUAL);
                // Cleared even after cancelling, so the next snackbar finds the line empty and
                // shows at once.
                field.set(manager, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // One second of looper time lets the dismissals and their animations finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
