/*
 * Shows the About screen: it fills four text rows with build details, routes three contact buttons
 * to Utils helpers and hosts a navigation drawer that starts the other screens. onCreate sets the
 * aboutactivity field and the drawer toggle that the later callbacks read. onClick acts only once
 * aboutactivity is set, and onPostCreate and onConfigurationChanged touch the toggle only if it
 * exists. The Back button and the toolbar home button both close an open drawer first and only
 * otherwise leave the screen.
 */
package it.zenreno.wakeonlanutility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;

import java.text.DateFormat;
import java.util.Date;

public class AboutActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener
{
    /**
     * Holds this activity once onCreate has run; onClick checks it for null before calling the
     * helpers.
     */
    public Activity aboutactivity;

    /**
     * Stays null until onCreate creates it, which is why the lifecycle callbacks below check it.
     */
    public ActionBarDrawerToggle actionBarDrawerToggle = null;


    @Override
    public void onBackPressed()
    {
        // Close the navigation drawer first if it is open
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_about);
        if (drawer.isDrawerOpen(Gravity.START))
        {
            drawer.closeDrawer(Gravity.START);
        } else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so whatever it changes is in place before the layout is
        // inflated.
        Utils.SetActivityTheme(this);

        setContentView(R.layout.navbar_activity_about);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_config);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setSubtitle(getString(R.string.ActionBarSubtitle_AboutWindow));
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout_about);
        NavigationView navigationView = findViewById(R.id.nav_view_about);

        // The two 0 arguments are the accessibility description resources for opening and closing
        // the drawer; none are supplied.
        actionBarDrawerToggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, 0, 0);
        drawer.addDrawerListener(actionBarDrawerToggle);

        // Syncs the hamburger icon with the drawer's current open or closed state; onPostCreate
        // syncs again after state restore.
        actionBarDrawerToggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);

        aboutactivity = this;

        Button MyWebsiteBtn = (Button) findViewById(R.id.appwebsite);
        Button MyEmailBtn = (Button) findViewById(R.id.appemailaddress);
        Button MyFacebookBtn = (Button) findViewById(R.id.appfacebookaddress);

        // Each button is wired only if the layout contains it, so a layout without one of them
        // does not crash here.
        if (MyWebsiteBtn != null)
        {
            MyWebsiteBtn.setOnClickListener(this);
        }
        if (MyEmailBtn != null)
        {
            MyEmailBtn.setOnClickListener(this);
        }
        if (MyFacebookBtn != null)
        {
            MyFacebookBtn.setOnClickListener(this);
        }

        // getPackageInfo can throw NameNotFoundException; the throw comes before any setText, so
        // in that case none of the four rows is filled.
        try
        {
            // A fixed epoch-millisecond value rather than the current time, so this row shows the
            // same date on every launch, formatted in the device locale's medium style.
            Date buildDateAsRawDate = new Date(1605201781129L);
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
            String buildDate = dateFormat.format(buildDateAsRawDate);
            String buildVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            String targetSDKVer = String.valueOf(getApplicationContext().getApplicationInfo().targetSdkVersion);

            TextView approwview1 = (TextView) findViewById(R.id.abouttextview1);
            TextView approwview2 = (TextView) findViewById(R.id.abouttextview2);
            TextView approwview3 = (TextView) findViewById(R.id.abouttextview3);
            TextView approwview4 = (TextView) findViewById(R.id.abouttextview4);

            approwview1.setText(buildVersion);
            approwview2.setText(buildDate);
            // The third row always shows this literal text, whatever the build.
            approwview3.setText("release");
            approwview4.setText(targetSDKVer);
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view)
    {
        String OpenURL;
        // All three buttons share this listener, so the clicked view's id picks the action; ids
        // with no case do nothing.
        switch(view.getId())
        {
            case R.id.appwebsite:
                if (aboutactivity != null)
                {
                    OpenURL = getString(R.string.settings_app_support_url);
                    Utils.openBrowser(aboutactivity, OpenURL);
                }
                break;
            case R.id.appemailaddress:
                if (aboutactivity != null)
                {
                    Utils.sendEmail(aboutactivity);
                }
                break;
            case R.id.appfacebookaddress:
                if (aboutactivity != null)
                {
                    OpenURL = getString(R.string.settings_app_facebook_url);
                    Utils.openBrowser(aboutactivity, OpenURL);
                }
                break;
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (actionBarDrawerToggle != null)
        {
            actionBarDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Pass any configuration change to the drawer toggles
        if (actionBarDrawerToggle != null)
        {
            actionBarDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            // The home arrow reuses the back logic, so with the drawer open it only closes the
            // drawer.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Called on each resume so that returning here from another screen marks the About entry
        // as selected in the drawer again.
        Utils.setNavigationBarChecked(this, R.id.menu_about, R.id.nav_view_about);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onNavigationItemSelected(final MenuItem menuItem)
    {
        Intent intent;
        int id = menuItem.getItemId();

        // Most entries start their activity on top of this one and then fall through to close the
        // drawer below.
        switch(id)
        {
            case R.id.nav_home:
                intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_help:
                intent = new Intent(this, HelpActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_about:
                // About is the current screen, so nothing starts and the drawer is left as it is.
                return true;
            case R.id.menu_settings:
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_listwidget:
                intent = new Intent(this, ListWidgetActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_print:
                intent = new Intent(this, PrintCustomContent.class);
                startActivity(intent);
                break;
            case R.id.menu_iofile:
                intent = new Intent(this, IOActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_tutorial:
                Utils.runTutorial(this);
                break;
            case R.id.menu_exit:
                // Returns at once, skipping the drawer close, because the screen is being exited.
                ExitActivity.exit(this);
                return true;
        }

        // Reached for started activities, the tutorial and any unmatched id; each of these closes
        // the drawer and still reports the item as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_about);
        drawer.closeDrawer(Gravity.START);
        return true;
    }
}
