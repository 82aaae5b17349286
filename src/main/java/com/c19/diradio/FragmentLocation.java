/*
 * Shows a browsable list of radio locations (provinces, or countries on request) and, after a
 * choice, the stations in that place, inside one fragment with two RecyclerViews of which only one
 * is visible at a time. Each fetch runs on a new thread through Core, fills a CacheEngine list,
 * and then posts a code to m_handler. On the UI thread, update reads the static mode (0 for the
 * location list, 1 for the station list) to pick which view to show and which adapter to notify.
 * Loading flags, mode, the current place and most views are static, so every instance of the
 * fragment shares them. Each load sets isLoading before its thread starts, and both callback paths
 * of every fetch clear it; getCountry2 checks this flag to refuse overlapping requests.
 */
package com.c19.diradio;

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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.c19.diradio.serialize.Country;
import com.c19.diradio.serialize.Location;
import com.c19.diradio.serialize.Propinsi;
import com.c19.diradio.serialize.Station;
import com.c19.ui.widget.TextView;
import com.c19.util.BasicAsyncCallback;
import com.c19.util.CacheEngine;

/**
 * Most state lives in static fields, so creating another instance does not reset mode, the loading
 * flag or the cached root view.
 */
public class FragmentLocation extends Fragment {

	/**
	 * Bundle key under which newInstance stores its text argument.
	 */
	private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";
    private static final String className="[FragmentLocation]";
    public static  boolean bolehLoadMore = false;
    public static  int currentPageTab1 = 0;
    /**
     * True while a request is in flight; getCountry2 returns at once while it is set.
     */
    public static boolean isLoading = false;
    /**
     * Title view shared statically; getDetailPropinsi and update rewrite it whenever the visible
     * list changes.
     */
    public static TextView mFrameTitle;
    /**
     * True while the station list is shown; onBackButton acts only when it is set.
     */
    public static boolean backVisible = false;
    /**
     * Province whose stations were last requested; update uses its name for the title in mode 1.
     */
    public static Propinsi currPropinsi = null;
    /**
     * Page number sent with every station-detail request; nothing in this class changes it.
     */
    public static  int currentPageTab2 = 0;
	/**
	 * Set when the search item is picked and reset whenever the menu is rebuilt.
	 */
	private boolean mSearchCheck;
    /**
     * 0 shows the location list and 1 shows the station list; update switches views on this value,
     * not on the message code.
     */
    public static int mode = 0;
    /**
     * Screen to return to from the station list; every setter here stores 0, so onBackButton
     * always reloads provinces.
     */
    public static int prevMode = 0;
    /**
     * Cached: once this instance has set it, onCreateView returns it, so inflation, cache
     * clearing and the first fetch run only once per instance.
     */
    public static View rootView = null;

    /**
     * Country whose stations getDetailCountry2 fetches; it must be set before that call.
     */
    public  static int CurrentCountryID;
    FrameLayout footer;
    public static SwipeRefreshLayout swipeContainer;
    /**
     * Cleared at the start of refreshList.
     */
    public static boolean pullRefreshDone = false;

    RecyclerView mRecyclerView;
    /**
     * mAdapter shows CacheEngine.locationList, so refilling that list and notifying mAdapter is
     * how the location screen changes.
     */
    RecyclerView.Adapter mAdapter, mAdapterCountry;
    RecyclerView mRecyclerViewDetail;
    /**
     * theAdapterDetail shows CacheEngine.stationPropinsiList.
     */
    RecyclerView.Adapter theAdapterDetail, theAdapterDetailCountry;
    LinearLayoutManager mLayoutManager;
    LinearLayoutManager mLayoutManagerSec;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the fragment; fetch
     * callbacks post their adapter notifications through it.
     */
    protected Handler handler = new Handler();

    /**
     * Creates a separate fragment with the text in its arguments; being an instance method, it
     * needs an existing FragmentLocation to be called on.
     */
    public FragmentLocation newInstance(String text) {

		FragmentLocation mFragment = new FragmentLocation();
		Bundle mBundle = new Bundle();
        MainActivity.mlog .i(className, "FRAME LOCATION bikin baru ");
		mBundle.putString(TEXT_FRAGMENT, text);
		mFragment.setArguments(mBundle);


		return mFragment;
	}

