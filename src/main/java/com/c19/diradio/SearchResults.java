/*
 * Shows paged station search results in a list. A query, held in the static textToSearch, is
 * fetched one page at a time on a background thread through Core, and each answer's stations are
 * appended to the shared CacheEngine.searchList that the adapter displays. Create, scroll-to-end
 * and query submit start a load only when the static isLoading flag is clear, so one load runs at
 * a time. Results reach the UI by runnables posted to handler and by codes sent to m_handler,
 * which update turns into adapter refreshes or a toast. Scrolling far enough down shows a floating
 * button that jumps back to the top.
 */
package com.c19.diradio;

import android.animation.PropertyValuesHolder;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.c19.diradio.serialize.Station;
import com.c19.ui.FloatingActionButtonFragment;
import com.c19.ui.FloatingActionMenu;
import com.c19.ui.SubActionButton;
import com.c19.ui.parallax.BaseActivity;
import com.c19.util.BasicAsyncCallback;
import com.c19.util.CacheEngine;

public class SearchResults extends BaseActivity implements PopupCallbacks
{

    private static final String className = "[SearchResult]";
    private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";

    /**
     * Reference to this activity, used where an inner class needs the activity itself, as in the
     * toast and the home button handler.
     */
    private SearchResults mSearchResult;

    RecyclerView.Adapter mAdapter;
    LinearLayoutManager mLayoutManager;
    RecyclerView mRecyclerView;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it from
     * the search callback run there.
     */
    protected Handler handler = new Handler();
    /**
     * Passes each message's code to update: 0 after results are appended, 10 after a refresh has
     * emptied the list, 212 when the first page came back null.
     */
    private final Handler m_handler = new Handler() {
        public void handleMessage(Message responseMessage) {
            MainActivity.mlog.i(className, "retrieve message=" + responseMessage);
            update(responseMessage.what);
        }
    };

    /**
     * These static views are shared by all instances and reassigned by each call to updateUI or
     * createFloatingMenu.
     */
    public static SwipeRefreshLayout swipeContainer;

    public static FloatingActionButtonFragment rightLowerButton;
    public static FloatingActionMenu rightLowerMenu;
    public static ImageView iconTop;


    private long mStartLoadingTime = -1;

    /**
     * Set when the search menu item is selected and cleared each time the options menu is created.
     */
    private boolean mSearchCheck;

    /**
     * Query for every fetch; getBySearch compares the query it was called with against this to
     * drop stale answers.
     */
    public static String textToSearch;

	public static boolean isBack               = false;

    /**
     * Set by goSearch and cleared at the end of every onResume.
     */
    public static boolean needUpdate           = false;
    /**
     * Lets update stop the pull-to-refresh indicator once per refresh; refreshList clears it
     * before fetching.
     */
    public static boolean pullRefreshDone      = false;
    public static ProgressDialog progressDialog;

