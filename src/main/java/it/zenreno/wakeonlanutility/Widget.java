/*
 * Drives a home-screen widget that shows one saved target (host, MAC, IP, port) per widget id.
 * updateAppWidget reads that target, fills the text fields, masking each when its privacy
 * preference is set, and binds two image taps to broadcasts addressed back to this class.
 * onReceive routes those broadcasts by action to Utils helpers, while onDeleted removes the stored
 * data of removed widgets.
 */
package it.zenreno.wakeonlanutility;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Implementation of App Widget functionality.
 */
public class Widget extends AppWidgetProvider {

    public static final String ACTION_WIDGET_WOL = "it.zenreno.wakeonlanutility.intent.action.SEND_WOL";
    public static final String ACTION_WIDGET_SETTINGS = "it.zenreno.wakeonlanutility.intent.action.SETTINGS";

    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {
        // Data is read under this widget id, as stored by WidgetConfigureActivity.
        WolDataModel wolModel = WidgetConfigureActivity.loadTitlePrefArray(context, appWidgetId);
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget);

        Intent intent = new Intent(context, Widget.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setAction(ACTION_WIDGET_WOL);

        // The widget id as request code keeps each widget's PendingIntent distinct, since intents
        // differing only in extras would share one; the settings intent below differs by its
        // action.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, 0);
        //onClick listener
        rv.setOnClickPendingIntent(R.id.imageView2, pendingIntent);

        // Set up settings listener onClick
        intent = new Intent(context, Widget.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setAction(ACTION_WIDGET_SETTINGS);

        final PendingIntent pendingIntentSet = PendingIntent.getBroadcast(context, appWidgetId,
                intent, 0);
        //onClick listener
        rv.setOnClickPendingIntent(R.id.imageView4, pendingIntentSet);

        rv.setTextViewText(R.id.textwidget_host, wolModel.getHost());

        String MACstringa = wolModel.getMac();
        if (Utils.getPreferencePrivacyMACaddress(context))
            MACstringa = Utils.getCensoredMACaddress(MACstringa);

        rv.setTextViewText(R.id.textwidget_mac, MACstringa);

        String sIP = wolModel.getIP();
        if (Utils.getPreferencePrivacyIPaddress(context)) {
            sIP = Utils.getCensoredMACaddress(sIP);
        }

        rv.setTextViewText(R.id.textwidget_ip, sIP);

        String sPort;
        sPort = wolModel.getPort();
        if (Utils.getPreferencePrivacyPortNumber(context)) {
            sPort = Utils.getCensoredMACaddress(sPort);
        }
        rv.setTextViewText(R.id.textwidget_port, sPort);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // When the user deletes the widget, delete the preference associated with it.
        for (int appWidgetId : appWidgetIds) {
            WidgetConfigureActivity.deleteTitlePref(context, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget broadcasts to onUpdate and onDeleted; the
        // two custom actions are checked afterwards.
        super.onReceive(context, intent);

        if (ACTION_WIDGET_WOL.equals(intent.getAction())) {
            Utils.updateWidgetPictureAndButtonListener(context, intent);
        } else if (ACTION_WIDGET_SETTINGS.equals(intent.getAction())) {
            Utils.settingsButtonListener(context, intent, true);
        }
    }
}
