package it.zenreno.wakeonlanutility;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/** Shared by the tests: hosts saved straight into WOLTable, the app's start, and what it shows and sends. */
public final class TestData {
    private TestData() {
    }

    public static void saveHost(String host, String mac, String ip, String port) {
        ContentValues values = new ContentValues();
        values.put("host", host);
        values.put("macadd", mac);
        values.put("ipadd", ip);
        values.put("port", port);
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
        Utils.setPreferenceExecuteIntroPage(RuntimeEnvironment.getApplication(), true);
        return Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
    }

    /** Whether the view or one below it is a TextView showing exactly this text. */
    public static boolean showsText(View view, String text) {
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
        socket.setSoTimeout(5000);
    }
}
