/*
 * Binds a list of Rating entries to card rows inflated from R.layout.ratingrow, with one
 * ViewHolder per row. Each bind sets fonts from app assets, the nickname with an "Anonymous"
 * fallback, the comment, a circle-cropped avatar fetched through Glide, a theme-tinted card
 * background, and a star image picked by the rating's star count. Theme state comes from the
 * static CacheEngine.mTheme and text color from MainActivity.colorText, so both are read as they
 * stand when rows are built or bound. Row taps are forwarded to the ObservableScrollViewCallbacks
 * given at construction.
 */
package com.c19.diradio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.c19.diradio.serialize.Rating;
import com.c19.ui.CropCircleTransformation;
import com.c19.ui.parallax.ObservableScrollViewCallbacks;
import com.c19.util.CacheEngine;

import java.util.List;

/**********************************************************************
 *** Rating viewer ***
 **********************************************************************/
public class UserRatingRecyclerAdapter
        extends RecyclerView.Adapter<UserRatingRecyclerAdapter.ViewHolder> {

    /**
     * This is the caller's list itself, not a copy; getItemCount and every bind read it directly.
     */
    private List<Rating> mItems;
    /**
     * mParent receives row clicks, while mContext drives the Glide loads and the circle
     * transformation.
     */
    private LayoutInflater mInflater; private Context mContext; private ObservableScrollViewCallbacks mParent;

    @Override public int getItemCount() {  return mItems.size();  }

    public UserRatingRecyclerAdapter(Context context, List<Rating> items, ObservableScrollViewCallbacks parent )
    {  this.mInflater = LayoutInflater.from(context);  this.mItems = items; mContext = context; mParent = parent;  }

    @Override public UserRatingRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = mInflater.inflate(R.layout.ratingrow, parent, false);
        return new ViewHolder(view);
    }

    @Override public void onBindViewHolder(UserRatingRecyclerAdapter.ViewHolder viewHolder, int i) {

        // Both typefaces are loaded from the assets of the static MainActivity.mThis on every
        // bind, so that activity must be set whenever rows are bound.
        Typeface tanganFace = Typeface.createFromAsset(MainActivity.mThis.getAssets(),"fonts/tangan.ttf");
        viewHolder.commentView.setTypeface(tanganFace);
        Typeface patuaFace = Typeface.createFromAsset(MainActivity.mThis.getAssets(),"fonts/patua.ttf");
        viewHolder.textView.setTypeface(patuaFace);

        String name = mItems.get(i).getNickname();
        // A null or empty nickname is shown as Anonymous, but a string of spaces does not count as
        // empty and is shown as is.
        if (name == null || name.equals("")) name = "Anonymous";

        viewHolder.textView.setText(name);
        viewHolder.commentView.setText( mItems.get(i).getMessage() );

        String avatarUrl = mItems.get(i).getAvatar();

        MainActivity.mlog.i("AVATAR ", "Avatar " + avatarUrl);

        ImageView imv = viewHolder.iv;
        Transformation<Bitmap> cTransformation = new CropCircleTransformation(mContext);
        // Glide loads the avatar URL, crops it to a circle, and shows the placeholder drawable if
        // the load fails.
        Glide.with(mContext).load(avatarUrl).error(R.drawable.placeholder_useravatar).bitmapTransform(cTransformation).into(imv);

        // Translucent card tint taken from the theme's main color
        if (CacheEngine.mTheme != null && CacheEngine.mTheme.getId() > 0 && CacheEngine.mTheme.getNegative() == 0)
            viewHolder.kartu.setCardBackgroundColor(Color.parseColor("#77" + CacheEngine.mTheme.getMainColor().substring(1)));
        // Tinting applies only to themes with an id above zero. The two hex digits replace the '#'
        // as the alpha channel, so a main color #3366CC becomes #773366CC for a normal theme and
        // #553366CC for a negative one. getMainColor must be '#' plus six hex digits or parseColor
        // throws. A negative flag other than 0 or 1 leaves the card color unchanged.
        if (CacheEngine.mTheme != null && CacheEngine.mTheme.getId() > 0 && CacheEngine.mTheme.getNegative() == 1)
            viewHolder.kartu.setCardBackgroundColor(Color.parseColor("#55" + CacheEngine.mTheme.getMainColor().substring(1)));


        // The row starts at the zero-star image so a recycled row never keeps an old rating. Any
        // star count outside 0 to 5 stays at zero stars; a count of 3, for example, ends on
        // bintang3.
        viewHolder.bintangview.setImageResource(R.drawable.bintang0);
        Rating aRating = mItems.get(i);
        if (aRating.getStar() == 0) viewHolder.bintangview.setImageResource(R.drawable.bintang0);
        if (aRating.getStar() == 1) viewHolder.bintangview.setImageResource(R.drawable.bintang1);
        if (aRating.getStar() == 2) viewHolder.bintangview.setImageResource(R.drawable.bintang2);
        if (aRating.getStar() == 3) viewHolder.bintangview.setImageResource(R.drawable.bintang3);
        if (aRating.getStar() == 4) viewHolder.bintangview.setImageResource(R.drawable.bintang4);
        if (aRating.getStar() == 5) viewHolder.bintangview.setImageResource(R.drawable.bintang5);

    }

    /**
     * This is an inner, non-static class so its click listener can reach the adapter's mParent.
     */
    public class ViewHolder
            extends RecyclerView.ViewHolder {
        TextView textView; TextView commentView; ImageView iv; ImageView bintangview;
        CardView kartu;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(android.R.id.text1);

            textView = (TextView )itemView.findViewById(R.id.userNick);
            commentView = (TextView ) itemView.findViewById( R.id.userComment );

            kartu = (CardView) itemView.findViewById(R.id.kartu);

            iv = (ImageView) itemView.findViewById(R.id.userAvatar);
            bintangview = (ImageView) itemView.findViewById(R.id.userRating);

            // For negative themes, both texts switch to MainActivity.colorText once, when the
            // holder is created, not on each bind.
            if (CacheEngine.mTheme != null && CacheEngine.mTheme.getId() > 0 && CacheEngine.mTheme.getNegative() == 1){
                textView.setTextColor( MainActivity.colorText );
                commentView.setTextColor( MainActivity.colorText );
            }

            itemView.setOnClickListener( new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    // Reports the tapped row to mParent, passing a fixed first argument of 1 and
                    // the row position from getPosition.
                    mParent.onClickAdapter( 1, getPosition() );
                }
            } );
        }
    }
}
