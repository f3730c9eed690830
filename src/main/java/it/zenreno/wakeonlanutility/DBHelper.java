/*
 * Creates and versions the SQLite file that holds WOLTable, with host as its primary key. It also
 * builds the ORDER BY clause for the user's sort preference. An upgrade drops the table and
 * recreates it empty, so every saved host is lost when DATABASE_VERSION rises.
 */
package it.zenreno.wakeonlanutility;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 4;
    public static final String DATABASE_NAME = "woldb.db";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Maps a zero-based index to a column name, or null when the index is out of range.
     */
    private String GetSortItemString(int selItem) {
        String returnval=null;
        String[] ArraySort = {
                "host",
                "macadd",
                "ipadd",
                "port",
        };

        if( selItem >= 0 && selItem < ArraySort.length ) {
            returnval = ArraySort[selItem];
        }

        return returnval;
    }
    private String GetSortOrderString(int selItem){
        String returnval=null;
        String[] ArraySort = {
                " ASC ",
                " DESC ",
        };

        if( selItem >= 0 && selItem < ArraySort.length ) {
            returnval = ArraySort[selItem];
        }

        return returnval;
    }

    /**
     * Preference value 0 means unsorted; otherwise both values are one-based. Example: sortItem 3
     * and sortOrder 2 give " ORDER BY ipadd DESC ". The leading space is needed because the result
     * is appended directly after "FROM WOLTable".
     */
    public String MakeSortingString(Context context) {
        String returnval = "";
        int sortItem = Utils.getPreferenceSortItem(context);
        int sortOrder = Utils.getPreferenceSortOrder(context);
        if (sortItem > 0 && sortOrder > 0) {
            String tempString = GetSortItemString((sortItem - 1));
            String tempOrderString = GetSortOrderString((sortOrder - 1));
            returnval = " ORDER BY " + tempString + tempOrderString ;
        }
        return returnval;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // host is the primary key, which is why inserts of an existing host fail and why deletes
        // and updates key on host.
        db.execSQL("CREATE TABLE WOLTable(host TEXT PRIMARY KEY ,macadd TEXT, ipadd TEXT, port TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS WOLTable");
        onCreate(db);
    }
}
