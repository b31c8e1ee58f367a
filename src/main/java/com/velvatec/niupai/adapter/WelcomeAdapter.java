/*
 * Serves the pages of a fragment pager straight from a list of fragments held by reference. Both
 * the page count and page lookup read that list, so changing the list changes what the adapter
 * reports.
 */
package com.velvatec.niupai.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class WelcomeAdapter extends FragmentPagerAdapter {

	private List<Fragment> mWelcomeFragments;
	private Context mWelcomContext;

	public List<Fragment> getmWelcomeFragments() {
		return mWelcomeFragments;
	}

	public void setmWelcomeFragments(List<Fragment> mWelcomeFragments) {
		this.mWelcomeFragments = mWelcomeFragments;
	}

	public Context getmWelcomContext() {
		return mWelcomContext;
	}

	public void setmWelcomContext(Context mWelcomContext) {
		this.mWelcomContext = mWelcomContext;
	}

	public WelcomeAdapter(FragmentManager fm,
			List<Fragment> fragments, Context context) {
		super(fm);

		this.mWelcomeFragments = fragments;
		this.mWelcomContext = context;
	}

	/**
	 * Leaves the fragment list null, so setmWelcomeFragments must be called before the pager asks
	 * for a count or a page.
	 */
	public WelcomeAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// The position indexes straight into the list with no bounds check.
		return mWelcomeFragments.get(position);
	}

	@Override
	public int getCount() {
		return mWelcomeFragments.size();
	}
}
