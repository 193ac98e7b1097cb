/*
 * Covers the theme side: the gallery grid and its preview cache, the detail dialog, applying a
 * theme from its zip asset, and themes that open a store page instead. Themes are tapped by
 * 1-based number through the base helpers. Each preview is one solid colour, so tests compare the
 * centre pixel with expected RGB values.
 */
package com.rey.torquetheme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.rey.torquethemefree2.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ThemeJobsTest extends AppTestBase {
	private static int centreColour(ImageView iv) {
		return centreColour(((BitmapDrawable) iv.getDrawable()).getBitmap());
	}

	/**
	 * Returns a named entry's bytes from a zip asset, or null if the zip lacks it, so extracted
	 * files can be compared byte for byte.
	 */
	private byte[] zipEntry(String zip, String name) throws Exception {
		try (ZipInputStream zis = new ZipInputStream(activity.getAssets().open(zip))) {
			for (ZipEntry e; (e = zis.getNextEntry()) != null; ) {
				if (e.getName().equals(name)) return zis.readAllBytes();
			}
		}
		return null;
	}

	@Test
	public void galleryShowsAllTwelvePreviewsAndReadsThemBackFromTheCache() throws Exception {
		start();
		GridView grid = (GridView) activity.findViewById(R.id.list_grid);
		assertEquals(12, grid.getAdapter().getCount());
		ImageView first = (ImageView) grid.getChildAt(0);
		assertEquals(0xE53935, centreColour(first));
		// The preview bitmap's intrinsic width equals the cell width.
		assertEquals(first.getWidth(), first.getDrawable().getIntrinsicWidth());
		// Scrolls so item 12 is laid out. Its child index is offset by the first visible position,
		// so with position 6 first it is child 5.
		grid.setSelection(11);
		settle();
		assertEquals(0x757575, centreColour((ImageView) grid.getChildAt(11 - grid.getFirstVisiblePosition())));
		File cached = new File(activity.getCacheDir(), "screenshot_theme1.png");
		// Showing previews also writes them as PNGs in the cache directory.
		assertTrue(cached.exists());

		// Replacing the cached PNG with another colour proves the restarted gallery reads the
		// cache rather than the asset: the first cell shows 0x123456.
		Bitmap other = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		other.eraseColor(0xFF123456);
		try (FileOutputStream out = new FileOutputStream(cached)) {
			other.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		start();
		grid = (GridView) activity.findViewById(R.id.list_grid);
		assertEquals(0x123456, centreColour((ImageView) grid.getChildAt(0)));
	}

	@Test
	public void detailShowsLoadingThenThePreview() {
		start();
		DetailFragment detail = tapTheme(3);
		View v = detail.getView();
		// Straight after the tap, the loading frame shows and the image is gone; after settling
		// the two swap.
		assertEquals(View.VISIBLE, v.findViewById(R.id.detail_fl_loading).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.detail_iv).getVisibility());
		settle();
		assertEquals(View.GONE, v.findViewById(R.id.detail_fl_loading).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.detail_iv).getVisibility());
		assertEquals(0xFDD835, centreColour((ImageView) v.findViewById(R.id.detail_iv)));

		detail.dismiss();
		detail = tapTheme(12); // its zip holds package.txt ahead of the screenshot
		settle();
		assertEquals(0x757575, centreColour((ImageView) detail.getView().findViewById(R.id.detail_iv)));
	}

	@Test
	public void setUnzipsTheThemeAndWipesTheOneBefore() throws Exception {
		start();
		// After Set, the dialog is removed and properties.txt equals the zip's entry.
		assertFalse(setTheme(1).isAdded());
		assertArrayEquals(zipEntry("theme1.zip", "properties.txt"), Files.readAllBytes(new File(themeFolder(), "properties.txt").toPath()));
		assertEquals("Theme set! Please restart Torque app!", ShadowToast.getTextOfLatestToast());
		// An extra file is added to show that setting the next theme clears the folder.
		assertTrue(new File(themeFolder(), "font.ttf").createNewFile());

		setTheme(2);
		String[] files = themeFolder().list();
		Arrays.sort(files);
		// Only theme 2's files remain; font.ttf is gone.
		assertArrayEquals(new String[] {"properties.txt", "screenshot.png"}, files);
		assertArrayEquals(zipEntry("theme2.zip", "properties.txt"), Files.readAllBytes(new File(themeFolder(), "properties.txt").toPath()));
	}

	@Test
	public void storeThemeOpensItsStorePageAndFallsBackToTheWebPage() {
		start();
		setTheme(11);
		// Theme 11 starts a store intent, and nothing is written to the theme folder.
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.example.dashtheme11", market.getDataString());
		assertFalse(themeFolder().exists());

		// With activity checking on, starting an intent nothing resolves fails. Registering a
		// handler only for the web address makes theme 12's store link fail and its web link
		// succeed.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.dashtheme12"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
		setTheme(12);
		assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
		// Exactly one activity was recorded, the web page.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(themeFolder().exists());
	}
}
