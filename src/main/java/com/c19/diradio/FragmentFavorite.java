/*
 * Shows the favourite stations from CacheEngine.favoriteStationList in a RecyclerView through
 * PopularAdapter. Its options menu offers a search that hands the query to FragmentSearch and
 * MainActivity. Much of the state lives in static fields that every instance shares. Scrolling to
 * the last row calls loadMore, which sets isLoading and calls updateFavorite. updateFavorite posts
 * adapter refreshes and a code 0 message, and handling that message refreshes again under a lock
 * on the list and clears isLoading.
 */
package com.c19.diradio;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.c19.ui.widget.TextView;
import com.c19.util.CacheEngine;

public class FragmentFavorite extends Fragment implements PopupCallbacks {
	
	public static View rootView=null;
	private static final String className = "[FragmentFavorite]";
	private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";
	public static TextView mFrameTitle;
	public static boolean bolehLoadMore = false;
	public static int currentPageFav=0;
	/**
	 * Static guard set by loadMore and cleared in update; while it is true, scrolling does not
	 * call loadMore again.
	 */
	public static boolean isLoading = false;

	/**
	 * Builds and returns a separate fragment holding text under TEXT_FRAGMENT; the fragment it is
	 * called on is not changed.
	 */
	public FragmentFavorite newInstance(String text) {
	    FragmentFavorite mFragment = new FragmentFavorite();
	    Bundle mBundle = new Bundle();
	    mBundle.putString(TEXT_FRAGMENT, text);
	    mFragment.setArguments(mBundle);
	     return mFragment ;
	}
	
	RecyclerView mRecyclerView;
	RecyclerView.Adapter mAdapter;
	LinearLayoutManager mLayoutManager;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		MainActivity.mlog.i("masuk favorite", "OK UK");
		
			// Inflated on every call, overwriting the static rootView and mFrameTitle left by any
			// earlier view.
			rootView = inflater.inflate(R.layout.fragment_fav, container, false);

			
			mFrameTitle = (TextView) rootView.findViewById(R.id.frameTitle);
			mFrameTitle.setText(getResources().getString(R.string.favMenu));


			mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
			mRecyclerView.setHasFixedSize(true);
			mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
			mRecyclerView.setLayoutManager(mLayoutManager);
			// The adapter is given the shared list itself, so changes made elsewhere appear after
			// the notify calls.
			mAdapter = new PopularAdapter(MainActivity.mThis, CacheEngine.favoriteStationList, this);
			mRecyclerView.setAdapter(mAdapter);

