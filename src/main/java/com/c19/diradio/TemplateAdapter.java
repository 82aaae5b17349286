/*
 * Binds each Theme in the shared CacheEngine.themes list to a row showing its name, a preview
 * loaded by Glide with a placeholder while loading or on error, and a check icon. The same list
 * backs the ArrayAdapter, so row count follows it. Tapping a row's apply icon stores that row's
 * position in FragmentTemplates.choose and then notifies the parent through goAction.
 */
package com.c19.diradio;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.c19.diradio.serialize.Theme;
import com.c19.util.CacheEngine;

public class TemplateAdapter extends ArrayAdapter<Theme> {
    int layoutResourceId;
    Context context;
    private PopupCallbacks mParent;

    /**
     * The context is cast to Activity in getView, so it must be one.
     */
    public TemplateAdapter(Context context, int layoutResourceId, PopupCallbacks parent) {
        super(context, layoutResourceId, CacheEngine.themes);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        mParent = parent;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View row = inflater.inflate(layoutResourceId, parent, false);

        RecordHolder holder = new RecordHolder();
        holder.txtTitle = (TextView) row.findViewById(R.id.item_text);
        holder.imageItem = (ImageView) row.findViewById(R.id.item_image);
        holder.buttonApply = (ImageView) row.findViewById(R.id.button_apply);

        row.setTag(holder);

        final Theme item = CacheEngine.themes.get(position);


        MainActivity.mlog.i("Themes", " holder " + holder);
        MainActivity.mlog.i("Themes", " holder txt " + holder.txtTitle);
        MainActivity.mlog.i("Themes", " item " + item);

        // The icon is on when the theme's own flag is set or, failing that, when its id equals the
        // currently selected CacheEngine.mTheme; otherwise it is off.
        if (item.isCheck()) {
            holder.buttonApply.setImageResource(R.drawable.ic_checkon);
        } else {
            holder.buttonApply.setImageResource(R.drawable.ic_checkoff);
            if (CacheEngine.mTheme != null && CacheEngine.mTheme.getId() == item.getId()) {
                holder.buttonApply.setImageResource(R.drawable.ic_checkon);
            }
        }

        MainActivity.mlog.i("Themes", " theme add item name " + item.getName());
        MainActivity.mlog.i("Themes", " theme item checked Name " + item.getName() + " :" + item.isCheck());
        MainActivity.mlog.i("Themes", " theme item bg " + item.getBg1());


        holder.txtTitle.setText(item.getName());
        Glide.with(MainActivity.mThis).load(item.getPreview())
                .placeholder(R.drawable.placeholder_avatar)
                .error(R.drawable.placeholder_avatar).into(holder.imageItem);
        holder.buttonApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the row is built, so it refers to the list order
                // at that time.
                FragmentTemplates.choose = position;
                mParent.goAction();
            }
        });


        return row;
    }

    class RecordHolder {
        TextView txtTitle;
        ImageView imageItem;
        ImageView buttonApply;
    }

}
