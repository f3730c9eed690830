/*
 * Configures a Wake-on-LAN home screen widget from four fields: host, MAC, IP and port. The fields
 * can be typed in, prefilled from intent extras, or copied from a saved-items list. On confirm the
 * input is validated, then either stored in SharedPreferences under the widget id and pushed to
 * the matching widget provider, or, for the grid widget, handed back to the caller in the result
 * intent. The static fields hold the live instance and its views, so the static helpers
 * saveTitlePref and deleteTitlePref and the inner tasks can reach them; saveTitlePref therefore
 * works only after onCreate has assigned the edit boxes. Two background tasks check whether an IP
 * answers and look up a MAC vendor from a public web service, and each reports its result in a
 * snackbar.
 */
package it.zenreno.wakeonlanutility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

/**
 * Handles clicks from the add, test and cancel buttons itself, dispatching on the view id in
 * onClick.
 */
@SuppressLint("StaticFieldLeak")
public class WidgetConfigureActivity extends AppCompatActivity implements
        View.OnClickListener
{
    /**
     * Name of the private SharedPreferences file that holds every configured widget's data.
     */
    public static final String PREFS_NAME = "widget_list";
    /**
     * Each widget's keys are this prefix plus the widget id: the bare key is a marker, the
     * suffixes _1 to _4 hold host, MAC, IP and port, and _date holds the save time in epoch
     * milliseconds.
     */
    public static final String PREF_PREFIX_KEY = "appwidget_";
    /**
     * Holds -1 until onCreate maps the provider class name to 0 (small), 1 (medium), 2 (large), 3
     * (medium alt) or 4 (grid). Because it is static, it keeps its previous value when no name
     * matches.
     */
    public static int widgetType = -1;
    /**
     * Static, so deleteTitlePref can compare it with the widget being deleted; it is taken from
     * the EXTRA_APPWIDGET_ID extra in onCreate.
     */
    public static int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Static so that the static saveTitlePref can read the current field text without an instance.
     */
    public static TextInputEditText mAppWidgetEditHost;
    public static TextInputEditText mAppWidgetEditMac;
    public static TextInputEditText mAppWidgetEditIp;
    public static TextInputEditText mAppWidgetEditPort;
    /**
     * The running instance; the inner tasks use it as the Context for strings and snackbars, and
     * deleteTitlePref uses it to close the screen.
     */
    public static Activity configactivity;
    public static WidgetSpinnerAdapter widgetAdapter;
    /**
     * The wrapping layouts show the per-field validation errors, and the MAC and IP ones carry the
     * start icons that trigger the lookups.
     */
    public static TextInputLayout textfieldHost;
    public static TextInputLayout textfieldMac;
    public static TextInputLayout textfieldIp;

    public static TextInputLayout textfieldPort;
    /**
     * True from onCreate until onDestroy; deleteTitlePref finishes configactivity only while this
     * is set.
     */
    public static boolean activityState = false;
    /**
     * List position read from the "position" extra and echoed back unchanged in the grid widget's
     * result.
     */
    public int retPosition = -1;
    /**
     * A value of 1 means an existing entry is being edited: the fields are prefilled from extras
     * and the button is relabelled. The value is echoed back in the grid result.
     */
    public int extraparam = -1;

    /**
     * Removes all six keys for the widget. apply() commits them without waiting. If the widget
     * list screen is live, its cached array is erased so it rebuilds, and if this screen is open
     * for the same widget id it is closed.
     */
    public static void deleteTitlePref(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.remove(PREF_PREFIX_KEY + appWidgetId);
        prefs.remove(PREF_PREFIX_KEY + appWidgetId + "_1");
        prefs.remove(PREF_PREFIX_KEY + appWidgetId + "_2");
        prefs.remove(PREF_PREFIX_KEY + appWidgetId + "_3");
        prefs.remove(PREF_PREFIX_KEY + appWidgetId + "_4");
        prefs.remove(PREF_PREFIX_KEY + appWidgetId + "_date");
        prefs.apply();
        if (ListWidgetActivity.activityState) {
            if (ListWidgetActivity.widgetAdapter != null) {
                ListWidgetActivity.widgetAdapter.EraseWidgetListArray();
            }
        }
        if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            // The id check keeps the deletion of some other widget from closing a configuration
            // that is still in progress.
            if (mAppWidgetId == appWidgetId && activityState) {
                configactivity.finish();
            }
        }
    }

    /**
     * Returns a model of empty strings when the marker key is absent. Otherwise each field is read
     * from its suffixed key and becomes null if that key is missing.
     */
    public static WolDataModel loadTitlePrefArray(Context context, int appWidgetId) {
        WolDataModel wolData = new WolDataModel("", "", "", "");
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String titleValue = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null);
        if (titleValue != null) {
            String str = prefs.getString(PREF_PREFIX_KEY + appWidgetId + "_1", null);
            wolData.setHost(str);
            str = prefs.getString(PREF_PREFIX_KEY + appWidgetId + "_2", null);
            wolData.setMac(str);
            str = prefs.getString(PREF_PREFIX_KEY + appWidgetId + "_3", null);
            wolData.setIP(str);
            str = prefs.getString(PREF_PREFIX_KEY + appWidgetId + "_4", null);
            wolData.setPort(str);
        }
        return wolData;

    }

    /**
     * Writes the marker key with text and always writes a fresh timestamp. The four fields are
     * written only when every edit box returns non-null text. If any is null, only the marker and
     * date are saved, so a later loadTitlePrefArray yields null fields.
     */
    public static void saveTitlePref(Context context, int appWidgetId, String text) {
        String str;
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putString(PREF_PREFIX_KEY + appWidgetId, text);
        Editable buf = mAppWidgetEditHost.getText(); // Host
        String host = null;
        if (buf != null) {
            host = buf.toString();
        }
        buf = mAppWidgetEditMac.getText(); // Mac
        String mac = null;
        if (buf != null) {
            mac = buf.toString();
        }
        buf = mAppWidgetEditIp.getText(); // IP Address
        String ip = null;
        if (buf != null) {
            ip = buf.toString();
        }
        buf = mAppWidgetEditPort.getText(); // Port
        String port = null;
        if (buf != null) {
            port = buf.toString();
        }
        if (host != null && mac != null && ip != null && port != null) {

            // The text is re-read from the boxes rather than from the null-checked copies; the
            // values are the same unless a box changes in between.
            str = mAppWidgetEditHost.getText().toString();
            prefs.putString(PREF_PREFIX_KEY + appWidgetId + "_1", str);

            str = mAppWidgetEditMac.getText().toString();
            prefs.putString(PREF_PREFIX_KEY + appWidgetId + "_2", str);

            str = mAppWidgetEditIp.getText().toString();
            prefs.putString(PREF_PREFIX_KEY + appWidgetId + "_3", str);

            str = mAppWidgetEditPort.getText().toString();
            prefs.putString(PREF_PREFIX_KEY + appWidgetId + "_4", str);

        }
        Date date = new Date();
        prefs.putLong(PREF_PREFIX_KEY + appWidgetId + "_date", date.getTime());
        prefs.apply();
    }

    /**
     * Shows text as a multi-line snackbar anchored to this screen's coordinator layout, using the
     * static configactivity rather than this.
     */
    private void DisplayMessage(String text) {
        Utils.displaySnackBarMultiline(configactivity, R.id.CoordinatorLayoutWidgetConfig, text);
    }  // end DisplayMessage

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so the inflated views pick it up.
        Utils.SetActivityTheme(this);

        // Set before the layout is built so that the list adapter and any task started from this
        // screen see the current instance.
        configactivity = this;
        activityState = true;

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        // The field and list lookups below depend on this layout being inflated first.
        setContentView(R.layout.widget_configure_toolbar);
        Toolbar toolbar = findViewById(R.id.toolbar_config);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the Up arrow; onOptionsItemSelected maps it to back navigation, which leaves
            // the result as canceled.
            actionBar.setDefaultDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setSubtitle(getString(R.string.ActionBarSubtitle_WidgetWindow));
        }
        mAppWidgetEditHost = findViewById(R.id.editHost);
        mAppWidgetEditMac = findViewById(R.id.editMac);
        mAppWidgetEditIp = findViewById(R.id.editIp);
        mAppWidgetEditPort = findViewById(R.id.editPort);

        textfieldHost = findViewById(R.id.textfield_editHost);
        textfieldMac = findViewById(R.id.textfield_editMac);
        textfieldIp = findViewById(R.id.textfield_editIp);
        textfieldPort = findViewById(R.id.textfield_editPort);

        findViewById(R.id.add_button).setOnClickListener(this);
        findViewById(R.id.widgetconfig_testbuttonid).setOnClickListener(this);
        findViewById(R.id.widgetconfig_cancelbuttonid).setOnClickListener(this);

        // The saved-items list fills before the extras are read, so edit-mode values set below
        // overwrite nothing the list chose.
        InitSpinner();

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A missing id extra gives INVALID_APPWIDGET_ID, which the check below turns into an
            // immediate finish.
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            MyDebug.Log_d("___Wol_click__", "Extras OK - " + mAppWidgetId);
            // The defaults are -1 for position and 0 for extraparam, so an absent "extraparam"
            // means a new entry.
            retPosition = extras.getInt("position", -1);
            extraparam = extras.getInt("extraparam", 0);
            if (extraparam == 1) {
                Button btn = findViewById(R.id.add_button);
                btn.setText(getString(R.string.update_widget));
                mAppWidgetEditHost.setText(extras.getString("host"));
                mAppWidgetEditMac.setText(extras.getString("mac"));
                mAppWidgetEditIp.setText(extras.getString("ip"));
                mAppWidgetEditPort.setText(extras.getString("port"));
            } else {
                // For a new entry, the IP field is prefilled with the broadcast address derived
                // from the device's local address when Utils.GetIPlocalorwan accepts it. The port
                // is set to 9, the usual Wake-on-LAN port.
                String myIPadd = Utils.getLocalIpAddress();
                if (Utils.GetIPlocalorwan(myIPadd))
                    mAppWidgetEditIp.setText(Utils.GetBroadcastIPaddress(myIPadd));
                mAppWidgetEditPort.setText("9");
            }
        }

        // If they gave us an intent without the widget id, just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // Closes the screen with the RESULT_CANCELED set above, so the host drops the widget
            // placement.
            finish();
            MyDebug.Log_d("______Widget Config Window____", "WidgetID is Invalid, so we forced to close this activity.");
            return;
        }

        AppWidgetManager mgr = AppWidgetManager.getInstance(getApplicationContext());
        // Returns null when the id is not bound to any provider, for example after the widget was
        // removed; the screen then closes as canceled.
        AppWidgetProviderInfo awi = mgr.getAppWidgetInfo(mAppWidgetId);
        if (awi == null) {
            finish();
            MyDebug.Log_d("______Widget Config Window____", "awm is null, so we forced to close this activity -" + " " + mAppWidgetId + " mgr = " + mgr);
            return;
        }
        // The provider's class name decides widgetType, which later selects the update routine;
        // the comparison ignores case.
        String widget_name = awi.provider.getClassName();
        if (widget_name.equalsIgnoreCase("it.zenreno.wakeonlanutility.WidgetSmall")) {
            widgetType = 0; // Small Widget
        } else if (widget_name.equalsIgnoreCase("it.zenreno.wakeonlanutility.Widget")) {
            widgetType = 1; // Medium Widget
        } else if (widget_name.equalsIgnoreCase("it.zenreno.wakeonlanutility.WidgetLarge")) {
            widgetType = 2; // Large Widget
        } else if (widget_name.equalsIgnoreCase("it.zenreno.wakeonlanutility.WidgetMedAlt")) {
            widgetType = 3; // Medium Alt.Widget
        } else if (widget_name.equalsIgnoreCase("it.zenreno.wakeonlanutility.WidgetLayoutGrid")) {
            widgetType = 4; // Grid Widget
        }
        MyDebug.Log_d("__WidgetConfig___", widget_name);
        MyDebug.Log_d("__WidgetConfig___", String.valueOf(widgetType));

        // Done after the id checks, so the lookup icons are wired only when the screen stays open.
        AddCrossButtonMACAddress(mAppWidgetEditMac);
        AddCrossButtonIPAddress(mAppWidgetEditIp);
    }

    @Override
    @SuppressLint("AlwaysShowAction")
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflates the help entry; the loop then forces every item into the action bar instead of
        // the overflow menu.
        getMenuInflater().inflate(R.menu.widget_config_menu, menu);
        // Set all icons always visible
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        int id = item.getItemId();
        // Up is routed to onBackPressed so it behaves like the back button and keeps the canceled
        // result; the help item opens the help text in a web view dialog.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.widgethelpbutton) {
            new WebviewDialog().performAlertDialogMessageWebview(this, getString(R.string.AddChangeItemsWindow), getString(R.string.ActionBarSubtitle_WidgetWindow));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the saved items into a new adapter. Only when at least one item exists is it attached
     * to the list, with a click handler that copies the chosen item's four fields into the edit
     * boxes, and the list is resized. With no items the list keeps no adapter.
     */
    private void InitSpinner() {

        widgetAdapter = new WidgetSpinnerAdapter(this);
        widgetAdapter.getAllItemsfromDB(this);
        if (WidgetSpinnerAdapter.getWolCount() > 0) {
            ListView wol_list = findViewById(R.id.wol_listview);
            wol_list.setAdapter(widgetAdapter);

            wol_list.setOnItemClickListener((parent, view, position, id) -> {
                WolDataModel selectedItem = (WolDataModel) widgetAdapter.getItem(position);

                mAppWidgetEditHost.setText(selectedItem.getHost());
                mAppWidgetEditMac.setText(selectedItem.getMac());
                mAppWidgetEditIp.setText(selectedItem.getIP());
                mAppWidgetEditPort.setText(selectedItem.getPort());
            });
            resizeListView();
        }
    }

    /**
     * Posted to the coordinator so it runs after layout, when on-screen positions and heights are
     * known. It sizes the list to fit its rows or the space left above the coordinator's bottom.
     * Example with rows of 100 px and a 2 px divider: 4 rows need 406 px, and with the list top at
     * y=300 and the bottom at 1000 the height becomes 406. With 10 rows (1018 px) it becomes 700,
     * the remaining space. With the top at 950 only 50 px remain, 50/100 gives 0 rows, so the
     * height falls back to 500.
     */
    private void resizeListView() {
        CoordinatorLayout coordinatorLayout = findViewById(R.id.CoordinatorLayoutWidgetConfig);
        ListView wol_list = findViewById(R.id.wol_listview);
        if (coordinatorLayout != null && wol_list != null) {
            coordinatorLayout.post(() -> {
                final int myCount = widgetAdapter.getCount();
                int totalHeight = 0;
                int child_Height = 0;
                for (int i = 0; i < myCount; i++) {
                    // Each row view is built fresh without a recycled view, only to be measured.
                    View listItem = widgetAdapter.getView(i, null, wol_list);
                    if (listItem != null) {
                        // Zero specs are UNSPECIFIED in both directions, so each row reports its
                        // natural height.
                        listItem.measure(0, 0);
                        // Keeps the last measured row's height, which the fallback cases use as
                        // the height of every row.
                        child_Height = listItem.getMeasuredHeight();
                        totalHeight += listItem.getMeasuredHeight();
                    }
                }
                int divider = wol_list.getDividerHeight();
                // There is one divider between each pair of rows, so n rows add n-1 divider
                // heights.
                int total_real_Height = totalHeight + divider * (myCount - 1);
                MyDebug.Log_d("Total height of listItems", String.valueOf(total_real_Height));
                MyDebug.Log_d("Height of single listItem", String.valueOf(child_Height));
                ViewGroup.LayoutParams params = wol_list.getLayoutParams();
                MyDebug.Log_d("listview params", "width = " + params.width + " - height = " + params.height);
                MyDebug.Log_d("coordinatorLayout", "width = " + coordinatorLayout.getWidth() + " - height = " + coordinatorLayout.getHeight());
                int base_screen[] = new int[2];
                // The same array is reused: first the coordinator's window position, then the
                // list's.
                coordinatorLayout.getLocationInWindow(base_screen);
                MyDebug.Log_d("coordinatorLayout", "x = " + base_screen[0] + " - y = " + base_screen[1]);
                // Bottom edge of the coordinator in window coordinates, the limit the list may
                // extend to.
                int coordend = base_screen[1] + coordinatorLayout.getHeight();
                wol_list.getLocationInWindow(base_screen);
                MyDebug.Log_d("locListView", "x = " + base_screen[0] + " - y = " + base_screen[1]);
                // Space from the list's top down to the coordinator's bottom.
                int real_frame_Hight = coordend - base_screen[1];
                if (base_screen[1] + total_real_Height < coordend) {
                    params.height = total_real_Height;
                    MyDebug.Log_d("listview params (NEW_1)", "width = " + params.width + " - height = " + params.height);
                } else if (base_screen[1] + child_Height < coordend) {
                    params.height = coordend - base_screen[1];
                    MyDebug.Log_d("listview params (NEW_2)", "width = " + params.width + " - height = " + params.height);
                } else {
                    // Integer division rounds down to whole rows that fit in the remaining frame.
                    int max_items = real_frame_Hight / child_Height;
                    if (max_items >= 1) {
                        params.height = max_items * child_Height;
                        MyDebug.Log_d("listview params (NEW_3)", "width = " + params.width + " - height = " + params.height);
                    } else {
                        params.height = 5 * child_Height;
                        MyDebug.Log_d("listview params (NEW_4)", "width = " + params.width + " - height = " + params.height);
                    }
                }
                wol_list.setLayoutParams(params);
            });
        }
    }

    /**
     * Strips everything but letters and digits, then requires exactly 12 remaining characters;
     * only that length decides. It returns 1 for an error and 0 for OK. Example:
     * "AA:BB:CC:DD:EE:FF" leaves 12 and returns 0, while "AA-BB-CC" leaves 6 and returns 1.
     */
    private int validateMacAddress(String mac) {
        mac = mac.replaceAll("[^a-zA-Z0-9]", "");
        return mac.length() != 12 ? 1 : 0;
    } // end validateMacAddress

    /**
     * Checks host, MAC, IP and port in that order and stops at the first failure, putting the
     * error on that field's layout. A field whose Editable is null is skipped, and it returns true
     * only if no check fails.
     */
    private boolean validateEditBoxes() {
        String host;
        Editable buf = mAppWidgetEditHost.getText(); // Host editbox
        if (buf != null) {
            host = buf.toString();
            if (host.length() == 0) {
                textfieldHost.setError(getString(R.string.add_item_host_null));
                return false;
            }
        }
        String mac;
        buf = mAppWidgetEditMac.getText(); // Mac editbox
        if (buf != null) {
            mac = buf.toString();
            if (mac.length() == 0) {
                textfieldMac.setError(getString(R.string.add_item_mac_null));
                return false;
            }

            // A badly formed MAC gets both a snackbar and the field error, while an empty field
            // gets only the field error.
            if (validateMacAddress(mac) == 1) { // Error on MAC address
                DisplayMessage(getString(R.string.add_item_mac_wrong_dialog));
                textfieldMac.setError(getString(R.string.add_item_mac_wrong));
                return false;
            }
        }
        buf = mAppWidgetEditIp.getText(); // IP Address editbox
        if (buf != null) {
            String ip = buf.toString();
            if (ip.length() == 0) {
                textfieldIp.setError(getString(R.string.add_item_ip_null));
                return false;
            }
        }
        String port;
        buf = mAppWidgetEditPort.getText(); // Port editbox
        if (buf != null) {
            port = buf.toString();
            if (port.length() == 0) {
                textfieldPort.setError(getString(R.string.add_item_port_null));
                return false;
            }
            int port_number;
            try {
                // Example: "9" passes, while "0", "70000" and "abc" (mapped to MAX_VALUE) all fail
                // the range check below.
                port_number = Integer.parseInt(port);
            } catch (NumberFormatException e) {
                // Unparsable values are reported as an invalid port
                port_number = Integer.MAX_VALUE;
            }
            // The bounds match the 16-bit range of UDP ports.
            if (port_number < 1 || port_number > 65535) {
                DisplayMessage(getString(R.string.add_item_port_valid));
                textfieldPort.setError(getString(R.string.add_item_port_wrong));
                return false;
            }
        }
        return true;
    } // end validateEditBoxes

    /**
     * Cancel finishes without setting a new result, so the RESULT_CANCELED from onCreate stands.
     * Test and confirm both run validation first, and nothing happens when it fails.
     */
    @Override
    public void onClick(View v) {
        int buttonid = v.getId();
        if (buttonid == R.id.widgetconfig_cancelbuttonid) {
            finish();
            return;
        }
        if (validateEditBoxes()) {
            if (buttonid == R.id.widgetconfig_testbuttonid) {
                Editable buf = mAppWidgetEditMac.getText(); // Mac editbox
                String mac = null;
                if (buf != null) {
                    mac = buf.toString();
                }
                buf = mAppWidgetEditIp.getText(); // IP Address editbox
                String ip = null;
                if (buf != null) {
                    ip = buf.toString();
                }
                buf = mAppWidgetEditPort.getText(); // Port editbox
                String port = null;
                if (buf != null) {
                    port = buf.toString();
                }
                MyDebug.Log_d("____test button___", mac + " - " + ip + " - " + port);
                if (mac != null && ip != null && port != null) {
                    // Test sends a magic packet through a background task using the current
                    // fields, without saving anything or changing the result.
                    Utils.MagicPacketParams pars = new Utils.MagicPacketParams(mac, ip, port, configactivity);
                    Utils.SendPacketMessageTask test_wol = new Utils.SendPacketMessageTask();
                    test_wol.execute(pars);
                }
            } else { // button id is for OK


                // Re-checks the binding at confirm time, because the widget may have been removed
                // while the screen was open.
                AppWidgetManager awm = AppWidgetManager.getInstance(getApplicationContext());
                AppWidgetProviderInfo awi = awm.getAppWidgetInfo(mAppWidgetId);
                if (awi == null) {
                    MyDebug.Log_d("______Widget Config Window____", "OnClick: awm is null, so we forced to close this activity -" + " " + mAppWidgetId + " mgr = " + awm);
                    finish();
                    return;
                }
                // The grid widget stores nothing here. The four fields plus position and
                // extraparam go back to the caller in the result intent, and the screen finishes
                // only when all four texts are non-null.
                if (widgetType == 4) // Widget Grid
                {
                    MyDebug.Log_d("______Widget Exit Button____", "Grid Widget  - " + String.valueOf(mAppWidgetId));
                    Editable buf = mAppWidgetEditHost.getText(); // Host editbox
                    String host = null;
                    if (buf != null) {
                        host = buf.toString();
                    }
                    buf = mAppWidgetEditMac.getText(); // Mac editbox
                    String mac = null;
                    if (buf != null) {
                        mac = buf.toString();
                    }
                    buf = mAppWidgetEditIp.getText(); // IP Address editbox
                    String ip = null;
                    if (buf != null) {
                        ip = buf.toString();
                    }
                    buf = mAppWidgetEditPort.getText(); // Port editbox
                    String port = null;
                    if (buf != null) {
                        port = buf.toString();
                    }
                    if (host != null && mac != null && ip != null && port != null) {

                        Intent ret = new Intent();
                        Bundle data = new Bundle();
                        data.putString("host", host);
                        data.putString("mac", mac);
                        data.putString("ip", ip);
                        data.putString("port", port);
                        data.putInt("position", retPosition);
                        data.putInt("extraparam", extraparam);
                        ret.putExtras(data);  // Add this Bundle to "Intent"
                        setResult(RESULT_OK, ret);
                        finish();
                    }
                    return;
                }

                // The "wol" marker is the bare key whose presence loadTitlePrefArray checks before
                // reading the fields.
                saveTitlePref(WidgetConfigureActivity.this, mAppWidgetId, "wol");

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
                // Type 4 returned above; for -1 or an unmatched provider no widget is redrawn, but
                // the result is still set to OK.
                if (widgetType == 0) {
                    WidgetSmall.updateAppWidget(this, appWidgetManager, mAppWidgetId);
                } else if (widgetType == 1) {
                    Widget.updateAppWidget(this, appWidgetManager, mAppWidgetId);
                } else if (widgetType == 2) {
                    WidgetLarge.updateAppWidget(this, appWidgetManager, mAppWidgetId);
                } else if (widgetType == 3) {
                    WidgetMedAlt.updateAppWidget(this, appWidgetManager, mAppWidgetId);
                }

                // Make sure we pass back the original appWidgetId
                Intent resultValue = new Intent();
                // The host expects the same widget id back with RESULT_OK to keep the placed
                // widget.
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                setResult(RESULT_OK, resultValue);
                // Erases the list screen's cached array so it reloads and shows the new or changed
                // widget.
                if (ListWidgetActivity.activityState) {
                    if (ListWidgetActivity.widgetAdapter != null) {
                        ListWidgetActivity.widgetAdapter.EraseWidgetListArray();
                    }
                }
                finish();
            }
        }
    } // end onClick

    /**
     * Tapping the MAC field's start icon starts a vendor lookup once at least six letters or
     * digits are present, enough for the three-byte vendor prefix. The raw text, separators
     * included, is what gets sent.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void AddCrossButtonMACAddress(EditText editmac) {
        if (textfieldMac != null) {
            textfieldMac.setStartIconOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyDebug.Log_d("__onClick__", String.valueOf(v));
                    String macadd = String.valueOf(editmac.getText());
                    String macDigits = macadd.replaceAll("[^a-zA-Z0-9]", "");

                    if (macDigits.length() > 5) { // if is at least 6 digit
                        GetMACaddressURL(macadd);
                    }
                }
            });
        }
    }

    /**
     * Tapping the IP field's start icon starts a reachability check for any non-empty text.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void AddCrossButtonIPAddress(EditText editip) {
        if (textfieldIp != null) {
            textfieldIp.setStartIconOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyDebug.Log_d("__onClick__", String.valueOf(v));
                    String ipadd = String.valueOf(editip.getText());

                    if (ipadd.length() > 0) { // if not empty
                        GetIPaddressURL(ipadd);
                    }
                }
            });
        }
    }

    private void GetIPaddressURL(String myipaddress) {
        final SendIPaddress sendipaddress = new SendIPaddress();
        sendipaddress.execute(myipaddress);
    }

    @SuppressLint("StaticFieldLeak")
    public class SendIPaddress extends AdvancedAsyncTask<String, Void, Boolean> {
        public boolean pingresult = false;
        public String IPstring;

        @Override
        public Boolean doInBackground(String... params) {
            // Kept in a field so the result message can name the address that was checked.
            IPstring = params[0];
            String ipValue = params[0];
            try {
                final InetAddress inet = InetAddress.getByName(ipValue);
                if (inet.isReachable(2000))
                    pingresult = true;
                else
                    pingresult = false;
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return pingresult;
        }

        @Override
        @SuppressLint("StringFormatMatches")
        public void onPostExecute(Boolean pingres) {
            String text;

            // Three outcomes: reachable; unreachable while the device has a network connection; or
            // no connection at all, in which case the address is not named.
            if (pingres) // Everything OK
            {
                text = configactivity.getString(R.string.ipaddressfound, IPstring);
            } else {
                if (Utils.checkNetworkConnection(configactivity)) {
                    text = configactivity.getString(R.string.ipaddressnotfound, IPstring);

                } else {
                    text = configactivity.getString(R.string.ipadrressnonetconn);
                }
            }
            DisplayMessage(text);
        }
    }

    private void GetMACaddressURL(String mymacaddress) {
        final WidgetConfigureActivity.SendMACaddress sendmacaddress = new WidgetConfigureActivity.SendMACaddress();
        sendmacaddress.execute(mymacaddress);
    }

    @SuppressLint("StaticFieldLeak")
    public class SendMACaddress extends AdvancedAsyncTask<String, Void, Boolean> {
        public String MACvendorstring;
        public String URLresponse;
        public String MACstring;

        @Override
        public Boolean doInBackground(String... params) {
            MACstring = params[0];
            // The MAC text is appended as typed, so any separators are part of the request path.
            String getmacvendor = "https://api.macvendors.com/" + params[0];
            try {
                URL url = new URL(getmacvendor);
                HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
                con.setConnectTimeout(1000);
                int statusCode = con.getResponseCode();
                if (statusCode == HttpURLConnection.HTTP_OK) {

                    try {
                        BufferedInputStream in = new BufferedInputStream(con.getInputStream());
                        BufferedReader r = new BufferedReader(new InputStreamReader(in));
                        StringBuilder total = new StringBuilder();
                        String line;
                        while ((line = r.readLine()) != null) {
                            total.append(line).append('\n');
                        }
                        MACvendorstring = String.valueOf(total);

                        return true;

                    } finally {
                        // The finally runs even on the return true above, so the connection is
                        // closed after the body is read.
                        con.disconnect();
                    }
                } else URLresponse = con.getResponseMessage();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        @SuppressLint({"StringFormatMatches", "StringFormatInvalid"})
        public void onPostExecute(Boolean vendorres) {
            String text;

            // Success shows the MAC and vendor text; otherwise the message shows the MAC and
            // server response when a connection exists, or a no-network message.
            if (vendorres) // Everything OK
            {
                text = configactivity.getString(R.string.macaddressfound, MACstring, MACvendorstring);
            } else {
                if (Utils.checkNetworkConnection(configactivity)) {
                    text = configactivity.getString(R.string.macaddressnotfound, MACstring, URLresponse);

                } else {
                    text = configactivity.getString(R.string.macadrressnonetconn);
                }
            }
            DisplayMessage(text);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so that deleteTitlePref no longer tries to finish this destroyed instance.
        activityState = false;
    }
}
