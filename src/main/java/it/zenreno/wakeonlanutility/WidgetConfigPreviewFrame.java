/*
 * Draws the four preview icons of the configuration screen from the model's icon size and switch
 * color method. The first two views show the circle icon and the last two the arrow icon, each
 * either plain or tinted. The model must not be null.
 */
package it.zenreno.wakeonlanutility;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class WidgetConfigPreviewFrame
{
    public static void setPreviewIcon(Context context, WidgetConfigPrefDataModel widgetConfigPrefDataModel,
                                      ImageView previewView1, ImageView previewView2,
                                      ImageView previewView3, ImageView previewView4)
    {
        if (context == null)
            return;

        int size;

        // An icon size of 0 falls back to 32dp.
        if (widgetConfigPrefDataModel.iconsize == 0)
            size = 32;
        else
            size = widgetConfigPrefDataModel.iconsize;

        final float scale = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels with rounding: 32dp at density 2.75 gives 88 + 0.5 = 88.5,
        // truncated to 88 px.
        int pixels = (int) (size * scale + 0.5f);

        // Methods 0 and 2 show the circle untinted, and 1 and 3 tint it with the base color. Any
        // other value, or a null tint result, leaves views 1 and 2 unchanged.
        switch (widgetConfigPrefDataModel.currentSwitchColorMethod)
        {
            case 0:
            case 2:
                Bitmap bmp = Utils.retrieveBitmapFromResource(pixels, pixels, R.drawable.ic_play_circle, context);
                previewView1.setImageBitmap(bmp);
                previewView2.setImageBitmap(bmp);
                break;
            case 1:
            case 3:
                bmp = Utils.tintBitmapColorAdvanced(pixels, pixels, R.drawable.ic_play_circle,
                        widgetConfigPrefDataModel.currentSwitchColorBase, context );
                if (bmp != null)
                {
                    previewView1.setImageBitmap(bmp);
                    previewView2.setImageBitmap(bmp);
                }
                break;
            default:
                break;
        }
        // Methods 0 and 1 show the arrow untinted, and from 2 up it is tinted with the Off color.
        // Negative values, or a null tint result, leave views 3 and 4 unchanged.
        switch (widgetConfigPrefDataModel.currentSwitchColorMethod)
        {
            case 0:
            case 1:
                Bitmap bmp = Utils.retrieveBitmapFromResource(pixels, pixels, R.drawable.ic_play_arrow, context);
                previewView3.setImageBitmap(bmp);
                previewView4.setImageBitmap(bmp);
                break;
            default:
                // every method from 2 upwards tints the "off" icon
                if (widgetConfigPrefDataModel.currentSwitchColorMethod >= 2)
                {
                    bmp = Utils.tintBitmapColorAdvanced(pixels, pixels, R.drawable.ic_play_arrow,
                            widgetConfigPrefDataModel.currentSwitchColorOff, context );
                    if (bmp != null)
                    {
                        previewView3.setImageBitmap(bmp);
                        previewView4.setImageBitmap(bmp);
                    }
                }
                break;
        }
    }
}
