/*
 * Saves a widget's list of host entries (host, MAC, IP, port) and its display settings into one
 * SharedPreferences file, using keys that end in the widget id, and reads them back into a
 * WidgetConfigureRecyclerView and a WidgetConfigPrefDataModel. saveTitlePref always erases the
 * widget's old keys before writing, and loadTitlePref fills every settings field, using defaults
 * for any value that is not stored. The same keys, with the widget id left out and underscores
 * removed, become element names when writeFileContent exports the data as XML through a content
 * URI. isValidXMLFile checks the opening layout that the export produces: the root tag followed by
 * the item count tag. parseXMLstring reads the data back through getXMLint and getXMLstring, and
 * readFileContent supplies the text from a URI.
 */
package it.zenreno.wakeonlanutility;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Xml;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class WidgetConfigUtils {
    /**
     * Key prefix for the stored item count. With the widget id and the item index added, it also
     * forms each item's four field keys; for example, widget 42, item 0, field 1 is stored as
     * appwidget_42_0_1. With its underscore removed it becomes the count tag in XML.
     */
    public static final String PREF_PREFIX_KEY = "appwidget_";
    /**
     * In SharedPreferences, each settings key below is completed by appending the widget id. In
     * XML the id is left out and the underscores are removed, so widgetspaceitems_ becomes the tag
     * widgetspaceitems.
     */
    public static final String PREF_WIDGET_SPACEITEMS = "widgetspaceitems_";
    public static final String PREF_WIDGET_USEEMPTYAREAS = "widgetuseemptyareas_";
    public static final String PREF_WIDGET_TEXTHIDDEN = "widgettexthidden_";
    public static final String PREF_HIDE_SWITCH = "hideswitch_";

    /**
     * Name of the single SharedPreferences file that holds the keys of every widget; the widgets
     * are told apart only by the id inside each key.
     */
    public static final String SSID_PREFS_NAME = "widget_grid_list";
    public static final String PREF_WIDGET_TEXTFORE = "widgettextfore_";
    public static final String PREF_WIDGET_COLOR = "widgetcolor_";
    public static final String PREF_WIDGET_TEXTBACK = "widgettextback_";
    public static final String PREF_WIDGET_TEXTSIZE = "widgettextsize_";
    public static final String PREF_WIDGET_TEXTWIDTH = "widgettextwidth_";
    public static final String PREF_WIDGET_TEXTFLAGS = "widgettextflags_";
    public static final String PREF_WIDGET_TEXTMAXLEN= "widgettextmaxlen_";
    public static final String PREF_WIDGET_ICONSIZE = "widgeticonsize_";
    public static final String PREF_GRID_TYPE = "gridtype_";
    public static final String PREF_WIDGET_SWITCHCOLORBASE = "widgetswitchcolorbase_";
    public static final String PREF_WIDGET_SWITCHCOLORON = "widgetswitchcoloron_";
    public static final String PREF_WIDGET_SWITCHCOLOROFF = "widgetswitchcoloroff_";
    public static final String PREF_WIDGET_SWITCHCOLORMATH = "widgetswitchcolormethod_";
    public static final String PREF_WIDGET_CHANGEDDATE = "widgetchangeddate_";

    /**
     * Root element name, written on export and compared on import. It is not final, so both sides
     * use whatever value it holds at the moment of the call.
     */
    public static String XMLSTANDARDTAG = "";

    /**
     * Removes every key that saveTitlePref writes for the widget, but only when a positive item
     * count is stored. With no count (read as -1) or a count of 0, nothing is removed. For
     * example, widget 7 with count 2 loses the eight item keys appwidget_7_0_1 through
     * appwidget_7_1_4, then the count and all settings keys.
     */
    public static void eraseTitlePref(Context context, int appWidgetId) {
        if(null == context)
            return;
        SharedPreferences prefs;

        prefs = context.getSharedPreferences(SSID_PREFS_NAME, Context.MODE_PRIVATE);
        int n = prefs.getInt(PREF_PREFIX_KEY + appWidgetId, -1);
        SharedPreferences.Editor prefEdit = context.getSharedPreferences(SSID_PREFS_NAME, Context.MODE_PRIVATE).edit();
        if (n > 0) {
            int i;
            for (i = 0; i < n; i++) {
                prefEdit.remove(PREF_PREFIX_KEY + appWidgetId + "_" + i + "_1");
                prefEdit.remove(PREF_PREFIX_KEY + appWidgetId + "_" + i + "_2");
                prefEdit.remove(PREF_PREFIX_KEY + appWidgetId + "_" + i + "_3");
                prefEdit.remove(PREF_PREFIX_KEY + appWidgetId + "_" + i + "_4");
            }
            prefEdit.remove(PREF_PREFIX_KEY + appWidgetId);
            prefEdit.remove(PREF_WIDGET_COLOR + appWidgetId);
            prefEdit.remove(PREF_WIDGET_TEXTFORE + appWidgetId);
            prefEdit.remove(PREF_WIDGET_TEXTBACK + appWidgetId);
            prefEdit.remove(PREF_WIDGET_SWITCHCOLORBASE + appWidgetId);
            prefEdit.remove(PREF_WIDGET_SWITCHCOLORON + appWidgetId);
            prefEdit.remove(PREF_WIDGET_SWITCHCOLOROFF + appWidgetId);
            prefEdit.remove(PREF_WIDGET_SWITCHCOLORMATH + appWidgetId);
            prefEdit.remove(PREF_GRID_TYPE + appWidgetId);
            prefEdit.remove(PREF_HIDE_SWITCH + appWidgetId);
            prefEdit.remove(PREF_WIDGET_ICONSIZE + appWidgetId);
            prefEdit.remove(PREF_WIDGET_TEXTSIZE + appWidgetId);
            prefEdit.remove(PREF_WIDGET_TEXTWIDTH + appWidgetId);
            prefEdit.remove(PREF_WIDGET_TEXTFLAGS + appWidgetId);
            prefEdit.remove(PREF_WIDGET_TEXTMAXLEN + appWidgetId);
            prefEdit.remove(PREF_WIDGET_SPACEITEMS + appWidgetId);
            prefEdit.remove(PREF_WIDGET_USEEMPTYAREAS + appWidgetId);
            prefEdit.remove(PREF_WIDGET_TEXTHIDDEN + appWidgetId);
            prefEdit.remove(PREF_WIDGET_CHANGEDDATE + appWidgetId);
            // apply changes the in-memory values at once and writes to disk later, so a read or
            // edit that follows already sees the removal.
            prefEdit.apply();
        }
    }

    // Write the prefix to the SharedPreferences object for this widget
    public static void saveTitlePref(Context context, int appWidgetId, WidgetConfigureRecyclerView wolList, WidgetConfigPrefDataModel widgetConfigPref) {
        // Returns without touching storage if any argument is null.
        if(null == context)
            return;
        if(null == wolList)
            return;
        if(null == widgetConfigPref)
            return;
        // Erasing first removes the keys of items beyond the new count; without it, a list that
        // shrinks from 5 to 3 items would leave the keys of indices 3 and 4 behind. If the new
        // list is empty, nothing is written after the erase, so the widget has no stored
        // configuration and loadTitlePref gives defaults.
        eraseTitlePref(context, appWidgetId);

        SharedPreferences.Editor prefEdit = context.getSharedPreferences(SSID_PREFS_NAME, Context.MODE_PRIVATE).edit();

        int n = wolList.getItemCount();
        if (n > 0) {
            // The stored count is the full list size, including null entries skipped below. Their
            // indices get no keys, and loadTitlePref skips them because it reads empty strings for
            // them.
            prefEdit.putInt(PREF_PREFIX_KEY + appWidgetId, n);
            for (int i = 0; i < n; i++) {
                CustomWolDataModel myItem = wolList.getStrItem(i);
                if(null == myItem)
                    continue;
                prefEdit.putString(PREF_PREFIX_KEY + appWidgetId + "_" + i + "_1", myItem.getHost());
                prefEdit.putString(PREF_PREFIX_KEY + appWidgetId + "_" + i + "_2", myItem.getMac());
                prefEdit.putString(PREF_PREFIX_KEY + appWidgetId + "_" + i + "_3", myItem.getIP());
                prefEdit.putString(PREF_PREFIX_KEY + appWidgetId + "_" + i + "_4", myItem.getPort());
            }
            prefEdit.putInt(PREF_WIDGET_COLOR + appWidgetId, widgetConfigPref.currentPickerColor);
            prefEdit.putInt(PREF_WIDGET_TEXTFORE + appWidgetId, widgetConfigPref.currentTextForeColor);
            prefEdit.putInt(PREF_WIDGET_TEXTBACK + appWidgetId, widgetConfigPref.currentTextBackColor);
            prefEdit.putInt(PREF_WIDGET_SWITCHCOLORBASE + appWidgetId, widgetConfigPref.currentSwitchColorBase);
            prefEdit.putInt(PREF_WIDGET_SWITCHCOLORON + appWidgetId, widgetConfigPref.currentSwitchColorOn);
            prefEdit.putInt(PREF_WIDGET_SWITCHCOLOROFF + appWidgetId, widgetConfigPref.currentSwitchColorOff);
            prefEdit.putInt(PREF_WIDGET_SWITCHCOLORMATH + appWidgetId, widgetConfigPref.currentSwitchColorMethod);
            prefEdit.putInt(PREF_GRID_TYPE + appWidgetId, widgetConfigPref.enhancedSpinnerSelection);
            prefEdit.putBoolean(PREF_HIDE_SWITCH + appWidgetId, widgetConfigPref.hideSwitchItem);
            prefEdit.putInt(PREF_WIDGET_ICONSIZE + appWidgetId, widgetConfigPref.iconsize);
            prefEdit.putInt(PREF_WIDGET_TEXTSIZE + appWidgetId, widgetConfigPref.textsize);
            prefEdit.putInt(PREF_WIDGET_TEXTWIDTH + appWidgetId, widgetConfigPref.textwidth);
            prefEdit.putInt(PREF_WIDGET_TEXTFLAGS + appWidgetId, widgetConfigPref.textflags);
            prefEdit.putInt(PREF_WIDGET_TEXTMAXLEN + appWidgetId, widgetConfigPref.textmaxlength);
            prefEdit.putInt(PREF_WIDGET_SPACEITEMS + appWidgetId, widgetConfigPref.spaceitems);
            prefEdit.putBoolean(PREF_WIDGET_USEEMPTYAREAS + appWidgetId, widgetConfigPref.emptyareascallsettings);
            prefEdit.putBoolean(PREF_WIDGET_TEXTHIDDEN + appWidgetId, widgetConfigPref.hideTextFlag);

            // The change time is stored as milliseconds since the epoch. In this class it is only
            // written here and removed by eraseTitlePref.
            Date currentTime = new Date();
            prefEdit.putLong(PREF_WIDGET_CHANGEDDATE + appWidgetId, currentTime.getTime());

            prefEdit.apply();
        }
    }

    // Read the prefix from the SharedPreferences object for this widget.
    public static void loadTitlePref(Context context, int appWidgetId, WidgetConfigureRecyclerView wolList, WidgetConfigPrefDataModel widgetConfigPref) {
        // Appends stored items to wolList and assigns every settings field of widgetConfigPref.
        // Values start from Utils.getDefaultWidgetValues, where each index selects one setting
        // (for example, 0 feeds the widget colour and 7 the icon size), and are replaced only by
        // keys that are actually stored.
        if(null == context)
            return;
        if(null == wolList)
            return;
        if(null == widgetConfigPref)
            return;

        // Grid type, hide switch, empty-area and hidden-text settings default to 0 or false rather
        // than to a Utils default.
        int gridTypeParam = 0;
        boolean hideSwitchParam = false;

        int textForeColorParam = Utils.getDefaultWidgetValues(1);
        int textBackColorParam = Utils.getDefaultWidgetValues(2);
        int widgetColorParam = Utils.getDefaultWidgetValues(0);
        int widgetSwitchColorBaseParam = Utils.getDefaultWidgetValues(3);
        int widgetSwitchColorOnParam = Utils.getDefaultWidgetValues(5);
        int widgetSwitchColorOffParam = Utils.getDefaultWidgetValues(4);
        int widgetSwitchColorMathParam = Utils.getDefaultWidgetValues(6);

        int iconSizeParam = Utils.getDefaultWidgetValues(7);
        int textSizeParam = Utils.getDefaultWidgetValues(8);
        int textWidthParam = Utils.getDefaultWidgetValues(11);
        int textFlagsParam = Utils.getDefaultWidgetValues(12);
        int textMaxLenParam = Utils.getDefaultWidgetValues(9);
        int textSpaceItemsParam = Utils.getDefaultWidgetValues(10);

        boolean useEmptyAreasCallSettingsParam = false;
        boolean widgetTextHiddenParam = false;

        SharedPreferences prefs;
        // A negative widget id reads nothing, so the model gets only defaults and the list is left
        // unchanged.
        if(appWidgetId >= 0) {
            prefs = context.getSharedPreferences(SSID_PREFS_NAME, Context.MODE_PRIVATE);
            int n = prefs.getInt(PREF_PREFIX_KEY + appWidgetId, -1);
            // Settings are read only when a positive item count is stored, so settings keys
            // without a count key still produce defaults.
            if (n > 0) {
                String host;
                String mac;
                String IP;
                String port;
                for (int i = 0; i < n; i++) {
                    host = prefs.getString(PREF_PREFIX_KEY + appWidgetId + "_" + i + "_1", "");
                    mac = prefs.getString(PREF_PREFIX_KEY + appWidgetId + "_" + i + "_2", "");
                    IP = prefs.getString(PREF_PREFIX_KEY + appWidgetId + "_" + i + "_3", "");
                    port = prefs.getString(PREF_PREFIX_KEY + appWidgetId + "_" + i + "_4", "");
                    // An entry is dropped unless all four fields are non-empty, so the list can
                    // end up shorter than n. Items are added to whatever wolList already holds.
                    if (port == null || IP == null || mac == null || host == null)
                        continue;
                    if (host.length() < 1 || mac.length() < 1 || IP.length() < 1 || port.length() < 1)
                        continue;
                    wolList.addItem(new CustomWolDataModel(host, mac, IP, port));
                }

                // Each getInt falls back to the default already held in the variable, so a single
                // missing key keeps its default.
                widgetColorParam = prefs.getInt(PREF_WIDGET_COLOR + appWidgetId, widgetColorParam);
                textForeColorParam = prefs.getInt(PREF_WIDGET_TEXTFORE + appWidgetId, textForeColorParam);
                textBackColorParam = prefs.getInt(PREF_WIDGET_TEXTBACK + appWidgetId, textBackColorParam);
                widgetSwitchColorBaseParam = prefs.getInt(PREF_WIDGET_SWITCHCOLORBASE + appWidgetId, widgetSwitchColorBaseParam);
                widgetSwitchColorOnParam = prefs.getInt(PREF_WIDGET_SWITCHCOLORON + appWidgetId, widgetSwitchColorOnParam);
                widgetSwitchColorOffParam = prefs.getInt(PREF_WIDGET_SWITCHCOLOROFF + appWidgetId, widgetSwitchColorOffParam);
                widgetSwitchColorMathParam = prefs.getInt(PREF_WIDGET_SWITCHCOLORMATH + appWidgetId, widgetSwitchColorMathParam);
                gridTypeParam = prefs.getInt(PREF_GRID_TYPE + appWidgetId, 0);
                hideSwitchParam = prefs.getBoolean(PREF_HIDE_SWITCH + appWidgetId, false);

                iconSizeParam = prefs.getInt(PREF_WIDGET_ICONSIZE + appWidgetId, iconSizeParam);
                textSizeParam = prefs.getInt(PREF_WIDGET_TEXTSIZE + appWidgetId, textSizeParam);
                textWidthParam = prefs.getInt(PREF_WIDGET_TEXTWIDTH + appWidgetId, textWidthParam);
                textFlagsParam = prefs.getInt(PREF_WIDGET_TEXTFLAGS + appWidgetId, textFlagsParam);
                textMaxLenParam = prefs.getInt(PREF_WIDGET_TEXTMAXLEN + appWidgetId, textMaxLenParam);
                textSpaceItemsParam = prefs.getInt(PREF_WIDGET_SPACEITEMS + appWidgetId, textSpaceItemsParam);

                useEmptyAreasCallSettingsParam = prefs.getBoolean(PREF_WIDGET_USEEMPTYAREAS + appWidgetId, false);
                widgetTextHiddenParam = prefs.getBoolean(PREF_WIDGET_TEXTHIDDEN + appWidgetId, false);
            }
        }

        // Every field is assigned on each call, even when nothing was stored for the widget.
        widgetConfigPref.enhancedSpinnerSelection = gridTypeParam;

        widgetConfigPref.currentTextForeColor = textForeColorParam;
        widgetConfigPref.currentTextBackColor = textBackColorParam;
        widgetConfigPref.currentPickerColor = widgetColorParam;

        widgetConfigPref.currentSwitchColorBase = widgetSwitchColorBaseParam;
        widgetConfigPref.currentSwitchColorOn = widgetSwitchColorOnParam;
        widgetConfigPref.currentSwitchColorOff = widgetSwitchColorOffParam;
        widgetConfigPref.currentSwitchColorMethod = widgetSwitchColorMathParam;
        widgetConfigPref.hideSwitchItem = hideSwitchParam;

        widgetConfigPref.iconsize = iconSizeParam;
        widgetConfigPref.textsize = textSizeParam;
        widgetConfigPref.textwidth = textWidthParam;
        widgetConfigPref.textflags = textFlagsParam;
        widgetConfigPref.textmaxlength = textMaxLenParam;
        widgetConfigPref.spaceitems = textSpaceItemsParam;

        widgetConfigPref.emptyareascallsettings = useEmptyAreasCallSettingsParam;
        widgetConfigPref.hideTextFlag = widgetTextHiddenParam;
    }

    // Export Settings to XML file:
    public static void writeXMLint(XmlSerializer serializer, String nametag, int num) {
        // The tag name is the key with all underscores removed; for example, gridtype_ becomes
        // gridtype and appwidget_3_2 becomes appwidget32. An IOException is printed and not
        // rethrown, so the caller goes on with the next tag.
        try {
            serializer.startTag(null, nametag.replace("_",""));
            serializer.text(String.valueOf(num));
            serializer.endTag(null, nametag.replace("_",""));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Export Settings to XML file:
    public static void writeXMLstring(XmlSerializer serializer, String nametag, String alfastr) {
        // Uses the same tag rule as writeXMLint. String.valueOf writes a null value as the text
        // null.
        try {
            serializer.startTag(null, nametag.replace("_",""));
            serializer.text(String.valueOf(alfastr));
            serializer.endTag(null, nametag.replace("_",""));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Export Settings to XML file:
    public static void writeFileContent(Uri uri, WidgetConfigureRecyclerView wolList, Context context, WidgetConfigPrefDataModel widgetConfigPref) {
        // Stays false unless the whole document has been written, flushed and closed; it decides
        // which toast is shown at the end.
        boolean fileExportSuccess = false;
        // The descriptor is closed also when writing fails
        try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "w")) {
            // openFileDescriptor can return null. In that case nothing is written and the error
            // toast follows.
            if(pfd != null) {
                FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());

                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(fileOutputStream, "UTF-8");
                serializer.startDocument(null, Boolean.TRUE);
                // Indented output puts whitespace text between the root start tag and its first
                // child. isValidXMLFile requires that text event before the count tag.
                serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                serializer.startTag(null, XMLSTANDARDTAG);

                int n = wolList.getItemCount();
                // With an empty list, only the empty root element is written. isValidXMLFile
                // rejects such a file because no count tag follows.
                if(n > 0) {
                    // The count tag must be the root's first child, because isValidXMLFile looks
                    // for it only there.
                    writeXMLint(serializer, PREF_PREFIX_KEY, n);
                    CustomWolDataModel myItem;
                    for (int i = 0; i < n; i++) {
                        myItem = wolList.getStrItem(i);
                        if(null == myItem)
                            continue;
                        // Item tags hold only the index, not the widget id; for example, item 2's
                        // port becomes appwidget24. Indices of null entries are skipped, so the
                        // count can be larger than the number of items written.
                        writeXMLstring(serializer, PREF_PREFIX_KEY + i + "_1", myItem.getHost());
                        writeXMLstring(serializer, PREF_PREFIX_KEY + i + "_2", myItem.getMac());
                        writeXMLstring(serializer, PREF_PREFIX_KEY + i + "_3", myItem.getIP());
                        writeXMLstring(serializer, PREF_PREFIX_KEY + i + "_4", myItem.getPort());
                    }

                    // parseXMLstring looks settings up by tag name, so their order here does not
                    // matter.
                    writeXMLint(serializer, PREF_WIDGET_COLOR, widgetConfigPref.currentPickerColor);
                    writeXMLint(serializer, PREF_WIDGET_TEXTFORE, widgetConfigPref.currentTextForeColor);
                    writeXMLint(serializer, PREF_WIDGET_TEXTBACK, widgetConfigPref.currentTextBackColor);
                    writeXMLint(serializer, PREF_WIDGET_SWITCHCOLORBASE, widgetConfigPref.currentSwitchColorBase);
                    writeXMLint(serializer, PREF_WIDGET_SWITCHCOLORON, widgetConfigPref.currentSwitchColorOn);
                    writeXMLint(serializer, PREF_WIDGET_SWITCHCOLOROFF, widgetConfigPref.currentSwitchColorOff);
                    writeXMLint(serializer, PREF_WIDGET_SWITCHCOLORMATH, widgetConfigPref.currentSwitchColorMethod);
                    writeXMLint(serializer, PREF_GRID_TYPE, widgetConfigPref.enhancedSpinnerSelection);

                    writeXMLint(serializer, PREF_WIDGET_ICONSIZE, widgetConfigPref.iconsize);
                    writeXMLint(serializer, PREF_WIDGET_TEXTSIZE, widgetConfigPref.textsize);
                    writeXMLint(serializer, PREF_WIDGET_TEXTWIDTH, widgetConfigPref.textwidth);
                    writeXMLint(serializer, PREF_WIDGET_TEXTFLAGS, widgetConfigPref.textflags);
                    writeXMLint(serializer, PREF_WIDGET_TEXTMAXLEN, widgetConfigPref.textmaxlength);

                    writeXMLint(serializer, PREF_WIDGET_SPACEITEMS, widgetConfigPref.spaceitems);
                    // Booleans are written as 1 or 0 because parseXMLstring reads every setting
                    // through getXMLint.
                    if(widgetConfigPref.emptyareascallsettings)
                        writeXMLint(serializer, PREF_WIDGET_USEEMPTYAREAS, 1);
                    else
                        writeXMLint(serializer, PREF_WIDGET_USEEMPTYAREAS, 0);
                    if(widgetConfigPref.hideTextFlag)
                        writeXMLint(serializer, PREF_WIDGET_TEXTHIDDEN, 1);
                    else
                        writeXMLint(serializer, PREF_WIDGET_TEXTHIDDEN, 0);
                    if(widgetConfigPref.hideSwitchItem)
                        writeXMLint(serializer, PREF_HIDE_SWITCH, 1);
                    else
                        writeXMLint(serializer, PREF_HIDE_SWITCH, 0);
                }

                serializer.endTag(null, XMLSTANDARDTAG);
                serializer.endDocument();
                // flush pushes the serializer's buffered output into the stream before the stream
                // is closed.
                serializer.flush();

                // Close file stream:
                fileOutputStream.close();

                fileExportSuccess = true;
            }

        }
        catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so Java requires it to be caught
            // first. Both handlers only print the trace and leave the success flag false.
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        if(fileExportSuccess)
            Toast.makeText(context.getApplicationContext(), context.getString(R.string.widgetconfig_exportxmlfilesuccess),
                    Toast.LENGTH_LONG).show();
        else
            Toast.makeText(context.getApplicationContext(), context.getString(R.string.widgetconfig_exportxmlfileioerror),
                    Toast.LENGTH_LONG).show();
    }

    // Import Settings from XML file:

    // Checks that the content starts with the standard root tag followed by a positive item count tag
    public static boolean isValidXMLFile(String content) throws IOException, XmlPullParserException {
        // Walks the first six parser events in order and returns false at the first one that does
        // not match. If the content is malformed, the parser throws and the exception goes to the
        // caller. For example, the root tag, then whitespace, then <appwidget>3</appwidget>
        // passes, while a count of 0 or the text abc gives false.
        boolean retval = false;

        int eventType;
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(new StringReader(content));
        eventType = xpp.getEventType();
        if(eventType != XmlPullParser.START_DOCUMENT)
            return false;
        MyDebug.println("Start document");
        eventType = xpp.next(); // read the next event
        if(eventType != XmlPullParser.START_TAG)
            return false;
        MyDebug.println("Start tag");
        String rootTag = xpp.getName();
        MyDebug.println(rootTag);
        eventType = xpp.next(); // read the next event
        MyDebug.println(String.valueOf(eventType));
        // The whitespace after the root start tag must arrive as a TEXT event. Content whose count
        // tag follows the root tag directly, with nothing between them, is rejected here.
        if(eventType != XmlPullParser.TEXT)
            return false;
        MyDebug.println("Text tag");
        eventType = xpp.next(); // read the next event
        if(eventType != XmlPullParser.START_TAG)
            return false;
        MyDebug.println("Start tag");
        String countTag = xpp.getName();
        MyDebug.println(countTag);
        eventType = xpp.next(); // read the next event
        // An empty count element produces END_TAG instead of TEXT, so it fails here.
        if(eventType != XmlPullParser.TEXT)
            return false;
        MyDebug.println("Text tag");
        String countText = xpp.getText();
        MyDebug.println(countText);
        eventType = xpp.next(); // read the next event
        if(eventType != XmlPullParser.END_TAG)
            return false;
        MyDebug.println("End tag");
        // compareTo returns 0 only for equal names. appwidget_ with its underscore removed gives
        // the expected count tag appwidget.
        if (rootTag.compareTo(XMLSTANDARDTAG) == 0 && countTag.compareTo(PREF_PREFIX_KEY.replace("_", "")) == 0) {
            try {
                // Non-numeric text throws NumberFormatException, which is caught, so retval stays
                // false.
                int n = Integer.parseInt(countText);
                MyDebug.println(String.valueOf(n));
                if(n > 0) {
                    retval = true;
                    MyDebug.println("__It is a valid XML file__");
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return retval;
    }

    /**
     * Returns defvalue unless exactly one element carries the tag and its text is a number. Missing,
     * duplicated, empty and non-numeric tags fall back to the default.
     */
    public static int getXMLint(Document doc, String nametag, int defvalue) {
        int retval = defvalue;
        ArrayList<String> listVals = new ArrayList<>();
        if(doc != null) {
            // normalize merges adjacent text nodes, so getTextContent returns the whole value of
            // an element. It runs again on every lookup.
            doc.getDocumentElement().normalize();
            // Elements are matched by name anywhere in the document, after the same underscore
            // removal used on export.
            NodeList nList = doc.getElementsByTagName(nametag.replace("_",""));
            for (int temp = 0; temp < nList.getLength(); temp++) {
                Node node = nList.item(temp);
                listVals.add(node.getTextContent());
            }
        }
        if(listVals.size() == 1){
            if(listVals.get(0).length()>0) {
                // A value that is not a number keeps the default
                try {
                    retval = Integer.parseInt(listVals.get(0));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return retval;
    }

    /**
     * String counterpart of getXMLint. It returns the text only when exactly one element carries
     * the tag and that text is non-empty; otherwise, including when doc is null, it returns the
     * empty string.
     */
    public static String getXMLstring(Document doc, String nametag) {
        String retval = "";
        ArrayList<String> listVals = new ArrayList<>();
        if(doc != null) {
            doc.getDocumentElement().normalize();
            NodeList nList = doc.getElementsByTagName(nametag.replace("_",""));
            for (int temp = 0; temp < nList.getLength(); temp++) {
                Node node = nList.item(temp);
                listVals.add(node.getTextContent());
            }
        }
        if(listVals.size() == 1){
            if(listVals.get(0).length()>0) {
                retval = listVals.get(0);
            }
        }
        return retval;
    }

    /**
     * Builds a DOM from content, appends each complete item to wolList and overwrites
     * widgetConfigPref's settings. Tags that are missing, duplicated or not numeric fall back to
     * fixed defaults. If parsing fails, doc stays null, the count reads as -1 so no items are
     * added, and every setting takes its default.
     */
    public static void parseXMLstring(String content, WidgetConfigureRecyclerView wolList, int appWidgetId,
                                      Context context, WidgetConfigPrefDataModel widgetConfigPref) {
        ByteArrayInputStream is = null;
        // The content is turned into UTF-8 bytes, the encoding that writeFileContent declares.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            is = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));

        Document doc;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;

        // Refuse DTDs so imported files cannot pull in external entities
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        // doc stays null when building or parsing fails. getXMLint and getXMLstring treat a null
        // doc as having no tags.
        doc = null;
        try {
            builder = factory.newDocumentBuilder();
            try {
                doc = builder.parse(is);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        // The default of -1 means that a missing, duplicated or non-numeric count adds no items.
        int n = getXMLint(doc, PREF_PREFIX_KEY, -1);
        if (n > 0) {
            String host;
            String mac;
            String IP;
            String port;
            // Only indices below the declared count are read, so item tags beyond n are ignored.
            // Gaps below n give empty strings and are skipped by the checks that follow.
            for (int i = 0; i < n; i++) {
                host = getXMLstring(doc, PREF_PREFIX_KEY + i + "_1");
                mac = getXMLstring(doc, PREF_PREFIX_KEY + i + "_2");
                IP = getXMLstring(doc, PREF_PREFIX_KEY + i + "_3");
                port = getXMLstring(doc, PREF_PREFIX_KEY + i + "_4");
                if(null == host || host.isEmpty())
                    continue;
                if(null == mac || mac.isEmpty())
                    continue;
                if(null == IP || IP.isEmpty())
                    continue;
                if(null == port || port.isEmpty())
                    continue;
                wolList.addItem(new CustomWolDataModel(host, mac, IP, port));
            }
        }

        // Only the three switch colours take their fallback from Utils.getDefaultWidgetValues
        // here; the other settings below use literal fallbacks or Color.LTGRAY.
        int defWidgetSwitchColorBase = Utils.getDefaultWidgetValues(3);
        int defWidgetSwitchColorOn = Utils.getDefaultWidgetValues(5);
        int defWidgetSwitchColorOff = Utils.getDefaultWidgetValues(4);

        int widgetColorParam = getXMLint(doc, PREF_WIDGET_COLOR, -15001319);
        int textForeColorParam = getXMLint(doc, PREF_WIDGET_TEXTFORE, Color.LTGRAY);
        int textBackColorParam = getXMLint(doc, PREF_WIDGET_TEXTBACK, 0x404040);
        int widgetSwitchColorBaseParam = getXMLint(doc, PREF_WIDGET_SWITCHCOLORBASE, defWidgetSwitchColorBase);
        int widgetSwitchColorOnParam = getXMLint(doc, PREF_WIDGET_SWITCHCOLORON, defWidgetSwitchColorOn);
        int widgetSwitchColorOffParam = getXMLint(doc, PREF_WIDGET_SWITCHCOLOROFF, defWidgetSwitchColorOff);
        int widgetSwitchColorMathParam = getXMLint(doc, PREF_WIDGET_SWITCHCOLORMATH, 0);

        int gridTypeParam = -1;
        // The grid type is imported only when no widget id is set. For an existing widget it stays
        // -1, which fails the range check below and leaves the selection unchanged.
        if(appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
            gridTypeParam = getXMLint(doc, PREF_GRID_TYPE, 0);
        int iconSizeParam = getXMLint(doc, PREF_WIDGET_ICONSIZE, 0);
        int textSizeParam = getXMLint(doc, PREF_WIDGET_TEXTSIZE, 0);
        int textWidthParam = getXMLint(doc, PREF_WIDGET_TEXTWIDTH, 0);
        int textFlagsParam = getXMLint(doc, PREF_WIDGET_TEXTFLAGS, 0);
        int textMaxLenParam = getXMLint(doc, PREF_WIDGET_TEXTMAXLEN, 10);
        int textSpaceItemsParam = getXMLint(doc, PREF_WIDGET_SPACEITEMS, 0);

        // These settings arrive as integers, and below any non-zero value counts as true, so 2
        // turns a flag on just as 1 does.
        int useEmptyAreasCallSettingsParam = getXMLint(doc, PREF_WIDGET_USEEMPTYAREAS, 0);
        int widgetTextHiddenParam = getXMLint(doc, PREF_WIDGET_TEXTHIDDEN, 0);
        int hideSwitchItemParam = getXMLint(doc, PREF_HIDE_SWITCH, 0);

        // The grid type is applied only when it lies between 0 and
        // Utils.getMaxSpinnerItems(context) minus 1. For example, with 4 spinner items, a value of
        // 4 or -1 leaves the current selection as it is.
        if(gridTypeParam >= 0 && gridTypeParam < Utils.getMaxSpinnerItems(context))
            widgetConfigPref.enhancedSpinnerSelection = gridTypeParam;

        // All other fields are overwritten on every call, with their defaults where tags were
        // missing.
        widgetConfigPref.currentTextForeColor = textForeColorParam;
        widgetConfigPref.currentTextBackColor = textBackColorParam;
        widgetConfigPref.currentPickerColor = widgetColorParam;

        widgetConfigPref.currentSwitchColorBase = widgetSwitchColorBaseParam;
        widgetConfigPref.currentSwitchColorOn = widgetSwitchColorOnParam;
        widgetConfigPref.currentSwitchColorOff = widgetSwitchColorOffParam;
        widgetConfigPref.currentSwitchColorMethod = widgetSwitchColorMathParam;

        widgetConfigPref.iconsize = iconSizeParam;
        widgetConfigPref.textsize = textSizeParam;
        widgetConfigPref.textwidth = textWidthParam;
        widgetConfigPref.textflags = textFlagsParam;
        widgetConfigPref.textmaxlength = textMaxLenParam;
        widgetConfigPref.spaceitems = textSpaceItemsParam;

        widgetConfigPref.emptyareascallsettings = useEmptyAreasCallSettingsParam != 0;
        widgetConfigPref.hideTextFlag = widgetTextHiddenParam != 0;
        widgetConfigPref.hideSwitchItem = hideSwitchItemParam != 0;
    }

    // Read the whole content of the given file, line by line:
    public static String readFileContent(Uri uri, Context context) throws IOException {
        // Each line is appended with a line feed, so CR LF endings become a single line feed and
        // the result ends with one. A null stream gives an empty string, and read errors reach the
        // caller.
        StringBuilder builder = new StringBuilder();
        // The stream is closed also when a read fails
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            BufferedReader reader = null;
            if(inputStream != null) {
                reader = new BufferedReader(new InputStreamReader(inputStream));
            }
            String currentline;
            if(reader != null) {
                while ((currentline = reader.readLine()) != null) {
                    builder.append(currentline).append("\n");
                }
            }
        }
        return builder.toString();
    }

}
