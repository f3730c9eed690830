/*
 * Shows one row per placed home-screen widget of this app, with five tappable column headers that
 * pick the sort order, a navigation drawer, and two ways to reload: swipe-to-refresh and a toolbar
 * menu item. The list is rebuilt in onResume through initWidgetList, so widgets added or removed
 * while the screen was hidden appear on return. A header tap saves the chosen column through
 * Utils, redraws the header highlight and reloads the adapter, whose comparator reads that saved
 * value. The adapter and its row list are static and shared with ListWidgetAdapter, and onDestroy
 * empties that shared list.
 */
package it.zenreno.wakeonlanutility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

public class ListWidgetActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set to true in onCreate and false in onDestroy, so it tells other code whether an instance
     * of this screen currently exists; being static, it can be read without a reference to the
     * activity.
     */
    public static boolean activityState;
    public ActionBarDrawerToggle actionBarDrawerToggle = null;
    /**
     * Static and shared across instances of this screen; initWidgetList replaces it whenever its
     * static context is not the current activity.
     */
    @SuppressLint("StaticFieldLeak")
    public static ListWidgetAdapter widgetAdapter;
    /**
     * Set to this in onCreate and used as the Context for reading and writing the saved sort
     * column.
     */
    public Activity listWidgetActivity;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * One header per column, in order id, type, item count, change date, host; tapping header N
     * (1-5) selects sort column N-1.
     */
    public TextView header1txt, header2txt, header3txt, header4txt, header5txt;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            // Skipped while a swipe refresh is running; the spinner is switched on and off around
            // a reload that runs synchronously on the UI thread.
            case R.id.listwidgetrefresh: {
                if (!mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(true);
                    widgetAdapter.EraseWidgetListArray();
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                break;
            }
        }
        // The refresh case falls through here, so the superclass decides the return value for it.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles a header tap; sortColumn is the column index 0-4. Tapping the column already
     * selected does nothing, so the list is not rebuilt needlessly.
     */
    private void ExecuteClickOnHeader(int sortColumn) {
        // Example: the saved column is 2 and tv_header_4 is tapped, so 3 is saved, header 4 is
        // highlighted, and the reload sorts by change date.
        int currentSortColumn = Utils.getListWidgetSortOrder(listWidgetActivity);
        if (currentSortColumn != sortColumn) {
            Utils.setListWidgetSortOrder(listWidgetActivity, sortColumn);
            // The new column must be saved before the reload, because the comparator reads the
            // saved value at every comparison.
            drawSortOrder();
            widgetAdapter.EraseWidgetListArray();
        }
    }

    private void initWidgetList() {
        // A new adapter is made when the stored one belongs to another, earlier instance.
        if (widgetAdapter == null || ListWidgetAdapter.context != this) {
            widgetAdapter = new ListWidgetAdapter(this);
        }
        // Cleared first because getAllItemsfromWidgets only appends; otherwise each resume would
        // add the same rows again.
        widgetAdapter.clearWidgetListArray();
        widgetAdapter.getAllItemsfromWidgets(this);

        LinearLayout layout = findViewById(R.id.linearLayout1);
        TextView noritems = findViewById(R.id.textview_noitems);
        ListView listview = findViewById(R.id.widgetlist_data);
        // If the layout lacks any of these views, the method returns here with the adapter already
        // filled but not attached.
        if ((layout == null) || (noritems == null) || (listview == null))
            return;
        // The adapter is attached only when there are rows; with none, the header row and list are
        // hidden and only the no-items text shows.
        if (widgetAdapter.getCount() > 0) { // ci sono voci salvate
            layout.setVisibility(View.VISIBLE);
            listview.setVisibility(View.VISIBLE);
            noritems.setVisibility(View.GONE);
            listview.setAdapter(widgetAdapter);
        } else { // non ci sono voci salvate
            layout.setVisibility(View.GONE);
            listview.setVisibility(View.GONE);
            noritems.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Exactly one header gets the selected frame; a saved value outside 0-4 leaves every header
     * background as it was.
     */
    private void drawSortOrder() {
        int sortvalue = Utils.getListWidgetSortOrder(listWidgetActivity);
        if (sortvalue == 0) {
            header1txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_sel);
            header2txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_nosel);
            header3txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_nosel);
            header4txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_nosel);
            header5txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_nosel);
        } else if (sortvalue == 1) {
            header1txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_nosel);
            header2txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_sel);
            header3txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_nosel);
            header4txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_nosel);
            header5txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_nosel);
        } else if (sortvalue == 2) {
            header1txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_nosel);
            header2txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_nosel);
            header3txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_sel);
            header4txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_nosel);
            header5txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_nosel);
        } else if (sortvalue == 3) {
            header1txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_nosel);
            header2txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_nosel);
            header3txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_nosel);
            header4txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_sel);
            header5txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_nosel);
        } else if (sortvalue == 4) {
            header1txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_nosel);
            header2txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_nosel);
            header3txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_nosel);
            header4txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_nosel);
            header5txt.setBackgroundResource(R.drawable.silverframe_rect_nopad_sel);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer if it is open at the start edge; only a second press leaves
        // the screen.
        DrawerLayout drawer = findViewById(R.id.drawer_layout_listwidget);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the five header ids do anything; taps from any other view are logged and ignored.
        int id = v.getId();
        MyDebug.Log_d("__onClick____", String.valueOf(id));
        switch (id) {
            case R.id.tv_header_1:
                ExecuteClickOnHeader(0);
                break;
            case R.id.tv_header_2:
                ExecuteClickOnHeader(1);
                break;
            case R.id.tv_header_3:
                ExecuteClickOnHeader(2);
                break;
            case R.id.tv_header_4:
                ExecuteClickOnHeader(3);
                break;
            case R.id.tv_header_5:
                ExecuteClickOnHeader(4);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Null only before onCreate has created the toggle.
        if (actionBarDrawerToggle != null) {
            actionBarDrawerToggle.onConfigurationChanged(newConfig);// Pass any configuration change to the drawer toggle
        }
    }

    @Override
    @SuppressLint("CutPasteId")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is raised before the layout is built, so it is already true for the rest of
        // creation.
        activityState = true;

        Utils.SetActivityTheme(this);
        setContentView(R.layout.navbar_activity_listwidget);
        /* ActionBar */
        Toolbar toolbar = findViewById(R.id.toolbar_config);
        setSupportActionBar(toolbar);
        listWidgetActivity = this;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setSubtitle(getString(R.string.ActionBarSubtitle_ListWidgetWindow));
        }
        DrawerLayout dlayout = findViewById(R.id.drawer_layout_listwidget);
        NavigationView navigationView = findViewById(R.id.nav_view_listwidget);
        // The toggle ties the toolbar's navigation icon to the drawer; the two 0 arguments are the
        // open and close description string resources.
        actionBarDrawerToggle = new ActionBarDrawerToggle(
                this,
                dlayout,
                toolbar,
                0,
                0
        );
        // Registered as a drawer listener so the icon follows the drawer's open and close;
        // syncState sets the icon to match the drawer's current state.
        dlayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);

        // Every header routes its taps to onClick through this activity.
        header1txt = findViewById(R.id.tv_header_1);
        header1txt.setOnClickListener(this);
        header2txt = findViewById(R.id.tv_header_2);
        header2txt.setOnClickListener(this);
        header3txt = findViewById(R.id.tv_header_3);
        header3txt.setOnClickListener(this);
        header4txt = findViewById(R.id.tv_header_4);
        header4txt.setOnClickListener(this);
        header5txt = findViewById(R.id.tv_header_5);
        header5txt.setOnClickListener(this);
        // Called only after all five headers are assigned, because it sets a background on each of
        // them.
        drawSortOrder();
        mSwipeRefreshLayout = findViewById(R.id.swiperefresh);
        // A swipe gesture calls onRefresh.
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.list_widget_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the row list shared through ListWidgetAdapter's static field; the next
        // initWidgetList refills it.
        activityState = false;
        ListWidgetAdapter.listwidgetArray.clear();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle menu item selection
        Intent intent;
        // Most items open another screen and then fall through to close the drawer; the
        // list-widget item and exit return early and leave the drawer as it is.
        int i = item.getItemId();
        switch (i) {
            case R.id.nav_home: {
                intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.menu_iofile: {
                intent = new Intent(this, IOActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.menu_listwidget: {
                // already on this screen: leave the drawer as it is
                return true;
            }
            case R.id.menu_print: {
                intent = new Intent(this, PrintCustomContent.class);
                startActivity(intent);
                break;
            }
            case R.id.menu_settings: {
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.menu_tutorial: {
                Utils.runTutorial(this);
                break;
            }
            case R.id.menu_help: {
                intent = new Intent(this, HelpActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.menu_about: {
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.menu_exit:
                // Returns without touching the drawer, since the app is being left.
                ExitActivity.exit(this);
                return true;
        }

        // Reached after any item that started a screen or the tutorial.
        DrawerLayout drawer = findViewById(R.id.drawer_layout_listwidget);
        // below line will close our drawer.
        drawer.closeDrawer(GravityCompat.START);

        // below line return true value,
        // as item is already selected.
        return true;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sincronizza il drawer toggle (icona menu)
        if (actionBarDrawerToggle != null) {
            // Synced again after the drawer state has been restored, so the icon matches a drawer
            // that was open before recreation.
            actionBarDrawerToggle.syncState();
        }
    }

    @Override
    public void onRefresh() {
        // The reload finishes before the next line, so the spinner can be stopped right away.
        widgetAdapter.EraseWidgetListArray();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, then the drawer marks this screen's item as checked.
        initWidgetList();
        /* Drawer Navigation Bar */
        Utils.setNavigationBarChecked(this, R.id.menu_listwidget, R.id.nav_view_listwidget);
    }
}
