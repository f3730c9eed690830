/*
 * Holds one saved host as four strings plus a selection flag. The flag starts false and lives only
 * in memory, since WOLTable has no column for it.
 */
package it.zenreno.wakeonlanutility;

public class CustomWolDataModel {
    public String myhost;
    public String mymac;
    public String myip;
    public String myport;
    public boolean checked;

    public CustomWolDataModel( String host, String mac, String ip, String port) {
        this.myhost = host;
        this.mymac = mac;
        this.myip = ip;
        this.myport = port;
        this.checked = false;
    }

    public boolean getChecked() {
        return checked;
    }

    public String getHost(){
        return myhost;
    }

    public String getIP() { return myip; }

    public String getMac(){
        return mymac;
    }

    public String getPort() {
        return myport;
    }

    public void setChecked(boolean state) {
        checked = state;
    }

    public void setHost(String mHost) {
        myhost = mHost;
    }

    public void setIP(String mIP) {
        myip = mIP;
    }

    public void setMac(String mMac) {
        mymac = mMac;
    }

    public void setPort(String mPort) {
        myport = mPort;
    }
}
