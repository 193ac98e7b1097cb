/*
 * Checks that a fresh start gives the main pager exactly two pages, titled THEME then PROPERTIES,
 * the indices other tests select by.
 */
package com.rey.torquetheme;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import com.rey.torquethemefree2.R;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {
	@Test
	public void startsWithThemeAndPropertiesPages() {
		start();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.main_pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("THEME", pager.getAdapter().getPageTitle(0));
		assertEquals("PROPERTIES", pager.getAdapter().getPageTitle(1));
	}
}
