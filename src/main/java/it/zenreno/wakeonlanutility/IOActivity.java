/*
 * Manages the stored host list as a whole: it exports the hosts to a CSV file, imports hosts from
 * one, deletes every row from the WOL database and compacts it. A cached host count, maxindex, is
 * refreshed by UpdateCurrentHostsTextView; it gates the export, compact and erase actions and
 * bounds the export loop. A saved preference picks between two file routes. One is the system
 * document picker, whose results come back through onActivityResult with request codes 12 and 15.
 * The other is a local directory chosen in DirectoryActivity (request code 0) and kept in the
 * static fullpath. The static ioactivity, set in onCreate, is the context most helpers and dialogs
 * use, so it must be assigned before them.
 */
package it.zenreno.wakeonlanutility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IOActivity extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener,
        CompoundButton.OnCheckedChangeListener {
    @SuppressLint("StaticFieldLeak")
    public static Activity ioactivity;
    /**
     * Request codes for the document picker; both differ from 0, which onActivityResult reserves
     * for the DirectoryActivity result.
     */
    public static final int FILE_EXPORT_REQUEST_CODE = 12;
    public static final int FILE_IMPORT_REQUEST_CODE = 15;
    /**
     * Directory used by the local file route; null means no usable directory, and every file
     * action returns early in that case.
     */
    public static String fullpath = "";
    public static boolean fileAccessStatus;
    /**
     * Number of hosts as last read from CustomWolAdapter.getWolCount; it is only current after
     * UpdateCurrentHostsTextView has run.
     */
    public int maxindex = 0;
    public ActionBarDrawerToggle actionBarDrawerToggle = null;

    @SuppressLint({"StringFormatMatches","StringFormatInvalid"})
    private void ExportCSVFileLocal() {
        if (fullpath == null) return;
        fileAccessStatus = Utils.checkFileAccessStatus(ioactivity);
        if (fileAccessStatus) {
            // The permission check runs on both branches, so it is reached whether or not access
            // was reported as granted.
            Utils.checkFileAccessPermission(ioactivity);
            String fullpathfile = Utils.getFileFullPath(fullpath, this.getString(R.string.csvfile_filename));
            // Existence is tested on the path built from fullpath and the csvfile_filename
            // resource, while the writes below use Utils.getDefaultFileName.
            boolean fileExists = new File(fullpathfile).exists();

            if (!fileExists) {
                // Execute export with default name
                ExecuteCSVExport(fullpath, Utils.getDefaultFileName(ioactivity), null, false);
            } else {
                // Show alert with operations
                final String pathdir = new File(fullpathfile).getParent();
                com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(ioactivity);
                builder.setTitle(this.getString(R.string.csvfile_alert_entry, fullpathfile));
                builder.setMessage(this.getString(R.string.csvfile_alert_sure));
                // Cancel does nothing; the builder dismisses the dialog on its own.
                DialogInterface.OnClickListener cancelListener = (dialog, which) -> {};
                builder.setNeutralButton(R.string.csvfile_alert_cancelbutton, cancelListener);
                builder.setNegativeButton(R.string.csvfile_alert_overwritebutton,
                        (dialog, which) -> ExecuteCSVExport(fullpath, Utils.getDefaultFileName(ioactivity), null, false));
                builder.setPositiveButton(R.string.csvfile_alert_chooseothernamebutton,
                        (dialog, which) -> {
                            // Addition of new custom name
                            final EditText input = new EditText(ioactivity);
                            com.google.android.material.dialog.MaterialAlertDialogBuilder builderInput = new com.google.android.material.dialog.MaterialAlertDialogBuilder(ioactivity);
                            builderInput.setTitle(ioactivity.getString(R.string.csvfile_alert_add_filename));
                            builderInput.setMessage(this.getString(R.string.csvfile_alert_add_currentpath, pathdir));
                            builderInput.setView(input);
                            builderInput.setPositiveButton(ioactivity.getString(R.string.DirectoryAddFolderDialogOk),
                                    (inputDialog, inputWhich) -> {
                                        String m_Text = input.getText().toString();
                                        // An empty name is ignored and nothing is written; for
                                        // example, typing "backup.csv" exports to
                                        // pathdir/backup.csv.
                                        if (m_Text.length() > 0) {
                                            // The full target path goes in as fullPath with an
                                            // empty default name, so the write uses that path as
                                            // given.
                                            ExecuteCSVExport(new File(pathdir, m_Text) + "", "", null, false);
                                        }
                                    });
                            builderInput.setNegativeButton(ioactivity.getString(R.string.DirectoryAddFolderDialogCancel),
                                    null);
                            builderInput.show();
                        });
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.show();
            }

        } else {
            Utils.checkFileAccessPermission(ioactivity);
        }
    }

    /**
     * Confirms and then wipes the host database; with maxindex at zero or below it only shows an
     * empty-database message.
     */
    private void eraseDBDialog() {

        if (maxindex <= 0) {
            // Warning: Delete an empty WOL Database
            DisplayMessage(this.getString(R.string.empty_database), this.getString(R.string.db_delete_entry));
        } else {
            com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(ioactivity);
            builder.setTitle(this.getString(R.string.db_delete_entry));
            builder.setMessage(this.getString(R.string.db_delete_sure));
            builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                // Execute erase database
                deleteAllItemsfromDB();
                ExecuteCompactDatabase();
                CustomWolAdapter.listwolArray.clear();
                // The main screen's adapter may not exist, hence the null check before notifying
                // it.
                if (MainActivity.getmycustomAdapter() != null) {
                    MainActivity.getmycustomAdapter().notifyDataSetChanged();
                }
                DisplayMessage(getString(R.string.db_delete_confirm), getString(R.string.db_delete_entry));
                // Refreshing the count here disables the compact, erase and export buttons once no
                // hosts remain.
                UpdateCurrentHostsTextView();
            });
            builder.setNegativeButton(android.R.string.no, (dialog, which) -> {
            });
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.show();
        }
    }
    
    /**
     * Shows the message as a multiline snackbar in the CoordinatorLayoutIo view.
     */
    private void DisplayMessage(String message, String title) {
        Utils.displaySnackBarMultiline(ioactivity, R.id.CoordinatorLayoutIo, message);
    }
    
    @SuppressLint({"StringFormatMatches","LongLogTag","StringFormatInvalid"})
    private void ExecuteCSVExport(String fullPath, String defaultFileName, Uri uri, boolean isUsingSaf) { 
        // A document uri is only required for the Android file picker procedure
        if (isUsingSaf && uri == null) return;

        // Builds the CSV text one line per host as host,mac,ip,port with no header row; with
        // maxindex 2 the result has exactly two newline-terminated lines.
        StringBuilder exportStr = new StringBuilder();

        // Only the first maxindex items are read, so maxindex must match the adapter's list when
        // this runs.
        for (int i = 0; i < maxindex; i++) {
            CustomWolDataModel wolItem = CustomWolAdapter.getWolItem(i);
            exportStr.append(wolItem.getHost());
            exportStr.append(",");
            exportStr.append(wolItem.getMac());
            exportStr.append(",");
            exportStr.append(wolItem.getIP());
            exportStr.append(",");
            exportStr.append(wolItem.getPort());
            exportStr.append("\n");
        }

        // An empty returned string means the write succeeded; any other text is the error shown to
        // the user.
        String message = Utils.writeFileOnSDCard(exportStr.toString(), ioactivity, fullPath, defaultFileName, uri, isUsingSaf);
        // With the file picker the location shown is the document uri path, otherwise it is the
        // path that was written: fullPath joined with defaultFileName, or fullPath alone when the
        // name is empty.
        if (isUsingSaf) {
            // The same success and failure messages are used on both routes; only the location
            // they name differs.
            if (message.length() == 0) {
                DisplayMessage(this.getString(R.string.csvfile_file_exported, uri.getPath()), this.getString(R.string.csvfile_export));
            } else {
                DisplayMessage(this.getString(R.string.csvfile_file_not_exported, uri.getPath(), message), this.getString(R.string.csvfile_export));
            }
        } else {
            if (message.length() == 0) {
                DisplayMessage(this.getString(R.string.csvfile_file_exported, Utils.getFileFullPath(fullPath, defaultFileName)), this.getString(R.string.csvfile_export));
            } else {
                DisplayMessage(this.getString(R.string.csvfile_file_not_exported, Utils.getFileFullPath(fullPath, defaultFileName), message), this.getString(R.string.csvfile_export));
            }
        }
    }
    
    @SuppressLint({"StringFormatMatches","StringFormatInvalid"})
    private void ExecuteCSVImport(String fullPath, String defaultFileName, Uri uri, boolean isUsingSaf) {
        // A document uri is only required for the Android file picker procedure
        if ((isUsingSaf && uri == null) || (fullpath == null)) return;

        // As with export, an empty return string signals success and anything else is the error
        // text.
        String message = Utils.readFileFromSDCard(fullPath, defaultFileName, ioactivity, uri, isUsingSaf);
        if (message.length() == 0) {
            if (isUsingSaf) {
                DisplayMessage(this.getString(R.string.csvfile_file_imported, uri.getPath()), this.getString(R.string.csvfile_import));
            } else {
                // On the local route the message names the path built from fullpath and the
                // csvfile_filename resource.
                DisplayMessage(this.getString(R.string.csvfile_file_imported, Utils.getFileFullPath(fullpath, this.getString(R.string.csvfile_filename))), this.getString(R.string.csvfile_import));
            }
            // Called only after a successful import, passing false to the main screen's select-all
            // helper.
            MainActivity.ExecuteCheckboxAllSelectbyFlag(false);
        } else {
            if (isUsingSaf) {
                DisplayMessage(this.getString(R.string.csvfile_file_not_imported, uri.getPath(), message), this.getString(R.string.csvfile_import));
            } else {
                DisplayMessage(this.getString(R.string.csvfile_file_not_imported, Utils.getFileFullPath(fullpath, this.getString(R.string.csvfile_filename)), message), this.getString(R.string.csvfile_import));
            }
        }
        // Runs whether the import worked or not, so maxindex and the buttons follow whatever is
        // now in the adapter.
        UpdateCurrentHostsTextView();
    }

    private void ExecuteCompactDatabase() {
        SQLiteDatabase database = CustomWolAdapter.GetMainDBHelper().getWritableDatabase();
        // SQLite VACUUM rebuilds the database file so space freed by deleted rows is released; the
        // database is closed right after.
        database.execSQL("VACUUM");
        database.close();
    }

    private void ExportCSVFileAndroid() {
        // The document picker needs API 19 or later; on older versions this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("text/csv");
            String fname = getString(R.string.csvfile_filename);
            // Splits the resource file name at its last dot so the host count and a timestamp can
            // be inserted before the extension, e.g. "hosts.csv" with 3 hosts becomes
            // "hosts_3_yyyyMMdd_HHmmss.csv".
            int dot = fname.lastIndexOf(".");
            String fileName = fname.substring(0, dot);
            String ext = fname.substring(dot + 1);
            String currentDateandTime = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            MyDebug.Log_d("__fname__", fname);
            MyDebug.Log_d("__dot__", String.valueOf(dot));
            MyDebug.Log_d("__fileName__", fileName);
            MyDebug.Log_d("__ext__", ext);
            MyDebug.Log_d("__currentDateandTime__", currentDateandTime);
            // If either part is empty, e.g. a name that starts or ends with the dot, the plain
            // resource name is suggested instead.
            if ((fileName.length() > 0) && (ext.length() > 0)) {
                intent.putExtra(Intent.EXTRA_TITLE, fileName + "_" + maxindex +
                        "_" + currentDateandTime + "." + ext);
            } else {
                intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.csvfile_filename));
            }

            // The chosen document uri comes back in onActivityResult under
            // FILE_EXPORT_REQUEST_CODE.
            startActivityForResult(intent, FILE_EXPORT_REQUEST_CODE);
        }
    }

    private void ImportCSVFileAndroid() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // file browser open only of csv files
            Intent filePicker = new Intent(Intent.ACTION_GET_CONTENT);
            filePicker.addCategory(Intent.CATEGORY_OPENABLE);
            // The type stays open so the MIME list below can allow all the common CSV variants,
            // which providers label in different ways.
            filePicker.setType("*/*");
            String[] mimeTypes = {"text/comma-separated-values",
                    "text/csv",
                    "text/x-csv",
                    "application/x-csv",
                    "application/csv",
                    "text/x-comma-separated-values"};

            filePicker.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            startActivityForResult(filePicker, FILE_IMPORT_REQUEST_CODE);
        }
    }

    @SuppressLint("StringFormatMatches")
    private void ImportCSVFileLocal() {
        // Local-route import: with file access granted it reads the default-named file from
        // fullpath, otherwise it only requests permission.
        if (fullpath == null) return;
        fileAccessStatus = Utils.checkFileAccessStatus(ioactivity);
        if (fileAccessStatus) {
            // Import local file with default name
            ExecuteCSVImport(fullpath, this.getString(R.string.csvfile_filename), null, false);
        } else {
            Utils.checkFileAccessPermission(ioactivity);
        }
    }

    private void UpdateCurrentHostsTextView() {
        // Re-reads the host count first; the label and all three button states below depend on it.
        maxindex = CustomWolAdapter.getWolCount();

        // Update TextView with new count
        TextView wolhosts = (TextView) this.findViewById(R.id.textView2);
        // Every view is null-checked, so the count refresh does not fail if one of these views is
        // not found.
        if (wolhosts != null) {
            wolhosts.setText(this.getString(R.string.textview_current_items, maxindex));
        }

        // Enabled/Disabled Compact Database button
        Button compactbutton = (Button) this.findViewById(R.id.compactbutton);
        if (compactbutton != null) {
            boolean notempty = (maxindex != 0);
            compactbutton.setEnabled(notempty);
        }

        // Enabled/Disabled Erase Database button
        Button erasebutton = this.findViewById(R.id.erasebutton);
        if (erasebutton != null) {
            boolean notempty = (maxindex != 0);
            erasebutton.setEnabled(notempty);
        }

        // Enabled/Disabled Export CSV button
        Button btncsvfileexport = this.findViewById(R.id.btn_csvfileexport);
        if (btncsvfileexport != null) {
            boolean enabled = (maxindex != 0);
            btncsvfileexport.setEnabled(enabled);
        }
    }

    /**
     * When the picker-route preference is on, the folder button and the path label are disabled,
     * since that route does not use the saved directory.
     */
    private void UpdateCurrentIOProcedure() {
        boolean isDisabled = Utils.getPreferenceIOProcedure(ioactivity);

        Button openbutton = this.findViewById(R.id.openfolder);
        openbutton.setEnabled(!isDisabled);

        TextView curtext = this.findViewById(R.id.textView_curpath);
        curtext.setEnabled(!isDisabled);
    }

    private void deleteAllItemsfromDB() {
        SQLiteDatabase database = CustomWolAdapter.GetMainDBHelper().getWritableDatabase();
        // A where clause of "1" matches every row, so the whole WOLTable is emptied.
        database.delete("WOLTable", "1", null);
        database.close();
    }

    /**
     * Shows the directory joined with the CSV file name, or a not-available text when the path is
     * empty.
     */
    private void displayCurrentPath(String cpath) {
        // gets the textview widget
        TextView txtPath = this.findViewById(R.id.textView_curpath);
        // Display selected path inside the textview
        if (cpath.length() > 0) {
            txtPath.setText(Utils.getFileFullPath(cpath, this.getString(R.string.csvfile_filename)));
        } else {
            txtPath.setText(this.getString(R.string.csvfile_notavail));
        }
    }

    /**
     * Loads the saved directory into fullpath and, when it is not null, stores the same value back
     * and shows it.
     */
    private void initializeCurrentPath() {
        // Here we get last directory saved in settings
        fullpath = Utils.getPrefPath(ioactivity);

        // If directory is set, update views and globals
        if (fullpath != null) {
            Utils.setPrefPath(ioactivity, fullpath);
            displayCurrentPath(fullpath);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // DirectoryActivity-specific execution
        if (requestCode == 0) {
            String selectedfilename;
            int isfileselected = 0;
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    isfileselected = extras.getInt("isselectedfile", 0);
                }

                if (isfileselected == 1) {
                    // extras is known to be non-null here, because isfileselected can only be 1 if
                    // it was read from extras.
                    selectedfilename = extras.getString("selectedfilename");

                    if ((selectedfilename != null) && (selectedfilename.length() > 0)) {
                        // The new directory is shown and saved, so it persists across launches.
                        fullpath = selectedfilename;
                        displayCurrentPath(fullpath);

                        // Persistent memory : Save directory
                        Utils.setPrefPath(ioactivity, fullpath);
                    }
                }
            }
        } else { // Intent CREATE DOCUMENT or GET CONTENT
            // A cancelled picker returns a result other than RESULT_OK and leaves everything
            // unchanged.
            if (resultCode == Activity.RESULT_OK) {
                Uri uri;
                switch (requestCode) {
                    case FILE_EXPORT_REQUEST_CODE:
                        uri = data.getData();
                        // Both branches also need fullpath to be non-null, even though the picker
                        // route writes or reads through the uri.
                        if ((uri != null) && (fullpath != null)) {
                            ExecuteCSVExport(fullpath, Utils.getDefaultFileName(ioactivity), uri, true);
                        }
                        break;
                    case FILE_IMPORT_REQUEST_CODE:
                        uri = data.getData();
                        if ((uri != null) && (fullpath != null)) {
                            ExecuteCSVImport(fullpath, this.getString(R.string.csvfile_filename), uri, true);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = this.findViewById(R.id.drawer_layout_io);
        // An open drawer is closed first; only a second back press leaves the screen.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        // The picker-route switch stores its new state and then re-enables or disables the local
        // path widgets.
        if (id == R.id.IOProcedureSwitch) {
            // Activate/deactivate go path widgets
            if (isChecked) {
                Utils.setPreferenceIOProcedure(ioactivity, true);
            } else {
                Utils.setPreferenceIOProcedure(ioactivity, false);
            }
            UpdateCurrentIOProcedure();
        } else if (id == R.id.folderwindow) {
            // select folder window theme
            if (isChecked == true) {
                Utils.setPreferenceFolderWindow(ioactivity, true);
            } else {
                Utils.setPreferenceFolderWindow(ioactivity, false);
            }
            // Changing the folder-window style clears the saved directory, so the user has to pick
            // a folder again; initializeCurrentPath then shows the cleared path.
            Utils.setPrefPath(ioactivity, "");
            initializeCurrentPath();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        MyDebug.Log_d("___IOACTIVITY CLICK___", String.valueOf(id));
        if (id == R.id.erasebutton) {// Erase the database
            eraseDBDialog();
        } else if (id == R.id.compactbutton) {// Compact the database
            // Compacting, exporting and erasing all check maxindex again, even though the buttons
            // are already disabled at zero.
            if (maxindex > 0) {
                ExecuteCompactDatabase();
                DisplayMessage(this.getString(R.string.db_compacted), this.getString(R.string.compact_database));
                UpdateCurrentHostsTextView();
            } else { // Warning: Compact an empty WOL Database
                DisplayMessage(this.getString(R.string.empty_database), this.getString(R.string.compact_database));
            }
        } else if (id == R.id.btn_csvfileexport) {// Export CSV
            if (maxindex > 0) {
                // The saved preference decides the route: true means the system picker, false
                // means the local directory.
                if (Utils.getPreferenceIOProcedure(ioactivity)) {
                    ExportCSVFileAndroid();
                } else {
                    ExportCSVFileLocal();
                }
            } else { // Warning: Export an empty WOL Database
                DisplayMessage(this.getString(R.string.empty_database), this.getString(R.string.csvfile_export));
            }
        } else if (id == R.id.btn_csvfileimport) { // Import CSV
            if (Utils.getPreferenceIOProcedure(ioactivity)) {
                ImportCSVFileAndroid();
            } else {
                ImportCSVFileLocal();
            }
        } else if (id == R.id.openfolder) {// Launch settings for directory
            // DirectoryActivity (Explorer)
            fileAccessStatus = Utils.checkFileAccessStatus(ioactivity);
            Intent dirintent = new Intent(ioactivity, DirectoryActivity.class);
            Bundle dirextras = new Bundle();
            if (Utils.getPreferenceFolderWindow(ioactivity)) {
                // extraparam is 0 when the folder-window preference is on and 1 when it is off;
                // DirectoryActivity also gets the current path and the storage root.
                dirextras.putInt("extraparam", 0);
            } else {
                dirextras.putInt("extraparam", 1);
            }
            dirextras.putString("startingdir", fullpath);
            dirextras.putString("homedir", Utils.getStoreFullPath());
            dirintent.putExtras(dirextras);
            // Request code 0 sends the selection back to the DirectoryActivity branch of
            // onActivityResult.
            startActivityForResult(dirintent, 0);
        } else if ((id == R.id.widgetcontexthelpcsvfile) || (id == R.id.widgetcontexthelperasedatabase)) {
            // Context help
            WebviewDialog webd = new WebviewDialog();
            // One handler serves both help widgets, picking the database or CSV help text by which
            // widget was tapped.
            webd.performAlertDialogMessageWebview(ioactivity,
                    this.getString(id==R.id.widgetcontexthelperasedatabase ? R.string.HelpIODatabaseOptions : R.string.HelpIOCSVImportExport),
                    this.getString(R.string.ActionBarSubtitle_DatabaseWindow));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle is created in onCreate, so it is null-checked before the configuration change
        // is forwarded to it.
        if (actionBarDrawerToggle != null) {
            actionBarDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout picks it up.
        Utils.SetActivityTheme(this);

        setContentView(R.layout.navbar_activity_io);

        Toolbar toolbar = findViewById(R.id.toolbar_config);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setSubtitle(this.getString(R.string.ActionBarSubtitle_DatabaseWindow));
        }

        // Must be set before initializeCurrentPath and the preference reads below, since they all
        // use ioactivity as their context.
        ioactivity = this;

        DrawerLayout drawer = this.findViewById(R.id.drawer_layout_io);
        NavigationView navigationView = this.findViewById(R.id.nav_view_io);

        // Initializing toggle
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, 0, 0);
        drawer.addDrawerListener(actionBarDrawerToggle);
        // syncState aligns the toolbar's drawer icon with the drawer's current open or closed
        // state.
        actionBarDrawerToggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);

        // The path, host count and route-dependent widgets are set up before any listeners are
        // attached.
        initializeCurrentPath();
        UpdateCurrentHostsTextView();
        UpdateCurrentIOProcedure();

        View helpm = this.findViewById(R.id.widgetcontexthelperasedatabase); // Code Help!
        helpm.setOnClickListener(this);

        View helpm1 = this.findViewById(R.id.widgetcontexthelpcsvfile); // Code Help!
        helpm1.setOnClickListener(this);

        Button compactbutton = this.findViewById(R.id.compactbutton);
        compactbutton.setOnClickListener(this);

        Button erasebutton = this.findViewById(R.id.erasebutton);
        erasebutton.setOnClickListener(this);

        Button btncsvfilein = this.findViewById(R.id.btn_csvfileimport);
        btncsvfilein.setOnClickListener(this);

        Button btncsvfileout = this.findViewById(R.id.btn_csvfileexport);
        btncsvfileout.setOnClickListener(this);

        Button openbutton = this.findViewById(R.id.openfolder);
        openbutton.setOnClickListener(this);

        SwitchCompat swtfolderwin = this.findViewById(R.id.folderwindow);
        boolean foldersel = Utils.getPreferenceFolderWindow(ioactivity);
        // The saved state is set before the listener is attached, so restoring it does not trigger
        // onCheckedChanged, which would clear the saved path.
        swtfolderwin.setChecked(foldersel);
        swtfolderwin.setOnCheckedChangeListener(this);

        // Only enable for Android 4.4 and greater
        SwitchCompat swtioprocedure = this.findViewById(R.id.IOProcedureSwitch);
        // Below API 19 the route switch stays disabled and gets no listener, since the picker
        // route needs API 19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            swtioprocedure.setEnabled(true);
            boolean stateproc = Utils.getPreferenceIOProcedure(ioactivity);
            swtioprocedure.setChecked(stateproc);
            swtioprocedure.setOnCheckedChangeListener(this);
        } else {
            swtioprocedure.setEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.io_activity_menu, menu);
        return true;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        Intent myintent;
        // Each item except the current screen and exit starts its activity and then falls through
        // to close the drawer.
        if (id == R.id.nav_home) { // Back to main screen
            myintent = new Intent(this, MainActivity.class);
            startActivity(myintent);
        } else if (id == R.id.menu_iofile) {
            // Already in this screen: leave the drawer as it is
            return true;
        } else if (id == R.id.menu_listwidget) {
            myintent = new Intent(this, ListWidgetActivity.class);
            startActivity(myintent);
        } else if (id == R.id.menu_settings) {
            myintent = new Intent(this, SettingsActivity.class);
            startActivity(myintent);
        } else if (id == R.id.menu_print) {
            myintent = new Intent(this, PrintCustomContent.class);
            startActivity(myintent);
        } else if (id == R.id.menu_help) {
            myintent = new Intent(this, HelpActivity.class);
            startActivity(myintent);
        } else if (id == R.id.menu_tutorial) {
            Utils.runTutorial(this);
        } else if (id == R.id.menu_about) {
            myintent = new Intent(this, AboutActivity.class);
            startActivity(myintent);
        } else if (id == R.id.menu_exit) {
            // Exit returns at once without closing the drawer.
            ExitActivity.exit(this);
            return true;
        }

        DrawerLayout drawer = this.findViewById(R.id.drawer_layout_io);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The toolbar's up button goes through onBackPressed, so an open drawer is closed
            // before the screen is left.
            onBackPressed();
            return true;
        }

        if (id == R.id.menu_help) {
            // Context help
            WebviewDialog webd = new WebviewDialog();
            webd.performAlertDialogMessageWebview(ioactivity,
                    this.getString(R.string.HelpIOConfigWindow),
                    this.getString(R.string.ActionBarSubtitle_DatabaseWindow));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (actionBarDrawerToggle != null) {
            // Syncing again after the saved state is restored keeps the drawer icon correct after
            // a recreate.
            actionBarDrawerToggle.syncState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks this screen's entry as checked in the navigation drawer each time the activity
        // comes back to the foreground.
        Utils.setNavigationBarChecked(this, R.id.menu_iofile, R.id.nav_view_io);
    }

}
