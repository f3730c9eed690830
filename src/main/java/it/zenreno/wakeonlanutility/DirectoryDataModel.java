/*
 * Holds the attributes of one listing entry as read when its folder was scanned, so the values do
 * not follow later changes on disk. The getters and setters read and write the fields directly.
 */
package it.zenreno.wakeonlanutility;

public class DirectoryDataModel {
	
	public boolean canexecute;
	public boolean canread;
	public boolean canwrite;
	public boolean isdir;
	public boolean isfile;
	public boolean ishidden;
	public String filename;
	public long lastmodified;
	public long filesize;
	public long folderitems;	

	/**
	 * The argument order must match the call in DirectoryAdapter.AddItemToList, because several
	 * neighbouring parameters share a type and a swap would not cause a compile error.
	 */
	public DirectoryDataModel(boolean canexecute, boolean canread, boolean canwrite, boolean isdir, boolean isfile, boolean ishidden, String filename, long lastmodified, long filesize, long folderitems) {
		this.canexecute = canexecute;
		this.canread = canread;
		this.canwrite = canwrite;
		this.isdir = isdir;
		this.isfile = isfile;
		this.ishidden = ishidden;
		this.filename = filename;
		this.lastmodified = lastmodified;
		this.filesize = filesize;
		this.folderitems = folderitems;
	}
	
	public boolean getDir() {
		return isdir;
	}

	public boolean getExecute() {
		return canexecute;
	}
	
	public boolean getFile() {
		return isfile;
	}

	public String getFileName() {
		return filename;
	}

	public long getFileSize() {
		return filesize;
	}
	
	/**
	 * Number of direct children, which stays 0 for files and for folders whose contents could not
	 * be listed.
	 */
	public long getFolderItems() {
		return folderitems;
	}
	
	public boolean getHidden() {
		return ishidden;
	}
	
	/**
	 * Milliseconds since the epoch, as returned by File.lastModified.
	 */
	public long getModified() {
		return lastmodified;
	}
	
	public boolean getRead() {
		return canread;
	}
	
	public boolean getWrite() {
		return canwrite;
	}


	public void setDir(boolean isdir) {
		this.isdir = isdir;
	}

	public void setExecute(boolean canexecute) {
		this.canexecute = canexecute;
	}

	public void setFile(boolean isfile) {
		this.isfile = isfile;
	}
	
	public void setFileName(String filename) {
		this.filename = filename;
	}
	
	public void setFileSize(long filesize) {
		this.filesize = filesize;
	}
	
	public void setFolderItems(long folderitems) {
		this.folderitems = folderitems;
	}
	
	public void setHidden(boolean ishidden) {
		this.ishidden = ishidden;
	}
	
	public void setModified(long lastmodified) {
		this.lastmodified = lastmodified;
	}
	
	public void setRead(boolean canread) {
		this.canread = canread;
	}
	
	public void setWrite(boolean canwrite) {
		this.canwrite = canwrite;
	}
}
