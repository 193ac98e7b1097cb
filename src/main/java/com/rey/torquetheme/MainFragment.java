/*
 * Shows two pages in a ViewPager, the theme list and the properties page, with a title indicator
 * above them. The pager adapter gets pages from getListFragment and getPropertiesFragment. The
 * properties fragment lives in the static PropertiesFragment.instance, so MainActivity and this
 * fragment reach the same object. Selecting page 1 reloads its properties.
 */
package com.rey.torquetheme;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rey.torquethemefree2.R;
import com.viewpagerindicator.TitlePageIndicator;

public class MainFragment extends Fragment implements ViewPager.OnPageChangeListener {
	public static final String TAG = MainFragment.class.getSimpleName();
	
	/**
	 * Must match the cases handled in getItem and getPageTitle.
	 */
	private static final int NUM_PAGES = 2;
    
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	private TitlePageIndicator mTitleIndicator;
	private ListFragment mListFragment;
	private FragmentManager mFragmentManager;
	
	public static final MainFragment newInstance() {
		MainFragment fragment = new MainFragment();
		return fragment;
	}

	public MainFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_main, container, false);
		// The child manager is used because the pages are nested inside this fragment.
		mFragmentManager = getChildFragmentManager();
		mPager = (ViewPager) v.findViewById(R.id.main_pager);
		mPagerAdapter = new PagerAdapter(mFragmentManager);
		mPager.setAdapter(mPagerAdapter);
		mTitleIndicator = (TitlePageIndicator) v.findViewById(R.id.main_titles);
		mTitleIndicator.setViewPager(mPager);
		// The indicator becomes the pager's page listener and forwards events, so the listener is
		// set on the indicator.
		mTitleIndicator.setOnPageChangeListener(this);
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void moveToPage(int index, boolean smoothScroll) {
		// Needs onCreateView to have run first, since mPager is only set there.
		mPager.setCurrentItem(index, smoothScroll);
	}
	
	public ListFragment getListFragment() {
		if (mListFragment == null) {
			mListFragment = ListFragment.newInstance();
		}
		return mListFragment;
	}
	
	public PropertiesFragment getPropertiesFragment() {
		// Static, so it outlives this fragment and is shared with any other caller.
		if (PropertiesFragment.instance == null) PropertiesFragment.instance = PropertiesFragment.newInstance();
		return PropertiesFragment.instance;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	
	@Override
	public void onPageSelected(int index) {
		// reload properties on second page
		if (index == 1 && PropertiesFragment.instance != null) {
			// Any failure while reloading is ignored, and the page keeps its old values.
			try { PropertiesFragment.instance.loadProperties(); } catch (Exception e) {}
		}
	}
	
    private class PagerAdapter extends FragmentStatePagerAdapter {
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			// Positions other than 0 and 1 give null, but getCount keeps the pager within 0 and 1.
			Fragment fragment = null;
			switch (position) {
			case 0: fragment = getListFragment(); break;
			case 1: fragment = getPropertiesFragment(); break;
			}
			return fragment;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			String title = null;
			switch (position) {
			// Titles come from string resources, upper-cased for the indicator.
			case 0: title = getString(R.string.lb_theme).toUpperCase(); break;
			case 1:	title = getString(R.string.lb_properties).toUpperCase(); break;
			}
			return title;
		}
		
		@Override
		public int getCount() {
			return NUM_PAGES;
		}
	}
}
