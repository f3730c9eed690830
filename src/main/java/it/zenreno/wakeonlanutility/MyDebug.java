/*
 * Logging helpers whose method bodies are empty, so the MyDebug calls elsewhere produce no output.
 */
package it.zenreno.wakeonlanutility;

import android.annotation.SuppressLint;

public class MyDebug {
    public final static boolean LOG = false;

    @SuppressLint("LongLogTag")
    public static void println(String value) {
    }

    public static void Log_d(String TAG, String message) {
    }

    public static void Log_e(String TAG, String message) {
    }
}
