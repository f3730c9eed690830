/*
 * Draws the large single-host home-screen widget and handles its two buttons. onUpdate redraws
 * each widget id from the WolDataModel saved by WidgetConfigureActivity and wires the two image
 * buttons to broadcasts aimed back at this provider. onReceive then routes those broadcasts to
 * Utils. onDeleted drops the saved data for removed ids.
 */
package it.zenreno.wakeonlanutility;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/** <p>
 * 	AppWidget provider for the large widget, showing one host with a Wake-on-LAN and a settings button.
 */
public class WidgetLarge extends AppWidgetProvider
{
	/**
	 * These action strings are the same as in the other single-host providers; the explicit
	 * component in each intent decides which provider receives it.
	 */
	public static final String ACTION_WIDGET_WOL = "it.zenreno.wakeonlanutility.intent.action.SEND_WOL";
	public static final String ACTION_WIDGET_SETTINGS = "it.zenreno.wakeonlanutility.intent.action.SETTINGS";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		// Perform this loop procedure for each App Widget that belongs to this provider
		for (int appWidgetId : appWidgetIds)
		{
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		// When the user deletes the widget, delete the preference associated with it.

		for (int appWidgetId : appWidgetIds)
		{
			WidgetConfigureActivity.deleteTitlePref(context, appWidgetId);
		}
	}

	@Override
	public void onEnabled(Context context)
	{
	}

	@Override
	public void onDisabled(Context context)
	{
	}

	public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
								int appWidgetId)
	{
		// Construct the RemoteViews object
		final WolDataModel widgetData = WidgetConfigureActivity.loadTitlePrefArray(context, appWidgetId);

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_large);

		Intent wolintent = new Intent(context, WidgetLarge.class);
		wolintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		wolintent.setAction(ACTION_WIDGET_WOL);

		// Both PendingIntents use the widget id as request code but differ by action, so the
		// system keeps them distinct. Using the id also keeps each widget's intents apart from
		// those of other widgets.
		PendingIntent pending = PendingIntent.getBroadcast(context, appWidgetId,
				wolintent, 0);
		views.setOnClickPendingIntent(R.id.imageView2, pending);

		Intent settingsintent = new Intent(context, WidgetLarge.class);
		settingsintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		settingsintent.setAction(ACTION_WIDGET_SETTINGS);

		PendingIntent settingspending = PendingIntent.getBroadcast(context, appWidgetId,
				settingsintent, 0);
		views.setOnClickPendingIntent(R.id.imageView4, settingspending);

		views.setTextViewText(R.id.textwidget_host, widgetData.getHost());

		String MACaddress = widgetData.getMac();
		// When the privacy preference is on, the value shown is passed through
		// Utils.getCensoredMACaddress; the IP and port below go through the same method under
		// their own preferences.
		if (Utils.getPreferencePrivacyMACaddress(context))
		{
			MACaddress = Utils.getCensoredMACaddress(MACaddress);
		}

		views.setTextViewText(R.id.textwidget_mac, MACaddress);

		String IPaddress = widgetData.getIP();
		if (Utils.getPreferencePrivacyIPaddress(context))
		{
			IPaddress = Utils.getCensoredMACaddress(IPaddress);
		}

		views.setTextViewText(R.id.textwidget_ip, IPaddress);

		String PortNum = widgetData.getPort();
		if (Utils.getPreferencePrivacyPortNumber(context))
		{
			views.setTextViewText(R.id.textwidget_port, Utils.getCensoredMACaddress(PortNum));
		}
		else
		{
			views.setTextViewText(R.id.textwidget_port, PortNum);
		}


		// Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Calling super first lets the standard widget broadcasts still reach onUpdate and
		// onDeleted; the custom actions are checked afterwards.
		super.onReceive(context, intent);

		if (ACTION_WIDGET_WOL.equals(intent.getAction()))
		{
			Utils.updateWidgetPictureAndButtonListener(context, intent);
		}
		else if (ACTION_WIDGET_SETTINGS.equals(intent.getAction()))
		{
			Utils.settingsButtonListener(context, intent, true);
		}
	}
}
