package com.c19.ui.parallax;

import android.support.v4.app.Fragment;

// Common base of the fragments shown in the parallax pagers.

public abstract class BaseFragment extends Fragment {
}
