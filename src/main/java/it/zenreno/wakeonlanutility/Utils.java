/*
 * Collects static helpers used across the app: dialog, snackbar and toast messages; reading and
 * writing settings in the default shared preferences and in two named preference files; theme
 * selection; IPv4 string handling; bitmap drawing; and CSV import and export of host entries.
 * Several nested task classes derived from AdvancedAsyncTask send magic packets through
 * CustomWolAdapter.SendMagicPacket, count an empty returned string as success, and report the
 * outcome in a toast. The preference getters clamp or default out-of-range values, so callers see
 * only values in the ranges the code expects. The send-all task shares state with MainActivity and
 * CustomWolAdapter through their static progress dialog, item list and context.
 */
package it.zenreno.wakeonlanutility;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Holds only static members and nested static classes; nothing in this file creates a Utils
 * instance, so callers reach every helper through the class name.
 */
@SuppressLint("StringFormatInvalid")
public class Utils {

    /**
     * Name of the private preference file that holds per-widget details; settingsButtonListener
     * and updateWidgetPictureAndButtonListener read it with keys built from PREF_PREFIX_KEY.
     */
    public final static String PREFS_NAME                          = "widget_list";
    /**
     * Key prefix for widget entries: field 0 is stored under prefix plus widget id, and fields 1
     * to 4 under prefix plus id plus "_" plus the index, so widget 7's MAC is read from
     * appwidget_7_2.
     */
    public final static String PREF_PREFIX_KEY                     = "appwidget_";
    /**
     * Static flag written by the Yes and No buttons of DisplayYesNoMessage; because it is static,
     * every dialog that method opens writes the same field.
     */
    public static boolean      messageResult;
    /**
     * Request code passed to requestPermissions in checkFileAccessPermission, so the activity's
     * permission result callback can tell this request apart from others.
     */
    public static final int    REQUEST_STORAGE_PERMISSION          = 255;
    /**
     * Separate preference file and key used only by the intro-page flag getter and setter;
     * ResetAllOptions clears the default preferences and so leaves this file untouched.
     */
    public final static String FIRSTRUN_PREFS_NAME                 = "first_run";
    public final static String FIRSTRUN_PREFS_KEY                  = "first_run";

    /**
     * Input filter for numeric text fields that refuses any edit whose resulting whole text would
     * fall outside the inclusive range between min and max, whichever of the two is larger.
     */
    public static class InputFilterMinMax implements InputFilter {

        public final int min;
        public final int max;

        public InputFilterMinMax(final int min, final int max) {
            this.min = min;
            this.max = max;
        }

        /**
         * Parses both bounds from strings; a bound that is not a valid int makes the constructor
         * throw NumberFormatException.
         */
        public InputFilterMinMax(final String min, final String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        /**
         * Returns null to accept the edit or "" to drop the inserted text. Because the whole
         * resulting field is checked, a partial entry below min is refused too: with range 10 to
         * 99, typing "5" into an empty field tests 5 and is dropped.
         */
        @Override
        public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {

            try {
                // The candidate value is the text as it would be after the edit: dest with the range
                // dstart-dend replaced by the inserted text. Example: dest "12", typing "3" at the
                // start tests 312 against the range.
                final int input = Integer.parseInt(dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length()));
                // A null return tells the framework to keep the edit exactly as typed.
                if (this.isInRange(this.min, this.max, input)) {
                    return null;
                }
            } catch (final NumberFormatException nfe) {
                // The parse failure is only logged; control then falls through to the rejecting
                // return below.
                nfe.printStackTrace();
            }
            // Returning an empty string drops the inserted text, including input that does not
            // parse, such as an empty candidate or one above the int range; the replaced range is
            // still removed.
            return "";
        }

        /**
         * Checks c against the inclusive range of a and b in either order: with a=10, b=1, c=5, b
         * > a is false, so the test becomes 5 >= 1 and 5 <= 10 and returns true.
         */
        private boolean isInRange(final int a, final int b, final int c) {
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }

    /**
     * Shows a cancelable information dialog with a single positive button and returns as soon as
     * the dialog is shown; title must not be null, since its length is read first.
     */
    public static void DisplayMessage(final Activity context, final String message, final String title) {
        // An empty title falls back to the application name
        String dialogtitle;
        if (title.length() == 0) {
            dialogtitle = context.getString(R.string.app_name);
        } else {
            dialogtitle = title;
        }
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setMessage(message).setCancelable(true).setTitle(dialogtitle).setPositiveButton(android.R.string.yes, (dialog, id) -> {
                    // The dialog closes itself
                })
                .setIcon(android.R.drawable.ic_dialog_info).create().show();
    }

    /**
     * Two-argument form that always passes the application name as the title.
     */
    public static void DisplayMessage(final Activity context, final String message) {
        Utils.DisplayMessage(context, message, context.getString(R.string.app_name));
    }

