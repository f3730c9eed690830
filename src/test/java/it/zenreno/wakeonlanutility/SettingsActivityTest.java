/*
 * Robolectric tests that drive the settings screen the way a user would. openSettings starts the
 * launcher activity, picks the drawer's settings item, then builds SettingsActivity from the very
 * intent that item queued and discards every other start. The helpers find entries inside the
 * preference fragment, click them, idle the main looper and hand back any dialog that opened. Each
 * test then checks what the click left behind: the default SharedPreferences, the intents that
 * were started, or the views of the host list and of a placed widget.
 */
package it.zenreno.wakeonlanutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen, opened from the host list's drawer item menu_settings, one test per
 * entry of xml/preferences_main and the reset button.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Set by openSettings and kept alive, so the privacy test can read the host list after the
     * settings activity has changed what it should show.
     */
    private MainActivity main;

    /** Starts the launcher activity and opens Settings through its drawer item. */
    private SettingsActivity openSettings() {
        // The launcher intent starts the host list as a real launch would, so on a fresh run it
        // also queues the tutorial along with anything else.
        main = Robolectric.buildActivity(MainActivity.class, TestData.launcherIntent()).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view_main)).getMenu()
                .performIdentifierAction(R.id.menu_settings, 0);
        // Settings is built from the exact intent the drawer click queued, so whatever extras or
        // flags it carries reach the activity under test.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                next(main, SettingsActivity.class.getName())).setup().get();
        next(main, "");                                 // drops what else was started so far
        return settings;
    }

    /** The next started intent aimed at the given class (the first run also opens the tutorial). */
    private static Intent next(Activity activity, String className) {
        Intent intent;
        // Each call to getNextStartedActivity removes the intent it returns, so intents before the
        // match are discarded and later ones stay queued; implicit intents, which have no
        // component, never match.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && className.equals(intent.getComponent().getClassName()))
                return intent;
        }
        // Reached once the queue runs empty without a match.
        return null;
    }

    /**
     * The cast assumes the container R.id.settings holds a PreferenceFragmentCompat;
     * findPreference then returns null for a key it does not know.
     */
    private static Preference pref(SettingsActivity settings, String key) {
        return ((PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.settings)).findPreference(key);
    }

    /** Clicks a preference; the list and text entries open their dialog, which is returned. */
    private static AlertDialog click(SettingsActivity settings, String key) {
        pref(settings, key).performClick();
        // Running the posted work lets a dialog the click asked for actually show before the
        // latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Switches and plain button entries open no dialog, and the latest dialog may still be an
        // older, dismissed one; the isShowing check turns both cases into null.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void chooseTheme(SettingsActivity settings, int index) {
        ListView list = click(settings, "pref_theme_string").getListView();
        // Positions in the theme dialog are the entry indexes, so position and id are both the
        // index; the view argument is not needed here.
        list.performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void themeChoiceIsStoredAndScreensReopenInIt() {
        SettingsActivity settings = openSettings();
        // With no choice stored yet, the screen opens in the WhiteDark style.
        assertEquals(R.style.AppTheme_WhiteDark_Theme, settings.getThemeResId());

        chooseTheme(settings, 2);                       // the current one: nothing happens
        assertFalse(settings.isFinishing());
        assertNull(shadowOf(settings).getNextStartedActivity());
        // The theme flag stays absent: choosing the entry that is already selected writes nothing,
        // the screen stays open and nothing restarts.
        assertFalse(prefs().contains(settings.getString(R.string.flag_app_maintheme)));

        // Index 3 differs from the current one, so it is stored as an int and the screen finishes,
        // queuing a restart of itself.
        chooseTheme(settings, 3);
        assertEquals(3, prefs().getInt(settings.getString(R.string.flag_app_maintheme), -1));
        assertTrue(settings.isFinishing());
        Intent restart = next(settings, SettingsActivity.class.getName());
        // The restarted screen and a fresh host list both read the stored 3 and open in Black; the
        // list entry's value comes back as the string "3".
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class, restart).setup().get();
        assertEquals(R.style.AppTheme_Black_Theme, again.getThemeResId());
        assertEquals("3", ((ListPreference) pref(again, "pref_theme_string")).getValue());
        assertEquals(R.style.AppTheme_Black_Theme,
                Robolectric.buildActivity(MainActivity.class).setup().get().getThemeResId());
    }

    private static void typeTimeout(SettingsActivity settings, String text) {
        // This entry is a text entry, so click returns its dialog; android.R.id.edit is the field
        // inside it, and the positive button commits the text.
        AlertDialog dialog = click(settings, "pref_ipscanedit_string");
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scanTimeoutIsStoredAsTheIntTheScanReadsAndEmptyRestores1000() {
        SettingsActivity settings = openSettings();
        typeTimeout(settings, "250");
        // The text "250" is read back as the int 250 that the scan uses.
        assertEquals(250, Utils.getPreferenceScanIPAddressTimeout(settings));

        // Empty text is not kept: both the int read by the scan and the entry's own text become
        // 1000.
        typeTimeout(settings, "");
        assertEquals(1000, Utils.getPreferenceScanIPAddressTimeout(settings));
        assertEquals("1000", ((EditTextPreference) pref(settings, "pref_ipscanedit_string")).getText());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void privacySwitchesMaskTheHostListAndThePlacedWidgets() {
        // The only saved host, so it becomes row 0 of the host list.
        TestData.saveHost("pc", "AA:BB:CC:DD:EE:01", "127.0.0.1", "9");
        // Robolectric also hands an explicit broadcast to every receiver whose filter matches its
        // action; the platform gives Utils.updateAllWidgets' broadcast only to the provider it names.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            if (!(w.getBroadcastReceiver() instanceof WidgetSmall))
                RuntimeEnvironment.getApplication().unregisterReceiver(w.getBroadcastReceiver());
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // createWidget gives a new id bound to WidgetSmall, drawn from widget_small.
        int widgetId = widgets.createWidget(WidgetSmall.class, R.layout.widget_small);
        // These keys follow the layout the configure activity saves: the bare key and _1 hold the
        // host, _2 the MAC, _3 the IP and _4 the port, so the widget can redraw from them.
        RuntimeEnvironment.getApplication().getSharedPreferences(WidgetConfigureActivity.PREFS_NAME, 0).edit()
                .putString("appwidget_" + widgetId, "pc").putString("appwidget_" + widgetId + "_1", "pc")
                .putString("appwidget_" + widgetId + "_2", "AA:BB:CC:DD:EE:01")
                .putString("appwidget_" + widgetId + "_3", "127.0.0.1")
                .putString("appwidget_" + widgetId + "_4", "9").apply();
        SettingsActivity settings = openSettings();

        // The three privacy entries are two-state toggles: one click flips each to true and opens
        // no dialog, so the null that click returns is ignored.
        click(settings, settings.getString(R.string.flag_privacy_hide_macaddress));
        click(settings, settings.getString(R.string.flag_privacy_hide_ipaddress));
        click(settings, settings.getString(R.string.flag_privacy_hide_portnumber));
        assertTrue(Utils.getPreferencePrivacyMACaddress(settings));
        assertTrue(Utils.getPreferencePrivacyIPaddress(settings));
        assertTrue(Utils.getPreferencePrivacyPortNumber(settings));

        ListView list = main.findViewById(R.id.list_data);
        // A row built fresh from the adapter shows what the current settings make it show.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("xx:xx:xx:xx:xx:xx", text(row, R.id.tv_string_data_2_2));
        assertEquals("xxx.x.x.x", text(row, R.id.tv_string_data_3_2));
        assertEquals("x", text(row, R.id.tv_string_data_4_2));

        // The view the shadow manager holds for the id reflects the redraw that the privacy change
        // set off.
        View widget = widgets.getViewFor(widgetId);
        assertEquals("xx:xx:xx:xx:xx:xx", text(widget, R.id.textwidget_mac));
        assertEquals("xxx.x.x.x", text(widget, R.id.textwidget_ip));
        assertEquals("x", text(widget, R.id.textwidget_port));
    }

    @Test
    public void resetAllClearsTheSettingsAfterConfirmation() {
        SettingsActivity settings = openSettings();
        // Values that are not defaults give the reset something to erase.
        Utils.SetPreferenceTheme(settings, 4);
        Utils.setPreferencePrivacyMACaddress(settings, true);

        settings.findViewById(R.id.fab_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancel keeps everything, so theme 4 is still stored.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(4, Utils.getPreferenceTheme(settings));

        settings.findViewById(R.id.fab_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming empties the default preferences completely, shows the confirmation toast, and
        // restarts the screen.
        assertTrue(prefs().getAll().isEmpty());
        assertEquals(settings.getString(R.string.settingsreset_delete_confirm), ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
        // The flags are compared as one exact value, so any missing or extra flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                next(settings, SettingsActivity.class.getName()).getFlags());
    }

    @Test
    public void appDetailsEntryOpensTheSystemPageOfTheApp() {
        SettingsActivity settings = openSettings();
        // Button entries start an activity directly instead of opening a dialog.
        click(settings, "button_app_settings_details");
        Intent details = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The data is the app's own package: URI, which the system details page expects.
        assertEquals(Uri.fromParts("package", settings.getPackageName(), null), details.getData());
    }

    @Test
    public void supportEntryOpensTheSupportUrl() {
        SettingsActivity settings = openSettings();
        click(settings, "button_app_settings_support_page");
        Intent support = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        // The address comes from a string resource, so the test follows any change to it.
        assertEquals(settings.getString(R.string.settings_app_support_url), support.getDataString());
    }

    @Test
    public void betaEntryOpensTheTestingUrlOfThePackage() {
        SettingsActivity settings = openSettings();
        click(settings, "button_app_settings_beta_program");
        Intent beta = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, beta.getAction());
        // The testing address is built from the package name.
        assertEquals("https://play.google.com/apps/testing/" + settings.getPackageName(), beta.getDataString());
    }
}
