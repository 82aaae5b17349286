package com.c19.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

// Fragment state pager that remembers the fragment it holds for each position, so the owner can
// reach the page on screen through getItemAt.

public abstract class CacheFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Fragments currently held by the pager, by position. A position is dropped when the pager
	 * destroys its page.
	 */
	private SparseArray<Fragment> mPages = new SparseArray<Fragment>();

	public CacheFragmentStatePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Called when the pager needs a new fragment for a position.
	 */
	protected abstract Fragment createItem(int position);

	@Override
	public Fragment getItem(int position) {
		return createItem(position);
	}

	/**
	 * Also records fragments the pager restores from saved state, which do not pass through
	 * getItem.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object item = super.instantiateItem(container, position);
		if (item instanceof Fragment) {
			mPages.put(position, (Fragment) item);
		}
		return item;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		mPages.remove(position);
		super.destroyItem(container, position, object);
	}

	/**
	 * Fragment held for the position, or null when the pager holds none there.
	 */
	public Fragment getItemAt(int position) {
		return mPages.get(position);
	}
}
