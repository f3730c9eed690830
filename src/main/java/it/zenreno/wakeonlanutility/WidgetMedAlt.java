/*
 * Draws the medium single-host home-screen widget and handles its two buttons. Each update loads
 * the WolDataModel that WidgetConfigureActivity stored for the widget id, fills the four text
 * fields, and points both image buttons at broadcasts sent back to this class. onReceive hands
 * those broadcasts to Utils, and onDeleted clears the stored data for removed widgets.
 */
package it.zenreno.wakeonlanutility;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/** <p>
 * 	AppWidget provider for the medium widget, showing one host with a Wake-on-LAN and a settings button.
 */
public class WidgetMedAlt extends AppWidgetProvider
{
	/**
	 * These match the strings in WidgetLarge and WidgetSmall; the explicit class in each intent
	 * decides which provider gets the broadcast.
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

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_medalt);

		Intent wolintent = new Intent(context, WidgetMedAlt.class);
		wolintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		wolintent.setAction(ACTION_WIDGET_WOL);

		// The request code is the widget id for both buttons; their differing actions keep the two
		// PendingIntents from being treated as the same one.
		PendingIntent pending = PendingIntent.getBroadcast(context, appWidgetId,
				wolintent, 0);
		views.setOnClickPendingIntent(R.id.imageView2, pending);

		Intent settingsintent = new Intent(context, WidgetMedAlt.class);
		settingsintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		settingsintent.setAction(ACTION_WIDGET_SETTINGS);

		PendingIntent settingspending = PendingIntent.getBroadcast(context, appWidgetId,
				settingsintent, 0);
		views.setOnClickPendingIntent(R.id.imageView4, settingspending);

		views.setTextViewText(R.id.textwidget_host, widgetData.getHost());

		String MACaddress = widgetData.getMac();
		// With the matching privacy preference on, the text is masked through
		// Utils.getCensoredMACaddress; IP and port follow the same pattern with their own
		// preferences.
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
		// super handles the standard widget broadcasts first and dispatches them to onUpdate and
		// onDeleted; only then are the button actions matched.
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
