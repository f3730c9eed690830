/*
 * Loads saved wake-on-LAN entries (host, MAC, IP, port) from the SQLite table into a list and
 * shows each one in a widget spinner as a row of four text views. The list and the database helper
 * are static, so every instance and the static getWolCount share them, and each new adapter
 * replaces both. The constructor must run first and getAllItemsfromDB then fills the list; until
 * then getCount reports zero.
 */
package it.zenreno.wakeonlanutility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class WidgetSpinnerAdapter extends BaseAdapter {
    //  ArrayList declaration
    public static ArrayList<WolDataModel> listwakeArray;

    //  To return list size
    public static int getWolCount()
    {
        // Throws a NullPointerException if no adapter has been constructed yet, because the list
        // is only created in the constructor.
        return listwakeArray.size();
    }

    @SuppressLint("StaticFieldLeak")
    public static  DBHelper dbHelper;
    //  Constructor method to initialise objects
    public WidgetSpinnerAdapter(Context context)
    {
        // Creating the list here is the only thing that empties it, since getAllItemsfromDB only
        // appends.
        listwakeArray = new ArrayList<>();
        dbHelper = new DBHelper(context);
    }

    //  To retrieve all items already present in the Sqlite database
    public int getAllItemsfromDB(Activity act)
    {
        int list_of_row = 0;

        //  Variable Declaration to Retrieve Data from Database
        String host;
        String macadd;
        String ipadd;
        String port;

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // The sorting text from DBHelper is appended right after the table name, so it sets the
        // order of the query rows and therefore of the list.
        Cursor cursor = db.rawQuery("SELECT  " + WolDataModel.KEY_host + "," + WolDataModel.KEY_macadd + "," + WolDataModel.KEY_ipadd + "," + WolDataModel.KEY_port + " FROM " + WolDataModel.TABLE + dbHelper.MakeSortingString(act), null);
        // An empty table skips the loop, returns zero and leaves the list unchanged.
        if (cursor.getCount() > 0)
        {
            // moving to first row
            if (cursor.moveToFirst()) {
                do {
                    host = cursor.getString(cursor.getColumnIndex(WolDataModel.KEY_host));
                    macadd = cursor.getString(cursor.getColumnIndex(WolDataModel.KEY_macadd));
                    ipadd = cursor.getString(cursor.getColumnIndex(WolDataModel.KEY_ipadd));
                    port = cursor.getString(cursor.getColumnIndex(WolDataModel.KEY_port));

                    // Rows are added in cursor order, so each list position matches the sorted
                    // query order that getView later shows.
                    listwakeArray.add(new WolDataModel(host, macadd, ipadd, port));
                    list_of_row++;

                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();

        // The result counts only the rows added by this call, so it can be smaller than the list
        // size if the list already held entries.
        return list_of_row;
    }

    @Override
    public int getCount() {
        return listwakeArray.size();
    }

    @Override
    public Object getItem(int position) {
        return listwakeArray.get(position);
    }

    @Override
    public long getItemId(int pos)
    {
        // The position is used as the ID, so an entry's ID changes if the list is reordered.
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row view is reused and a new one is inflated only when none is supplied; all
        // four text views are overwritten for the new position.
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.widget_spinner_listview, parent, false);
        }

        WolDataModel wakeOnLAN = listwakeArray.get(position);

        TextView tv1 = convertView.findViewById(R.id.tv_string_data_1_2);
        tv1.setText(wakeOnLAN.getHost());

        TextView tv2 = convertView.findViewById(R.id.tv_string_data_2_2);
        tv2.setText(wakeOnLAN.getMac());

        TextView tv3 = convertView.findViewById(R.id.tv_string_data_3_2);
        tv3.setText(wakeOnLAN.getIP());

        TextView tv4 = convertView.findViewById(R.id.tv_string_data_4_2);
        tv4.setText(wakeOnLAN.getPort());

        return convertView;
    }
}
