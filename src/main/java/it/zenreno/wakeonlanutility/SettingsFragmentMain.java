/*
 * Builds the main settings screen from a preference resource and wires two shared lambdas to its
 * entries: a click listener that opens the system app-details page or a browser page, chosen by
 * the tapped key, and a change listener that writes the theme, the IP-scan timeout and the privacy
 * flags through Utils. A theme change restarts SettingsActivity. A privacy change clears
 * CustomWolAdapter's in-memory array and refreshes widgets. Listeners are attached only to
 * preferences found after the resource is inflated, so the inflation step has to come first.
 */
package it.zenreno.wakeonlanutility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.Toast;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

public class SettingsFragmentMain extends androidx.preference.PreferenceFragmentCompat {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // Must run before the findPreference calls below; without it they return null and no
        // listener gets attached.
        setPreferencesFromResource(R.xml.preferences_main, rootKey);

        // DEFINE listeners
        // CLICK LISTENER to preference element
        Preference.OnPreferenceClickListener clickListener = pref -> {

            // May be null when the fragment is detached, so each branch checks it before use.
            Activity activity = getActivity();

            String dbg = String.valueOf(pref)+" - "+pref.getKey();
            MyDebug.Log_d("__onPreferenceClick-widget__",dbg);
            String preferenceClick = pref.getKey();
            // Keys are compared ignoring case. Every path ends by returning false, so the
            // preference still gets its default click handling.
            if ( preferenceClick.equalsIgnoreCase("button_app_settings_details")) {

                try {

                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    if (activity != null) {
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        // The system details screen is opened in a fresh task rather than on top
                        // of the settings stack.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                    }

                } catch (RuntimeException e) {

                    // Covers cases such as ActivityNotFoundException when nothing answers the
                    // intent; the user gets a short "not supported" toast instead of a crash.
                    if (e.getMessage() != null) {
                        MyDebug.Log_e("___RUNTIME_EXCEPTION___", e.getMessage());
                    }

                    if (activity!=null)
                        Toast.makeText(activity, activity.getString(R.string.FunctionNotSupported), Toast.LENGTH_SHORT).show();

                }

            } else if ( preferenceClick.equalsIgnoreCase("button_app_settings_support_page")) {

                Context context = getContext();

                // A null context means the fragment is not attached; nothing is opened.
                if (context == null)
                    return false;

                Utils.openBrowser(getContext(), context.getString(R.string.settings_app_support_url));
            } else if ( preferenceClick.equalsIgnoreCase("button_app_settings_beta_program")) {

                Context context = getContext();

                if (context == null)
                    return false;

                // The testing page address is built from this app's own package name.
                Utils.openBrowser(getContext(), "https://play.google.com/apps/testing/" + context.getPackageName());
            }

            return false;
        };

        // CHANGE LISTENERS to preference element
        Preference.OnPreferenceChangeListener changeListener = (pref, newval) -> {

            String dbg = String.valueOf(pref)+" - "+newval+" - "+pref.getKey();
            MyDebug.Log_d("__onPreferenceChange-widget__",dbg);

            Activity activity = getActivity();
            // List and edit-text preferences pass a String, while switches pass a Boolean, which
            // toString turns into "true" or "false".
            String preferenceChange = newval.toString();
            if ( pref.getKey().equalsIgnoreCase("pref_theme_string") ) {

                ListPreference listPreference = (ListPreference) pref;
                // The stored theme is the index of the chosen value in the list's value array, or
                // -1 if absent. If the value at index 2 is picked while Utils already holds 2,
                // nothing changes and false is returned.
                int newval_int = listPreference.findIndexOfValue(preferenceChange);

                if ( activity != null && newval_int != Utils.getPreferenceTheme(activity) ) {

                    Utils.SetPreferenceTheme(activity, newval_int);

                    Intent intent = new Intent(activity, SettingsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // Finishing and relaunching with CLEAR_TASK recreates the activity, so its
                    // onCreate applies the new theme before inflating views.
                    activity.finish();
                    startActivity(intent);

                    // True lets the ListPreference persist the selected value as well.
                    return true;

                }

                return false;

            } else if ( pref.getKey().equalsIgnoreCase("pref_ipscanedit_string") ) {

                // The input filter bounds digits to 1..100000, but the field can still be emptied,
                // and an empty string would make parseInt throw. For example, "250" is stored as a
                // timeout of 250.
                if ( !preferenceChange.isEmpty() ) {
                    int timeout = Integer.parseInt(preferenceChange);
                    // PUT INTO PREFERENCE
                    if (getActivity() != null)
                        Utils.setPreferenceScanIPAddressTimeout(getActivity(), timeout);
                    return true;
                } else {

                    // SEND DEFAULT IN CASE OF USER EDIT FIELD AND GET STRANGE RESULTS
                    // REASSIGN PREFERENCE DEFAULT VALUE
                    if (getActivity() != null)
                        Utils.setPreferenceScanIPAddressTimeout(getActivity(), -1);
                    // The field is reset to whatever the getter now returns. Returning false
                    // rejects the empty entry, so the preference keeps that text.
                    EditTextPreference editTextPreference = (EditTextPreference) pref;
                    if (getActivity() != null)
                        editTextPreference.setText(String.valueOf(Utils.getPreferenceScanIPAddressTimeout(getActivity())));
                    return false;

                }

            } else if ( pref.getKey().equalsIgnoreCase(getString(R.string.flag_privacy_hide_macaddress)) ) {
                // The switch state arrives as "true" or "false" text, so an equality check
                // recovers the boolean.
                boolean preference_privacy_macaddress = preferenceChange.equalsIgnoreCase("true");
                if (getActivity() != null)
                    Utils.setPreferencePrivacyMACaddress(getActivity(), preference_privacy_macaddress);
            } else if ( pref.getKey().equalsIgnoreCase(getString(R.string.flag_privacy_hide_ipaddress)) ) {
                boolean preference_privacy_ipaddress = preferenceChange.equalsIgnoreCase("true");
                if (getActivity() != null)
                    Utils.setPreferencePrivacyIPaddress(getActivity(), preference_privacy_ipaddress);
            } else if ( pref.getKey().equalsIgnoreCase(getString(R.string.flag_privacy_hide_portnumber)) ) {
                boolean preference_privacy_portnumber = preferenceChange.equalsIgnoreCase("true");
                if (getActivity() != null)
                    Utils.setPreferencePrivacyPortNumber(getActivity(), preference_privacy_portnumber);
            } else {
                // Any other key is accepted as is and skips the cache and widget refresh below.
                return true;
            }

            // FORCE RECALCULATE g_MainArray DUE TO UPDATE g_privacy_hide_xxxxx
            // BECAUSE WE HAVE SAVED g_MainArray INRAM AND NOT REFRESH VALUES
            CustomWolAdapter.EraseMainArray();

            // FORCE REFRESH ALL WIDGET RELATED TO OUR APP!
            Utils.updateAllWidgets(getActivity());

            // Reached only from the three privacy branches, after the cached array is cleared and
            // widgets are refreshed.
            return true;
        };

        // SELECT THEME
        ListPreference listPreference_theme = (ListPreference) findPreference("pref_theme_string");
        // The index held by Utils is pushed into the list, so the shown selection matches the
        // theme actually applied.
        if (listPreference_theme != null && getActivity()!=null) {

            listPreference_theme.setOnPreferenceChangeListener(changeListener);
            // SET DEFAULT PREFERENCE from KEY
            listPreference_theme.setValue(String.valueOf(Utils.getPreferenceTheme(getActivity())));

        }

        EditTextPreference ipScan = (EditTextPreference) findPreference("pref_ipscanedit_string");
        if (ipScan != null) {

            ipScan.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                @Override
                public void onBindEditText(EditText editText) {
                    // The filter is set each time the dialog's EditText is bound, so every edit
                    // session is limited to 1..100000.
                    editText.setFilters(new InputFilter[]{
                            new Utils.InputFilterMinMax("1", "100000")});
                }
            });

            ipScan.setOnPreferenceChangeListener(changeListener);

            // The shown text is loaded from Utils rather than from the preference's own stored
            // string.
            if (getActivity()!=null)
                ipScan.setText(String.valueOf(Utils.getPreferenceScanIPAddressTimeout(getActivity())));

        }

