/*
 * Builds the Wake-on-LAN home-screen widgets and handles their taps, storing each per-widget
 * setting in the "widget_grid_list" SharedPreferences under a key prefix followed by the widget
 * id. setGridLayout picks a grid layout from the stored grid type and wraps it in a vertical or
 * horizontal container. It also places the send-all switch, either in a spare grid slot or beside
 * the grid. setClickPendingIntents then binds click broadcasts, texts, icons and colours to the
 * slots, where slot i ties together clickIDS[i], layoutViewIDS[i], textViewIDS[i], imageViewIDS[i]
 * and position i of the list from loadWolArrayPreferences. handleOnReceive decodes those
 * broadcasts: a slot tap starts a send task for that slot's device, the switch starts one for all
 * devices, and the settings action runs only when the widget's empty-areas flag is on.
 */
package it.zenreno.wakeonlanutility;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Every member is static; the arrays below are parallel tables read by slot index or grid type, so
 * their lengths and orders must stay in step.
 */
public class WidgetUtils {

	/**
	 * A full slot action is this prefix, the widget id, "_" and a clickIDS tag, e.g. widget 17
	 * slot 3 gives "...CLICKED_17_myOnClick03Tag"; handleOnReceive splits on "_" and expects
	 * exactly three parts, so neither this prefix nor any tag may gain another underscore.
	 */
	public static final String ACTION_CLICKED = "it.zenreno.wakeonlanutility.CLICKED_";
	/**
	 * Sent from the widget background; handleOnReceive acts on it only when
	 * PREF_WIDGET_USEEMPTYAREAS is true for that widget.
	 */
	public static final String ACTION_WIDGET_SETTINGS = "it.zenreno.wakeonlanutility.intent.action.GRID_SETTINGS";
	/**
	 * Sent from the switch image; handleOnReceive passes every stored device of the widget to one
	 * send task after a network check.
	 */
	public static final String ACTION_WIDGET_WOL = "it.zenreno.wakeonlanutility.intent.action.SEND_ALL";
	/**
	 * Index into layoutGridIDS, switchDirection and switchItems; setGridLayout turns negatives
	 * into 0 and values past the end into the last entry.
	 */
	public static final String PREF_GRID_TYPE = "gridtype_";
	/**
	 * When true, setSwitchPosition and setSwitchImage both set imageSwitch to GONE and the switch
	 * is placed nowhere.
	 */
	public static final String PREF_HIDE_SWITCH = "hideswitch_";
	/**
	 * "appwidget_" + id holds the slot count. "appwidget_" + id + "_" + i + "_1" to "_4" hold host,
	 * MAC, IP and port for slot i.
	 */
	public static final String PREF_PREFIX_KEY = "appwidget_";
	/**
	 * One int carrying alpha and RGB; setWidgetColorPreferences splits it into a colour filter and
	 * a separate alpha for the background image.
	 */
	public static final String PREF_WIDGET_COLOR = "widgetcolor_";
	/**
	 * Icon size in dp for slot icons and the switch; values outside 1 to 256 fall back to 32.
	 */
	public static final String PREF_WIDGET_ICONSIZE = "widgeticonsize_";
	/**
	 * Used unchanged as padding in pixels on all four sides of each visible slot.
	 */
	public static final String PREF_WIDGET_SPACEITEMS = "widgetspaceitems_";
	/**
	 * Colour used to tint slot icons when the tint method is 1 or 3.
	 */
	public static final String PREF_WIDGET_SWITCHCOLORBASE = "widgetswitchcolorbase_";
	/**
	 * Tint method: 1 tints only slot icons, 2 only the switch, 3 both, 0 neither, because slots
	 * test for 1 or 3 and the switch tests for 2 or more.
	 */
	public static final String PREF_WIDGET_SWITCHCOLORMATH = "widgetswitchcolormethod_";
	/**
	 * Colour used to tint the switch icon when the tint method is 2 or more.
	 */
	public static final String PREF_WIDGET_SWITCHCOLOROFF = "widgetswitchcoloroff_";
	/**
	 * Background colour applied to each shown slot text.
	 */
	public static final String PREF_WIDGET_TEXTBACK = "widgettextback_";
	/**
	 * Style flags read through Utils.getBitBooleanValue with index 0 for bold, 1 for italic and 2
	 * for underline; 0 or below leaves plain text.
	 */
	public static final String PREF_WIDGET_TEXTFLAGS = "widgettextflags_";
	/**
	 * Foreground colour applied to each shown slot text.
	 */
	public static final String PREF_WIDGET_TEXTFORE = "widgettextfore_";
	/**
	 * When true, slot texts are GONE and get no click intent, so only the icons answer taps.
	 */
	public static final String PREF_WIDGET_TEXTHIDDEN = "widgettexthidden_";
	/**
	 * Maximum characters before "..." abbreviation; 0 turns abbreviation off.
	 */
	public static final String PREF_WIDGET_TEXTMAXLEN = "widgettextmaxlen_";
	/**
	 * Text size in sp; 0 or below becomes 12.
	 */
	public static final String PREF_WIDGET_TEXTSIZE = "widgettextsize_";
	/**
	 * Maximum text width in dp; 0 or below removes the limit.
	 */
	public static final String PREF_WIDGET_TEXTWIDTH = "widgettextwidth_";
	/**
	 * Read through getWidgetRunSettings; gates both the settings click binding and the settings
	 * action.
	 */
	public static final String PREF_WIDGET_USEEMPTYAREAS = "widgetuseemptyareas_";
	/**
	 * One file for every widget; keys stay apart because each ends with the widget id.
	 */
	public static final String SSID_PREFS_NAME = "widget_grid_list";

	//UTILITIES
	public static final String[] clickIDS = {
		"myOnClick01Tag",
		"myOnClick02Tag",
		"myOnClick03Tag",
		"myOnClick04Tag",
		"myOnClick05Tag",
		"myOnClick06Tag",
		"myOnClick07Tag",
		"myOnClick08Tag",
		"myOnClick09Tag",
		"myOnClick10Tag",
		"myOnClick11Tag",
		"myOnClick12Tag",
		"myOnClick13Tag",
		"myOnClick14Tag",
		"myOnClick15Tag",
		"myOnClick16Tag",
		"myOnClick17Tag",
		"myOnClick18Tag",
		"myOnClick19Tag",
		"myOnClick20Tag",
		"myOnClick21Tag",
		"myOnClick22Tag",
		"myOnClick23Tag",
		"myOnClick24Tag",
		"myOnClick25Tag",
		"myOnClick26Tag",
		"myOnClick27Tag",
		"myOnClick28Tag",
		"myOnClick29Tag",
		"myOnClick30Tag",
		"myOnClick31Tag",
		"myOnClick32Tag",
		"myOnClick33Tag",
		"myOnClick34Tag",
		"myOnClick35Tag",
		"myOnClick36Tag",
		"myOnClick37Tag",
		"myOnClick38Tag",
		"myOnClick39Tag",
		"myOnClick40Tag",
		"myOnClick41Tag",
		"myOnClick42Tag",
		"myOnClick43Tag",
		"myOnClick44Tag",
		"myOnClick45Tag",
		"myOnClick46Tag",
		"myOnClick47Tag",
		"myOnClick48Tag",
		"myOnClick49Tag",
		"myOnClick50Tag",
		"myOnClick51Tag",
		"myOnClick52Tag",
		"myOnClick53Tag",
		"myOnClick54Tag",
		"myOnClick55Tag",
		"myOnClick56Tag",
		"myOnClick57Tag",
		"myOnClick58Tag",
		"myOnClick59Tag",
		"myOnClick60Tag"
	};

