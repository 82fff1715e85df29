/*
 * Pages through a caller-supplied list of fragments, one page per list element in list order.
 */
package com.belvolia.jrkt.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class MyFragmentAdapter extends FragmentPagerAdapter {
	private List<Fragment> list;
	
	/**
	 * Leaves list null, while getCount and getItem read it; the two-argument constructor is the
	 * one that sets it.
	 */
	public MyFragmentAdapter(FragmentManager fm) {
		super(fm);
	}
	
	public MyFragmentAdapter(FragmentManager fm,List<Fragment> list)
	{
		this(fm);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

}
