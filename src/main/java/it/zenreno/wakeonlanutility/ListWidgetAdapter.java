/*
 * Turns the app's placed widgets into list rows: it asks AppWidgetManager for the instance ids of
 * five widget provider classes, reads each instance's saved settings from two SharedPreferences
 * files, skips unconfigured instances, and sorts by the sort column saved through Utils. Tapping a
 * row opens the settings screen for that widget instance. Both the context and the row list are
 * static, so every adapter shares them, and each constructor call replaces both.
 */
package it.zenreno.wakeonlanutility;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

public class ListWidgetAdapter extends BaseAdapter {
    /**
     * The context of the most recent constructor call; reloads, labels and settings intents all
     * use it.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context context;
    /**
     * Replaced with a new empty list by each constructor call and filled only by
     * setWidgetInfoIntoArray.
     */
    public static ArrayList<ListWidgetDataModel> listwidgetArray;

    //constructor
    /**
     * Instantiates a new widget list adapter.
     *
     * @param context the context
     */
    public ListWidgetAdapter(Context context) {
        ListWidgetAdapter.context = context;
        listwidgetArray = new ArrayList<>();
    }

    /**
     * Type 4 opens the grid settings with the grid action; types 0-3 map to their own provider
     * class with the plain settings action; any other type does nothing. In each case the instance
     * id travels as EXTRA_APPWIDGET_ID.
     */
    private void callConfiguratorWindow(int pos) {
        ListWidgetDataModel widmodel = (ListWidgetDataModel) getItem(pos);
        int widinstance = widmodel.getIndex();
        int widtype = widmodel.getWidgetType();

        if (widtype == 4) {
            Intent widgetSettingsIntent = new Intent(context, WidgetLayoutGrid.class);
            widgetSettingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widinstance);
            widgetSettingsIntent.setAction("it.zenreno.wakeonlanutility.intent.action.GRID_SETTINGS");
            Utils.settingsButtonListenerGrid(context, widgetSettingsIntent, false);
        } else {
            Intent widgetSettingsIntent = null;
            if (widtype == 0)
                widgetSettingsIntent = new Intent(context, WidgetSmall.class);
            else if (widtype == 1)
                widgetSettingsIntent = new Intent(context, Widget.class);
            else if (widtype == 2)
                widgetSettingsIntent = new Intent(context, WidgetLarge.class);
            else if (widtype == 3)
                widgetSettingsIntent = new Intent(context, WidgetMedAlt.class);
            if (widgetSettingsIntent != null) {
                widgetSettingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widinstance);
                widgetSettingsIntent.setAction("it.zenreno.wakeonlanutility.intent.action.SETTINGS");
                Utils.settingsButtonListener(context, widgetSettingsIntent, false);
            }
        }
    }


    /**
     * Maps type codes 0-4 to a short name resource; an unknown code gives an empty string instead
     * of a lookup.
     */
    private String getTypeString (int type) {
        int resid = 0;
        if (type == 0) resid = R.string.widget_name_small_brief;
        else if (type == 1) resid = R.string.widget_name_medium_brief;
        else if (type == 2) resid = R.string.widget_name_large_brief;
        else if (type == 3) resid = R.string.widget_name_medalt_brief;
        else if (type == 4) resid = R.string.widget_name_grid_brief;
        String ret = "";
        if (resid != 0) ret = context.getString(resid);
        return ret;
    }

    private void setWidgetInfoIntoArray(int instance, int type) {
        // Negative ids are ignored.
        if (instance < 0) return;
        SharedPreferences pref = context.getSharedPreferences("widget_list", Context.MODE_PRIVATE);
        SharedPreferences prefgrid = context.getSharedPreferences("widget_grid_list", Context.MODE_PRIVATE);
        long dtim;
        String host;
        int numit;
        String typeStr = getTypeString(type);
        // For grids, "appwidget_<id>" holds the item count, and -1 means nothing was saved, so the
        // instance is skipped; the host column shows "----" and the label gains the grid layout
        // name, the entry at index gridtype (0 if unsaved) of widget_grid_array.
        if (type == 4) {
            numit = prefgrid.getInt("appwidget_" + instance, -1);
            if (numit < 0) return;
            dtim = prefgrid.getLong("widgetchangeddate_" + instance, 0);
            host = "----";
            int gridtype = prefgrid.getInt("gridtype_" + instance, 0);
            String[] gridTypeString = context.getResources().getStringArray(R.array.widget_grid_array);
            typeStr = typeStr + " (" + gridTypeString[gridtype] + ")";
            listwidgetArray.add(new ListWidgetDataModel(host, instance, type, typeStr, numit, dtim));
        } else {
            // Other types read "appwidget_<id>_date" (0 if absent) and the host from
            // "appwidget_<id>_1"; an empty or missing host means unconfigured and skips the row,
            // and the count is always 1.
            dtim = pref.getLong("appwidget_" + instance + "_date", 0);
            host = pref.getString("appwidget_" + instance + "_1", "");
            if (host == null || host.isEmpty()) return;
            numit = 1;
            listwidgetArray.add(new ListWidgetDataModel(host, instance, type,typeStr, numit, dtim));
        }
    }

    /**
     * Full reload: it clears the list, refills it using the static context, and notifies the
     * ListView so it redraws.
     */
    public void EraseWidgetListArray () {
        if (listwidgetArray != null) { //rimuovi tutti gli oggetti dalla lista
            listwidgetArray.clear();
        }
        //inserisci tutti i campi salvati
        getAllItemsfromWidgets(context);
        // Invia la notifica all'adapter dati modificati
        notifyDataSetChanged();
    }

    /**
     * Clears the widget list array.
     */
    public void clearWidgetListArray() {
        if (listwidgetArray != null)
            listwidgetArray.clear();
    }

    /**
     * Gets all items from the installed widgets.
     *
     * @param context the context
     */
    public void getAllItemsfromWidgets(Context context) {
        // Rows are appended in provider order (types 0 to 4) and then sorted.
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] idSmwis = manager.getAppWidgetIds(new ComponentName(context, WidgetSmall.class));
        int[] idwis = manager.getAppWidgetIds(new ComponentName(context, Widget.class));
        int[] idLWis = manager.getAppWidgetIds(new ComponentName(context, WidgetLarge.class));
        int[] idMAWis = manager.getAppWidgetIds(new ComponentName(context, WidgetMedAlt.class));
        int[] idGAWis = manager.getAppWidgetIds(new ComponentName(context, WidgetLayoutGrid.class));
        // The counter tallies ids returned, not rows added, because skipped ids still count; with
        // two ids of which one is skipped, the sort still runs on one row.
        int cont = 0;
        if (idSmwis.length > 0) {
            for (int widgetInstance : idSmwis) {
                setWidgetInfoIntoArray(widgetInstance, 0);
                cont++;
            }
        }

        if (idwis.length > 0) {
            for (int widgetInstance : idwis) {
                setWidgetInfoIntoArray(widgetInstance, 1);
                cont++;
            }
        }

        if (idLWis.length > 0) {
            for (int widgetInstance : idLWis) {
                setWidgetInfoIntoArray(widgetInstance, 2);
                cont++;
            }
        }

        if (idMAWis.length > 0) {
            for (int widgetInstance : idMAWis) {
                setWidgetInfoIntoArray(widgetInstance, 3);
                cont++;
            }
        }

        if (idGAWis.length > 0) {
            for (int widgetInstance : idGAWis) {
                setWidgetInfoIntoArray(widgetInstance, 4);
                cont++;
            }
        }

        if (cont > 1) { //ordina l'array
            // The saved order is read at each comparison: 0 sorts by id, 1 by type label ignoring
            // case, 2 by item count, 4 by host ignoring case, and 3 or any other value by change
            // date; all are ascending. Collections.sort is stable, so ties keep the provider
            // order.
            Collections.sort(listwidgetArray, (o1, o2) -> {
                int ret;
                int sortOrder = Utils.getListWidgetSortOrder(context);
                if (sortOrder == 0) {
                    ret = o1.getIndex() - o2.getIndex();
                } else if (sortOrder == 1) {
                    ret = o1.getTypeStr().compareToIgnoreCase(o2.getTypeStr());
                } else if (sortOrder == 2) {
                    ret = o1.getNumitems() - o2.getNumitems();
                } else if (sortOrder == 4) {
                    ret = o1.getHostName().compareToIgnoreCase(o2.getHostName());
                } else {
                    long dtim1 = o1.getChangedate();
                    long dtim2 = o2.getChangedate();
                    // The long dates are compared three-way instead of by subtraction, since their
                    // difference would not fit the int result.
                    ret = (dtim1 < dtim2) ? -1 : ((dtim1 == dtim2) ? 0 : 1);
                }
                return ret;
            });
        }
    }

    @Override
    public int getCount() {
        return listwidgetArray.size();
    }

    @Override
    public Object getItem(int position) {
        return listwidgetArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id.
        return position;
    }

    //create a row view for each widget referenced by the Adapter
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled row views are reused; a row is inflated only when none is passed in.
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_widget_single_line, parent, false);
        ListWidgetDataModel widmodel = listwidgetArray.get(position);
        TextView tv = convertView.findViewById(R.id.tv_string_data_1_2);
        // Columns are filled in the same order as the headers: id, type label, count, formatted
        // change date, host.
        tv.setText(String.valueOf(widmodel.getIndex()));
        tv = convertView.findViewById(R.id.tv_string_data_2_2);
        tv.setText(widmodel.getTypeStr());
        tv = convertView.findViewById(R.id.tv_string_data_3_2);
        tv.setText(String.valueOf(widmodel.getNumitems()));
        tv = convertView.findViewById(R.id.tv_string_data_4_2);
        tv.setText(Utils.getCurrentDateFormat(widmodel.getChangedate()));
        tv = convertView.findViewById(R.id.tv_string_data_5_2);
        tv.setText(widmodel.getHostName());
        // The listener is set again on each bind because a recycled view may still hold another
        // position's listener.
        convertView.setOnClickListener(view -> callConfiguratorWindow(position));
        return convertView;
    }
}