	/**
	 * Slot containers; this length (60) is the slot cap used by every loop and by
	 * getMaxWidgetItemsAvailable, and clickIDS, textViewIDS and imageViewIDS are read with the
	 * same index, so all four need at least this many entries in the same order.
	 */
	public static final int[] layoutViewIDS = {
		R.id.linearLayoutSwitch01,
		R.id.linearLayoutSwitch02,
		R.id.linearLayoutSwitch03,
		R.id.linearLayoutSwitch04,
		R.id.linearLayoutSwitch05,
		R.id.linearLayoutSwitch06,
        R.id.linearLayoutSwitch07,
		R.id.linearLayoutSwitch08,
		R.id.linearLayoutSwitch09,
		R.id.linearLayoutSwitch10,
		R.id.linearLayoutSwitch11,
		R.id.linearLayoutSwitch12,
        R.id.linearLayoutSwitch13,
		R.id.linearLayoutSwitch14,
		R.id.linearLayoutSwitch15,
		R.id.linearLayoutSwitch16,
		R.id.linearLayoutSwitch17,
		R.id.linearLayoutSwitch18,
        R.id.linearLayoutSwitch19,
		R.id.linearLayoutSwitch20,
		R.id.linearLayoutSwitch21,
		R.id.linearLayoutSwitch22,
		R.id.linearLayoutSwitch23,
		R.id.linearLayoutSwitch24,
        R.id.linearLayoutSwitch25,
		R.id.linearLayoutSwitch26,
		R.id.linearLayoutSwitch27,
		R.id.linearLayoutSwitch28,
		R.id.linearLayoutSwitch29,
		R.id.linearLayoutSwitch30,
        R.id.linearLayoutSwitch31,
		R.id.linearLayoutSwitch32,
		R.id.linearLayoutSwitch33,
		R.id.linearLayoutSwitch34,
		R.id.linearLayoutSwitch35,
		R.id.linearLayoutSwitch36,
        R.id.linearLayoutSwitch37,
		R.id.linearLayoutSwitch38,
		R.id.linearLayoutSwitch39,
		R.id.linearLayoutSwitch40,
		R.id.linearLayoutSwitch41,
		R.id.linearLayoutSwitch42,
        R.id.linearLayoutSwitch43,
		R.id.linearLayoutSwitch44,
		R.id.linearLayoutSwitch45,
		R.id.linearLayoutSwitch46,
		R.id.linearLayoutSwitch47,
		R.id.linearLayoutSwitch48,
        R.id.linearLayoutSwitch49,
		R.id.linearLayoutSwitch50,
		R.id.linearLayoutSwitch51,
		R.id.linearLayoutSwitch52,
		R.id.linearLayoutSwitch53,
		R.id.linearLayoutSwitch54,
        R.id.linearLayoutSwitch55,
		R.id.linearLayoutSwitch56,
		R.id.linearLayoutSwitch57,
		R.id.linearLayoutSwitch58,
		R.id.linearLayoutSwitch59,
		R.id.linearLayoutSwitch60
	};
	
	/**
	 * Slot text views, indexed in step with layoutViewIDS.
	 */
	public static final int[] textViewIDS = {
		R.id.textSwitch01,
		R.id.textSwitch02,
		R.id.textSwitch03,
		R.id.textSwitch04,
		R.id.textSwitch05,
		R.id.textSwitch06,
        R.id.textSwitch07,
		R.id.textSwitch08,
		R.id.textSwitch09,
		R.id.textSwitch10,
		R.id.textSwitch11,
		R.id.textSwitch12,
        R.id.textSwitch13,
		R.id.textSwitch14,
		R.id.textSwitch15,
		R.id.textSwitch16,
		R.id.textSwitch17,
		R.id.textSwitch18,
        R.id.textSwitch19,
		R.id.textSwitch20,
		R.id.textSwitch21,
		R.id.textSwitch22,
		R.id.textSwitch23,
		R.id.textSwitch24,
        R.id.textSwitch25,
		R.id.textSwitch26,
		R.id.textSwitch27,
		R.id.textSwitch28,
		R.id.textSwitch29,
		R.id.textSwitch30,
        R.id.textSwitch31,
		R.id.textSwitch32,
		R.id.textSwitch33,
		R.id.textSwitch34,
		R.id.textSwitch35,
		R.id.textSwitch36,
        R.id.textSwitch37,
		R.id.textSwitch38,
		R.id.textSwitch39,
		R.id.textSwitch40,
		R.id.textSwitch41,
		R.id.textSwitch42,
        R.id.textSwitch43,
		R.id.textSwitch44,
		R.id.textSwitch45,
		R.id.textSwitch46,
		R.id.textSwitch47,
		R.id.textSwitch48,
        R.id.textSwitch49,
		R.id.textSwitch50,
		R.id.textSwitch51,
		R.id.textSwitch52,
		R.id.textSwitch53,
		R.id.textSwitch54,
        R.id.textSwitch55,
		R.id.textSwitch56,
		R.id.textSwitch57,
		R.id.textSwitch58,
		R.id.textSwitch59,
		R.id.textSwitch60
	};
	