    /**
     * Shows a cancelable Yes/No alert whose buttons store the choice in the static messageResult
     * and then cancel the dialog.
     */
    public static boolean DisplayYesNoMessage(final Activity context, final String message, final String title) {
        // Resets the shared flag before the dialog appears, so a dialog dismissed with back or an
        // outside tap leaves it false.
        messageResult = false;
        final AlertDialog.Builder builder = new MaterialAlertDialogBuilder(context);
        builder.setMessage(message).setTitle(title).setCancelable(true).setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Yes", (dialog, id) -> {
                    messageResult = true;
                    dialog.cancel();
                }).setNegativeButton("No", (dialog, id) -> {
            messageResult = false;
            dialog.cancel();
        }).create().show();
        return messageResult;
    }

    /**
     * Shows a snackbar whose text may wrap over many lines and which closes when either its text
     * or its action button is tapped; resourceid must name a view present in the activity, which
     * displaySnackBarMultilinebyResource checks before calling.
     */
    public static void displaySnackBarMultiline(final Activity activity, final int resourceid, final String snackbartext) {

        // The duration is 60 ms per character of text, so a 50-character message stays up about
        // 3000 ms and longer messages stay proportionally longer.
        final Snackbar snackbar = Snackbar.make(activity.findViewById(resourceid), snackbartext, snackbartext.length() * 60);

        // Reaches into the snackbar's internal layout: the first child of the SnackbarLayout is
        // cast to SnackbarContentLayout, whose children are the message text and the action
        // button.
        final LinearLayout snackbarContentLayout = (SnackbarContentLayout) ((Snackbar.SnackbarLayout) snackbar.getView()).getChildAt(0);

        MyDebug.Log_d("___snackbarContentLayout___", String.valueOf(snackbarContentLayout.getChildCount()));

        TextView snackBarText = null;
        Button snackBarButton = null;

        final int count = snackbarContentLayout.getChildCount();
        // The last child that is a TextView but not a Button (Button is a TextView subclass)
        // becomes the message view.
        for (int i = 0; i < count; i++) {
            final View child = snackbarContentLayout.getChildAt(i);
            MyDebug.Log_d("___SNACKBAR CHILD TEXT___", "child = " + child + " -> i = " + i + " -> getId = " + child.getId());
            if ((child instanceof TextView) && !(child instanceof Button)) {
                snackBarText = (TextView) child;
            }
        }

        // Second pass picks the last Button child; the empty branch below skips the plain
        // TextViews already handled in the first pass.
        for (int i = 0; i < count; i++) {
            final View child = snackbarContentLayout.getChildAt(i);
            MyDebug.Log_d("___SNACKBAR CHILD BUTTON___", "child = " + child + " -> i = " + i);
            if ((child instanceof TextView) && !(child instanceof Button)) {
            } else {
                if (child instanceof Button) {
                    snackBarButton = (Button) child;
                }
            }
        }

        if (snackBarText != null) {
            MyDebug.Log_d("___TEXT SETMAXLINES___", String.valueOf(snackBarText));
            // Raises the line limit to 100 so long messages wrap instead of being cut after the
            // snackbar's default line count.
            snackBarText.setMaxLines(100);
            snackBarText.setPadding(0, 0, 0, 0);
            // Tapping the message text closes the snackbar before its timeout.
            snackBarText.setOnClickListener(view -> {
                MyDebug.Log_d("__snackbar text__click___", String.valueOf(view));
                snackbar.dismiss();
            });
        }

        if (snackBarButton != null) {
            MyDebug.Log_d("___BUTTON SETBACKGROUND___", String.valueOf(snackBarText));
            snackBarButton.setPadding(0, 0, 0, 0);
            // Tapping the action button closes the snackbar the same way.
            snackBarButton.setOnClickListener(view -> {
                MyDebug.Log_d("__snackbar button__click___", String.valueOf(view));
                snackbar.dismiss();
            });
        }

        snackbar.show();

    }

    /**
     * Falls back to a long toast when the anchor view is missing, because Snackbar.make needs a
     * non-null view to attach to.
     */
    public static void displaySnackBarMultilinebyResource(final Activity activity, final int resourceid, final int snackbarid) {

        if (activity.findViewById(resourceid) != null) {
            Utils.displaySnackBarMultiline(activity, resourceid, activity.getString(snackbarid));
        } else {
            Toast.makeText(activity, activity.getString(snackbarid), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Single-line snackbar with a string resource and LENGTH_LONG, using the same toast fallback
     * when the anchor view is missing.
     */
    public static void displaySnackBarbyResource(final Activity activity, final int resourceid, final int snackbarid) {

        final View layout = activity.findViewById(resourceid);
        if (layout != null) {

            Snackbar.make(layout, snackbarid, Snackbar.LENGTH_LONG).show();

        } else {
            Toast.makeText(activity, activity.getString(snackbarid), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same as displaySnackBarbyResource, but the text is given directly instead of as a resource
     * id.
     */
    public static void displaySnackBarbyString(final Activity activity, final int resourceid, final String text) {

        final View layout = activity.findViewById(resourceid);
        if (layout != null) {

            Snackbar.make(layout, text, Snackbar.LENGTH_LONG).show();

        } else {
            Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Converts the default display's pixel height to density-independent pixels as pixels /
     * densityDpi * 160, truncated; returns 0 for a null context or when no WindowManager is
     * available. Example: 1920 px at 480 dpi gives 4.0 * 160 = 640 dp.
     */
    public static int GetDeviceDPHeight(final Context context) {
        int heightDp = 0;
        if (context == null) {
            return heightDp;
        }
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            // The float cast keeps the fraction; integer division would turn 1920 / 420 into 4
            // instead of about 4.57, losing about 91 dp.
            final float dpHeight = displayMetrics.heightPixels / (float) displayMetrics.densityDpi;
            heightDp = (int) (dpHeight * 160.0f);
        }
        return heightDp;
    }

    /**
     * Width counterpart of GetDeviceDPHeight with the same formula and zero fallbacks: 1080 px at
     * 480 dpi gives 2.25 * 160 = 360 dp.
     */
    public static int GetDeviceDPWidth(final Context context) {
        int widthDp = 0;
        if (context == null) {
            return widthDp;
        }
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            final float dpWidth = displayMetrics.widthPixels / (float) displayMetrics.densityDpi;
            widthDp = (int) (dpWidth * 160.0f);
        }
        return widthDp;
    }

    public static String GetBroadcastIPaddress(final String ipadress) {
        return Utils.GetSubnetIPaddress(ipadress) + ".255";
    }

    public static String GetSubnetIPaddress(final String ipadress) {
        String netip = "";
        final StringTokenizer st = new StringTokenizer(ipadress, ".");
        if (st.countTokens() >= 3) {
            final String ipOne = st.nextToken();
            final String ipTwo = st.nextToken();
            final String ipThree = st.nextToken();
            netip = ipOne + "." + ipTwo + "." + ipThree;
        }
        return netip;
    }

    public static boolean GetIPlocalorwan(final String ipaddress) {
        boolean result = false;
        if (ipaddress != null) {

            final StringTokenizer st = new StringTokenizer(ipaddress, ".");
            if (st.countTokens() >= 3) {
                final String ipOne = st.nextToken();
                final String ipTwo = st.nextToken();
                // -1 marks a part that did not parse, and no range test below can match it.
                int iptwo = -1;
                int ipone = -1;

                try {
                    ipone = Integer.parseInt(ipOne);
                } catch (final NumberFormatException nfe) {
                }
                try {
                    iptwo = Integer.parseInt(ipTwo);
                } catch (final NumberFormatException nfe) {
                }

                // Private ranges: 10.x, 172.16-31.x, 192.168.x
                result = ipone == 10;
                // Only the first two parts are compared; the third is needed only to pass the
                // token count above.
                if ((ipone == 172) && ((iptwo >= 16) && (iptwo <= 31))) {
                    result = true;
                }
                if ((ipone == 192) && (iptwo == 168)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Counts the entries of the widget_grid_array string resource.
     */
    public static int getMaxSpinnerItems(final Context context) {
        return context.getResources().getStringArray(R.array.widget_grid_array).length;
    }

    /**
     * Returns the default value for a widget setting by option index: options 0 to 5 return fixed
     * ints, with 1 light grey and 3 to 5 opaque white; option 9 returns 10; any other index, such
     * as 6, returns 0.
     */
    public static int getDefaultWidgetValues(final int option) {
        int defaultvalue = 0;
        // Default Values
        switch (option) {
            case 0:
                defaultvalue = -15001319;
                break;
            case 1:
                defaultvalue = Color.LTGRAY;
                break;
            case 2:
                defaultvalue = 4210752;
                break;
            case 3:
                defaultvalue = Color.rgb(255, 255, 255);
                break;
            case 4:
                defaultvalue = Color.rgb(255, 255, 255);
                break;
            case 5:
                defaultvalue = Color.rgb(255, 255, 255);
                break;
            case 9:
                defaultvalue = 10;
                break;
        }
        return defaultvalue;
    }

    public static int getListWidgetSortOrder(final Context context) {
        // Get List Widget Sort Order, out of range values fall back to 0
        final int value = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(context.getString(R.string.list_widget_sort_order), 0);
        // The accepted range is 0 to 4 inclusive; a stored 7 or -1 reads as 0.
        return (value >= 0) && (value <= 4) ? value : 0;
    }

    /**
     * Whether IP addresses are masked in packet messages, false when never set;
     * SendPacketMessageTask reads this and the two following flags before building its toast.
     */
    public static boolean getPreferencePrivacyIPaddress(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.flag_privacy_hide_ipaddress), false);
    }

    /**
     * Whether MAC addresses are masked in packet messages, false when never set.
     */
    public static boolean getPreferencePrivacyMACaddress(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.flag_privacy_hide_macaddress), false);
    }

    /**
     * Whether port numbers are masked in packet messages, false when never set.
     */
    public static boolean getPreferencePrivacyPortNumber(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.flag_privacy_hide_portnumber), false);
    }

    /**
     * Tests one bit of value: 5 (binary 101) gives true for positions 0 and 2 and false for
     * position 1. The shift uses only the low five bits of position, so position 32 tests bit 0.
     */
    public static boolean getBitBooleanValue(final int value, final int position) {
        return (value & (1 << position)) != 0;
    }

    /**
     * False unless set; setPreferenceFolderWindow removes the key instead of storing false, so an
     * absent key is the normal off state.
     */
    public static boolean getPreferenceFolderWindow(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context
                .getString(R.string.flag_folder_window), false);
    }

    /**
     * A stored flag always wins; without one, the default is true only when both the running
     * device and the app's target SDK are at API 30 or later.
     */
    public static boolean getPreferenceIOProcedure(final Context context) {
        boolean result = false;
        final SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(context);

        final int versionLevel = context.getApplicationContext().getApplicationInfo().targetSdkVersion;
        // Only Android 11
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                versionLevel >= Build.VERSION_CODES.R) {
            result = true;
        }

        return sharedpref.getBoolean(context
                .getString(R.string.flag_IO_Procedure), result);
    }

    /**
     * Scan timeout, 1000 when never set; setPreferenceScanIPAddressTimeout stores 1000 in place of
     * a negative value, so a stored value is never negative when written through it.
     */
    public static int getPreferenceScanIPAddressTimeout(final Activity context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(context.getString(R.string.flag_scanipaddress_timeout), 1000);
    }

    /**
     * Sort field in the range 0 to 4; a null context or an out-of-range stored value both give 0.
     */
    public static int getPreferenceSortItem(final Context context) {
        if (context != null) {
            final int value = PreferenceManager.getDefaultSharedPreferences(context)
                    .getInt(context.getString(R.string.flag_sort_item), 0);
            if ((value >= 0) && (value <= 4)) {
                return value;
            }
        }
        return 0;
    }

    /**
     * Sort order in the range 0 to 2, with the same fallbacks as getPreferenceSortItem.
     */
    public static int getPreferenceSortOrder(final Context context) {
        if (context != null) {
            final int value = PreferenceManager.getDefaultSharedPreferences(context)
                    .getInt(context.getString(R.string.flag_sort_order), 0);
            if ((value >= 0) && (value <= 2)) {
                return value;
            }
        }
        return 0;
    }

    /**
     * Returns the theme index 0 to 4 that SetBaseActivityTheme maps to a style pair; every path
     * below ends inside that range.
     */
    public static int getPreferenceTheme(final Activity context) {
        int theme = 0;
        final SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(context);

        // Get Theme Preferences -> 0 white, 1 dark, 2 whitedarkbar, 3 blackdarkbar, 4 whiteblack
        theme = sharedpref.getInt(context.getString(R.string.flag_app_maintheme), -1);
        // backward compatibility conversion
        if (theme == -1) {
            // When the int key is missing, the older boolean key decides: absent gives theme 2,
            // true gives 1 and false gives 0. The result is only read, never written back, so this
            // conversion repeats on every call until SetPreferenceTheme stores an int.
            final boolean testcontains = sharedpref.contains(context.getString(R.string.flag_theme_dark));
            MyDebug.Log_d("___OLD KEY___", String.valueOf(testcontains));
            if (!testcontains) {
                // First time theme
                theme = 2;
            } else {
                theme = sharedpref.getBoolean(context.getString(R.string.flag_theme_dark), true) ? 1 : 0;
            }
        } else if ((theme < 0) || (theme > 4)) {
            // A stored int outside 0 to 4, such as 9, is read as theme 2, the same default as a
            // first run.
            theme = 2;
        }

        return theme;
    }

    /**
     * Returns the saved folder path, or the external storage root when none is saved; that root is
     * itself an empty string when storage is not readable.
     */
    public static String getPrefPath(final Context context) {
        String currentpath = "";
        final SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(context);

        currentpath = sharedpref.getString(context.getString(R.string.flag_current_path), "");

        if (currentpath != null) {
            if (currentpath.length() == 0) {
                currentpath = Utils.getStoreFullPath();
            }
        }
        return currentpath;
    }

    /**
     * On API 23 and later, asks for both storage permissions when either one is missing; the
     * answer arrives later through the activity's permission callback with
     * REQUEST_STORAGE_PERMISSION. Below API 23 permissions are granted at install, so nothing is
     * asked.
     */
    public static void checkFileAccessPermission(final Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final int writePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            final int readPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            if ((readPermission != PackageManager.PERMISSION_GRANTED) ||
                    (writePermission != PackageManager.PERMISSION_GRANTED)) {
                // Request permission from the user
                ActivityCompat.requestPermissions(context,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_STORAGE_PERMISSION);
            }
        }
    }

    /**
     * Same check as checkFileAccessPermission without prompting: true when both permissions are
     * held or the device is below API 23, false otherwise.
     */
    public static boolean checkFileAccessStatus(final Activity context) {
        // Check File Access Permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final int writePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            final int readPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            if ((readPermission != PackageManager.PERMISSION_GRANTED) ||
                    (writePermission != PackageManager.PERMISSION_GRANTED)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Absolute path of the external storage root, or an empty string when storage is neither
     * mounted nor mounted read-only.
     */
    public static String getStoreFullPath() {
        final StringBuilder sb = new StringBuilder();
        if (isSdReadable()) {
            sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        return sb.toString();
    }

    /**
     * True when external storage is mounted read-write or read-only; any exception from the state
     * query is logged and reported as false.
     */
    public static boolean isSdReadable() {

        boolean isSDSupportedDevice = false;
        try {

            final String state = Environment.getExternalStorageState();

            isSDSupportedDevice = Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
        } catch (final Exception e) {
            if (e.getMessage() != null) {
                MyDebug.Log_e("____isSdReadable____", e.getMessage());
            }
        }
        return isSDSupportedDevice;
    }

    /**
     * True only when an active network exists and reports itself connected; it does not test
     * whether any particular host can be reached.
     */
    public static boolean checkNetworkConnection(final Context context) {
        // Check if Internet present
        final ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = null;
        if (connectMgr != null) {
            netInfo = connectMgr.getActiveNetworkInfo();
        }
        return (netInfo != null) && netInfo.isConnected();

    }

    public static String getCensoredMACaddress(final String value) {
        return value.replaceAll("[0-9a-zA-Z]", "x");
    }

    /**
     * Alpha channel from the top 8 bits of an ARGB int. Shift binds before &, so this is (c >> 24)
     * & 0xFF; the mask drops the sign bits that >> copies in, so 0xFF000000 gives 255 rather than
     * -1.
     */
    public static int getColorAlphaValuefromInteger(final int c) {
        return c >> 24 & 0xFF;
    }

    /**
     * Red channel from bits 16 to 23: 0x80FF4020 gives 0xFF, that is 255.
     */
    public static int getColorREDValuefromInteger(final int c) {
        return c >> 16 & 0xFF;
    }

    /**
     * Green channel from bits 8 to 15: 0x80FF4020 gives 0x40, that is 64.
     */
    public static int getColorGREENValuefromInteger(final int c) {
        return c >> 8 & 0xFF;
    }

    /**
     * Blue channel from the low 8 bits: 0x80FF4020 gives 0x20, that is 32.
     */
    public static int getColorBLUEValuefromInteger(final int c) {
        return c & 0xFF;
    }

    /**
     * Formats a millisecond epoch time with the default locale's short date and short time styles;
     * zero or a negative time gives the dashed placeholder instead.
     */
    public static String getCurrentDateFormat(final long timevalue) {
        if (timevalue > 0) {
            final Date netDate = new Date(timevalue);
            final DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
            return format.format(netDate);
        } else {
            return "-----------";
        }
    }

    /**
     * Resolves the current theme's textColorSecondary attribute into a colour int.
     */
    public static int getDefaultSecondaryTextColor(final Context context) {
        final int[] attrs = {android.R.attr.textColorSecondary};
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs);
        // Gray when the theme has no secondary text color
        final int color = typedArray.getColor(0, -8355712);
        // Recycling returns the TypedArray to the framework for reuse, so the colour has to be
        // read before this line.
        typedArray.recycle();
        return color;
    }

    /**
     * Example: givenNumber 5 (101), nPos 1 and toSet true give 7 (111); givenNumber 7, nPos 0 and
     * toSet false give 6 (110).
     */
    public static int setBitBooleanValue(final int givenNumber, final int nPos, final boolean toSet) {
        // Set or clear the bit at position nPos
        return toSet ? givenNumber | (1 << nPos) : givenNumber & (~(1 << nPos));
    }

    /**
     * Applies the style pair chosen by getPreferenceTheme: screenformattable picks the Compact
     * style of the pair, otherwise the plain one. Callers need to run it before setContentView,
     * since setTheme affects only views inflated afterwards.
     */
    public static void SetBaseActivityTheme(final Activity context, final boolean screenformattable) {
        int themecolor;
        int themetable;
        final int theme = getPreferenceTheme(context);
        themecolor = 0;
        themetable = 0;
        switch (theme) {
            case 0:
                themetable = R.style.AppTheme_White_Theme_Compact;
                themecolor = R.style.AppTheme_White_Theme;
                break;
            case 1:
                themetable = R.style.AppTheme_Dark_Theme_Compact;
                themecolor = R.style.AppTheme_Dark_Theme;
                break;
            case 2:
                themetable = R.style.AppTheme_WhiteDark_Theme_Compact;
                themecolor = R.style.AppTheme_WhiteDark_Theme;
                break;
            case 3:
                themetable = R.style.AppTheme_Black_Theme_Compact;
                themecolor = R.style.AppTheme_Black_Theme;
                break;
            case 4:
                themetable = R.style.AppTheme_WhiteBlack_Theme_Compact;
                themecolor = R.style.AppTheme_WhiteBlack_Theme;
                break;
            default:
                break;
        }
        // themetable stays 0 only for an index outside 0 to 4, which getPreferenceTheme does not
        // return; in that case the activity keeps its current theme.
        if (themetable != 0) {
            if (screenformattable) {
                context.setTheme(themetable);
            } else {
                context.setTheme(themecolor);
            }
        }
    }

    /**
     * Uses the plain style of the pair rather than the Compact one.
     */
    public static void SetActivityTheme(final Activity context) {
        Utils.SetBaseActivityTheme(context, false);
    }

    /**
     * Renders the play icon, tinted with a fixed colour, into a 96x96 bitmap and writes it as a
     * PNG into the app cache directory under a name made of test_ and a yyyyMMdd_HHmmss timestamp;
     * nothing is returned and errors are only logged.
     */
    public static void outputBitmapImage(final Context context) {
        Drawable drawable = null;
        Bitmap mutableBitmap = null;
        Bitmap scaledBitmap = null;
        drawable = ContextCompat.getDrawable(context,
                R.drawable.ic_baseline_media_play);
        if (drawable != null) {
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, Color.parseColor("#FFA000"));
            // Create a blank bitmap and scale it to 96x96
            final int width = drawable.getIntrinsicWidth();
            final int height = drawable.getIntrinsicHeight();
            mutableBitmap = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
            // Drawing happens on this 96x96 scaled copy; setBounds below stretches the drawable to
            // fill all of it.
            scaledBitmap = Bitmap.createScaledBitmap(mutableBitmap, 96, 96, true);

            final Canvas canvas = new Canvas(scaledBitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        if (scaledBitmap != null) {
            final String cachePath = context.getCacheDir() + "";
            final SimpleDateFormat fileNameDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            final Date resultdate = new Date();
            final File pngFile = new File(cachePath + "/test_" + fileNameDateFormat.format(resultdate) + ".png");
            MyDebug.Log_d("_____PNG FILE______", String.valueOf(pngFile));

            FileOutputStream out = null;

            try {
                out = new FileOutputStream(pngFile);
                // The quality value 100 has no effect for PNG, which is lossless.
                scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();

            } catch (final FileNotFoundException e1) {
                // The file could not be opened, so out is still null here and no close is
                // attempted.
                e1.printStackTrace();
            } catch (final IOException e1) {
                e1.printStackTrace();
                // The flush or the close above failed: the stream is closed here instead
                try {
                    out.close();
                } catch (final IOException e2) {
                    e2.printStackTrace();
                }
            }
        }

    }

    /**
     * Removes every key from the default preferences, covering theme, sort, privacy, path, folder
     * window and timeout settings; apply writes asynchronously. The widget file and the first-run
     * file are separate and keep their values.
     */
    public static void ResetAllOptions(final Context context) {
        // Clear all default preferences
        final SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sharedpref.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * output the network ip address
     *
     * @return the first non-loopback IPv4 address, or null if none is found
     */
    public static String getLocalIpAddress() {
        String myIP = null;
        try {
            // Walks every interface and each of its addresses in the order the system reports them
            // and returns the first IPv4 address that is not loopback, so with several active
            // interfaces the result depends on that order.
            final Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                final NetworkInterface intf = en.nextElement();
                final Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    final InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        myIP = inetAddress.getHostAddress();
                        return myIP;
                    }
                }
            }
        } catch (final Exception ex) {
        }
        // Any exception while listing interfaces or addresses leaves myIP null, the same result as
        // finding no match.
        return myIP;
    }

    public static void openBrowser(final Context context, final String url) {
        String urlForBrowser = "";
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            urlForBrowser = "http://" + url;
        } else {
            urlForBrowser = url;
        }
        final Intent in = new Intent(Intent.ACTION_VIEW);
        in.setData(Uri.parse(urlForBrowser));
        // NEW_TASK lets a non-activity context, such as one from a widget, start the viewer;
        // together with CLEAR_TASK the target task is cleared before the page opens.
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(in);

    }

    /**
     * Starts TutorialActivity with the user_first_time extra set to false.
     */
    public static void runTutorial(final Context mycontext) {
        final Intent intent = new Intent(mycontext, TutorialActivity.class);
        intent.putExtra("user_first_time", false);
        mycontext.startActivity(intent);

    }

    /**
     * Imports host entries from CSV text into the list adapter held by MainActivity, one entry per
     * line, and returns an empty string on success or a localized error message. Below API 29 it
     * opens path and filename as a file; at 29 and later it opens fileUri through the content
     * resolver. Reading stops at the first line with a field count other than 3 or 4 or at the
     * first failed insert, and entries already added stay.
     */
    public static String readFileFromSDCard(final String path, final String filename, final Context context, final Uri fileUri, final boolean isAPI29orhigher) {
        String errorstring = "";
        FileInputStream fis = null;
        int itemcount = 0;

        try {
            // At API 29 and later the storage-state check is bypassed, because the content
            // resolver supplies the stream.
            if (isSdReadable() || isAPI29orhigher) {

                if (isAPI29orhigher == false) {
                    final String fullPath = Utils.getFileFullPath(path, filename);
                    final File file = new File(fullPath);
                    fis = new FileInputStream(file);
                } else {
                    final ContentResolver contentResolver = context.getContentResolver();
                    fis = (FileInputStream) contentResolver.openInputStream(fileUri);
                }

                if (fis != null) {
                    final InputStreamReader inputStreamReader = new InputStreamReader(fis);
                    final BufferedReader br = new BufferedReader(inputStreamReader);
                    // Entries are added straight into MainActivity's adapter; with no adapter
                    // nothing is read and the read error message is returned.
                    final CustomWolAdapter wolAdapter = MainActivity.getmycustomAdapter();
                    if (wolAdapter != null) {
                        String s;
                        while ((s = br.readLine()) != null) {
                            final ArrayList<String> list = new ArrayList<>(Arrays.asList(s.split(",")));
                            // CSV line: Host,MAC,IP[,Port]
                            final int size = list.size();
                            if ((size == 3) || (size == 4)) {

                                final int lengthhost = list.get(0).length();
                                final int lengthmac = list.get(1).length();
                                final int lengthip = list.get(2).length();

                                // Fields are cut to at most 200 characters for host and IP and 20
                                // for the MAC; a 25-character MAC keeps only its first 20.
                                final int checkhostlength = Math.min(200, lengthhost);
                                final int checkmaclength = Math.min(20, lengthmac);
                                final int checkiplength = Math.min(200, lengthip);

                                if (size == 3) {
                                    // Lines with an empty field are skipped
                                    if ((lengthhost > 0) && (lengthmac > 0) && (lengthip > 0)) {

                                        // Three-field lines get the port "9"; a negative result
                                        // from the adapter is reported as a database write failure
                                        // and ends the import.
                                        final long result = wolAdapter.AddToWolDataModelfromDB(list.get(0)
                                                        .substring(0, checkhostlength),
                                                list.get(1).substring(0, checkmaclength),
                                                list.get(2).substring(0, checkiplength), "9");
                                        if (result >= 0) {
                                            itemcount++;
                                        } else {
                                            errorstring = context.getString(R.string.csvfile_cannotwriteondatabase);
                                            break;
                                        }

                                    }
                                } else {
                                    final int lengthport = list.get(3).length();
                                    // The port keeps at most its first 6 characters, so "1234567"
                                    // becomes "123456".
                                    final int checkportlength = Math.min(6, lengthport);
                                    if ((lengthhost > 0) && (lengthmac > 0) && (lengthip > 0) && (lengthport > 0)) {

                                        final long result = wolAdapter.AddToWolDataModelfromDB(list.get(0)
                                                        .substring(0, checkhostlength),
                                                list.get(1).substring(0, checkmaclength),
                                                list.get(2).substring(0, checkiplength),
                                                list.get(3).substring(0, checkportlength));
                                        if (result >= 0) {
                                            itemcount++;
                                        } else {
                                            errorstring = context.getString(R.string.csvfile_cannotwriteondatabase);
                                            break;
                                        }

                                    }
                                }
                            } else {
                                // A wrong field count ends the import: with nothing imported yet
                                // the source is reported as not a CSV, otherwise as an incomplete
                                // one. A blank line splits into one field and also stops the
                                // import here.
                                errorstring = itemcount == 0 ? context.getString(R.string.csvfile_isnotacsvfile)
                                        : context.getString(R.string.csvfile_isnotafullcsvfile);
                                break;
                            }
                        }
                    } else {
                        errorstring = context.getString(R.string.csvfile_filecannotread);
                    }
                    // The finally block closes the stream again; a second close of a
                    // FileInputStream has no further effect.
                    fis.close();
                }

            }
        } catch (final FileNotFoundException e) {
            errorstring = context.getString(R.string.csvfile_filenotfound);
        } catch (final IOException e) {
            errorstring = context.getString(R.string.csvfile_filecannotread);
        } finally {
            // Also closes the stream when a read error skipped the close above
            if (fis != null) {
                try {
                    fis.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Finishing with no error and no imported entry, as with an empty source, one where every
        // line had an empty field, or unreadable storage below API 29, is also reported as not a
        // CSV.
        if ((errorstring.length() == 0) && (itemcount == 0)) {
            errorstring = context.getString(R.string.csvfile_isnotacsvfile);
        }

        return errorstring;
    }

    /**
     * Opens a chooser of apps that handle mailto links, addressed to a fixed contact address;
     * ACTION_SENDTO with mailto data limits the choice to mail handlers.
     */
    public static void sendEmail(final Context context) {
        final Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
        intent.setData(Uri.parse("mailto:contact@example.com"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            // When no app can handle the intent the exception is only logged and nothing is shown.
            context.startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (final android.content.ActivityNotFoundException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Sends one magic packet and reports the outcome as a toast: doInBackground records the target
     * and the error string, and onPostExecute builds the message from them.
     */
    public static class SendPacketMessageTask extends AdvancedAsyncTask<MagicPacketParams, Void, Boolean> {

        public String mac;
        public String ip;
        public String port;
        @SuppressLint("StaticFieldLeak")
        public Context context;
        public String returnError;

        public SendPacketMessageTask() {
        }

        /**
         * Only args[0] is read; any further parameters are ignored.
         */
        @Override
        public Boolean doInBackground(final MagicPacketParams... args) {
            // The packet details are kept in this task's own fields for the result message.
            mac = args[0].mac;
            ip = args[0].ip;
            port = args[0].port;
            context = args[0].context;
            boolean result = false;
            // An empty string is the only success value; null or non-empty text leaves result
            // false, and non-empty text is later shown as the reason.
            returnError = CustomWolAdapter.SendMagicPacket(mac, ip, port);
            if (returnError != null) {
                if (returnError.length() == 0) {
                    result = true;
                }
            }
            return result;
        }

        /**
         * Builds the toast from the fields saved in doInBackground, masking MAC, IP and port
         * independently according to the three privacy preferences.
         */
        @SuppressLint({"StringFormatMatches", "StringFormatInvalid"})
        @Override
        public void onPostExecute(final Boolean result) {
            boolean privacy_ipaddress;
            boolean privacy_macaddress;
            boolean privacy_portnumber;
            privacy_macaddress = Utils.getPreferencePrivacyMACaddress(this.context);
            final String censoredmac = privacy_macaddress ? Utils.getCensoredMACaddress(mac) : mac;
            privacy_ipaddress = Utils.getPreferencePrivacyIPaddress(this.context);
            // The MAC masking helper is reused for the IP and the port, turning each of their
            // digits and letters into x.
            final String censoredip = privacy_ipaddress ? Utils.getCensoredMACaddress(ip) : ip;
            privacy_portnumber = Utils.getPreferencePrivacyPortNumber(this.context);
            final String censoredport = privacy_portnumber ? Utils.getCensoredMACaddress(port) : port;
            String toastval;
            if (result) {
                toastval = this.context.getString(R.string.wol_sent, censoredmac, censoredip, censoredport);
            } else {
                // On failure, a missing network connection is reported in place of the error text
                // returned by the send.
                if (Utils.checkNetworkConnection(this.context)) {
                    toastval = this.context.getString(R.string.wol_notsent, returnError);
                } else {
                    toastval = this.context.getString(R.string.wol_nonetconn);
                }
            }
            Toast.makeText(this.context, toastval, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Immutable pair of a view and a data model, passed together as one object.
     */
    public static class PassObject {

        // pass the view here
        public final View view;
        public final CustomWolDataModel dataModel;

        public PassObject(final View view, final CustomWolDataModel dataModel) {
            this.view = view;
            this.dataModel = dataModel;
        }
    }

    /**
     * Sends one magic packet for each item in the list given to the constructor, counts successes
     * and toasts the count against the total. The execute arguments are only logged; onPreExecute
     * fixes the total from items.size().
     */
    public static class SendAllPacketWidgetTask extends AdvancedAsyncTask<List<CustomWolDataModel>, Integer, Integer> {
        @SuppressLint("StaticFieldLeak")
        public final Context mycontext;
        public final List<CustomWolDataModel> items;
        /**
         * Success counter, reset in onPreExecute so every run starts from zero.
         */
        public int result = 0;
        /**
         * Number of items to send, set in onPreExecute; doInBackground loops over this count
         * rather than the list's size at that time.
         */
        public int maxindex = 0;

        public SendAllPacketWidgetTask(final List<CustomWolDataModel> items, final Context context) {
            this.mycontext = context;
            this.items = items;
        }

        @SuppressWarnings("unchecked")
        @SafeVarargs
        @Override
        public final Integer doInBackground(final List<CustomWolDataModel>... args) {
            MyDebug.Log_d("___doInBackground____", "args = " + Arrays.toString(args));
            MyDebug.Log_d("___doInBackground____", "mycontext = " + this.mycontext);
            MyDebug.Log_d("___doInBackground____", "maxindex = " + this.maxindex);
            for (int i = 0; i < this.maxindex; i++) {
                CustomWolDataModel dataModel;
                dataModel = this.items.get(i);
                MyDebug.Log_d("___SEND ALL PACKETS____", "dataModel = " + dataModel);
                final String returnerror = CustomWolAdapter.SendMagicPacket(dataModel.getMac(),
                        dataModel.getIP(), dataModel.getPort());
                if (returnerror != null) {
                    if (returnerror.length() == 0) {
                        MyDebug.Log_d("___sendpacket___", i + " - " + dataModel.getHost());
                        this.result++;
                    }
                }
            }

            return this.result;
        }

        @Override
        @SuppressLint({"StringFormatMatches", "StringFormatInvalid"})
        public void onPostExecute(Integer result) {
            // Reports successes against the total that onPreExecute took from the list.
            final String toastval = this.mycontext.getString(R.string.wol_all_sent, result, this.maxindex);
            Toast.makeText(this.mycontext, toastval, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onPreExecute() {
            this.result = 0;
            this.maxindex = this.items.size();
        }

        /**
         * This task never calls publishProgress, so this override only passes through to the
         * parent.
         */
        @Override
        public void onProgressUpdate(final Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Immutable bundle of the target MAC, IP, port and the context used for the result toast,
     * passed to SendPacketMessageTask through execute.
     */
    public static class MagicPacketParams {
        public final String mac;
        public final String ip;
        public final String port;
        public final Context context;

        public MagicPacketParams(final String mac, final String ip, final String port, final Context context) {
            this.mac = mac;
            this.ip = ip;
            this.port = port;
            this.context = context;
        }
    }

    /**
     * Carries the list and context to SendAllPacketWidgetTaskNew through execute instead of
     * through a constructor.
     */
    public static class MagicPacketSendAllParams {
        public final List<CustomWolDataModel> wol;
        public final Context context;

        public MagicPacketSendAllParams(final List<CustomWolDataModel> wol, final Context context) {
            this.wol = wol;
            this.context = context;
        }
    }

    /**
     * Send-all variant that takes its list and context from the execute argument; doInBackground
     * sets context and maxindex, and onPostExecute reads both for the toast.
     */
    public static class SendAllPacketWidgetTaskNew extends AdvancedAsyncTask<MagicPacketSendAllParams, Integer, Integer> {
        @SuppressLint("StaticFieldLeak")
        public Context context;
        public int maxindex = 0;

        @SuppressWarnings("unchecked")
        @Override
        public final Integer doInBackground(final MagicPacketSendAllParams... args) {
            MyDebug.Log_d("___doInBackground____", "args = " + Arrays.toString(args));
            MyDebug.Log_d("___doInBackground____", "maxindex = " + this.maxindex);
            final List<CustomWolDataModel> items = args[0].wol;
            this.context = args[0].context;
            // The total comes from the list as passed, so the toast counts successes against every
            // item sent, not only checked ones.
            this.maxindex = items.size();
            int result = 0;

            for (int i = 0; i < this.maxindex; i++) {
                CustomWolDataModel dataModel;
                dataModel = items.get(i);
                MyDebug.Log_d("___SEND ALL PACKETS____", "dataModel = " + dataModel);
                final String returnerror = CustomWolAdapter.SendMagicPacket(dataModel.getMac(),
                        dataModel.getIP(), dataModel.getPort());
                if (returnerror != null) {
                    if (returnerror.length() == 0) {
                        MyDebug.Log_d("___sendpacket___", i + " - " + dataModel.getHost());
                        result++;
                    }
                }
            }

            return result;
        }

        @Override
        @SuppressLint({"StringFormatMatches", "StringFormatInvalid"})
        public void onPostExecute(Integer result) {

            final String toastval = this.context.getString(R.string.wol_all_sent, result,
                    this.maxindex);
            Toast.makeText(this.context, toastval, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onProgressUpdate(final Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Sends packets for the checked rows of CustomWolAdapter's list while driving MainActivity's
     * static progress dialog, whose Cancel button cancels this task. Counts are taken in
     * onPreExecute from CustomWolAdapter's static methods, and every message uses
     * CustomWolAdapter.context.
     */
    public static class SendAllPacketMessagesTask extends AdvancedAsyncTask<String, Integer, Integer> {

        /**
         * Number of checked rows, used as the progress maximum and as the total in both toasts.
         */
        public int maxnum = 0;
        /**
         * Total number of rows scanned, checked or not.
         */
        public int maxindex = 0;
        public int result = 0;
        /**
         * Reference to this task kept for the Cancel button handler.
         */
        public AdvancedAsyncTask<String, Integer, Integer> updateTask = null;

        public SendAllPacketMessagesTask() {
        }

        @Override
        public Integer doInBackground(final String... dummy) {

            // Spreads the sends over about two seconds: 4 checked rows give 500 ms after each
            // success, and 1000 rows give 2 ms, which the floor below raises to 5 ms.
            int sleepms = 2000 / this.maxnum;
            // Too many packets
            if (sleepms < 5) {
                sleepms = 5;
            }

            if (MainActivity.progress != null) {
                MainActivity.progress.setProgress(0);
                MainActivity.progress.show();
            }

            for (int i = 0; i < this.maxindex; i++) {
                // If not Canceled
                if (isCancelled()) {
                    break;
                }
                // Rows are read by position from 0 up to the count taken in onPreExecute.
                final CustomWolDataModel curdataModel = CustomWolAdapter.getWolItem(i);
                if (curdataModel.getChecked()) {
                    MyDebug.Log_d("___SEND ALL PACKETS____", "Checked " + i);
                    final String returnerror = CustomWolAdapter.SendMagicPacket(curdataModel.getMac(),
                            curdataModel.getIP(), curdataModel.getPort());
                    if (returnerror != null) {
                        if (returnerror.length() == 0) {
                            MyDebug.Log_d("___sendpacket___", i + " - " + curdataModel.getHost());
                            // publishProgress moves the dialog's bar to the new success count
                            // through onProgressUpdate; a failed send neither counts nor sleeps.
                            this.publishProgress(++this.result);
                            try {
                                Thread.sleep(sleepms);
                            } catch (final InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            return this.result;
        }

        @Override
        public void onCancelled() {
            // On cancel the toast shows how many packets were sent out of the checked total, then
            // the dialog is closed.
            final String toastval = CustomWolAdapter.context.getString(R.string.wol_all_sent, this.result, this.maxnum);
            Toast.makeText(CustomWolAdapter.context, toastval, Toast.LENGTH_LONG).show();
            if (MainActivity.progress != null) {
                MainActivity.progress.dismiss();
            }
            super.onCancelled();
        }

        @Override
        public void onPostExecute(final Integer result) {
            // The dialog is closed before the summary toast appears.
            if (MainActivity.progress != null) {
                MainActivity.progress.dismiss();
            }
            final String toastval = CustomWolAdapter.context.getString(R.string.wol_all_sent, result, this.maxnum);
            Toast.makeText(CustomWolAdapter.context, toastval, Toast.LENGTH_LONG).show();
        }

        @SuppressLint({"StringFormatInvalid", "StringFormatMatches"})
        @Override
        public void onPreExecute() {
            // Lets the Cancel lambda below reach this task to cancel it.
            this.updateTask = this;
            this.maxindex = CustomWolAdapter.getWolCount();
            // Selected count over all rows; as the dialog maximum it makes the bar full exactly
            // when every checked row succeeds.
            this.maxnum = CustomWolAdapter.GetSelectedItemsNum(this.maxindex);
            this.result = 0;
            if (MainActivity.progress != null) {
                MainActivity.progress.setProgress(0);
                MainActivity.progress.setMax(this.maxnum);
                MainActivity.progress.setMessage(
                        CustomWolAdapter.context.getString(R.string.wol_sending, this.maxnum));

                // set up the Cancel button
                MainActivity.progress.setButton(
                        CustomWolAdapter.context.getString(R.string.wol_all_cancel_button),
                        (dialog, which) -> {
                            // also stop the task when the Cancel button is clicked
                            this.updateTask.cancel(true);
                        });
                MainActivity.progress.show();
            }
        }

        @Override
        public void onProgressUpdate(final Integer... values) {
            // values[0] is the running success count passed to publishProgress.
            super.onProgressUpdate(values);
            if (MainActivity.progress != null) {
                MainActivity.progress.setProgress(values[0]);
            }
        }

    }

    /**
     * Draws a drawable resource stretched to width by height into a new ARGB_8888 bitmap; returns
     * null when the resource yields no drawable.
     */
    public static Bitmap retrieveBitmapFromResource(final int width, final int height, final int resource, final Context context) {
        Bitmap newBitmap = null;
        final Drawable circle = ContextCompat.getDrawable(context,
                resource);
        if (circle != null) {
            newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(newBitmap);
            circle.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            circle.draw(canvas);
        }
        return newBitmap;
    }

    /**
     * Same as retrieveBitmapFromResource, but tints the drawable with the colour int tint before
     * drawing it.
     */
    public static Bitmap tintBitmapColorAdvanced(final int width, final int height, final int resource, final int tint, final Context context) {
        Bitmap newBitmap = null;
        final Drawable circle = ContextCompat.getDrawable(context,
                resource);
        if (circle != null) {
            // Get Compat Drawable
            final Drawable wrappedDrawable = DrawableCompat.wrap(circle);
            // Tint the wrapped drawable
            DrawableCompat.setTint(wrappedDrawable, tint);
            newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(newBitmap);
            wrappedDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            wrappedDrawable.draw(canvas);
        }
        return newBitmap;
    }

    /**
     * Stores the theme index without a range check; getPreferenceTheme later maps any stored value
     * outside 0 to 4 to theme 2.
     */
    public static void SetPreferenceTheme(final Activity context, final int theme) {
        final SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sharedpref.edit();
        editor.putInt(context.getString(R.string.flag_app_maintheme), theme);
        editor.apply();
    }

    /**
     * Stored as given; getListWidgetSortOrder reads values outside 0 to 4 as 0.
     */
    public static void setListWidgetSortOrder(final Context context, final int value) {
        // Set List Widget Sort Order
        final SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sharedpref.edit();
        editor.putInt(context.getString(R.string.list_widget_sort_order), value);
        editor.apply();
    }

    /**
     * Unchecks whatever item the navigation view reports as checked, then checks checkeditem;
     * nothing happens when navid names no view. checkeditem must name an item in that menu, since
     * findItem returns null otherwise.
     */
    public static void setNavigationBarChecked(final Activity context, final int checkeditem, final int navid) {
        final NavigationView navigationView = context.findViewById(navid);
        if (navigationView != null) {
            final MenuItem item = navigationView.getCheckedItem();
            if (item != null) {
                final int itemidchecked = item.getItemId();

                navigationView.getMenu()
                        .findItem(itemidchecked)
                        .setChecked(false);
            }

            navigationView.getMenu()
                    .findItem(checkeditem)
                    .setChecked(true);
        }
    }

    /**
     * An empty path removes the key, so getPrefPath falls back to the storage root.
     */
    public static void setPrefPath(final Context context, final String newpath) {
        // Put value
        final SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sharedpref.edit();
        if (newpath.length() == 0) {
            editor.remove(context.getString(R.string.flag_current_path));
        } else {
            editor.putString(context.getString(R.string.flag_current_path), newpath);
        }
        editor.apply();
    }

    /**
     * false removes the key instead of storing it; getPreferenceFolderWindow reads the missing key
     * as false.
     */
    public static void setPreferenceFolderWindow(final Context context, final boolean value) {
        // Put value
        final SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sharedpref.edit();
        final String flag = context.getString(R.string.flag_folder_window);
        if (!value) {
            editor.remove(flag);
        } else {
            editor.putBoolean(flag, value);
        }
        editor.apply();
    }

    /**
     * Once stored, this value replaces the API-based default in getPreferenceIOProcedure.
     */
    public static void setPreferenceIOProcedure(final Context context, final boolean value) {
        // Put value
        final SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sharedpref.edit();
        editor.putBoolean(context.getString(R.string.flag_IO_Procedure), value);
        editor.apply();
    }

    /**
     * Read back by getPreferencePrivacyIPaddress before packet toasts decide whether to mask the
     * IP.
     */
    public static void setPreferencePrivacyIPaddress(final Context context, final boolean value) {
        // Put value
        final SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sharedpref.edit();
        editor.putBoolean(context.getString(R.string.flag_privacy_hide_ipaddress), value);
        editor.apply();
    }

    /**
     * Read back by getPreferencePrivacyMACaddress for the MAC masking in packet toasts.
     */
    public static void setPreferencePrivacyMACaddress(final Context context, final boolean value) {
        // Put value
        final SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sharedpref.edit();
        editor.putBoolean(context.getString(R.string.flag_privacy_hide_macaddress), value);
        editor.apply();
    }

    /**
     * Read back by getPreferencePrivacyPortNumber for the port masking in packet toasts.
     */
    public static void setPreferencePrivacyPortNumber(final Context context, final boolean value) {
        // Put value
        final SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sharedpref.edit();
        editor.putBoolean(context.getString(R.string.flag_privacy_hide_portnumber), value);
        editor.apply();
    }

    /**
     * Uses commit rather than apply, so the value is on disk before the method returns.
     */
    @SuppressLint("ApplySharedPref")
    public static void setPreferenceScanIPAddressTimeout(final Activity context, final int value) {
        // Put value, negative values fall back to 1000
        final SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sharedpref.edit();
        int result = 1000;
        if (value < 0) {
            result = 1000;
        } else {
            result = value;
        }
        editor.putInt(context.getString(R.string.flag_scanipaddress_timeout), result);
        editor.commit();
    }

    /**
     * Stored as given; getPreferenceSortItem accepts only 0 to 4 and reads anything else as 0.
     */
    public static void SetPreferenceSortItem(final Activity context, final int sortfield) {
        // Put value
        final SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sharedpref.edit();
        editor.putInt(context.getString(R.string.flag_sort_item), sortfield);
        editor.apply();
    }

    /**
     * Stored as given; getPreferenceSortOrder accepts only 0 to 2 and reads anything else as 0.
     */
    public static void SetPreferenceSortOrder(final Activity context, final int sortorder) {
        // Put value
        final SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sharedpref.edit();
        editor.putInt(context.getString(R.string.flag_sort_order), sortorder);
        editor.apply();
    }

    /**
     * Opens WidgetConfigureActivity for the widget named in the intent, passing its five stored
     * details as extras. savemode adds CLEAR_TOP and CLEAR_TASK so the screen starts in a cleared
     * task; otherwise only NEW_TASK is set.
     */
    public static void settingsButtonListener(final Context context, final Intent intent, final boolean savemode) {
        final Bundle extras = intent.getExtras();
        int widgetid = 0;

        if (extras != null) {
            // getInt returns 0 when the id extra is absent, and missing extras also leave widgetid
            // 0, so details are then read for widget 0.
            widgetid = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
        }

        // Title, host, mac, ip, port stored for this widget
        final String[] widgetdetails = new String[5];

        final SharedPreferences sharedpref = context.getSharedPreferences(Utils.PREFS_NAME, Context.MODE_PRIVATE);
        for (int i = 0; i < 5; i++) {
            // Index 0 uses the bare key appwidget_ plus the id, and indexes 1 to 4 append _1 to
            // _4; a missing key gives a null extra.
            final String key = i == 0 ? Utils.PREF_PREFIX_KEY + widgetid : Utils.PREF_PREFIX_KEY + widgetid + "_" + i;
            widgetdetails[i] = sharedpref.getString(key, null);
        }

        final Intent txtintent = new Intent();
        // Targets the activity by explicit package and class name.
        txtintent.setClassName("it.zenreno.wakeonlanutility", "it.zenreno.wakeonlanutility.WidgetConfigureActivity");
        if (savemode) {
            txtintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            txtintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Bundle txtextras = new Bundle();
        txtextras.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetid);
        txtextras.putInt("extraparam", 1);
        txtextras.putString("title", widgetdetails[0]);
        txtextras.putString("host", widgetdetails[1]);
        txtextras.putString("mac", widgetdetails[2]);
        txtextras.putString("ip", widgetdetails[3]);
        txtextras.putString("port", widgetdetails[4]);
        txtintent.putExtras(txtextras);
        try {
            context.startActivity(txtintent);
        } catch (final ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens WidgetConfigGridActivity with only the widget id and extraparam 1; unlike
     * settingsButtonListener it returns without doing anything when the intent has no extras.
     */
    public static void settingsButtonListenerGrid(final Context context, final Intent intent, final boolean savemode) {
        final Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        final int widgetid = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);

        final Intent txtintent = new Intent();
        txtintent.setClassName("it.zenreno.wakeonlanutility", "it.zenreno.wakeonlanutility.WidgetConfigGridActivity");
        if (savemode) {
            txtintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            txtintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Bundle txtextras = new Bundle();
        txtextras.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetid);
        txtextras.putInt("extraparam", 1);

        txtintent.putExtras(txtextras);
        try {
            context.startActivity(txtintent);
        } catch (final ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stored in the separate first-run file, so ResetAllOptions does not clear it.
     */
    public static void setPreferenceExecuteIntroPage(final Context context, final boolean value) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(Utils.FIRSTRUN_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(Utils.FIRSTRUN_PREFS_KEY, value);
        editor.apply();
    }

    /**
     * Returns false until the setter has stored a value.
     */
    public static boolean getPreferenceExecuteIntroPage(final Context context) {
        return context.getSharedPreferences(Utils.FIRSTRUN_PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(Utils.FIRSTRUN_PREFS_KEY, false);
    }

    /**
     * Sends a magic packet for the widget named in the intent, using the MAC, IP and port stored
     * under its indexes 2, 3 and 4; a missing id extra reads as widget 0, and missing values are
     * passed as null.
     */
    public static void updateWidgetPictureAndButtonListener(final Context context, final Intent intent) {

        final Bundle extras = intent.getExtras();

        if (extras != null) {
            final int mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);

            final SharedPreferences sharedpref = context.getSharedPreferences(Utils.PREFS_NAME, Context.MODE_PRIVATE);

            final String mac = sharedpref.getString(Utils.PREF_PREFIX_KEY + mAppWidgetId + "_2", null);
            final String ip = sharedpref.getString(Utils.PREF_PREFIX_KEY + mAppWidgetId + "_3", null);
            final String port = sharedpref.getString(Utils.PREF_PREFIX_KEY + mAppWidgetId + "_4", null);
            final MagicPacketParams magictuple = new MagicPacketParams(mac, ip, port, context);
            // The task shows its own result toast when it finishes.
            new SendPacketMessageTask().execute(magictuple);
        }

    }

    /**
     * Asks every placed widget of the four provider classes to refresh by sending each provider an
     * explicit APPWIDGET_UPDATE broadcast with its own ids; a provider with no placed widgets gets
     * no broadcast.
     */
    public static void updateAllWidgets(final Context context) {
        final AppWidgetManager manager = AppWidgetManager.getInstance(context);

        final int[] widget_small_ids = manager.getAppWidgetIds(new ComponentName(context, WidgetSmall.class));
        final int[] widget_normal_ids = manager.getAppWidgetIds(new ComponentName(context, Widget.class));
        final int[] widget_large_ids = manager.getAppWidgetIds(new ComponentName(context, WidgetLarge.class));
        final int[] widget_medalt_ids = manager.getAppWidgetIds(new ComponentName(context, WidgetMedAlt.class));

        if (widget_small_ids.length > 0) {
            final Intent update = new Intent(context, WidgetSmall.class);
            update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widget_small_ids);
            update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            context.sendBroadcast(update);
        }

        if (widget_normal_ids.length > 0) {
            final Intent update = new Intent(context, Widget.class);
            update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widget_normal_ids);
            update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            context.sendBroadcast(update);
        }

        if (widget_large_ids.length > 0) {
            final Intent update = new Intent(context, WidgetLarge.class);
            update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widget_large_ids);
            update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            context.sendBroadcast(update);
        }

        if (widget_medalt_ids.length > 0) {
            final Intent update = new Intent(context, WidgetMedAlt.class);
            update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widget_medalt_ids);
            update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            context.sendBroadcast(update);
        }
    }

    /**
     * Joins path and filename with the platform separator; an empty filename returns path
     * unchanged, and when path already names an existing file the filename is dropped. Example:
     * "dir" and "a.csv" give "dir/a.csv" unless dir is an existing file.
     */
    public static String getFileFullPath(final String path, final String filename) {
        if (filename.length() == 0) {
            return path;
        } else {
            String fullPath = path + File.separator + filename;
            // A path that is already a file is used as it is
            final File checkFile = new File(path);
            if (checkFile.exists() && checkFile.isFile()) {
                fullPath = String.valueOf(checkFile);
            }

            return fullPath;
        }
    }

    /**
     * Writes the text to fileUri at API 29 and later, or below that to the file built by
     * getFileFullPath, which is truncated first. Returns an empty string when no exception occurs
     * or a localized write error for any exception; with unreadable storage below API 29 nothing
     * is written and an empty string is returned.
     */
    public static String writeFileOnSDCard(final String stringToSave, final Context context, final String path, final String filename, final Uri fileUri,
                                           final boolean isAPI29orhigher) {
        String errorstring = "";
        try {
            if (isSdReadable() || isAPI29orhigher) {

                if (isAPI29orhigher) {

                    // The descriptor and the stream are closed also when the write fails
                    try (ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(fileUri, "w")) {
                        // openFileDescriptor can return null; then nothing is written and no error
                        // text is set.
                        if (fd != null) {
                            try (FileOutputStream fileOutputStream = new FileOutputStream(fd.getFileDescriptor())) {
                                // getBytes uses the platform default charset, as does the
                                // OutputStreamWriter in the file branch.
                                fileOutputStream.write(stringToSave.getBytes());
                            }
                        }
                    }

                } else {

                    final String fullPath = Utils.getFileFullPath(path, filename);

                    final File file = new File(fullPath);

                    try (FileOutputStream fos = new FileOutputStream(file);
                         OutputStreamWriter myOutWriter = new OutputStreamWriter(fos)) {
                        myOutWriter.append(stringToSave);
                    }
                }
            }
        } catch (final Exception e) {
            errorstring = context.getString(R.string.csvfile_filecannotwrite);
        }
        return errorstring;
    }

    /**
     * Default export file name taken from the string resources.
     */
    public static String getDefaultFileName(final Context context) {
        return context.getString(R.string.csvfile_filename);
    }
}
