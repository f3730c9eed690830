/*
 * Feeds the list view of every saved host. getAllItemsfromDB refills a static list from WOLTable,
 * and getView binds each row's host, MAC, IP and port. Rows missing from the widget's testAdapter
 * are drawn in green and can be long-pressed to start a drag, which the activity's drag listener
 * on the recycler view receives. Both static fields are replaced by each new instance, so all
 * adapters share the latest list and helper.
 */
package it.zenreno.wakeonlanutility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

public class WidgetConfigureListView extends BaseAdapter
{
    public static ArrayList <CustomWolDataModel> listwakeArray;
    @SuppressLint("StaticFieldLeak")
    public static DBHelper dbHelper;

    public WidgetConfigureListView(Context context)
    {
        listwakeArray = new ArrayList<>();
        dbHelper = new DBHelper(context);
    }

    /**
     * Counts items whose checkbox is set; the long-press handler uses this count to choose the
     * drag shadow.
     */
    private int getCheckedNum()
    {
        int checkedNum = 0;

        int count = getCount();
        for (int i = 0; i < count; i++)
        {
            CustomWolDataModel item = (CustomWolDataModel) getItem(i);
            if (item.getChecked())
                checkedNum++;
        }
        return checkedNum;
    }

    // Copy all the items to the listViewArray
    private void putAllItemstoWakeArray(Activity mainActivity)
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Whatever MakeSortingString returns is appended directly after the table name in the
        // statement.
        Cursor res = db.rawQuery( "SELECT  host,macadd,ipadd,port FROM WOLTable" + dbHelper.MakeSortingString(mainActivity), null );

        // An empty table leaves the list empty; the cursor and database are closed in both cases.
        if ((res.getCount() > 0) && res.moveToFirst())
        {
            do {
                String host = res.getString(res.getColumnIndex("host"));
                String mac = res.getString(res.getColumnIndex("macadd"));
                String ip = res.getString(res.getColumnIndex("ipadd"));
                String port = res.getString(res.getColumnIndex("port"));
                CustomWolDataModel wakeData = new CustomWolDataModel(host, mac, ip, port);
                listwakeArray.add(wakeData);
            }while(res.moveToNext());
        }
        res.close();
        db.close();
    }

    public void getAllItemsfromDB(Activity mainActivity)
    {
        MyDebug.Log_d("__Widget_ListView__", "____getAllItemsFromDB____");
        // Clearing first keeps repeated refreshes from adding duplicate rows.
        if (listwakeArray != null)
            listwakeArray.clear();
        putAllItemstoWakeArray(mainActivity);

        notifyDataSetChanged();
        // testAdapter is refreshed too, because row colours and drag rules depend on which items
        // it holds; it must be non-null here.
        WidgetConfigGridActivity.testAdapter.notifyDataSetChanged();
    }

    // Used to return the number of elements
    @Override
    public int getCount()
    {
        return (listwakeArray.size());
    }

    // Used to return the element pointed by its "position"
    @Override
    public Object getItem(int position) {
        return listwakeArray.get(position);
    }

    // Used to return the position
    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list is reloaded in another order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final View view;

        // Recycled rows keep old listeners and tags, so everything below is set again on each
        // call.
        if (convertView == null)
        { // if convertView is null then inflate the layout
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.widget_config_listview, parent, false);
        } else {
            view = convertView;
        }

        final CustomWolDataModel clickedItem = listwakeArray.get(position);

        final TextView tv1 = view.findViewById(R.id.tv_string_data_1_2);
        tv1.setText(clickedItem.getHost());

        final TextView tv2 = view.findViewById(R.id.tv_string_data_2_2);
        tv2.setText(clickedItem.getMac());

        final TextView tv3 = view.findViewById(R.id.tv_string_data_3_2);
        tv3.setText(clickedItem.getIP());

        final TextView tv4 = view.findViewById(R.id.tv_string_data_4_2);
        tv4.setText(clickedItem.getPort());

        // 0xFF008000 is opaque green and marks items not yet placed in the widget; placed items
        // use the activity's default text color.
        if (WidgetConfigGridActivity.testAdapter.getIndexFromItems(clickedItem) == -1)
        {
            tv1.setTextColor(0xFF008000);
            tv2.setTextColor(0xFF008000);
            tv3.setTextColor(0xFF008000);
            tv4.setTextColor(0xFF008000);
        }
        else
        {
            tv1.setTextColor(WidgetConfigGridActivity.defaultTextColor);
            tv2.setTextColor(WidgetConfigGridActivity.defaultTextColor);
            tv3.setTextColor(WidgetConfigGridActivity.defaultTextColor);
            tv4.setTextColor(WidgetConfigGridActivity.defaultTextColor);
        }

        // Only items not yet in the widget can be dragged; returning false for the others leaves
        // the long press unconsumed.
        view.setOnLongClickListener(v -> {
            MyDebug.Log_d("____ONLONGTOUCH____", "long touch = " + v);
            if (WidgetConfigGridActivity.testAdapter.getIndexFromItems(clickedItem) == -1)
            {
                // The clip data is empty; the row view and item travel as the local state object,
                // which only drag listeners in this app receive.
                ClipData data = ClipData.newPlainText("", "");
                Utils.PassObject myObj = new Utils.PassObject(v, clickedItem);
                int checkedNum = getCheckedNum();
                // With at least one row checked, the shadow is drawn from the row's parent view;
                // otherwise it is drawn from the row alone.
                if (checkedNum > 0)
                {
                    View shadow = (View) v.getParent();
                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(shadow);
                    v.startDrag(data, shadowBuilder, myObj, 0);
                }
                else
                {
                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
                    v.startDrag(data, shadowBuilder, myObj, 0);
                }
                return true;
            }
            return false;
        });

        view.setTag(clickedItem);
        final CheckBox checkBox = view.findViewById(R.id.chk_checkbox_ssid);
        if (checkBox != null) {
            // The tag is reset on each bind so the click handler updates the row's current item
            // even after recycling.
            checkBox.setTag(clickedItem);
            checkBox.setOnClickListener(checkBoxView -> {
                CustomWolDataModel taggedItem = (CustomWolDataModel) checkBoxView.getTag();
                MyDebug.Log_d("", "____clickedItem____" + taggedItem);
                taggedItem.setChecked(checkBox.isChecked());
            });
            // setChecked does not fire the click listener, so restoring the state here leaves the
            // model unchanged.
            checkBox.setChecked(clickedItem.getChecked());
        }

        return view;
    }
}
