/*
 * Serves pager pages from a fragment list that the caller sets after construction, and reports
 * zero pages until one is set.
 */
package com.zaltatro.game.sdk.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class FragmentPageAdapter extends FragmentPagerAdapter {
	public FragmentPageAdapter(FragmentManager fm) {
		super(fm);
	}

	private ArrayList<Fragment> fragments;

	/**
	 * Keeps the caller's list itself, so getCount and getItem read whatever that list holds at
	 * call time.
	 */
	public void setFragments(ArrayList<Fragment> fragments) {
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments != null ? fragments.size() : 0;
	}

	@Override
	public Fragment getItem(int position) {
		// A null or empty list, or a position outside 0..size-1, yields null instead of throwing.
		return fragments != null && fragments.size() > 0 && position >= 0
				&& position < fragments.size() ? fragments.get(position) : null;
	}
}
