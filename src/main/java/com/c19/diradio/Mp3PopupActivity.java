/*
 * Shows a small popup window for editing the static currentPlaylist, which callers must set before
 * starting it. Mp3PopupAdapter's delete, up and down buttons call onClickAdapter with 100, 101 or
 * 102. The activity then changes the playlist in place and posts the same code to its handler,
 * which refreshes the adapter on the UI thread. Save passes the playlist to
 * CacheEngine.updatePlaylist and raises GlobalParameter.tryUpdatePlaylist, while dismiss lowers
 * that flag; both close without animation. onAttachedToWindow sizes the window to 300 by 480 dp
 * near the top-left corner.
 */
package com.c19.diradio;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.c19.diradio.serialize.Playlist;
import com.c19.ui.parallax.ObservableScrollViewCallbacks;
import com.c19.ui.parallax.ScrollState;
import com.c19.util.CacheEngine;

public class Mp3PopupActivity extends Activity implements ObservableScrollViewCallbacks {
	private static final String className = "[DIRadio] " + Mp3PopupActivity.class.getName();
	public static Typeface face;
	private Uri mImageCaptureUri;
	public static RecyclerView mRecyclerView;
	public static RecyclerView.Adapter mAdapter;
	/**
	 * Must be non-null before onCreate, which reads its list right away.
	 */
	public static Playlist currentPlaylist;
	private static Mp3PopupActivity mMp3PopupActivity;
	
	LinearLayoutManager mLayoutManager;

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onResume() { 
		super.onResume();
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		face  = Typeface.createFromAsset(MainActivity.mThis.getAssets(), "fonts/patua.ttf");
		
		setContentView(R.layout.popup_mp3list);
		

		mMp3PopupActivity = this;
		MainActivity.mlog.i(className,"POPUPMP3 POS mp3size "+currentPlaylist.getMp3List().size());
		TextView infoblank = (TextView)findViewById(R.id.infoblank);
		// The empty-list message is only set here, so deleting every row later does not show it.
		if (currentPlaylist.getMp3List().size() == 0){
			infoblank.setVisibility(View.VISIBLE);
		}else{
			infoblank.setVisibility(View.GONE);
		}
		mAdapter = new Mp3PopupAdapter(currentPlaylist.getMp3List(),mMp3PopupActivity);
		mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		mRecyclerView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		mLayoutManager = new LinearLayoutManager(getApplicationContext());
		mRecyclerView.setLayoutManager(mLayoutManager); 

		Button btnDismiss =(Button)findViewById(R.id.dismiss);
		btnDismiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Dismiss skips CacheEngine.updatePlaylist, but edits already made to
				// currentPlaylist by the row buttons stay in that object.
				GlobalParameter.tryUpdatePlaylist = false;

				finish();
				overridePendingTransition(0, 0);
			}
		});

		Button btnSave =(Button)findViewById(R.id.save);
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				//cacheengine playlist update
				CacheEngine.updatePlaylist(Mp3PopupActivity.currentPlaylist);
				
				//propagate event
				GlobalParameter.tryUpdatePlaylist = true;
				
				finish();
				overridePendingTransition(0, 0);
			}
		});

	}

	@Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        View root = getWindow().getDecorView();

        WindowManager.LayoutParams params = (WindowManager.LayoutParams)root.getLayoutParams();
        params.gravity 	= Gravity.LEFT|Gravity.TOP;
        // Converts dp to pixels, so at density 2.0 the window is 600 by 960 px.
        int width 		= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, this.getResources().getDisplayMetrics());
        int height 		= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 480, this.getResources().getDisplayMetrics());
        // The offsets are raw pixels and are not converted from dp.
        params.x		= 10;
        params.y		= 10;
        params.width	= width;
        params.height	= height;

        // Runs after attach because the decor view's window layout params only exist once it is in
        // the window.
        this.getWindowManager().updateViewLayout(root,params);
    }
	
	private void updateHandler(int flag){
		// Takes a message from the current instance's handler and sends it through this one, then
		// update runs with msg.what as the code.
		Message m     = mMp3PopupActivity.m_handler.obtainMessage(flag);
		MainActivity.mlog.i(className,"sending message="+m);
	    m_handler.sendMessage(m);
	}
	
	private void update(int code){
		MainActivity.mlog.i(className,"handler triggered");
   		mMp3PopupActivity.runOnUiThread(new Runnable(){
   			@Override
			public void run() {
   				
   				taskHandler.removeCallbacks(t);
   				
   				switch(code){
   					// All three codes trigger the same full refresh, which also rebinds every row
   					// so the positions captured by the buttons match the new order.
   					case 100: 
   						mAdapter.notifyDataSetChanged();
   						break;
   					case 101: 
   						mAdapter.notifyDataSetChanged();
   						break;
   					case 102: 
   						mAdapter.notifyDataSetChanged();
   						break;
   				}
			}
		});
	 }


	protected Runnable t;

	private final Handler m_handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
			update(msg.what);
	    }
	};

	protected Handler taskHandler = new Handler(); 

	/**
	 * Empty bodies that ObservableScrollViewCallbacks requires; the popup has no scroll or paging
	 * behaviour.
	 */
	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

	}

	@Override
	public void onDownMotionEvent() {

	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {

	}

	@Override
	public void loadMore(int mode) {

	}

	@Override
	public void onClickAdapter(final int mode, final int pos) {

		switch(mode){
			case 100:
					// pos is an int, so this removes by index. Position 2 removes the third track.
					currentPlaylist.getMp3List().remove(pos);
					updateHandler(100);
				break;
			case 101: 
					// Moving is left to Playlist.up and Playlist.down. Afterwards the same code is
					// posted so the list is redrawn.
					currentPlaylist.up(pos);
					updateHandler(101);
				break;
			case 102: 
					currentPlaylist.down(pos);
					updateHandler(102);
				break;
		}

		
	}
}
