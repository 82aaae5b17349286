/*
 * Shows a paged list of popular stations in a pull-to-refresh RecyclerView backed by the shared
 * CacheEngine.stationList, which PopularAdapter reads directly. refreshList resets the page index
 * and the list, then getPopular fetches a page on a background thread through Core. The fetch
 * callback appends the stations, advances the page index and sends message 0 through m_handler, so
 * update stops the spinner, refreshes the adapter and lets onAdsLoaded insert a native ad.
 * Scrolling to the last row calls loadMore for the next page, and scrolling past row 20 reveals a
 * back-to-top button. Paging flags, the adapter and the cached view are static, so every instance
 * shares them.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.c19.diradio.serialize.Station;
import com.c19.ui.FloatingActionMenu;
import com.c19.ui.material.FloatingActionButton;
import com.c19.ui.widget.TextView;
import com.c19.util.BasicAsyncCallback;
import com.c19.util.CacheEngine;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

public class FragmentPopular extends Fragment implements NativeAdsManager.Listener, AdListener,PopupCallbacks {
    /**
     * Tag put in front of every log line from this class.
     */
    private static final String className = "[FragmentPopular]";

    /**
     * Bundle key under which newInstance stores its text argument.
     */
    private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";
    /**
     * A single static dialog: showProgress replaces it and the fetch callbacks dismiss it.
     */
    public static  ProgressDialog progressDialog;
    public static FloatingActionButton rightLowerButton;
    public static FloatingActionMenu rightLowerMenu;

    public static ImageView iconTop;
    public static TextView mFrameTitle;

    public static SwipeRefreshLayout swipeContainer;
    public static NativeAdsManager listNativeAdsManager;
    /**
     * False from refreshList until the first message 0 is handled, so the swipe spinner is stopped
     * only once per refresh.
     */
    public static boolean pullRefreshDone=false;
    /**
     * True after a non-empty page arrives and false after an empty one; the scroll listener loads
     * more only while it is true.
     */
    public static boolean bolehLoadMore = false;
    /**
     * Index of the next page to request. It is 0 after refreshList or newInstance, goes up by one
     * for each non-empty page, and becomes -1 once an empty page ends paging.
     */
    public static int currentPageTab1=0;
    /**
     * Set by loadMore and cleared when a fetch completes or fails, so scrolling starts only one
     * page request at a time.
     */
    public static boolean isLoading=false;
    /**
     * True while the first visible row is 0 or 1.
     */
    public static boolean bolehPull = false;
    /**
     * Tracks whether the back-to-top button is shown, which is while row 20 or a later row is the
     * first visible one.
     */
    public static boolean isNeedFloatIcon =false;
    /**
     * Cached view. Once this instance has set it, onCreateView returns it unchanged, so the ad
     * manager, adapter and listeners are built only once per instance.
     */
    public static  View rootView=null;
    private boolean mSearchCheck;
    private long mStartLoadingTime=-1;
    LinearLayoutManager mLayoutManager;
    RecyclerView mRecyclerView;
    static PopularAdapter mAdapter;
    /**
     * Counts calls to onAdsLoaded since the view was last created; onAdsLoaded uses it to decide
     * which calls insert a native ad.
     */
    private int counterNative = 0;
    /**
     * Created without a Looper, so posted tasks run on the looper of the thread that built this
     * fragment; the fetch thread uses it to notify the adapter.
     */
    protected Handler handler = new Handler();


    /**
     * Receives codes from updateHandler and passes them to update, so the fetch thread does not
     * refresh the adapter directly.
     */
    private final Handler m_handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            MainActivity.mlog.i(className, "retrieve message=" + msg);

            update(msg.what);
        }
    };

    /**
     * Applies a message code on the UI thread and does nothing when the fragment is detached. Code
     * 0 follows a completed fetch: it stops the spinner once per refresh, refreshes the adapter
     * under the list lock, clears isLoading and offers a native ad slot. Code 10 only refreshes
     * the adapter, as after refreshList clears the list. Other codes are ignored.
     */
    private void update(final int code) {
        MainActivity.mlog.i(className, "update");

        if( getActivity()!=null)

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (code) {

                        case 0:
                            if (pullRefreshDone != true) {
                                pullRefreshDone = true;
                                swipeContainer.setRefreshing(false);

                            }
                            // Holds the shared list's lock so the adapter refresh and the ad
                            // insertion see one state, against any code that also synchronizes on
                            // it.
                            synchronized (CacheEngine.stationList) {
                                if (mAdapter != null) {
                                    MainActivity.mlog.i(className, "updating List");
                                    try {
                                        mAdapter.notifyDataSetChanged();
                                        isLoading=false;
                                        // Each completed page gives onAdsLoaded one chance to add
                                        // an ad and advances counterNative.
                                        onAdsLoaded();
                                    }
                                    catch (Exception e){e.printStackTrace();}

                                    MainActivity.mlog.i(className, "update List DONE");
                                }
                            }
                            break;
                        case 10:


                            mAdapter.notifyDataSetChanged();


                            break;


                    }
                }
            });

    }
    /**
     * Wraps a code in a message on m_handler, which reaches update through handleMessage.
     */
    private void updateHandler(final int code) {
        Message msg = m_handler.obtainMessage(code);

        MainActivity.mlog.i(className, "sending message=" + msg);

        m_handler.sendMessage(msg);
    }


    /**
     * Builds a separate fragment that carries text under TEXT_FRAGMENT. It also resets the static
     * page index to 0, and that reset affects every instance.
     */
    public FragmentPopular newInstance(String text) {

        FragmentPopular mFragment = new FragmentPopular();
        Bundle mBundle = new Bundle();

        currentPageTab1=0;

        mBundle.putString(TEXT_FRAGMENT, text);

        mFragment.setArguments(mBundle);

        return mFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        // Needed for onCreateOptionsMenu to be called, which adds the search view.
        setHasOptionsMenu(true);
        // get tracker view with tracker
        MainActivity.mThis.goTracker(className);

    }

    public void hideFloatingMenu(){
        if (rightLowerButton!=null){
            rightLowerButton.setVisibility(View.INVISIBLE);}
    }

    public void onResume() {
        super.onResume();

        MainActivity.mThis.applyTheme();



    }

    public void showFloatingMenu(){
        if (rightLowerButton!=null){
            rightLowerButton.setVisibility(View.VISIBLE);}
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reset even when the cached view is returned, so the ad rhythm in onAdsLoaded starts over
        // on every view creation.
        counterNative = 0;

        // rootView is static but mRecyclerView belongs to this instance, so a new instance
        // rebuilds the view even when another instance left rootView set.
        if (rootView != null && mRecyclerView != null) {
            return rootView;
        }

        // Asks the manager for up to two native ads, with this fragment as the receiver of
        // onAdsLoaded and onAdError. Ads are requested only when the activity enables them.
        listNativeAdsManager=new NativeAdsManager(MainActivity.mThis,"YOUR_PLACEMENT_ID",2);

        listNativeAdsManager.setListener(this);
        if (MainActivity.enaAds()) {
            listNativeAdsManager.loadAds();
        }

        MainActivity.mlog.i("masuk popular", "OK UK");
        rootView = inflater.inflate(R.layout.fragment_popular, container, false);

        mFrameTitle = (TextView) rootView.findViewById(R.id.frameTitle);

        mFrameTitle.setText(getResources().getString(R.string.popularMenu));

        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new PopularAdapter(getActivity(), CacheEngine.stationList,this);
        mRecyclerView.setAdapter(mAdapter);
        // Starts the first page fetch as soon as the list exists.
        refreshList();

        createFloatingMenu();



        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView,int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int total   = mLayoutManager.getItemCount();
                int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

                // Example: with rows 0 to 5 on screen, firstVisibleItem is 0 and bolehPull becomes
                // true; once the first visible row is 2, it becomes false.
                if(2>firstVisibleItem){
                    bolehPull = true;
                }
                else{ bolehPull = false; }

                // The button appears once the first visible row index reaches 20, for example with
                // rows 20 to 26 on screen, and hides again below that.
                if( 20 <= firstVisibleItem){
                    isNeedFloatIcon = true;
                    showFloatingMenu();
                }else{
                    isNeedFloatIcon = false;
                    hideFloatingMenu();
                }
                // This loads the next page when the last row is visible, until an empty page ends
                // paging. isLoading blocks a second request until the current one completes.
                if( !isLoading && bolehLoadMore && total>0 &&  total-1 ==lastVisibleItem){
                    loadMore();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }});
        // Makes the cached view fill its parent.
        rootView.setLayoutParams (new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    /**
     * The page index and list are reset before getPopular reads currentPageTab1, so the fetch asks
     * for page 0 and shows the progress dialog. pullRefreshDone is cleared so that the next
     * completion stops the spinner.
     */
    public void refreshList() {
        currentPageTab1=0;
        CacheEngine.stationList.clear();
        mAdapter.notifyDataSetChanged();
        pullRefreshDone = false;
        updateHandler(10);
        getPopular();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);

        MenuItem item = menu.findItem(R.id.menu_search);
        item.setVisible(true);

        SearchView searchView = (SearchView)item.getActionView();
        searchView.setQueryHint(MainActivity.mThis.getString(R.string.search));
        EditText ed = (EditText)searchView.findViewById(R.id.search_src_text);
        ed.setHintTextColor(MainActivity.mThis.getResources().getColor(R.color.nliveo_white));
        ed.setTextColor(MainActivity.mThis.getResources().getColor(R.color.nliveo_white));

        // A theme with a positive id replaces the white search text and tints the search icon.
        // Color.parseColor throws IllegalArgumentException if the theme's text color is not a
        // valid color string.
        if (CacheEngine.mTheme!=null && CacheEngine.mTheme.getId()>0){

            Drawable icMenu=item.getIcon();
            icMenu.setColorFilter(Color.parseColor(CacheEngine.mTheme.getTextColor()), PorterDuff.Mode.SRC_ATOP);
            ed.setHintTextColor(Color.parseColor(CacheEngine.mTheme.getTextColor()));
            ed.setTextColor(Color.parseColor(CacheEngine.mTheme.getTextColor()));

        }


        searchView.setOnQueryTextListener(onQuerySearchView);
        mSearchCheck=false;
    }

    /**
     * Submitting a query opens the search screen, and returning false lets the SearchView also run
     * its default submit action. Text changes do nothing.
     */
    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener()
    {

        @Override
        public boolean onQueryTextSubmit(String query)
        {
            MainActivity.mlog.i(className,"GO SUBMIT SEARCH "+query);

            goSearch(query);

            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText)
        {
            if (mSearchCheck){
            }

            return false;
        }
    };

    /**
     * Records that the search item was chosen, and reports every item as handled by returning
     * true.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search:
                mSearchCheck=true;
                break;

        }


        return true;
    }
    /**
     * Go to app page on the Google Play.
     */

    private void goToPlayStore() {
        Uri marketUri = Uri.parse(GlobalParameter.PLAYSTORE);
        Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
        startActivity(intent);
    }

    /**
     * The search fragment's static query and flags are set before the activity switches screens,
     * so the search screen loads the new text when it is shown.
     */
    public void goSearch(String stext){
        MainActivity.mlog.i(className,"GO SEARCH "+stext);
        FragmentSearch.textToSearch=stext;
        FragmentSearch.needUpdate=true;
        FragmentSearch.isLoading=false;
        MainActivity.mThis.goSearch(stext);
    }

    /**
     * Sets isLoading before the thread starts, so further scroll events cannot start a second
     * request in the meantime.
     */
    public void loadMore(){
        isLoading = true;
        getPopular();
    }

    /**
     * Dismisses any dialog still showing before creating a new one, so the static field points at
     * the dialog on screen.
     */
    public void showProgress(String mText){

        if(progressDialog==null){progressDialog = new ProgressDialog(MainActivity.mThis,R.style.TransparentProgressDialog);}
        else{
            progressDialog.dismiss();
            progressDialog=null;
            progressDialog = new ProgressDialog(MainActivity.mThis,R.style.TransparentProgressDialog);
        }

        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(mText);
        progressDialog.show();
    }


    /**
     * Posts the adapter refresh to handler, so it can be called from a background thread.
     */
    public void updatePopular(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                mAdapter.notifyItemInserted(CacheEngine.stationList.size());
            }
        });
    }
    /**
     * Fetches the page at currentPageTab1 on a new thread. The dialog is shown only for page 0, so
     * the list stays visible while later pages load.
     */
    public void getPopular(){
        if (currentPageTab1==0) {
            showProgress("Please Wait ...");}
        Thread t = new Thread( new Runnable()
        {
            public void run()
            {
                // currentPageTab1 is read when the thread runs, not at the moment getPopular is
                // called.
                Core.getInstance().getPopular(currentPageTab1,new BasicAsyncCallback(){

                    @Override
                    public void onComplete(Object[] resp, Object state)
                    {
                        MainActivity.mlog.i(className,"Get Popular complete");
                        if(progressDialog!=null){
                            progressDialog.dismiss();
                        }
                        isLoading = false;
                        Station[] stations = (Station[])resp;
                        // Core gives null for a page without stations.
                        if (stations == null) stations = new Station[0];

                        // Example: pages 0 and 1 return stations, so the index moves to 2. Page 2
                        // returns none, so the index becomes -1 and loadMore is not triggered
                        // again until refreshList resets it to 0.
                        if(stations!=null && stations.length == 0 ){
                            currentPageTab1=-1;
                            bolehLoadMore = false;
                        }
                        else{
                            currentPageTab1++;
                            bolehLoadMore = true;
                        }


                        // Each station is appended to the shared list and gets its own posted
                        // adapter refresh, so a page of 10 stations posts 10 refreshes before
                        // message 0.
                        for(int i=0; i <stations.length;i++)
                        {
                            CacheEngine.stationList.add(stations[i]);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter.notifyDataSetChanged();
                                    mAdapter.notifyItemInserted(CacheEngine.stationList.size());
                                }
                            });
                            MainActivity.mlog.i(className,"Detail Stations ="+stations[i].getCaption()+" "+stations[i].getGenre()+" "+stations[i].getImage_url());
                        }

                        // Sent after all stations are added, so update sees the complete page.
                        updateHandler(0);

                    }

                    @Override
                    public void onException(Exception e, Object state)
                    {
                        if(progressDialog!=null){progressDialog.dismiss();}
                        // On failure the spinner is stopped directly. pullRefreshDone stays false
                        // and the next scroll may ask for the page again.
                        swipeContainer.setRefreshing(false);
                        isLoading = false;
                        e.printStackTrace();
                    }

                }
                );
            }
        }
        );

        t.start();

    }

    /**
     * Wires the back-to-top button. When the banner sits at the bottom, the button's layout gets
     * bottom padding of action_button_ymargin pixels.
     */
    public void createFloatingMenu() {

        rightLowerButton = (FloatingActionButton) rootView.findViewById(R.id.button_bt_float);
        LinearLayout floatbtlayout = (LinearLayout) rootView.findViewById(R.id.floatbtlayout);

        int ymargin = getResources().getDimensionPixelSize(R.dimen.action_button_ymargin);


        if (MainActivity.positionBanner.equals("bottom")){
            floatbtlayout.setPadding(0, 0, 0, ymargin);
        }
        View.OnClickListener goTopClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Jumps to the first row without animation.
                mRecyclerView.scrollToPosition(0);
                MainActivity.mlog.i(className, "SCROLL TO POS");


            }
        };
        rightLowerButton.setOnClickListener(goTopClickListener);


    }

    @Override
    public void goAction() {
        // From PopupCallbacks: opens the live screen through the activity.
        MainActivity.mThis.goLive();
    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onAdLoaded(Ad ad) {

    }

    @Override
    public void onAdClicked(Ad ad) {
        // Takes the next ad from the manager and listens to it, without adding it to the adapter.
        NativeAd nad =listNativeAdsManager.nextNativeAd();;
        nad.setAdListener(this);
    }

    @Override
    public void onAdsLoaded() {
        // Called by the ads manager when ads arrive and by update after each page. With FBNative =
        // 3, an ad is inserted when counterNative is 1, 4, 7 and so on, which is the second, fifth
        // and eighth call after view creation. Nothing happens, not even counting, when ads are
        // disabled or FBNative is not positive.
        if (MainActivity.enaAds()){
            if (MainActivity.FBNative>0) {
            if (counterNative % MainActivity.FBNative == 1) {
                NativeAd ad = listNativeAdsManager.nextNativeAd();
                ad.setAdListener(this);
                mAdapter.addNativeAd(ad);
            }
                counterNative++;
            }}
    }

    @Override
    public void onAdError(AdError adError) {

    }


}
