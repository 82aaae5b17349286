/*
 * Shows a grid of themes from the shared CacheEngine.themes list, fetches them page by page from
 * Core, and applies the one the user picks. onCreateView builds the grid and adapter and calls
 * refreshList, which asks for a redraw and calls getTheme when the cached theme is missing or
 * stale. getTheme runs Core's fetch on a new thread. Its callback fills the list, advances
 * currentPageTab1 and sends code 0 through m_handler to update, which redraws on the UI thread.
 * goAction marks the chosen index, saves it as the current theme and asks MainActivity to apply
 * it. Most state sits in static fields, so every instance shares the view, adapter, dialog and
 * page counter.
 */
package com.c19.diradio;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import com.c19.diradio.serialize.Theme;
import com.c19.ui.FloatingActionMenu;
import com.c19.ui.material.FloatingActionButton;
import com.c19.ui.widget.TextView;
import com.c19.util.BasicAsyncCallback;
import com.c19.util.CacheEngine;

public class FragmentTemplates extends Fragment implements PopupCallbacks {

    public static GridView mGridView;
    public static boolean pullRefreshDone = false;
    /**
     * True after a page that returned themes, false after an empty page.
     */
    public static boolean bolehLoadMore = false;
    /**
     * Next page to request. 0 is the first page, and -1 means a fetch returned no themes, after
     * which getTheme does nothing until refreshList or newInstance resets it.
     */
    public static int currentPageTab1 = 0;
    /**
     * Set by loadMore and cleared in the getTheme callback and in update code 0.
     */
    public static boolean isLoading = false;
    public static boolean bolehPull = false;
    public static boolean isNeedFloatIcon = false;
    private static final String className = "[FragmentTemplates]";
    private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";
    private long mStartLoadingTime = -1;
    public static com.c19.ui.widget.TextView mFrameTitle;
    public static TemplateAdapter mAdapter;
    public static View rootView = null;
    /**
     * Index into CacheEngine.themes that goAction marks as checked; the default -1 matches no
     * index.
     */
    public static int choose = -1;
    public static ImageView iconTop;
    public static FloatingActionButton rightLowerButton;
    public static FloatingActionMenu rightLowerMenu;
    /**
     * One dialog shared by all instances; showProgress replaces it and the getTheme callbacks
     * dismiss it.
     */
    public static ProgressDialog progressDialog;
    public static LinearLayoutManager mLayoutManager;
    /**
     * The theme last chosen in goAction; it keeps its value when choose matches no index.
     */
    public static Theme currentTheme;
    private int counterNative = 0;
    private boolean mSearchCheck;

    /**
     * @param text text stored in the fragment arguments
     * @return A new instance of FragmentTemplates.
     */
    public FragmentTemplates newInstance(String text) {
        // Because currentPageTab1 is static, this resets the page counter that every instance
        // shares, not only the new fragment's.
        FragmentTemplates mFragment = new FragmentTemplates();
        Bundle mBundle = new Bundle();
        currentPageTab1 = 0;
        mBundle.putString(TEXT_FRAGMENT, text);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    /**
     * INVISIBLE hides the button but keeps its layout space. Both this method and showFloatingMenu
     * do nothing while rightLowerButton is null.
     */
    public void hideFloatingMenu() {
        if (rightLowerButton != null) {
            rightLowerButton.setVisibility(View.INVISIBLE);
        }
    }

    public void showFloatingMenu() {
        if (rightLowerButton != null) {
            rightLowerButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The static rootView is reused once inflated for this activity. A later call returns it as
        // is, without refetching, and only counterNative is reset.
        counterNative = 0;
        // Reuse holds only when the view was inflated for the same activity object; a different
        // activity gets a freshly inflated view and a new adapter.
        if (rootView != null && rootView.getContext() == getActivity()) {
            return rootView;
        }
        MainActivity.mlog.i("masuk theme", "OK UK");
        rootView = inflater.inflate(R.layout.fragment_template, container,
                false);

        mFrameTitle = (com.c19.ui.widget.TextView) rootView.findViewById(R.id.frameTitle);
        mFrameTitle.setText(getResources().getString(R.string.themesMenu));
        mGridView = null;
        mGridView = (GridView) rootView.findViewById(R.id.gridView1);
        mAdapter = null;
        // The adapter takes MainActivity.mThis as its context and this fragment as its
        // PopupCallbacks, the interface that declares goAction.
        mAdapter = new TemplateAdapter(MainActivity.mThis, R.layout.gridrow, this);
        mGridView.setAdapter(mAdapter);

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only logs; scrolling starts no fetch here, so further pages come only through
                // loadMore.
                Log.e("GridView", "firstVisibleItem" + firstVisibleItem + "\nLastVisibleItem" + totalItemCount);
            }
        });

