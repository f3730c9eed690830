/*
 * Draws the grid home-screen widget and leaves its contents and click targets to WidgetUtils.
 * updateAppWidget builds the RemoteViews, lets WidgetUtils.setGridLayout fill them and
 * setClickPendingIntents wire the clicks back to this provider, then pushes the result. onReceive
 * passes incoming broadcasts to WidgetUtils.handleOnReceive and redraws the widget whose id it
 * returns. onDeleted removes stored data through WidgetConfigGridActivity.deleteTitlePref.
 */
package it.zenreno.wakeonlanutility;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

/** <p>
 * 	AppWidget provider for the grid layout widget.
 */

public class WidgetLayoutGrid extends AppWidgetProvider
{
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		// Perform this loop procedure for each App Widget that belongs to this provider
		for (int appWidgetId : appWidgetIds)
		{
			MyDebug.Log_d("ContentValues", "____GRID ONUPDATE______WIDGET ON ENABLED______: " + appWidgetId);
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
	}

	@Override
	public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds)
	{
		MyDebug.Log_d("ContentValues", "___GRID ONRESTORED_____WIDGET ON RESTORED______");

		super.onRestored(context, oldWidgetIds, newWidgetIds);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		MyDebug.Log_d("ContentValues", "____GRID ONDELETED_____WIDGET ON DELETED______");

		// When the user deletes the widget, delete the preference associated with it.
		for (int appWidgetId : appWidgetIds)
		{
			WidgetConfigGridActivity.deleteTitlePref(context, appWidgetId);
		}
	}

	@Override
	public void onEnabled(Context context)
	{
		MyDebug.Log_d("ContentValues", "____GRID ONENABLED_____WIDGET ON ENABLED______");
	}

	@Override
	public void onDisabled(Context context)
	{
		MyDebug.Log_d("ContentValues", "____GRID ONDISABLED_____WIDGET ON DISABLED______");
	}

	@SuppressLint("ResourceType")
	public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
	{
		MyDebug.Log_d("ContentValues", "__updateAppWidget__ " + appWidgetId);

		// Construct the RemoteViews object
		RemoteViews remoteGridViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_grid);

		// Filling the layout must come before the push below, since updateAppWidget sends the
		// views as they stand at that moment.
		WidgetUtils.setGridLayout(context, appWidgetId, remoteGridViews);

		WidgetUtils.setClickPendingIntents(remoteGridViews, context, appWidgetId, WidgetLayoutGrid.class);

		try
		{
			// A RuntimeException thrown by the push is not rethrown; instead, it is recorded in
			// the static flag on WidgetConfigGridActivity.
			appWidgetManager.updateAppWidget(appWidgetId, remoteGridViews);
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
			WidgetConfigGridActivity.isTransactionTooLargeException = true;
		}
	}

	@Override
	@SuppressLint("LongLogTag")
	public void onReceive(Context context, Intent intent)
	{
			// super runs first so standard widget broadcasts still reach onUpdate and onDeleted
			// before the extra handling.
			super.onReceive(context, intent);

			// Broadcasts with no action or no extras stop here.
			if (intent.getAction() == null)
			{
				return;
			}

			Bundle extras = intent.getExtras();

			if (extras == null)
			{
				return;
			}

			extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);

			int appWidgetId = WidgetUtils.handleOnReceive(context, intent);

			// A negative return means there is no widget to redraw.
			if (appWidgetId >= 0)
			{
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				updateAppWidget(context, appWidgetManager, appWidgetId);
			}
	}
}
