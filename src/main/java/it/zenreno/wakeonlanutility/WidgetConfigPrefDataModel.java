/*
 * Holds one widget's appearance settings as public fields that the configuration screen reads and
 * edits through a shared instance. The constructor fills them with defaults, and convertToString
 * renders them as text, one line per field.
 */
package it.zenreno.wakeonlanutility;

public class WidgetConfigPrefDataModel {
    public int iconsize;
    public int textsize;
    public int textwidth;
    public int textflags;
    public int textmaxlength;
    public int spaceitems;
    public int currentPickerColor;
    public int currentTextForeColor;
    public int currentTextBackColor;
    public int currentSwitchColorBase;
    public int currentSwitchColorOn;
    public int currentSwitchColorOff;
    public int currentSwitchColorMethod;
    public int enhancedSpinnerSelection;

    public boolean emptyareascallsettings;
    public boolean hideSwitchItem;
    public boolean hideTextFlag;

    public WidgetConfigPrefDataModel()
    {
        // Defaults come from Utils.getDefaultWidgetValues by index. The On color takes index 5 and
        // the Off color index 4, so the indexes do not follow field order.
        iconsize = Utils.getDefaultWidgetValues(7);
        textsize = Utils.getDefaultWidgetValues(8);
        textwidth = Utils.getDefaultWidgetValues(11);
        textflags = Utils.getDefaultWidgetValues(12);
        textmaxlength = Utils.getDefaultWidgetValues(9);
        spaceitems = Utils.getDefaultWidgetValues(10);

        currentPickerColor = Utils.getDefaultWidgetValues(0);
        currentTextForeColor = Utils.getDefaultWidgetValues(1);
        currentTextBackColor = Utils.getDefaultWidgetValues(2);
        currentSwitchColorBase = Utils.getDefaultWidgetValues(3);
        currentSwitchColorOn = Utils.getDefaultWidgetValues(5);
        currentSwitchColorOff = Utils.getDefaultWidgetValues(4);
        currentSwitchColorMethod = Utils.getDefaultWidgetValues(6);

        // This value does not come from the defaults table: it starts at -1, and the three flags
        // start false.
        enhancedSpinnerSelection = -1;
        emptyareascallsettings = false;
        hideSwitchItem = false;
        hideTextFlag = false;
    }

    /**
     * Builds lines like "iconsize : <value>\n" in declaration order; enhancedSpinnerSelection is
     * not included.
     */
    public String convertToString()
    {
        String outs;

        outs = "iconsize : " + iconsize + "\n";
        outs = outs + "textsize : " + textsize + "\n";
        outs = outs + "textwidth : " + textwidth + "\n";
        outs = outs + "textflags : " + textflags + "\n";
        outs = outs + "textmaxlength : " + textmaxlength + "\n";
        outs = outs + "spaceitems : " + spaceitems + "\n";
        outs = outs + "currentPickerColor : " + currentPickerColor + "\n";
        outs = outs + "currentTextForeColor : " + currentTextForeColor + "\n";
        outs = outs + "currentTextBackColor : " + currentTextBackColor + "\n";
        outs = outs + "currentSwitchColorBase : " + currentSwitchColorBase + "\n";
        outs = outs + "currentSwitchColorOn : " + currentSwitchColorOn + "\n";
        outs = outs + "currentSwitchColorOff : " + currentSwitchColorOff + "\n";
        outs = outs + "currentSwitchColorMethod : " + currentSwitchColorMethod + "\n";

        outs = outs + "emptyareascallsettings : " + emptyareascallsettings + "\n";
        outs = outs + "hideSwitchItem : " + hideSwitchItem + "\n";
        outs = outs + "hideTextFlag : " + hideTextFlag + "\n";

        return outs;
    }
}
