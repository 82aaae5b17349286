/*
 * Runs the recorded-audio screen: a two-tab pager of mp3 files and playlists above a MediaPlayer
 * control bar with a visualizer. Nearly all state lives in public static fields (current file,
 * index, play mode, player, views), so the tab fragments and other classes read and change it
 * directly. Taps in the tabs arrive through onClickAdapter, which picks a file or playlist, sets
 * audioFile and calls initPlayer. onPrepared then starts playback, links the visualizer and starts
 * the 100 ms mRunnable tick, which updates the seek bar and may advance near the end of a track.
 * Playlist edits go through a popup and CacheEngine, and their results come back through m_handler
 * to update on the UI thread.
 */
package com.c19.diradio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.c19.diradio.serialize.FileMp3;
import com.c19.diradio.serialize.Playlist;
import com.c19.diradio.visualizer.renderer.BarGraphRenderer;
import com.c19.diradio.visualizer.renderer.CircleBarRenderer;
import com.c19.diradio.visualizer.renderer.CircleRenderer;
import com.c19.diradio.visualizer.renderer.LineRenderer;
import com.c19.ui.CacheFragmentStatePagerAdapter;
import com.c19.ui.parallax.ObservableScrollViewCallbacks;
import com.c19.ui.parallax.ScrollState;
import com.c19.ui.parallax.ViewPagerTab2RecyclerViewFragment;
import com.c19.ui.parallax.ViewPagerTab2WebViewFragment;
import com.c19.ui.widget.EditText;
import com.c19.ui.widget.ListView;
import com.c19.ui.widget.PopupWindow;
import com.c19.ui.widget.SlidingTabLayout;
import com.c19.util.CacheEngine;
import com.c19.util.SimpleDialogInterface;
import com.c19.util.Tools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Fragment for the record list. Taps from the tabs and the selection menu come in through
 * onClickAdapter, keyed by an integer code. onYes handles codes 100 and 101, the same codes this
 * class passes to Tools.showDialogYesNo.
 */
