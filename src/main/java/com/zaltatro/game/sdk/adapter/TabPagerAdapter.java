/*
 * Fragment pager adapter over a caller-supplied fragment list. It reports 0 pages until
 * setFragments is called. destroyItem does nothing, so pages are not destroyed.
 */
package com.zaltatro.game.sdk.adapter;

import android.view.ViewGroup;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Tab view pager适配器
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragments;

	
	public TabPagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	/**
	 * Replaces the list by reference without notifying the pager, so the caller has to refresh it.
	 */
	public void setFragments(ArrayList<Fragment> fragments) {
		this.fragments = fragments;
	}


	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}

	// Pages are kept instead of being destroyed
	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
	
	@Override
	public Fragment getItem(int position) {
		// Returns null for a null or empty list; with a non-empty list, a position past the end
		// still throws.
		return fragments != null && fragments.size() > 0 ? fragments.get(position) : null;
	}
}
