/*
 * Binds a list of TwTimelines entries to card rows inflated from R.layout.twrow. Each row shows
 * the screen name, the message, the creation value and a circle-cropped avatar loaded through
 * Glide, on a theme-tinted card background. The static CacheEngine.mTheme is read on each bind and
 * when a holder is built, and MainActivity.colorText is used for text in negative themes. Row taps
 * are caught but do nothing.
 */
package com.c19.diradio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.c19.diradio.serialize.TwTimelines;
import com.c19.ui.CropCircleTransformation;
import com.c19.util.CacheEngine;

import java.util.List;

/**********************************************************************
 *** Twitter viewer ***
 **********************************************************************/
public class UserTwRecyclerAdapter
        extends RecyclerView.Adapter<UserTwRecyclerAdapter.ViewHolder> {

    /**
     * This is the caller's list, used as is, and its size is the row count.
     */
    private List<TwTimelines> mItems;
    private LayoutInflater mInflater;
    private Context mContext;

    public UserTwRecyclerAdapter(Context context, List<TwTimelines> items )
    {  this.mInflater = LayoutInflater.from(context);  this.mItems = items; mContext = context;  }

    @Override public int getItemCount() {  return mItems.size();  }

    @Override public UserTwRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = mInflater.inflate(R.layout.twrow, parent, false);
        return new ViewHolder(view);
    }

    @Override public void onBindViewHolder(UserTwRecyclerAdapter.ViewHolder viewHolder, int i) {
        TwTimelines aTw = mItems.get(i);
        viewHolder.textView.setText( aTw.getScreen_name() );
        viewHolder.commentView.setText( aTw.getMsg() );
        // Concatenating with an empty string turns whatever getDtcreated returns into text, with
        // no date formatting.
        viewHolder.timeView.setText( "" + aTw.getDtcreated() );

        ImageView imv = viewHolder.iv;
        Transformation<Bitmap> cTransformation = new CropCircleTransformation(mContext);
        // The avatar comes from the entry's image URL, cropped to a circle, with the placeholder
        // drawable shown when a load fails.
        Glide.with(mContext).load(aTw.getImg_url()).error(R.drawable.placeholder_useravatar).bitmapTransform(cTransformation).into(imv);

        // Translucent card tint taken from the theme's main color
        if (CacheEngine.mTheme != null && CacheEngine.mTheme.getId() > 0 && CacheEngine.mTheme.getNegative() == 0)
            viewHolder.kartu.setCardBackgroundColor(Color.parseColor("#77" + CacheEngine.mTheme.getMainColor().substring(1)));
        // The tint rule matches the rating rows: alpha 77 for normal themes and 55 for negative
        // ones, placed before the main color without its '#'. Other negative values, or a theme id
        // of zero or less, keep the layout's card color.
        if (CacheEngine.mTheme != null && CacheEngine.mTheme.getId() > 0 && CacheEngine.mTheme.getNegative() == 1)
            viewHolder.kartu.setCardBackgroundColor(Color.parseColor("#55" + CacheEngine.mTheme.getMainColor().substring(1)));

    }

    /**
     * This is a static nested class, so it holds no reference to the adapter and its click
     * listener has nothing to forward to.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView textView; TextView commentView; TextView timeView; ImageView iv;
        /**
         * Field initializers run after super(itemView), so itemView is already set when this
         * lookup happens.
         */
        CardView kartu = (CardView) itemView.findViewById(R.id.kartu);

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(android.R.id.text1);
            textView = (TextView )itemView.findViewById(R.id.userNick);
            commentView = (TextView ) itemView.findViewById( R.id.userComment );
            timeView = (TextView ) itemView.findViewById( R.id.timeComment );

            // For negative themes, all three texts are recolored once per holder, at creation
            // time.
            if (CacheEngine.mTheme != null && CacheEngine.mTheme.getId() > 0 && CacheEngine.mTheme.getNegative() == 1){
                textView.setTextColor( MainActivity.colorText );
                commentView.setTextColor( MainActivity.colorText );
                timeView.setTextColor( MainActivity.colorText );
            }

            iv = (ImageView) itemView.findViewById(R.id.userAvatar);
            // The empty listener still makes the row clickable, but it runs no code on a tap.
            itemView.setOnClickListener( new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                }
            } );
        }
    }

}