public class FragmentReclist extends Fragment implements
		PopupCallbacks, ObservableScrollViewCallbacks, SimpleDialogInterface {

	/**
	 * Bundle key under which newInstance stores its text argument.
	 */
	private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";
	private static final String className = "[FragmentRecList]";
	public static boolean bolehLoadMore = false;
	public static int currentPageFav = 0;
	public static boolean isLoading = false;
	/**
	 * Shared root of the inflated layout. updateUI and mRunnable look their views up from it, so
	 * it must be assigned before either runs.
	 */
	public static View rootView = null;
	private PopupWindow popupWindowPL;
	public static ImageButton popBtn;
	/**
	 * Set once the options menu has been built. Until then onQueryTextChange does not filter.
	 */
	private boolean mSearchCheck;
	/**
	 * True while selection mode (checkboxes on the mp3 list) is showing. popBtn toggles it, and
	 * leaving page 0 clears it.
	 */
	public static boolean popMenuShow = false;
	// No record list player runs at start: a station's play has nothing to wait for.
	public static boolean mediastop = true;

	protected Handler handler = new Handler();

	/**
	 * Pages built by NavAdapter. mp3Tab's adapter is cast to Mp3Adapter everywhere, and
	 * playlistTab's adapter is notified whenever CacheEngine.playlists changes.
	 */
	public static ViewPagerTab2RecyclerViewFragment mp3Tab, playlistTab;

	/**
	 * Parent view that the playlist popup is shown against, centered.
	 */
	public static FrameLayout mHeader;

	/**
	 * randomVis picks the visualizer style. renderCounter counts how many of the five progress
	 * stages of the current track have already swapped renderers; initPlayer resets it to 0.
	 */
	public static Random randomVis = new Random();
	public static int renderCounter = 0;

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {

	}

	/**
	 * Created on the fragment's thread. Messages from updateHandler land here and go to update
	 * with their what code, and mRunnable reposts itself through the same handler.
	 */
	private final Handler m_handler = new Handler() {
		public void handleMessage(Message m) {
			MainActivity.mlog.i(className, "retrieve message=" + m);
			update(m.what);
		}
	};

	/**
	 * Builds and shows a 300x480 dp popup that saves the selected files (CacheEngine.mp3Selecteds)
	 * either into a new playlist named in the text field or into an existing playlist tapped in
	 * the list. Success is reported through updateHandler, and its update step closes the popup
	 * and refreshes the playlist tab.
	 */
	private void playlistPopup() {
		LayoutInflater inflater = (LayoutInflater) MainActivity.mThis.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.popup_playlist, null);
		TextView infoblank = (TextView) popupView.findViewById(R.id.infoblank);
		// The empty-list hint is shown only when there are no playlists to list.
		if(CacheEngine.playlists.size()==0){
			infoblank.setVisibility(View.VISIBLE);
		}else{
			infoblank.setVisibility(View.GONE);
		}
		
		popupWindowPL = new PopupWindow(
				MainActivity.mThis, null, 0);
		
		popupWindowPL.setContentView(popupView);
		Button btnDismiss = (Button) popupView.findViewById(R.id.dismiss);
		btnDismiss.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopupPL();
			}
		});
		
		final EditText plname = (EditText)popupView.findViewById(R.id.plName);
		
		Button btnNew = (Button) popupView.findViewById(R.id.newpl);
		btnNew.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty name is rejected. A name already in the playlists is rejected too, so
				// playlist names stay unique.
				boolean exists = false;
				for (Playlist p : CacheEngine.playlists) exists |= p.getNama().equals("" + plname.getText());
				if(("" + plname.getText()).equals("")){ 
					Toast.makeText(MainActivity.mThis, "Please fill name first !", Toast.LENGTH_SHORT).show();
				}else{
					if(!exists){
						Playlist pl = new Playlist(System.currentTimeMillis(), ""+plname.getText());
						// The new playlist receives the selected files in selection order.
						for(int i=0;i<CacheEngine.mp3Selecteds.size();i++){
							pl.add(CacheEngine.mp3Selecteds.get(i));
						}
						CacheEngine.addPlaylist(pl);
						// Code 20 makes update refresh the playlist tab, close this popup and show
						// a toast.
						updateHandler(20);
					}else{
						Toast.makeText(MainActivity.mThis, "Name exists, try again !", Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		});
		
		
		
		// Names are listed in the same order as CacheEngine.playlists, so a tapped list position
		// is also the index into that list.
		ArrayList<String> sortList = new ArrayList<String>();
		for(int i=0;i<CacheEngine.playlists.size();i++){
			sortList.add(CacheEngine.playlists.get(i).getNama());
		}
    
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.mThis,R.layout.playlist_item, R.id.mcode,sortList);
		
		ListView listViewSort = (ListView) popupView.findViewById(R.id.list_view);
		listViewSort.setAdapter(adapter);
		listViewSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Appends every selected file to the tapped playlist and persists it through
				// CacheEngine.updatePlaylist. Code 21 then refreshes the tab and closes the popup.
				for(int i=0;i<CacheEngine.mp3Selecteds.size();i++){
					CacheEngine.playlists.get(position).add(CacheEngine.mp3Selecteds.get(i));
				}
				CacheEngine.updatePlaylist(CacheEngine.playlists.get(position));
				updateHandler(21);
			}
		});
		popupWindowPL.setFocusable(true);
		
		// Sizes are given in dp and converted to pixels. At a density of 2.0, 300 dp becomes 600
		// px wide and 480 dp becomes 960 px tall.
		int lebar = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 300, getResources()
						.getDisplayMetrics());

		int panjang = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 480, getResources()
						.getDisplayMetrics());
		
		popupWindowPL.setWidth(lebar);
		popupWindowPL.setHeight(panjang);
		popupWindowPL.showAtLocation(mHeader, Gravity.CENTER, 0, 0);
	} 

	/**
	 * Does nothing when no popup has been created yet.
	 */
	private void dismissPopupPL() {
		if (popupWindowPL != null)
			popupWindowPL.dismiss();
	}
	
	/**
	 * Opens the playlist editor activity. Case 142 of onClickAdapter fills
	 * Mp3PopupActivity.currentPlaylist before calling this, so that order matters.
	 */
	private void mp3Popup() {
		Intent intent = new Intent(MainActivity.mThis,Mp3PopupActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

	/**
	 * Returns a new fragment, not this one, with the text stored under TEXT_FRAGMENT. Because it
	 * is an instance method, it needs an existing instance to be called.
	 */
	public FragmentReclist newInstance(String text) {
		FragmentReclist mFragment = new FragmentReclist();
		Bundle mBundle = new Bundle();
		mBundle.putString(TEXT_FRAGMENT, text);
		mFragment.setArguments(mBundle);
		return mFragment;
	}

	// mendaftarkan action listener
	private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {
		// On submit, mp3Tab's adapter is filtered by the whole query, without the mSearchCheck
		// guard used for live typing.
		@Override
		public boolean onQueryTextSubmit(String query) {
			MainActivity.mlog.i(className, "MP3SEARCH " + query);
			((Mp3Adapter) mp3Tab.getAdapter()).getFilter().filter(query);
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {

			MainActivity.mlog.i(className, "MP3SEARCH " + newText);
			// Live filtering starts only once the options menu and the mp3 list exist (the menu
			// restores the search text before the pager has built the list). Returning false
			// leaves the SearchView's default handling in place.
			if (mSearchCheck && mp3Tab.getAdapter() != null)
				((Mp3Adapter) mp3Tab.getAdapter()).getFilter().filter(newText);
			return false;
		}
	};

	private int mTabHeight;
	private int mFlexibleSpaceHeight;
	/**
	 * Playlist played in mode 1. It is set by onClickAdapter case 31 and read by playNext,
	 * playPrev and initPlayer.
	 */
	public static Playlist currPlaylist;

	/**
	 * Overlay view, handed to showPlaylistWindow by case 131.
	 */
	public static View mOverlayView;

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll,
			boolean dragging) {

	}

	@Override
	public void onDownMotionEvent() {

	}

	@Override
	public void loadMore(int mode) {

	}

	/*
	 * Views
	 */

	public static ViewPager mPager = null;
	/**
	 * Rebuilt on every updateUI call, so it belongs to the latest pager.
	 */
	public static NavAdapter mPagerAdapter = null;
	/**
	 * Tab labels. The array length also sets the page count and how many pages NavAdapter builds
	 * up front.
	 */
	public static final String[] TITLES = { "Mp3 list", "Playlist" };
	public static FragmentReclist mFragmentRecs;
	public static SlidingTabLayout slidingTabLayout;
	/**
	 * 0 plays from the mp3 list and 1 plays from currPlaylist. playNext, playPrev and initPlayer
	 * branch on it.
	 */
	public static int currentModePlaying = 0;
	LinearLayoutManager mLayoutManager;

	private com.c19.diradio.visualizer.VisualizerView mVisualizerView;
	public static boolean enaVisual = true;

	public static ImageButton nextBtn, bkBtn;
	public static ImageButton prevBtn;
	public static ImageButton playBtn;
	public static ImageButton shuffleBtn;
	public static ImageButton loopBtn;
	public static ImageButton visBtn;
	public static ImageButton pauseBtn;
	public static ImageButton fwBtn;

	public static TextView currentTime;
	public static TextView totalTime;
	public static TextView nowPlay;
	public static TextView playMode;
	public static SeekBar seekBar;

	/**
	 * Index into CacheEngine.playlists of the last playlist acted on. onYes code 101 deletes the
	 * playlist at this index.
	 */
	public static int posPlaylistSelected;
	public static FileMp3 currMp3;
	/**
	 * Index of currMp3 within the active source. playNext and playPrev move it.
	 */
	public static int currPos = 0;
	/**
	 * Random source for shuffle, created in onCreateView.
	 */
	public static Random rnd;
	public static boolean isShuffle = false;
	public static boolean isLoop = false;

	/**
	 * At most one player exists at a time. initPlayer releases the old one through stopMp3 before
	 * creating a new one, and stopMp3 sets this back to null. The transport buttons treat null as
	 * a request to build a player for audioFile.
	 */
	public static MediaPlayer mediaPlayer = null;
	/**
	 * Path handed to setDataSource. Every caller sets it from currMp3.getSongData before calling
	 * initPlayer.
	 */
	public static String audioFile;
	public static com.c19.ui.widget.TextView mFrameTitle;

	
	/**
	 * Set the first time a player is prepared, so mRunnable is started only once.
	 */
	public static boolean dahjalan = false;
	// Set once the current player is prepared; until then the tick leaves it alone.
	public static boolean prepared = false;

	 

	/**
	 * Inflates the screen, picks the first cached mp3 as the default track without playing it, and
	 * wires the views in updateUI. It also publishes this instance in mFragmentRecs.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MainActivity.mlog.i("masuk favorite", "OK UK");
		rootView = inflater.inflate(R.layout.fragment_mp3, container, false);
		mFrameTitle = (com.c19.ui.widget.TextView) rootView.findViewById(R.id.frameTitle);
		mFrameTitle.setText(getResources().getString(R.string.recordMenu));
		rnd = new Random();
		mFragmentRecs = this;
		
		// With no cached files, currMp3 and audioFile keep their previous values (null at first),
		// so goAction does nothing until a file is chosen.
		if (CacheEngine.mp3s.size() > 0) {
			currMp3 = CacheEngine.mp3s.get(0);
			audioFile = currMp3.getSongData();
		}
		// updateUI reads its views from rootView, so rootView must be assigned first.
		rootView = updateUI();
		rootView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		return rootView;
	}

	/**
	 * Looks up every control from rootView into the static fields, attaches their listeners,
	 * builds a new NavAdapter and pager, and sets up the sliding tabs. Each call replaces the
	 * previous pager adapter and refreshes any tab adapter that already exists.
	 */
	public View updateUI() {
		nowPlay = (TextView) rootView.findViewById(R.id.now_playing_text);
		mVisualizerView = (com.c19.diradio.visualizer.VisualizerView) rootView
				.findViewById(R.id.myvisualizerview);
		playMode = (TextView) rootView.findViewById(R.id.playmode);
		mHeader = (FrameLayout) rootView.findViewById(R.id.header);

		seekBar = (SeekBar) rootView.findViewById(R.id.seekBar);

		playBtn = (ImageButton) rootView.findViewById(R.id.play);
		bkBtn = (ImageButton) rootView.findViewById(R.id.backward);
		fwBtn = (ImageButton) rootView.findViewById(R.id.forward);
		pauseBtn = (ImageButton) rootView.findViewById(R.id.pause);

		nextBtn = (ImageButton) rootView.findViewById(R.id.next);
		prevBtn = (ImageButton) rootView.findViewById(R.id.prev);
		shuffleBtn = (ImageButton) rootView.findViewById(R.id.shuffle);
		loopBtn = (ImageButton) rootView.findViewById(R.id.loop);
		popBtn = (ImageButton) rootView.findViewById(R.id.showmenu);
		visBtn = (ImageButton) rootView.findViewById(R.id.showvis);
		// Toggles the visualizer view and its icon. mRunnable swaps renderers only while enaVisual
		// is true.
		visBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!enaVisual) {
					enaVisual = true;
					visBtn.setImageResource(R.drawable.ic_action_visualon);
					mVisualizerView.setVisibility(View.VISIBLE);
				} else {
					enaVisual = false;
					visBtn.setImageResource(R.drawable.ic_action_visual);
					mVisualizerView.setVisibility(View.GONE);
				}

			}
		});
		// Toggles selection mode on the mp3 list. Entering starts the adapter's action mode,
		// clears the previous selection and shows the checkboxes (code 133). Leaving hides the
		// adapter's context menu and the checkboxes (code 134).
		popBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!popMenuShow) {
					if (mp3Tab != null) {
						MainActivity.mThis
								.startActionMode(((Mp3Adapter) mp3Tab.getAdapter())
										.getModeCallBack());
						// Clearing the selection before the checkboxes appear means the popup and
						// delete actions see only the files ticked in this round.
						CacheEngine.mp3Selecteds.clear();
						MainActivity.mlog.i(className, "CHECKBOX SHOW");
						onClickAdapter(133, 0);
						popMenuShow = true;
					}
				} else {
					if (mp3Tab != null) {
						((Mp3Adapter) mp3Tab.getAdapter()).hideContextMenu();
						onClickAdapter(134, 0);
						popMenuShow = false;
					}
				}

			}
		});
		// Only the flag and its icon change here. The flag is read later by playNext, playPrev and
		// the end-of-track check in mRunnable.
		shuffleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShuffle) {
					isShuffle = false;
					shuffleBtn.setImageResource(R.drawable.ic_action_shuffle);
				} else {
					isShuffle = true;
					shuffleBtn.setImageResource(R.drawable.ic_action_shuffle_on);
				}
			}
		});

		loopBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLoop) {
					isLoop = false;
					loopBtn.setImageResource(R.drawable.ic_action_loop);
				} else {
					isLoop = true;
					loopBtn.setImageResource(R.drawable.ic_action_loop_on);
				}
			}
		});

		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playNext();
			}
		});

		prevBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playPrev();

			}
		});

		// With no player, this button and the pause, back and forward buttons below all start
		// audioFile from the beginning instead of doing their own action.
		playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaPlayer == null) {
					initPlayer();
				} else {
					play();
				}
			}
		});

		pauseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaPlayer == null) {
					initPlayer();
				} else {
					pause();
				}
			}
		});

		bkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaPlayer == null) {
					initPlayer();
				} else {
					seekBackward();
				}
			}
		});

		fwBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaPlayer == null) {
					initPlayer();
				} else {

					seekForward();
				}
			}
		});

		// Each call creates a fresh adapter. Its constructor recreates both tab fragments, which
		// reassigns mp3Tab and playlistTab.
		mPagerAdapter = null;
		MainActivity.mlog.i("masuk create pageAdapter", "OK");
		mPagerAdapter = new NavAdapter(MainActivity.mThis.getSupportFragmentManager());
		mPager = (ViewPager) rootView.findViewById(R.id.pager);
		mPager.setAdapter(mPagerAdapter);
		// Selection mode applies only to page 0. Moving to another page hides popBtn and closes
		// selection mode the same way popBtn does.
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageSelected(int i) {
				if (i == 0) {
					popBtn.setVisibility(View.VISIBLE);
				} else {
					popBtn.setVisibility(View.GONE);
					if (mp3Tab != null) {
						((Mp3Adapter) mp3Tab.getAdapter()).hideContextMenu();
						onClickAdapter(134, 0);
						popMenuShow = false;
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});

		mOverlayView = rootView.findViewById(R.id.overlay);
		mFlexibleSpaceHeight = 1;
		int sizeInDP = 18;
		mTabHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, sizeInDP, getResources()
						.getDisplayMetrics());
		// The pager wrapper gets mFlexibleSpaceHeight, 1 px, as its top padding.
		rootView.findViewById(R.id.pager_wrapper).setPadding(0,
				mFlexibleSpaceHeight, 0, 0);

		slidingTabLayout = (SlidingTabLayout) rootView
				.findViewById(R.id.sliding_tabs);
		slidingTabLayout.setCustomTabView(R.layout.tab_indicator,
				android.R.id.text1);
		slidingTabLayout.setSelectedIndicatorColors(MainActivity.mThis.getResources()
				.getColor(R.color.accent));
		slidingTabLayout.setDistributeEvenly(true);

		slidingTabLayout.setViewPager(mPager);

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) slidingTabLayout
				.getLayoutParams();

		lp.topMargin = 0;

		// Adapters are notified only when a tab fragment already has one; a freshly created tab
		// may not.
		if (mp3Tab != null) {
			if (mp3Tab.getAdapter() != null)
				mp3Tab.getAdapter().notifyDataSetChanged();
		}
	
		
		if (playlistTab != null) {
			if (playlistTab.getAdapter() != null)
				playlistTab.getAdapter().notifyDataSetChanged();
		}

		MainActivity.mThis.goTracker(className);
		return rootView;
	}

	/**
	 * Runs the action for a message code on the UI thread. Codes 20 and 21 refresh the playlist
	 * tab, close the popup and confirm with a toast, and code 333 stops playback. Any other code
	 * does nothing, and when playlistTab is null, codes 20 and 21 leave the popup open.
	 */
	private void update(final int code) {
		MainActivity.mlog.i(className, "update");
		MainActivity.mThis.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (code) {
				case 20:
					if (null != playlistTab) {
						playlistTab.getAdapter().notifyDataSetChanged();
						dismissPopupPL();
						Toast.makeText(MainActivity.mThis, "Playlist save successfull", Toast.LENGTH_SHORT).show();
					}
					break;
				case 21:
					if (null != playlistTab) {
						playlistTab.getAdapter().notifyDataSetChanged();
						dismissPopupPL();
						Toast.makeText(MainActivity.mThis, "Playlist save successfull", Toast.LENGTH_SHORT).show();
					}
					break;
				case 333:
					stopMp3();
					break;
				}
			}
		});

	}

	/**
	 * Queues the code on m_handler instead of calling update directly, so the work runs after the
	 * current click handler has returned.
	 */
	private void updateHandler(int flag) {
		Message message = m_handler.obtainMessage(flag);
		MainActivity.mlog.i(className, "sending message=" + message);
		m_handler.sendMessage(message);
	}

	/**
	 * The fragment must request options-menu participation for onCreateOptionsMenu to be called
	 * for it.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	/**
	 * Inflates the shared menu, shows the search item and attaches onQuerySearchView. The hint
	 * colour is set on appcompat's inner search text field, found by its id.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu, menu);
		final MenuItem menuItem = menu.findItem(R.id.menu_search);
		menuItem.setVisible(true);
		SearchView searchView = (SearchView) menuItem.getActionView();
		searchView.setQueryHint(getString(R.string.search));
		android.widget.EditText searchEditText = (android.widget.EditText) searchView
				.findViewById(android.support.v7.appcompat.R.id.search_src_text);
		searchEditText.setHintTextColor(getResources().getColor(R.color.nliveo_white));
		searchView.setOnQueryTextListener(onQuerySearchView);
		mSearchCheck = true;
	}

	/**
	 * Every item is reported as handled by returning true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_search:
			mSearchCheck = true;
			break;
		}
		return true;
	}

	public void goSearch(final String query) {

	}

	public void loadMore() {
	}

	/**
	 * Restarts the current file from the beginning. It does nothing while no file has been chosen.
	 */
	@Override
	public void goAction() {
		if (currMp3 != null) {
			audioFile = currMp3.getSongData();
			initPlayer();
		}
	}

	/**
	 * Advances in the active source. Mode 0 uses the files in mp3Tab's adapter and mode 1 uses
	 * currPlaylist. Shuffle picks a uniform index in [0, size); an empty file list keeps the
	 * index, and an empty playlist makes Random.nextInt throw. Past the end, the index is clamped
	 * to the last item.
	 */
	public void playNext() {
 
		if (currentModePlaying == 0) {

			if (isShuffle == false) {
				// Without shuffle, the index simply steps forward. With 3 files and currPos 2, it
				// becomes 3, fails the bounds check below and is clamped back to 2.
				currPos++;
			} else if (((Mp3Adapter) mp3Tab.getAdapter()).getFiles().size() > 0) {
				currPos = rnd.nextInt(((Mp3Adapter) mp3Tab.getAdapter()).getFiles()
						.size());

			}

			// Traced with 3 files: currPos 1 becomes 2 and plays the third file, while currPos 2
			// becomes 3 and goes to the else branch.
			if (currPos <= ((Mp3Adapter) mp3Tab.getAdapter()).getFiles().size() - 1) {
				if (((Mp3Adapter) mp3Tab.getAdapter()).getFiles().size() > 0) {
					currMp3 = ((Mp3Adapter) mp3Tab.getAdapter()).getFiles().get(
							currPos);
					audioFile = currMp3.getSongData();
					initPlayer();
				}
			} else {
				// Without loop, the index rests on the last file and no new player starts, so
				// playback ends there.
				currPos = ((Mp3Adapter) mp3Tab.getAdapter()).getFiles().size() - 1;
				// In mp3 list mode, looping starts again from the first song, if there is one.
				if (isLoop && currPos >= 0) {
					currPos = 0;
					currMp3 = ((Mp3Adapter) mp3Tab.getAdapter()).getFiles().get(currPos);
					audioFile = currMp3.getSongData();
					initPlayer();
				}
			}
		} else if (currentModePlaying == 1) {
			if (isShuffle == false) {
				currPos++;
			} else {
				currPos = rnd.nextInt(currPlaylist.getMp3List().size());

			}

			if (currPos <= currPlaylist.getMp3List().size() - 1) {
				if (currPlaylist.getMp3List().size() > 0) {
					currMp3 = currPlaylist.getMp3List().get(currPos);
					audioFile = currMp3.getSongData();
					initPlayer();
				}
			} else {
				// In playlist mode, loop restarts from index 0 of currPlaylist.
				currPos = currPlaylist.getMp3List().size() - 1;
				if (isLoop) {
					currPos = 0;
					currMp3 = currPlaylist.getMp3List().get(currPos);
					audioFile = currMp3.getSongData();
					initPlayer();
				}
			}
		}
	}

	/**
	 * Steps back in the active source, mirroring playNext. Below 0 the index stays at 0, or with
	 * loop it wraps to the last item. Shuffle picks a random index the same way playNext does.
	 */
	public void playPrev() {
		if (currentModePlaying == 0) {

			if (isShuffle == false) {
				currPos--;
			} else if (((Mp3Adapter) mp3Tab.getAdapter()).getFiles().size() > 0) {
				currPos = rnd.nextInt(((Mp3Adapter) mp3Tab.getAdapter()).getFiles()
						.size());
			}

			// With 4 files, currPos 0 becomes -1 and then returns to 0, or becomes 3 when looping.
			// With an empty list and loop on, it becomes -1, and the size check below skips
			// playback.
			if (currPos < 0) {
				currPos = 0;
				if (isLoop) {
					currPos = ((Mp3Adapter) mp3Tab.getAdapter()).getFiles().size() - 1;
				}
			}

			if (currPos <= ((Mp3Adapter) mp3Tab.getAdapter()).getFiles().size() - 1) {
				if (((Mp3Adapter) mp3Tab.getAdapter()).getFiles().size() > 0) {
					currMp3 = ((Mp3Adapter) mp3Tab.getAdapter()).getFiles().get(
							currPos);
					audioFile = currMp3.getSongData();
					initPlayer();
				}
			}
		} else if (currentModePlaying == 1) {
			if (isShuffle == false) {
				currPos--;
			} else {
				currPos = rnd.nextInt(currPlaylist.getMp3List().size());

			}

			if (currPos < 0) {
				currPos = 0;
				if (isLoop) {
					currPos = currPlaylist.getMp3List().size() - 1;
				}
			}

			if (currPos <= currPlaylist.getMp3List().size() - 1) {
				if (currPlaylist.getMp3List().size() > 0) {
					currMp3 = currPlaylist.getMp3List().get(currPos);
					audioFile = currMp3.getSongData();
					initPlayer();
				}
			}
		}
	}

	/**
	 * Starts audioFile from scratch. It stops the live stream if it is playing, releases any
	 * current player, creates a new MediaPlayer and prepares it asynchronously. Playback begins
	 * only in onPrepared. If setDataSource or a later step throws, a File error toast appears and
	 * the new, unprepared player stays in mediaPlayer.
	 */
	public void initPlayer() {
		
		// Reset for each track: the visualizer stage count restarts, and the tick ignores the
		// player until it is prepared.
		renderCounter =0;
		prepared = false;
		// Only one source plays at a time, so the live radio service is stopped before a file
		// starts.
		if(MainActivity.mFragmentLive!=null){
			if(FragmentLive.boolMusicPlaying){
				MainActivity.mFragmentLive.stopMyPlayService();
			}
		}
		if (mediaPlayer != null) {
			
			stopMp3();
		} 
			mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(audioFile);
				nowPlay.setText(audioFile);
				if (currentModePlaying == 0) {
					playMode.setText("Now Playing mp3");
				} else {
					playMode.setText("Now Playing Playlist "
							+ currPlaylist.getNama());
				}

				// Preparation finishes later in onPrepared. Until then prepared stays false.
				mediaPlayer.prepareAsync();
				mediastop = false;
				nowPlay.setAlpha(1f);
				MainActivity.mThis.setVolumeControlStream(AudioManager.STREAM_MUSIC);
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {

					}
				});
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
						prepared = true;
						mVisualizerView = (com.c19.diradio.visualizer.VisualizerView) rootView.findViewById(R.id.myvisualizerview);
						mVisualizerView.link(mp);
			 			// Picks a random renderer set for the start of the track. mRunnable swaps
			 			// it again at later progress stages.
			 			renderRandom();
						if(!dahjalan){
							dahjalan=true;
							mRunnable.run();
						}
					}
				});
				
			} catch (IOException e) {
				Toast.makeText(MainActivity.mThis, "File error", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(MainActivity.mThis, "File error", Toast.LENGTH_SHORT).show();
			}

	}

	/**
	 * Adds two bar-graph layers without removing the existing renderers: one with 50 px strokes
	 * and one with 12 px strokes, both semi-transparent at alpha 200 of 255.
	 */
	private void addBarGraphRenderers() {
		Paint paint = new Paint();
		paint.setStrokeWidth(50f);
		paint.setAntiAlias(true);
		paint.setColor(Color.argb(200, 56, 138, 252));
		BarGraphRenderer barGraphRendererBottom = new BarGraphRenderer(16,
				paint, false);
		mVisualizerView.addRenderer(barGraphRendererBottom);

		Paint paint2 = new Paint();
		paint2.setStrokeWidth(12f);
		paint2.setAntiAlias(true);
		paint2.setColor(Color.argb(200, 181, 111, 233));
		BarGraphRenderer barGraphRendererTop = new BarGraphRenderer(4, paint2,
				true);
		mVisualizerView.addRenderer(barGraphRendererTop);
	}

	/**
	 * LIGHTEN transfer mode keeps the brighter of this layer and what is already drawn where they
	 * overlap.
	 */
	private void addCircleBarRenderer() {
		Paint paint = new Paint();
		paint.setStrokeWidth(8f);
		paint.setAntiAlias(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
		paint.setColor(Color.argb(255, 222, 92, 143));
		CircleBarRenderer circleBarRenderer = new CircleBarRenderer(paint, 32,
				true);
		mVisualizerView.addRenderer(circleBarRenderer);
	}

	private void addCircleRenderer() {
		Paint paint = new Paint();
		paint.setStrokeWidth(3f);
		paint.setAntiAlias(true);
		paint.setColor(Color.argb(255, 222, 92, 143));
		CircleRenderer circleRenderer = new CircleRenderer(paint, true);
		mVisualizerView.addRenderer(circleRenderer);
	}

	/**
	 * Builds a faint 1 px line paint and a brighter 5 px paint that is passed as the line's flash
	 * paint.
	 */
	private void addLineRenderer() {
		Paint linePaint = new Paint();
		linePaint.setStrokeWidth(1f);
		linePaint.setAntiAlias(true);
		linePaint.setColor(Color.argb(88, 0, 128, 255));

		Paint lineFlashPaint = new Paint();
		lineFlashPaint.setStrokeWidth(5f);
		lineFlashPaint.setAntiAlias(true);
		lineFlashPaint.setColor(Color.argb(188, 255, 255, 255));
		LineRenderer lineRenderer = new LineRenderer(linePaint, lineFlashPaint,
				true);
		mVisualizerView.addRenderer(lineRenderer);
	}

	/**
	 * Starts or resumes the existing player. The play button checks for null before calling this.
	 */
	public void play() {
		mediaPlayer.start();
	}

	/**
	 * nextInt(4) yields 0 to 3. Cases 0 and 1 clear the visualizer before adding circle or bar
	 * renderers, while cases 2 and 3 add on top of the current set, so layers can accumulate
	 * within one track.
	 */
	public void renderRandom() {
		
		final int idx = randomVis.nextInt(4);
		switch (idx) {
		case 0:
			if (mVisualizerView != null)
				mVisualizerView.clearRenderers();
			addCircleRenderer();
			 
			break;
		case 1:
			if (mVisualizerView != null)
				mVisualizerView.clearRenderers();
			addBarGraphRenderers();
			 
			break;
		case 2:
			addCircleRenderer(); 
			break;
		case 3:
			addBarGraphRenderers();  
			break;
		case 4:
			if (mVisualizerView != null)
				mVisualizerView.clearRenderers();
			addLineRenderer();
			addBarGraphRenderers();
			addCircleRenderer();
			 
			break;
		}
	}

	public void pause() {
		mediaPlayer.pause();
	}

	/**
	 * Rewinds to 0 and pauses while keeping the player, unlike stopMp3, which releases it.
	 */
	public void stop() {
		mediaPlayer.seekTo(0);
		mediaPlayer.pause();
	}

	/**
	 * Jumps 5 s ahead, clamped to the duration. For example, at 58 000 of 60 000 ms it seeks to 60
	 * 000.
	 */
	public void seekForward() {
		// get current song position
		int currentPosition = mediaPlayer.getCurrentPosition();
		int SEEK_TIME = 5000;
		// check if seekForward time is lesser than song duration
		if (currentPosition + SEEK_TIME <= mediaPlayer.getDuration()) {
			// forward song
			mediaPlayer.seekTo(currentPosition + SEEK_TIME);
		} else {
			// forward to end position
			mediaPlayer.seekTo(mediaPlayer.getDuration());
		}
	}

	/**
	 * Jumps 5 s back, clamped at 0. For example, at 3 000 ms it seeks to 0.
	 */
	public void seekBackward() {
		// get current song position
		int currentPosition = mediaPlayer.getCurrentPosition();
		int SEEK_TIME = 5000;
		// check if seekBackward time is greater than 0 sec
		if (currentPosition - SEEK_TIME >= 0) {
			// backward song
			mediaPlayer.seekTo(currentPosition - SEEK_TIME);
		} else {
			// backward to starting position
			mediaPlayer.seekTo(0);
		}
	}

	/**
	 * Entry point for other classes; it does the same as stopMp3.
	 */
	public void stopFromOutside() {
		stopMp3();
	}

	/**
	 * Releases the visualizer's link and the player, then clears mediaPlayer so the next transport
	 * button builds a new one. prepared is not reset here, but mRunnable checks mediaPlayer for
	 * null first.
	 */
	public void stopMp3() {
		if (mediaPlayer != null) {
			try {
				// Failures while releasing the visualizer are swallowed, so the player is still
				// released.
				if (mVisualizerView != null) {
					mVisualizerView.release();
				}
			} catch (Exception ex) {
			}
			mediastop = true;
			// The player is reset and then released. A released player cannot be reused, so the
			// field is cleared.
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			
			
		}
			
	}

	  /**
	   * Polling loop that runs on the main thread. It starts once from onPrepared (guarded by
	   * dahjalan) and then reposts itself every 100 ms for the life of the fragment, whether or
	   * not a player exists. Each tick of a prepared player refreshes the seek bar, the time
	   * labels and the visualizer stage.
	   */
	  private Runnable mRunnable = new Runnable() {
			public void run() {
				boolean habis = false;
				if (mediaPlayer != null && prepared) {
					int mDuration = mediaPlayer.getDuration();
					// The bar's max and progress are both in milliseconds, so the bar maps 1:1 to
					// the player position.
					seekBar.setMax(mDuration);
					
					totalTime = (TextView)rootView.findViewById(R.id.totalTime);
					totalTime.setText(getTimeString(mDuration));

					int mCurrentPosition = mediaPlayer.getCurrentPosition();
					seekBar.setProgress(mCurrentPosition);

					if (mDuration > 0 && enaVisual) {
						// Integer percent, computed in int before conversion. For example, 45 000
						// ms of 60 000 gives 75. The product stays within int range for positions
						// up to 21 474 836 ms.
						float pr = mCurrentPosition * 100 / mDuration;
						 
						// Stages are the bands above 10, 20, 30, 50 and 70 percent. Each band
						// swaps renderers once, and only when renderCounter equals that band's
						// number 0 to 4; the counter then moves on. If a seek skips a band, the
						// counter no longer matches, and the later bands of that track do not
						// swap.
						if (pr > 70) {
							
							nowPlay.setAlpha(0.8f);
							if (enaVisual && renderCounter == 4) {
								renderRandom();
								renderCounter++;
							} 
						} else if (pr > 50) {

							nowPlay.setAlpha(0.3f);
							if (enaVisual && renderCounter == 3) {
								renderRandom();
								renderCounter++;
							}

						} else if (pr > 30) {
							
							nowPlay.setAlpha(0.4f);
							if (enaVisual && renderCounter == 2) {
								renderRandom();  
								renderCounter++;
							}
						} else if (pr > 20) { 
							nowPlay.setAlpha(0.8f);
							if (enaVisual && renderCounter == 1) {
								renderRandom();   
								renderCounter++;
							}
						} else if (pr > 10) {
							  
							if (enaVisual && renderCounter == 0) { 
								renderRandom(); 
								renderCounter++;
							}
							nowPlay.setAlpha(0.5f);
							 
						}
						
			 

					}
					currentTime = (TextView)rootView.findViewById(R.id.currentTime);
					currentTime.setText(getTimeString(mCurrentPosition));

					MainActivity.mlog.i("[FragmentRecList]", "CURR " + mCurrentPosition + ",DUR " + mDuration + " value "
							+ (mCurrentPosition >= (mDuration)));
					// The track counts as finished within its last 500 ms. For example, with a
					// duration of 60 000 it ends once the position reaches 59 500, and this holds
					// on every tick until a new player starts.
					if (mCurrentPosition >= (mDuration - 500)) {
						habis = true; 
					}
					// The listener is replaced on each tick. Only drags by the user seek the
					// player, so the tick's own setProgress calls do not seek.
					seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							if (mediaPlayer != null) {
								if (fromUser) {
									mediaPlayer.seekTo(progress);
								}
							}
						}
					});
				} 
				// Both branches repost, so the loop keeps running. At the end of a track it
				// advances only when loop, shuffle or playlist mode is on and the live stream is
				// not playing. In plain mp3 mode without loop or shuffle, the track just ends.
				if(!habis){
					m_handler.postDelayed(mRunnable, 100);
				}else{
					m_handler.postDelayed(mRunnable, 100);
					if (!FragmentLive.boolMusicPlaying) {
						if (isLoop || isShuffle || currentModePlaying==1) {
							playNext();
						}
					}
				}
			} 
		};
		
		
		
	/**
	 * Formats milliseconds as HH:MM:SS. For example, 3 725 000 ms is 1 h, 2 min and 5 s, so it
	 * becomes 01:02:05.
	 */
	private String getTimeString(long millis) {
		StringBuffer buf = new StringBuffer();

		long hours = millis / (1000 * 60 * 60);
		long minutes = (millis % (1000 * 60 * 60)) / (1000 * 60);
		long seconds = (((millis % (1000 * 60 * 60)) % (1000 * 60)) / 1000);
		buf.append(String.format("%02d", hours)).append(":")
				.append(String.format("%02d", minutes)).append(":")
				.append(String.format("%02d", seconds));

		return buf.toString();
	}

	/**
	 * The view argument is not used.
	 */
	public void showPlaylistWindow(View v) {
		playlistPopup();
	}

	/**
	 * Sets the checkbox visibility flag on every file in mp3Tab's list. The caller must notify the
	 * adapter afterwards.
	 */
	public void setCheckVisible(boolean aVisi) {
		for (int i = 0; i < ((Mp3Adapter) mp3Tab.getAdapter()).getFiles().size(); i++) {
			((Mp3Adapter) mp3Tab.getAdapter()).getFiles().get(i)
					.setVisible(aVisi);
		}
	}

	/**
	 * Dispatches actions by code. 30 plays file pos from the mp3 list, and 31 starts playlist pos
	 * from its first file. 131 and 132 check the selection before the add-to-playlist popup or a
	 * delete confirmation. 133 and 134 show or hide the checkboxes. 141 asks to delete a playlist,
	 * and 142 opens the editor on a copy of one. Codes 30 and 31 are also the numbers NavAdapter
	 * gives the two tabs.
	 */
	@Override
	public void onClickAdapter(int mode, int pos) {
		switch (mode) {
		case 30:
			currentModePlaying = 0;
			currPos = pos;
			currMp3 = ((Mp3Adapter) mp3Tab.getAdapter()).getFiles().get(currPos);
			audioFile = currMp3.getSongData();
			initPlayer();
			break;
		case 31:
			currPlaylist = CacheEngine.playlists.get(pos);
			// An empty playlist is ignored, so the mode and position stay on whatever was playing.
			if (currPlaylist.getMp3List().size() > 0) {
				posPlaylistSelected = pos;
				currentModePlaying = 1;
				currPos = 0;
				currMp3 = currPlaylist.getMp3List().get(currPos);
				audioFile = currMp3.getSongData();
				initPlayer();
			}
			break;
		case 131:
			if (CacheEngine.mp3Selecteds.size() == 0) {
				Tools.showDialogInfo(this, MainActivity.mThis, "Warning", "Please select at least one file.");
			} else {
				showPlaylistWindow(mOverlayView);
			}
			break;
		case 132:
			if (CacheEngine.mp3Selecteds.size() == 0) {
				Tools.showDialogInfo(this, MainActivity.mThis, "Warning",
						"Please select at least one file.");
			} else {
				// Code 100 is the case onYes handles as deleting the selected files.
				Tools.showDialogYesNo(this, MainActivity.mThis, 100, "Warning ",
						"Are you sure to delete those files?");
			}
			break;
		case 133:
			setCheckVisible(true);
			if (mp3Tab != null) {
				mp3Tab.getAdapter().notifyDataSetChanged();
			}
			break;
		case 134:
			setCheckVisible(false);
			if (mp3Tab != null) {
				mp3Tab.getAdapter().notifyDataSetChanged();
			}
			break;
		case 141:
			posPlaylistSelected = pos;
			Tools.showDialogYesNo(this, MainActivity.mThis, 101, "Warning ",
					"Are you sure to delete this playlist ?");
			break;
		case 142:
			posPlaylistSelected = pos;
			
			// The editor gets a new Playlist built from the id, name and files of the chosen one,
			// rather than the cached object itself.
			Playlist tmp = CacheEngine.playlists.get(posPlaylistSelected);
			
			Mp3PopupActivity.currentPlaylist = new Playlist();
			Mp3PopupActivity.currentPlaylist.setId(tmp.getId());
			Mp3PopupActivity.currentPlaylist.setNama(tmp.getNama());
			for(int i=0;i<tmp.getMp3List().size();i++){
				Mp3PopupActivity.currentPlaylist.add(tmp.getMp3List().get(i));
			}
			MainActivity.mlog.i(className, "POPUPMP3 POS "+tmp.equals(Mp3PopupActivity.currentPlaylist));
			mp3Popup();
			break;
		}
	}

	/**
	 * Writes all playlists out, reloads them and refreshes the tab, the same as a Yes on code
	 * 1010.
	 */
	public void updatePlaylist() {
		onYes(1010);
	}

	@Override
	public void onYes(int m) {

		switch (m) { 
		case 100: 
			// For each selected file, the file is removed from disk if present, then from the
			// cached mp3 list and from mp3Tab's adapter.
			for (int i = 0; i < CacheEngine.mp3Selecteds.size(); i++) {
				FileMp3 item = CacheEngine.mp3Selecteds.get(i);
				File f = new File(item.getSongData());
				if (f.exists())
					f.delete();
				// Removal is by element, not by index, so the loop index over mp3Selecteds stays
				// valid while the other two lists shrink.
				CacheEngine.mp3s.remove(item);
				((Mp3Adapter) mp3Tab.getAdapter()).remove(item);
				
			}
			if (mp3Tab != null) {
				mp3Tab.getAdapter().notifyDataSetChanged();
			}
			break;
			
		case 101:
			// Deletes the playlist at posPlaylistSelected, which case 141 set just before showing
			// the dialog.
			CacheEngine.removePlaylist(CacheEngine.playlists.get(posPlaylistSelected));
			if (playlistTab != null) {
				playlistTab.getAdapter().notifyDataSetChanged();
			}
			break;
			
		case 1010: 
			// The save happens before the load, so the reload reads what was just written.
			CacheEngine.savePlaylists();
			CacheEngine.loadPlaylist();
			if (playlistTab != null) {
				playlistTab.getAdapter().notifyDataSetChanged();
			}
			break;
			
		}
	}

	/**
	 * A No answer needs no action for any code.
	 */
	@Override
	public void onNo(int m) {

		switch (m) { 
		default:
			break;
		}

	}
	private void setupVisualizerFxAndUI() {
		 
	}

	/**
	 * Two fixed pages, one per entry in TITLES. Position 0 is the mp3 list stored in mp3Tab and
	 * position 1 is the playlist tab stored in playlistTab. The rest of the class reads these statics
	 * directly.
	 */
	private static class NavAdapter extends CacheFragmentStatePagerAdapter {
		public NavAdapter(FragmentManager fm) {
			super(fm);
			// Creating every page up front sets mp3Tab and playlistTab before the pager asks for any item. Each
			// later createItem call overwrites the matching static.
			for (int i = 0; i < TITLES.length; i++) { 
				createItem(i);
			} 
		}

		@Override
		protected Fragment createItem(final int position) {
			Fragment f;
			MainActivity.mlog.i(className, "CREATE ITEM "+position);
			
			switch (position) {
			case 0:
				mp3Tab = ViewPagerTab2RecyclerViewFragment.newInstance(30);
				f = mp3Tab;
				break;
			case 1:
				playlistTab = ViewPagerTab2RecyclerViewFragment
						.newInstance(31);
				f = playlistTab;
				break;  
			default:
				// Positions beyond the two tabs get a web-view page, but getCount reports only the
				// two tabs.
				f = new ViewPagerTab2WebViewFragment();
				break;
			}
			return f;
		}

		@Override
		public int getCount() {
			// Equal to the number of titles, 2, which matches the pages the constructor builds.
			return TITLES.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}
 
	}

}
