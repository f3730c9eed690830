/*
 * Keeps the saved wake-on-LAN hosts in one static list that backs a ListView, and mirrors changes
 * into the SQLite table WOLTable through a shared DBHelper. The constructor sets up the static
 * context, list and helper, so it must run before any static method is used; a second adapter
 * replaces the list. Rows are loaded from the database through getAllItemsfromDB. Row taps,
 * checkboxes and a long-press menu then lead to edit, clone, delete or send actions. Sending
 * builds a magic packet from the MAC string and sends it over UDP. The checked flag on each item
 * is the selection that both the bulk delete and wake-all act on.
 */
package it.zenreno.wakeonlanutility;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;


import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import ui.listeners.WolHostClickListener;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;

/**
 * Adapter whose state is held in static fields, so the static helpers called from other screens
 * see the same list the ListView draws.
 */
public class CustomWolAdapter extends BaseAdapter {
    /** The list of wol items */
    public static ArrayList<CustomWolDataModel> listwolArray;

    @SuppressLint("StaticFieldLeak")
    public static Context context;

    public static DBHelper dbHelper;

    /**
     * Shows a confirmation dialog and deletes on "yes". If any rows are checked, the checkbox
     * selection wins over the pressed row: every checked host is listed and deleted. Otherwise
     * only the row at position is shown and deleted. Does nothing while no MainActivity is
     * available.
     */
    @SuppressLint({"StringFormatMatches", "StringFormatInvalid", "SetTextI18n"})
    public static void DeleteHostAfterItemClick(int position, View view) {
        if(MainActivity.getMainActivity() != null) {
            // Counted once, before the dialog opens; the same count decides the title, the message
            // and which branch the "yes" button runs.
            int selected_host_total = GetSelectedItemsNum(listwolArray.size());
            final CustomWolDataModel Item = listwolArray.get(position);
            String hostline;
            String areyousure;
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(MainActivity.getMainActivity());
            if (selected_host_total > 0) {
                StringBuilder host_string = new StringBuilder();
                for (int i = 0; i < listwolArray.size(); i++) {
                    CustomWolDataModel Itemloop = listwolArray.get(i);
                    if (Itemloop.getChecked()) {
                        host_string.append(Itemloop.getHost()).append("\n");
                    }
                }
                hostline = context.getString(R.string.item_delete_entries, selected_host_total);
                builder.setTitle(hostline);
                areyousure = context.getString(R.string.item_delete_items_sure) + host_string;
            } else {
                String hostdetails = context.getString(
                        R.string.item_delete_item,
                        Item.getHost(),
                        Item.getMac(),
                        Item.getIP(),
                        Item.getPort()
                );
                // The title numbers the row from 1, so position 0 is shown as entry 1.
                hostline = context.getString(R.string.item_delete_entry) + " " + (position + 1);
                builder.setTitle(hostline);
                areyousure = context.getString(R.string.item_delete_sure) + hostdetails;
            }
            builder.setMessage(areyousure);
            builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                if (selected_host_total > 0) {
                    // Walks backwards so that removing index i does not shift the items still to
                    // be visited; a forward loop would skip the item after each removal.
                    for (int i = listwolArray.size() - 1; i >= 0; i--) {
                        CustomWolDataModel Itemloop = listwolArray.get(i);
                        // An item leaves the list only if its row was really deleted, so the list
                        // stays in step with the table.
                        if (Itemloop.getChecked() && deleteItemfromDB(Itemloop.getHost()) > 0) {
                            listwolArray.remove(i);
                        }
                    }
                    if (MainActivity.getmycustomAdapter() != null) {
                        MainActivity.getmycustomAdapter().notifyDataSetChanged();
                    }
                    // Clears the checkboxes after the delete.
                    MainActivity.ExecuteCheckboxAllSelectbyFlag(false);
                } else {
                    if (deleteItemfromDB(Item.getHost()) <= 0) {
                        DisplayMessage(context.getString(R.string.item_delete_fail));
                    } else {
                        listwolArray.remove(position);
                        if (MainActivity.getmycustomAdapter() != null) {
                            MainActivity.getmycustomAdapter().notifyDataSetChanged();
                        }
                        MainActivity.ExecuteCheckboxAllSelectbyFlag(false);
                    }
                }
                // An empty list after deletion switches the main screen to its empty-database
                // text.
                if (listwolArray.size() == 0) {
                    MainActivity.showEmptyDatabaseTextView();
                }
            });
            builder.setNegativeButton(android.R.string.no, (dialog, which) -> {
                // do nothing
            });
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            // creating alert dialog
            AlertDialog alert = builder.create();
            // Only the single-item dialog is moved up to the pressed row: gravity TOP with y taken
            // from the row's position in the window.
            if (selected_host_total == 0) {
                Window window = alert.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams wlp = window.getAttributes();
                    wlp.gravity = Gravity.TOP;
                    int[] coord = new int[2];
                    view.getLocationInWindow(coord);
                    wlp.y = coord[1];
                }
            }
            alert.show();
            ListView mDialogListView = alert.getListView();
            MyDebug.Log_d("__Alertdialog Listview____", String.valueOf(mDialogListView));
            if (mDialogListView != null) {
                // Posted so that it runs after show() has laid out the dialog's list; this keeps
                // the scrollbar visible while the host list scrolls.
                mDialogListView.post(() -> mDialogListView.setScrollbarFadingEnabled(false));
            }
        }
    }

    /**
     * Simple informational dialog with one OK-style button, shown only while MainActivity exists.
     */
    public static void DisplayMessage(String message) {
        if(MainActivity.getMainActivity() != null) {
            MaterialAlertDialogBuilder builderinput = new MaterialAlertDialogBuilder(MainActivity.getMainActivity());
            builderinput.setTitle(context.getString(R.string.app_name));
            builderinput.setCancelable(true);
            builderinput.setMessage(message);
            builderinput.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                //do nothing...
            });
            builderinput.setIcon(android.R.drawable.ic_dialog_info);
            builderinput.show();
        }
    }

    /**
     * Resets the shared list to empty and opens a new DBHelper on the given context; rows appear
     * only after getAllItemsfromDB runs.
     */
    public CustomWolAdapter(Context mcontext) {
        CustomWolAdapter.context = mcontext;
        listwolArray = new ArrayList<>();
        dbHelper = new DBHelper(context);
    }

    /**
     * Inserts one row keyed by host. SQLiteDatabase.insert returns -1 on failure, for example when
     * the host already exists as primary key, and that value is returned here as an int.
     */
    private int AddToDB(String host, String mac, String ip, String port) {
        notifyDataSetChanged();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("host", host);
        contentValues.put("macadd", mac);
        contentValues.put("ipadd", ip);
        contentValues.put("port", port);
        long id = db.insert("WOLTable", null, contentValues);

        db.close();
        return (int) id;
    }

    /**
     * Appends to the in-memory list only (no database write) and refreshes the adapter that
     * MainActivity holds.
     */
    public static void AddToWolDataModel(String host, String mac, String ip, String port) {
        listwolArray.add(new CustomWolDataModel(host, mac, ip, port));
        if(MainActivity.getmycustomAdapter() != null){
            MainActivity.getmycustomAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Opens AddWolItemsActivity prefilled with this row. extraparam 2 marks a clone, 1 marks an
     * edit in the method below. NEW_TASK is needed because the stored context need not be an
     * Activity.
     */
    public static void CloneHostAfterItemClick(int position) {
        final CustomWolDataModel Item = listwolArray.get(position);
        Intent intent = new Intent(context, AddWolItemsActivity.class);
        Bundle b = new Bundle();
        b.putInt("extraparam", 2); // clone values
        b.putInt("index", position);
        b.putString("host", Item.getHost());
        b.putString("mac", Item.getMac());
        b.putString("ip", Item.getIP());
        b.putString("port", Item.getPort());
        intent.putExtras(b);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void EditHostAfterItemClick(int position) {
        final CustomWolDataModel Item = listwolArray.get(position);
        Intent intent = new Intent(context, AddWolItemsActivity.class);
        Bundle b = new Bundle();
        b.putInt("extraparam", 1); // edit values
        b.putInt("index", position);
        b.putString("host", Item.getHost());
        b.putString("mac", Item.getMac());
        b.putString("ip", Item.getIP());
        b.putString("port", Item.getPort());
        intent.putExtras(b);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Reloads the list from scratch: it is cleared first because getAllItemsfromDB only appends.
     * The reload also drops all checkbox selections, since fresh items start unchecked.
     */
    public static void EraseMainArray() {
        if (listwolArray != null) {
            listwolArray.clear();
        }
        getAllItemsfromDB();
        if(MainActivity.getmycustomAdapter() != null){
            MainActivity.getmycustomAdapter().notifyDataSetChanged();
        }
        MainActivity.ExecuteCheckboxAllSelectbyFlag(false);
    }

    public static DBHelper GetMainDBHelper() {
        return dbHelper;
    }

    /**
     * Counts checked items among the first listSize entries; callers pass the full list size.
     * listSize larger than the list throws IndexOutOfBoundsException.
     */
    public static int GetSelectedItemsNum(int listSize) {
        int selcount = 0;
        for (int i = 0; i < listSize; i++) {
            CustomWolDataModel Item = listwolArray.get(i);
            if (Item.getChecked()) {
                selcount++;
            }
        }
        return selcount;
    }

    //wake-on-lan execution
    public static String SendMagicPacket(String mac, String ip, String port) {
        String error_msg="";
        int iport = Integer.parseInt(port);
        // send Wake-On-LAN
        try {
            // Decode the MAC address from a string
            byte[] macBytes = getMacBytes(mac);

            // A magic packet repeats the MAC 16 times after 6 bytes of 0xFF: 6 + 6*16 = 102 bytes
            // in all.
            int macBytes_count = macBytes.length*16;

            // Create the bytes to send
            byte[] bytes = new byte[6 + macBytes_count];
            for (int i = 0; i < 6; i++) {
                bytes[i] = (byte) 0xff;
            }
            // Copies the 6 MAC bytes at offsets 6, 12, … 96, filling the buffer exactly.
            for (int i = 6; i < bytes.length; i += macBytes.length) {
                System.arraycopy(macBytes, 0, bytes, i, macBytes.length);
            }

            // Create the UDP socket and packet
            InetAddress addr = InetAddress.getByName(ip);
            DatagramPacket packet = new DatagramPacket(bytes, bytes.length, addr, iport);
            // Send the packet; the socket is closed whether or not send throws
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.send(packet);
            }

            MyDebug.println("Wake-on-LAN packet sent.");
        } catch (Exception e) {
            error_msg=e.getMessage();
            MyDebug.println("Failed to send Wake-on-LAN packet -> " + e.getMessage());
        }
        return error_msg;
    }

    /**
     * Sends to one row in the background; the task is given the context so it can report the
     * result.
     */
    public static void SendPacketAfterItemClick(int position) {
        final CustomWolDataModel Item = listwolArray.get(position);
        Utils.MagicPacketParams wol_item = new Utils.MagicPacketParams(Item.getMac(), Item.getIP(), Item.getPort(), context);
        new Utils.SendPacketMessageTask().execute(wol_item);
    }

    /**
     * Deletes by host, which is the primary key, so the result is 0 or 1.
     */
    public static int deleteItemfromDB(String host) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deletedRows = db.delete("WOLTable", "host=?", new String[]{String.valueOf(host)});
        db.close();
        return deletedRows;
    }

    /**
     * Appends every row in the user's chosen sort order (possibly unsorted) without clearing the
     * list first. Each row also triggers an adapter refresh through AddToWolDataModel.
     */
    public static void getAllItemsfromDB() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT  host,macadd,ipadd,port FROM WOLTable" + dbHelper.MakeSortingString(context), null);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    AddToWolDataModel(
                            cursor.getString(cursor.getColumnIndex("host")),
                            cursor.getString(cursor.getColumnIndex("macadd")),
                            cursor.getString(cursor.getColumnIndex("ipadd")),
                            cursor.getString(cursor.getColumnIndex("port"))
                    );
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
    }

    /**
     * Drops every non-alphanumeric character, so "AA:BB:CC:DD:EE:FF" and "AABB.CCDD.EEFF" both
     * become 12 hex digits. A non-hex letter such as 'G' survives the strip and then fails
     * parseInt.
     */
    public static byte[] getMacBytes(String macStr) {
        byte[] bytes = new byte[6];
        String hex = macStr.replaceAll("[^a-zA-Z0-9]", "");
        if (hex.length() != 12) {
            throw new IllegalArgumentException("Invalid MAC address...");
        }
        try {
            for (int i = 0; i < 6; i++) {
                // Parses pairs of hex digits; characters 0–1 give byte 0, and so on up to
                // characters 10–11 for byte 5.
                bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            }
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid hex digit...");
        }
        return bytes;
    }

    /**
     * Null-tolerant size, usable before the constructor has created the list.
     */
    public static int getWolCount() {
        if (listwolArray != null) {
            return listwolArray.size();
        } else {
            return 0;
        }
    }

    public static CustomWolDataModel getWolItem(int position) {
        return listwolArray.get(position);
    }

    /**
     * Checks for a network connection first, then asks SendAllMagicPackets to send; if no row is
     * checked, it reports that with a toast instead.
     */
    private void sendWakeAll() {
        boolean process_cmd=false;
        if( Utils.checkNetworkConnection(CustomWolAdapter.context) ) {
            process_cmd = SendAllMagicPackets();

            if ( !process_cmd ) {
                Toast.makeText(CustomWolAdapter.context,
                        CustomWolAdapter.context.getString(R.string.wol_noselection), Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(CustomWolAdapter.context,
                    CustomWolAdapter.context.getString(R.string.wol_nonetconn), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Adds the item to the list only when the insert succeeded (id not -1), so a duplicate host is
     * rejected without changing the list.
     */
    public int AddToWolDataModelfromDB(String host, String mac, String ip, String port) {
        int returnval = AddToDB(host, mac, ip, port);
        if (returnval >= 0) {
            listwolArray.add(new CustomWolDataModel(host, mac, ip, port));
        }
        return returnval;
    }

    /**
     * Starts the background task for all checked hosts and returns true. Returns false without
     * sending when the list is empty or nothing is checked.
     */
    public boolean SendAllMagicPackets() {
        int total_items = getCount();
        boolean selected_items=false;
        if (total_items > 0) {
            int selected_host_total = GetSelectedItemsNum(total_items);
            if( selected_host_total > 0 ) {
                Utils.SendAllPacketMessagesTask wol_items = new Utils.SendAllPacketMessagesTask();
                wol_items.execute();
                selected_items = true;
            }
        }
        return selected_items;
    }

    @Override
    public int getCount() {
        return listwolArray.size();
    }

    /**
     * Returns null for a position past the end instead of throwing.
     */
    @Override
    public CustomWolDataModel getItem(int position) {
        if(listwolArray != null) {
            if( position < listwolArray.size()) {
                return listwolArray.get(position);
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rebinds a recycled or newly inflated row. Because listeners and tags are set again on each
     * call, they always refer to the item now shown rather than to the one the view held before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
            convertView = mInflater.inflate(R.layout.single_list_item_light, parent, false);
        }

        final CustomWolDataModel Item = listwolArray.get(position);
        ((TextView) convertView.findViewById(R.id.tv_string_data_1_2)).setText(Item.getHost());

        TextView tMAC = (TextView) convertView.findViewById(R.id.tv_string_data_2_2);
        String macstring = Item.getMac();
        // When the privacy preference is on, the MAC is masked. The IP and port below pass through
        // the same masking helper when their own preferences are on.
        if( Utils.getPreferencePrivacyMACaddress(context) ){
            tMAC.setText(Utils.getCensoredMACaddress(macstring));
        }
        else{
            tMAC.setText(macstring);
        }

        TextView tIP = (TextView) convertView.findViewById(R.id.tv_string_data_3_2);
        String ipstring = Item.getIP();
        if( Utils.getPreferencePrivacyIPaddress(context) ){
            tIP.setText(Utils.getCensoredMACaddress(ipstring));
        }
        else{
            tIP.setText(ipstring);
        }

        TextView tPORT = (TextView) convertView.findViewById(R.id.tv_string_data_4_2);
        String portstring = Item.getPort();
        if( Utils.getPreferencePrivacyPortNumber(context) ){
            tPORT.setText(Utils.getCensoredMACaddress(portstring));
        }
        else{
            tPORT.setText(portstring);
        }

        convertView.setTag(Item);

        CheckBox cBox = (CheckBox) convertView.findViewById(R.id.chk_checkbox_select);
        if(cBox != null){
            cBox.setTag(Item);
            // The listener reads the item from the tag instead of capturing Item, so a recycled
            // checkbox updates whichever item it was last bound to.
            cBox.setOnClickListener( v -> {
                CustomWolDataModel taggedItem = (CustomWolDataModel) v.getTag();
                taggedItem.setChecked(cBox.isChecked());
            });

            // Restores the stored selection.
            cBox.setChecked(Item.getChecked());
        }

        ImageView iNumber = (ImageView) convertView.findViewById(R.id.btn_number_data);
        // The number icon wakes every checked host when any row is checked. Otherwise it wakes
        // only this row.
        iNumber.setOnClickListener( v -> {
            int total_items = getCount();
            if( total_items > 0) {
                int selected_host_total = GetSelectedItemsNum(total_items);
                if( selected_host_total > 0 ) {
                    sendWakeAll();
                }
                else{
                    SendPacketAfterItemClick(position);
                }
            }
            else{
                SendPacketAfterItemClick(position);
            }
        });

        // A plain tap is handled by WolHostClickListener with this row's position.
        convertView.setOnClickListener( new WolHostClickListener(position) );

        // A long press opens a menu placed at the row's height. Its positive and negative buttons
        // select or clear every checkbox, and its list items are dispatched by index below.
        convertView.setOnLongClickListener( (View v) -> {
            if(MainActivity.getMainActivity() != null) {
                int[] coord=new int[2];
                int[] screenCoord=new int[2];
                v.getLocationInWindow(coord);
                v.getLocationOnScreen(screenCoord);
                MaterialAlertDialogBuilder builderSingle = new MaterialAlertDialogBuilder(MainActivity.getMainActivity());
                builderSingle.setTitle(R.string.floatingmenu);

                builderSingle.setPositiveButton(R.string.selectall,
                        (dialog, which) -> MainActivity.ExecuteCheckboxAllSelectbyFlag(true));
                builderSingle.setNegativeButton(R.string.deselectall,
                        (dialog, which) -> MainActivity.ExecuteCheckboxAllSelectbyFlag(false));

                DialogInterface.OnClickListener clickListener = (dialog, which) ->{
                    // The indices follow the order of R.array.floating_menu_array: edit, clone,
                    // delete, send, send to all checked.
                    switch (which){
                        case 0:
                            //edit item
                            EditHostAfterItemClick(position);
                            break;
                        case 1:
                            //clone item
                            CloneHostAfterItemClick(position);
                            break;
                        case 2:
                            //delete item
                            DeleteHostAfterItemClick(position,v);
                            break;
                        case 3:
                            //send packet
                            SendPacketAfterItemClick(position);
                            break;
                        case 4:
                            //send all packet
                            sendWakeAll();
                            break;
                        default:
                            break;
                    }
                };

                builderSingle.setItems(R.array.floating_menu_array, clickListener);

                // create alert dialog
                AlertDialog alert = builderSingle.create();
                Window dialogWindow = alert.getWindow();
                if (dialogWindow != null) {
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    lp.gravity = Gravity.TOP;
                    lp.y = coord[1];
                }

                // show it
                alert.show();
            }
            // Returning true consumes the long press, so the plain click listener does not also
            // fire.
            return true;
        });

        return convertView;
    }

    /**
     * Counts the rows stored under this host; because host is the primary key the result is 0 or
     * 1.
     */
    public int isHostinDB(String host) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT  host,macadd,ipadd,port FROM WOLTable WHERE host=?", new String[]{String.valueOf(host)});
        int totalrecords=0;
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    totalrecords++;
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();

        return totalrecords;
    }

    /**
     * Rewrites MAC, IP and port of the row with this host. The host itself cannot be changed here.
     * Returns the number of rows updated, 0 if the host is not stored.
     */
    public int updateDBItem(String host, String mac, String ip, String port) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("macadd", mac);
        contentValues.put("ipadd", ip);
        contentValues.put("port", port);
        int value = db.update("WOLTable", contentValues, "host=?", new String[]{String.valueOf(host)});

        db.close();
        return value;
    }

    /**
     * Returns 1 when the address, after stripping non-alphanumerics, is not 12 characters long,
     * and 0 otherwise. Hex digits are not checked here; getMacBytes does that at send time.
     */
    public int validateMacAddress(String unformattedMacAddress) {
        String stripMacAddress = unformattedMacAddress.replaceAll("[^a-zA-Z0-9]", "");
        if( stripMacAddress.length() != 12 ){
            return 1;
        }
        return 0;
    }
}
