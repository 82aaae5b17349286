/*
 * A RecyclerView adapter for FileMp3 entries, showing each as a row with a title, a data line and
 * a checkbox, and offering a case-optional title search through Filterable. mFiles holds the full
 * list and mFilesFilters holds the rows on screen. Both start as the same list, and every filter
 * run replaces mFilesFilters with a new list. Row and action-mode events go back to the parent
 * ObservableScrollViewCallbacks as codes offset from mode: mode for a tap, mode+101 for add to
 * playlist, mode+102 for delete, mode+103 when a long press opens the action mode and mode+104
 * when it closes. Checked rows are collected in the shared CacheEngine.mp3Selecteds, which each
 * long press clears.
 */
package com.c19.diradio;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.c19.diradio.serialize.FileMp3;
import com.c19.ui.parallax.ObservableScrollViewCallbacks;
import com.c19.util.CacheEngine;

import java.util.ArrayList;
import java.util.List;

public class Mp3Adapter extends RecyclerView.Adapter<Mp3Adapter.ViewHolder> implements Filterable {
	private static final String className = "[DIRadio] " + Mp3Adapter.class.getName();
	private static final String TAG = "Filter Adapter";
	List<FileMp3> mFiles;
	List<FileMp3> mFilesFilters;
	private int mode;

	public ActionMode.Callback getModeCallBack() {
		return modeCallBack;
	}

	/**
	 * Reassigned on every bind, so it holds the position of the most recently bound row. The
	 * action-mode codes send that value.
	 */
	private int posselect;
	private Context mContext;
	private static LayoutInflater mInflater;
	private ObservableScrollViewCallbacks mParent;
	/**
	 * Only compared with null in filter. The search itself always reads getSongTitle.
	 */
	private String method = "getSongTitle";
	private boolean ignoreCase;

	/**
	 * Static, so hideContextMenu on any adapter can finish the action mode started by the last
	 * onCreateActionMode.
	 */
	public static ActionMode modeAction;

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	private ActionMode.Callback modeCallBack = new ActionMode.Callback() {
		@Override
		public boolean onPrepareActionMode(ActionMode mde, Menu menu) {

			// False tells the framework that the menu was not changed after creation.
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mde) {
			// Return to Normal Click Listener
			MainActivity.mlog.i(className, "CHECKBOX HIDE");
			// With mode 0 the parent receives code 104, which it treats as the end of checkbox
			// selection.
			mParent.onClickAdapter(mode + 104, posselect);

		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Here mode is the ActionMode parameter, which hides the int field. The other
			// callbacks name their parameter mde, so mode there means the int field.
			modeAction = mode;
			mode.setTitle("Options");
			mode.getMenuInflater().inflate(R.menu.mp3menu, menu);

			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mde, MenuItem item) {
			boolean ret = true;
			switch (item.getItemId()) {
			case R.id.addtopl:
				// With mode 0 this sends 101 and the next case sends 102.
				mParent.onClickAdapter(mode + 101, posselect);
				break;
			case R.id.deletemp3:
				mParent.onClickAdapter(mode + 102, posselect);
				break;
			default:
				// Unknown items return false, leaving the event unconsumed.
				ret = false;
				break;
			}
			return ret;
		}
	};

	public Mp3Adapter(Context context, List<FileMp3> items, ObservableScrollViewCallbacks parent, int m, boolean aIgnoreCase) {
		mContext = context;
		mFiles = items;
		// Both fields point to one list until the first filter run, so a change through either is
		// seen by both.
		mFilesFilters = items;
		mode = m;
		mParent = parent;
		ignoreCase = aIgnoreCase;
	}

	public List<FileMp3> getFiles() {
		return mFilesFilters;
	}

	private String capitalize(String text) {
		// Uppercases only the first character, so "song" becomes "Song". An empty string throws
		// StringIndexOutOfBoundsException.
		return text.substring(0, 1).toUpperCase() + text.substring(1);
	}

	/**
	 * Filters on method, the title; the call is ignored while method is null.
	 */
	public void filter(String filterStr) {
		if (method != null) {
			getFilter().filter(filterStr);
		}
	}

	public void filter(CharSequence filterStr) {
		if (method != null) {
			getFilter().filter(filterStr);
		}
	}

	protected boolean search(String value, CharSequence constraint) {
		boolean ret = false;
		if (ignoreCase) {
			// Lowercases both sides, so the title "Hello" matches the constraint "ELL".
			ret = value.toLowerCase().contains(constraint.toString().toLowerCase());
		} else {
			ret = value.contains(constraint);
		}
		return ret;
	}

	public boolean isIgnoreCase() {
		return ignoreCase;
	}

