/*
 * Shows a list of Comment items as cards with the nickname, the message in a custom font and a
 * circle-cropped avatar loaded by Glide. The theme in CacheEngine.mTheme sets the text colour and
 * the card tint, but only when a theme with an id above 0 is loaded. Each row's click goes to the
 * parent's onClickAdapter together with this adapter's mode and the row position.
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
import com.c19.diradio.serialize.Comment;
import com.c19.ui.CropCircleTransformation;
import com.c19.ui.parallax.ObservableScrollViewCallbacks;
import com.c19.util.CacheEngine;

import java.util.List;

public class UserCommentRecyclerAdapter extends RecyclerView.Adapter<UserCommentRecyclerAdapter.ViewHolder> {
	   private LayoutInflater mInflater;
	   private List<Comment> mItems;
	   private ObservableScrollViewCallbacks mParent; 
	   private Context mContext;
	   /**
	    * Never read by the adapter itself; it is handed back unchanged with each click.
	    */
	   private int mode;
	   public int getMode() {
			return mode;
		}
		public void setMode(int mode) {
			this.mode = mode;
		}
	   
	   public UserCommentRecyclerAdapter(Context context, List<Comment> items, ObservableScrollViewCallbacks parent, int m) {
	       mInflater = LayoutInflater.from(context);	       
	       mItems = items;	       
	       mParent = parent;
	       mContext = context;
	       mode = m;
		}
	 
	   @Override
	   public int getItemCount() {
	       return mItems.size();
	   }
	   
	 public class ViewHolder extends RecyclerView.ViewHolder {
			
		   TextView textView;
		   TextView commentView;
		   ImageView iv;
		   
		   /**
		    * Field initializers run right after super(view), so itemView is already set when this
		    * lookup runs.
		    */
		   CardView kartu = (CardView) itemView.findViewById(R.id.kartu); 
		   
	       public ViewHolder(View view) {
	           super(view);
	           textView = (TextView) view.findViewById(android.R.id.text1);
	          textView = (TextView) view.findViewById(R.id.userNick);
	          commentView = (TextView) view.findViewById(R.id.userComment);
	          // Only themes marked negative (1) change the text colour; otherwise the layout
	          // colours stay.
	          if (CacheEngine.mTheme != null && CacheEngine.mTheme.getId() > 0 && CacheEngine.mTheme.getNegative() == 1) {
					textView.setTextColor(MainActivity.colorText);
					commentView.setTextColor(MainActivity.colorText);
	          }
	            
	           iv = (ImageView) view.findViewById(R.id.userAvatar);
	           
	           view.setOnClickListener(new View.OnClickListener() {
	                   @Override
	                   public void onClick(View v) {
	                	   MainActivity.mlog.i("UserCommentRecyclerAdapter", "USER PARENT "+String.valueOf(mParent));
	                	   // getPosition gives the row's position at click time, not at bind time.
	                	   UserCommentRecyclerAdapter.this.mParent.onClickAdapter(mode, getPosition());
	                   }
	               });
	       }
	   }
	 
	   @Override
	   public UserCommentRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
	       return new UserCommentRecyclerAdapter.ViewHolder(mInflater.inflate(R.layout.commentrow, viewGroup, false));
	   }
	 
	   @Override
	   public void onBindViewHolder(UserCommentRecyclerAdapter.ViewHolder viewHolder, int i) {
		   // Both fonts are loaded from MainActivity.mThis's assets each time a row is bound.
		   Typeface tanganFace=Typeface.createFromAsset(MainActivity.mThis.getAssets(),"fonts/tangan.ttf");
		   viewHolder.commentView.setTypeface(tanganFace);
		   Typeface patuaFace=Typeface.createFromAsset(MainActivity.mThis.getAssets(),"fonts/patua.ttf");
		   viewHolder.textView.setTypeface(patuaFace);
		   
		   
		   String nick = mItems.get(i).getNickname();
		   // A null or empty nickname is shown as "Anonymous".
		   if((nick ==null) || nick.equals("")){
			   nick = "Anonymous";
		   }
		   viewHolder.textView.setText(nick);
		   viewHolder.commentView.setText(mItems.get(i).getMessage());
		   String url = mItems.get(i).getAvatar();
		   MainActivity.mlog.i("AVATAR ", "Avatar "+url );
		   ImageView imv = viewHolder.iv;
		   Transformation<Bitmap> transformation = new CropCircleTransformation(mContext);
		   
		   // If the avatar URL fails to load, the placeholder image is shown; either way the image
		   // is cropped to a circle.
		   Glide.with(mContext).load(url).error(R.drawable.placeholder_useravatar)
		   .bitmapTransform(transformation)
		   .into(imv);
		   
		   if(CacheEngine.mTheme!=null && CacheEngine.mTheme.getId()>0 && (CacheEngine.mTheme.getNegative()==0)){
		   		// Replaces the '#' with an alpha prefix, e.g. a main colour "#3366CC" gives
		   		// "#773366CC", an ARGB colour with alpha 0x77; this needs the main colour to be
		   		// "#" plus six hex digits.
		   		viewHolder.kartu.setCardBackgroundColor(Color.parseColor("#77" + CacheEngine.mTheme.getMainColor().substring(1)));
		   }
		   
		   // Negative themes use the lighter alpha 0x55; any negative value other than 0 or 1
		   // leaves the card's layout colour.
		   if(CacheEngine.mTheme!=null && CacheEngine.mTheme.getId()>0 && (CacheEngine.mTheme.getNegative()==1)){
		   		viewHolder.kartu.setCardBackgroundColor(Color.parseColor("#55" + CacheEngine.mTheme.getMainColor().substring(1)));
		   }
		   
		   
	   }

}