			updateFavorite();
			
			
			// Fires when the last row becomes visible; for example, with 10 items, a last visible
			// position of 9 calls loadMore.
			mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
					@Override
					public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
						super.onScrolled(recyclerView, dx, dy);
						int totalItemCount = mLayoutManager.getItemCount();
						mLayoutManager.findFirstVisibleItemPosition();
						int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
						// load more once the last item is visible
						if (!isLoading) {
							if (totalItemCount > 0) {
								if ((totalItemCount - 1) == lastVisibleItem) {
									loadMore();
								}
							}
						}
					}
					@Override
					public void onScrollStateChanged(RecyclerView recyclerView, int state) {
						super.onScrollStateChanged(recyclerView, state);
					}
				});

			rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		return rootView;
	}
	
	/**
	 * Bound to the main thread, so update always starts there.
	 */
	private final Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			MainActivity.mlog.i(className, "retrieve message="+message);
			update(message.what);
		}
	};
	
	/**
	 * Only flag 0 is handled; nothing runs once the fragment is detached and getActivity returns
	 * null.
	 */
	private void update(final int flag) {
	    MainActivity.mlog.i(className, "update");
		if (getActivity() != null)
		getActivity().runOnUiThread(new Runnable() {
		    public void run() {
		    	switch (flag){
					case 0:
						// Locks the shared list while the adapter refreshes, so the refresh is
						// serialised with other code that locks the same list.
						synchronized (CacheEngine.favoriteStationList) {
							if (mAdapter!=null) {
								MainActivity.mlog.i(className, "updating List");
								try {
									mAdapter.notifyDataSetChanged();
									isLoading = false;
								} catch(Exception e) {
									e.printStackTrace();
								}
								MainActivity.mlog.i(className, "update List DONE");
							}
						}
					break;
				}
		    }
		});
	}

	private void updateHandler(int flag) {
		Message message = m_handler.obtainMessage(flag);
		MainActivity.mlog.i(className, "sending message="+message);
		m_handler.sendMessage(message);
	}
	protected Handler handler = new Handler();
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Required for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);
        
		MenuItem menuItem = menu.findItem(R.id.menu_search);
		menuItem.setVisible(true);
		SearchView searchView = (SearchView) menuItem.getActionView();
		searchView.setQueryHint(getString(R.string.search));
		EditText ed= (EditText) searchView.findViewById(R.id.search_src_text);
		ed.setHintTextColor(MainActivity.mThis.getResources().getColor(R.color.nliveo_white));
        ed.setTextColor(MainActivity.mThis.getResources().getColor(R.color.nliveo_white));
        
        // With a theme whose id is above 0, the theme text colour replaces the white set above for
        // the icon, hint and text.
        if (CacheEngine.mTheme != null && CacheEngine.mTheme.getId() > 0) {
			Drawable icMenu = menuItem.getIcon();
			icMenu.setColorFilter(Color.parseColor(CacheEngine.mTheme.getTextColor()), PorterDuff.Mode.SRC_ATOP);
			ed.setHintTextColor(Color.parseColor(CacheEngine.mTheme.getTextColor()));
			ed.setTextColor(Color.parseColor(CacheEngine.mTheme.getTextColor()));
		}

		searchView.setOnQueryTextListener(onQuerySearchView);

		// Reset each time the menu is built; onOptionsItemSelected sets it when the search item is
		// chosen.
		mSearchCheck = false;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		MainActivity.mThis.applyTheme();
	}
	
	/**
	 * Submit forwards the query to goSearch; returning false lets SearchView carry out its default
	 * submit handling too.
	 */
	private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String s) {
			goSearch(s);
			return false;
		}
		
		@Override
		public boolean onQueryTextChange(String s) {
			if (mSearchCheck) {
			}
			return false;
		}
	};
	
	private boolean mSearchCheck;
	
	/**
	 * Every item reports handled by returning true, including ones this switch ignores.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_search:
				mSearchCheck=true;
				break;
			default:
				break;
		}
		return true;
	}
	
	private void goToPlayStore() {
		Uri marketUri = Uri.parse(GlobalParameter.PLAYSTORE);
		Intent myIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		startActivity(myIntent);
	}
	
	/**
	 * Stores the query and sets needUpdate on FragmentSearch before MainActivity switches screens,
	 * so the search screen finds the query waiting.
	 */
	public void goSearch(String s) {
		FragmentSearch.textToSearch = s;
		FragmentSearch.needUpdate = true;
		MainActivity.mThis.goSearch(s);
	}

	/**
	 * PopupCallbacks action taken from the list; it switches MainActivity to the live screen.
	 */
	@Override
	public void goAction() {
		MainActivity.mThis.goLive();
	}

	public void loadMore(){
		isLoading = true;
		updateFavorite();
	}

	/**
	 * Does nothing while the list is empty. Otherwise it posts a refresh to handler and sends code
	 * 0, whose handling refreshes again and clears isLoading.
	 */
	public void updateFavorite(){
		if(CacheEngine.favoriteStationList.size() > 0){
			handler.post(new Runnable() {
				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();
					mAdapter.notifyItemInserted(CacheEngine.favoriteStationList.size());
				}
			});
			updateHandler(0);
		}
	}
}
