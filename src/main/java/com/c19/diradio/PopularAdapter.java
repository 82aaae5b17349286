/*
 * Feeds a RecyclerView with station rows and native ad rows that share one list. Each Station
 * either carries station data or wraps a NativeAd; getItemViewType reads that to pick type 0 or
 * AD_INDEX, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills
 * it. addNativeAd appends an ad row and refreshes the list. Tapping a station row stores it as the
 * current station, saves the stations and then calls the PopupCallbacks given to the constructor.
 */
package com.c19.diradio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.c19.diradio.serialize.Station;
import com.c19.ui.CircularNetworkImageView;
import com.c19.ui.RoundedCornersTransformation;
import com.c19.util.CacheEngine;
import com.c19.util.VolleySingleton;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;

import java.util.List;

public class PopularAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static LayoutInflater mInflater;
    private static final String className = "[DIRadio] " + PopularAdapter.class.getName();
    /**
     * The caller's list object itself, so rows appended by addNativeAd also appear in the caller's
     * list.
     */
    private List<Station> mStation;
    private PopupCallbacks mParent;


    private int lastViewType = 0;

    /**
     * Used as the ad view type, not as a position: any row whose Station carries a NativeAd gets
     * type 2, wherever it sits in the list.
     */
    private static final int AD_INDEX = 2;
    private NativeAd nativeAd;

    /**
     * Keeps the station list and the callback; the Activity argument is not stored.
     */
    public PopularAdapter(Activity parent,List<Station> stations,PopupCallbacks callbacks)
    {
        mStation = stations;
        mParent = callbacks;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder rv;
            // getItemViewType only returns 0 or AD_INDEX, so the null default branch is not
            // reached through it.
            switch (viewType){
            case 0:
                View view0 = LayoutInflater.from(parent.getContext()).inflate(R.layout.popularrow, parent, false);
                rv = new PViewHolder(view0);
                break;
            case AD_INDEX:
                View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_nativeunit, parent, false);
                rv = new NativeAdViewHolder(view2);
                break;
            default:
                rv = null;
        }
        return rv;
    }

    /**
     * Synchronized on the adapter so concurrent calls cannot interleave the replacement of
     * nativeAd. An earlier ad is first detached from its view; the new ad is then wrapped in a
     * Station and appended, so with five stations it lands at position 5, the end of the list.
     * Each call adds one more row.
     */
    public synchronized void addNativeAd(NativeAd ad) {
        if (nativeAd != null) {
            nativeAd.unregisterView();
            nativeAd = null;
            notifyDataSetChanged();
        }

        nativeAd = ad;
        mStation.add(new Station(nativeAd));

        notifyDataSetChanged();
        lastViewType = AD_INDEX;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The type comes from getItemViewType for this position, so the casts below match the
        // holder built in onCreateViewHolder.
        final int typerow = holder.getItemViewType();
        final Station station =  mStation.get(position);
        MainActivity.mlog.i(className,"TypeRow "+typerow+",NativeAd "+station.getNativeAd());
        switch (typerow)
            {
                case 0: // STATION ROW
                    PViewHolder p = (PViewHolder)holder;
                    p.stCaption.setText(station.getCaption());
                    p.stSubtitle.setText(""+station.getCity());
                    p.stComment.setText(""+station.getComments());
                    p.stLike.setText(""+station.getLikes());
                    p.stBintang.setText(""+station.getRating());

                    // For a theme with a positive id, the main color loses its first character and
                    // gets an alpha prefix: #3366CC becomes #773366CC here (about 47% opaque), or
                    // #553366CC (about 33%) for a negative theme below. parseColor throws if the
                    // result is not a valid color.
                    if (CacheEngine.mTheme!=null && (CacheEngine.mTheme.getId()>0) && (CacheEngine.mTheme.getNegative()==0)) {
                        p.kartu.setCardBackgroundColor(Color.parseColor("#77" + CacheEngine.mTheme.getMainColor().substring(1)));
                    }
                    if (CacheEngine.mTheme!=null && (CacheEngine.mTheme.getId()>0) && (CacheEngine.mTheme.getNegative()==1)) {
                        p.kartu.setCardBackgroundColor(Color.parseColor("#55" + CacheEngine.mTheme.getMainColor().substring(1)));
                    }
                    ImageView imv = p.imgAvatar;
                    MainActivity.mlog.i(className,"NETWORKIMG "+imv);
                     // The first ten positions load through Volley; later rows go through Glide
                     // with a RoundedCornersTransformation built from 10 and 2.
                     if (position<10) {

                        VolleySingleton volley = VolleySingleton.getInstance(MainActivity.mThis);
                        ImageLoader mImageLoader = volley.getInstance(MainActivity.mThis).getImageLoader();
                        mImageLoader.get(station.getImage_url(),
                                ImageLoader.getImageListener(imv, R.drawable.placeholder_avatar, R.drawable.placeholder_avatar));

                        // Rounds whatever drawable the view holds right after the request is
                        // issued, with corner value 15; the cast requires that drawable to be a
                        // BitmapDrawable.
                        Bitmap bitmap = ((BitmapDrawable) imv.getDrawable()).getBitmap();
                        imv.setImageDrawable(new BitmapDrawable(MainActivity.mThis.getResources(),
                                CircularNetworkImageView.getRoundedCornerBitmap(bitmap, 15)));


                    } else {
                        Transformation<Bitmap> transformation = new RoundedCornersTransformation(MainActivity.mThis, 10, 2);
                        Glide.with(MainActivity.mThis).load(station.getImage_url())
                                .error(R.drawable.placeholder_avatar)
                                .bitmapTransform(transformation)
                                .into(imv);
                    }

                    // Holders marked non-recyclable are not reused for other rows, so the image
                    // and listener set here stay with this row.
                    p.setIsRecyclable(false);
                    p.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MainActivity.mlog.i(className,"click "+station.getCaption());
                            // The station is set and saved before goAction, so the callback runs
                            // with the chosen station already current.
                            GlobalParameter.currentStation = station;
                            CacheEngine.saveStations();
                            mParent.goAction();
                        }
                    });
                    break;
                case AD_INDEX:
                    NativeAdViewHolder mHolder = (NativeAdViewHolder)holder;

                        // The row's own ad is detached from any earlier view before being rendered
                        // here.
                        station.getNativeAd().unregisterView();
                        // Fixed colors for the rendered ad, independent of the app theme.
                        NativeAdViewAttributes viewAttributes = new NativeAdViewAttributes()
                                .setBackgroundColor(Color.parseColor("#F6F8FB"))
                                .setTitleTextColor(Color.parseColor("#1A253C"))
                                .setButtonTextColor(Color.parseColor("#FFFFFF"))
                                .setButtonColor(Color.parseColor("#435F9C"));

                        View adView = NativeAdView.render(
                                MainActivity.mThis,
                                station.getNativeAd(),
                                NativeAdView.Type.HEIGHT_120,
                                viewAttributes);

                        // Clearing first keeps a rebound holder from stacking several rendered
                        // ads.
                        mHolder.adview.removeAllViews();
                        mHolder.adview.addView(adView);

                        // Created only once per holder and put at the front of the title row, so
                        // rebinding does not add a second AdChoicesView.
                        if (mHolder.adChoicesView == null) {
                            mHolder.adChoicesView = new AdChoicesView(MainActivity.mThis, station.getNativeAd(), true);
                            mHolder.ads_title.addView(mHolder.adChoicesView, 0);
                        }
                        // Registered after rendering and attaching, so taps on the ad container
                        // are handled by the ad.
                        station.getNativeAd().registerViewForInteraction(mHolder.adview);
                    break;
            }


    }

    @Override
    public int getItemCount() {
        return mStation.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Defaults to 0, a station row; a Station wrapping a NativeAd switches it to AD_INDEX.
        int viewType = 0;
        Station st = mStation.get(position);

        if (st.getNativeAd()!=null)
            viewType = AD_INDEX;


        return viewType;

    }

    /**
     * Looks up a station row's views once per holder, sets the patua font on caption and subtitle
     * and, for a negative theme with a positive id, applies MainActivity.colorText and the
     * alternate like, comment and rating icons.
     */
    class PViewHolder extends RecyclerView.ViewHolder {
        public TextView stCaption,stSubtitle,stComment,stLike,stBintang;
        public ImageView imgAvatar,imgRating,imgLike,imgComment;

        public CardView kartu;
        public PViewHolder(View itemView) {
            super(itemView);
            Typeface face = Typeface.createFromAsset(MainActivity.mThis.getAssets(),
                    "fonts/patua.ttf");


            imgAvatar = (ImageView)itemView.findViewById(R.id.stationAvatar);

            kartu = (CardView) itemView.findViewById(R.id.kartu);

            stCaption = (TextView)itemView.findViewById(R.id.stationCaption);
            stSubtitle = (TextView)itemView.findViewById(R.id.stationSubTitle);
            imgRating = (ImageView)itemView.findViewById(R.id.stationRating);
            imgLike = (ImageView)itemView.findViewById(R.id.stationImgLike);
            imgComment = (ImageView)itemView.findViewById(R.id.stationImgComment);
            stLike = (TextView)itemView.findViewById(R.id.stationLikes);
            stComment = (TextView)itemView.findViewById(R.id.stationComments);
            stBintang = (TextView)itemView.findViewById(R.id.stationBintang);

            stCaption.setTypeface(face);
            stSubtitle.setTypeface(face);

            if (CacheEngine.mTheme!=null && (CacheEngine.mTheme.getId()>0) && (CacheEngine.mTheme.getNegative()==1)) {
                stCaption.setTextColor(MainActivity.colorText);
                stSubtitle.setTextColor(MainActivity.colorText);
                stBintang.setTextColor(MainActivity.colorText);


                stLike.setTextColor(MainActivity.colorText);
                stComment.setTextColor(MainActivity.colorText);

                imgLike.setImageResource(R.drawable.like);
                imgComment.setImageResource(R.drawable.comment);
                imgRating.setImageResource(R.drawable.bintang);
            }


        }

    }
    /**
     * Holds the container the ad is rendered into and the title row that receives the
     * AdChoicesView; adChoicesView stays null until the first bind.
     */
    class NativeAdViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout ads_title;
        private LinearLayout adview;
        private AdChoicesView adChoicesView;
        public NativeAdViewHolder(View itemView) {
            super(itemView);
            adview = (LinearLayout)itemView.findViewById(R.id.ads_unit);
            ads_title = (LinearLayout)itemView.findViewById(R.id.ads_title);

        }

    }
}
