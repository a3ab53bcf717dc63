/*
 * Creates the folder named in the dialog inside the activity's current path and, on success,
 * closes the dialog and navigates into the new folder. On an empty name, an existing path or a
 * failed mkdir it shows a toast and leaves the dialog open.
 */
package net.brasalia.ce.android.mobile;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

import net.brasalia.ce.android.mobile2.R;

class NewFolderOkClickListener implements DialogInterface.OnClickListener {
	final NewFolderClickListener dialogListener;
	
	NewFolderOkClickListener(NewFolderClickListener dialogListener) {
		this.dialogListener = dialogListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// This is called with false first; it is called with true only on the success path, right
		// before dismiss.
		ActivitySelectSavePath.setDialogShowing(dialog, false);
		EditText editText = (EditText) dialogListener.activity.newFolderView
				.findViewById(R.id.folder_name);
		String folderName = editText.getText().toString();
		if (folderName.length() > 0) {
			// For example, currentPath "/sdcard" and the name "notes" give "/sdcard/notes".
			File newFolder = new File(dialogListener.activity.currentPath
					+ "/" + folderName);
			if (newFolder.exists()) {
				Toast.makeText(dialogListener.activity.getApplication(),
						"目录已经存在", Toast.LENGTH_SHORT).show();
			} else {
				// mkdir creates a single level and returns false when the parent is missing or the
				// file system rejects the name.
				if (newFolder.mkdir()) {
					ActivitySelectSavePath.setDialogShowing(dialog, true);
					dialog.dismiss();
					dialogListener.activity.navigateTo(newFolder
							.getAbsolutePath());
				} else {
					Toast.makeText(dialogListener.activity.getApplication(),
							"目录创建失败，请检查目录名是否合法", Toast.LENGTH_SHORT)
							.show();
				}
			}
		} else {
			Toast.makeText(dialogListener.activity.getApplication(),
					"请输入目录名称", Toast.LENGTH_SHORT).show();
		}
	}

}