	/**
	 * Slot icon views; each gets its slot's click intent and the tinted or scaled icon.
	 */
	public static final int[] imageViewIDS = {
		R.id.imageSwitch01,
		R.id.imageSwitch02,
		R.id.imageSwitch03,
		R.id.imageSwitch04,
		R.id.imageSwitch05,
		R.id.imageSwitch06,
        R.id.imageSwitch07,
		R.id.imageSwitch08,
		R.id.imageSwitch09,
		R.id.imageSwitch10,
		R.id.imageSwitch11,
		R.id.imageSwitch12,
        R.id.imageSwitch13,
		R.id.imageSwitch14,
		R.id.imageSwitch15,
		R.id.imageSwitch16,
		R.id.imageSwitch17,
		R.id.imageSwitch18,
        R.id.imageSwitch19,
		R.id.imageSwitch20,
		R.id.imageSwitch21,
		R.id.imageSwitch22,
		R.id.imageSwitch23,
		R.id.imageSwitch24,
        R.id.imageSwitch25,
		R.id.imageSwitch26,
		R.id.imageSwitch27,
		R.id.imageSwitch28,
		R.id.imageSwitch29,
		R.id.imageSwitch30,
        R.id.imageSwitch31,
		R.id.imageSwitch32,
		R.id.imageSwitch33,
		R.id.imageSwitch34,
		R.id.imageSwitch35,
		R.id.imageSwitch36,
        R.id.imageSwitch37,
		R.id.imageSwitch38,
		R.id.imageSwitch39,
		R.id.imageSwitch40,
		R.id.imageSwitch41,
		R.id.imageSwitch42,
        R.id.imageSwitch43,
		R.id.imageSwitch44,
		R.id.imageSwitch45,
		R.id.imageSwitch46,
		R.id.imageSwitch47,
		R.id.imageSwitch48,
        R.id.imageSwitch49,
		R.id.imageSwitch50,
		R.id.imageSwitch51,
		R.id.imageSwitch52,
		R.id.imageSwitch53,
		R.id.imageSwitch54,
        R.id.imageSwitch55,
		R.id.imageSwitch56,
		R.id.imageSwitch57,
		R.id.imageSwitch58,
		R.id.imageSwitch59,
		R.id.imageSwitch60
	};
	
	/**
	 * Grid layouts chosen by PREF_GRID_TYPE; 48 entries, each matched by position in
	 * switchDirection and switchItems.
	 */
	public static final int[] layoutGridIDS = {
		R.layout.widget_xml_grid_01xn,
		R.layout.widget_xml_grid_02xn,
		R.layout.widget_xml_grid_03xn,
		R.layout.widget_xml_grid_04xn,
		R.layout.widget_xml_grid_05xn,
		R.layout.widget_xml_grid_06xn,
        R.layout.widget_xml_grid_07xn,
		R.layout.widget_xml_grid_08xn,
		R.layout.widget_xml_grid_09xn,
		R.layout.widget_xml_grid_10xn,
		R.layout.widget_xml_grid_11xn,
		R.layout.widget_xml_grid_12xn,
        R.layout.widget_xml_grid_13xn,
		R.layout.widget_xml_grid_14xn,
		R.layout.widget_xml_grid_15xn,
		R.layout.widget_xml_grid_16xn,
		R.layout.widget_xml_grid_17xn,
		R.layout.widget_xml_grid_18xn,
        R.layout.widget_xml_grid_19xn,
		R.layout.widget_xml_grid_20xn,
		R.layout.widget_xml_grid_21xn,
		R.layout.widget_xml_grid_22xn,
		R.layout.widget_xml_grid_23xn,
		R.layout.widget_xml_grid_24xn,
        R.layout.widget_xml_grid_nx01,
		R.layout.widget_xml_grid_nx02,
		R.layout.widget_xml_grid_nx03,
		R.layout.widget_xml_grid_nx04,
		R.layout.widget_xml_grid_nx05,
		R.layout.widget_xml_grid_nx06,
        R.layout.widget_xml_grid_nx07,
		R.layout.widget_xml_grid_nx08,
		R.layout.widget_xml_grid_nx09,
		R.layout.widget_xml_grid_nx10,
		R.layout.widget_xml_grid_nx11,
		R.layout.widget_xml_grid_nx12,
        R.layout.widget_xml_grid_nx13,
		R.layout.widget_xml_grid_nx14,
		R.layout.widget_xml_grid_nx15,
		R.layout.widget_xml_grid_nx16,
		R.layout.widget_xml_grid_nx17,
		R.layout.widget_xml_grid_nx18,
        R.layout.widget_xml_grid_nx19,
		R.layout.widget_xml_grid_nx20,
		R.layout.widget_xml_grid_nx21,
		R.layout.widget_xml_grid_nx22,
		R.layout.widget_xml_grid_nx23,
		R.layout.widget_xml_grid_nx24
	};
	
	/**
	 * 0 puts the grid in the vertical wrapper, 1 in the horizontal one; the first 24 grid types
	 * use 0 and the last 24 use 1.
	 */
	public static final int[] switchDirection = {
		0,
		0,
		0,
		0,
		0,
		0,
        0,
		0,
		0,
		0,
		0,
		0,
        0,
		0,
		0,
		0,
		0,
		0,
        0,
		0,
		0,
		0,
		0,
		0,
        1,
		1,
		1,
		1,
		1,
		1,
        1,
		1,
		1,
		1,
		1,
		1,
        1,
		1,
		1,
		1,
		1,
		1,
        1,
		1,
		1,
		1,
		1,
		1
	};
	
	/**
	 * Items per row for the remainder arithmetic in setSwitchPosition; both halves run 1 to 24, so
	 * grid types 3 and 27 both give 4.
	 */
	public static final int[] switchItems = {
		1,
		2,
		3,
		4,
		5,
		6,
        7,
		8,
		9,
		10,
		11,
		12,
		13,
		14,
		15,
		16,
		17,
		18,
		19,
		20,
		21,
		22,
		23,
		24,
		1,
		2,
		3,
		4,
		5,
		6,
		7,
		8,
		9,
		10,
		11,
		12,
		13,
		14,
		15,
		16,
		17,
		18,
		19,
		20,
		21,
		22,
		23,
		24
	};
	