        // PRIVACY

        SwitchPreferenceCompat mac_privacy = (SwitchPreferenceCompat) findPreference(getString( R.string.flag_privacy_hide_macaddress));
        // The switch keys come from the same string resources the change listener compares
        // against, so each switch reaches its own branch.
        if (mac_privacy != null) {

            mac_privacy.setOnPreferenceChangeListener(changeListener);

        }

        SwitchPreferenceCompat ip_privacy = (SwitchPreferenceCompat) findPreference(getString( R.string.flag_privacy_hide_ipaddress));
        if (ip_privacy != null) {

            ip_privacy.setOnPreferenceChangeListener(changeListener);

        }

        SwitchPreferenceCompat port_privacy = (SwitchPreferenceCompat) findPreference(getString( R.string.flag_privacy_hide_portnumber));
        if (port_privacy != null) {

            port_privacy.setOnPreferenceChangeListener(changeListener);

        }

        // Open the system app details page
        Preference intentButton0 = findPreference("button_app_settings_details");
        if (intentButton0 != null) {
            // All three buttons share one click listener, which dispatches on the preference key.
            intentButton0.setOnPreferenceClickListener(clickListener);
        }

        // Open the support page
        Preference intentButton1 = findPreference("button_app_settings_support_page");
        if (intentButton1 != null) {
            intentButton1.setOnPreferenceClickListener(clickListener);
        }

        // Open the beta program page
        Preference intentButton2 = findPreference("button_app_settings_beta_program");
        if (intentButton2 != null) {
            intentButton2.setOnPreferenceClickListener(clickListener);
        }

    }



}
