package c.a.a.a;

import android.content.SharedPreferences;

/**
 * Small helpers for keys built from a prefix and a widget id.
 */
public class PrefsHelper {
    /**
     * Reads the int stored under prefix + id: "gridtype_" and 12 read the key "gridtype_12".
     */
    public static int getIntPref(String prefix, int id, SharedPreferences prefs, int def) {
        return prefs.getInt(prefix + id, def);
    }

    public static StringBuilder startBuilder(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }
}
