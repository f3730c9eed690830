/*
 * Runs the main screen: a list of saved entries backed by a CustomWolAdapter, with a navigation
 * drawer, a floating add button, four clickable sort headers, a select-all checkbox and a send
 * button. onCreate wires every view to this activity's click and menu handlers, and onResume
 * rebuilds the list through initHostList. The sort column and direction are stored in preferences
 * through Utils; header clicks and the sort menu change them, then initHostList refreshes the list
 * and drawSortOrder redraws the header arrows. The activity, list, checkbox, adapter and progress
 * dialog are kept in static fields so static helpers can reach them, which requires onCreate to
 * have run first.
 */
package it.zenreno.wakeonlanutility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.navigation.NavigationView;

@SuppressLint("StaticFieldLeak")
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener{

    /**
     * Kept so onConfigurationChanged and onPostCreate can forward to it; it stays null until
     * onCreate builds it, hence their null checks.
     */
    public ActionBarDrawerToggle actionBarDrawerToggle = null;

    /**
     * Set to this in onCreate; hideEmptyDatabaseTextView and showEmptyDatabaseTextView dereference
     * it without a null check, so they must not run before onCreate.
     */
    public static Activity mainactivity;
    /**
     * Looked up once in onCreate and held statically so ExecuteCheckboxAllSelectbyFlag can reach
     * the list without an activity instance.
     */
    public static ListView mainListView; 
    public static CheckBox CheckBoxSelectAll;

    /**
     * Shared adapter: onCreate replaces it with a new one each time, while initHostList creates
     * one only if it is still null.
     */
    public static CustomWolAdapter customAdapter;
    /**
     * Configured in onCreate as a horizontal bar from 0 to 100 that cannot be cancelled; it is
     * exposed statically and not shown anywhere in this class.
     */
    public static ProgressDialog progress;

    /**
     * Looks the list up again instead of using mainListView and applies the box's current checked
     * state; it does nothing if either view is missing.
     */
    private void ExecuteCheckboxAllSelect(CheckBox selectAllCheckBox) {
        ListView mListView = (ListView) findViewById(R.id.list_data);
        if( (mListView!=null) && (selectAllCheckBox!=null) ) {
            SelectAllCheckBoxes(mListView,selectAllCheckBox.isChecked());
        }
    }

    /**
     * Unlike the private variant, this sets the select-all box from the flag before applying it to
     * the rows, skipping each step whose view is null.
     */
    public static void ExecuteCheckboxAllSelectbyFlag(boolean isChecked) {
        CheckBox selectAllCheckBox = CheckBoxSelectAll;
        ListView mListView = mainListView;
        if (selectAllCheckBox!=null) {
            selectAllCheckBox.setChecked(isChecked);
        }
        if (mListView!=null) {
            SelectAllCheckBoxes(mListView, isChecked);
        }
    }

    /**
     * Clicking the current sort column cycles the stored order: 1 becomes 2, and 2 or 0 becomes 1.
     * For example, sorting by column 2 with order 1 and clicking column 2 stores order 2, and
     * clicking it again stores 1. Clicking another column, say 3, stores item 3 with order 1. An
     * unknown stored order returns without refreshing.
     */
    private void ExecuteClickOnHeader(int type_search) {
        int valueItem = Utils.getPreferenceSortItem(mainactivity);
        int valueOrder = Utils.getPreferenceSortOrder(mainactivity);
        if (valueItem==type_search){
            switch(valueOrder) {
                case 0:
                    Utils.SetPreferenceSortOrder(mainactivity, 1);
                    break;
                case 1:
                    Utils.SetPreferenceSortOrder(mainactivity, 2);
                    break;
                case 2:
                    Utils.SetPreferenceSortOrder(mainactivity, 1);
                    break;
                default:
                    return;
            }
        }
        else {
            Utils.SetPreferenceSortItem(mainactivity, type_search);
            Utils.SetPreferenceSortOrder(mainactivity, 1);
        }
        initHostList();
    }

    /**
     * Creates the adapter only if missing, calls EraseMainArray on the class, then uses the
     * adapter count to choose between the list and the empty message, and redraws the sort arrows
     * last.
     */
    private void initHostList() {
        if (customAdapter==null)
            customAdapter = new CustomWolAdapter(getApplicationContext());
        CustomWolAdapter.EraseMainArray();
        // A count of 0 hides the list and header and shows the no-items text instead.
        if (customAdapter.getCount()>0)
            hideEmptyDatabaseTextView();
        else
            showEmptyDatabaseTextView();
        drawSortOrder();
    }

    /**
     * Works in two passes: the visible row views first, then every item in the adapter. It returns
     * early if either the adapter or the list is null.
     */
    public static void SelectAllCheckBoxes(ListView mListView, boolean isChecked) {
        if (customAdapter==null)
            return;
        if (mListView==null)
            return;
        // getChildCount covers only the row views currently attached; each one is tagged with the
        // adapter item at the same index, and null items are skipped.
        for (int i=0; i<mListView.getChildCount(); i++) {
            View convertView = mListView.getChildAt(i);
            CustomWolDataModel dataModel = customAdapter.getItem(i);
            if (dataModel==null)
                continue;
            convertView.setTag(dataModel);          //update information on ListView
            CheckBox cBSelect = mListView.getChildAt(i)
                    .findViewById(R.id.chk_checkbox_select);
            if (cBSelect != null) {
                CustomWolDataModel customwoldatamodel = (CustomWolDataModel) convertView.getTag();
                customwoldatamodel.setChecked(isChecked);             //update information on ListView
                cBSelect.setChecked(isChecked);                     //update information on ListView
                if (isChecked) {
                    customwoldatamodel.setChecked(true);
                    cBSelect.setChecked(true);
                } else {
                    customwoldatamodel.setChecked(false);
                }
                cBSelect.setChecked(false);
            }    //cBSelect
        }    //for
        // The second pass sets the flag on every adapter item, including rows not on screen, and
        // notifyDataSetChanged then has the list redraw from those models.
        for (int j=0; j<customAdapter.getCount(); j++) {
            CustomWolDataModel rec = customAdapter.getItem(j);
            if (rec!=null)
                rec.setChecked(isChecked);
        }
        customAdapter.notifyDataSetChanged();
    }

    /**
     * The tutorial starts only while the intro preference reads false; whether the tutorial then
     * records that it ran is left to Utils.
     */
    private void doFirstRun () {
        boolean isExecutedIntro = Utils.getPreferenceExecuteIntroPage(this);
        if (!isExecutedIntro)
            Utils.runTutorial(mainactivity);
    }

    /**
     * Headers 1 to 4 each own one arrow image; the stored sort item picks which arrow is visible,
     * and the stored order picks its icon.
     */
    private void drawSortOrder() {
        int SortMode = Utils.getPreferenceSortItem(mainactivity);
        int SortDirection = Utils.getPreferenceSortOrder(mainactivity);
        ImageView theimage_header1 = (ImageView)findViewById(R.id.image_header1);
        ImageView theimage_header2 = (ImageView)findViewById(R.id.image_header2);
        ImageView theimage_header3 = (ImageView)findViewById(R.id.image_header3);
        ImageView theimage_header4 = (ImageView)findViewById(R.id.image_header4);
        // All four images must exist; if any is missing, the arrows are left as they are.
        if ( (theimage_header1==null)||(theimage_header2==null)||
             (theimage_header3==null)||(theimage_header4==null) )
            return;
        // The no-sort menu choice stores 0 for both values, which hides arrows 1 to 3 here and
        // arrow 4 at the end.
        if ( (SortMode>0)&&(SortDirection>0) ) {
            switch( SortMode ) {
                case 1:
                    theimage_header1.setVisibility(View.VISIBLE);
                    // Order 1 draws the down arrow and any other positive order the up arrow;
                    // cases 2 to 4 follow the same rule.
                    if (SortDirection==1)
                        theimage_header1.setImageResource(R.drawable.ic_arrow_drop_down_grey_24dp);
                    else
                        theimage_header1.setImageResource(R.drawable.ic_arrow_drop_up_grey_24dp);
                    // Arrow 4 is not hidden here; the call after the switch hides it for cases 1
                    // to 3.
                    theimage_header2.setVisibility(View.INVISIBLE);
                    theimage_header3.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    theimage_header1.setVisibility(View.INVISIBLE);
                    theimage_header2.setVisibility(View.VISIBLE);
                    if (SortDirection==1)
                        theimage_header2.setImageResource(R.drawable.ic_arrow_drop_down_grey_24dp);
                    else
                        theimage_header2.setImageResource(R.drawable.ic_arrow_drop_up_grey_24dp);
                    theimage_header3.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    theimage_header1.setVisibility(View.INVISIBLE);
                    theimage_header2.setVisibility(View.INVISIBLE);
                    theimage_header3.setVisibility(View.VISIBLE);
                    if (SortDirection==1)
                        theimage_header3.setImageResource(R.drawable.ic_arrow_drop_down_grey_24dp);
                    else
                        theimage_header3.setImageResource(R.drawable.ic_arrow_drop_up_grey_24dp);
                    break;
                // Returns early after showing arrow 4, so the final line does not hide it again.
                case 4:
                    theimage_header1.setVisibility(View.INVISIBLE);
                    theimage_header2.setVisibility(View.INVISIBLE);
                    theimage_header3.setVisibility(View.INVISIBLE);
                    theimage_header4.setVisibility(View.VISIBLE);
                    if (SortDirection==1)
                        theimage_header4.setImageResource(R.drawable.ic_arrow_drop_down_grey_24dp);
                    else
                        theimage_header4.setImageResource(R.drawable.ic_arrow_drop_up_grey_24dp);
                    return;
                // A sort item above 4 leaves every arrow unchanged.
                default:
                    return;
            }
        }
        else {
            theimage_header1.setVisibility(View.INVISIBLE);
            theimage_header2.setVisibility(View.INVISIBLE);
            theimage_header3.setVisibility(View.INVISIBLE);
        }
        // Reached from cases 1 to 3 and from the no-sort branch.
        theimage_header4.setVisibility(View.INVISIBLE);
    }

    public static Activity getMainActivity() {
        return mainactivity;
    }

    public static CustomWolAdapter getmycustomAdapter() {
        return customAdapter;
    }

    /**
     * Shows the header layout and the list, hides the empty message, and reattaches the shared
     * adapter to the list.
     */
    public static void hideEmptyDatabaseTextView() {
        LinearLayout relLayout = (LinearLayout) mainactivity.findViewById(R.id.linearLayout1);
        TextView tw = (TextView) mainactivity.findViewById(R.id.textview_noitems);
        ListView lw = (ListView) mainactivity.findViewById(R.id.list_data);
        if (relLayout != null)
            relLayout.setVisibility(View.VISIBLE);
        if (tw!=null)
            tw.setVisibility(View.GONE);
        if (lw!=null) {
            lw.setVisibility(View.VISIBLE);
            lw.setAdapter(customAdapter);
        }
    }

    /**
     * The reverse of hideEmptyDatabaseTextView; the list's adapter is left as it is.
     */
    public static void showEmptyDatabaseTextView() {
        LinearLayout relLayout = (LinearLayout) mainactivity.findViewById(R.id.linearLayout1);
        TextView tw = (TextView) mainactivity.findViewById(R.id.textview_noitems);
        ListView lw = (ListView) mainactivity.findViewById(R.id.list_data);
        if (relLayout != null)
            relLayout.setVisibility(View.GONE);
        if (lw!=null)
            lw.setVisibility(View.GONE);
        if (tw!=null)
            tw.setVisibility(View.VISIBLE);
    }

    /**
     * Back first closes an open drawer and only leaves the activity when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_main);
        if( drawer.isDrawerOpen(GravityCompat.START) ) {
            drawer.closeDrawer(GravityCompat.START);
        }
        else
            super.onBackPressed();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Every view registered in onCreate sends its clicks here; the view id picks the action.
        switch (v.getId()) {
            case R.id.fab: {
                // Opens the add screen with extraparam 0.
                Intent intent_add_a = new Intent(mainactivity, AddWolItemsActivity.class);
                intent_add_a.putExtra("extraparam", 0);
                startActivity(intent_add_a);
            } break;
            case R.id.btn_number_data: {
                // The network is checked first; a false result from SendAllMagicPackets shows the
                // no-selection snackbar instead.
                if (Utils.checkNetworkConnection(mainactivity)) {
                    boolean isDone = customAdapter.SendAllMagicPackets();
                    if (!isDone)
                        Utils.displaySnackBarbyResource(mainactivity, R.id.CoordinatorLayoutMain, R.string.wol_noselection);
                } else {
                    Utils.displaySnackBarbyResource(mainactivity, R.id.CoordinatorLayoutMain, R.string.wol_nonetconn);
                }
            }  break;
            // Header cells 1 to 4 store the same sort item numbers as the sort menu: 1 for host, 2
            // for MAC address, 3 for IP address and 4 for port.
            case R.id.relativeLayout_mainactivity1: ExecuteClickOnHeader(1); break;
            case R.id.relativeLayout_mainactivity2: ExecuteClickOnHeader(2); break;
            case R.id.relativeLayout_mainactivity3: ExecuteClickOnHeader(3); break;
            case R.id.relativeLayout_mainactivity4: ExecuteClickOnHeader(4); break;
            // By the time onClick runs, the box has already toggled itself, so its new state is
            // what gets applied to the rows.
            case R.id.chk_checkbox_selectall: {
                ExecuteCheckboxAllSelect(CheckBoxSelectAll);
                customAdapter.notifyDataSetChanged();
            } break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (actionBarDrawerToggle!=null)
            actionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, so whatever it sets is in place when
        // the layout is inflated.
        Utils.SetActivityTheme(this);
        super.onCreate(savedInstanceState);
        // Assigned before anything else so that static helpers and Utils calls using mainactivity
        // see this instance.
        mainactivity = this;
        setContentView(R.layout.navbar_activity_main);

        Toolbar toolbar_config = (Toolbar) findViewById(R.id.toolbar_config);
        setSupportActionBar(toolbar_config);
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setTitle(getString(R.string.app_name));
            getSupportActionBar().setSubtitle(getString(R.string.ActionBarSubtitle_MainWindow));
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_main);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view_main);

        // Passes 0 for both of the toggle's open and close description resources.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar_config, 0, 0);
        drawer.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);

        progress = new ProgressDialog(this, R.style.MyProgressDialog_ButtonStyle);
        progress.setMax(100);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setCancelable(false);

        mainListView = (ListView) findViewById(R.id.list_data);
        // A fresh adapter is made on every onCreate; getAllItemsfromDB is then called statically
        // on the class.
        customAdapter = new CustomWolAdapter(getApplicationContext());
        CustomWolAdapter.getAllItemsfromDB();

        // Declared final so the anonymous scroll listener can shrink and extend it.
        final ExtendedFloatingActionButton fab = (ExtendedFloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(this);
        if (mainListView!=null) {
            mainListView.setAdapter(customAdapter);
            mainListView.setLongClickable(true);
            mainListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    MyDebug.Log_d("___onScrollStateChanged____", view + " - " + scrollState);
                    if(scrollState == SCROLL_STATE_IDLE){
                        MyDebug.Log_d("___onScrollStateChanged____", "scrolling stopped...");
                        // Extended when scrolling stops and shrunk when a touch scroll
                        // starts. Other scroll states leave the button unchanged.
                        fab.extend();
                    }
                    else if(scrollState == SCROLL_STATE_TOUCH_SCROLL){
                        MyDebug.Log_d("___onScrollStateChanged____", "scrolling starting...");
                        fab.shrink();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }

        // This listener and the ones below all route to onClick and are registered only when their
        // view is found.
        ImageView btn_number_data = (ImageView)findViewById(R.id.btn_number_data);
        if(btn_number_data!=null)
            btn_number_data.setOnClickListener(this);

        RelativeLayout relativeLayout_mainactivity1 = (RelativeLayout)findViewById(R.id.relativeLayout_mainactivity1);
        if(relativeLayout_mainactivity1!=null)
            relativeLayout_mainactivity1.setOnClickListener(this);

        RelativeLayout relativeLayout_mainactivity2 = (RelativeLayout)findViewById(R.id.relativeLayout_mainactivity2);
        if(relativeLayout_mainactivity2!=null)
            relativeLayout_mainactivity2.setOnClickListener(this);

        RelativeLayout relativeLayout_mainactivity3 = (RelativeLayout)findViewById(R.id.relativeLayout_mainactivity3);
        if(relativeLayout_mainactivity3!=null)
            relativeLayout_mainactivity3.setOnClickListener(this);

        RelativeLayout relativeLayout_mainactivity4 = (RelativeLayout)findViewById(R.id.relativeLayout_mainactivity4);
        if(relativeLayout_mainactivity4!=null)
            relativeLayout_mainactivity4.setOnClickListener(this);

        CheckBoxSelectAll = (CheckBox)findViewById(R.id.chk_checkbox_selectall);
        if (CheckBoxSelectAll!=null)
            CheckBoxSelectAll.setOnClickListener(this);

        // Runs last so the tutorial starts after the screen is fully built.
        doFirstRun();
    }

    @SuppressLint("AlwaysShowAction")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity, menu);
        // On screens wider than 580 dp, every menu item is forced into the action bar.
        int widthDP = Utils.GetDeviceDPWidth(this);
        if (widthDP>580) {
            for (int i=0; i<menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        MyDebug.Log_d("___MainActivity__onNavigationItemSelected___", String.valueOf(item));
        // nav_home and menu_exit return before the drawer is closed; every other entry starts its
        // screen and then closes the drawer.
        switch (item.getItemId()) {
            case R.id.nav_home:
                return true;
            case R.id.menu_settings:
                Intent settings_intent = new Intent(this, SettingsActivity.class);
                startActivity(settings_intent);
                break;
            case R.id.menu_iofile: {
                Intent ioactintent = new Intent(this, IOActivity.class);
                startActivity(ioactintent);
            } break;
            case R.id.menu_print:{
                Intent printintent = new Intent(this, PrintCustomContent.class);
                startActivity(printintent);
            } break;
            case R.id.menu_listwidget: {
                Intent listWidgetIntent = new Intent(this, ListWidgetActivity.class);
                startActivity(listWidgetIntent);
            } break;
            case R.id.menu_tutorial: {
                Utils.runTutorial(this);
            } break;
            case R.id.menu_help: {
                Intent helpintent = new Intent(this, HelpActivity.class);
                startActivity(helpintent);
            } break;
            case R.id.menu_about: {
                Intent aboutintent = new Intent(this, AboutActivity.class);
                startActivity(aboutintent);
            } break;
            case R.id.menu_exit:
                ExitActivity.exit(MainActivity.this);
                return true;
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_main);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        int id = menuitem.getItemId();

        // Opening the sort submenu checks the radio item at index item*2 + order - 2. For example,
        // item 3 with order 2 gives 6 and item 1 with order 1 gives 1. No sort (0, 0) gives -2,
        // which is clamped to 0, as is any index past the submenu's size.
        if (id == R.id.sortbutton) {
            SubMenu sortSubMenu = menuitem.getSubMenu();
            int valueItem = Utils.getPreferenceSortItem(mainactivity);
            int valueOrder = Utils.getPreferenceSortOrder(mainactivity);
            MyDebug.Log_d("___subMenu___", sortSubMenu + " - valueItem = " + valueItem + " - valueOrder = " + valueOrder);
            int val = ((valueItem * 2) + (valueOrder - 1) - 1);
            if ( (val<0) || (val>=sortSubMenu.size()) )
                val = 0;
            MenuItem itemradio = sortSubMenu.getItem(val);
            if (itemradio!=null)
                itemradio.setChecked(true);
        }
        else {
            // Sort entries store their item and order, then break to reach initHostList; every
            // other entry returns from inside the switch.
            switch (id) {
                case R.id.menu_sort_nosort:{
                    Utils.SetPreferenceSortItem(mainactivity, 0);
                    Utils.SetPreferenceSortOrder(mainactivity, 0);
                } break;
                case R.id.menu_sort_host_az: {
                    Utils.SetPreferenceSortItem(mainactivity, 1);
                    Utils.SetPreferenceSortOrder(mainactivity, 1);
                } break;
                case R.id.menu_sort_host_za: {
                    Utils.SetPreferenceSortItem(mainactivity, 1);
                    Utils.SetPreferenceSortOrder(mainactivity, 2);
                } break;
                case R.id.menu_sort_macaddress_az: {
                    Utils.SetPreferenceSortItem(mainactivity, 2);
                    Utils.SetPreferenceSortOrder(mainactivity, 1);
                } break;
                case R.id.menu_sort_macaddress_za: {
                    Utils.SetPreferenceSortItem(mainactivity, 2);
                    Utils.SetPreferenceSortOrder(mainactivity, 2);
                } break;
                case R.id.menu_sort_ipaddress_az: {
                    Utils.SetPreferenceSortItem(mainactivity, 3);
                    Utils.SetPreferenceSortOrder(mainactivity, 1);
                } break;
                case R.id.menu_sort_ipaddress_za: {
                    Utils.SetPreferenceSortItem(mainactivity, 3);
                    Utils.SetPreferenceSortOrder(mainactivity, 2);
                } break;
                case R.id.menu_sort_portnum_az: {
                    Utils.SetPreferenceSortItem(mainactivity, 4);
                    Utils.SetPreferenceSortOrder(mainactivity, 1);
                } break;
                case R.id.menu_sort_portnum_za: {
                    Utils.SetPreferenceSortItem(mainactivity, 4);
                    Utils.SetPreferenceSortOrder(mainactivity, 2);
                } break;
                // Navigation entries start their screen and then still return the superclass
                // result.
                case R.id.menu_settings: {
                    Intent mes_intent = new Intent(this, SettingsActivity.class);
                    startActivity(mes_intent);
                 } return super.onOptionsItemSelected(menuitem);
                case R.id.menu_iofile: {
                    Intent ioact = new Intent(this, IOActivity.class);
                    startActivity(ioact);
                } return super.onOptionsItemSelected(menuitem);
                case R.id.menu_print:{
                    Intent printintent = new Intent(this, PrintCustomContent.class);
                    startActivity(printintent);
                } return super.onOptionsItemSelected(menuitem);
                case R.id.menu_listwidget: {
                    Intent listWidgetIntent = new Intent(this, ListWidgetActivity.class);
                    startActivity(listWidgetIntent);
                } return super.onOptionsItemSelected(menuitem);
                case R.id.menu_help:{
                    Intent helpintent = new Intent(this, HelpActivity.class);
                    startActivity(helpintent);
                } return super.onOptionsItemSelected(menuitem);
                case R.id.menu_about:{
                    Intent aboutintent = new Intent(this, AboutActivity.class);
                    startActivity(aboutintent);
                } return super.onOptionsItemSelected(menuitem);
                // Here exit only finishes this activity, whereas the drawer's exit calls
                // ExitActivity.exit.
                case R.id.menu_exit:{
                    finish();
                 } return true;
                case R.id.widgethelpbutton: {
                      WebviewDialog wd = new WebviewDialog();
                      wd.performAlertDialogMessageWebview(this, getString(R.string.mywebsite),
                              getString(R.string.ActionBarSubtitle_MainWindow) );
                } return true;
                default:
                    return super.onOptionsItemSelected(menuitem);
            }
            // Only the nine sort cases reach this refresh.
            initHostList();
        }

        return super.onOptionsItemSelected(menuitem);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPostCreate (Bundle savedInstanceState){
        MyDebug.Log_d("___MainActivity__onPostCreate___", String.valueOf(savedInstanceState));
        super.onPostCreate(savedInstanceState);
        if (actionBarDrawerToggle!=null)
            actionBarDrawerToggle.syncState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list and empty-state views are rebuilt on every resume, not only at creation.
        initHostList();
        Utils.setNavigationBarChecked(this,R.id.nav_home,R.id.nav_view_main);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
