package com.rey.torquetheme;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import com.rey.torquethemefree2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/** Starts the real MainActivity on a phone-sized screen with AsyncTask work run in step. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
	protected PausedExecutorService executor;
	protected MainActivity activity;
	private ActivityController<MainActivity> controller;

	@Before
	public void runTasksInStep() {
		// AsyncTasks queue on a paused executor and run only when settle() runs them, so a test
		// can see a loading state.
		executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		// The app keeps the properties page in a static, as a new process would start it.
		PropertiesFragment.instance = null;
	}

	@After
	public void stopTasks() {
		// Drops tasks still queued so they cannot run into the next test.
		executor.shutdownNow();
	}

	/** Starts the app; an activity started before is left first, as a user leaving it would. */
	protected MainActivity start() {
		// Tears the previous activity down so the new one starts from scratch.
		if (controller != null) controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		settle();
		return activity;
	}

	/** Lets layout happen first, then the background work, until nothing is left. */
	protected void settle() {
		// Idling first lets layout run and queue tasks. Tasks post results back to the main
		// looper, so the loop repeats until a pass runs no task.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (executor.runAll() > 0);
	}

	protected void selectPage(int index) {
		activity.getMainFragment().moveToPage(index, false);
		settle();
	}

	/** Taps gallery item N (1-based) and returns the detail dialog it opens, still loading. */
	protected DetailFragment tapTheme(int n) {
		GridView grid = (GridView) activity.findViewById(R.id.list_grid);
		// Converts the 1-based n to a 0-based position; no view is passed.
		grid.performItemClick(null, n - 1, 0);
		// Only the looper runs, not the executor, so the dialog is shown but has not loaded yet.
		shadowOf(Looper.getMainLooper()).idle();
		return (DetailFragment) activity.getSupportFragmentManager().findFragmentByTag("");
	}

	/** Taps theme N, lets its dialog load and taps Set. */
	protected DetailFragment setTheme(int n) {
		DetailFragment detail = tapTheme(n);
		settle();
		detail.getView().findViewById(R.id.detail_bt_set).performClick();
		settle();
		return detail;
	}

	/** The colour (RGB) at the middle of a bitmap: each preview is one solid colour. */
	protected static int centreColour(Bitmap b) {
		// The mask drops alpha, so results compare as 0xRRGGBB.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF;
	}

	protected static File themeFolder() {
		return new File(Environment.getExternalStorageDirectory(), ".torque/themeDir");
	}
}
