package com.velvatec.niupai.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Serves the main screen's fragments (周边, 任务, 我的), one per page, in list order.
 */
public class MainFragmentAdapter extends FragmentPagerAdapter {

	/**
	 * Page i is fragment i. FragmentPagerAdapter keeps created fragments by position, so the list
	 * must not be reordered once shown.
	 */
	private ArrayList<Fragment> mMainFragments;

	public MainFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.mMainFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mMainFragments.get(position);
	}

	@Override
	public int getCount() {
		return mMainFragments.size();
	}
}
