/*
 * Drives the real app from the command line under Robolectric. It starts MainActivity through the
 * shared test base and plays each comma-separated step from the steps system property. It then
 * renders the screen to target/screen.png and prints a text view of it. Each step goes through
 * play, which dispatches on the first word and then settles, so layouts and background tasks
 * finish before the next step runs. show draws the activity and lays each showing dialog centred
 * over a dim layer. It also prints the pager titles, the visible page, the dialogs, the latest
 * toast and any pending started activity.
 */
package com.rey.torquetheme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.rey.torquethemefree2.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The app's start (not part of the test run): launches MainActivity under Robolectric, plays the
 * steps given in -Dsteps, writes the screen to target/screen.png and prints what it shows.
 *
 * mvn -q test -Dtest=AppStart -Dsteps="theme 3, tap detail_bt_set, page 1"
 *
 * Steps, comma separated: theme N (tap gallery item N), page N (0 or 1), tap ID, type ID TEXT,
 * pick #RRGGBB (move the open colour picker), font PATH (pick that file in the font chooser).
 */
public class AppStart extends AppTestBase {
	@Test
	public void run() throws Exception {
		start();
		// An unset property yields one empty string, which is skipped. The limit of 3 keeps spaces
		// in typed text: "type properties_et_font_scale 1 .5" becomes {"type",
		// "properties_et_font_scale", "1 .5"}.
		for (String step : System.getProperty("steps", "").split(",")) {
			if (!step.trim().isEmpty()) play(step.trim().split(" ", 3));
		}
		show();
	}

	private void play(String[] step) {
		System.out.println("> " + String.join(" ", step));
		switch (step[0]) {
		case "theme": tapTheme(Integer.parseInt(step[1])); break;
		case "page": selectPage(Integer.parseInt(step[1])); break;
		case "tap": find(step[1]).performClick(); break;
		// With no text after the id, the field is cleared.
		case "type": ((TextView) find(step[1])).setText(step.length > 2 ? step[2] : ""); break;
		case "pick": ((ColorPicker) find("color_cp")).setColor(Color.parseColor(step[1])); break;
		case "font":
			ShadowActivity shadow = shadowOf((Activity) activity);
			// The font button opens the chooser with startActivityForResult. That call is also
			// queued as a plain started activity, which the next line drains so show does not
			// print it as [started].
			Intent chooser = shadow.getNextStartedActivityForResult().intent;
			shadow.getNextStartedActivity();
			// Answers the chooser with a file Uri, as if the user had picked that path.
			shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(step[1]))));
			break;
		// An unknown step aborts the whole run before anything is drawn.
		default: throw new IllegalArgumentException("unknown step: " + step[0]);
		}
		settle();
	}

	/** The view with that id in the topmost window that has it. */
	private View find(String idName) {
		// Ids are resolved by resource name at run time. An unknown name gives 0, which finds no
		// view and so reaches the exception below.
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Walks from the newest dialog back to the oldest, so a view id that appears in stacked
		// dialogs resolves to the topmost one.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			// Dismissed dialogs stay in the shown list, so only those still showing are searched.
			View v = dialogs.get(i).isShowing() ? dialogs.get(i).getWindow().getDecorView().findViewById(id) : null;
			if (v != null) return v;
		}
		View v = activity.findViewById(id);
		if (v == null) throw new IllegalArgumentException("no view on screen: " + idName);
		return v;
	}

	private void show() throws Exception {
		View root = activity.getWindow().getDecorView();
		// Sized from the decor view, which has real dimensions only because start and every step
		// settle layout first.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		root.draw(canvas);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.main_pager);
		System.out.println("[titles] " + pager.getAdapter().getPageTitle(0) + " | "
				+ pager.getAdapter().getPageTitle(1) + " (showing " + pager.getAdapter().getPageTitle(pager.getCurrentItem()) + ")");
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The pager keeps neighbouring pages as children. Only the page whose left edge equals
			// the scroll offset is on screen, so page 1 on a 720-pixel-wide screen sits at left
			// 720 with scrollX 720.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) print(pager.getChildAt(i));
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (!dialog.isShowing()) continue;
			View top = dialog.getWindow().getDecorView();
			// Each showing dialog adds its own dim layer, so stacked dialogs darken the screen
			// further.
			canvas.drawColor(0x99000000);
			canvas.save();
			canvas.translate((screen.getWidth() - top.getWidth()) / 2f, (screen.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
			canvas.restore();
			System.out.println("[dialog]");
			print(top);
		}
		if (ShadowToast.getLatestToast() != null) System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
		// peek leaves the intent queued, so reporting it changes nothing.
		Intent started = shadowOf((Activity) activity).peekNextStartedActivity();
		if (started != null) System.out.println("[started] " + started.getAction() + " " + started.getDataString());
		FileOutputStream out = new FileOutputStream("target/screen.png");
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("[screen] target/screen.png " + screen.getWidth() + "x" + screen.getHeight());
	}

	private void print(View v) {
		// An invisible or gone view hides its whole subtree from the printout.
		if (v.getVisibility() != View.VISIBLE) return;
		// The order of the checks matters: CheckBox is a Button and both are TextViews, and
		// EditText is a TextView, so the more specific types are tested first.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
		} else if (v instanceof CheckBox) {
			System.out.println((((CheckBox) v).isChecked() ? "[x] " : "[ ] ") + ((CheckBox) v).getText());
		} else if (v instanceof Button) {
			System.out.println("[button] " + ((Button) v).getText());
		} else if (v instanceof EditText) {
			EditText field = (EditText) v;
			// An empty field prints its hint in parentheses instead.
			System.out.println("[field] " + (field.length() > 0 ? field.getText() : "(" + field.getHint() + ")"));
		} else if (v instanceof TextView) {
			System.out.println(((TextView) v).getText());
		} else if (v instanceof ImageView) {
			// A missing drawable, or one that is neither a colour nor a bitmap, prints as loading.
			Drawable d = ((ImageView) v).getDrawable();
			// Eight hex digits keep alpha, e.g. [swatch #FF9E9E9E].
			if (d instanceof ColorDrawable) System.out.println(String.format("[swatch #%08X]", ((ColorDrawable) d).getColor()));
			else if (d instanceof BitmapDrawable) {
				Bitmap b = ((BitmapDrawable) d).getBitmap();
				System.out.println(String.format("[image %dx%d #%06X]", b.getWidth(), b.getHeight(), centreColour(b)));
			} else System.out.println("[image loading]");
		} else if (v instanceof ColorPicker) {
			// Alpha is masked off, leaving six RGB digits.
			System.out.println(String.format("[colour wheel #%06X]", ((ColorPicker) v).getColor() & 0xFFFFFF));
		}
	}
}
