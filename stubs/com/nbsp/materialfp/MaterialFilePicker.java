/*
 * Stand-in for the MaterialFilePicker library's builder: start opens the stand-in
 * FilePickerActivity for a result, with the filter and options set here. The chosen path comes
 * back to the activity's onActivityResult under FilePickerActivity.RESULT_FILE_PATH.
 */
package com.nbsp.materialfp;

import android.app.Activity;
import android.content.Intent;

import java.util.regex.Pattern;

public class MaterialFilePicker {

	private Activity activity;
	private int requestCode;
	private Pattern filter;
	private boolean filterDirectories = true;
	private boolean showHidden;

	public MaterialFilePicker withActivity(Activity activity) {
		this.activity = activity;
		return this;
	}

	public MaterialFilePicker withRequestCode(int requestCode) {
		this.requestCode = requestCode;
		return this;
	}

	/** Lists only the files whose name matches the pattern. */
	public MaterialFilePicker withFilter(Pattern filter) {
		this.filter = filter;
		return this;
	}

	/** Whether the filter applies to folders too (if not, every folder is listed). */
	public MaterialFilePicker withFilterDirectories(boolean filterDirectories) {
		this.filterDirectories = filterDirectories;
		return this;
	}

	/** Whether files and folders whose name starts with a dot are listed. */
	public MaterialFilePicker withHiddenFiles(boolean show) {
		this.showHidden = show;
		return this;
	}

	public void start() {
		if (activity == null) {
			throw new RuntimeException("You must pass an Activity by calling withActivity");
		}
		Intent intent = new Intent(activity, FilePickerActivity.class);
		if (filter != null) {
			intent.putExtra(FilePickerActivity.ARG_FILTER, filter);
		}
		intent.putExtra(FilePickerActivity.ARG_FILTER_DIRECTORIES, filterDirectories);
		intent.putExtra(FilePickerActivity.ARG_SHOW_HIDDEN, showHidden);
		activity.startActivityForResult(intent, requestCode);
	}
}
