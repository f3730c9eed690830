/*
 * Holds one list row: a host name, the app widget id, a type code 0-4, its display label, an item
 * count and a change time, with plain getters and setters and no checks.
 */
package it.zenreno.wakeonlanutility;

public class ListWidgetDataModel {
    public String host;
    /**
     * The app widget instance id, not the row's position in the list.
     */
    public int index;
    public int widgetype;
    public String typeStr;
    public int numitems;
    /**
     * The time as read from preferences, 0 when none was saved; Utils.getCurrentDateFormat formats
     * it for display.
     */
    public long changedate;

    public ListWidgetDataModel(String host, int index, int widgetype, String typeStr, int numitems, long changedate) {
        this.host = host;
        this.index = index;
        this.widgetype = widgetype;
        this.typeStr = typeStr;
        this.numitems = numitems;
        this.changedate = changedate;
    }

    public long getChangedate() {
        return changedate;
    }

    public String getHostName() {
        return host;
    }

    public int getIndex() {
        return index;
    }

    public int getNumitems() {
        return numitems;
    }

    public String getTypeStr() {
        return typeStr;
    }

    public int getWidgetType() {
        return widgetype;
    }

    public void setChangedate(long changedate) {
        this.changedate = changedate;
    }

    public void setHostName(String host) {
        this.host = host;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setNumitems(int numitems) {
        this.numitems = numitems;
    }

    public void setTypeStr(String typeStr) {
        this.typeStr = typeStr;
    }

    public void setWidgetType(int widgetype) {
        this.widgetype = widgetype;
    }
}
