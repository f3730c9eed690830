/*
 * Routes the widget button broadcasts: the send action goes to
 * Utils.updateWidgetPictureAndButtonListener and the settings action goes to
 * Utils.settingsButtonListener; any other action is ignored.
 */
package it.zenreno.wakeonlanutility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WidgetIntentReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals(WidgetLarge.ACTION_WIDGET_WOL))
        {
            Utils.updateWidgetPictureAndButtonListener(context, intent);
        }
        else if (intent.getAction().equals(WidgetLarge.ACTION_WIDGET_SETTINGS))
        {
            Utils.settingsButtonListener(context, intent, true);
        }
    }
}