        // refreshList runs only after mAdapter is assigned, because the code 10 message it sends
        // ends in mAdapter.notifyDataSetChanged.
        refreshList();
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return rootView;
    }


    /**
     * Resets paging to 0, the first page getTheme fetches. It fetches when no
     * theme is cached or the cached one needs an update; otherwise it only redraws.
     */
    public void refreshList() {
        currentPageTab1 = 0;
        pullRefreshDone = false;
        // Code 10 redraws the grid from whatever CacheEngine.themes holds now, before any fetch
        // finishes.
        updateHandler(10);
        // Example: a cached theme whose isNeedUpdate is true, or no cached theme at all, leads to
        // a fetch from page 0; an up-to-date cached theme leaves the list as it was cached.
        if (CacheEngine.mTheme != null && CacheEngine.mTheme.isNeedUpdate()) {
            MainActivity.mlog.i(className, "IS NEED UPDATE " + CacheEngine.mTheme + " " + CacheEngine.mTheme.isNeedUpdate());
            getTheme();
        } else if (CacheEngine.mTheme == null) {
            MainActivity.mlog.i(className, "IS NEED UPDATE null");
            getTheme();
        } else {
            MainActivity.mlog.i(className, "IS NEED UPDATE " + CacheEngine.mTheme.isNeedUpdate());
        }
    }

    private void update(final int code) {
        MainActivity.mlog.i(className, "update");
        // A message that arrives while the fragment has no activity is dropped, so no redraw
        // happens then.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (code) {
                        // Code 0 follows a finished fetch: it redraws while holding the list's
                        // lock and clears isLoading; an exception from the redraw is printed and
                        // leaves isLoading set.
                        case 0:
                            synchronized (CacheEngine.themes) {
                                if (mAdapter != null) {
                                    MainActivity.mlog.i(className, "updating List");
                                    try {
                                        mAdapter.notifyDataSetChanged();
                                        isLoading = false;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    MainActivity.mlog.i(className, "update List DONE");
                                }
                            }
                            break;
                        // Code 10 comes from refreshList and only redraws.
                        case 10:
                            mAdapter.notifyDataSetChanged();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    private void updateHandler(int flag) {
        // The flag travels in message.what and reaches update unchanged.
        Message message = m_handler.obtainMessage(flag);
        MainActivity.mlog.i(className, "sending message=" + message);
        m_handler.sendMessage(message);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * handleMessage runs there and update then moves the work onto the UI thread.
     */
    private final Handler m_handler = new Handler() {

        public void handleMessage(Message message) {
            MainActivity.mlog.i(className, "retrieve message=" + message);
            update(message.what);
        }

    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needed so the host calls onCreateOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);
        MainActivity.mThis.goTracker(className);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);
        // The shared menu resource is inflated, with its search item hidden on this screen.
        menu.findItem(R.id.menu_search).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search:
                mSearchCheck = true;
                break;
            default:
                break;
        }

        // Returns true for any item, marking every selection as handled here.
        return true;
    }

    public void loadMore() {
        // isLoading is cleared only in getTheme's callback or in update code 0; when
        // currentPageTab1 is -1, getTheme starts no fetch and isLoading stays true.
        isLoading = true;
        getTheme();
    }

    /**
     * Bound to the Looper of the constructing thread; getTheme's callback posts its per-theme
     * redraws through it.
     */
    protected Handler handler = new Handler();

    public void showProgress(String text) {
        // Any earlier dialog is dismissed and replaced, so the static field refers to the dialog
        // now showing.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity(), R.style.TransparentProgressDialog);
        } else {
            progressDialog.dismiss();
            progressDialog = null;
            progressDialog = new ProgressDialog(getActivity(), R.style.TransparentProgressDialog);
        }
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(text);
        progressDialog.show();
    }

    /**
     * Fetches until currentPageTab1 is -1, on a new thread. In the callback, page 0 clears the
     * list and puts a placeholder Theme at index 0. An empty result sets the page to -1 and
     * disables load more; otherwise the page advances. Example: page 0 returning 5 themes leaves 6
     * items and currentPageTab1 at 1.
     */
    public void getTheme() {
        // A page of -1 marks the end of the list, and then nothing is fetched.
        if (currentPageTab1 >= 0) {
            if (currentPageTab1 == 0) {
                // Only the first page shows the blocking dialog; later pages load without it.
                showProgress("Please Wait ...");
            }

            Thread t = new Thread(new Runnable() {
                public void run() {
                    // The page number is read from the shared counter when the worker thread runs.
                    // Core reports back through onComplete or onException.
                    Core.getInstance().getThemes(currentPageTab1,
                            new BasicAsyncCallback() {
                                public void onComplete(Object[] resp,
                                                       Object state) {
                                    // The shared counter is read again here, so the list is
                                    // cleared only when it still reads 0 as the results arrive.
                                    if (currentPageTab1 == 0) {
                                        CacheEngine.themes.clear();
                                        CacheEngine.themes.add(0, new Theme());
                                    }
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }

                                    isLoading = false;
                                    // resp is cast to Theme[], so a response of another array type
                                    // throws ClassCastException here.
                                    Theme[] pageThemes = (Theme[]) resp;
                                    // Core gives null for a page without themes.
                                    if (pageThemes == null) pageThemes = new Theme[0];

                                    if (pageThemes != null && pageThemes.length == 0) {
                                        currentPageTab1 = -1;

                                        bolehLoadMore = false;
                                    } else {
                                        currentPageTab1++;
                                        bolehLoadMore = true;
                                    }
                                    MainActivity.mlog.i(className, "Get Theme complete "
                                            + pageThemes.length);

                                    for (int i = 0; i < pageThemes.length; i++) {
                                        // The cached current theme's timestamp is set and saved
                                        // once per fetched theme. A page of 5 therefore saves it 5
                                        // times, and an empty page never saves it.
                                        if (CacheEngine.mTheme != null) {
                                            CacheEngine.mTheme.setLastUpdate(System
                                                    .currentTimeMillis());
                                            CacheEngine
                                                    .saveCurrentTheme(CacheEngine.mTheme);
                                        }
                                        CacheEngine.themes.add(pageThemes[i]);
                                        MainActivity.mlog.i(className, "Theme add "
                                                + pageThemes[i].getBg1());
                                        // Each added theme also posts its own redraw through
                                        // handler.
                                        handler.post(new Runnable() {
                                            public void run() {
                                                mAdapter.notifyDataSetChanged();
                                            }
                                        });

                                    }
                                    // The list is saved once, after all themes are added;
                                    // updateHandler(0) then clears isLoading and redraws.
                                    CacheEngine.saveThemes();
                                    updateHandler(0);
                                }

                                public void onException(Exception e,
                                                        Object state) {
                                    // A failure leaves currentPageTab1 and isLoading as they were,
                                    // so the next getTheme asks for the same page again.
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    e.printStackTrace();
                                }
                            });
                }
            });
            t.start();
        }
    }

    @Override
    public void goAction() {
        // Example: with 4 themes and choose 2, items 0, 1 and 3 are unchecked, and item 2 is
        // checked and becomes currentTheme. Each item is removed and put back at its own index, so
        // order and size stay the same.
        for (int i = 0; i < CacheEngine.themes.size(); i++) {
            Theme t = CacheEngine.themes.get(i);
            if (i == choose) {
                MainActivity.mlog.i(className, "Check Choose " + choose);
                t.setCheck(true);
                CacheEngine.themes.remove(i);
                mAdapter.setNotifyOnChange(true);
                CacheEngine.themes.add(i, t);
                currentTheme = t;
                currentTheme.setCheck(true);
            } else {
                MainActivity.mlog.i(className, "UnCheck Choose " + i);
                t.setCheck(false);
                CacheEngine.themes.remove(i);
                CacheEngine.themes.add(i, t);
                mAdapter.setNotifyOnChange(true);
            }
        }
        // When choose matched no index, currentTheme still holds any earlier pick, which is saved
        // and applied again; if no pick was ever made, nothing is applied.
        if (currentTheme != null) {
            mAdapter.notifyDataSetChanged();
            mAdapter.notifyDataSetInvalidated();
            MainActivity.changeTheme = true;
            CacheEngine.saveCurrentTheme(currentTheme);
            MainActivity.mlog.i(className, "Apply Theme " + currentTheme.getName());
            MainActivity.mThis.applyTheme();
        }
    }
}