	/**
	 * Shortens str to at most length characters with abbrevMarker, keeping a window that starts
	 * near offset lower. str comes back unchanged when it is empty, the marker is empty, length
	 * cannot hold the marker plus one character, or str already fits; a null str or marker throws.
	 * setTextViewData always passes lower 0, so only the head cut applies there: "HelloWorldAgain"
	 * with "..." and length 8 gives "Hello...".
	 */
	public static String abbreviateString(String str, final String abbrevMarker, int lower, final int length) {
		// don't abbreviate empty string
		if (str.isEmpty()) {
			return str;
		}
		
		//Check for abbreviated marker availability
		if (abbrevMarker.isEmpty()) {
			return str;
		}
		
		//Preliminary check
		final int abbrevMarkerLength = abbrevMarker.length();
		// At least one real character must fit beside one marker. With "..." that means length 4
		// or more. A marker on both sides needs 7 or more.
		final int minAbbrevMargker = abbrevMarkerLength + 1;
		final int minAbbrevMaxReplace = abbrevMarkerLength + abbrevMarkerLength + 1;
		
		//If check fails not possible to abbreviate properly so return the same string
		if (length < minAbbrevMargker) {
			return str;
		}
		
		//If check fails no need to abbreviate string so return the same string
		if (str.length() <= length) {
			return str;
		}
		
		//Text abbreviation
		if (lower > str.length()) {
			// An offset past the end is pulled back to the end before the tail check below.
			lower = str.length();
		}
		
		// If fewer characters remain after lower than the window holds, lower moves back so the
		// tail fills it: "HelloWorldAgain", lower 12, length 8 needs 5 real characters, so lower
		// becomes 10.
		if ((str.length() - lower) < (length - abbrevMarkerLength)) {
			lower = str.length() - (length - abbrevMarkerLength);
		}
		
		// Offsets within the first marker+1 characters count as the start: keep the first
		// length-marker characters and append the marker.
		if (lower <= minAbbrevMargker) {
			return str.substring(0, length - abbrevMarkerLength) + abbrevMarker;
		}
		
		// A cut after the start needs a marker on both sides; with length below twice the marker
		// plus one (7 with "...") no such cut fits, so str comes back unshortened.
		if (length < minAbbrevMaxReplace) {
			return str;
		}
		
		// Text remains after the window, so a leading marker is added and the rest recurses with
		// offset 0 and room reduced by the marker, which appends the trailing marker: lower 6,
		// length 8 gives "..." + "or..." = "...or...".
		if ((lower + (length - abbrevMarkerLength)) < str.length()) {
			return abbrevMarker + abbreviateString(str.substring(lower), abbrevMarker, 0, length - abbrevMarkerLength);
		}
		
		// The window reaches the end, so only a leading marker is needed: lower 10 (from the tail
		// example above), length 8 gives "...Again".
		return abbrevMarker + str.substring(str.length() - (length - abbrevMarkerLength));
	}
	
