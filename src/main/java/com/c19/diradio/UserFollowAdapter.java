/*
 * Shows a list of User items as cards with nickname, about-me text and a round avatar loaded
 * through Volley's ImageLoader. As in the comment adapter, a loaded theme with an id above 0 sets
 * text colours for negative themes and tints each card by the main colour. Clicks go to the
 * parent's onClickAdapter with the mode and the row position.
 */
package com.c19.diradio;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.c19.diradio.serialize.User;
import com.c19.ui.CircularNetworkImageView;
import com.c19.ui.parallax.ObservableScrollViewCallbacks;
import com.c19.util.CacheEngine;
import com.c19.util.VolleySingleton;

import java.util.List;

public class UserFollowAdapter extends RecyclerView.Adapter<UserFollowAdapter.ViewHolder> {
	private LayoutInflater mInflater;
	private List<User> mItems;
	private Context mContext;
	private ObservableScrollViewCallbacks mParent;
	
	private int mode;

	private static final String className = "[DIRadio] " + UserFollowAdapter.class.getName();
	
	public UserFollowAdapter(Context context, List<User> items, ObservableScrollViewCallbacks parent, int m) {
		mInflater = LayoutInflater.from(context);
		mItems = items;
		mContext = context;
		mParent = parent;
		mode = m;
	}

	@Override
	public int getItemCount() {
		return mItems.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		TextView textView;
		TextView aboutMeView;
		CircularNetworkImageView iv;
		
		/**
		 * Set by a field initializer, which runs after super(view) has set itemView.
		 */
		public CardView kartu = (CardView) itemView.findViewById(R.id.kartu); 
		public ViewHolder(View view) {
			super(view);
			
			textView = (TextView) view.findViewById(R.id.userNick);
			aboutMeView = (TextView) view.findViewById(R.id.userAboutme);
			// Only negative themes (1) change the nickname and about-me colours.
			if (CacheEngine.mTheme != null && CacheEngine.mTheme.getId() > 0
					&& CacheEngine.mTheme.getNegative() == 1) {
				textView.setTextColor(MainActivity.colorText);
				aboutMeView.setTextColor(MainActivity.colorText);
			}
			
			iv = (CircularNetworkImageView) view.findViewById(R.id.userAvatar);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes mode back unchanged, with the row's position at click time.
					UserFollowAdapter.this.mParent.onClickAdapter(mode, getPosition());
					
				}
			});
		}
	}

	@Override
	public UserFollowAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return new UserFollowAdapter.ViewHolder(mInflater.inflate(R.layout.userrow, viewGroup, false));
	}

	@Override
	public void onBindViewHolder(UserFollowAdapter.ViewHolder viewHolder, int i) {

		viewHolder.textView.setText(mItems.get(i).getNickname());
		viewHolder.aboutMeView.setText(mItems.get(i).getAbout_me());
		String url = mItems.get(i).getImg_url();
		MainActivity.mlog.i("AVATAR ", "Avatar " + url);
		CircularNetworkImageView imv =  viewHolder.iv;
		
		VolleySingleton.getInstance(MainActivity.mThis);
		ImageLoader mImageLoader = VolleySingleton.getInstance(MainActivity.mThis).getImageLoader();
		// The listener shows placeholder_avatar both while the image loads and when it fails.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(imv, R.drawable.placeholder_avatar,R.drawable.placeholder_avatar);        
        // Requests the image with the placeholder listener, then binds the same URL to the network
        // image view through the same loader.
        mImageLoader.get(url, listener);
        imv.setImageUrl(url, mImageLoader);

		if (CacheEngine.mTheme != null && CacheEngine.mTheme.getId() > 0 && (CacheEngine.mTheme.getNegative() == 0)) {
			// Alpha is put in front of the main colour, e.g. "#3366CC" becomes "#773366CC"; this
			// assumes a '#' followed by six hex digits.
			viewHolder.kartu.setCardBackgroundColor(Color.parseColor("#77" + CacheEngine.mTheme.getMainColor().substring(1)));
		}

		// Negative themes use alpha 0x55; any other negative value keeps the layout's card colour.
		if (CacheEngine.mTheme != null && CacheEngine.mTheme.getId() > 0 && (CacheEngine.mTheme.getNegative() == 1)) {
			viewHolder.kartu.setCardBackgroundColor(Color.parseColor("#55" + CacheEngine.mTheme.getMainColor().substring(1)));
		}
	}

}
