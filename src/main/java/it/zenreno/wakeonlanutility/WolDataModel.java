/*
 * Holds one saved wake-on-LAN target as four plain strings and names the SQLite table and columns
 * that the adapter's query selects and reads back by name. Values are stored exactly as given,
 * with no parsing or checks, so the port stays text.
 */
package it.zenreno.wakeonlanutility;

public class WolDataModel
{
    //  Variable Declaration
    public String myhost;
    /**
     * The fields are public, so they can be read or changed directly as well as through the
     * accessors below.
     */
    public String mymac;
    public String myip;
    public String myport;

    //  Database & Columns Name Declaration
    public static final String TABLE = "WOLTable";

    /**
     * These names must match the table's columns, since the query selects them and the cursor
     * looks each column up by the same string.
     */
    public final static String KEY_host = "host";
    public final static String KEY_macadd = "macadd";
    public final static String KEY_ipadd = "ipadd";
    public final static String KEY_port = "port";

    //  Setter & Getter Method Declaration
    public void setHost(String host)
    {
        this.myhost = host;
    }
    public void setMac(String mac)
    {
        this.mymac = mac;
    }
    public void setIP(String ipadd)
    {
        this.myip = ipadd;
    }
    public void setPort(String port)
    {
        this.myport = port;
    }

    public String getHost()
    {
        return this.myhost;
    }
    public String getMac()
    {
        return this.mymac;
    }
    public String getIP()
    {
        return this.myip;
    }
    public String getPort()
    {
        return this.myport;
    }

    //  Constructor method
    public WolDataModel(String host, String mac, String ip, String port)
    {
        // Arguments are taken in the order host, MAC, IP, port, which is the order the adapter
        // passes them.
        this.myhost = host;
        this.mymac = mac;
        this.myip = ip;
        this.myport = port;
    }
}
