/*
 * Lists the writable, non-hidden subfolders of one directory for the save-path picker. The
 * constructor scans the directory once and keeps the sorted File list. getView shows each folder's
 * name, which SavePathItemClickListener appends to the current path to navigate.
 */
package net.brasalia.ce.android.mobile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import net.brasalia.ce.android.mobile2.R;

class FolderListAdapter extends BaseAdapter {
	final ActivitySelectSavePath activity;
	private String rootPath;
	private ArrayList folders;
	
	public FolderListAdapter(ActivitySelectSavePath activity, String rootPath) {
		this.activity = activity;
		this.rootPath = rootPath;
		this.folders = new ArrayList();
		File root = new File(rootPath);
		// listFiles returns null when rootPath is not a readable directory; the list then stays
		// empty and getCount returns 0.
		File[] validFolders = root.listFiles();
		if (validFolders != null) {
			Arrays.sort(validFolders);
			for (File f : validFolders) {
				if (f.isDirectory() && f.canWrite() && !f.isHidden()) {
					this.folders.add(f);
				}
			}
		}
	}
	
	public File getFolder(int idx) {
		return (File) this.folders.get(idx);
	}

	@Override
	public int getCount() {
		return this.folders.size();
	}

	@Override
	public Object getItem(int idx) {		
		return getFolder(idx);
	}

	@Override
	public long getItemId(int idx) {
		return 0;
	}

	@Override
	public View getView(int idx, View v, ViewGroup viewGroup) {
		// The inflated root is cast straight to TextView, so view_folder_list must have a TextView
		// as its root element.
		v = LayoutInflater.from(activity).inflate(
				R.layout.view_folder_list, null);
		TextView textView = (TextView) v;
		textView.setText(getFolder(idx).getName());
		return textView;
	}

}
