package it.zenreno.wakeonlanutility;

import android.content.ContentValues;

import org.robolectric.RuntimeEnvironment;

/** Test data shared by the tests: hosts saved straight into WOLTable. */
public final class TestData {
    private TestData() {
    }

    public static void saveHost(String host, String mac, String ip, String port) {
        ContentValues values = new ContentValues();
        values.put("host", host);
        values.put("macadd", mac);
        values.put("ipadd", ip);
        values.put("port", port);
        try (DBHelper dbHelper = new DBHelper(RuntimeEnvironment.getApplication())) {
            dbHelper.getWritableDatabase().insert("WOLTable", null, values);
        }
    }
}
