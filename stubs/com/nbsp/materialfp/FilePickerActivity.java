/*
 * Stand-in for the MaterialFilePicker library's picker screen, built in code: a list of the
 * current folder (starting at the external storage folder), folders first, each marked with a
 * trailing "/", and ".." to go up. Tapping a folder goes into it; tapping a file returns its path
 * as RESULT_OK with the path under RESULT_FILE_PATH. Back returns RESULT_CANCELED.
 */
package com.nbsp.materialfp;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class FilePickerActivity extends ListActivity {

	/** Key of the chosen file's path in the result intent. */
	public static final String RESULT_FILE_PATH = "result_file_path";

	static final String ARG_FILTER = "arg_filter";
	static final String ARG_FILTER_DIRECTORIES = "arg_filter_directories";
	static final String ARG_SHOW_HIDDEN = "arg_show_hidden";

	private static final String UP = "..";

	private Pattern filter;
	private boolean filterDirectories;
	private boolean showHidden;
	private File current;
	private final List<File> entries = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		filter = (Pattern) intent.getSerializableExtra(ARG_FILTER);
		filterDirectories = intent.getBooleanExtra(ARG_FILTER_DIRECTORIES, true);
		showHidden = intent.getBooleanExtra(ARG_SHOW_HIDDEN, false);
		setResult(RESULT_CANCELED);
		show(Environment.getExternalStorageDirectory());
	}

	private void show(File folder) {
		current = folder;
		setTitle(folder.getAbsolutePath());
		entries.clear();
		File[] files = folder.listFiles();
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					if (a.isDirectory() != b.isDirectory()) {
						return a.isDirectory() ? -1 : 1;
					}
					return a.getName().compareToIgnoreCase(b.getName());
				}
			});
			for (File file : files) {
				if (isListed(file)) {
					entries.add(file);
				}
			}
		}
		List<String> names = new ArrayList<String>();
		if (folder.getParentFile() != null) {
			entries.add(0, folder.getParentFile());
			names.add(UP);
		}
		for (File file : entries.subList(names.size(), entries.size())) {
			names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	private boolean isListed(File file) {
		if (!showHidden && file.getName().startsWith(".")) {
			return false;
		}
		if (file.isDirectory() && !filterDirectories) {
			return true;
		}
		return filter == null || filter.matcher(file.getName()).matches();
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		File chosen = entries.get(position);
		if (chosen.isDirectory()) {
			show(chosen);
		} else {
			setResult(RESULT_OK, new Intent().putExtra(RESULT_FILE_PATH, chosen.getPath()));
			finish();
		}
	}
}
