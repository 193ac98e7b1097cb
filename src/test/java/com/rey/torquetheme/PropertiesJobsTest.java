/*
 * Exercises the properties page end to end against properties.txt in the theme folder: loading,
 * picking colours, saving, rejecting bad input and copying a chosen font. Each test seeds the file
 * or leaves it absent, starts the activity, moves to page 1 and works through real views by id.
 * Every tap settles, so the page's background loads and writes finish before anything is asserted.
 */
package com.rey.torquetheme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.rey.torquethemefree2.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class PropertiesJobsTest extends AppTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The order matches the colours array in the first test and the four colour keys seeded in the
	 * swatch test.
	 */
	private static final int[] SWATCHES = {R.id.properties_iv_text_color, R.id.properties_iv_text_title_color,
			R.id.properties_iv_tick_color, R.id.properties_iv_indicator_color};

	private File propertiesFile() {
		return new File(themeFolder(), "properties.txt");
	}

	private void writeProperties(String text) throws Exception {
		themeFolder().mkdirs();
		// Overwrites any earlier file; mkdirs is needed because the folder does not exist before a
		// theme is set.
		Files.write(propertiesFile().toPath(), text.getBytes());
	}

	private String field(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private int swatch(int id) {
		// Assumes the swatch always shows a ColorDrawable.
		return ((ColorDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getColor();
	}

	private void tap(int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	@Test
	public void propertiesPageLoadsTheAppliedThemeAndNothingWithoutAFile() {
		start();
		selectPage(1);
		// With no file, text fields are empty and the tick swatch shows 0xFF9E9E9E.
		assertEquals("", field(R.id.properties_et_font_scale));
		assertEquals(0xFF9E9E9E, swatch(R.id.properties_iv_tick_color));

		selectPage(0);
		// Setting theme 4 writes its properties.txt; returning to page 1 shows the values reloaded
		// from that file.
		setTheme(4);
		selectPage(1);
		int[] colours = {0xFF43A047, 0xFFFFFFFF, 0xFFBC5FB8, 0xFF43A047};
		for (int i = 0; i < 4; i++) assertEquals(colours[i], swatch(SWATCHES[i]));
		assertEquals("0.7", field(R.id.properties_et_inner_radius));
		assertEquals("1.2", field(R.id.properties_et_outer_radius));
		assertEquals("1.0", field(R.id.properties_et_font_scale));
		assertEquals("0.8", field(R.id.properties_et_text_radius));
		assertTrue(((CheckBox) activity.findViewById(R.id.properties_cb_hide_tick)).isChecked());
		assertEquals("40", field(R.id.properties_et_start_angle));
		assertEquals("160", field(R.id.properties_et_stop_angle));
	}

	/** Taps a swatch and returns the colour dialog it opens in the properties page's manager. */
	private ColorDialogFragment openColorDialog(int swatchId) {
		tap(swatchId);
		// The colour dialog is looked up in the main fragment's child manager, not the activity's.
		return (ColorDialogFragment) activity.getMainFragment().getChildFragmentManager()
				.findFragmentByTag(ColorDialogFragment.TAG);
	}

	private void press(ColorDialogFragment dialog, int buttonId) {
		dialog.getView().findViewById(buttonId).performClick();
		settle();
	}

	@Test
	public void eachSwatchPicksItsColourOnOkAndKeepsItOnCancel() throws Exception {
		writeProperties("displayTextValueColour=#102030\ndisplayTextTitleColour=#405060\n"
				+ "displayTickColour=#708090\ndisplayIndicatorColour=#A0B0C0\n");
		start();
		selectPage(1);
		for (int id : SWATCHES) {
			int before = swatch(id);
			ColorDialogFragment dialog = openColorDialog(id);
			ColorPicker picker = (ColorPicker) dialog.getView().findViewById(R.id.color_cp);
			// The picker's old centre starts as the swatch's current colour.
			assertEquals(before, picker.getOldCenterColor());
			picker.setColor(0xFF2962FF);
			press(dialog, R.id.color_bt_ok);
			// OK removes the dialog, and the swatch takes the picker's current colour.
			assertFalse(dialog.isAdded());
			assertEquals(picker.getColor(), swatch(id));
		}
		int picked = swatch(R.id.properties_iv_tick_color);
		ColorDialogFragment dialog = openColorDialog(R.id.properties_iv_tick_color);
		((ColorPicker) dialog.getView().findViewById(R.id.color_cp)).setColor(0xFFFF0000);
		// Cancel leaves the colour picked earlier in place.
		press(dialog, R.id.color_bt_cancel);
		assertEquals(picked, swatch(R.id.properties_iv_tick_color));
	}

	@Test
	public void saveRewritesManagedKeysAfterOtherLinesAndLoadsBack() throws Exception {
		// dialBackground and unitsSpeed are keys the page does not manage, so they must survive
		// the save.
		writeProperties("dialBackground=dark\ndisplayTickColour=#112233\nglobalFontScale=0.9\nunitsSpeed=kmh\n"
				+ "globalTextRadius=1.0\n");
		start();
		selectPage(1);
		type(R.id.properties_et_font_scale, "1.6");
		type(R.id.properties_et_text_radius, "");
		type(R.id.properties_et_start_angle, "0");
		type(R.id.properties_et_stop_angle, "180");
		tap(R.id.properties_bt_save);
		assertEquals("Properties saved! Please restart Torque app!", ShadowToast.getTextOfLatestToast());
		// Unmanaged lines come first in their original order, then the managed keys in a fixed
		// order. Unseeded colours save as #000000 and the tick colour keeps #112233. Emptied text
		// radius and untouched inner and outer radius are left out.
		assertEquals("dialBackground=dark\nunitsSpeed=kmh\n"
				+ "displayTextValueColour=#000000\ndisplayTextTitleColour=#000000\ndisplayTickColour=#112233\n"
				+ "displayIndicatorColour=#000000\nglobalFontScale=1.6\nglobalHideTicks=false\n"
				+ "globalDialStartAngle=0\nglobalDialStopAngle=180\n", new String(Files.readAllBytes(propertiesFile().toPath())));

		// A fresh start reads the saved file back; the emptied text radius stays empty.
		start();
		selectPage(1);
		assertEquals(0xFF112233, swatch(R.id.properties_iv_tick_color));
		assertEquals("1.6", field(R.id.properties_et_font_scale));
		assertEquals("", field(R.id.properties_et_text_radius));
		assertEquals("180", field(R.id.properties_et_stop_angle));
	}

	@Test
	public void aBadFieldAlertsGoesBackAndWritesNothing() throws Exception {
		writeProperties("globalDialStartAngle=20\nglobalDialStopAngle=90\ndialTickInnerRadius=0.5\n");
		start();
		selectPage(1);
		// Each row holds a field id, the bad text, the expected alert title and the value the
		// field shows afterwards.
		Object[][] cases = {
				{R.id.properties_et_start_angle, "181", "Start angle", "20"},
				{R.id.properties_et_stop_angle, "abc", "Stop angle", "90"},
				{R.id.properties_et_inner_radius, "1.7", "Tick inner radius", "0.5"}};
		for (Object[] c : cases) {
			type((Integer) c[0], (String) c[1]);
			tap(R.id.properties_bt_save);
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(alert.isShowing());
			assertEquals(c[2], shadowOf(alert).getTitle());
			// After the alert, the field reverts to the value loaded from the file.
			assertEquals(c[3], field((Integer) c[0]));
			alert.dismiss();
		}
		// After three rejected saves, the file is byte for byte the seeded text.
		assertEquals("globalDialStartAngle=20\nglobalDialStopAngle=90\ndialTickInnerRadius=0.5\n",
				new String(Files.readAllBytes(propertiesFile().toPath())));
		assertFalse(ShadowToast.showedToast("Properties saved! Please restart Torque app!"));
	}

	private void pickFont(File file) {
		tap(R.id.properties_bt_font);
		ShadowActivity shadow = shadowOf((Activity) activity);
		// The page starts the chooser for result with REQUEST_CHOOSER, wrapping a GET_CONTENT
		// intent in EXTRA_INTENT.
		ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
		assertEquals(MainActivity.REQUEST_CHOOSER, chooser.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		// Delivers the file as the chooser's result.
		shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	@Test
	public void fontCopiesATtfAndRefusesOtherFiles() throws Exception {
		start();
		selectPage(1);
		File font = new File(themeFolder(), "font.ttf");
		// A name without a .ttf ending is refused, and no font.ttf is created.
		pickFont(tmp.newFile("notes.txt"));
		assertEquals("Error! Please select a TTF file", ShadowToast.getTextOfLatestToast());
		assertFalse(font.exists());

		// A missing .ttf passes the name check, but copying it fails.
		pickFont(new File(tmp.getRoot(), "missing.ttf"));
		assertEquals("Error! Cannot set the font!", ShadowToast.getTextOfLatestToast());

		// The upper-case .TTF ending is accepted, and its 3000 zero bytes land unchanged in
		// font.ttf.
		File ttf = tmp.newFile("Road.TTF");
		Files.write(ttf.toPath(), new byte[3000]);
		pickFont(ttf);
		assertEquals("Font saved! Please restart Torque app!", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(new byte[3000], Files.readAllBytes(font.toPath()));
	}

	@Test
	public void numberFieldsTellTheirListenerWhenEnterOrBackIsReleased() {
		start();
		selectPage(1);
		CustomEditText field = (CustomEditText) activity.findViewById(R.id.properties_et_font_scale);
		// A one-slot array lets the anonymous listener update the count.
		final int[] done = {0};
		field.setOnDoneListener(new CustomEditText.OnDoneListener() {
			@Override
			public void onDone(View view) { done[0]++; }
		});
		// Key down is ignored; Back up and Enter up each report done, so the count goes 0, 1, 2.
		field.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, done[0]);
		field.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, done[0]);
		field.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(2, done[0]);
	}
}
