/*
 * Shows a province's stations in the popularrow layout and hands the tapped one to
 * MainActivity.goLive. Each bind fills caption, city, comments, likes and rating, loads the avatar
 * through Glide with a rounded-corner transformation, and sets a click handler that records and
 * saves the station before that call.
 */
package com.c19.diradio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.c19.diradio.serialize.Station;
import com.c19.ui.RoundedCornersTransformation;
import com.c19.util.CacheEngine;

import java.util.List;

public class PropinsiDetailAdapter extends RecyclerView.Adapter<PropinsiDetailAdapter.ViewHolder> {
    private static LayoutInflater mInflater;
    private static final String className = "[DIRadio] " + PropinsiDetailAdapter.class.getName();
    private List<Station> mStation;


    public PropinsiDetailAdapter(Activity parent,List<Station> stations)
    {
        mStation = stations;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Reuses PopularAdapter's popularrow layout, so the ids looked up in ViewHolder must exist
        // in it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.popularrow, parent, false);
        return new ViewHolder(v);


    }

    @Override
    public void onBindViewHolder(final ViewHolder p, int position) {
        final Station station =  mStation.get(position);
        p.stCaption.setText(station.getCaption());
        // String concatenation turns a null city into the text "null" instead of throwing.
        p.stSubtitle.setText(""+station.getCity());
        p.stComment.setText(""+station.getComments());
        p.stLike.setText(""+station.getLikes());
        p.stBintang.setText(""+station.getRating());

        // Every row loads through Glide here, unlike PopularAdapter, which loads its first ten
        // rows through Volley.
        Transformation<Bitmap> transformation = new RoundedCornersTransformation(MainActivity.mThis, 10, 2);
        Glide.with(MainActivity.mThis).load(station.getImage_url())
                .error(R.drawable.placeholder_avatar)
                .bitmapTransform(transformation)
                .into(p.imgAvatar);

        // Non-recyclable holders keep each row's image request and click listener with that row.
        p.setIsRecyclable(false);
        p.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.mlog.i(className,"click "+station.getCaption());
                // The station is stored and saved before goLive runs.
                GlobalParameter.currentStation = station;
                CacheEngine.saveStations();
                MainActivity.mThis.goLive();
            }
        });


    }

    @Override
    public int getItemCount() {
        return mStation.size();
    }
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView stCaption,stSubtitle,stComment,stLike,stBintang;
        public ImageView imgAvatar,imgRating;


        /**
         * Only caption and subtitle get the patua font; no theme colors are applied, so rows keep
         * the layout's own colors.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            Typeface face = Typeface.createFromAsset(MainActivity.mThis.getAssets(),
                    "fonts/patua.ttf");


            imgAvatar = (ImageView)itemView.findViewById(R.id.stationAvatar);

            stCaption = (TextView)itemView.findViewById(R.id.stationCaption);
            stSubtitle = (TextView)itemView.findViewById(R.id.stationSubTitle);
            imgRating = (ImageView)itemView.findViewById(R.id.stationRating);
            stLike = (TextView)itemView.findViewById(R.id.stationLikes);
            stComment = (TextView)itemView.findViewById(R.id.stationComments);

            stCaption.setTypeface(face);
            stSubtitle.setTypeface(face);

            stBintang = (TextView)itemView.findViewById(R.id.stationBintang);

        }



    }
}
