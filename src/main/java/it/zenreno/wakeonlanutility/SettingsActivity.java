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

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

/**
 * Settings screen hosting preference fragments in R.id.settings, with a navigation drawer; it
 * handles preference sub-screen requests and drawer item clicks itself.
 */
public class SettingsActivity extends AppCompatActivity
        implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback, NavigationView.OnNavigationItemSelectedListener {

    public static final String TITLE_TAG = "settingsActivityTitle";
    @SuppressLint("StaticFieldLeak")
    public static Activity settingsactivity = null;
    public ActionBarDrawerToggle actionBarDrawerToggle = null;      // DRAWER NAVIGATION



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
        ((DrawerLayout) findViewById(R.id.drawer_layout_settings)).closeDrawer(Gravity.START);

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

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The Up button is the id home ( android.R.id.home )

            // SET SUBTITLE TITLEBAR
            getSupportActionBar().setSubtitle( getString(R.string.ActionBarSubtitle_SettingsWindow) );

        }

        // Assign glogal instance
        settingsactivity = this;

        // Find our drawer view
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout_settings);
        NavigationView nvDrawer = findViewById(R.id.nav_view_settings);

        // SETUP ActionBarDrawerToggle to NavigationMenu
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);

        // Sync the toggle state
        actionBarDrawerToggle.syncState();


        // Menu and Content to Navigation View
        nvDrawer.setNavigationItemSelectedListener(this);
        // END NAVIGATION


        if (savedInstanceState == null) {

            // Display the main fragment as the content
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.replace(R.id.settings, new SettingsFragmentMain());
            transaction.commit();

        } else {

            setTitle(savedInstanceState.getCharSequence(TITLE_TAG));

        }

        // SUBSCRIBE SUPPORT FRAGMENT MANAGER ON ONBACKSTACKCHANGED
        FragmentManager fragmentManager = getSupportFragmentManager();
        // An empty back stack means the user is back on the main settings list, so the title set
        // for a sub-screen goes back to the app name.
        FragmentManager.OnBackStackChangedListener backStackListener = () -> {

            // This listener callback will be triggered when a fragment transaction has occurred.

            int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();

            if ( backStackEntryCount == 0 ) {       // ONLY ON -BACK-

                // BACKSTACK EMPTY TOOLBAR = ORIGINAL NAME

                MyDebug.Log_d("___onBackStackChanged___", "onBackStackChanged");

                setTitle(R.string.app_name);

            }

        };
        // Register the listener in the manager's back stack listener list
        fragmentManager.addOnBackStackChangedListener(backStackListener);

        findViewById(R.id.fab_settings).setOnClickListener(view -> runResetAllButton());

    }

    private void runResetAllButton() {

        // Confirmation dialog: "yes" wipes every preference and rebuilds this screen, "no" only
        // closes the dialog.
        com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(settingsactivity);
        // Title
        builder.setTitle(getString(R.string.settingsreset_delete_entry));
        // Message
        builder.setMessage(getString(R.string.settingsreset_delete_sure));
        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {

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
        builder.setNegativeButton(android.R.string.no, (dialog, which) -> {});
        // Icon
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // Show
        builder.show();

    }

    // Called when a preference requests a child fragment
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {

        Bundle args = pref.getExtras();  // BUNDLE

        MyDebug.Log_d("__BUNDLE ARGS__", String.valueOf(args));
        MyDebug.Log_d("__onPreferenceStartFragment caller__", String.valueOf(caller));

        // Instantiate the new Fragment
        final Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), pref.getFragment());
        fragment.setArguments(args);
        // The caller fragment becomes the target of the new fragment, with request code 0.
        fragment.setTargetFragment(caller, 0);

        // Replace the existing Fragment with the new Fragment
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.replace(R.id.settings, fragment);
        // Add to the back stack with a null name so -back- returns to the main settings
        transaction.addToBackStack(null);
        transaction.commit();       // commit

        // Decide title to set fragment after instantiate it
        setTitle(pref.getTitle());
        MyDebug.Log_d("__onPreferenceStartFragment__", String.valueOf(pref.getTitle()));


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
            actionBarDrawerToggle.syncState();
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
            actionBarDrawerToggle.onConfigurationChanged(newConfig);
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
            getSupportActionBar().setSubtitle(sTitle);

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
        if (((DrawerLayout) findViewById(R.id.drawer_layout_settings)).isDrawerOpen(Gravity.START)) {
            ((DrawerLayout) findViewById(R.id.drawer_layout_settings)).closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
        // END DRAWER SECTION

    }

    @Override
    public boolean onSupportNavigateUp() {
        MyDebug.Log_d("___onSupportNavigateUp___", "onSupportNavigateUp");
        // True means a fragment was popped, so the Up event is used up here.
        if (getSupportFragmentManager().popBackStackImmediate()) {
            return true;
        }
        return super.onSupportNavigateUp();
    }

}
