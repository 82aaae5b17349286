package com.c19.ui.parallax;

import android.support.v4.app.Fragment;

// Default pager page for positions outside a pager's known tabs. getCount never reaches those
// positions, so it has no view: the owner's getCurrentScrollable finds no view and leaves touches
// to the pager.

public class ViewPagerTab2WebViewFragment extends Fragment {
}
