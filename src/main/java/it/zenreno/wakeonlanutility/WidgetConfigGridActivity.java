/*
 * Runs the configuration screen for a grid home-screen widget. A list of saved hosts
 * (widgetAdapter, with a checkbox per row) feeds a left-pane RecyclerView (testAdapter) that holds
 * the items the widget will show. Items reach the pane by drag-and-drop or the add button, which
 * copy checked rows and skip duplicates. In the pane they can be reordered, swiped away, sorted,
 * cleared, exported to or imported from an XML document, or edited through a separate item editor.
 * Much of the state is static so that static helpers and nested classes can reach it. onCreate
 * must record the activity and the widget id before those helpers run; saveTitle ends the flow by
 * storing preferences, redrawing the widget and returning RESULT_OK.
 */
package it.zenreno.wakeonlanutility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.recyclerview.widget.ItemTouchHelper;


import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Views, adapters and the activity itself are held in static fields so that static methods such as
 * selectAllSSIDList, writeMaxItemsAvailable and deleteTitlePref, and the nested view holder, can
 * reach them without an instance. The lint suppression covers exactly these static Activity and
 * View references. Because the fields are static, their values carry over from one creation of the
 * activity to the next until something overwrites them.
 */
@SuppressLint("StaticFieldLeak")
public class WidgetConfigGridActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Id of the widget being configured. onCreate reads it from the launch intent. saveTitle
     * returns it to the host, saveFile puts it in the export file name, and deleteTitlePref
     * compares it with the id of a deleted widget.
     */
    public static int mAppWidgetId;
    /**
     * Starts at -1 and becomes 0 only when onCreate finds that the widget's provider is the grid
     * layout class. saveTitle redraws the widget only when the value is 0, and the value is also
     * passed to the XML import parser.
     */
    public static int widgetType = -1;

    /**
     * Can stay null. After an XML import its selection is set from enhancedSpinnerSelection so
     * that the control matches the imported grid choice.
     */
    public Spinner spinner = null;

    /**
     * The left pane: the items that will be placed in the widget. Some code reads the adapter
     * through mRecyclerView.getAdapter() with a cast, and other code uses testAdapter directly, so
     * both are expected to refer to the same pane.
     */
    public static RecyclerView mRecyclerView;
    public static WidgetConfigureRecyclerView testAdapter;

    /**
     * Adapter of the source host list. Each CustomWolDataModel carries a checked flag, and the add
     * button and drag-and-drop copy the checked entries into the left pane.
     */
    public static WidgetConfigureListView widgetAdapter;

    /**
     * Cached by openFile so that it can decide whether the pane must be emptied before the
     * document picker opens.
     */
    public int leftPaneItemCount;

    /**
     * textViewAvailable shows how many entries the source list holds. textViewAvailLeft shows how
     * many items are in the left pane, coloured against the widget maximum.
     */
    public static TextView textViewAvailable;
    public static TextView textViewAvailLeft;

    /**
     * Request codes for the document picker (OPEN) and document creator (SAVE). onActivityResult
     * also handles request code 0, which the add-item button uses to start the item editor.
     */
    public static final int OPEN_REQUEST_CODE = 41;
    public static final int SAVE_REQUEST_CODE = 42;

    /**
     * Only a starting value; onCreate replaces it with the theme's secondary text colour.
     */
    public static int defaultTextColor = 0xFF808080;

    /**
     * Set in onCreate. deleteTitlePref uses both to decide whether to finish the screen, and
     * DisplayMessage and selectAllSSIDList use configactivity as their context.
     */
    public static Activity configactivity = null;
    public static boolean activityState = false;

    /**
     * Set true only when the inflated layout contains a tab layout, which then triggers setupTabs.
     */
    public static boolean isTabLayoutEnabled = false;
    /**
     * Replaced with a new instance in every onCreate. It carries enhancedSpinnerSelection, which
     * picks the grid name in the export file name and restores the spinner after an import. It is
     * also passed to the save, export and import helpers.
     */
    public static WidgetConfigPrefDataModel widgetConfigPrefDataModel = null;

    /**
     * saveTitle clears this flag right before it redraws the widget and reads it right after. If
     * the redraw set it to true, an error snackbar is shown and the activity stays open without
     * returning a result.
     */
    public static boolean isTransactionTooLargeException = false;

    /**
     * Only ACTION_DROP changes anything; every other action is just logged. The listener returns
     * true for every event, including ACTION_DRAG_STARTED, so the view keeps receiving the rest of
     * the drag events.
     */
    public final View.OnDragListener myOnDragListener = new View.OnDragListener()
    {
        @Override
        public boolean onDrag(View view, DragEvent event)
        {
            switch ( event.getAction() )
            {
                case DragEvent.ACTION_DRAG_ENTERED:
                    MyDebug.Log_d("__RECYCLER_ONDRAG__","ACTION_DRAG_ENTERED: " + view + "\n");
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    MyDebug.Log_d("__RECYCLER_ONDRAG__","ACTION_DRAG_EXITED: " + view + "\n");
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    MyDebug.Log_d("__RECYCLER_ONDRAG__","ACTION_DRAG_ENDED: " + view + "\n");
                    break;
                case DragEvent.ACTION_DRAG_STARTED:
                    MyDebug.Log_d("__RECYCLER_ONDRAG__","ACTION_DRAG_STARTED: " + view + "\n");
                    break;
                case DragEvent.ACTION_DROP:
                    MyDebug.Log_d("__RECYCLER_ONDRAG__","ACTION_DROP view: " + view + "\n");
                    {
                        // The drag's local state is expected to be a Utils.PassObject carrying the
                        // dragged row's data model and its view. Any other type would throw
                        // ClassCastException here.
                        Utils.PassObject obj = (Utils.PassObject) event.getLocalState();
                        MyDebug.Log_d("__RECYCLER_ONDRAG__","ACTION_DROP event.getLocalState(): " + obj.dataModel.toString() + "\n");

                        ViewGroup owner = (ViewGroup) obj.view.getParent();
                        MyDebug.Log_d("__RECYCLER_ONDRAG__","ACTION_DROP owner: " + owner + "\n");
                        MyDebug.Log_d("__RECYCLER_ONDRAG__","ACTION_DROP getHost: " + obj.dataModel.getHost());
                        // If the pane has no adapter, the drop is accepted but has no effect.
                        WidgetConfigureRecyclerView adp = (WidgetConfigureRecyclerView) mRecyclerView.getAdapter();
                        if ( adp != null )
                        {
                            // First pass over the source list counts the checked rows. The count
                            // decides whether the dragged item itself is added or whether the
                            // checked selection is added instead.
                            int counter = 0;
                            int itemTotalCount = widgetAdapter.getCount();
                            for (int ii = 0; ii < itemTotalCount; ii++)
                            {
                                CustomWolDataModel dataModel = (CustomWolDataModel) widgetAdapter.getItem(ii);
                                if (dataModel.getChecked() )
                                    counter++;
                            }

                            // with no checked item only the dragged item is added
                            {
                                CustomWolDataModel dataModel;
                                // With nothing checked, only the dragged item is copied. With a
                                // selection, only the checked rows are copied. For example, if
                                // three rows are checked and a fourth, unchecked row is dragged,
                                // the three checked rows are added and the dragged one is not.
                                if ( counter == 0 )
                                {
                                    dataModel = obj.dataModel;
                                    // getIndexFromItems returns -1 when the model is not already
                                    // in the pane, so an item is never added twice.
                                    if ( adp.getIndexFromItems(dataModel) == -1 )
                                        adp.addItem(dataModel);
                                }
                                else {
                                    for (int ii = 0; ii < itemTotalCount; ii++) {
                                        dataModel = (CustomWolDataModel) widgetAdapter.getItem(ii);
                                        if (dataModel.getChecked()) {
                                            if (adp.getIndexFromItems(dataModel) == -1)
                                                adp.addItem(dataModel); //add to 'Item in the Widget' (left)
                                        }
                                    }
                                }
                                // Clears every checkbox and the select-all box after the copy, so
                                // the next drop or add starts with no selection.
                                selectAllSSIDList( false, true );

                                // Both adapters are refreshed before the two counters are
                                // rewritten, so the counters match the updated lists.
                                widgetAdapter.notifyDataSetChanged(); //update checkbox.
                                testAdapter.notifyDataSetChanged(); //update left panel

                                //update view counter
                                writeMaxItemsAvailable();
                                //update view counter
                                writeMaxOpStringsAvailable();
                            }

                        }
                    }

                    break;
                default:
                    break;
            }
            return true;
        };
    };

    /**
     * Only RESULT_OK results are handled, so a cancelled editor, picker or creator leaves
     * everything unchanged. The request code selects one of three paths: the item editor, export
     * and import.
     */
    @Override
    @SuppressLint("LongLogTag")
    public void onActivityResult(int requestCode, int resultCode, Intent resultData)
    {
        super.onActivityResult(requestCode, resultCode, resultData);
        MyDebug.Log_d("__WidgetGridActivity - result___", "Requestcode = " + requestCode + " - resultCode = " + resultCode + " - resultData = " + resultData);

        if ( resultCode == Activity.RESULT_OK )
        {
            switch (requestCode)
            {
                // Result of the item editor started by the add button or, with extraparam 1, by an
                // edit. The extras carry the host fields plus the target position and mode.
                case 0:
                    if (resultData != null)
                    {
                        Bundle bundle = resultData.getExtras();
                        if (bundle != null) {
                            String wol_host = bundle.getString("host", "");
                            String wol_mac = bundle.getString("mac", "");
                            String wol_ip = bundle.getString("ip", "");
                            String wol_port = bundle.getString("port", "");
                            // Both values default to -1 when missing. An extraparam of -1 falls
                            // into the final else and returns without any refresh.
                            int itemPosition = bundle.getInt("position", -1);
                            int requestCodeExtra = bundle.getInt("extraparam", -1);

                            MyDebug.Log_d("__getExtras__", wol_host + " " + wol_mac + " " + wol_ip + " " + wol_port + " " + itemPosition + " " + requestCodeExtra);

                            // Mode 1 replaces the pane item at the given position. For example,
                            // extraparam 1 with position 2 overwrites the third item. Mode 0
                            // appends a new item and ignores the position.
                            if (requestCodeExtra == 1)
                            {
                                CustomWolDataModel cwdm = new CustomWolDataModel(wol_host, wol_mac, wol_ip, wol_port);
                                testAdapter.changeItem(cwdm, itemPosition);
                            } else if (requestCodeExtra == 0)
                            {
                                CustomWolDataModel cwdm = new CustomWolDataModel(wol_host, wol_mac, wol_ip, wol_port);
                                testAdapter.addItem(cwdm);
                            } else {
                                return;
                            }
                            // Refreshes the source list and the pane counter after the pane
                            // changed.
                            widgetAdapter.notifyDataSetChanged();

                            writeMaxItemsAvailable();
                        }
                    }
                    break;
                // The Uri comes from ACTION_CREATE_DOCUMENT. The pane's items and the preference
                // model are written into that document.
                case SAVE_REQUEST_CODE:
                    if (resultData != null) {

                        Uri uri = resultData.getData();
                        if (uri != null) {
                            WidgetConfigUtils.writeFileContent(uri, testAdapter, this, widgetConfigPrefDataModel);
                        }
                    }
                    break;
                // Reads the chosen document, checks it, and parses it into the pane and the
                // preference model. Read errors and parse errors each show their own snackbar.
                case OPEN_REQUEST_CODE:
                    if (resultData != null)
                    {
                        Uri uri = resultData.getData();
                        if (uri == null) break;
                        try
                        {
                            String xmlContent =  WidgetConfigUtils.readFileContent(uri, this); //import XML file
                            try
                            {
                                if( WidgetConfigUtils.isValidXMLFile( xmlContent ) ) //check XML file
                                {
                                    // If either the pane adapter or the preference model is null,
                                    // a valid file is read and checked but nothing is applied.
                                    if ( testAdapter != null && widgetConfigPrefDataModel != null ) {
                                        WidgetConfigUtils.parseXMLstring(xmlContent, testAdapter, widgetType, this, widgetConfigPrefDataModel);

                                        if ( spinner != null) {
                                            // Restores the grid choice that the parser stored in
                                            // the preference model.
                                            spinner.setSelection(widgetConfigPrefDataModel.enhancedSpinnerSelection);
                                        }

                                        if ( widgetAdapter != null )
                                            widgetAdapter.notifyDataSetChanged();
                                        writeMaxItemsAvailable();
                                        //update view counter
                                        writeMaxOpStringsAvailable();

                                        MyDebug.Log_d("______widgetConfigPrefDataModel_______", widgetConfigPrefDataModel.convertToString());
                                    }
                                }
                                else {
                                    Utils.displaySnackBarbyResource(this, R.id.CoordinatorLayoutWidgetConfigGridLayout, R.string.widgetconfig_notXMLvalidfile);
                                }
                            }catch (XmlPullParserException e) {
                                // A file that cannot be parsed is refused like any other invalid
                                // file.
                                e.printStackTrace();
                                Utils.displaySnackBarbyResource(this, R.id.CoordinatorLayoutWidgetConfigGridLayout, R.string.widgetconfig_notXMLvalidfile);
                            }
                        }catch (IOException  e) {
                            e.printStackTrace();
                            Utils.displaySnackBarbyResource(this, R.id.CoordinatorLayoutWidgetConfigGridLayout, R.string.widgetconfig_importxmlfileioerror);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * ACTION_OPEN_DOCUMENT needs API 19 (KitKat) or later. On older systems, and also when
     * testAdapter is null, control falls through to the "function not supported" snackbar. A
     * non-empty pane is never overwritten directly: a snackbar first offers an erase-and-open
     * action.
     */
    private void openFile()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if ( testAdapter != null )
            {
                leftPaneItemCount = testAdapter.getItemCount();
                if ( leftPaneItemCount > 0 )
                {
                    View.OnClickListener myOnClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            clearLeftPane();

                            // Counts the pane again because clearLeftPane does nothing when the
                            // RecyclerView or its adapter is missing. In that case the picker is
                            // not opened.
                            leftPaneItemCount = testAdapter.getItemCount();
                            if (leftPaneItemCount == 0) {
                                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType("text/xml");
                                startActivityForResult(intent, OPEN_REQUEST_CODE);
                            }
                        }
                    };
                    // The snackbar action is the only way to import over existing items. Simply
                    // dismissing it leaves the pane untouched.
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.CoordinatorLayoutWidgetConfigGridLayout), R.string.widgetconfig_notemptylist, Snackbar.LENGTH_LONG);
                    // set the "erase and open" action on the snackbar
                    snackbar.setAction(R.string.widgetconfig_eraseandopen, myOnClickListener);
                    snackbar.show();

                    return;
                }
                if ( leftPaneItemCount == 0 )
                {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("text/xml");
                    startActivityForResult(intent, OPEN_REQUEST_CODE);
                }
                return;
            }
        }
        Utils.displaySnackBarbyResource(this, R.id.CoordinatorLayoutWidgetConfigGridLayout, R.string.FunctionNotSupported);
    }

    /**
     * Shows a cancelable dialog with the app name as title, an info icon and a single button that
     * only dismisses it. Its context is configactivity, not necessarily this instance.
     */
    private void DisplayMessage( String message )
    {
        com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(configactivity);
        String title = getString(R.string.app_name);
        builder.setTitle(title);
        builder.setCancelable(true);
        builder.setMessage(message);
        // add a button
        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
        });

        builder.setIcon(android.R.drawable.ic_dialog_info);
        // show the alert dialog
        builder.show();
    }

    /**
     * Uses the same API and adapter checks as openFile. An empty pane shows a snackbar instead of
     * opening the document creator.
     */
    private void saveFile()
    {
        int itemCount = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if ( testAdapter != null )
            {
                itemCount = testAdapter.getItemCount();
                if ( itemCount > 0 )
                {
                    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("text/xml");
                    //name of file:
                    String fileName = "wol_widgetcfg_" + getString(R.string.widget_name_grid_brief).toLowerCase();

                    // enhancedSpinnerSelection must be a valid index into widget_grid_array;
                    // otherwise get throws IndexOutOfBoundsException.
                    List<String> gridNames = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.widget_grid_array)));
                    fileName += gridNames.get(widgetConfigPrefDataModel.enhancedSpinnerSelection);
                    //adding number of item and widget id at the filename
                    fileName += "_" + itemCount + "_" + mAppWidgetId + ".xml";
                    // EXTRA_TITLE only proposes the name; the user can change it in the document
                    // creator.
                    intent.putExtra(Intent.EXTRA_TITLE, fileName);
                    startActivityForResult(intent, SAVE_REQUEST_CODE);
                    return;
                }
                Utils.displaySnackBarbyResource(this, R.id.CoordinatorLayoutWidgetConfigGridLayout, R.string.widgetconfig_emptylist);
                return;
            }
        }
        Utils.displaySnackBarbyResource(this, R.id.CoordinatorLayoutWidgetConfigGridLayout, R.string.FunctionNotSupported);
    }

    /**
     * The order matters. The theme is applied before setContentView so that it takes effect. The
     * result is set to RESULT_CANCELED before any early finish, so leaving without saving reports
     * a cancel to the widget host.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        MyDebug.Log_d("______init WidgetConfig Activity______", String.valueOf(savedInstanceState));

        Utils.SetActivityTheme(this);//set theme under SharedPref settings

        // Recorded before anything else because static helpers such as selectAllSSIDList and
        // writeMaxItemsAvailable return early or use this activity when configactivity is set.
        configactivity = this;
        activityState = true;
        setResult(RESULT_CANCELED);

        setContentView(R.layout.widget_config_main);

        Toolbar toolbar = findViewById(R.id.toolbar_config);
        if ( toolbar != null ) {
            setSupportActionBar(toolbar);
        }

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if ( actionBar != null ) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDefaultDisplayHomeAsUpEnabled(true);

            actionBar.setSubtitle(getString(R.string.ActionBarSubtitle_WidgetWindow) );
        }

        widgetConfigPrefDataModel = new WidgetConfigPrefDataModel();
        // Set before any import or export, because WidgetConfigUtils reads this static tag.
        WidgetConfigUtils.XMLSTANDARDTAG = getApplication().getPackageName() + "_XMLFormatFile";

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        if (extras != null)
        {
            // A missing id defaults to INVALID_APPWIDGET_ID, and the activity then finishes with
            // the cancel result set above.
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // If they gave us an intent without the widget ID, just bail.
            if ( mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID )
            {
                finish();
                return;
            }
            // extraparam 1 only triggers a log of the fresh preference model; otherwise it changes
            // nothing here.
            int requestCode = extras.getInt("extraparam",0);
            if ( requestCode == 1 )
            {
                MyDebug.Log_d("______init widgetConfigPrefDataModel______", widgetConfigPrefDataModel.convertToString());
            }

            // If the host no longer knows the widget id, there is nothing to configure, so the
            // activity finishes.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
            AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(mAppWidgetId);
            if (appWidgetInfo == null)
            {
                finish();
                return;
            }
            // The provider class name is compared without regard to case. Any other provider
            // leaves the static widgetType at whatever value it already held.
            if ((appWidgetInfo.provider.getClassName()).equalsIgnoreCase("it.zenreno.wakeonlanutility.WidgetLayoutGrid"))
            {
                widgetType = 0;
            }
        } else {
            // Launches without extras cannot name a widget, so the activity finishes.
            finish();
            return;
        }

        // Tabs exist only in layouts that include the tab layout. Without one, the tab flag keeps
        // its previous static value.
        if ( findViewById(R.id.simpleTabLayout) != null ) {
            isTabLayoutEnabled = true;
            setupTabs();
        }

        // Replaces the hard-coded default with the theme's secondary text colour. The log line
        // splits it into its ARGB channels.
        defaultTextColor = Utils.getDefaultSecondaryTextColor(configactivity);

        MyDebug.Log_d("___WidgetConfigActivity textColor___", Color.alpha(defaultTextColor) + " " + Color.red(defaultTextColor) + " " + Color.green(defaultTextColor) + " " + Color.blue(defaultTextColor));
    }

    /**
     * Builds two tabs and a pager adapter sized to the tab count, which is 2. The page-change
     * listener moves the tab indicator when the user swipes, and the tab-selected listener moves
     * the pager when a tab is tapped, keeping the two in step. The unselect and reselect callbacks
     * do nothing.
     */
    private void setupTabs()
    {
        final ViewPager simpleViewPager = (ViewPager) findViewById(R.id.simpleViewPager);
        final TabLayout simpleTabLayout = (TabLayout) findViewById(R.id.simpleTabLayout);

        TabLayout.Tab tab = simpleTabLayout.newTab();
        tab.setText(getString(R.string.widgetconfig_tab_1));
        simpleTabLayout.addTab(tab);

        tab = simpleTabLayout.newTab();
        tab.setText(getString(R.string.widgetconfig_tab_2));
        simpleTabLayout.addTab(tab);

        WidgetConfigPagerAdapter adapter = new WidgetConfigPagerAdapter(getSupportFragmentManager(),
                simpleTabLayout.getTabCount());
        simpleViewPager.setAdapter(adapter);

        simpleViewPager.addOnPageChangeListener(
                new TabLayout.TabLayoutOnPageChangeListener(simpleTabLayout));

        TabLayout.OnTabSelectedListener tabChangeListener = new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                simpleViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
            }
        };
        simpleTabLayout.addOnTabSelectedListener(tabChangeListener);
    }

    /**
     * Builds the left-pane popup from appcompat's restricted MenuBuilder and MenuPopupHelper,
     * which allow setForceShowIcon so that the menu icons are drawn. Only the two sort items and
     * the clear item are handled; any other item returns false.
     */
    @SuppressLint("RestrictedApi")
    private void showPopupMenu( View view )
    {
        SupportMenuInflater menuInflater = new SupportMenuInflater(this);
        MenuBuilder menu = new MenuBuilder(this);
        menuInflater.inflate(R.menu.widgetconfig_popup_menu, menu);

        MenuBuilder.Callback menuCallback = new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item)
            {
                MyDebug.Log_d("___onMenuItemClick_____", String.valueOf(item));
                switch (item.getItemId()) {
                    case R.id.popupmenu_sort_down:
                        leftPaneSortDown();
                        return true;
                    case R.id.popupmenu_sort_up:
                        leftPaneSortUp();
                        return true;
                    case R.id.popupmenu_clearleftpanel:
                        clearLeftPane();
                        return true;
                    default:
                        break;
                }
                return false;
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {
            }
        };
        menu.setCallback(menuCallback);

        // The helper is anchored to the tapped view and uses the standard popupMenuStyle
        // attribute. The false argument means it is not an overflow-only menu.
        MenuPopupHelper menuHelper = new MenuPopupHelper(this, menu, view, false, androidx.appcompat.R.attr.popupMenuStyle, 0);
        menuHelper.setForceShowIcon(true);
        menuHelper.show();

    }

    /**
     * Empties the pane through its adapter and refreshes both lists and the pane counter. It does
     * nothing when the RecyclerView or its adapter is missing.
     */
    private void clearLeftPane()
    {
        if ( mRecyclerView != null && mRecyclerView.getAdapter() != null ) {
            WidgetConfigureRecyclerView adapter = (WidgetConfigureRecyclerView) mRecyclerView.getAdapter();

            adapter.clearAll();
            mRecyclerView.getAdapter().notifyDataSetChanged();

            widgetAdapter.notifyDataSetChanged();
            writeMaxItemsAvailable();
        }
    }

    /**
     * The "up" action sorts the pane from Z to A, and leftPaneSortDown sorts from A to Z. The same
     * mapping is used by the sort buttons in onClick. Both refresh the source list and both
     * counters.
     */
    private void leftPaneSortUp()
    {
        if ( mRecyclerView != null && mRecyclerView.getAdapter() != null )
        {
            WidgetConfigureRecyclerView adapter = (WidgetConfigureRecyclerView) mRecyclerView.getAdapter();
            adapter.sortFromZtoA();

            if (widgetAdapter != null)
                widgetAdapter.notifyDataSetChanged();

            writeMaxItemsAvailable();
            //update view counter
            writeMaxOpStringsAvailable();
        }
    }

    private void leftPaneSortDown()
    {
        if ( mRecyclerView != null && mRecyclerView.getAdapter() != null )
        {
            WidgetConfigureRecyclerView adapter = (WidgetConfigureRecyclerView) mRecyclerView.getAdapter();
            adapter.sortFromAtoZ();

            if (widgetAdapter != null)
                widgetAdapter.notifyDataSetChanged();

            writeMaxItemsAvailable();
            //update view counter
            writeMaxOpStringsAvailable();
        }
    }

    /**
     * Enables dragging to reorder and swiping to remove in the left pane.
     */
    public void setUpItemTouchHelper() {

        // drag up/down, swipe right
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback( ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.RIGHT )
        {
            // We want to cache these and not allocate anything repeatedly in the onChildDraw method
            Drawable xMark;
            // The background and the tinted clear icon are built once, by init on the first
            // onChildDraw call. The initiated flag makes every later frame skip that work.
            Drawable background;
            boolean initiated;

            // The colour filter is applied only when the drawable resource loads; otherwise xMark
            // stays null.
            private void init() {
                background = new ColorDrawable(Color.BLACK);
                xMark = androidx.core.content.ContextCompat.getDrawable(WidgetConfigGridActivity.this, R.drawable.ic_clear_24dp);
                if (xMark != null) {
                    xMark.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                }
                initiated = true;
            }

            // Positions come from the two view holders, and the adapter's onItemMove reorders its
            // data. Returning true tells ItemTouchHelper that the move took place, so it keeps
            // dragging from the new slot.
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();

                WidgetConfigureRecyclerView adapter = (WidgetConfigureRecyclerView) recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.onItemMove(fromPosition, toPosition);
                }

                return true;
            }

            // Only rightward swipes are enabled, so direction is always RIGHT. The swiped item is
            // removed by adapter position, then the pane counter, the source-list counter and the
            // source list are refreshed.
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
            {
                int swipedPosition = viewHolder.getAdapterPosition();

                WidgetConfigureRecyclerView adapter = (WidgetConfigureRecyclerView) mRecyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.remove(swipedPosition);

                    adapter.notifyDataSetChanged(); //without this line isn't update the recycler view
                    writeMaxItemsAvailable();
                    //update view counter
                    writeMaxOpStringsAvailable();

                    widgetAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onChildDraw( Canvas c, RecyclerView recyclerView,
                                     RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState,
                                     boolean isCurrentlyActive)
            {
                // A holder without an adapter position is being removed or is not yet laid out. It
                // gets no custom or default drawing for this frame.
                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                if (!initiated) {
                    init();
                }

                // The default implementation translates the row by dX and dY, which produces the
                // visible drag and swipe motion.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive );
            }
        };

        // Drag and swipe start working only once the helper is attached, so mRecyclerView must
        // already be set when this method runs.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);

        // attach the touch helper to the recycler view
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    /**
     * Adds a decoration to the pane that creates a black background drawable on its first draw and
     * otherwise leaves drawing to the default decoration. mRecyclerView must be set before this
     * call.
     */
    public void setUpAnimationDecoratorHelper() {

        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            Drawable background;
            boolean initiated;

            private void init() {
                background = new ColorDrawable(Color.BLACK);
                initiated = true;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                if (!initiated) {
                    init();
                }

                super.onDraw(c, parent, state );
            }
        });

    }

    /**
     * Does nothing until onCreate has set configactivity. The first loop walks only the rows
     * currently attached to wol_listview and pairs row index ii with adapter item ii: it tags each
     * row with its model and sets both the model's flag and the row checkbox. The second loop then
     * sets the flag on every adapter item, including items whose rows are off screen. For example,
     * with 10 items and 6 visible rows, rows and items 0 to 5 are handled in the first loop and
     * all 10 models in the second.
     */
    @SuppressLint("LongLogTag")
    public static void selectAllSSIDList( boolean checked, boolean checkBoxSelectAll)
    {
        if ( configactivity == null ) {
            return;
        }
        ListView listView = configactivity.findViewById(R.id.wol_listview);

        if ( widgetAdapter != null && listView != null ) {
            int itemCount = widgetAdapter.getCount();

            // With an empty list both loops are skipped, but the select-all checkbox below is
            // still updated.
            if (itemCount > 0) {
                for ( int ii = 0; ii < listView.getChildCount(); ii++) {
                    View view = listView.getChildAt(ii);

                    if ( view != null )
                    {
                        MyDebug.Log_d("__checkbox all select___view ", ii + "  " + view);

                        CustomWolDataModel dataModel = (CustomWolDataModel) widgetAdapter.getItem(ii);
                        MyDebug.Log_d("__checkbox all select___dataModel ", ii + "  " + dataModel);

                        view.setTag(dataModel);

                        CheckBox cb = (CheckBox) listView.getChildAt(ii).findViewById(R.id.chk_checkbox_ssid);
                        if (cb != null) {
                            MyDebug.Log_d("__checkbox all select___cb ", ii + "  " + cb);

                            CustomWolDataModel clickedItem = (CustomWolDataModel) view.getTag();

                            MyDebug.Log_d("__checkbox all select___clickedItem ", ii + "  " + clickedItem);

                            MyDebug.Log_d("__checkbox all select___cb.isChecked ", ii + "  " + cb.isChecked());
                            MyDebug.Log_d("__checkbox all select___dataModel.getChecked ", ii + "  " + dataModel.getChecked());

                            clickedItem.setChecked(checked);
                            cb.setChecked(checked);

                            if ( checked )
                            {
                                clickedItem.setChecked(true);
                                cb.setChecked(true);
                            }
                            else {
                                clickedItem.setChecked(false);
                                cb.setChecked(false);
                            }
                        }
                    }
                }
                // Covers the items that have no visible row, so every model ends up with the
                // requested state.
                for (int ii = 0; ii < itemCount; ii++)
                {
                    CustomWolDataModel dataModel = (CustomWolDataModel) widgetAdapter.getItem(ii);
                    if ( dataModel != null ) {
                        dataModel.setChecked(checked);
                    }
                }
            }

            // Callers pass true when the select-all box should mirror the new state, for example
            // to clear it after items were copied.
            if ( checkBoxSelectAll )
            {
                CheckBox cb = configactivity.findViewById(R.id.chk_checkbox_selectall);
                if ( cb != null ) {
                    cb.setChecked(checked);
                }
            }

        }
    }

    /**
     * Shows the total number of entries in the source list, not the number checked. It does
     * nothing unless both the text view and the adapter exist.
     */
    public static void writeMaxOpStringsAvailable()
    {
        if ( textViewAvailable != null ) {
            if ( widgetAdapter != null )
            {
                int wol_items = widgetAdapter.getCount();
                textViewAvailable.setText(String.valueOf(wol_items));
            }
        }
    }

    /**
     * Shows the pane count and colours it against WidgetUtils.getMaxWidgetItemsAvailable. For
     * example, with 5 items and a maximum of 8, a wide screen shows "5 / 8" and a narrow one shows
     * "5", both in green. With 8 items it is yellow, and with 9 it is red.
     */
    public static void writeMaxItemsAvailable()
    {
        if ( textViewAvailLeft != null )
        {
            if ( testAdapter != null )
            {
                int itemCount = testAdapter.getItemCount(); //obtains current passed items
                int max = WidgetUtils.getMaxWidgetItemsAvailable();
                String item = String.valueOf(itemCount);

                // The maximum is appended only when Utils.GetDeviceDPWidth reports more than 520.
                int deviceWidth = Utils.GetDeviceDPWidth(configactivity);
                if ( deviceWidth > 520 )
                {
                    item = item + " / " + max;
                }
                textViewAvailLeft.setText( item );

                // Above the maximum is allowed in the pane but shown in red. saveTitle and the
                // default click path refuse to save in that state and show a dialog with both
                // numbers.
                if ( itemCount < max )
                {
                    //green
                   textViewAvailLeft.setTextColor(0xFF008000);
                 } else if ( itemCount == max ) {
                    //yellow
                   textViewAvailLeft.setTextColor(0xFFFFFF00);
                } else {
                   //the code shows too many item
                   //red
                   textViewAvailLeft.setTextColor(0xFFD00000);
                }
            }
        }
    }

    /**
     * Static, so it can run when no configuration screen is open. It erases the stored preferences
     * for widgetID and empties ListWidgetActivity's list when that activity is active. It finishes
     * this screen only if it is active and configuring that same widget. For example, while widget
     * 17 is being configured, deleteTitlePref(ctx, 17) closes the screen, and deleteTitlePref(ctx,
     * 18) does not.
     */
    public static void deleteTitlePref(Context context, int widgetID)
    {
        WidgetConfigUtils.eraseTitlePref(context, widgetID);

        if ( ListWidgetActivity.activityState )
        {
            if ( ListWidgetActivity.widgetAdapter != null )
            ListWidgetActivity.widgetAdapter.EraseWidgetListArray();
        }

        if ( mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID && mAppWidgetId == widgetID && activityState ) //then close activity, because the widget isn't exists anymore
        {
            configactivity.finish();
        }

    }

    /**
     * An empty pane shows a snackbar, and more items than the maximum shows a dialog with both
     * counts; neither case saves anything. Otherwise the preferences are stored first, so that the
     * redraw that follows can read them. A failed redraw keeps the screen open. Success returns
     * RESULT_OK with the widget id and finishes.
     */
    private void saveTitle()
    {
        int itemCount = 0;
        if ( testAdapter != null )
            itemCount = testAdapter.getItemCount();
        if ( itemCount == 0 ) {
            Utils.displaySnackBarbyResource(this, R.id.CoordinatorLayoutWidgetConfigGridLayout, R.string.widgetconfig_emptylist);
            return;
        }
        final int max = WidgetUtils.getMaxWidgetItemsAvailable();

        if ( itemCount > max )
        {
            String message = getString(R.string.widgetconfig_maxitemlist, itemCount, max);

            DisplayMessage(message);
            return;
        }
        WidgetConfigUtils.saveTitlePref(this, mAppWidgetId, testAdapter, widgetConfigPrefDataModel);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

        // Reset just before the redraw so that a value left over from an earlier save cannot block
        // this one.
        isTransactionTooLargeException = false;

        // Only the grid widget type is redrawn here; with any other type the flag stays false and
        // the save completes.
        if ( widgetType == 0 ) {
            WidgetLayoutGrid.updateAppWidget(this, appWidgetManager, mAppWidgetId);
        }

        if ( isTransactionTooLargeException )
        {
            Utils.displaySnackBarMultilinebyResource(this, R.id.CoordinatorLayoutWidgetConfigGridLayout, R.string.widgetconfig_unablewidgetdraw );
            return;
        }

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        // A widget configuration result must carry EXTRA_APPWIDGET_ID so that the host can match
        // it to the widget being placed.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);

        // Empties ListWidgetActivity's list when that activity is active.
        if ( ListWidgetActivity.activityState )
        {
            if ( ListWidgetActivity.widgetAdapter != null )
            ListWidgetActivity.widgetAdapter.EraseWidgetListArray();
        }
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        // Adds this screen's items, including the help button, on top of whatever the superclass
        // added.
        getMenuInflater().inflate(R.menu.widget_config_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId()) {
            // Up navigation is treated as Back. Unless saveTitle already set RESULT_OK, the
            // activity then finishes with RESULT_CANCELED.
            case android.R.id.home: {
                // This is called when the Home (Up) button is pressed
                // in the Action Bar.
                onBackPressed();
                return true;
            }
            // Respond to the action bar's widgethelpbutton button click
            case R.id.widgethelpbutton:
                WebviewDialog web = new WebviewDialog();
                web.performAlertDialogMessageWebview( this, getString(R.string.WidgetConfigurationWindow), getString(R.string.ActionBarSubtitle_WidgetWindow) );
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One dispatcher for every clickable view wired to this activity. Cancel finishes with the
     * cancel result set in onCreate. Any view whose id matches none of the cases runs the save
     * path in the default branch.
     */
    @Override
    public void onClick(View v)
    {
        switch ( v.getId() ) {
            case R.id.widgetconfig_cancelbuttonid: {
                finish();
                break;
            }
            // Copies every checked source row into the pane, skipping rows already present, then
            // clears the selection and refreshes both lists and counters. This matches a drop with
            // a selection, but there is no dragged item, so nothing checked only shows a snackbar.
            case R.id.widgetconfig_testbuttonid: {
                RecyclerView.Adapter adapterR = mRecyclerView.getAdapter();

                if ( adapterR != null ) {
                    WidgetConfigureRecyclerView adapter = (WidgetConfigureRecyclerView) adapterR;
                    CustomWolDataModel dataModel;
                    if (widgetAdapter != null) {
                        int itemTotalCount = widgetAdapter.getCount();
                        int counterbox = 0;
                        int ii;
                        for ( ii=0; ii < itemTotalCount; ii++ )
                        {
                            dataModel = (CustomWolDataModel) widgetAdapter.getItem(ii);

                            if ( dataModel.getChecked() ) {
                                counterbox++;

                                if (adapter.getIndexFromItems(dataModel) == -1) {
                                    adapter.addItem(dataModel); //add to 'Item in the Widget' (left)
                                }
                            }
                        }
                        if ( counterbox > 0 )
                        {
                            selectAllSSIDList( false, true ); //deselect all items

                            widgetAdapter.notifyDataSetChanged(); //update listview

                            if ( testAdapter != null )
                                testAdapter.notifyDataSetChanged();

                            writeMaxItemsAvailable();

                            //update view counter
                            writeMaxOpStringsAvailable();
                        }
                        else {
                            Utils.displaySnackBarMultilinebyResource(this, R.id.CoordinatorLayoutWidgetConfigGridLayout, R.string.widgetconfig_noselecteditem);
                        }
                    }
                }
                break;
            }
            // Clears all checks before reloading, so stale checked flags do not carry into the
            // reloaded list.
            case R.id.ssid_list_refresh:
            {
                MyDebug.Log_d("", "__REFRESH_BUTTON__ setOnClickListener");
                selectAllSSIDList(false, true); //launch to deselect all item before refresh the slist
                if (widgetAdapter != null)
                    widgetAdapter.getAllItemsfromDB(configactivity);

                break;
            }
            case R.id.widgetconfig_popupmenuLeftPane:
            {
                showPopupMenu(v);
                break;
            }
            // Starts the item editor with extraparam 0 and position -1, which the request-code-0
            // branch of onActivityResult treats as an append. setClassName replaces the component
            // given to the constructor, so the editor activity is what actually starts.
            case R.id.widgetconfig_add_item:
            {
                if (mRecyclerView != null)
                {
                    RecyclerView.Adapter adapterR = mRecyclerView.getAdapter();
                    if (adapterR != null) {
                        Intent intent;
                        intent = new Intent(configactivity, WidgetLayoutGrid.class);
                        intent.setClassName("it.zenreno.wakeonlanutility", "it.zenreno.wakeonlanutility.WidgetConfigureActivity");

                        Bundle bundle = new Bundle();
                        bundle.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                        bundle.putInt("extraparam",0);
                        bundle.putInt("position", -1);
                        intent.putExtras(bundle);
                        // If the editor activity cannot be found, the exception is only printed
                        // and the user sees nothing.
                        try {
                            configactivity.startActivityForResult(intent, 0);
                        } catch (ActivityNotFoundException ex) {
                            // In case startActivityForResult() erred.
                            ex.printStackTrace();
                        }
                    }
                }
                break;
            }
            case R.id.widgetconfig_clearleftpanel: {
                clearLeftPane();
                break;
            }
            case R.id.import_button_image:
            {
                openFile();
                break;
            }
            case R.id.export_button_image:
            {
                saveFile();
                break;
            }
            case R.id.help_button_main:{
                WebviewDialog web = new WebviewDialog();
                web.performAlertDialogMessageWebview( this, getString(R.string.WidgetConfigurationWindow), getString(R.string.ActionBarSubtitle_WidgetWindow) );
                break;
            }
            // Same as the popup's sort actions: this button sorts A to Z, and the sort-up button
            // sorts Z to A.
            case R.id.widgetconfig_sort_down: {
                if ( mRecyclerView != null && mRecyclerView.getAdapter() != null )
                {
                    WidgetConfigureRecyclerView adapter = (WidgetConfigureRecyclerView) mRecyclerView.getAdapter();
                    adapter.sortFromAtoZ();

                    if (widgetAdapter != null)
                        widgetAdapter.notifyDataSetChanged();

                    writeMaxItemsAvailable();
                    //update view counter
                    writeMaxOpStringsAvailable();
                }
                break;
            }
            case R.id.widgetconfig_sort_up: {
                if ( mRecyclerView != null && mRecyclerView.getAdapter() != null )
                {
                    WidgetConfigureRecyclerView adapter = (WidgetConfigureRecyclerView) mRecyclerView.getAdapter();
                    adapter.sortFromZtoA();

                    if (widgetAdapter != null)
                        widgetAdapter.notifyDataSetChanged();

                    writeMaxItemsAvailable();
                    //update view counter
                    writeMaxOpStringsAvailable();
                }
                break;
            }
            // Save path for every unmatched id. It first finishes if the host no longer knows the
            // widget, then applies the same empty and maximum checks that saveTitle repeats.
            default:
            {
                AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
                AppWidgetProviderInfo info = mAppWidgetManager.getAppWidgetInfo(mAppWidgetId);

                // the widget doesn't exist anymore
                if ( info == null ) {
                    finish();
                    return;
                }

                int itemCount = 0;
                if ( testAdapter != null )
                    itemCount = testAdapter.getItemCount();
                if ( itemCount == 0 ) {
                    Utils.displaySnackBarbyResource(this, R.id.CoordinatorLayoutWidgetConfigGridLayout, R.string.widgetconfig_emptylist);
                    return;
                }
                final int max = WidgetUtils.getMaxWidgetItemsAvailable();
                if ( itemCount > max )
                {
                    String message = getString(R.string.widgetconfig_maxitemlist, itemCount, max);

                    DisplayMessage(message);
                    return;
                }
                saveTitle();
            }
            break;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    @SuppressLint("LongLogTag")
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Inflates one pane row without attaching it, because RecyclerView attaches item views itself.
     * recyclerView and listView copy the static fields at construction time, so they hold whatever
     * those fields pointed to then, possibly null.
     */
    public static class TestViewHolder extends RecyclerView.ViewHolder
    {
        public final TextView titleTextView1;
        public final TextView titleTextView2;
        public final TextView titleTextView3;
        public final TextView titleTextView4;
        public final ImageView cfgbutton;
        public final WidgetConfigureListView listView;
        public final RecyclerView recyclerView;

        public TestViewHolder(ViewGroup parent)
        {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.widget_config_recycler, parent, false));

            titleTextView1 = (TextView) itemView.findViewById(R.id.tv_string_data_1_2);
            titleTextView2 = (TextView) itemView.findViewById(R.id.tv_string_data_2_2);
            titleTextView3 = (TextView) itemView.findViewById(R.id.tv_string_data_3_2);
            titleTextView4 = (TextView) itemView.findViewById(R.id.tv_string_data_4_2);
            cfgbutton = itemView.findViewById(R.id.btn_number_data);
            recyclerView =  mRecyclerView;
            listView = widgetAdapter;
        }
    }

    /**
     * Turns taps on pane rows into ClickListener calls. The detector reports true only on a single
     * tap's up event, so the listener fires once per tap and not for scrolls or drags.
     * onInterceptTouchEvent always returns false, so the RecyclerView and ItemTouchHelper still
     * get every touch.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener
    {
        public final GestureDetector gestureDetector;
        public final ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener)
        {
            this.clickListener = clickListener;

            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
        {
            View child = rv.findChildViewUnder(e.getX(),e.getY());
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e))
            {
                // The position is passed on as is. It can be NO_POSITION (-1) if the tapped child
                // is being removed.
                int position = rv.getChildAdapterPosition(child);
                clickListener.onClick(child, position);
            }

            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {}

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    /**
     * Callback for RecyclerTouchListener: it receives the tapped row view and its adapter
     * position.
     */
    public interface ClickListener
    {
        void onClick(View view, int position);
    }

}
