/*
 * Binds a list of Playlist items to rows showing the name and file count, and routes taps back to
 * the parent callbacks with a code and the row position. The delete and edit icons send 141 and
 * 142. A row tap first records the position and playlist in FragmentReclist's static fields, then
 * sends the current mode.
 */
package com.c19.diradio;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.c19.diradio.serialize.Playlist;
import com.c19.ui.parallax.ObservableScrollViewCallbacks;

import java.util.List;

public class PlaylistAdapter extends  RecyclerView.Adapter<PlaylistAdapter.ViewHolder>{
    private static final String className = "[DIRadio] "+ PlaylistAdapter.class.getName();
    private Context mContext;
    List<Playlist> mPlaylists;
    private int mode;
    private ObservableScrollViewCallbacks mParent;
    private static LayoutInflater mInflater;
    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        // The row listeners read this at click time, so a change affects later taps on rows that
        // are already bound.
        this.mode = mode;
    }
    public PlaylistAdapter(Context ctx, List<Playlist> items, ObservableScrollViewCallbacks parent, int m) {
        mContext = ctx;
        mPlaylists = items;
        mode = m;
        mParent = parent;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgAvatar;
        public TextView stCaption;
        public TextView stSubtitle;
        public ImageView imgEdit;
        public ImageView imgDel;
        public ViewHolder(View itemView) {
            super(itemView);
            // Loaded from MainActivity.mThis's assets for every new holder, so that activity must
            // be set before the list is first laid out.
            Typeface face = Typeface.createFromAsset(MainActivity.mThis.getAssets(),
                    "fonts/patua.ttf");
            imgAvatar = (ImageView) itemView.findViewById(R.id.stationAvatar);
            imgEdit = (ImageView) itemView.findViewById(R.id.editpl);
            imgDel = (ImageView) itemView.findViewById(R.id.delpl);
            stCaption = (TextView) itemView.findViewById(R.id.stationCaption);
            stSubtitle = (TextView) itemView.findViewById(R.id.stationSubTitle);

            stCaption.setTypeface(face);
            stSubtitle.setTypeface(face);

        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.playlist_row, viewGroup, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {

        final Playlist pl = mPlaylists.get(i);
        viewHolder.stCaption.setText(pl.getNama());
        // Shows the size of the playlist's mp3 list; for example three entries give "3 files".
        viewHolder.stSubtitle.setText(pl.getMp3List().size()+" files");
        final int pos = i;
        // Holders are not recycled, so the position captured by the listeners below stays with its
        // row.
        viewHolder.setIsRecyclable(false);
        viewHolder.imgDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mParent.onClickAdapter(141,pos);
            }
        });
        viewHolder.imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mParent.onClickAdapter(142,pos);
            }
        });
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the callback so the receiver can read the tapped playlist from these
                // statics.
                FragmentReclist.currPos = pos;
                FragmentReclist.currPlaylist = pl;
                mParent.onClickAdapter(mode,pos);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Counts the list passed to the constructor, which is held by reference, not copied.
        return mPlaylists.size();
    }


}
