/*
 * Shows paged radio-station search results in a RecyclerView whose adapter is backed by
 * CacheEngine.searchList. A query from the action-bar SearchView goes through goSearch into
 * getSearch, which calls Core.getBySearch on a new thread; its callback appends the stations,
 * advances or stops the page counter and posts a code through m_handler to update(), which redraws
 * the list on the UI thread. Scrolling to the last item calls loadMore for the next page, and a
 * swipe-down reloads from page 0. Most state is held in static fields, so it is shared by every
 * instance and survives view re-creation; onCreateView must build the adapter and swipe container
 * before any result arrives, since the callbacks use both.
 */
package com.c19.diradio;

import static com.c19.diradio.MainActivity.mlog;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.c19.diradio.serialize.Station;
import com.c19.ui.FloatingActionMenu;
import com.c19.ui.material.FloatingActionButton;
import com.c19.ui.widget.TextView;
import com.c19.util.BasicAsyncCallback;
import com.c19.util.CacheEngine;

/**
 * goAction at the end of the class is its PopupCallbacks hook.
 */
public class FragmentSearch extends Fragment implements PopupCallbacks{
    private static final String className = "[FragmentSearch]";
    
	private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";
	private boolean mSearchCheck;
	public static ProgressDialog progressDialog;
	public static ImageView iconTop;
	/**
	 * Query used for every fetch; getSearch does nothing while this equals "", so a fresh view
	 * fetches nothing until a query is submitted.
	 */
	public static String textToSearch = "";
	/**
	 * Reset by refreshList so that code 0 in update stops the swipe spinner once per refresh.
	 */
	public static boolean pullRefreshDone = false;
	public static boolean bolehLoadMore = false;
	/**
	 * Page index passed to getBySearch: 0 shows the progress dialog and replaces the list, and -1
	 * marks the last page, after which getSearch fetches nothing until something resets it to 0.
	 */
	public static int currentPageTab1 = 0;
	/**
	 * Keeps one request at a time; set in getSearch and cleared by the result callbacks, by update
	 * code 0 and by the query resets.
	 */
	public static boolean isLoading = false;
	/**
	 * True while the first visible row index is below 2, that is, while the list is at or near its
	 * top.
	 */
	public static boolean bolehPull = false;
	public static TextView mFrameTitle;
	public static RecyclerView mRecyclerView;
	public static RecyclerView.Adapter mAdapter;
	public static LinearLayoutManager mLayoutManager;
	/**
	 * Static, so a later onCreateView in the same activity returns this view instead of inflating
	 * a new one.
	 */
	public static View rootView = null;
	/**
	 * Stores the text under TEXT_FRAGMENT in the new fragment's arguments.
	 */
	public FragmentSearch newInstance(String text) {
		FragmentSearch mFragment = new FragmentSearch();
		Bundle mBundle = new Bundle();
		mBundle.putString(TEXT_FRAGMENT, text);
		mFragment.setArguments(mBundle);
		return mFragment;
	}

    private long mStartLoadingTime = -1;
    public static FloatingActionMenu rightLowerMenu;
	public static FloatingActionButton rightLowerButton;
    public static boolean isNeedFloatIcon = false;
    public void hideFloatingMenu(){
    	if(rightLowerButton != null){
    		rightLowerButton.setVisibility(View.INVISIBLE);
    	}
    }
    public void showFloatingMenu(){
    	if(rightLowerButton != null){
    		rightLowerButton.setVisibility(View.VISIBLE);
    	}
    }
    
