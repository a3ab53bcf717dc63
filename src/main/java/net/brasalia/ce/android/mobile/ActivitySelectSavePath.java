/*
 * Lets the user browse folders under the fixed root "/mnt" and pick one as a save path. navigateTo
 * is the single step for changing folder: it stores the path, updates the label, switches the
 * three action buttons and installs a new FolderListAdapter for that path. The optional "savepath"
 * extra opens the browser at that folder unless it is the literal placeholder "默认". The list and
 * button listeners are each handed this activity so they can call navigateTo and read currentPath.
 */
package net.brasalia.ce.android.mobile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

import net.brasalia.ce.android.mobile2.R;

public class ActivitySelectSavePath extends Activity {
	/**
	 * currentPath starts equal to rootPath; navigateTo is the only method here that changes it.
	 */
	String currentPath = "/mnt";
	private String rootPath = "/mnt";
	ListView folderListView;
	TextView currentFolderView;
	TextView titleView;
	Button newFolderButton;
	Button upButton;
	Button selectFolderButton;
	View newFolderView;
	Resources resources;

	/**
	 * 加载titlebar
	 */
	private void loadTitle() {
		titleView = (TextView) findViewById(R.id.title_text);
		if (titleView != null) {
				titleView.setText(resources.getString(R.string.title_activity_setting_select_folder));

		}
	}

	/**
	 * Uses reflection to find a field named mShowing declared on the superclass of the dialog's
	 * runtime class, and writes open into it. This only works when that superclass declares such a
	 * field; otherwise the exception is printed and nothing changes.
	 */
	public static void setDialogShowing(DialogInterface dialoginterface, boolean open)
	{
		try
		{
			Field field = dialoginterface.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialoginterface, open);
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	final void navigateTo(String folderPath) {
		// A null path is ignored, leaving the current folder, label and adapter as they were.
		if (folderPath != null) {
			currentPath = folderPath;
			currentFolderView.setText(currentPath);
			// The root test is an exact string match, so "/mnt" disables select, up and
			// new-folder, while "/mnt/" or "/mnt/sdcard" enables all three.
			if (rootPath.equals(currentPath)) {
				selectFolderButton.setEnabled(false);
				upButton.setEnabled(false);
				newFolderButton.setEnabled(false);
			} else {

				selectFolderButton.setEnabled(true);
				upButton.setEnabled(true);
				newFolderButton.setEnabled(true);
			}
			// A fresh adapter is built for each navigation rather than updating the old one.
			FolderListAdapter currentFolderAdapter = new FolderListAdapter(ActivitySelectSavePath.this, currentPath);
			folderListView.setAdapter(currentFolderAdapter);

		}

	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);

		setContentView(R.layout.activity_select_folder);
		
		resources = getResources();
		// 修改标题
		loadTitle();

		currentFolderView = (TextView) this.findViewById(R.id.text_current_folder);
		// The initial label and adapter show the root without going through navigateTo.
		currentFolderView.setText(rootPath);

		newFolderButton = (Button) findViewById(R.id.btn_new_folder);
		upButton = (Button) findViewById(R.id.btn_up);
		selectFolderButton = (Button) findViewById(R.id.btn_select_folder);
		// 初始化folderListView
		folderListView = (ListView) this.findViewById(R.id.list_folder);

		FolderListAdapter currentFolderAdapter = new FolderListAdapter(this, rootPath);
		folderListView.setAdapter(currentFolderAdapter);
		folderListView.setOnItemClickListener(new SavePathItemClickListener(this));
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			String sp = bundle.getString("savepath");
			// A null value or the placeholder "默认" keeps the browser at the root; any other string
			// is opened as a folder.
			if (sp != null && !sp.equals("默认")) {
				this.navigateTo(sp);
			}
		}
		upButton.setOnClickListener(new ParentFolderClickListener(this));
		selectFolderButton.setOnClickListener(new SavePathConfirmClickListener(this));

		newFolderButton.setOnClickListener(new NewFolderClickListener(this));
		// 为返回按钮添加事件
		ImageButton imgBtn = (ImageButton) findViewById(R.id.btn_goback);
		// The title bar's back button gets its own cancel listener, separate from the select
		// button's confirm listener.
		imgBtn.setOnClickListener(new SavePathCancelClickListener(this));

	}
}