    /**
     * True after a non-empty page, false after an empty one.
     */
    public static boolean bolehLoadMore        = false;
    /**
     * Next page to request: 0 for a new query or refresh, incremented after each non-empty page,
     * set to -1 after an empty page.
     */
    public static int  currentPageTab1         = 0;
    public static boolean isLoading            = false;
    /**
     * True while item 0 or 1 is the first visible, as set by the scroll listener.
     */
    public static boolean bolehPull            = false;
    public static boolean isNeedFloatIcon      = false;
    public static boolean firstTime            = true;

    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false lets the SearchView go on with its default submit handling.
            goSearch(query);
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if(mSearchCheck){

            }
            return false;
        }
    };

    /**
     * A null rightLowerButton means createFloatingMenu has not run yet, and iconTop is created in
     * that same call.
     */
    public void hideFloatingMenu() {
        if (rightLowerButton != null) {
            rightLowerButton.setVisibility(View.INVISIBLE);
            iconTop.setVisibility(View.INVISIBLE);
        }
    }

    public void showFloatingMenu() {
        if (rightLowerButton != null) {
            rightLowerButton.setVisibility(View.VISIBLE);
            iconTop.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.fragment_popular);

        mSearchResult = this;

        MainActivity.mlog.i("masuk search","OK UK");
        // isBack is static: the home button sets it and opening the screen from the drawer clears
        // it. While it stays true, every new instance of this screen finishes at once.
        if (isBack) {
            finish();
        } else {
            // Each fresh screen starts from page 0 of the current static query.
            currentPageTab1 = 0;
            updateUI();
            if (!isLoading) {
                isLoading = true;
                getBySearch(textToSearch);
            }
        }
    }

    /**
     * Binds the list views, attaches a new adapter over the shared result list, builds the
     * floating menu and installs the scroll listener. It runs from onCreate and from onResume, so
     * each call replaces the adapter and listeners.
     */
    public void updateUI() {

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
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

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Emptied before the adapter wraps this same list, so the screen starts blank and later
        // appends show up after a notify.
        CacheEngine.searchList.clear();
        mAdapter = new PopularAdapter(this, CacheEngine.searchList, this);
        mRecyclerView.setAdapter(mAdapter);

        createFloatingMenu();
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy){
                super.onScrolled(recyclerView, dx, dy);
                int total= mLayoutManager.getItemCount();
                int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

                //make pull to refresh able
                if (2>firstVisibleItem) {
                    bolehPull = true;
                } else {
                    bolehPull = false;
                }

                //appearing floating menu
                if (20<=firstVisibleItem) {
                    isNeedFloatIcon = true;
                    showFloatingMenu();
                } else {
                    isNeedFloatIcon = false;
                    hideFloatingMenu();
                }

                //auto load more
                if (!isLoading) {
                    // With 30 items, showing index 29 asks for the next page; the total > 0 check
                    // keeps an empty list from matching, where both sides would be -1.
                    if ((total > 0) && ((total - 1) == lastVisibleItem)) {
                        loadMore();
                    }
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState){
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainActivity.mlog.i(className, "Resume needUpdate " + needUpdate);
        // Reapplies the main activity's theme each time this screen comes back.
        MainActivity.mThis.applyTheme();

        if (needUpdate && !firstTime) {
            firstTime = false;
            updateUI();
            if (!isLoading) {
                isLoading = true;
                CacheEngine.searchList.clear();
            	currentPageTab1 = 0;
                getBySearch(textToSearch);
            }
        }

        // Cleared on every resume, whether or not the block above ran.
        needUpdate = false;
    }

    /**
     * Pull-to-refresh handler: restarts from page 0 of the current query, and message 10 tells the
     * adapter the list was emptied before the fetch begins.
     */
    public void refreshList() {
            currentPageTab1 = 0;
            CacheEngine.searchList.clear();
            pullRefreshDone = false;
        updateHandler(10);

        getBySearch(textToSearch);
    }

    /**
     * Runs the work for a code on the UI thread. Code 0 stops the refresh indicator once, notifies
     * the adapter and clears isLoading; 10 only notifies; 212 shows a toast. Any other code does
     * nothing.
     */
    private void update(int code) {
        MainActivity.mlog.i(className, "update");
        runOnUiThread(new Runnable() {
            public void run() {
                switch (code) {
                    case 0:
                        if (pullRefreshDone != true) {
                            pullRefreshDone = true;
                            swipeContainer.setRefreshing(false); // hide the pull-to-refresh indicator
                        }

                        synchronized (CacheEngine.searchList) {

                            if (mAdapter != null) {
                                MainActivity.mlog.i(className, "updating List");
                                try {
                                    mAdapter.notifyDataSetChanged();
                                    // isLoading is cleared here only if the notify did not throw.
                                    isLoading = false;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                MainActivity.mlog.i(className, "update List DONE");
                            }
                        }
                        break;
                    	
                    case 10:
                        mAdapter.notifyDataSetChanged();
                        break;
                        
                    case 212:
                    	Toast.makeText(mSearchResult, "No Data Found", Toast.LENGTH_SHORT).show();
                    	break;
                }

            }


        });
    }


    /**
     * Queues the code to m_handler, whose handleMessage hands it to update.
     */
    private void updateHandler(int flag) {
        final Message responseMessage = m_handler.obtainMessage(flag);
        MainActivity.mlog.i(className, "sending message=" + responseMessage);
        m_handler.sendMessage(responseMessage);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                MainActivity.mlog.i(className, "Button Back click");
                isBack = true;
                mSearchResult.finish();
                return true;

            case R.id.menu_search:
                mSearchCheck = true;
                return true;
        }

        // Every menu item, handled or not, is reported as consumed.
        return true;
    }

    /**
     * Asks for the next page only when no load is running; the page number is whatever the last
     * answer left in currentPageTab1.
     */
    public void loadMore() {
        if (!isLoading) {
            isLoading = true;
            getBySearch(textToSearch);
        }
    }

    /**
     * Builds a new dialog on every call and replaces the static reference with it.
     */
    public void showProgress(String message) {
        progressDialog = null;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.TransparentProgressDialog);
        }
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);

        progressDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        menuItem.setVisible(true);
        SearchView searchView = (SearchView) menuItem.getActionView();

        searchView.setQueryHint(getString(R.string.search));

        EditText ed = (EditText) searchView.findViewById(R.id.search_src_text);
        ed.setHintTextColor(MainActivity.mThis.getResources().getColor(R.color.nliveo_white));
        ed.setTextColor(MainActivity.mThis.getResources().getColor(R.color.nliveo_white));

        if (CacheEngine.mTheme != null) {
            if (CacheEngine.mTheme.getId() > 0) {
                Drawable icMenu = menuItem.getIcon();
                icMenu.setColorFilter(Color.parseColor(CacheEngine.mTheme.getTextColor()), PorterDuff.Mode.SRC_ATOP);
                ed.setHintTextColor(Color.parseColor(CacheEngine.mTheme.getTextColor()));
                ed.setTextColor(Color.parseColor(CacheEngine.mTheme.getTextColor()));
            }
        }

        searchView.setOnQueryTextListener(onQuerySearchView);
        mSearchCheck = false;

        return true;
    }

    /**
     * Hands the address in GlobalParameter.PLAYSTORE to whichever app handles ACTION_VIEW for it.
     */
    private void goToPlayStore() {
        Uri marketUri = Uri.parse(GlobalParameter.PLAYSTORE);
        startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
    }

    /**
     * Runs on query submit. It stores the query in the static textToSearch, resets to page 0 and
     * empties the list. If a load is already running, the new query is asked for when that load's
     * answer comes back.
     */
    public void goSearch(String query) {
        textToSearch = query;
        needUpdate = true;

        currentPageTab1 = 0;
        CacheEngine.searchList.clear();
        mAdapter.notifyDataSetChanged();

        if (!isLoading) {
            isLoading = true;
            getBySearch(textToSearch);
        }
    }

    /**
     * Fetches page currentPageTab1 of the results for searchText on a new thread, and the callback
     * appends the stations to CacheEngine.searchList. Only page 0 shows the progress dialog. Both
     * callbacks clear isLoading. An answer for a query that has since changed is dropped and the
     * current query is asked for.
     */
    public void getBySearch(String searchText) {

        // Only the first page blocks the screen with a dialog; later pages load behind the list.
        if (currentPageTab1 == 0) {
            showProgress("Please Wait ...");
        }

        Thread t = new Thread(new Runnable() {
            public void run() {

                Core.getInstance()
                        .getBySearch(currentPageTab1, searchText, new BasicAsyncCallback() {
                            @Override
                            public void onComplete(Object[] resp, Object state) {
                                MainActivity.mlog.i(className, "Get Search complete ");
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                // searchText is the query this request was made for. If goSearch
                                // changed textToSearch in the meantime, this answer is discarded
                                // and the new query is fetched from the page goSearch reset, while
                                // isLoading stays set.
                                if (!searchText.equals(textToSearch)) {
                                    getBySearch(textToSearch);
                                    return;
                                }
                                isLoading = false;

                                Station[] stations = (Station[])resp;
                                // A null answer shows the no-data toast only on the first page;
                                // isLoading has already been cleared above.
                                if (stations == null) {
                                	if (currentPageTab1 == 0) {
                                		updateHandler(212);
                                	}
                                	
                                } else {
                                	// Example: a page of 10 stations moves page 2 to 3, while a
                                	// page of 0 stations sets the page to -1 and stops further
                                	// paging.
                                	if (stations != null && stations.length == 0) {
                                        currentPageTab1 = -1;
                                        bolehLoadMore = false;
                                    } else {
                                        currentPageTab1++;
                                        bolehLoadMore = true;
                                    }

                                    for (int i = 0; i < stations.length; i++) {
                                        CacheEngine.searchList.add(stations[i]);

                                        // Each station posts its own notify to the main thread, so
                                        // the adapter is refreshed once per appended item.
                                        handler.post(new Runnable() {
                                            public void run() {
                                            	mAdapter.notifyDataSetChanged();
                                                mAdapter.notifyItemInserted(CacheEngine.searchList.size() - 1);
                                            }
                                        });

					MainActivity.mlog.i(className, "Detail Stations =" + stations[i].getCaption() + " " + stations[i].getGenre() + " " + stations[i].getImage_url());
                                    }

                                    // Code 0 then stops the refresh indicator and clears isLoading
                                    // again, this time on the UI thread.
                                    updateHandler(0);
                                }
                            }

                            @Override
                            public void onException(Exception e, Object state) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                // The same stale-query check as in onComplete applies to failures.
                                if (!searchText.equals(textToSearch)) {
                                    getBySearch(textToSearch);
                                    return;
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
    
    /**
     * Builds the floating button, its attached menu and iconTop, all hidden at first; tapping the
     * button scrolls the list to position 0.
     */
    public void createFloatingMenu() {
        final ImageView fabIconNew = new ImageView(this);
        fabIconNew.setImageDrawable(getResources().getDrawable(R.drawable.ic_top_floating));

        rightLowerButton = new FloatingActionButtonFragment.Builder(this)
                .setContentView(fabIconNew)
                .build();

        new SubActionButton.Builder(this);

        View.OnClickListener goTopClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerView.scrollToPosition(0);

                MainActivity.mlog.i(className, "SCROLL TO POS");
            }
        };

        iconTop = new ImageView(this);
        iconTop.setClickable(true);
        iconTop.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_floating));

        rightLowerMenu = new FloatingActionMenu.Builder(this).attachTo(rightLowerButton).build();
        fabIconNew.setOnClickListener(goTopClickListener);
        hideFloatingMenu();
        rightLowerMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {

            @Override
            public void onMenuOpened(FloatingActionMenu menu) {
                // The rotation is set directly: 0 when the menu opens and 45 when it closes.
                fabIconNew.setRotation(0);
                PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 45);
            }

            @Override
            public void onMenuClosed(FloatingActionMenu menu) {
                fabIconNew.setRotation(45);
                PropertyValuesHolder pvhR1 = PropertyValuesHolder.ofFloat(View.ROTATION, 0);
            }
        });
    }

    @Override
    public void goAction() {
        GlobalParameter.clickResult = true;
        finish();
    }
}
