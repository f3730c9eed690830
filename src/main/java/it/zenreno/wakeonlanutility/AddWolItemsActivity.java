/*
 * Screen for adding, editing (extraparam 1) or cloning (extraparam 2) a wake-on-LAN entry made of
 * host name, MAC, IP and port. onCreate reads the mode from the intent, pre-fills the fields and
 * wires every listener to this activity. onClick validates the fields in a fixed order, then
 * either sends a test packet through Utils or writes to the database through the adapter taken
 * from MainActivity. Three nested tasks check whether one IP answers, look up a MAC vendor from a
 * public web service, or scan a subnet and let the user pick a found address. The static
 * addactivity and progressadd are set in onCreate and are read by DisplayMessage and all three
 * tasks, so onCreate must run before any of them.
 */
package it.zenreno.wakeonlanutility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class AddWolItemsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Shared progress dialog, built once in onCreate and reconfigured by each subnet scan; every
     * use in the scan task checks it for null first.
     */
    public static ProgressDialog progressadd;
    @SuppressLint("StaticFieldLeak")
    public static Activity addactivity;
    /**
     * Mode taken from the intent extra: 1 updates an existing entry, 2 clones one, and any other
     * value, including the default 0, adds a new entry.
     */
    public int extraparam = 0;
    public TextInputEditText edithost, editmac, editip, editport;
    public TextInputLayout textfieldHost, textfieldMac, textfieldIp, textfieldPort;

    /**
     * Every error and task result reaches the user through this multiline snackbar, anchored on
     * the toolbar coordinator layout.
     */
    private void DisplayMessage(String message) {
        Utils.displaySnackBarMultiline(addactivity, R.id.CoordinatorAddWolItemsToolbar, message);
    }

    /**
     * Result arrives later through SendIPaddress.onPostExecute, which shows its own message.
     */
    private void GetIPaddressURL(String ipAddress) {
        new SendIPaddress().execute(ipAddress);
    }

    /**
     * Result arrives later through SendMACaddress.onPostExecute, which reports vendor text or the
     * server's response message.
     */
    private void GetMACaddressURL(String macAddress) {
        new SendMACaddress().execute(macAddress);
    }

    /**
     * Decides whether a LAN scan can start. An empty input falls back to the device's own address;
     * an address that Utils.GetIPlocalorwan accepts is cut to a subnet and scanned, any other gets
     * the WAN message instead. The scan appends "." and 1 to 255 to the subnet, so the subnet has
     * to be the address without its last part.
     */
    private void PushSearchIPButton(String ip) {
        // Without a connection neither the local address lookup nor the scan is attempted.
        if (!Utils.checkNetworkConnection(addactivity)) {
            DisplayMessage(
                    addactivity.getString(R.string.ipadrressnonetconnsimple)
            );
            return;
        }

        // Formatted with the value passed in, so when the field was empty the message carries that
        // empty text and not the device address found below.
        final String messagebase = addactivity.getString(R.string.ipscanwan, ip);
        final String messagenonet = addactivity.getString(R.string.ipadrressnonetconnsimple);

        String message;

        String subnet;

        if (ip.length() == 0) {
            // User left the IP field empty: use the device's own address
            ip = Utils.getLocalIpAddress();
            if (ip == null) {
                DisplayMessage(
                        messagenonet
                );
                return;
            } else {
                // A local device address is scanned directly; a non-local one falls through to the
                // WAN message.
                if (Utils.GetIPlocalorwan(ip)) {
                    subnet = Utils.GetSubnetIPaddress(ip);
                    ScanLanIPAddresses(subnet);
                    return;
                } else {
                    message = messagebase;
                }
            }
        } else {
            // User input something in IP address
            if (Utils.GetIPlocalorwan(ip)) {
                subnet = Utils.GetSubnetIPaddress(ip);
                ScanLanIPAddresses(subnet);
                return;
            } else {
                message = messagebase;
            }
        }
        // Reached only when the address is not treated as local, in either branch.
        DisplayMessage(
                message
        );
    }

    /**
     * The subnet goes to the constructor for the dialog text and to execute for building the
     * addresses that are probed.
     */
    private void ScanLanIPAddresses(String subnet) {
        ScanLanIPAddressesTask scanlaniptask = new ScanLanIPAddressesTask(subnet);
        scanlaniptask.execute(subnet);
    }

    /**
     * Cancel closes the screen and the search icon starts a scan; every other registered view
     * (update and test) runs the validation chain. Each failed check sets an error and returns, so
     * one click flags at most one field, checked in the order host, MAC, IP, port.
     */
    @SuppressLint({"StringFormatMatches", "StringFormatInvalid"})
    @Override
    public void onClick(View v) {
        String host = null, mac = null, ip = null, port = null;
        String errorstring, errortextstringdialog, errortextstringtil;

        // May be null; the MAC check and the insert path below both treat a missing adapter as a
        // failure instead of skipping the check.
        CustomWolAdapter mycustomAdapter = MainActivity.getmycustomAdapter();

        int id = v.getId();
        if (id == R.id.cancelbutton) {
            finish();
        } else if (id == R.id.imageViewSearch) {
            ip = String.valueOf(editip.getText());
            PushSearchIPButton(ip);
        } else {
            Editable hoststring, macstring, ipstring, portstring;

            // When getText gives null the matching local stays null and its check is skipped; the
            // test path then refuses to send.
            hoststring = edithost.getText();
            if (hoststring != null) {
                host = hoststring.toString();
                if (host.length() == 0) {
                    errortextstringtil = getString(R.string.add_item_host_null);
                    textfieldHost.setError(errortextstringtil);
                    return;
                }
            }

            macstring = editmac.getText();
            if (macstring != null) {
                mac = macstring.toString();
                if (mac.length() == 0) {
                    errortextstringtil = getString(R.string.add_item_mac_null);
                    textfieldMac.setError(errortextstringtil);
                    return;
                }
                // Stays 1 when there is no adapter, so any MAC is rejected in that case; any value
                // other than 1 is accepted.
                int macformat = 1; // Non supportato
                if (mycustomAdapter != null) {
                    macformat = mycustomAdapter.validateMacAddress(mac);
                }

                if (macformat == 1) {
                    errortextstringdialog = getString(R.string.add_item_mac_wrong_dialog);
                    DisplayMessage(errortextstringdialog);
                    errortextstringtil = getString(R.string.add_item_mac_wrong);
                    textfieldMac.setError(errortextstringtil);
                    return;
                }
            }

            ipstring = editip.getText();
            if (ipstring != null) {
                ip = ipstring.toString();
                if (ip.length() == 0) {
                    errortextstringtil = getString(R.string.add_item_ip_null);
                    textfieldIp.setError(errortextstringtil);
                    return;
                }
                // Commas are refused outright, with both a snackbar and a field error.
                if (ip.contains(",")) {
                    errortextstringdialog = getString(R.string.add_item_ip_comma_dialog);
                    DisplayMessage(errortextstringdialog);
                    errortextstringtil = getString(R.string.add_item_ip_comma);
                    textfieldIp.setError(errortextstringtil);
                    return;
                }
            }

            // Parsing happens before the empty check, but the empty case is reported first.
            // Examples: "9" passes, "0" and "70000" are out of range, "abc" becomes
            // Integer.MAX_VALUE and is reported as out of range too.
            portstring = editport.getText();
            if (portstring != null) {
                port = portstring.toString();
                int portnumber;
                try {
                    portnumber = Integer.parseInt(port);
                } catch (NumberFormatException e) {
                    // Unparsable values are reported as an invalid port
                    portnumber = Integer.MAX_VALUE;
                }
                if (port.length() == 0) {
                    errortextstringtil = getString(R.string.add_item_port_null);
                    textfieldPort.setError(errortextstringtil);
                    return;
                } else if (portnumber < 1 || portnumber > 65535) {
                    errortextstringdialog = getString(R.string.add_item_port_valid);
                    DisplayMessage(errortextstringdialog);
                    errortextstringtil = getString(R.string.add_item_port_wrong);
                    textfieldPort.setError(errortextstringtil);
                    return;
                }
            }
            // Test sends a packet with the current values without touching the database.
            if (id == R.id.testbutton) {
                if (mac == null || ip == null || port == null) return;
                Utils.MagicPacketParams parampacket = new Utils.MagicPacketParams(mac, ip, port, addactivity);
                Utils.SendPacketMessageTask sendpacketmessagetask = new Utils.SendPacketMessageTask();
                sendpacketmessagetask.execute(parampacket);
            } else {
                // Edit mode: only a positive result closes the screen, so on failure the user's
                // input stays on screen for another try.
                if (extraparam == 1) {
                    int result = 0;
                    if (mycustomAdapter != null) {
                        result = mycustomAdapter.updateDBItem(host, mac, ip, port);
                    }

                    if (result > 0) {
                        // Reset main calculated workspace
                        CustomWolAdapter.EraseMainArray();

                        finish();
                    } else {
                        // Error in DB operation
                        errorstring = getString(R.string.add_item_unable_update);
                        DisplayMessage(errorstring);
                    }
                } else {
                    // Starting at -1 means a null adapter looks like an existing host, so no
                    // insert is tried; this also guarantees the adapter is non-null when the
                    // insert line is reached.
                    int result = -1;
                    if (mycustomAdapter != null) {
                        result = mycustomAdapter.isHostinDB(host);
                    }

                    if (result != 0) {
                        // Host already exists!!
                        errortextstringdialog = getString(R.string.add_item_host_input, host);
                        DisplayMessage(errortextstringdialog);
                        errortextstringtil = getString(R.string.add_item_host_exist);
                        edithost.setError(errortextstringtil);
                    } else {
                        // Try to add host to DB
                        result = mycustomAdapter.AddToWolDataModelfromDB(host, mac, ip, port);
                        // Zero or more counts as success; a negative result keeps the screen open
                        // with the insert error.
                        if (result >= 0) {
                            // Reset main calculated workspace
                            CustomWolAdapter.EraseMainArray();

                            finish();
                        } else {
                            // Error in DB operation
                            errorstring = getString(R.string.add_item_unable_insert);
                            DisplayMessage(errorstring);
                        }
                    }
                }
            }
        }
    }

    /**
     * Order matters here: the theme is set before the layout is inflated, extraparam is read
     * before the subtitle and pre-fill depend on it, and addactivity is set before any listener
     * can fire.
     */
    @SuppressLint({"ClickableViewAccessibility", "CutPasteId"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.SetActivityTheme(AddWolItemsActivity.this);

        Intent intent = getIntent();

        Bundle extras = intent.getExtras();

        String host = null, mac = null, ip = null, port = null;
        if (extras != null) {
            // Bundle.getInt gives 0 for a missing key, which selects add mode.
            extraparam = extras.getInt("extraparam");
        }

        setContentView(R.layout.activity_add_wol_items_toolbar);

        Toolbar toolbar = findViewById(R.id.toolbar_config);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        if (getSupportActionBar() != null) {
            // Shows the up arrow; onOptionsItemSelected maps it to a back press.
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (extraparam == 1) {
                getSupportActionBar().setSubtitle(getString(R.string.ActionBarSubtitle_HostChangeWindow));
            } else if (extraparam == 2) {
                getSupportActionBar().setSubtitle(getString(R.string.ActionBarSubtitle_HostCloneWindow));
            } else {
                getSupportActionBar().setSubtitle(getString(R.string.ActionBarSubtitle_HostAddWindow));
            }
        }

        addactivity = AddWolItemsActivity.this;

        final ImageView ivsrc = findViewById(R.id.imageViewSearch);
        ivsrc.setOnClickListener(this);

        // Horizontal and not cancelable by back or outside touch, so a scan can only be stopped
        // through the button the scan task adds; the max of 100 is replaced by the scan's own.
        progressadd = new ProgressDialog(this, R.style.MyProgressDialog_ButtonStyle);
        progressadd.setMax(100);
        progressadd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressadd.setCancelable(false);

        Button updatebutton, testbutton, cancelbutton;
        updatebutton = findViewById(R.id.updatebutton);
        testbutton = findViewById(R.id.testbutton);
        cancelbutton = findViewById(R.id.cancelbutton);

        updatebutton.setOnClickListener(this);
        testbutton.setOnClickListener(this);
        cancelbutton.setOnClickListener(this);

        edithost = findViewById(R.id.editHost);
        editmac = findViewById(R.id.editMac);
        editip = findViewById(R.id.editIp);
        editport = findViewById(R.id.editPort);

        textfieldHost = findViewById(R.id.textfield_editHost);
        textfieldMac = findViewById(R.id.textfield_editMac);
        textfieldIp = findViewById(R.id.textfield_editIp);
        textfieldPort = findViewById(R.id.textfield_editPort);

        // Edit mode: the host is shown but locked, so the host passed to updateDBItem is the one
        // that came with the intent; the other fields stay editable.
        if (extraparam == 1) {
            if (extras != null) {
                host = extras.getString("host");
                mac = extras.getString("mac");
                ip = extras.getString("ip");
                port = extras.getString("port");
            }
            updatebutton.setText(getResources().getString(R.string.str_btnupd));

            if (host != null && host.length() > 0) {
                edithost.setText(host);
                edithost.setEnabled(false);
                edithost.setInputType(InputType.TYPE_NULL);
                textfieldHost.setEndIconMode(TextInputLayout.END_ICON_NONE);
                textfieldHost.setCounterEnabled(false);
                textfieldHost.setEnabled(false);
            }
            if (mac != null && mac.length() > 0) {
                editmac.setText(mac);
            }
            if (ip != null && ip.length() > 0) {
                editip.setText(ip);
            }
            if (port != null && port.length() > 0) {
                editport.setText(port);
            }
        } else if (extraparam == 2) {
            if (extras != null) {
                host = extras.getString("host");
                mac = extras.getString("mac");
                ip = extras.getString("ip");
                port = extras.getString("port");
            }
            if (host != null && host.length() > 0) {
                edithost.setText(host);
            }
            if (mac != null && mac.length() > 0) {
                editmac.setText(mac);
            }
            if (ip != null && ip.length() > 0) {
                editip.setText(ip);
            }
            if (port != null && port.length() > 0) {
                editport.setText(port);
            }
            updatebutton.setText(getResources().getString(R.string.str_btnadd));
        } else {
            // Add mode: a local device address is turned into its broadcast address for the IP
            // field; otherwise the field stays empty.
            ip = Utils.getLocalIpAddress();
            if (ip != null) {
                if (Utils.GetIPlocalorwan(ip)) {
                    // Builds the broadcast IP address
                    ip = Utils.GetBroadcastIPaddress(ip);
                    editip.setText(ip);
                }
            }
            // Port 9 is the default for a new entry.
            editport.setText("9");
            updatebutton.setText(getResources().getString(R.string.str_btnadd));
        }

        // Tapping the IP start icon checks whether the typed address answers; an empty field does
        // nothing.
        if (textfieldIp != null) {
            textfieldIp.setStartIconOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyDebug.Log_d("__onClick__", String.valueOf(v));
                    String ip = String.valueOf(editip.getText());
                    if (ip.length() > 0) {
                        // IP URL
                        GetIPaddressURL(ip);
                    }
                }
            });
        }
        if (textfieldMac != null) {
            textfieldMac.setStartIconOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyDebug.Log_d("__onClick__", String.valueOf(v));
                    String mac = String.valueOf(editmac.getText());
                    // Separators are stripped only to count characters; the lookup gets the text
                    // as typed. Example: "00:1A" leaves 4 characters and is ignored, "00:1A:2B"
                    // leaves 6 and is looked up.
                    String macfix = mac.replaceAll("[^a-zA-Z0-9]+", "");
                    if (macfix.length() > 5) {
                        // MAC URL
                        GetMACaddressURL(mac);
                    }
                }
            });
        }
    }

    /**
     * Every item of the inflated menu is forced onto the action bar.
     */
    @SuppressLint("AlwaysShowAction")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.add_wol_items_menu, menu);

        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);
            mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    /**
     * The help page key follows the same extraparam choice as the subtitle in onCreate.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem aItem) {
        if (aItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            int id = aItem.getItemId();
            if (id == R.id.widgethelpbutton) {
                String help_string = getString(
                        extraparam == 1 ?
                                R.string.ActionBarSubtitle_HostChangeWindow :
                                (extraparam == 2) ?
                                        R.string.ActionBarSubtitle_HostCloneWindow :
                                        R.string.ActionBarSubtitle_HostAddWindow
                );

                WebviewDialog mywebview = new WebviewDialog();
                mywebview.performAlertDialogMessageWebview(AddWolItemsActivity.this, getString(R.string.AddChangeItemsWindow), help_string);
                return true;
            } else {
                return super.onOptionsItemSelected(aItem);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class SendIPaddress extends AdvancedAsyncTask<String, Void, Boolean> {
        public String IPstring;
        public boolean pingresult = false;

        @Override
        public Boolean doInBackground(String... params) {
            String ipAddress = params[0];
            String tempString;
            IPstring = ipAddress;

            try {
                if (InetAddress.getByName(ipAddress).isReachable(2000)) {
                    pingresult = true;
                    tempString = "Answer is OK";
                } else {
                    pingresult = false;
                    tempString = "No Answer";
                }
                MyDebug.Log_d("__isReachable___", tempString);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return pingresult;
        }

        /**
         * A false result is told apart as host not found or no network, using the connection state
         * at the time of display.
         */
        @Override
        public void onPostExecute(Boolean result) {
            String msg;
            if (result) {
                msg = addactivity.getString(R.string.ipaddressfound, IPstring);
            } else {
                if (Utils.checkNetworkConnection(addactivity)) {
                    msg = addactivity.getString(R.string.ipaddressnotfound, IPstring);
                } else {
                    msg = addactivity.getString(R.string.ipadrressnonetconn);
                }
            }
            DisplayMessage(msg);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class SendMACaddress extends AdvancedAsyncTask<String, Void, Boolean> {
        public String MACstring;
        public String MACvendorstring;
        public String URLresponse;

        @Override
        public Boolean doInBackground(String... mymac) {
            HttpsURLConnection urlConnection = null;
            MACstring = mymac[0];
            String urlAddress = "https://api.macvendors.com/" + mymac[0];
            try {
                URL url = new URL(urlAddress);
                urlConnection = (HttpsURLConnection) url.openConnection();
                // Only the connect timeout is limited to 1000 ms; no read timeout is set.
                urlConnection.setConnectTimeout(1000);

                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    try {
                        BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        StringBuilder result = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line).append('\n');
                        }
                        MACvendorstring = String.valueOf(result);
                        return true;
                    } finally {
                        // Runs only on the HTTP 200 path.
                        urlConnection.disconnect();
                    }
                } else {
                    URLresponse = urlConnection.getResponseMessage();
                    return false;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            String msg;
            if (result) {
                msg = addactivity.getString(R.string.macaddressfound, MACstring, MACvendorstring);
            } else {
                if (Utils.checkNetworkConnection(addactivity)) {
                    msg = addactivity.getString(R.string.macaddressnotfound, MACstring, URLresponse);
                } else {
                    msg = addactivity.getString(R.string.macadrressnonetconn);
                }
            }

            DisplayMessage(msg);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class ScanLanIPAddressesTask extends AdvancedAsyncTask<String, Integer, Integer> {
        public final String subnetString;
        public final List<String> listOfString = new ArrayList<>();
        public int maxindex = 0;
        public int result = 0;
        public AdvancedAsyncTask<String, Integer, Integer> updateTask = null;

        public ScanLanIPAddressesTask(String subnet) {
            super();
            this.subnetString = subnet;
        }

        /**
         * The preference value is passed to isReachable, which takes milliseconds. No answers
         * means 255 full timeouts: with 200 ms that is about 51 seconds.
         */
        public Integer doInBackground(String... args) {
            int PreferenceScanIPAddressTimeout;

            PreferenceScanIPAddressTimeout = Utils.getPreferenceScanIPAddressTimeout(addactivity);

            String mysubnet = args[0];

            InetAddress inetAddress;
            String checkingHost;

            // Progress is reset and the dialog shown again, as onPreExecute already did.
            if (progressadd != null) {
                // Reset dialog Box
                progressadd.setProgress(0);
                progressadd.show();
            }
            int i;
            // maxindex is 255 only after onPreExecute; at its initial 0 the loop does nothing.
            // Cancellation is checked once per address, so a cancel takes effect after the current
            // probe returns.
            for (i = 1; i <= maxindex; i++) {
                if (isCancelled())
                    break;
                checkingHost = mysubnet + "." + i;
                try {
                    inetAddress = InetAddress.getByName(checkingHost);
                    if (inetAddress.isReachable(PreferenceScanIPAddressTimeout)) {
                        listOfString.add(checkingHost);
                        result++;
                        if (progressadd != null) {
                            // ProgressDialog fills %1d and %2d with progress and max, and the
                            // found count is baked in as text: 3 hits at address 40 show as
                            // "40/255 [3]".
                            progressadd.setProgressNumberFormat("%1d/%2d [" + result + "]");
                        }
                    }
                } catch (IOException e) {
                    // Unreachable or invalid hosts are skipped
                }
                // Set progress: number of addresses checked so far
                publishProgress(i);
            }
            return result;
        }

        /**
         * Lists the found addresses; picking one writes it into the IP field, and the negative
         * button just closes the list.
         */
        public void OpenDialogBox() {
            //Instantiating the Alert Dialog Builder
            final com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(addactivity);
            builder.setTitle(R.string.ipscanalertdialogtitle);
            builder.setNegativeButton(R.string.ipscancancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //It simply removes the dialog and does nothing.
                }
            });
            //Converting listOfString into CharSequence[]
            CharSequence[] cs = listOfString.toArray(new CharSequence[0]);
            //Setting the selectable items
            // The index i maps directly into listOfString because the dialog items were built from
            // that same list.
            builder.setItems(cs, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    String mystring = listOfString.get(i);
                    editip.setText(mystring);
                }
            });

            builder.show();
        }

        /**
         * A cancelled scan still offers whatever it found so far, but shows no "nothing found"
         * message.
         */
        public void onCancelled() {
            if (progressadd != null) {
                progressadd.dismiss();
            }
            if (result > 0) {
                OpenDialogBox();
            }
            super.onCancelled();
        }

        /**
         * Decides on the result field rather than returnResult; both carry the same count.
         */
        public void onPostExecute(Integer returnResult) {
            if (progressadd != null) {
                progressadd.dismiss();
            }
            if (result > 0) {
                OpenDialogBox();
            } else {
                DisplayMessage(addactivity.getString(R.string.ipscannoaddressfound));
            }
        }

        @SuppressLint("StringFormatMatches")
        public void onPreExecute() {
            // Stored so the anonymous cancel button listener can reach this task and call
            // cancel(true).
            updateTask = this;
            maxindex = 255; // Scan the last xxx.xxx.xxx.???
            result = 0;
            if (progressadd != null) {
                progressadd.setMax(maxindex);
                progressadd.setProgress(0);
                progressadd.setProgressNumberFormat("%1d/%2d [" + result + "]");
                progressadd.setTitle(CustomWolAdapter.context.getString(R.string.ipscandialogtitle));
                // The subnet is passed twice and maxindex once to fill the dialog message.
                progressadd.setMessage(CustomWolAdapter.context.getString(R.string.ipscandialogmessage, subnetString, subnetString, maxindex));
                progressadd.setButton(CustomWolAdapter.context.getString(R.string.ipscancancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        updateTask.cancel(true);
                    }
                });
                progressadd.show();
            }
        }

        /**
         * values[0] is the index of the last address checked, matching the dialog's max of 255.
         */
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (progressadd != null) {
                progressadd.setProgress(values[0]);
            }
        }

    }

}
