/*
 * Lists locations, each row showing a name and a station count, and sends a tap to the location
 * fragment. onBindViewHolder marks the location whose name equals GlobalParameter.currentCountry,
 * and the click handler chooses a country view or a province view by checking
 * CacheEngine.countryList.
 */
package com.c19.diradio;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.c19.diradio.serialize.Location;
import com.c19.diradio.serialize.Propinsi;
import com.c19.util.CacheEngine;

import java.util.List;

public class PropinsiAdapter extends RecyclerView.Adapter<PropinsiAdapter.ViewHolder> {
    private static LayoutInflater mInflater;
    private static final String className = "[DIRadio] " + PropinsiAdapter.class.getName();
    private List<Location> mLocations;
    private PropinsiAdapter mThis = this;


    private String currentCountry;

    public PropinsiAdapter(Activity parent,List<Location> locs)
    {
        mLocations = locs;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.propinsirow, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final Location location = mLocations.get(position);
        viewHolder.stCaption.setText(location.getName());
        // Only an exact name match is marked: with currentCountry X, the row named X reads "X
        // (Default)" in white; a null or empty setting marks no row.
        if (GlobalParameter.currentCountry != null && !GlobalParameter.currentCountry.equals("")) {
            if (location.getName().equals(GlobalParameter.currentCountry)) {
                viewHolder.stCaption.setTextColor(Color.WHITE);
                viewHolder.stCaption.setText(location.getName()+" (Default)");
            }
        }

        viewHolder.stCounter.setText(""+location.getJumlah());
        // Because holders are never reused, a white default row cannot pass its color on to
        // another location.
        viewHolder.setIsRecyclable(false);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built from the location's id, name and count; the country branch stores it, the
                // province branch passes it on.
                Propinsi propinsi = new Propinsi(location.getId(),location.getName(),location.getJumlah());

                // A row of the country list shows that country's stations.
                if (CacheEngine.countryList.contains(location)) {
                    // CurrentCountryID and currPropinsi are set before getDetailCountry2 is
                    // called, since that method takes no arguments.
                    FragmentLocation.CurrentCountryID = location.getId();
                    FragmentLocation.currPropinsi = propinsi;
                    MainActivity.mFragmentLocation.getDetailCountry2();
                } else
                MainActivity.mFragmentLocation.getDetailPropinsi(propinsi);
                // Reset after both country and province taps.
                FragmentLocation.prevMode = 0;

            }

        });


    }

    @Override
    public int getItemCount() {
        return mLocations.size();
    }
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView stCaption,stCounter;

        /**
         * Applies the patua font to both labels and, for a negative theme with a positive id, the
         * theme text color.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            Typeface face = Typeface.createFromAsset(MainActivity.mThis.getAssets(),
                    "fonts/patua.ttf");
            stCaption = (TextView)itemView.findViewById(R.id.propinsiLabel);
            stCaption.setTypeface(face);
            stCounter = (TextView)itemView.findViewById(R.id.propinsiCounter);
            stCounter.setTypeface(face);
            if (CacheEngine.mTheme!=null && (CacheEngine.mTheme.getId()>0) && (CacheEngine.mTheme.getNegative()==1)) {
                stCaption.setTextColor(MainActivity.colorText);
                stCounter.setTextColor(MainActivity.colorText);
            }

        }
    }
}
