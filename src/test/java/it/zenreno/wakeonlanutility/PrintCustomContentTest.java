package it.zenreno.wakeonlanutility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Print from the host list's menu: what PrintCustomContent hands to Android's print framework is
 * built from the saved hosts, as the list shows them. The print spooler is the host's part, so
 * the test reads the rows, and with no print service the screen closes at once.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintCustomContentTest {
    @Test
    public void printsTheSavedHostsAndCloses() {
        Context app = RuntimeEnvironment.getApplication();
        // Both hosts are saved before the list starts, so it loads them.
        TestData.saveHost("nas", "00:11:22:33:44:55", "127.0.0.1", "9");
        TestData.saveHost("desk", "66:77:88:99:AA:BB", "127.0.0.2", "7");
        MainActivity main = TestData.launchMainAfterTutorial();
        // Runs work posted to the main looper before the toolbar menu is used.
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) main.findViewById(R.id.toolbar_config)).getMenu().performIdentifierAction(R.id.menu_print, 0);

        Intent print = shadowOf(main).getNextStartedActivity();
        PrintCustomContent printing = Robolectric.buildActivity(PrintCustomContent.class, print).setup().get();
        // One header row plus one row per saved host: 1 + 2 = 3.
        assertEquals(3, printing.printRows.size());
        // The header holds the localized labels in the order host, MAC, IP, port; host rows follow
        // the same order.
        assertArrayEquals(new String[]{app.getString(R.string.label_host), app.getString(R.string.label_mac),
                app.getString(R.string.label_ip), app.getString(R.string.label_port)}, printing.printRows.get(0));
        assertArrayEquals(new String[]{"nas", "00:11:22:33:44:55", "127.0.0.1", "9"}, printing.printRows.get(1));
        assertArrayEquals(new String[]{"desk", "66:77:88:99:AA:BB", "127.0.0.2", "7"}, printing.printRows.get(2));
        // With no print service, the screen finishes during setup.
        assertTrue(printing.isFinishing());
    }
}
