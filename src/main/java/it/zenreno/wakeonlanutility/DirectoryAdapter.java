/*
 * Supplies a ListView with the entries of one directory: folders first, then files, each group
 * sorted by name without regard to case. m_dir holds the current path. The navigation methods
 * change it and then call updateDirectory, which clears the static list, reloads it through
 * chooseDirectory and tells the view to redraw. chooseDirectory turns an empty or missing path
 * into the external storage root and resolves the path to its canonical form. Each row shows the
 * name, the modification time, a size or an item count, and a short permission string.
 */
package it.zenreno.wakeonlanutility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;


import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class DirectoryAdapter extends BaseAdapter {
	
	/**
	 * Static, so it is shared by every instance, and each constructor call replaces it with an
	 * empty list.
	 */
	public static ArrayList<DirectoryDataModel> listDirArray;
	@SuppressLint("StaticFieldLeak")
	public static Context contextDir;
	/**
	 * Canonical external storage root, left empty when storage is neither mounted nor mounted
	 * read-only; chooseDirectory falls back to it.
	 */
	public String m_sdcardDirectory = "";
	public final TextView CurrentDirTextView;
	/**
	 * Can become null when getParent is called at the filesystem root, and the listing then stays
	 * empty.
	 */
	public String m_dir = "";
    /**
     * Records the first directory resolved and is never overwritten afterwards.
     */
    public String defaultDir = "";
	
	public DirectoryAdapter(Context context, TextView currentdirLabel) {
		contextDir = context;
		CurrentDirTextView = currentdirLabel;
		listDirArray = new ArrayList<DirectoryDataModel>();
		initInternalSDCard();
	}
	
	/**
	 * Takes a snapshot of the file's attributes; for a directory it counts direct children,
	 * keeping 0 when listFiles returns null.
	 */
	private void AddItemToList(File file) {
		
		boolean canExecute = file.canExecute();
		boolean canRead = file.canRead();
		boolean canWrite = file.canWrite();
		boolean isDir = file.isDirectory();
		boolean isFile = file.isFile();
		boolean isHidden = file.isHidden();
		String fileName = file.getName();
		long lastModified = file.lastModified();
		long fileSize = file.length();
		long folderItems = 0;
		if (isDir) {
			File[] files = file.listFiles();
			if (files != null)
				folderItems = files.length;
		}
		listDirArray.add(new DirectoryDataModel(canExecute, canRead, canWrite, isDir, isFile,
			isHidden, fileName, lastModified, fileSize, folderItems));
		
	}
	
	/**
	 * Returns true only when the folder did not exist and mkdir created it; an existing name gives
	 * false, and only one level is created.
	 */
	private boolean createSubDir(String dir) {
		File folder = new File(dir);
		if (!folder.exists())
			return folder.mkdir();
		return false;
	}

	/**
	 * Appends to listDirArray without clearing it and returns the number of entries added; the
	 * label is updated even when the path is not a directory. For example, folders Zeta and Beta
	 * plus file alpha.txt come out as Beta, Zeta, alpha.txt.
	 */
	private int getAllDirData(String dir) {

		int res = 0;
		CurrentDirTextView.setText(dir);
		try {
			File file = new File(dir + "//");
			if (!file.exists() || !file.isDirectory())
				return 0;
			File[] fileItems = file.listFiles();
			if (fileItems != null)
				Arrays.sort(fileItems, (f1, f2) -> {
					String s1 = f1.getName();
					String s2 = f2.getName();
					return s1.toLowerCase().compareTo(s2.toLowerCase());
				});
			if (fileItems == null)
				return res;
			
			for (File fileItem : fileItems) {
				if (fileItem.isDirectory()) {
					AddItemToList(fileItem);
					res += 1;
				}
			}
			for (File fileItem : fileItems) {
				if (fileItem.isFile()) {
					AddItemToList(fileItem);
					res += 1;
				}
			}
		} catch (Exception ignored) { }
		return res;
	}

    private String getSizefromlong(long sizeinbyte, Context context) {
		// Produces a locale-aware size with units from a byte count.
		return Formatter.formatFileSize(context, sizeinbyte);
    }

    private String getTimefromlong(long timeinmillis) {
        // Short date and short time in the device's default locale.
        DateFormat dateFormat = DateFormat.getDateTimeInstance(
        	DateFormat.SHORT, DateFormat.SHORT);
        return dateFormat.format(new Date(timeinmillis));
    }

    private void initInternalSDCard() {
		if(isSdReadable()) {
			m_sdcardDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
			try {
				// Resolves symbolic links; if this fails, the absolute path is kept.
				m_sdcardDirectory = new File(m_sdcardDirectory).getCanonicalPath();
			} catch (IOException ignored) { }
		}
	}
	
	public static boolean isSdReadable() {
	    boolean readable = false;
	    try {
			String state = Environment.getExternalStorageState();
			// Mounted read-write and mounted read-only both count as readable.
			readable = Environment.MEDIA_MOUNTED.equals(state) ||
					Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	    } catch (Exception ignore) { }
	    return readable;
	}
	
	private void updateDirectory() {
		listDirArray.clear();
		// With a null m_dir the list stays empty after the clear.
		if(m_dir != null) {
			chooseDirectory(m_dir);
		}
		notifyDataSetChanged();
	}
    
    /**
     * An existing file path such as "/a/b/x.txt" lists its parent "/a/b". If canonical resolution
     * fails, the method returns and leaves m_dir and the list unchanged.
     */
    public void chooseDirectory(String initialDir) {
		String dir = initialDir;
		File file;
        if (dir.isEmpty() || !((file = new File(dir)).exists())) {
            dir = m_sdcardDirectory;
        } else if (file.isFile()) {
            dir = file.getParent();
        }
	    if (dir != null) {
	    	try {
	    		dir = new File(dir).getCanonicalPath();
	    	} catch (IOException ignored) {
	    		return;
	    	}
	    }
	    if (defaultDir.isEmpty() && dir != null)
	    	defaultDir = dir;
	    
		m_dir = dir;
		getAllDirData(dir);
    }

	public void doAddFolderButtonClickExecute(final Context context) {
		final EditText edittext = new EditText(context);
		MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(context);
		alert.setTitle(context.getString(R.string.DirectoryAddFolderDialogString));
		alert.setView(edittext);

		alert.setPositiveButton(context.getString(R.string.DirectoryAddFolderDialogOk),
			(dialog, whichButton) -> {
				String value = edittext.getText().toString();
				// The typed name is appended as is; on success the listing moves into the new
				// folder, and otherwise a toast names the folder that was not created.
				boolean done = createSubDir(m_dir + "/" + value);
				if (done) {
					m_dir = m_dir + "/" + value;
					updateDirectory();
				} else {
					Toast.makeText(context, context.getString(
						R.string.DirectoryAddFolderDialogFoldernotcreated,
						 value), Toast.LENGTH_SHORT).show();
				}
			});
		alert.setNegativeButton(context.getString(R.string.DirectoryAddFolderDialogCancel),
			null);
		alert.show();
	}

	public void doButtonClickExecute(String homeDir) {
		// Moves to the parent unless m_dir equals homeDir exactly.
		if ((m_dir != null) && !m_dir.equals(homeDir)) {
			m_dir = new File(m_dir).getParent();
			updateDirectory();
		}
	}

	public void doExecuteClick(int position) {
		DirectoryDataModel item = (DirectoryDataModel)getItem(position);
        // Appends the tapped entry's name; chooseDirectory then canonicalises the joined path.
        m_dir = m_dir + "/" + item.getFileName();
        updateDirectory();
	}

	public void doRefreshButtonClickExecute() {
		updateDirectory();
	}

	public void dostartButtonClickExecute(String targetDir) {
		// Switches to targetDir only when it differs from the current path, so it does not reload
		// needlessly.
		if ((m_dir != null) && !m_dir.equals(targetDir)) {
			m_dir = targetDir;
			updateDirectory();
		}
	}

	@Override
	public int getCount() {
		return listDirArray.size();
	}

	public String getCurrentDirectory() {
		return m_dir;
	}

	@Override
	public Object getItem(int position) {
		return listDirArray.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The row position doubles as its id.
		return id;
	}

	public String getSelectedFullName (int position) {
		DirectoryDataModel dirmodel = (DirectoryDataModel)getItem(position);
		// Builds the entry's full path by joining the current directory and the entry name with
		// "/".
		return m_dir + "/" + dirmodel.getFileName();
	}

	@Override
	public View getView(int pos, View child, ViewGroup parent) {

		View res = child;
		// Reuses a recycled row view when one is passed in and inflates a new one only otherwise.
		if (res == null) {
			res = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.directory_single_item, parent, false);
		}
		DirectoryDataModel dirmodel = listDirArray.get(pos);

		TextView sourceText1 = (TextView) res.findViewById(R.id.tv_string_data_1_2);
		sourceText1.setText(dirmodel.getFileName());
		TextView sourceText2 = (TextView) res.findViewById(R.id.tv_string_data_2_2);
		sourceText2.setText(getTimefromlong(dirmodel.getModified()));
		TextView sourceText3 = (TextView) res.findViewById(R.id.tv_string_data_3_2);
		// Files show a formatted size and directories show their child count; other entries keep
		// whatever text the reused row had.
		if (dirmodel.getFile()) {
			sourceText3.setText(getSizefromlong(dirmodel.getFileSize(), contextDir));
		} else if (dirmodel.getDir()) {
			sourceText3.setText(dirmodel.getFolderItems() + " items");
		}
		TextView sourcePerm = (TextView) res.findViewById(R.id.tv_string_data_4_2);
		ImageView dirImage = res.findViewById(R.id.imageView);
		// Shows the folder icon for directories, while resource 0 clears the image for every other
		// entry.
		dirImage.setImageResource((dirmodel.getDir() && !dirmodel.getFile()) ? R.drawable.ic_folder_document : 0);
		// A readable, writable directory becomes "-drw" and a read-only file becomes "-r".
		String perms = dirmodel.getDir() ? "-d" : "-";
		perms = dirmodel.getRead() ? perms + "r" : perms;
		perms = dirmodel.getWrite() ? perms + "w" : perms;
		perms = dirmodel.getExecute() ? perms + "x" : perms;
		sourcePerm.setText(perms);
		
		return res;
	}
}
