package it.zenreno.wakeonlanutility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import b.b.a.c_2;
import b.b.a.m;
import b.k.a.p;
import b.k.a.z;
import b.q.f;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

/**
 * Settings screen hosting preference fragments in R.id.settings, with a navigation drawer; it
 * handles preference sub-screen requests and drawer item clicks itself.
 */
public class SettingsActivity extends m
        implements f.f_2, NavigationView.b_2 {

    public static final String TITLE_TAG = "settingsActivityTitle";
    @SuppressLint("StaticFieldLeak")
    public static Activity settingsactivity = null;
    public c_2 actionBarDrawerToggle = null;      // DRAWER NAVIGATION



    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        Intent intent;

        switch (item.getItemId()) {
            case R.id.nav_home:
                intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;
            // Already on this screen: returns without closing the drawer or starting anything.
            case R.id.menu_settings:
                return true;
            case R.id.menu_iofile:
                intent = new Intent(this, IOActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_print:
                intent = new Intent(this, PrintCustomContent.class);
                startActivity(intent);
                break;
            case R.id.menu_help:
                intent = new Intent(this, HelpActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_tutorial:
                Utils.runTutorial(SettingsActivity.this);
                break;
            case R.id.menu_listwidget:
                intent = new Intent(this, ListWidgetActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_about:
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            // Returns straight away, so the drawer is not closed after the exit call.
            case R.id.menu_exit:
                ExitActivity.exit(this);
                return true;
            default:
                break;
        }

        // Close drawer
        ((DrawerLayout) findViewById(R.id.drawer_layout_settings)).a(Gravity.START);

        return true;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView, otherwise the
        // inflated views keep the previous theme.
        Utils.SetActivityTheme(this);       // must be placed before setContentView

        super.onCreate(savedInstanceState);     // container/form
        setContentView(R.layout.navbar_activity_settings);      // stub frame to replace APP fragments
        // Set a Toolbar to replace the ActionBar like navigation toolbar
        Toolbar toolbar = findViewById(R.id.toolbar_config);
        setSupportActionBar(toolbar);

        // Enable the Up button
        if (getSupportActionBar() != null) {

            getSupportActionBar().d(true);
            // The Up button is the id home ( android.R.id.home )

            // SET SUBTITLE TITLEBAR
            getSupportActionBar().a( getString(R.string.ActionBarSubtitle_SettingsWindow) );

        }

        // Assign glogal instance
        settingsactivity = this;

        // Find our drawer view
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout_settings);
        NavigationView nvDrawer = findViewById(R.id.nav_view_settings);

        // SETUP ActionBarDrawerToggle to NavigationMenu
        actionBarDrawerToggle = new c_2(this, drawerLayout, toolbar, 0, 0);
        drawerLayout.a(actionBarDrawerToggle);

        // Sync the toggle state
        actionBarDrawerToggle.b();


        // Menu and Content to Navigation View
        nvDrawer.setNavigationItemSelectedListener(this);
        // END NAVIGATION


        if (savedInstanceState == null) {

            // Display the main fragment as the content
            p supportFragmentManager = getSupportFragmentManager();
            z transaction = new b.k.a.a(supportFragmentManager);
            transaction.a(R.id.settings, new SettingsFragmentMain());
            transaction.a();

        } else {

            setTitle(savedInstanceState.getCharSequence(TITLE_TAG));

        }

        // SUBSCRIBE SUPPORT FRAGMENT MANAGER ON ONBACKSTACKCHANGED
        p fragmentManager = getSupportFragmentManager();
        // An empty back stack means the user is back on the main settings list, so the title set
        // for a sub-screen goes back to the app name; a missing back-stack list counts as empty.
        p.e backStackListener = () -> {

            // This listener callback will be triggered when a fragment transaction has occurred.

            int backStackEntryCount = getSupportFragmentManager().d != null
                    ? getSupportFragmentManager().d.size() : 0;

            if ( backStackEntryCount == 0 ) {       // ONLY ON -BACK-

                // BACKSTACK EMPTY TOOLBAR = ORIGINAL NAME

                MyDebug.Log_d("___onBackStackChanged___", "onBackStackChanged");

                setTitle(R.string.app_name);

            }

        };
        // Register the listener in the manager's back stack listener list
        if (fragmentManager.j_2 == null) {
            fragmentManager.j_2 = new ArrayList<>();
        }
        fragmentManager.j_2.add(backStackListener);

        findViewById(R.id.fab_settings).setOnClickListener(view -> runResetAllButton());

    }

    private void runResetAllButton() {

        // Confirmation dialog: "yes" wipes every preference and rebuilds this screen, "no" only
        // closes the dialog.
        c.b.a.a.m.b_2 builder = new c.b.a.a.m.b_2(settingsactivity);
        // Title
        builder.a_3.f = getString(R.string.settingsreset_delete_entry);
        // Message
        builder.a_3.h = getString(R.string.settingsreset_delete_sure);
        builder.b(android.R.string.yes, (dialog, which) -> {

                    // Remove all Preferences
                    Utils.ResetAllOptions(settingsactivity);

                    // Show message
                    Toast.makeText(settingsactivity, getString(R.string.settingsreset_delete_confirm), Toast.LENGTH_LONG).show();

                    // Restart settingsactivity for flush reset
                    Intent i = new Intent(settingsactivity, SettingsActivity.class);
                    // CLEAR_TASK together with NEW_TASK starts a fresh task, so no screen built
                    // with the old option values stays on the stack.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    finish();
                    startActivity(i);
                });
        builder.a(android.R.string.no, (dialog, which) -> {});
        // Icon
        builder.a_3.c = android.R.drawable.ic_dialog_alert;
        // Show
        builder.b();

    }

    // Called when a preference requests a child fragment
    @Override
    public boolean onPreferenceStartFragment(f caller, Preference pref) {

        Bundle args = pref.a();  // BUNDLE

        MyDebug.Log_d("__BUNDLE ARGS__", String.valueOf(args));
        MyDebug.Log_d("__onPreferenceStartFragment caller__", String.valueOf(caller));

        // Instantiate the new Fragment
        final Fragment fragment = getSupportFragmentManager().g().a(getClassLoader(), pref.p_2);
        fragment.setArguments(args);
        // The caller fragment becomes the target of the new fragment, with request code 0.
        fragment.setTargetFragment(caller, 0);

        // Replace the existing Fragment with the new Fragment
        p supportFragmentManager = getSupportFragmentManager();
        z transaction = new b.k.a.a(supportFragmentManager);
        transaction.a(R.id.settings, fragment);
        // Add to the back stack with a null name so -back- returns to the main settings
        if (!transaction.h) {
            throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
        }
        transaction.g = true;
        transaction.i = null;
        transaction.a();       // commit

        // Decide title to set fragment after instantiate it
        setTitle(pref.j_2);
        MyDebug.Log_d("__onPreferenceStartFragment__", String.valueOf(pref.j_2));


        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Save current activity title so we can set it again after a configuration change
        outState.putCharSequence(TITLE_TAG, getTitle());

    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (actionBarDrawerToggle != null) {
            actionBarDrawerToggle.b();
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        // Display the Jumper menu
        Utils.setNavigationBarChecked( this ,R.id.menu_settings, R.id.nav_view_settings );

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Pass any configuration change to the drawer toggle
        if (actionBarDrawerToggle != null) {
            actionBarDrawerToggle.a();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {     // PREPARE CUSTOM MENU (TOP - RIGHT)
        super.onCreateOptionsMenu(menu);

        // INFLATE HELP MENU
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.settings_activity_menu, menu);

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {       // Menu selection (TOP - RIGHT)

        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up behaves like back: it closes an open drawer first, then pops a sub-screen.
                onBackPressed();
                return true;

            case R.id.menu_help:
                new WebviewDialog().performAlertDialogMessageWebview(settingsactivity, getString(R.string.Helpwidgetcontexthelpsettingswidgetfragment), getString(R.string.ActionBarSubtitle_SettingsWindow));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }


    // DEBUG UTILITY dpi
    private void displayMetrics() {

        Display display = getWindowManager().getDefaultDisplay();
        Point screenPixels = new Point();
        display.getSize(screenPixels);

        int width = screenPixels.x;
        int height = screenPixels.y;

        MyDebug.Log_d("___Width___", width + "");
        MyDebug.Log_d("___Height___", height + "");

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int HEIGHT = displayMetrics.heightPixels;
        int WIDTH = displayMetrics.widthPixels;
        int DENSITY = displayMetrics.densityDpi;
        float xdpi = displayMetrics.xdpi;
        float ydpi = displayMetrics.ydpi;

        MyDebug.Log_d("___METRICS___", "widthPixels  = " + WIDTH);
        MyDebug.Log_d("___METRICS___", "heightPixels = " + HEIGHT);
        MyDebug.Log_d("___METRICS___", "densityDpi   = " + DENSITY);
        MyDebug.Log_d("___METRICS___", "xdpi         = " + xdpi);
        MyDebug.Log_d("___METRICS___", "ydpi         = " + ydpi);

        int WIDTH_DP = (int)(WIDTH/(float)DENSITY* DisplayMetrics.DENSITY_DEFAULT);
        int HEIGHT_DP = (int)(HEIGHT/(float)DENSITY* DisplayMetrics.DENSITY_DEFAULT);

        MyDebug.Log_d("___METRICS___", "WIDTH_DP     = " + WIDTH_DP);
        MyDebug.Log_d("___METRICS___", "HEIGHT_DP    = " + HEIGHT_DP);

        String sTitle = "Dp" + WIDTH_DP + "," + "Dpi" + DENSITY;

        if (getSupportActionBar() != null) {

            // MOMENTARY ACTION BAR TITLE WITH DISPLAYMETRIC
            getSupportActionBar().a(sTitle);

        }

    }


    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        MyDebug.Log_d("__onAttachFragment____", fragment + " - " + fragment.getId());

    }

    @Override
    public void onBackPressed() {

        // CLOSE DRAWER IF IS OPENED
        if (((DrawerLayout) findViewById(R.id.drawer_layout_settings)).d(Gravity.START)) {
            ((DrawerLayout) findViewById(R.id.drawer_layout_settings)).a(Gravity.START);
        } else {
            super.onBackPressed();
        }
        // END DRAWER SECTION

    }

    @Override
    public boolean onSupportNavigateUp() {
        MyDebug.Log_d("___onSupportNavigateUp___", "onSupportNavigateUp");
        // True means a fragment was popped, so the Up event is used up here.
        if (getSupportFragmentManager().j()) {
            return true;
        }
        return super.onSupportNavigateUp();
    }

}