    /**
     * Turns a queued code into a call to update; because sendMessage only queues, update runs
     * after the sender returns, on the looper of the thread that created this handler.
     */
    private final Handler m_handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            MainActivity.mlog.i(className, "retrieve message=" + msg);
            update(msg.what);
        }

    };

    /**
     * Pull-to-refresh path: in mode 0 it resets the page, empties the cached lists and refetches
     * provinces; in mode 1 it only redraws the station list from what is cached. Code 10 matches
     * no case in update, so that message only logs.
     */
    public void refreshList(){
        pullRefreshDone = false;
        updateHandler(10);
        if(mode == 0) {
            currentPageTab1 = 0;
            CacheEngine.propinsiList.clear();
            CacheEngine.locationList.clear();
            getPropinsi();
        }else{
            updateHandler(0);
        }

    }

    /**
     * Redraws whichever list mode selects, without fetching anything.
     */
    public  void needUpdate(){
        updateHandler(0);
    }


    /**
     * Every state change reaches the views through this queue: code 0 redraws, code 1 shows the
     * error toast.
     */
    private void updateHandler(int flag){
        Message mesg = m_handler.obtainMessage(flag);
        MainActivity.mlog.i(className, "sending message=" + mesg);
        m_handler.sendMessage(mesg);
    }

	/**
	 * On the first build this inflates the layout, empties the three cached lists, wires both
	 * RecyclerViews to their adapters and starts a province fetch if online; later calls on the
	 * same instance return the cached view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        // mRecyclerView is an instance field, so a new instance sees null here and rebuilds even
        // though rootView is static.
        if(rootView != null && mRecyclerView != null){
            return  rootView;
        }

        MainActivity.mlog.i("masuk create view location", "OK");
        rootView = inflater.inflate(R.layout.fragment_propinsi, container, false);
        mFrameTitle = (TextView)rootView.findViewById(R.id.frameTitle);
        mFrameTitle.setText(getResources().getString(R.string.locationMenu));
        // Clearing here makes the first fetch start from empty lists even if another screen filled
        // them.
        CacheEngine.propinsiList.clear();
        CacheEngine.stationPropinsiList.clear();
        CacheEngine.locationList.clear();

        footer = (FrameLayout) rootView.findViewById(R.id.framefooter);
        backVisible = false;

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_propview);
        mRecyclerView.setHasFixedSize(true);
        registerForContextMenu(mRecyclerView);

        mRecyclerViewDetail = (RecyclerView) rootView.findViewById(R.id.recycler_propdetail_view);
        mRecyclerViewDetail.setHasFixedSize(true);

        // Each RecyclerView needs its own layout manager; the scroll listener reads positions from
        // mLayoutManager.
        mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        mLayoutManagerSec = new LinearLayoutManager(getActivity().getApplicationContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerViewDetail.setLayoutManager(mLayoutManagerSec);
        mAdapter = new PropinsiAdapter(getActivity(), CacheEngine.locationList);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView v, int dx, int dy)
            {
                super.onScrolled(v, dx, dy);
                // With 20 items, total is 20 and the end counts as reached when lastVisibleItem is
                // 19.
                int total = mLayoutManager.getItemCount();
                mLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                // End of list reached; paging is not triggered here
                if(!isLoading  && total > 0) {

                    if( (total-1) == lastVisibleItem)
                    {
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);

            }
        });

        // The adapter is built while holding the station list as lock, the same lock update takes
        // before notifying it.
        synchronized (CacheEngine.stationPropinsiList) {
            theAdapterDetail = new PropinsiDetailAdapter(MainActivity.mThis, CacheEngine.stationPropinsiList);
            mRecyclerViewDetail.setAdapter(theAdapterDetail);
        }
        // Without a connection only a dialog is shown, and the lists stay empty until refreshList
        // or a menu action fetches.
        if(MainActivity.mThis.checkInternetConnection()){
            getPropinsi();
        }else{
            MainActivity.mThis.setDialogInfo(MainActivity.mThis, "Offline", "No internet connection.");
        }


        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
		setHasOptionsMenu(true);
        MainActivity.mThis.goTracker(className);
	}

    @Override
    public void onResume(){
        super.onResume();
        MainActivity.mThis.applyTheme();
    }

	/**
	 * Colours the search field white by default, or with the theme text colour when a theme with
	 * an id above 0 is cached; Color.parseColor throws on a colour string it cannot parse.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu, menu);
		// Added in code with the id that onOptionsItemSelected switches on to show countries.
		menu.add(Menu.NONE, R.id.menu_country, Menu.NONE, "Countries");

		MenuItem menuItem = menu.findItem(R.id.menu_search);
        menuItem.setVisible(true);

		SearchView searchView = (SearchView) menuItem.getActionView();
		searchView.setQueryHint(getString(R.string.search));

        EditText ed = (EditText) searchView.findViewById(R.id.search_src_text);
        ed.setHintTextColor(MainActivity.mThis.getResources().getColor(R.color.nliveo_white));
        ed.setTextColor(MainActivity.mThis.getResources().getColor(R.color.nliveo_white));

        if(CacheEngine.mTheme != null && CacheEngine.mTheme.getId() > 0){
            Drawable icMenu = menuItem.getIcon();
            icMenu.setColorFilter(Color.parseColor(CacheEngine.mTheme.getTextColor()) , PorterDuff.Mode.SRC_ATOP);
            ed.setHintTextColor(Color.parseColor(CacheEngine.mTheme.getTextColor()));
            ed.setTextColor(Color.parseColor(CacheEngine.mTheme.getTextColor()));
        }
		searchView.setOnQueryTextListener(onQuerySearchView);
		mSearchCheck = false;
	}

	/**
	 * Returns true for every item, so the selection always counts as handled here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

        case R.id.menu_search:
            mSearchCheck = true;
            break;

        case R.id.menu_country:
            getCountry2();
            break;

        default:
            break;
		}

        return true;
	}

    private void goToPlayStore(){
        Uri marketUri = Uri.parse(GlobalParameter.PLAYSTORE);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        startActivity(marketIntent);
    }

	/**
	 * Submitting a query hands it to the search screen; returning false lets SearchView also carry
	 * out its default submit action.
	 */
	private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {

		@Override
		public boolean onQueryTextSubmit(String query) {
			goSearch(query);
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			if (mSearchCheck) {
			}
			return false;
		}
	};

    /**
     * Sets FragmentSearch's static query and update flag before MainActivity switches screens, so
     * the search screen can read them.
     */
    public void goSearch(String text){
        FragmentSearch.textToSearch = text;
        FragmentSearch.needUpdate =true;
        MainActivity.mThis.goSearch(text);
    }

    /**
     * Only mode 0 reloads; because getPropinsi clears and refills the whole list, this refetches
     * every province rather than appending a page.
     */
    public void loadMore(){
        isLoading = true;
        if(mode == 0){
            getPropinsi();
        }
    }

    /**
     * Switches to the province list, shows a cancelable progress dialog and asks Core on a new
     * thread; on success locationList is rebuilt from the provinces and a redraw is queued, on
     * failure code 1 brings up the error toast.
     */
    public  void  getPropinsi(){
        mode =0;
        isLoading = true;
        prevMode = 0;
        // ProgressDialog.show creates and shows a dialog here, so the caller must be on the UI
        // thread.
        final ProgressDialog loading = ProgressDialog.show(MainActivity.mThis, "Please wait", "Loading please wait..", true);
        loading.setCancelable(true);
        Thread t = new Thread(new Runnable(){
            @Override
            public void run() {
                Core.getInstance().getPropinsi(new BasicAsyncCallback() {
                    @Override
                    public void onException(Exception e, Object data) {
                        e.printStackTrace();
                        loading.dismiss();
                        isLoading = false;
                        updateHandler(1);
                    }

                    @Override
                    public void onComplete(Object[] resp, Object state) {
                        Propinsi[] provinces = (Propinsi[]) resp;
                        // Core gives null for a list without provinces.
                        if (provinces == null) provinces = new Propinsi[0];
                        loading.dismiss();
                        isLoading = false;
                        // Clearing before adding replaces whatever list was shown, a country list
                        // included.
                        CacheEngine.locationList.clear();
                        for(int i=0; i < provinces.length; i++){
                            Location l = new Location(provinces[i].getId_propinsi(), provinces[i].getName(), provinces[i].getJumlah());
                            CacheEngine.locationList.add(l);
                            // One notification is posted per province, so with 34 provinces the
                            // adapter is told 34 times before the final redraw.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter.notifyDataSetChanged();
                                    mAdapter.notifyItemInserted(CacheEngine.locationList.size());
                                }
                            });

                        }

                        // Code 0 in mode 0 makes the location list visible and resets the title.
                        updateHandler(0);
                    }

                });
            }

        });
        t.start();
    }

    /**
     * Shows the country list: if countries were fetched before, it copies them from
     * CacheEngine.countryList without a network call; otherwise it fetches them and stores them in
     * both lists.
     */
    public  void  getCountry2(){
        MainActivity.mlog.i(className, "get country "+isLoading+" "+CacheEngine.countryList.size());
        if(isLoading)
            return ;
        mode =0;
        prevMode = 0;
        isLoading = true;
        // With 5 cached countries, locationList becomes exactly those 5 and a redraw is queued at
        // once, with no dialog.
        if(CacheEngine.countryList.size() > 0){
            CacheEngine.locationList.clear();
            isLoading = false;
            CacheEngine.locationList.addAll(CacheEngine.countryList);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                    mAdapter.notifyItemInserted(CacheEngine.locationList.size());
                }
            });
            isLoading = false;
            updateHandler(0);
        }else {
            // This path starts only when countryList is empty, so after success that list holds
            // this response and later calls reuse it.
            final ProgressDialog loading = ProgressDialog.show(MainActivity.mThis, "Please wait", "Loading please wait..", true);
            loading.setCancelable(true);
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    Core.getInstance().getCountries(new BasicAsyncCallback() {
                        @Override
                        public void onException(Exception e, Object data) {
                            e.printStackTrace();
                            loading.dismiss();
                            // Failure sends no message, so no toast appears and the current list
                            // stays on screen.
                            isLoading = false;
                        }

                        @Override
                        public void onComplete(Object[] resp, Object state) {
                            Country[] countries = (Country[]) resp;
                            // Core gives null for a list without countries.
                            if (countries == null) countries = new Country[0];
                            loading.dismiss();
                            isLoading = false;
                            MainActivity.mlog.i("[FragmentLocation]", "Total country " + countries.length);
                            CacheEngine.locationList.clear();
                            for (int i = 0; i < countries.length; i++) {
                                Location l = new Location(countries[i].getId_countries(), countries[i].getName(), countries[i].getJumlah());
                                CacheEngine.locationList.add(l);
                                CacheEngine.countryList.add(l);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAdapter.notifyDataSetChanged();
                                        mAdapter.notifyItemInserted(CacheEngine.locationList.size());
                                    }
                                });

                            }
                            updateHandler(0);
                        }

                    });
                }

            });
            t.start();
        }
    }

    /**
     * Leaves the station list by clearing it and refetching provinces; does nothing while the
     * location list is shown.
     */
    public void onBackButton(){
        MainActivity.mlog.i("[FragmentLocation]", "BACK "+backVisible+" prevMode "+prevMode);
        if(backVisible){
            CacheEngine.stationPropinsiList.clear();
            if(prevMode ==0){
                getPropinsi();
            }

        }

    }

    /**
     * Switches to station mode for one province: stores it for the title, then fetches its
     * stations for page currentPageTab2 and appends them to stationPropinsiList.
     */
    public void getDetailPropinsi(final Propinsi prop){
        mode = 1;
        currPropinsi = prop;
        prevMode = 0;
        isLoading = true;
        final ProgressDialog loading = ProgressDialog.show(MainActivity.mThis, "Please wait", "Loading please wait..", true);
        loading.setCancelable(true);
        // Set right away so the title changes before the stations arrive; update sets it again
        // from currPropinsi.
        mFrameTitle.setText("Wilayah "+prop.getName());
        Thread t = new Thread(new Runnable(){
            @Override
            public void run() {
                Core.getInstance().getDetailPropinsi(prop.getId_propinsi(), currentPageTab2, new BasicAsyncCallback() {
                    @Override
                    public void onException(Exception e, Object data) {
                        e.printStackTrace();
                        loading.dismiss();
                        isLoading = false;
                    }

                    @Override
                    public void onComplete(Object[] resp, Object state) {
                        Station[] stations = (Station[]) resp;
                        // Core gives null for a place without stations.
                        if (stations == null) stations = new Station[0];
                        loading.dismiss();
                        isLoading = false;
                        // The list is not cleared here; onBackButton empties it before the
                        // location list returns.
                        for(int i=0; i <stations.length; i++){
                            CacheEngine.stationPropinsiList.add(stations[i]);
                        }
                        updateHandler(0);
                    }

                });
            }

        });
        t.start();
    }

    /**
     * Works like getDetailPropinsi but for CurrentCountryID; it leaves currPropinsi and the title
     * as they were.
     */
    public void  getDetailCountry2(){
        mode =1;
        prevMode = 0;
        isLoading = true;
        final ProgressDialog loading = ProgressDialog.show(MainActivity.mThis, "Please wait", "Loading please wait..", true);
        loading.setCancelable(true);
        Thread t = new Thread(new Runnable(){
            @Override
            public void run() {
                Core.getInstance().getDetailCountries(CurrentCountryID, currentPageTab2, new BasicAsyncCallback() {
                    @Override
                    public void onException(Exception e, Object data) {
                        e.printStackTrace();
                        loading.dismiss();
                        isLoading = false;
                    }

                    @Override
                    public void onComplete(Object[] resp, Object state) {
                        Station[] stations = (Station[]) resp;
                        // Core gives null for a place without stations.
                        if (stations == null) stations = new Station[0];
                        loading.dismiss();
                        isLoading = false;
                        for(int i=0; i < stations.length; i++){
                            CacheEngine.stationPropinsiList.add(stations[i]);
                        }

                        updateHandler(0);
                        backVisible = true;
                    }

                });
            }

        });
        t.start();
    }

    /**
     * Runs view changes on the UI thread. Code 0 shows whichever list mode names, hides the other
     * list and the footer, and notifies that list's adapter under the list's own lock; code 1
     * shows a toast; other codes do nothing.
     */
    private void update(final int code) {
        MainActivity.mlog.i(className, "update");

        MainActivity.mThis.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (code) {

                    case 0:
                        if(mode ==0) {
                            footer.setVisibility(View.GONE);
                            mFrameTitle.setText(getResources().getString(R.string.locationMenu));
                            backVisible = false;
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mRecyclerViewDetail.setVisibility(View.GONE);

                            // Taking the list as lock pairs with the synchronized block around
                            // adapter creation; an exception from notifyDataSetChanged is printed
                            // rather than thrown.
                            synchronized (CacheEngine.locationList) {
                                if (mAdapter != null) {
                                    MainActivity.mlog.i("[FragmentLocation]", "updating List");
                                    try {
                                        mAdapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    MainActivity.mlog.i("[FragmentLocation]", "update List DONE");
                                }
                            }
                        }
                        // Checked after the mode 0 branch rather than as an else; both read the
                        // static mode, which nothing in that branch changes.
                        if(mode == 1){
                            if(currPropinsi != null) {
                                mFrameTitle.setText("Wilayah " + currPropinsi.getName());
                            }
                            backVisible = true;
                            footer.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.GONE);
                            mRecyclerViewDetail.setVisibility(View.VISIBLE);

                            synchronized (CacheEngine.stationPropinsiList) {
                                if (theAdapterDetail != null) {
                                    MainActivity.mlog.i("[FragmentLocation]", "updating List");
                                    try {
                                        theAdapterDetail.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    MainActivity.mlog.i("[FragmentLocation]", "update List DONE");
                                }
                            }
                        }

                        break;

                    // Only getPropinsi's failure path sends this code, so the text names the
                    // province list.
                    case 1:
                        Toast.makeText(MainActivity.mThis,
                               "Error loading propinsi list", Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        });

    }

}
