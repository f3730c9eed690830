/*
 * Drives the host list's drawer, toolbar menus and buttons under Robolectric to check the Help
 * page, the About page and each screen's context help pop-up. Screens are reached by chaining: a
 * drawer item, menu item or click records a started intent, and next() builds the activity that
 * intent names, so each step needs the previous start to have been recorded and not yet consumed.
 * assertHelpShownAndClosed runs the main looper, takes the latest AlertDialog, compares its title
 * and WebView text with string resources and closes it with the neutral button. Widget
 * configuration screens are opened through configure(), which first binds a widget id in the
 * shadow AppWidgetManager.
 */
package it.zenreno.wakeonlanutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The Help and About screens, reached from the host list's drawer, and the context help pop-ups
 * of every screen that has one.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpAboutTest {
    /**
     * Used to resolve expected strings and package info; the static helpers do not need it, while
     * assertHelpShownAndClosed and configure do.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void helpScreenShowsOfflineHtmlZoomsAndHandsLinksOn() {
        Activity help = drawer(TestData.launchMainAfterTutorial(), R.id.nav_view_main, R.id.menu_help);
        // The WebView is taken as child 0 of mainHelpLayout, so the test depends on it being the
        // layout's first child.
        WebView web = (WebView) ((ViewGroup) help.findViewById(R.id.mainHelpLayout)).getChildAt(0);
        // The shadow keeps the last loadDataWithBaseURL call; with the base URL on the android_res
        // drawable folder, relative image names in the page resolve to app resources.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        assertEquals(app.getString(R.string.mywebsite), page.data);
        assertEquals("file:///android_res/drawable/", page.baseUrl);
        // Together with the base URL this keeps the help page offline: nothing is fetched from the
        // network.
        assertTrue(web.getSettings().getBlockNetworkLoads());

        // Only differences from the starting zoom are checked: two zoom-ins give +10, so each step
        // is 5; one zoom-out brings it to +5 and the default button returns to the start.
        int zoom = web.getSettings().getTextZoom();
        help.findViewById(R.id.fabZoomIn).performClick();
        help.findViewById(R.id.fabZoomIn).performClick();
        assertEquals(zoom + 10, web.getSettings().getTextZoom());
        help.findViewById(R.id.fabZoomOut).performClick();
        assertEquals(zoom + 5, web.getSettings().getTextZoom());
        help.findViewById(R.id.fabZoomDefault).performClick();
        assertEquals(zoom, web.getSettings().getTextZoom());

        // A link leaves the page alone and goes to the browser, which is the host's part.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/page"));
        // A true return means the WebView does not load the link itself; the recorded ACTION_VIEW
        // intent carries the same URL.
        Intent link = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.example.com/page", link.getDataString());
    }

    @Test
    public void aboutScreenShowsVersionAndHandsButtonsOn() throws Exception {
        Activity about = drawer(TestData.launchMainAfterTutorial(), R.id.nav_view_main, R.id.menu_about);
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                ((TextView) about.findViewById(R.id.abouttextview1)).getText().toString());

        // getNextStartedActivity consumes each intent, so every click must be followed by its own
        // read in the same order.
        about.findViewById(R.id.appwebsite).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(app.getString(R.string.settings_app_support_url), web.getDataString());

        about.findViewById(R.id.appemailaddress).performClick();
        // Email goes through a chooser, so the real mail intent is unwrapped from EXTRA_INTENT
        // before its action and mailto scheme are checked.
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        about.findViewById(R.id.appfacebookaddress).performClick();
        Intent facebook = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals(app.getString(R.string.settings_app_facebook_url), facebook.getDataString());
    }

    @Test
    public void everyContextHelpOpensItsScreensTextAndCloses() {
        MainActivity main = TestData.launchMainAfterTutorial();
        menu(main, R.id.widgethelpbutton);
        // The main screen's context help shows the same text as the Help page, titled with the
        // main window subtitle.
        assertHelpShownAndClosed(R.string.mywebsite, R.string.ActionBarSubtitle_MainWindow);

        // The floating button starts the host editor, which next() builds from the recorded
        // intent.
        main.findViewById(R.id.fab).performClick();
        Activity editor = next(main);
        menu(editor, R.id.widgethelpbutton);
        assertHelpShownAndClosed(R.string.AddChangeItemsWindow, R.string.ActionBarSubtitle_HostAddWindow);

        // The drawer is used again on the main screen; its new start is the next intent recorded
        // for main, since the editor's was already consumed.
        Activity io = drawer(main, R.id.nav_view_main, R.id.menu_iofile);
        io.findViewById(R.id.widgetcontexthelpcsvfile).performClick();
        assertHelpShownAndClosed(R.string.HelpIOCSVImportExport, R.string.ActionBarSubtitle_DatabaseWindow);
        io.findViewById(R.id.widgetcontexthelperasedatabase).performClick();
        assertHelpShownAndClosed(R.string.HelpIODatabaseOptions, R.string.ActionBarSubtitle_DatabaseWindow);
        menu(io, R.id.menu_help);
        assertHelpShownAndClosed(R.string.HelpIOConfigWindow, R.string.ActionBarSubtitle_DatabaseWindow);

        // openfolder starts the folder browser, whose toolbar has its own help item.
        io.findViewById(R.id.openfolder).performClick();
        Activity folders = next(io);
        menu(folders, R.id.menu_help);
        assertHelpShownAndClosed(R.string.HelpFolderWindow, R.string.ActionBarSubtitle_FolderWindow);

        Activity settings = drawer(main, R.id.nav_view_main, R.id.menu_settings);
        menu(settings, R.id.menu_help);
        assertHelpShownAndClosed(R.string.Helpwidgetcontexthelpsettingswidgetfragment, R.string.ActionBarSubtitle_SettingsWindow);
    }

    @Test
    public void widgetConfigurationHelpOpensItsTextAndCloses() {
        // Each widget gets its own id (41, 42) so the two bindings in the shared AppWidgetManager
        // do not collide.
        Activity single = configure(Widget.class, WidgetConfigureActivity.class, 41);
        menu(single, R.id.widgethelpbutton);
        assertHelpShownAndClosed(R.string.AddChangeItemsWindow, R.string.ActionBarSubtitle_WidgetWindow);

        Activity grid = configure(WidgetLayoutGrid.class, WidgetConfigGridActivity.class, 42);
        grid.findViewById(R.id.help_button_main).performClick();
        assertHelpShownAndClosed(R.string.WidgetConfigurationWindow, R.string.ActionBarSubtitle_WidgetWindow);
        grid.findViewById(R.id.myalertdialog_helpbutton).performClick();
        assertHelpShownAndClosed(R.string.WidgetPreferencesWindow, R.string.ActionBarSubtitle_WidgetPrefWindow);

        // textView1 opens the colour dialog; its help button reuses the alert help id but shows
        // the colour picker text and title.
        grid.findViewById(R.id.textView1).performClick();
        Dialog colours = ShadowDialog.getLatestDialog();
        colours.findViewById(R.id.myalertdialog_helpbutton).performClick();
        assertHelpShownAndClosed(R.string.WidgetConfigColorPicker, R.string.widgetconfig_iconcolorpicker);
    }

    private void assertHelpShownAndClosed(int text, int title) {
        // Pending main-looper work runs first so the dialog a click posted is shown before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(title), shadowOf(dialog).getTitle().toString());
        // The dialog's custom view is the WebView itself, so its last loaded data is the help
        // text.
        WebView web = (WebView) shadowOf(dialog).getView();
        assertEquals(app.getString(text), shadowOf(web).getLastLoadDataWithBaseURL().data);
        // The neutral button closes the help; the second idle lets the dismissal finish before
        // isShowing is checked.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Performs the navigation item as a tap would and returns the activity it started.
     */
    private static Activity drawer(Activity from, int navView, int item) {
        ((NavigationView) from.findViewById(navView)).getMenu().performIdentifierAction(item, 0);
        return next(from);
    }

    private static void menu(Activity activity, int item) {
        // Runs pending work so the toolbar menu is in place; the assertion fails if the item is
        // missing or not handled.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar_config);
        assertTrue(toolbar.getMenu().performIdentifierAction(item, 0));
    }

    @SuppressWarnings("unchecked")
    private static Activity next(Activity from) {
        // Consumes the next started intent and fails if the screen started nothing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        try {
            // The class is loaded from the intent's component, and the intent itself is passed on
            // so the new screen sees its extras.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into a test failure so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /**
     * Mimics a launcher: installs a provider for the given widget class, binds the id to it, then
     * starts the screen with ACTION_APPWIDGET_CONFIGURE and that id.
     */
    private Activity configure(Class<?> provider, Class<? extends Activity> screen, int id) {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        shadowOf(manager).addInstalledProvider(info);
        shadowOf(manager).bindAppWidgetId(id, info.provider);
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, screen)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
