/*
 * Lets the user browse device folders in a list and hands a chosen path back to the calling
 * activity through setResult. The start folder, a home folder and a mode come from the launching
 * intent's extras. In mode 0, tapping a file returns its full path; in mode 1, tapping the
 * current-directory label returns the folder being shown. On Android 6 and later it asks for
 * storage permissions, and it builds the listing at once and again after a grant. It shares itself
 * and its adapter through static fields.
 */
package it.zenreno.wakeonlanutility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

public class DirectoryActivity extends AppCompatActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener {
		
	/**
	 * Set to the live instance in onCreate and passed as the Context for the add-folder and help
	 * dialogs.
	 */
	@SuppressLint("StaticFieldLeak")
	public static Activity directoryActivity = null;

	/**
	 * 0 lets a tapped file be returned and 1 lets the directory label return the folder; it
	 * changes only when the "extraparam" extra is positive.
	 */
	public int managerMode = 0;
	/**
	 * Passed to chooseDirectory; an empty value makes the adapter fall back to the external
	 * storage root.
	 */
	public String startDirectory = "";
	/**
	 * Acts as the floor for the up button and as the target of the clear button; it is compared as
	 * a plain string with the adapter's canonical path.
	 */
	public String homeDirectory = "";
	
	@SuppressLint("StaticFieldLeak")
	public static DirectoryAdapter dirAdapter = null;
	
	/**
	 * Matched again in onRequestPermissionsResult to recognise the answer to this request.
	 */
	public static final int REQUEST_STORAGE_PERMISSION = 255;//0xff

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.currentdir:
				// Only folder-selection mode returns the current directory, flagged with
				// "isselectedfile" = 1, and then closes the screen.
				if (managerMode == 1) {
					Intent returnIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("selectedfilename", dirAdapter.getCurrentDirectory());
					bundle.putInt("isselectedfile", 1);
					returnIntent.putExtras(bundle);
					setResult(RESULT_OK, returnIntent);
					finish();
				}
				break;
			case R.id.folderbar_arrow_up:
				// Goes up one level unless the adapter already stands on homeDirectory.
				dirAdapter.doButtonClickExecute(homeDirectory);
				break;
			case R.id.folderbar_refresh:
				dirAdapter.doRefreshButtonClickExecute();
				break;
			case R.id.folderbar_add_item:
				dirAdapter.doAddFolderButtonClickExecute(directoryActivity);
				break;
			case R.id.folderbar_clearleftpanel:
				// Jumps straight back to homeDirectory.
				dirAdapter.dostartButtonClickExecute(homeDirectory);
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Utils.SetActivityTheme(DirectoryActivity.this);
		setContentView(R.layout.directory_activity_toolbar);

		Toolbar toolbar_main = findViewById(R.id.toolbar_config);
		if (toolbar_main != null) {
		    setSupportActionBar(toolbar_main);
		}

		directoryActivity = this;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setSubtitle(getString(R.string.ActionBarSubtitle_FolderWindow));
        }

        Bundle extras = getIntent().getExtras();
		if (extras != null) {
			startDirectory = extras.getString("startingdir", "");
			homeDirectory = extras.getString("homedir", "");
			// Zero or negative values leave managerMode at 0.
			int extra = extras.getInt("extraparam", 0);
			if (extra > 0)
				managerMode = extra;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Both permissions are requested together if either one is missing, and the answer
			// arrives later in onRequestPermissionsResult.
			if (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
					|| androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
				androidx.core.app.ActivityCompat.requestPermissions(
					this,
					new String[] { "android.permission.WRITE_EXTERNAL_STORAGE",
						"android.permission.READ_EXTERNAL_STORAGE" },
					REQUEST_STORAGE_PERMISSION);
			}
		}
		// Runs without waiting for the permission answer, so a first listing may be empty until a
		// grant triggers a rebuild.
		InitDirectoryList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.directory_activity_menu, menu);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterview, View v, int position, long id) {
		if (adapterview.getId() == R.id.wol_listview) {
			MyDebug.Log_d("__onItemClick____", adapterview + " - " + v + " - " + position + " - " + id);
			DirectoryDataModel dirmodel = (DirectoryDataModel)dirAdapter.getItem(position);
			// Directories are opened in place; a file is returned only in mode 0, and any other
			// tap is ignored.
			if (dirmodel.getDir()) {
				dirAdapter.doExecuteClick(position);
			} else if (dirmodel.getFile() && managerMode == 0) {
				Intent returnIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("selectedfilename", dirAdapter.getSelectedFullName(position));
				bundle.putInt("isselectedfile", 1);
				returnIntent.putExtras(bundle);
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem) {
		int n = menuitem.getItemId();
		if (n == android.R.id.home) {
			// The toolbar's up arrow behaves like the back key.
			onBackPressed();
			return true;
		} else if (n == R.id.menu_help) {
			WebviewDialog wb = new WebviewDialog();
			wb.performAlertDialogMessageWebview(directoryActivity,
				getString(R.string.HelpFolderWindow),
				getString(R.string.ActionBarSubtitle_FolderWindow));
			return true;
		}
		return super.onOptionsItemSelected(menuitem);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
		       int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_STORAGE_PERMISSION) {
			// Only the first result is checked, which matches the first permission in the request
			// array, WRITE_EXTERNAL_STORAGE.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				InitDirectoryList();
			}
		}
	}
	
	/**
	 * Creates a new adapter and reattaches the label, the list and all four toolbar buttons to
	 * this activity's listeners, so a second call replaces the earlier listing.
	 */
	private void InitDirectoryList() {
		
		TextView currentdir = (TextView) findViewById(R.id.currentdir);
		currentdir.setOnClickListener(this);
		dirAdapter = new DirectoryAdapter(DirectoryActivity.this, currentdir);
		dirAdapter.chooseDirectory(startDirectory);
		ListView wollistview = (ListView) findViewById(R.id.wol_listview);
		wollistview.setAdapter(dirAdapter);
		wollistview.setOnItemClickListener(this);

		findViewById(R.id.folderbar_arrow_up).setOnClickListener(this);
		findViewById(R.id.folderbar_refresh).setOnClickListener(this);
		findViewById(R.id.folderbar_add_item).setOnClickListener(this);
		findViewById(R.id.folderbar_clearleftpanel).setOnClickListener(this);
	}
}