	@Override
	public Filter getFilter() {
		// A new Filter is built on every call. Filter runs performFiltering on a worker thread and
		// publishResults on the UI thread.
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				List<FileMp3> filtered = new ArrayList<FileMp3>();
				try {
					int index = 0;
					FileMp3 object;
					// Always scans the full mFiles, so each search starts from every entry rather
					// than narrowing the last result. An empty constraint keeps every entry,
					// because contains("") is true.
					while (index < mFiles.size()) {
						object = mFiles.get(index);
						String value = object.getSongTitle();
						if (search(value, constraint)) {
							filtered.add(object);
						}
						index++;
					}
					filterResults.count = filtered.size();
					filterResults.values = filtered;
					// This assignment on the worker thread happens before publishResults assigns
					// the same list on the UI thread.
					mFilesFilters = filtered;
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
					// Any exception, such as a null title, is logged and null is returned as the
					// results object.
					filterResults = null;
				}
				return filterResults;
			}

			@SuppressWarnings({ "unchecked" })
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				mFilesFilters = (List<FileMp3>) results.values;
				notifyDataSetChanged();
			}
		};
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.filerow, viewGroup, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, int i) {

		// Positions index the filtered list, not mFiles.
		final FileMp3 mp3 = mFilesFilters.get(i);
		viewHolder.stCaption.setText("" + mp3.getSongTitle());
		viewHolder.stSubtitle.setText("" + mp3.getSongData());
		final int pos = i;
		posselect = pos;
		// Rows are never recycled, so each holder keeps the listeners and checkbox state set here.
		viewHolder.setIsRecyclable(false);
		// Each entry's own isVisible flag decides whether its checkbox shows, so the parent
		// toggles selection mode by setting those flags.
		if (mp3.isVisible()) {
			viewHolder.chkItem.setVisibility(View.VISIBLE);
		} else {
			viewHolder.chkItem.setVisibility(View.GONE);
		}

		viewHolder.chkItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == viewHolder.chkItem) {
					MainActivity.mlog.i(className, "Check click " + viewHolder.chkItem.isChecked());
					// Checking adds this FileMp3 to the shared selection, and unchecking removes
					// it. Setting selected and checked again keeps the view state aligned with the
					// click.
					if (viewHolder.chkItem.isChecked()) {
						viewHolder.chkItem.setSelected(true);
						viewHolder.chkItem.setChecked(true);
						CacheEngine.mp3Selecteds.add(mp3);
					} else {
						viewHolder.chkItem.setSelected(false);
						viewHolder.chkItem.setChecked(false);
						CacheEngine.mp3Selecteds.remove(mp3);
					}
				}
			}
		});

		viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				MainActivity.mlog.i(className, "Long click ");

				// Starts the action mode on MainActivity.mThis and then clears the previous
				// selection, so each long press begins with an empty set.
				MainActivity.mThis.startActionMode(modeCallBack);

				CacheEngine.mp3Selecteds.clear();

				MainActivity.mlog.i(className, "CHECKBOX SHOW");

				mParent.onClickAdapter(mode + 103, posselect);
				viewHolder.itemView.setSelected(true);

				return true;
			}
		});

		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap stores the row's position and file in FragmentReclist's statics before
				// notifying the parent with the plain mode code.
				FragmentReclist.currPos = pos;
				FragmentReclist.currMp3 = mp3;
				mParent.onClickAdapter(mode, pos);
			}
		});
	}

	@Override
	public int getItemCount() {
		return mFilesFilters.size();
	}

	public void remove(FileMp3 item) {
		// Removes from both lists. While they are the same list, the second remove finds nothing
		// left.
		mFiles.remove(item);
		mFilesFilters.remove(item);
		notifyDataSetChanged();
	}

	class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView imgAvatar;
		public CheckBox chkItem;
		public TextView stCaption, stSubtitle;

		public ViewHolder(final View itemView) {
			super(itemView);
			// Each holder loads its own Typeface from the assets.
			Typeface face = Typeface.createFromAsset(MainActivity.mThis.getAssets(), "fonts/patua.ttf");
			imgAvatar = (ImageView) itemView.findViewById(R.id.stationAvatar);
			chkItem = (CheckBox) itemView.findViewById(R.id.dipilih);
			stCaption = (TextView) itemView.findViewById(R.id.stationCaption);
			stSubtitle = (TextView) itemView.findViewById(R.id.stationSubTitle);
			stCaption.setTypeface(face);
			stSubtitle.setTypeface(face);
		}
	}

    public void hideContextMenu() {
        if (modeCallBack != null) {
            // Finishing the mode makes the framework call onDestroyActionMode, which sends
            // mode+104 to the parent.
            if (modeAction != null) {
                modeAction.finish();
            }
        }
    }
}
