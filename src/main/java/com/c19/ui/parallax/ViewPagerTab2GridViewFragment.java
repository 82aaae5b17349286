package com.c19.ui.parallax;

import android.support.v4.app.Fragment;

// Pager page for a grid. No pager counts this position yet, so it has no view: the owner's
// getCurrentScrollable finds no view and leaves touches to the pager.

public class ViewPagerTab2GridViewFragment extends Fragment {
}
