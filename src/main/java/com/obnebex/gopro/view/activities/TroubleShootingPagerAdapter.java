/*
 * Serves a fixed array of troubleshooting fragments by position. FragmentPagerAdapter keeps the
 * created pages in the FragmentManager, so they are reused when the user pages back.
 */
package com.obnebex.gopro.view.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

public class TroubleShootingPagerAdapter extends FragmentPagerAdapter {

	private final Fragment[] fragments;
	final TroubleShootingActivity activity;

	public TroubleShootingPagerAdapter(TroubleShootingActivity activity, FragmentManager fragmentManager, Fragment[] fragments) {
		super(fragmentManager);
		this.fragments = fragments;
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		// position comes from the pager and stays below getCount().
		return this.fragments[position];
	}

	@Override
	public int getCount() {
		// The continue button compares the next index with this count to decide when paging ends.
		return this.fragments.length;
	}

}