	/**
	 * Puts an icon of widgetSwitchIcSize dp into viewID: tinted with color when replaceColors is
	 * true, otherwise the drawable only scaled.
	 */
	public static void drawBitmapOnlyBaseColor(final int viewID, final int drawableID, final Context context, final RemoteViews updateViews, final int widgetSwitchIcSize, final int color, final boolean replaceColors) {
	
		Bitmap resBitmap = null;
		
		//Load background Image in tiniest size possible
		if(replaceColors) {
			// Converts dp to pixels with rounding: 32 dp at density 2.0 is 64.5, cast to 64.
			final int finalSize = (int) (widgetSwitchIcSize * context.getResources().getDisplayMetrics().density + 0.5f);
			// A null result returns before setImageViewBitmap, so no image action is recorded for
			// the view.
			resBitmap = Utils.tintBitmapColorAdvanced(finalSize, finalSize, drawableID, color, context);
			//Check if loaded bitmap is not null
			if(resBitmap == null) { return; }
			//Update View With Bitmap
			updateViews.setImageViewBitmap(viewID, resBitmap);
			return;
		} else if (replaceColors == false) {
			// The untinted path decodes the drawable at its own size and lets createScaledBitmap
			// fit it to the same pixel square.
			final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableID);
			final int finalSize = (int) (widgetSwitchIcSize * context.getResources().getDisplayMetrics().density + 0.5f);
			resBitmap = WidgetUtils.createScaledBitmap(bitmap, finalSize, finalSize, true);
			//Update View With Bitmap
			updateViews.setImageViewBitmap(viewID, resBitmap);
		}
		
	}
	
	/**
	 * Returns null for a null bitmap. When a square target is asked of a non-square source, the
	 * height is kept and the width follows the source ratio: 100x50 into 64x64 gives width 100 /
	 * (50 / 64) = 128, so 128x64. Otherwise the requested size is used as given.
	 */
	public static Bitmap createScaledBitmap(final Bitmap bitmap, final int width, final int height, final boolean filter) {
		Bitmap result = null;
		if(bitmap != null) {
			//Scaling
			int    newWidth = width;
			int    newHeight = height;
			final float  hf = newHeight;
			final float  widthf = bitmap.getWidth();
			final float  heightf = bitmap.getHeight();
			//Keep the aspect ratio of non-square bitmaps by adjusting the width
			if ((bitmap.getWidth() != bitmap.getHeight()) && (width == height)) {
				newWidth = (int) (widthf / (heightf / hf));
			}
			// filter true asks for bilinear filtering while scaling.
			result = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, filter);
		}
		return result;
	}
	
	/**
	 * Number of slot containers, 60.
	 */
	public static int getMaxWidgetItemsAvailable() {
		return WidgetUtils.layoutViewIDS.length;
	}
	
	/**
	 * The widget id travels both as an extra and inside the action. PendingIntent matching ignores
	 * extras, and every slot of one widget uses the widget id as request code, so the distinct
	 * action is what keeps the slots' PendingIntents apart; with flags 0 an existing match is
	 * reused as it is.
	 */
	public static PendingIntent getPendingSelfIntent(final Context context, final String clickTag, final int widgetID, final Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
		intent.setAction(WidgetUtils.ACTION_CLICKED +(String.valueOf(widgetID)+"_"+clickTag));
		return PendingIntent.getBroadcast(context, widgetID, intent, 0);
	}
	
	/**
	 * A missing preference reads as false.
	 */
	public static boolean getWidgetRunSettings(final Context context, final int appWidgetId) {
        final SharedPreferences prefs = context.getSharedPreferences(WidgetUtils.SSID_PREFS_NAME, Context.MODE_PRIVATE);
        final boolean widgetRunSettings = prefs.getBoolean(WidgetUtils.PREF_WIDGET_USEEMPTYAREAS + appWidgetId, false);
		return widgetRunSettings;
    }
	
	/**
	 * Dispatches on the action: slot taps by prefix, then send-all and settings by exact match.
	 * Every branch returns -1, so callers get no result from it.
	 */
	public static int handleOnReceive(final Context context, final Intent intent) {
		//Get Intent Action values
		final String intentAction = intent.getAction();
		//Exit if null
		if(intentAction == null) {
			return -1;
		}
		//Check for intent action source
		if(intentAction.startsWith(WidgetUtils.ACTION_CLICKED)) {
			//Action format: prefix_widgetId_clickTag
			final String[] separated = intentAction.split("_");
			MyDebug.Log_d("ContentValues", "___ONRECEIVE____separated "+ Arrays.toString(separated));
			// Any other part count is ignored.
			if(separated.length != 3) return -1;
			//Extract array of structured CustomWolDataModel loading shared value
			ArrayList<CustomWolDataModel> wolArray = WidgetUtils.loadWolArrayPreferences(context, Integer.parseInt(separated[1]));
			//Execute 
			int isize = wolArray.size();
			// Same 60 cap as setClickPendingIntents; a tag beyond the loaded list matches nothing.
			if(isize > WidgetUtils.layoutViewIDS.length) { isize = WidgetUtils.layoutViewIDS.length; }
			for(int i=0;i<isize;i++) {
				// Tags are distinct, so at most one slot matches; case is ignored.
				if(separated[2].equalsIgnoreCase(WidgetUtils.clickIDS[i])) {
					MyDebug.Log_d("___click___", String.valueOf(i));
					CustomWolDataModel extractedWolData = wolArray.get(i);
					Utils.MagicPacketParams mp = new Utils.MagicPacketParams(extractedWolData.getMac(), extractedWolData.getIP(), extractedWolData.getPort(), context);
					new Utils.SendPacketMessageTask().execute(mp);
				}
			}
			return -1;
		}
		//If clicked a widget button
		if (WidgetUtils.ACTION_WIDGET_WOL.equals(intent.getAction())) {
			MyDebug.Log_d("ContentValues", "WidgetUtils - Clicked button 1");
			final Bundle extras = intent.getExtras();
            if(extras == null) {
            	return -1;
            }
            // getInt yields 0 when the extra is absent.
            final int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
            // Without a connection no task starts and a long toast shows instead.
            final boolean netConnectionCondition = Utils.checkNetworkConnection(context);
            if (netConnectionCondition) {
                // WOL the machines related to the widget
    			//Extract array of structured CustomWolDataModel loading shared value
    			final ArrayList<CustomWolDataModel> wolArray = WidgetUtils.loadWolArrayPreferences(context, appWidgetId);
        		//Execute all parameters through task
        		final Utils.MagicPacketSendAllParams sapm = new Utils.MagicPacketSendAllParams(wolArray, context);
        		// The whole list, possibly empty, goes to a single send-all task.
        		new Utils.SendAllPacketWidgetTaskNew().execute(sapm);
            } else {
                Toast.makeText(context, context.getString(R.string.wol_nonetconn), Toast.LENGTH_LONG).show();
            }
            
		} else if (WidgetUtils.ACTION_WIDGET_SETTINGS.equals(intent.getAction())) {
			MyDebug.Log_d("ContentValues", "WidgetUtils - Clicked button 2");
			final Bundle extras = intent.getExtras();
            if(extras == null) {
            	return -1;
            }
            final int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
            // The same flag decides in setClickPendingIntents whether this action is bound at all.
            final boolean widgetRunSettings = WidgetUtils.getWidgetRunSettings(context, appWidgetId);
            if(widgetRunSettings) {
            	Utils.settingsButtonListenerGrid(context, intent, true);
            }
		}
		
		return -1;
	}
	
	/**
	 * Returns the host ("_1" value) of each slot that loadWolArrayPreferences keeps, in index order,
	 * so entry i names the item of slot i. A missing count (-1) or a count of 0 gives an empty list.
	 */
	public static ArrayList<String> loadSSIDPreferences(final Context context, final int appWidgetId) {
		
        ArrayList<String> valStrings = new ArrayList<String>();
        // Each call re-reads the preferences through loadWolArrayPreferences, so hosts and devices
        // line up by position.
        for (CustomWolDataModel wolData : WidgetUtils.loadWolArrayPreferences(context, appWidgetId)) {
        	valStrings.add(wolData.getHost());
        }
        
        MyDebug.Log_d("ContentValues", "String Array = " + valStrings);

        
        return valStrings;
		
	}
	
	/**
	 * Keeps the slots whose host, MAC, IP and port are all non-empty; loadSSIDPreferences lists
	 * their hosts, so entry i is the item of slot i.
	 */
	public static ArrayList<CustomWolDataModel> loadWolArrayPreferences(final Context context, final int appWidgetId) {
		
		// Declare variables
        String strValueHost="";
        String strValueMac="";
        String strValueIP="";
        String strValuePort="";
        ArrayList<CustomWolDataModel> wolItems = new ArrayList<CustomWolDataModel>();
        //Obtain preference element
        final SharedPreferences sp = context.getSharedPreferences(WidgetUtils.SSID_PREFS_NAME, Context.MODE_PRIVATE);
        //Recover the maximum number of elements
        final int maxnum = sp.getInt((WidgetUtils.PREF_PREFIX_KEY + appWidgetId), -1);
        MyDebug.Log_d("ContentValues","__Array Maxindex__"+maxnum);
        //Recover the data in each steps
        if(maxnum > 0) {
            // Each index i is read from keys ending "_1" to "_4" for host, MAC, IP and port.
            for (int i = 0; i < maxnum; i++)
            {
                // Defining the tag key to access the value in the shared preferences

                String key = WidgetUtils.PREF_PREFIX_KEY + appWidgetId + "_" + i + "_1";
                strValueHost = sp.getString(key, "");
                key = WidgetUtils.PREF_PREFIX_KEY + appWidgetId + "_" + i + "_2";
                strValueMac = sp.getString(key, "");
                key = WidgetUtils.PREF_PREFIX_KEY + appWidgetId + "_" + i + "_3";
                strValueIP = sp.getString(key, "");
                key = WidgetUtils.PREF_PREFIX_KEY + appWidgetId + "_" + i + "_4";
                strValuePort = sp.getString(key, "");
             
                //Storing in an array
                if(strValuePort != null 
        				&& strValueIP != null 
        				&& strValueMac != null 
        				&& strValueHost != null) {
                	// A slot with any empty field is dropped and later slots shift down: count 3
                	// with an empty MAC in slot 1 yields slots 0 and 2 at positions 0 and 1.
                	if(!strValueHost.isEmpty()
	        				&& !strValueMac.isEmpty()
	        				&& !strValueIP.isEmpty()
	        				&& !strValuePort.isEmpty()) {
                		CustomWolDataModel wolData = new CustomWolDataModel(strValueHost, strValueMac, strValueIP, strValuePort);
		                wolItems.add(wolData);
                	}
                }
            }
        }
        
        MyDebug.Log_d("ContentValues", "String Array = " + wolItems.size());

        
        return wolItems;
		
	}
	
	/**
	 * Binds all tap intents and applies text, icon, padding and colour settings for one widget.
	 * The slot list, its cap and the clickIDS tags must match what handleOnReceive rebuilds, since
	 * it maps a tag back to list position. The send-all and settings intents share request code
	 * appWidgetID; their different actions keep them distinct.
	 */
	@SuppressLint("LongLogTag")
	public static void setClickPendingIntents(final RemoteViews views, final Context context, final int appWidgetID, final Class<?> cls) {
		Intent intent = null;
		
		//Wake on LAN Whole Button - ACTION_WIDGET_WOL
		intent = new Intent(context, cls);
	    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetID);
	    intent.setAction(WidgetUtils.ACTION_WIDGET_WOL);
	    // imageSwitch always gets the send-all intent, even when setSwitchImage hides it.
	    views.setOnClickPendingIntent(R.id.imageSwitch, PendingIntent.getBroadcast(context, appWidgetID, intent, 0));
		
		//Manage settings open button
		final boolean widgetRunSettings = WidgetUtils.getWidgetRunSettings(context, appWidgetID);
		if(widgetRunSettings) {
			//ACTION_WIDGET_SETTINGS
			intent = new Intent(context, cls);
		    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetID);
		    intent.setAction(WidgetUtils.ACTION_WIDGET_SETTINGS);
		    // The background layout only becomes clickable when the empty-areas flag is set.
		    views.setOnClickPendingIntent(R.id.relativeLayout, PendingIntent.getBroadcast(context, appWidgetID, intent, 0));
		}
		
		//Populate ssid values and set intent to bitmaps Images
		//Re-Instate All Texts Value from shared Preferences
		final ArrayList<String> valstr = WidgetUtils.loadSSIDPreferences(context, appWidgetID);
		
		MyDebug.Log_d("ContentValues", "____setClickPendingIntents - valstr list___ " + valstr);
		
		// The slot count comes from the host list, capped at the number of slot views.
		int maxnum = valstr.size();
		//We can have a maximum of WidgetUtils.layoutViewIDS.length
		if(maxnum > WidgetUtils.layoutViewIDS.length) {
			maxnum = WidgetUtils.layoutViewIDS.length;
		}
		//Cycle all array items checking if a preference is declared
		final SharedPreferences prefs = context.getSharedPreferences(WidgetUtils.SSID_PREFS_NAME, Context.MODE_PRIVATE);
		//Text color preference
		int widgetTextColor = prefs.getInt(WidgetUtils.PREF_WIDGET_TEXTFORE + appWidgetID, Utils.getDefaultWidgetValues(1));
		//Text background color preference
		int widgetBackColor = prefs.getInt(WidgetUtils.PREF_WIDGET_TEXTBACK + appWidgetID, Utils.getDefaultWidgetValues(2));
		//general space between icons preference
		int widgetSpaceItems = prefs.getInt(WidgetUtils.PREF_WIDGET_SPACEITEMS + appWidgetID, Utils.getDefaultWidgetValues(10));
		//Text size preference
		final int widgetTextSize = prefs.getInt(WidgetUtils.PREF_WIDGET_TEXTSIZE + appWidgetID, Utils.getDefaultWidgetValues(8));
		//Text maximum length preference
		final int widgetTextMaxLen = prefs.getInt(WidgetUtils.PREF_WIDGET_TEXTMAXLEN + appWidgetID, Utils.getDefaultWidgetValues(9));
		//Switch base color preference
		int widgetBaseColor = prefs.getInt(WidgetUtils.PREF_WIDGET_SWITCHCOLORBASE + appWidgetID, Utils.getDefaultWidgetValues(3));
		//Switch tint method preference
		int widgetBaseTintMethod = prefs.getInt(WidgetUtils.PREF_WIDGET_SWITCHCOLORMATH + appWidgetID, Utils.getDefaultWidgetValues(6));
		//Text width preference
		final int widgetTextWidth = prefs.getInt(WidgetUtils.PREF_WIDGET_TEXTWIDTH + appWidgetID, Utils.getDefaultWidgetValues(11));
		//General text flags preference
		final int widgetTextFlags = prefs.getInt(WidgetUtils.PREF_WIDGET_TEXTFLAGS + appWidgetID, Utils.getDefaultWidgetValues(12));
		//Hide info enabled or not - show/hide
		final boolean widgethidetext = prefs.getBoolean(WidgetUtils.PREF_WIDGET_TEXTHIDDEN + appWidgetID, false);
		//Widget Icon Size
		final int widgetSwitchIcSize = prefs.getInt(WidgetUtils.PREF_WIDGET_ICONSIZE + appWidgetID, Utils.getDefaultWidgetValues(7));
		//Fall back to the default icon size when out of range
		final int iconSize = (widgetSwitchIcSize > 0 && widgetSwitchIcSize <= 256) ? widgetSwitchIcSize : 32;
		
		String textValue = "";
		// Slots 0 to maxnum-1 are filled in list order, so slot i shows item i and carries tag
		// clickIDS[i].
		for(int i=0;i<maxnum;i++) {
			//Set Intent for Button Image and for the texts
			views.setOnClickPendingIntent(WidgetUtils.imageViewIDS[i], WidgetUtils.getPendingSelfIntent(context, WidgetUtils.clickIDS[i], appWidgetID, cls));
			// Hidden texts get no intent, so only the icon answers taps then.
			if(!widgethidetext) {
				views.setOnClickPendingIntent(WidgetUtils.textViewIDS[i], WidgetUtils.getPendingSelfIntent(context, WidgetUtils.clickIDS[i], appWidgetID, cls));
			}
			//Get text value
			textValue = valstr.get(i);
			//SET TEXT
			setTextViewData(views, context, i, widgethidetext, textValue, widgetTextWidth, widgetTextSize, widgetTextMaxLen, widgetTextFlags, widgetTextColor, widgetBackColor);
			//Let's set View visible
			views.setViewVisibility(WidgetUtils.layoutViewIDS[i], View.VISIBLE);
			//SET WIDGET PADDING
			views.setViewPadding(WidgetUtils.layoutViewIDS[i], widgetSpaceItems, widgetSpaceItems, widgetSpaceItems, widgetSpaceItems);
			//Bitmap scaling element
			int tintIcons = 0;
			// Methods 1 and 3 tint slot icons; setSwitchImage tints the switch for 2 and up, so 1
			// tints slots only, 2 the switch only, 3 both, 0 neither.
			if(widgetBaseTintMethod == 1) {
				tintIcons = 1;
			} else if(widgetBaseTintMethod == 3) {
				tintIcons = 1;
			}
			//Tint Bitmap If to manage
			WidgetUtils.drawBitmapOnlyBaseColor(WidgetUtils.imageViewIDS[i], R.drawable.ic_play_circle, context, views, iconSize, widgetBaseColor, (tintIcons == 1));
		}
		
		//Check class to remove other widget grid layout elements
		if(cls != WidgetLayoutGrid.class) {
			for(int k=maxnum;k<WidgetUtils.layoutViewIDS.length;k++) {
				views.setViewVisibility(WidgetUtils.layoutViewIDS[k], View.GONE);
			}
		}
		
		//Call and update background color and alpha
		WidgetUtils.setWidgetColorPreferences(views, context, appWidgetID);
		
	}
	
	/**
	 * Rebuilds the switch area: clears linearLayoutAllSwitches, adds a wrapper holding the chosen
	 * grid and the switch, and finally draws the switch image.
	 */
	public static void setGridLayout(final Context context, final int appWidgetID, final RemoteViews rViews) {
		
		int gridType = 0;
	    final SharedPreferences prefs = context.getSharedPreferences(WidgetUtils.SSID_PREFS_NAME, Context.MODE_PRIVATE);
	    //First number is SP key, second is default value in something goes wrong (if the preference is not set before just in case)
	    gridType = prefs.getInt(WidgetUtils.PREF_GRID_TYPE + appWidgetID, 0);
	    
		final int length = WidgetUtils.layoutGridIDS.length;
		//Set if not already set
		if(gridType < 0) {
			gridType = 0;
		}
		// Clamps the index: grid type 60 with 48 layouts becomes 47; negatives were already set to
		// 0.
		final int maxIndex = (gridType >= length) ? length-1 : gridType;
		MyDebug.Log_d("___IDS__LENGTH____", String.valueOf(length));
		MyDebug.Log_d("___IDS__MAXINDEX____", String.valueOf(maxIndex));
		MyDebug.Log_d("___IDS__IDS VALUE____", String.valueOf(WidgetUtils.layoutGridIDS[maxIndex]));
		//Remove old childs
		rViews.removeAllViews(R.id.linearLayoutAllSwitches);
		//Remove old child and add a totally new one
		RemoteViews remoteViewsLinear = null;
		RemoteViews remoteViewsImage = null;
		RemoteViews remoteViews = null;
		// switchDirection picks the wrapper; both branches build the same three pieces and differ
		// only in wrapper layout and container id.
		if(WidgetUtils.switchDirection[maxIndex] == 0) {
			//Vertical Linear Layout From XML
			remoteViewsLinear = new RemoteViews(context.getPackageName(), R.layout.widget_xml_linearlayout_vertical);
			//Vertical Grid Layout
			remoteViewsImage = new RemoteViews(context.getPackageName(), R.layout.widget_xml_switch_on_off);
			remoteViews = new RemoteViews(context.getPackageName(), WidgetUtils.layoutGridIDS[maxIndex]);
			//Set switch position
			WidgetUtils.setSwitchPosition(rViews, context, remoteViews, remoteViewsLinear, remoteViewsImage, R.id.linearLayoutVertical, appWidgetID, maxIndex);
			remoteViewsLinear.addView(R.id.linearLayoutVertical, remoteViews);
			rViews.addView(R.id.linearLayoutAllSwitches, remoteViewsLinear);
		} else {
			//Horizontal Linear Layout From XML
			remoteViewsLinear = new RemoteViews(context.getPackageName(), R.layout.widget_xml_linearlayout_horizontal);
			//Horizontal Grid Layout
			remoteViewsImage = new RemoteViews(context.getPackageName(), R.layout.widget_xml_switch_on_off);
			remoteViews = new RemoteViews(context.getPackageName(), WidgetUtils.layoutGridIDS[maxIndex]);
			//Set switch position
			WidgetUtils.setSwitchPosition(rViews, context, remoteViews, remoteViewsLinear, remoteViewsImage, R.id.linearLayoutHorizontal, appWidgetID, maxIndex);
			//Set Content View
			remoteViewsLinear.addView(R.id.linearLayoutHorizontal, remoteViews);
			rViews.addView(R.id.linearLayoutAllSwitches, remoteViewsLinear);
		}
		
		//Set switch image
		WidgetUtils.setSwitchImage(rViews, context, appWidgetID);
	    
	}
	
	/**
	 * Draws the send-all switch: GONE when the hide flag is on, otherwise visible with
	 * ic_play_arrow at the clamped icon size, tinted with the switch-off colour only when the tint
	 * method is 2 or more.
	 */
	public static void setSwitchImage(final RemoteViews rViews, final Context mContext, final int mAppWidgetId) {
		//Obtain SharedPreferences
		final SharedPreferences prefs = mContext.getSharedPreferences(WidgetUtils.SSID_PREFS_NAME, Context.MODE_PRIVATE);
		int widgetSwitchColorOff = prefs.getInt(WidgetUtils.PREF_WIDGET_SWITCHCOLOROFF + mAppWidgetId, Utils.getDefaultWidgetValues(4));
		int widgetBaseTintMethod = prefs.getInt(WidgetUtils.PREF_WIDGET_SWITCHCOLORMATH + mAppWidgetId, Utils.getDefaultWidgetValues(6));
		//icon size
		final int widgetSwitchIcSize = prefs.getInt(WidgetUtils.PREF_WIDGET_ICONSIZE + mAppWidgetId, Utils.getDefaultWidgetValues(7));
		//Fall back to the default icon size when out of range
		final int iconSize = (widgetSwitchIcSize > 0 && widgetSwitchIcSize <= 256) ? widgetSwitchIcSize : 32;
		final boolean hideswitch = prefs.getBoolean(WidgetUtils.PREF_HIDE_SWITCH + mAppWidgetId, false);
		//Tint Bitmap If to manage
		if(hideswitch) {
			rViews.setViewVisibility(R.id.imageSwitch, View.GONE);
		} else {
			rViews.setViewVisibility(R.id.imageSwitch, View.VISIBLE);
			WidgetUtils.drawBitmapOnlyBaseColor(R.id.imageSwitch, R.drawable.ic_play_arrow, mContext, rViews, iconSize, widgetSwitchColorOff, (widgetBaseTintMethod >= 2));
		}
	}
	
	/**
	 * Puts the switch in the last grid slot of a partly filled last row, or else appends it to the
	 * wrapper container. With 4 items per row and 10 devices: 10 / 4 = 2 whole rows, remainder 2,
	 * lastItem (2 + 1) * 4 = 12, so slot index 11 hosts the switch; with 8 devices the remainder
	 * is 0 and the switch goes beside the grid.
	 */
	public static void setSwitchPosition(final RemoteViews mainRemoteViews, final Context mContext, final RemoteViews gridViews,
			final RemoteViews linearRemoteViews, final RemoteViews childRemoteViews, final int linearLayout, final int mAppWidgetId, final int maxIndex) {
		//Check preference
		final SharedPreferences prefs = mContext.getSharedPreferences(WidgetUtils.SSID_PREFS_NAME, Context.MODE_PRIVATE);
		final boolean hideswitch = prefs.getBoolean(WidgetUtils.PREF_HIDE_SWITCH + mAppWidgetId, false);
		
		if(hideswitch) {
			// Nothing is added in this case, so the switch appears nowhere.
			mainRemoteViews.setViewVisibility(R.id.imageSwitch, View.GONE);
		} else {
			int paddingValue = 10;
			//ItemsPerRow
			final int itemsPerRow = WidgetUtils.switchItems[maxIndex];
			MyDebug.Log_d("___itemsPerRow____", String.valueOf(itemsPerRow));
			//Calculate maximum number of elements
			final ArrayList<String> valstr = WidgetUtils.loadSSIDPreferences(mContext, mAppWidgetId);
			// Uncapped count; the 60 guard below keeps index lastItem-1 in range.
			final int maxnum = valstr.size();
			MyDebug.Log_d("ContentValues", "____maxnum___ " + maxnum);
			//Check remainder value
			final int maxwholeValue = (maxnum / itemsPerRow);
			final int remainValue = maxnum - (maxwholeValue * itemsPerRow);
			MyDebug.Log_d("ContentValues", "____remainValue___ " + remainValue);
	        int lastItem = ((maxwholeValue+1) * itemsPerRow);
	        if(lastItem > WidgetUtils.layoutViewIDS.length) { lastItem = WidgetUtils.layoutViewIDS.length; };
	        MyDebug.Log_d("ContentValues", "____lastItem___ " + lastItem);
	        // lastItem is the next multiple of itemsPerRow above maxnum, capped at 60, and maxnum
	        // is below 60 here, so lastItem-1 is never below maxnum and the switch always lands in
	        // an unused slot.
	        if((remainValue != 0) && (maxnum < WidgetUtils.layoutViewIDS.length)) {
	        	//Insert into last element the image;
	        	MyDebug.Log_d("ContentValues", "____lastItem - WE GO___ " + lastItem);
	        	//Now that we have lastItem we can add the imageswitch to specific view;
	        	gridViews.setViewVisibility(WidgetUtils.layoutViewIDS[lastItem-1], View.VISIBLE);
	        	// The host slot's own text and icon are hidden so only the switch shows there.
	        	gridViews.setViewVisibility(WidgetUtils.textViewIDS[lastItem-1], View.GONE);
	        	gridViews.setViewVisibility(WidgetUtils.imageViewIDS[lastItem-1], View.GONE);
	        	gridViews.addView(WidgetUtils.layoutViewIDS[lastItem-1], childRemoteViews);
	    		// 10 pixels of padding on each side of the switch inside its slot.
	    		childRemoteViews.setViewPadding(R.id.imageSwitch, paddingValue, paddingValue, paddingValue, paddingValue);
	        } else {
	        	//Append the switch to the linear layout
	        	linearRemoteViews.addView(linearLayout, childRemoteViews);
	        }
		}
	}
	
	/**
	 * Fills the text view of slot textIndex, or hides it; textIndex must be a valid index of
	 * textViewIDS.
	 */
	public static void setTextViewData(final RemoteViews mainRemoteViews, final Context mContext, final int textIndex, final boolean hideText, final String mContent,
			final int textWidth, final int textSize, final int textMaxLen, final int widgetTextFlags, final int widgetTextColor, final int widgetBackColor) {
		if(hideText) {
			mainRemoteViews.setViewVisibility(WidgetUtils.textViewIDS[textIndex], View.GONE);
		} else {
			mainRemoteViews.setViewVisibility(WidgetUtils.textViewIDS[textIndex], View.VISIBLE);
			//Set text color from preferences
			mainRemoteViews.setTextColor(WidgetUtils.textViewIDS[textIndex], widgetTextColor);
			//Background color
			mainRemoteViews.setInt(WidgetUtils.textViewIDS[textIndex], "setBackgroundColor", widgetBackColor);
			//Set view size and width
			if(textWidth > 0) {
				// dp to pixels with rounding: 80 dp at density 1.5 is 120.5, cast to 120.
				final int finalSize = (int) (textWidth * mContext.getResources().getDisplayMetrics().density + 0.5f);
				MyDebug.Log_d("___________setWidth Pixels_______________",String.valueOf(finalSize));
				mainRemoteViews.setInt(WidgetUtils.textViewIDS[textIndex], "setMaxWidth", finalSize);
			} else {
				//We disable the size if disabled in preferences. It is set to maximum dimension possible
				mainRemoteViews.setInt(WidgetUtils.textViewIDS[textIndex], "setMaxWidth", Integer.MAX_VALUE); // Max width
			}
			//Abbreviate String Here
			String abbreviatedString = mContent;
			// 0 skips abbreviation; a negative value reaches abbreviateString, which returns the
			// text unchanged because the length is below marker+1.
			if(textMaxLen != 0) {
				abbreviatedString = WidgetUtils.abbreviateString(mContent, "...", 0, textMaxLen);
			}
			//Set Style of Text
			if(widgetTextFlags > 0) {
				// Spans cover the whole shown text; bold and italic are separate StyleSpans over
				// the same range.
				final SpannableString spanString = new SpannableString(abbreviatedString);
				if(Utils.getBitBooleanValue(widgetTextFlags, 0)) {
					spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, abbreviatedString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if(Utils.getBitBooleanValue(widgetTextFlags, 1)) {
					spanString.setSpan(new StyleSpan(Typeface.ITALIC), 0, abbreviatedString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if(Utils.getBitBooleanValue(widgetTextFlags, 2)) {
					spanString.setSpan(new UnderlineSpan(), 0, abbreviatedString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				mainRemoteViews.setTextViewText(WidgetUtils.textViewIDS[textIndex], spanString);
			} else {
				mainRemoteViews.setTextViewText(WidgetUtils.textViewIDS[textIndex], abbreviatedString);
			}
			//Set textSize
			mainRemoteViews.setTextViewTextSize(WidgetUtils.textViewIDS[textIndex], TypedValue.COMPLEX_UNIT_SP, textSize > 0 ? textSize : 12);
			
		}
	}
	
	/**
	 * Tints BackgroundImageView with the RGB part of PREF_WIDGET_COLOR and sets its alpha from the
	 * same int; a missing preference reads 0. Color.rgb builds an opaque colour, so alpha has to
	 * travel through the separate setAlpha call.
	 */
	public static void setWidgetColorPreferences(final RemoteViews mainRemoteViews, final Context mContext, final int mAppWidgetId) {
		//Obtain preferences to recognize widget color and colors
	    final SharedPreferences prefs = mContext.getSharedPreferences(WidgetUtils.SSID_PREFS_NAME, Context.MODE_PRIVATE);
	    //First number is SP key, second is default value in something goes wrong (if the preference is not set before just in case)
	    final int widgetColor = prefs.getInt(WidgetUtils.PREF_WIDGET_COLOR + mAppWidgetId, 0);
	    //Get alpha from integer widget color
	    final int alpha = Utils.getColorAlphaValuefromInteger(widgetColor);
	    //Apply color to Image
	    mainRemoteViews.setInt(R.id.BackgroundImageView, "setColorFilter", Color.rgb(Utils.getColorREDValuefromInteger(widgetColor), Utils.getColorGREENValuefromInteger(widgetColor), Utils.getColorBLUEValuefromInteger(widgetColor)));
        //Set Alpha value of the color applied
	    mainRemoteViews.setInt(R.id.BackgroundImageView, "setAlpha", alpha);
	    
	}
	
}
