/*
 * Builds the first page of the widget configuration screen and binds it to the host
 * WidgetConfigGridActivity, which must be the attached activity because the code casts to it. Most
 * buttons forward their clicks to the activity's onClick, while layout tweaks depend on the device
 * width in dp and on which layout variant contains which buttons. Views and adapters are stored in
 * static fields of WidgetConfigGridActivity: the recycler view with testAdapter holds the items
 * loaded for mAppWidgetId, and the list view with widgetAdapter shows every database entry.
 * onCreateView stores the activity, onViewCreated wires the views and calls InitPanels, and
 * onResume then refreshes both lists through updateAllObjects.
 */
package it.zenreno.wakeonlanutility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WidgetConfigFragmentFirst extends Fragment implements View.OnClickListener
{
    /**
     * Set in onCreateView and read by every other method; the casts to WidgetConfigGridActivity
     * throw ClassCastException under any other host activity.
     */
    public FragmentActivity mainActivity;

    public WidgetConfigFragmentFirst()
    {
        super();
    }

    /**
     * Adds nothing to the base behaviour; visibility changes trigger no refresh here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Runs after onViewCreated, so the adapters created there exist. It also refreshes the lists
     * when the user returns from the activity started in setUpRecyclerView.
     */
    @Override
    public void onResume() {
        MyDebug.Log_d("___firstFragment____", "onResume");
        super.onResume();
        updateAllObjects();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Must happen here because onViewCreated reads mainActivity for the width checks and the
        // activity casts.
        mainActivity = getActivity();

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.widget_config_gridlayout, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        MyDebug.Log_d("___FRAGMENT ONE___", "onViewCreated -> " + view.getId() + " - savedInstanceState = " + savedInstanceState);

        // Each of these buttons gets this fragment as listener, and onClick passes the view on to
        // the activity, which tells them apart by id.
        Button AddButton = view.findViewById(R.id.add_button);
        AddButton.setOnClickListener(this);

        Button TestButton = view.findViewById(R.id.widgetconfig_testbuttonid);
        TestButton.setOnClickListener(this);

        Button CancelButton = view.findViewById(R.id.widgetconfig_cancelbuttonid);
        CancelButton.setOnClickListener(this);

        Button EmptyLeftPaneButton = view.findViewById(R.id.widgetconfig_clearleftpanel);
        EmptyLeftPaneButton.setOnClickListener(this);

        Button SortDownButton = view.findViewById(R.id.widgetconfig_sort_down);
        SortDownButton.setOnClickListener(this);

        Button SortUpButton = view.findViewById(R.id.widgetconfig_sort_up);
        SortUpButton.setOnClickListener(this);

        Button HelpButton = view.findViewById(R.id.help_button_main);
        HelpButton.setOnClickListener(this);

        Button AddButtonMenuLeftPane = view.findViewById(R.id.widgetconfig_add_item);
        AddButtonMenuLeftPane.setOnClickListener(this);

        Button RefreshListViewButton = view.findViewById(R.id.ssid_list_refresh);
        RefreshListViewButton.setOnClickListener(this);

        Button ImportButton = view.findViewById(R.id.import_button_image);
        Button ExportButton = view.findViewById(R.id.export_button_image);

        // Below API 19 the import and export buttons are disabled and get no listener at all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)	{
            ImportButton.setEnabled(false);
            ExportButton.setEnabled(false);
        }
        else
        {
            ImportButton.setOnClickListener(this);
            ExportButton.setOnClickListener(this);
        }
        final CheckBox checkBoxAll = view.findViewById(R.id.chk_checkbox_selectall);
        if (checkBoxAll != null)
        {
            // Passes the checkbox's new state to the activity's select-all routine; the refresh
            // button below calls the same routine with false and true instead.
            checkBoxAll.setOnClickListener(v -> WidgetConfigGridActivity.selectAllSSIDList(checkBoxAll.isChecked(), false));
        }
        // Same id as RefreshListViewButton, so this lambda replaces the listener set above: a
        // refresh click clears the selection and reloads the list from the database instead of
        // reaching the activity's onClick.
        final Button RefreshButton = view.findViewById(R.id.ssid_list_refresh);
        if (RefreshButton != null)
        {
            RefreshButton.setOnClickListener(v -> {
                MyDebug.Log_d("__REFRESH_BUTTON__", "setOnClickListener");
                WidgetConfigGridActivity.selectAllSSIDList(false, true);
                WidgetConfigGridActivity.widgetAdapter.getAllItemsfromDB(mainActivity);
            });
        }

        // Only one layout variant has the popup button. When it exists, screens up to 520dp show
        // it and hide the clear and sort buttons, and wider screens do the reverse, so a 411dp
        // phone gets the popup only.
        Button SmallLeftPanel = view.findViewById(R.id.widgetconfig_popupmenuLeftPane);
        if (SmallLeftPanel != null)
        {
            SmallLeftPanel.setOnClickListener(this);
            EmptyLeftPaneButton = view.findViewById(R.id.widgetconfig_clearleftpanel);
            SortDownButton = view.findViewById(R.id.widgetconfig_sort_down);
            SortUpButton = view.findViewById(R.id.widgetconfig_sort_up);

            int displayWidth = Utils.GetDeviceDPWidth(mainActivity);

            LinearLayout LeftPane = view.findViewById(R.id.linearLayout_leftpane);
            if (LeftPane != null)
            {
                // The width is only logged; during onViewCreated the view has not been laid out
                // yet, so it is normally 0.
                int leftPaneWidth = LeftPane.getWidth();
                MyDebug.Log_d("___layout LeftPane width__", "width = " + leftPaneWidth);
            }
            if (displayWidth <= 520)
            {
                SmallLeftPanel.setVisibility(View.VISIBLE);
                EmptyLeftPaneButton.setVisibility(View.GONE);
                SortDownButton.setVisibility(View.GONE);
                SortUpButton.setVisibility(View.GONE);
            }
            else
            {
                SmallLeftPanel.setVisibility(View.GONE);
                EmptyLeftPaneButton.setVisibility(View.VISIBLE);
                SortDownButton.setVisibility(View.VISIBLE);
                SortUpButton.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // In the layout variant without the popup button, screens up to 360dp remove the
            // margins of the four left-pane buttons. The casts require each button's parent to be
            // a LinearLayout.
            EmptyLeftPaneButton = view.findViewById(R.id.widgetconfig_clearleftpanel);
            SortDownButton = view.findViewById(R.id.widgetconfig_sort_down);
            SortUpButton = view.findViewById(R.id.widgetconfig_sort_up);
            AddButtonMenuLeftPane = view.findViewById(R.id.widgetconfig_add_item);

            int displayWidth = Utils.GetDeviceDPWidth(mainActivity);

            if (displayWidth <= 360)
            {
                LinearLayout.LayoutParams LPE = (LinearLayout.LayoutParams) EmptyLeftPaneButton.getLayoutParams();
                LinearLayout.LayoutParams LPD = (LinearLayout.LayoutParams) SortDownButton.getLayoutParams();
                LinearLayout.LayoutParams LPU = (LinearLayout.LayoutParams) SortUpButton.getLayoutParams();
                LinearLayout.LayoutParams LPA = (LinearLayout.LayoutParams) AddButtonMenuLeftPane.getLayoutParams();
                LPE.setMargins(0, 0, 0, 0);
                LPD.setMargins(0, 0, 0, 0);
                LPU.setMargins(0, 0, 0, 0);
                LPA.setMargins(0, 0, 0, 0);
                // Start margins exist only from API 17, so older devices get the plain setMargins
                // call alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    LPE.setMarginStart(0);
                    LPD.setMarginStart(0);
                    LPU.setMarginStart(0);
                    LPA.setMarginStart(0);
                }
                // Setting the params again makes the buttons request a new layout with the changed
                // margins.
                EmptyLeftPaneButton.setLayoutParams(LPE);
                SortDownButton.setLayoutParams(LPD);
                SortUpButton.setLayoutParams(LPU);
                AddButtonMenuLeftPane.setLayoutParams(LPA);
            }
        }

        WidgetConfigGridActivity thisActivity = (WidgetConfigGridActivity)mainActivity;
        if (thisActivity != null)
        {
            // The spinner and the two counter text views are handed to the activity, which reads
            // them through these fields.
            thisActivity.spinner = view.findViewById(R.id.grid_spinner);
            WidgetConfigGridActivity.textViewAvailable = view.findViewById(R.id.totalitemnumbers);
            WidgetConfigGridActivity.textViewAvailLeft = view.findViewById(R.id.currentitemnumbers);
        }

        InitPanels(view);
    }

    // Init all the panels in this page
    private void InitPanels(View view)
    {
        // Order matters: setUpRecyclerView creates testAdapter before widgetAdapter exists.
        // widgetAdapter's getView and getAllItemsfromDB both call testAdapter, so the list must
        // not be filled before this point.
        MyDebug.Log_d("___FRAGMENT 1___", "InitPanels");
        if (view == null)
            return;
        // Init recycleview
        WidgetConfigGridActivity.mRecyclerView = view.findViewById(R.id.recycler_view);
        if (WidgetConfigGridActivity.mRecyclerView != null)
            setUpRecyclerView(WidgetConfigGridActivity.mRecyclerView);

        // Init listview
        WidgetConfigGridActivity.widgetAdapter = new WidgetConfigureListView(mainActivity);
        // The adapter built on the line above replaces the static list and database helper each
        // time the view is created. Its list stays empty until getAllItemsfromDB runs, normally
        // from onResume.
        ListView mainListView = view.findViewById(R.id.wol_listview);
        if (mainListView != null && WidgetConfigGridActivity.widgetAdapter != null)
        {
            mainListView.setAdapter(WidgetConfigGridActivity.widgetAdapter);
        }
        // The spinner is set up only for the grid widget (widgetType 0); otherwise it keeps its
        // layout default.
        if (WidgetConfigGridActivity.widgetType == 0)
            initSpinnerControl(view);
    }

    /**
     * Used for the grid widget only. On screens up to 360dp it removes the end margins of the add
     * and import buttons and shrinks the spinner to its content with 5 px of left padding. It then
     * shows the spinner and divider and restores the saved selection.
     */
    private void initSpinnerControl(View view)
    {
        WidgetConfigGridActivity thisActivity = (WidgetConfigGridActivity)mainActivity;
        if (thisActivity == null || view == null)
            return;

        thisActivity.spinner = view.findViewById(R.id.grid_spinner);

        MyDebug.Log_d("___FRAGMENT 1__InitSpinnerControl__", "Spinner = " + thisActivity.spinner);

        if (thisActivity.spinner != null)
        {
            int displayWidth = Utils.GetDeviceDPWidth(mainActivity);
            if (displayWidth <= 360)
            {
                Button addButton = view.findViewById(R.id.add_button);
                Button importButton = view.findViewById(R.id.import_button_image);
                if (addButton != null && importButton != null)
                {
                    // Both casts require the buttons' parent to be a RelativeLayout.
                    RelativeLayout.LayoutParams LPA = (RelativeLayout.LayoutParams) addButton.getLayoutParams();
                    RelativeLayout.LayoutParams LPI = (RelativeLayout.LayoutParams) importButton.getLayoutParams();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        LPA.setMarginEnd(0);
                        LPI.setMarginEnd(0);
                    }
                }
                RelativeLayout.LayoutParams LPS = (RelativeLayout.LayoutParams) thisActivity.spinner.getLayoutParams();
                // Padding is in raw pixels, not dp.
                thisActivity.spinner.setPadding(5, 0, 0, 0);
                LPS.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                LPS.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                thisActivity.spinner.setLayoutParams(LPS);
            }

            View divider3 = view.findViewById(R.id.widgetconfig_divider3);
            if (divider3 != null)
                divider3.setVisibility(View.VISIBLE);

            thisActivity.spinner.setVisibility(View.VISIBLE);
            // Restores the choice kept in the shared preference model.
            thisActivity.spinner.setSelection(WidgetConfigGridActivity.widgetConfigPrefDataModel.enhancedSpinnerSelection);
            // Establish callback for the widget spinner
            thisActivity.spinner.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener()
                    {
                        // Writes the chosen position straight into the shared model, so
                        // updateSpinnerPosition and any other reader of the model see it without
                        // further calls.
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                            // An item was selected. You can retrieve the selected item using
                            // parent.getItemAtPosition(pos)
                            WidgetConfigGridActivity.widgetConfigPrefDataModel.enhancedSpinnerSelection = pos;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            // Another interface callback
                        }
                    });
        }

    }

    /**
     * Configures the left-pane recycler view: a vertical list, a new testAdapter on the
     * application context, and a divider. It also attaches the activity's drag listener, so rows
     * dragged from the list view can be dropped here, and a tap handler that opens an editor for
     * the tapped item.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setUpRecyclerView(RecyclerView mRecyclerView)
    {
        Activity thisActivity = mainActivity;
        if (thisActivity == null || mRecyclerView == null)
            return;
        mRecyclerView.setLayoutManager(new LinearLayoutManager(thisActivity, LinearLayoutManager.VERTICAL, false));
        WidgetConfigGridActivity.testAdapter = new WidgetConfigureRecyclerView(thisActivity.getApplicationContext());
        mRecyclerView.setAdapter(WidgetConfigGridActivity.testAdapter);
        mRecyclerView.setVerticalScrollBarEnabled(true);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        // If the drawable cannot be loaded, the decoration keeps its default divider.
        Drawable drawable = ContextCompat.getDrawable(thisActivity, R.drawable.list_divider_material);
        if (drawable != null)
            dividerItemDecoration.setDrawable(drawable);
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        WidgetConfigGridActivity gridActivity = (WidgetConfigGridActivity) mainActivity;
        if (gridActivity != null)
        {
            mRecyclerView.setOnDragListener(gridActivity.myOnDragListener);

            WidgetConfigGridActivity.RecyclerTouchListener listener =
                    new WidgetConfigGridActivity.RecyclerTouchListener(thisActivity, mRecyclerView,
                            (view, position) -> {
                                MyDebug.Log_d("___ONCLICK____", String.valueOf(position));
                                CustomWolDataModel clickedItem = WidgetConfigGridActivity.testAdapter.getStrItem(position);
                                if (clickedItem != null) {
                                    // setClassName replaces the component given to the
                                    // constructor, so the intent starts WidgetConfigureActivity
                                    // rather than WidgetLayoutGrid.
                                    Intent i = new Intent(thisActivity, WidgetLayoutGrid.class);
                                    i.setClassName("it.zenreno.wakeonlanutility", "it.zenreno.wakeonlanutility.WidgetConfigureActivity");
                                    Bundle b = new Bundle();
                                    // The started activity receives the widget id, the item's four
                                    // fields, an int flag of 1 and the row position, all in one
                                    // bundle.
                                    b.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, WidgetConfigGridActivity.mAppWidgetId);
                                    b.putString("host", clickedItem.getHost());
                                    b.putString("mac", clickedItem.getMac());
                                    b.putString("ip", clickedItem.getIP());
                                    b.putString("port", clickedItem.getPort());
                                    b.putInt("extraparam", 1);    // used 1 as true
                                    b.putInt("position", position);
                                    i.putExtras(b);
                                    try {
                                        // The activity is started from the host activity, so the
                                        // result arrives in the host's onActivityResult with
                                        // request code 0, and onResume here reloads the lists
                                        // afterwards.
                                        mainActivity.startActivityForResult(i, 0);
                                    }
                                    catch (ActivityNotFoundException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            });
            mRecyclerView.addOnItemTouchListener(listener);

            gridActivity.setUpItemTouchHelper();
            gridActivity.setUpAnimationDecoratorHelper();
        }
        // Updates the item count shown once the new adapter is attached.
        WidgetConfigGridActivity.writeMaxItemsAvailable();
    }

    /**
     * Despite the name, there is no fixed delay. Handler() binds to the calling thread's looper,
     * which must exist, and post runs the refresh after the messages already queued there.
     */
    public void updateAllObjectsWithDelay()
    {
        Handler handler = new Handler();
        handler.post(() -> {
            MyDebug.Log_d("___FRAGMENT 1___", "updateAllObjectsWithDelay");
            updateAllObjects();
        });
    }

    /**
     * Loads the saved items for mAppWidgetId into testAdapter only when it is empty, so items
     * already in the left pane are not reloaded over the user's edits. The database list is always
     * reloaded, and widgetAdapter must already exist, so this needs InitPanels to have run.
     */
    public void updateAllObjects()
    {
        if (WidgetConfigGridActivity.testAdapter != null && WidgetConfigGridActivity.testAdapter.getItemCount() == 0)
        {
            WidgetConfigUtils.loadTitlePref(mainActivity, WidgetConfigGridActivity.mAppWidgetId,
                    WidgetConfigGridActivity.testAdapter, WidgetConfigGridActivity.widgetConfigPrefDataModel);
            WidgetConfigGridActivity.testAdapter.notifyDataSetChanged();
        }
        WidgetConfigGridActivity.widgetAdapter.getAllItemsfromDB(mainActivity);
        WidgetConfigGridActivity.widgetAdapter.notifyDataSetChanged();
        WidgetConfigGridActivity.writeMaxItemsAvailable();
        WidgetConfigGridActivity.writeMaxOpStringsAvailable();

        // The spinner position matters only for the grid widget, matching initSpinnerControl.
        if (WidgetConfigGridActivity.widgetType == 0)
            updateSpinnerPosition();
    }

    private void updateSpinnerPosition()
    {
        WidgetConfigGridActivity thisActivity = (WidgetConfigGridActivity)mainActivity;

        if (thisActivity != null && thisActivity.spinner != null)
            thisActivity.spinner.setSelection(WidgetConfigGridActivity.widgetConfigPrefDataModel.enhancedSpinnerSelection);
    }

    /**
     * Every button registered with this fragment ends up in the activity's onClick; with no
     * activity attached, the click is ignored.
     */
    @Override
    public void onClick(View v) {
        WidgetConfigGridActivity thisActivity = (WidgetConfigGridActivity)mainActivity;
        if (thisActivity != null)
        {
            thisActivity.onClick(v);
        }
    }
}