	@Override
	public void onResume(){
		super.onResume();
		MainActivity.mThis.applyTheme();
	}
	/**
	 * Set by each new query and cleared by loadMore; onCreateView reads it to decide whether a
	 * reused view restarts the search from page 0.
	 */
	public static boolean needUpdate = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is static, so the inflated view is reused across fragment instances of the same
		// activity. A pending search is restarted from page 0 only when no request is running.
		if(rootView != null && rootView.getContext() == getActivity()){
        	if(!isLoading && needUpdate){
        		isLoading = false;
        		currentPageTab1 = 0;
        		CacheEngine.searchList.clear();
    			mAdapter.notifyDataSetChanged();
    			getSearch(textToSearch);
    			return rootView;
    		}else{
    			// The reused view keeps its current list and page; isLoading is cleared so that a
    			// later scroll or query is not blocked.
    			isLoading = false;
    			return rootView;
    		}
		}
		mlog.i("masuk search", "OK UK");
		rootView = inflater.inflate(R.layout.fragment_popular, container, false);
		mFrameTitle = (TextView) rootView.findViewById(R.id.frameTitle);
		mFrameTitle.setText(getResources().getString(R.string.searchMenu));
		swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
	    swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
	            @Override
	            public void onRefresh() {
	            	refreshList();
	            }
	    });
	    swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
        
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
		mRecyclerView.setHasFixedSize(true);
		//use a linear layout manager
		mLayoutManager = new  LinearLayoutManager(getActivity().getApplicationContext());
		mRecyclerView.setLayoutManager(mLayoutManager);
		//specify an adapter
		mAdapter = new PopularAdapter(getActivity(), CacheEngine.searchList, this);
		mRecyclerView.setAdapter(mAdapter);
		// A newly inflated view always starts from page 0 with the current query.
		currentPageTab1 = 0;
		getSearch(textToSearch);
		createFloatingMenu();
		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
		    
		    @Override
		    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		        super.onScrolled(recyclerView, dx, dy);
		        int totalItemCount = mLayoutManager.getItemCount();
		        int firstVisibleItem =mLayoutManager.findFirstVisibleItemPosition();
				int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
		        if (2 > firstVisibleItem) {
		            bolehPull = true;
		        } else {
		            bolehPull = false;
		        }
		        // The go-to-top button appears once the first visible row index reaches 20: at 19
		        // it is hidden and at 20 it is shown.
		        if (20 <= firstVisibleItem) {
		    		isNeedFloatIcon = true;
		    		showFloatingMenu();
		        } else {
		    		isNeedFloatIcon = false;
		    		hideFloatingMenu();
		        }
		        // load the next page once the last item becomes visible
		        if(!isLoading && totalItemCount >0){
		            // With 10 rows, seeing index 9 calls loadMore; after the last page the counter
		            // is -1, so getSearch fetches nothing.
		            if(lastVisibleItem == totalItemCount-1 ){
		                loadMore();
		            }
		        }
		    }
		    @Override
		    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		        super.onScrollStateChanged(recyclerView, newState);
		    }
		});

		rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

		return rootView;
	}

	static public SwipeRefreshLayout swipeContainer;

	/**
	 * Clears the list, sends code 10 so the empty list is drawn, and then fetches page 0 again;
	 * clearing pullRefreshDone lets the next code 0 stop the spinner.
	 */
	public void refreshList(){
		currentPageTab1 = 0;
		CacheEngine.searchList.clear();
		pullRefreshDone = false;
		updateHandler(10);
		getSearch(textToSearch);
	}
	
	
	/**
	 * Reached only through m_handler, and it returns at once if the fragment is no longer attached
	 * to an activity.
	 */
	private void update(final int code) {
		mlog.i(className, "update");
		if( getActivity()==null )
			return;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Runs on the UI thread. Code 0 stops the refresh spinner once per refresh and
				// redraws the list, code 10 only redraws it, and
				// code 212 (no result) empties it. Other codes are ignored.
				switch(code) {
					case 0:
						if(!pullRefreshDone){
							pullRefreshDone = true;
							swipeContainer.setRefreshing(false);
						}
						// isLoading is cleared here only when an adapter exists.
						synchronized(CacheEngine.searchList)
						{
							if( mAdapter != null ) {
								mlog.i(className, "updating List" );
								try{
									mAdapter.notifyDataSetChanged();
									isLoading = false;
								}catch(Exception e){
									e.printStackTrace();
								}
								mlog.i(className, "update List DONE" );
							}
							MainActivity.mThis.updateSearchCount();
						}
						break;
						

					case 10:
						mAdapter.notifyDataSetChanged();
						break;
					case 212:
						Toast.makeText(MainActivity.mThis, "No Data Found", Toast.LENGTH_SHORT).show();
						CacheEngine.searchList.clear();
						mAdapter.notifyDataSetChanged();
						MainActivity.mThis.updateSearchCount();
						break;
					}
			}
		});
	}


	private void updateHandler(int flag) {
		Message msg = m_handler.obtainMessage(flag);
		mlog.i(className, "sending message="+msg);
		m_handler.sendMessage(msg);
	}
	/**
	 * Built on the thread that creates the fragment, so handleMessage runs on that thread's
	 * looper; this passes the background search result back to update().
	 */
	private final Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mlog.i(className, "retrieve message="+msg);
			update(msg.what);
		}
	};
	public void onActivityCreated( Bundle savedInstanceState ) {
		super.onActivityCreated( savedInstanceState );
		// Without this call, onCreateOptionsMenu would not run and the search field would never
		// appear.
		setHasOptionsMenu( true );
		MainActivity.mThis.goTracker(className);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu, menu);
		MenuItem menuItem = menu.findItem(R.id.menu_search);
		menuItem.setVisible(true);
		SearchView searchView = (SearchView) menuItem.getActionView();
		searchView.setQueryHint(MainActivity.mThis.getString(R.string.search));
		EditText ed = (EditText) searchView.findViewById(R.id.search_src_text);
		ed.setHintTextColor(MainActivity.mThis.getResources().getColor(R.color.nliveo_white));
		ed.setTextColor(MainActivity.mThis.getResources().getColor(R.color.nliveo_white));
				// A theme with an id above 0 recolors the icon and the field text with its text
				// color, replacing the white set just above; Color.parseColor throws
				// IllegalArgumentException if that color string cannot be parsed.
				if(CacheEngine.mTheme != null && CacheEngine.mTheme.getId()>0){
			Drawable icMenu = menuItem.getIcon();
			icMenu.setColorFilter(Color.parseColor(CacheEngine.mTheme.getTextColor()), PorterDuff.Mode.SRC_ATOP);
			
			ed.setHintTextColor(Color.parseColor(CacheEngine.mTheme.getTextColor()));
			ed.setTextColor(Color.parseColor(CacheEngine.mTheme.getTextColor()));
		}
		searchView.setOnQueryTextListener(onQuerySearchView);
		// Typing is ignored by onQueryTextChange until the search item is selected, which sets
		// this flag back to true.
		mSearchCheck = false;
	}

	private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String query) {
			// Resets paging and empties the list, then searches only if the query differs from
			// strPrev; returning false leaves the default submit handling to the SearchView.
			textToSearch = query;
			currentPageTab1 = 0;
			isLoading = false;
			needUpdate = true;
			CacheEngine.searchList.clear();
			mlog.i(className, "submit STR SKG "+query+" STR PREV "+strPrev);
			if(goSearch(query)){
				strPrev = query;
			}
			return false;
		}

		@Override
		public boolean onQueryTextChange(String query) {
			boolean isDone = false;
			if (mSearchCheck) {
				// Searches while typing only when the query has more than 4 characters and is
				// longer than strPrev: with strPrev "rock", typing "rocks" searches, but deleting
				// characters never does.
				if (query.length() > 4 && strPrev.length() < query.length()) {
					textToSearch = query;
					currentPageTab1 = 0;
					isLoading = false;
					needUpdate = true;
					CacheEngine.searchList.clear();
					if (goSearch(query)) {
						strPrev = query;
					}
					isDone = true;
				}
			}
			return isDone;
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Take appropriate action for each action item click
		switch (item.getItemId()) {
		case R.id.menu_search:
			mSearchCheck = true;
			break;
		}
		// Every item click is reported as handled.
		return true;
	}
	private void goToPlayStore(){
		// Opens the GlobalParameter.PLAYSTORE address with an ACTION_VIEW intent.
		final Uri marketUri = Uri.parse(GlobalParameter.PLAYSTORE);
		startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
	}
	/**
	 * Last query that started a search; goSearch skips a query equal to it.
	 */
	public static String strPrev = "";
	/**
	 * Returns true only when a new fetch from page 0 was started.
	 */
	public boolean goSearch(String query) {
		mlog.i(className, "STR SKG "+query+" STR PREV "+strPrev);
		boolean isDone = false;
		if( !query.equals(strPrev)) {
			textToSearch = query;
			needUpdate = true;
			currentPageTab1 = 0;
			getSearch(query);
			isDone = true;
		}
		return isDone;
	}
	public void loadMore(){
		// Clearing needUpdate stops a reused view from restarting at page 0, so the next page at
		// currentPageTab1 is appended.
		needUpdate = false;
		getSearch(textToSearch);
	}
	
	public void showProgress(String message){
		// An open dialog is dismissed and replaced, so at most one is held in the field; failures
		// while showing it are ignored.
		if(progressDialog==null){
			progressDialog = new ProgressDialog( getActivity(), R.style.TransparentProgressDialog);
		}else{
			progressDialog.dismiss();
			progressDialog = null;
			progressDialog = new ProgressDialog( getActivity(), R.style.TransparentProgressDialog);
		}
		try {
			progressDialog.setIndeterminate( true );
			progressDialog.setMessage(message);
			progressDialog.show();
		} catch(Exception e){}
	}
	public void updatePopular(){
	}
	

	/**
	 * Fetches only when the text is not empty, no request is running and the page counter is not
	 * -1.
	 */
	public void getSearch(final String searchText){
		if(!searchText.equals("")){
			mlog.i(className, "LOADING SEARCH " + isLoading + " " +searchText +" "+currentPageTab1);
			if(!isLoading){
				isLoading = true;
				if(currentPageTab1 != -1){	
					if(currentPageTab1 == 0){
						showProgress("Please Wait ...");
					}
					Thread t = new Thread( new Runnable() {
						@Override
						public void run() {
							Core.getInstance().getBySearch(currentPageTab1,  searchText, new BasicAsyncCallback() {
								@Override
								public void onComplete(Object[] resp, Object state) {
									mlog.i(className, "Get Search complete "+searchText);
									if(progressDialog!=null){
										progressDialog.dismiss();
									}
									isLoading = false;
									Station [] stations = (Station[])resp;
									// isLoading is already cleared at this point. A null response
									// leaves the page counter as it is, and only page 0 sends
									// code 212, which empties the list.
									if(stations == null){
										if(currentPageTab1 == 0){
											updateHandler(212);
										}
										return;
									}  
									// A page-0 result replaces whatever the list held before.
									if(currentPageTab1 == 0){
										CacheEngine.searchList.clear();
									}
									/* If the returned list is smaller than a full page, stop paging */
									if(stations!= null && stations.length < 10){
										currentPageTab1 = -1;
										bolehLoadMore = false;
									}else{
										currentPageTab1 ++ ;
										bolehLoadMore = true;
									}
									for(int i=0; i < stations.length ; i++){
										/* Store each station from the list */
										CacheEngine.searchList.add(stations[i]);
										mAdapter.notifyDataSetChanged();
										mAdapter.notifyItemInserted(CacheEngine.searchList.size() - 1);
										mlog.i(className, "Detail Stations ="+stations[i].getCaption()+" "+stations[i].getGenre()+" "+stations[i].getImage_url() );
									}
									MainActivity.mThis.updateSearchCount();
									// Code 0 stops the refresh spinner, redraws the list and
									// clears isLoading again.
									updateHandler(0);
								}
								@Override
								public void onException(Exception e, Object state) {
									if(progressDialog!=null){
										progressDialog.dismiss();
									}
									isLoading = false;
									swipeContainer.setRefreshing(false);
									e.printStackTrace();
								}
							});
						}
					});
					t.start();
				}
			}
		}
	}
	/**
	 * Must run after rootView is inflated. When the banner is at the bottom, the button layout is
	 * padded upward by action_button_ymargin, and a click scrolls the list back to row 0.
	 */
	public void createFloatingMenu(){
		//BUTTON FLOAT
		rightLowerButton = (FloatingActionButton)rootView.findViewById(R.id.button_bt_float);
		LinearLayout floatbtlayout = (LinearLayout) rootView.findViewById(R.id.floatbtlayout);
		int ymargin = getResources().getDimensionPixelSize(R.dimen.action_button_ymargin);
		if(MainActivity.positionBanner.equals("bottom")){
			floatbtlayout.setPadding(0, 0, 0, ymargin); 
		}

		View.OnClickListener goTopClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRecyclerView.scrollToPosition(0);
				mlog.i(className, "SCROLL TO POS");
			}
		};
		rightLowerButton.setOnClickListener(goTopClickListener);
	}

	@Override
	public void goAction() {
		MainActivity.mThis.goLive();
	}

}
