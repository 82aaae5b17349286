/*
 * Binds each FileMp3 of the given list to a row with a title, a data line and delete, up and down
 * buttons. Each button reports its row position to the parent with the fixed codes 100, 101 and
 * 102. The adapter never changes the list itself and relies on the parent to edit it and call
 * notifyDataSetChanged.
 */
package com.c19.diradio;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.c19.diradio.serialize.FileMp3;
import com.c19.ui.parallax.ObservableScrollViewCallbacks;

import java.util.List;

public class Mp3PopupAdapter extends RecyclerView.Adapter<Mp3PopupAdapter.ViewHolder>{
	private static final String className = "[DIRadio] "+Mp3PopupAdapter.class.getName();
	/**
	 * Read on every bind and count, so any change to it must be followed by a notify call for the
	 * rows to match.
	 */
	private List<FileMp3> mFiles;
	private ObservableScrollViewCallbacks mParent;

	private static LayoutInflater mInflater;

    public Mp3PopupAdapter(List<FileMp3> items, ObservableScrollViewCallbacks parent) {
        mFiles = items;
        mParent = parent;
    }

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mp3list_item, viewGroup, false);
        return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, int i) {

		final FileMp3 mp3 = mFiles.get(i);
        viewHolder.stCaption.setText(""+mp3.getSongTitle());
        viewHolder.stSubtitle.setText(""+mp3.getSongData());

        // The position is captured at bind time. It stays correct only because the parent triggers
        // a full rebind after each edit.
        final int pos = i;
		// Rows are never recycled, so each keeps the listeners set for its own position.
		viewHolder.setIsRecyclable(false);

		viewHolder.delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		            // Code 100 asks the parent to delete this row.
		            mParent.onClickAdapter(100,pos);
			}
		});

		viewHolder.upBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				      // Code 101 asks the parent to move this row up.
				      mParent.onClickAdapter(101,pos);
			}
		});

		viewHolder.downBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					  // Code 102 asks the parent to move this row down.
					  mParent.onClickAdapter(102,pos);
			}
		});

	}

	@Override
	public int getItemCount() {
		return mFiles.size();
	}


	class ViewHolder extends RecyclerView.ViewHolder  {    	
	    public ImageView imgAvatar,upBtn,downBtn,delBtn;
	    public TextView stCaption,stSubtitle;
	   
	    public ViewHolder(final View itemView) {
	        super(itemView);
	    	// Each holder loads its own Typeface from MainActivity.mThis's assets, so that
	    	// activity must exist when rows are created.
	    	Typeface face  = Typeface.createFromAsset(MainActivity.mThis.getAssets(), "fonts/patua.ttf");
	       imgAvatar 	= (ImageView)itemView.findViewById(R.id.stationAvatar);
	       upBtn		= (ImageView)itemView.findViewById(R.id.upBtn);
	       downBtn		= (ImageView)itemView.findViewById(R.id.downBtn);
	       delBtn		= (ImageView)itemView.findViewById(R.id.delBtn);
	       stCaption 	= (TextView)itemView.findViewById(R.id.mp3Caption);
	       stSubtitle 	= (TextView)itemView.findViewById(R.id.mp3Subtitle);
	       stCaption.setTypeface(face);
		   stSubtitle.setTypeface(face);
	    }
	}
}
