/*
 * Edits a plain-text theme properties file in a folder under external storage. It covers four
 * colours shown as swatches, tick radii, font scale, text radius, a hide-ticks flag and dial start
 * and stop angles, and it also copies a chosen font file into the same folder. onCreateView binds
 * the views, and loadProperties needs those views because it pushes the parsed values into them.
 * Swatch clicks open a ColorDialogFragment, whose confirm callback updates the matching field and
 * swatch. Saving validates each text box, then rewrites the file, keeping lines for other keys and
 * appending this fragment's keys.
 */
package com.rey.torquetheme;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ipaulpro.afilechooser.utils.FileUtils;
import com.rey.torquethemefree2.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class PropertiesFragment extends Fragment implements View.OnClickListener, ColorDialogFragment.ConfirmListener {
	public static final String TAG = PropertiesFragment.class.getSimpleName();
	/**
	 * Set in onCreateView to the fragment whose view was inflated most recently; it is null until
	 * a view has been created.
	 */
	public static PropertiesFragment instance;

	/**
	 * Relative to the external storage root; both the properties file and the copied font.ttf live
	 * in this folder.
	 */
	private static final String PROPERTIES_DIR = ".torque/themeDir";

	private static final String PROPERTIES_FILE = PROPERTIES_DIR + "/properties.txt"; // NOI18N.

	/**
	 * Keys are matched with startsWith on whole lines in both load and save, so a key that is a
	 * prefix of another would capture its lines; none of the keys here is a prefix of another.
	 */
	private static final String PROPERTY_TEXT_COLOR = "displayTextValueColour";
	private static final String PROPERTY_TEXT_TITLE_COLOR = "displayTextTitleColour";
	private static final String PROPERTY_TICK_COLOR = "displayTickColour";
	private static final String PROPERTY_INDICATOR_COLOR = "displayIndicatorColour";

	private static final String PROPERTY_DIAL_TICK_INNER_RADIUS = "dialTickInnerRadius";
	private static final String PROPERTY_DIAL_TICK_OUTER_RADIUS = "dialTickOuterRadius";
	private static final String PROPERTY_GLOBAL_FONT_SCALE = "globalFontScale";
	private static final String PROPERTY_GLOBAL_TEXT_RADIUS = "globalTextRadius";

	private static final String PROPERTY_GLOBAL_HIDE_TICK = "globalHideTicks";
	private static final String PROPERTY_GLOBAL_DIAL_START_ANGLE = "globalDialStartAngle";
	private static final String PROPERTY_GLOBAL_DIAL_STOP_ANGLE = "globalDialStopAngle";

	private static final String FONT_FILE = "font.ttf"; // NOI18N.

	private ImageView iv_text_color;
	private ImageView iv_tick_color;
	private ImageView iv_indicator_color;
	private ImageView iv_text_title_color;
	private EditText et_tick_inner_radius;
	private EditText et_tick_outer_radius;
	private EditText et_font_scale;
	private EditText et_text_radius;
	private CheckBox cb_hide_tick;
	private EditText et_start_angle;
	private EditText et_stop_angle;

	private Button bt_save;
	private Button bt_font;

	/**
	 * Colours are packed ARGB ints. They stay 0 until loaded or picked, and 0 is saved as #000000.
	 */
	private int color_text;
	private int color_text_title;
	private int color_tick;
	private int color_indicator;
	/**
	 * -1 marks a setting as unset: its text box is left empty and its key is not written on save.
	 * hide_tick has no unset state and is always written.
	 */
	private int angle_start = -1;
	private int angle_stop = -1;
	private float radius_inner = -1f;
	private float radius_outer = -1f;
	private float font_scale = -1f;
	private boolean hide_tick = false;
	private float text_radius = -1f;

	private MainActivity activity;

	public static PropertiesFragment newInstance() {
		PropertiesFragment fragment = new PropertiesFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_properties, container,
				false);

		// The host must be a MainActivity, or this cast throws; bt_fontClicked starts the font
		// picker through it.
		activity = (MainActivity) getActivity();
		instance = this;

		iv_text_color = (ImageView) v
				.findViewById(R.id.properties_iv_text_color);
		iv_text_title_color = (ImageView) v
				.findViewById(R.id.properties_iv_text_title_color);
		iv_tick_color = (ImageView) v.findViewById(R.id.properties_iv_tick_color);
		iv_indicator_color = (ImageView) v.findViewById(R.id.properties_iv_indicator_color);
		et_tick_inner_radius = (EditText) v
				.findViewById(R.id.properties_et_inner_radius);
		et_tick_outer_radius = (EditText) v
				.findViewById(R.id.properties_et_outer_radius);
		et_font_scale = (EditText) v.findViewById(R.id.properties_et_font_scale);
		et_text_radius = (EditText) v.findViewById(R.id.properties_et_text_radius);
		cb_hide_tick = (CheckBox) v.findViewById(R.id.properties_cb_hide_tick);
		et_start_angle = (EditText) v.findViewById(R.id.properties_et_start_angle);
		et_stop_angle = (EditText) v.findViewById(R.id.properties_et_stop_angle);

		bt_save = (Button) v.findViewById(R.id.properties_bt_save);
		bt_font = (Button) v.findViewById(R.id.properties_bt_font);

		bt_save.setOnClickListener(this);
		bt_font.setOnClickListener(this);
		iv_text_color.setOnClickListener(this);
		iv_text_title_color.setOnClickListener(this);
		iv_tick_color.setOnClickListener(this);
		iv_indicator_color.setOnClickListener(this);

		// The checkbox only updates the field; nothing reaches the file until Save is pressed.
		cb_hide_tick.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				hide_tick = isChecked;
			}
		});

		return v;
	}

	/**
	 * Each line is tested against the keys in order, and lines matching none are ignored. A
	 * missing file leaves fields and views untouched. Keys absent from the file keep their current
	 * field values. Parse errors from the load helpers propagate to the caller.
	 */
	public void loadProperties() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(),
				PROPERTIES_FILE);
		if (file.exists()) {

			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(file)));
			String line;

			while ((line = br.readLine()) != null) {
				System.out.println(line);

				if (line.startsWith(PROPERTY_TEXT_COLOR)) {
					color_text = loadColor(line);
				} else if (line.startsWith(PROPERTY_TEXT_TITLE_COLOR)) {
					color_text_title = loadColor(line);
				} else if (line.startsWith(PROPERTY_TICK_COLOR)) {
					color_tick = loadColor(line);
				} else if (line.startsWith(PROPERTY_INDICATOR_COLOR)) {
					color_indicator = loadColor(line);
				} else if (line.startsWith(PROPERTY_DIAL_TICK_INNER_RADIUS)) {
					radius_inner = loadFloat(line);
				} else if (line.startsWith(PROPERTY_DIAL_TICK_OUTER_RADIUS)) {
					radius_outer = loadFloat(line);
				} else if (line.startsWith(PROPERTY_GLOBAL_FONT_SCALE)) {
					font_scale = loadFloat(line);
				} else if (line.startsWith(PROPERTY_GLOBAL_TEXT_RADIUS)) {
					text_radius = loadFloat(line);
				} else if (line.startsWith(PROPERTY_GLOBAL_HIDE_TICK)) {
					hide_tick = loadBoolean(line);
				} else if (line.startsWith(PROPERTY_GLOBAL_DIAL_START_ANGLE)) {
					angle_start = loadInt(line);
				} else if (line.startsWith(PROPERTY_GLOBAL_DIAL_STOP_ANGLE)) {
					angle_stop = loadInt(line);
				}
			}

			// Swatches are refreshed even when a colour key was absent, showing the field's
			// current value; a 0 colour draws as transparent.
			iv_text_color.setImageDrawable(new ColorDrawable(color_text));
			iv_text_title_color.setImageDrawable(new ColorDrawable(color_text_title));
			iv_tick_color.setImageDrawable(new ColorDrawable(color_tick));
			iv_indicator_color.setImageDrawable(new ColorDrawable(color_indicator));
			// Only plausible values are shown. Radii accept 0, while font scale and text radius
			// must be above 0, and angles must lie in 0..180.
			if (radius_inner >= 0) {
				et_tick_inner_radius.setText(String.valueOf(radius_inner));
			}
			if (radius_outer >= 0) {
				et_tick_outer_radius.setText(String.valueOf(radius_outer));
			}
			if (font_scale > 0) {
				et_font_scale.setText(String.valueOf(font_scale));
			}
			if (text_radius > 0) {
				et_text_radius.setText(String.valueOf(text_radius));
			}
			cb_hide_tick.setChecked(hide_tick);
			if (angle_start >= 0 && angle_start <= 180) {
				et_start_angle.setText(String.valueOf(angle_start));
			}
			if (angle_stop >= 0 && angle_stop <= 180) {
				et_stop_angle.setText(String.valueOf(angle_stop));
			}
			br.close();
		}
	}

	/**
	 * Takes the text after the first '#'. Eight hex digits are read as ARGB, and anything else
	 * gets an FF alpha prefix. Example: "#FF0000" becomes "FFFF0000", which parses as 0xFFFF0000,
	 * opaque red. Long parsing is needed because that value overflows Integer.parseInt. The cast
	 * keeps the low 32 bits, giving the negative int Android uses for opaque colours.
	 */
	private int loadColor(String line) {
		String[] parts = line.split("#", 2);
		return (int) (parts[1].length() == 8 ? Long.parseLong(parts[1], 16)
				: Long.parseLong("FF" + parts[1], 16));
	}

	/**
	 * The split limit of 2 keeps any further '=' in the value. The value is not trimmed, so "key=
	 * 5" throws NumberFormatException.
	 */
	private int loadInt(String line) {
		return Integer.parseInt(line.split("=", 2)[1]);
	}

	private float loadFloat(String line) {
		return Float.parseFloat(line.split("=", 2)[1]);
	}

	/**
	 * Any value other than "true" (ignoring case) yields false rather than an error.
	 */
	private boolean loadBoolean(String line) {
		return Boolean.parseBoolean(line.split("=", 2)[1]);
	}

	@Override
	public void onClick(View v) {
		// Each swatch passes its own view id as the dialog id, so confirm can route the chosen
		// colour back through the same ids.
		switch (v.getId()) {
		case R.id.properties_bt_save:
			bt_saveClicked();
			break;
		case R.id.properties_iv_text_color:
			showColorDialog(v.getId(), "Please select a color",
					color_text, this);
			break;
		case R.id.properties_iv_text_title_color:
			showColorDialog(v.getId(), "Please select a color",
					color_text_title, this);
			break;
		case R.id.properties_iv_tick_color:
			showColorDialog(v.getId(), "Please select a color",
					color_tick, this);
			break;
		case R.id.properties_iv_indicator_color:
			showColorDialog(v.getId(), "Please select a color",
					color_indicator, this);
			break;
		case R.id.properties_bt_font:
			bt_fontClicked();
			break;
		}
	}

	private void bt_saveClicked() {
		// Failures are only printed, so the user gets no toast and no message when saving fails.
		try { saveProperties(); } catch (Exception e) { e.printStackTrace(); }
	}

	private void bt_fontClicked() {
		Intent intent = Intent.createChooser(FileUtils.createGetContentIntent(),
				"Select font file");
		// Started from the activity, so the picked file comes back with REQUEST_CHOOSER in the
		// activity's onActivityResult.
		activity.startActivityForResult(intent, MainActivity.REQUEST_CHOOSER);
	}

	/**
	 * Validates the text boxes in a fixed order. The first invalid one shows an alert, restores
	 * its last accepted value, and returns before anything is written. Fields already checked
	 * earlier in the same call keep their new in-memory values. An empty box clears that setting
	 * to -1.
	 */
	private void saveProperties() throws Exception {

		String text = et_start_angle.getText().toString();
		if (TextUtils.isEmpty(text)) {
			angle_start = -1;
		} else {
			// If parsing fails, angle stays -1 and fails the range check, so non-numeric text gets
			// the same alert as an out-of-range number.
			int angle = -1;
			try {
				angle = Integer.parseInt(text);
			} catch (Exception ex) {}

			if (angle >= 0 && angle <= 180) {
				angle_start = angle;
			} else {
				AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Start angle")
				.setMessage("Please enter a value between 0~180 !")
				.setNeutralButton("OK", null)
				.create();
				alertDialog.show();

				// Puts back the last accepted angle, or blanks the box if none was set. Example:
				// typing "200" with a stored 90 shows the alert and resets the box to "90".
				et_start_angle.setText((angle_start == -1) ? "" : String.valueOf(angle_start));
				return;
			}
		}

		text = et_stop_angle.getText().toString();
		if (TextUtils.isEmpty(text)) {
			angle_stop = -1;
		} else {
			int angle = -1;
			try {
				angle = Integer.parseInt(text);
			} catch (Exception ex) {}

			if (angle >= 0 && angle <= 180) {
				angle_stop = angle;
			} else {
				AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Stop angle")
				.setMessage("Please enter a value between 0~180 !")
				.setNeutralButton("OK", null)
				.create();
				alertDialog.show();

				// Same restore rule as the start angle, using the stop angle's previous value.
				et_stop_angle.setText((angle_stop == -1) ? "" : String.valueOf(angle_stop));
				return;
			}
		}

		// The four float settings below share one pattern: empty clears, and the value must lie in
		// 0.5..1.6 or an alert is shown.
		text = et_tick_inner_radius.getText().toString();
		if (TextUtils.isEmpty(text)) {
			radius_inner = -1f;
		} else {
			float value = -1f;
			try {
				value = Float.parseFloat(text);
			} catch (Exception ex) {}

			// Float literals, so typing "1.6" (1.6f, slightly above 1.6 as a double) is accepted.
			if (value >= 0.5f && value <= 1.6f) {
				radius_inner = value;
			} else {
				AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Tick inner radius")
				.setMessage("Please enter a value between 0.5~1.6!")
				.setNeutralButton("OK", null)
				.create();
				alertDialog.show();

				// -1f is exactly representable, so the equality test reliably detects the unset
				// state.
				et_tick_inner_radius.setText((radius_inner == -1f) ? "" : String.valueOf(radius_inner));
				return;
			}
		}

		text = et_tick_outer_radius.getText().toString();
		if (TextUtils.isEmpty(text)) {
			radius_outer = -1f;
		} else {
			float value = -1f;
			try {
				value = Float.parseFloat(text);
			} catch (Exception ex) {}

			// Same 0.5..1.6 bound as the inner radius. The two radii are not checked against each
			// other.
			if (value >= 0.5f && value <= 1.6f) {
				radius_outer = value;
			} else {
				AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Tick outer radius")
				.setMessage("Please enter a value between 0.5~1.6!")
				.setNeutralButton("OK", null)
				.create();
				alertDialog.show();

				et_tick_outer_radius.setText((radius_outer == -1f) ? "" : String.valueOf(radius_outer));
				return;
			}
		}

		text = et_font_scale.getText().toString();
		if (TextUtils.isEmpty(text)) {
			font_scale = -1f;
		} else {
			float value = -1f;
			try {
				value = Float.parseFloat(text);
			} catch (Exception ex) {}

			// Font scale uses the same bounds, so any saved value is above 0 and will be shown
			// again by loadProperties.
			if (value >= 0.5f && value <= 1.6f) {
				font_scale = value;
			} else {
				AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Font scale")
				.setMessage("Please enter a value between 0.5~1.6!")
				.setNeutralButton("OK", null)
				.create();
				alertDialog.show();

				et_font_scale.setText((font_scale == -1f) ? "" : String.valueOf(font_scale));
				return;
			}
		}

		text = et_text_radius.getText().toString();
		if (TextUtils.isEmpty(text)) {
			text_radius = -1f;
		} else {
			float value = -1f;
			try {
				value = Float.parseFloat(text);
			} catch (Exception ex) {}

			// Text radius shares the 0.5..1.6 bound, which also keeps it above the 0 threshold
			// used when loading.
			if (value >= 0.5f && value <= 1.6f) {
				text_radius = value;
			} else {
				AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Text radius")
				.setMessage("Please enter a value between 0.5~1.6!")
				.setNeutralButton("OK", null)
				.create();
				alertDialog.show();

				et_text_radius.setText((text_radius == -1f) ? "" : String.valueOf(text_radius));
				return;
			}
		}

		// Rebuilds the file content. Lines for other keys are kept in their original order, and
		// this fragment's keys are appended after them. Repeated saves therefore replace these
		// keys instead of duplicating them.
		StringBuilder sb = new StringBuilder();

		File file = new File(Environment.getExternalStorageDirectory(),
				PROPERTIES_FILE);
		if (file.exists()) {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(file)));
			String line;
			while ((line = br.readLine()) != null) {
				if (!line.startsWith(PROPERTY_TEXT_COLOR)
						&& !line.startsWith(PROPERTY_TEXT_TITLE_COLOR)
						&& !line.startsWith(PROPERTY_TICK_COLOR) 
						&& !line.startsWith(PROPERTY_INDICATOR_COLOR)
						&& !line.startsWith(PROPERTY_DIAL_TICK_INNER_RADIUS)
						&& !line.startsWith(PROPERTY_DIAL_TICK_OUTER_RADIUS)
						&& !line.startsWith(PROPERTY_GLOBAL_FONT_SCALE)
						&& !line.startsWith(PROPERTY_GLOBAL_TEXT_RADIUS)
						&& !line.startsWith(PROPERTY_GLOBAL_HIDE_TICK)
						&& !line.startsWith(PROPERTY_GLOBAL_DIAL_START_ANGLE)
						&& !line.startsWith(PROPERTY_GLOBAL_DIAL_STOP_ANGLE)) {
					sb.append(line + "\n");
				}
			}
			br.close();
		}

		// The folder must exist before FileOutputStream opens the file; when the file already
		// exists its parent is present, so this only matters on a first save.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		// Only the six RGB hex digits are written, so alpha is dropped. loadColor restores it as
		// FF, which means a translucent 0x80FF0000 comes back as opaque 0xFFFF0000.
		sb.append(PROPERTY_TEXT_COLOR).append("=").append(toHexString(color_text)).append("\n");
		sb.append(PROPERTY_TEXT_TITLE_COLOR).append("=").append(toHexString(color_text_title)).append("\n");
		sb.append(PROPERTY_TICK_COLOR).append("=").append(toHexString(color_tick)).append("\n");
		sb.append(PROPERTY_INDICATOR_COLOR).append("=").append(toHexString(color_indicator)).append("\n");
		if (radius_inner >= 0) {
			sb.append(PROPERTY_DIAL_TICK_INNER_RADIUS).append("=").append(radius_inner).append("\n");
		}
		if (radius_outer >= 0) {
			sb.append(PROPERTY_DIAL_TICK_OUTER_RADIUS).append("=").append(radius_outer).append("\n");
		}
		// Validation has already forced any set value into 0.5..1.6, so this test only filters out
		// the -1 unset marker.
		if (font_scale >= 0) {
			sb.append(PROPERTY_GLOBAL_FONT_SCALE).append("=").append(font_scale).append("\n");
		}
		if (text_radius >= 0) {
			sb.append(PROPERTY_GLOBAL_TEXT_RADIUS).append("=").append(text_radius).append("\n");
		}
		// Always written, so a saved file always states whether ticks are hidden.
		sb.append(PROPERTY_GLOBAL_HIDE_TICK).append("=").append(hide_tick).append("\n");
		// Angles were range-checked above; this test filters out the -1 unset marker.
		if (angle_start >= 0 && angle_start <= 180) {
			sb.append(PROPERTY_GLOBAL_DIAL_START_ANGLE).append("=").append(angle_start).append("\n");
		}
		if (angle_stop >= 0 && angle_stop <= 180) {
			sb.append(PROPERTY_GLOBAL_DIAL_STOP_ANGLE).append("=").append(angle_stop).append("\n");
		}

		System.out.println(sb.toString());

		
		// Truncates and replaces the whole file with the rebuilt text, using the platform default
		// charset.
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(file)));
		bw.write(sb.toString());
		bw.flush();
		bw.close();

		Toast.makeText(getActivity(), "Properties saved! Please restart Torque app!", Toast.LENGTH_SHORT).show();
	}

	private String toHexString(int color) {
		// Masks to the low 24 bits and zero-pads to six uppercase digits. Example: 0xFF00000A
		// gives "#00000A".
		return String.format("#%06X", (0xFFFFFF & color));
	}

	public void showColorDialog(int id, String message,
			int color, ColorDialogFragment.ConfirmListener listener) {

		// Shows the dialog as a tagged fragment. commitAllowingStateLoss lets the transaction
		// commit even after the activity's state has been saved.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ColorDialogFragment dialog = ColorDialogFragment.newInstance(id, message, color);
		// The listener is set on the new dialog instance directly rather than passed through its
		// arguments.
		dialog.setListener(listener);
		ft.add(dialog, ColorDialogFragment.TAG);
		ft.commitAllowingStateLoss();
	}

	@Override
	public void confirm(ColorDialogFragment dialog, boolean yes) {
		if (yes) {
			switch (dialog.getDialogId()) {
			case R.id.properties_iv_text_color:
				color_text = dialog.getColor();
				iv_text_color.setImageDrawable(new ColorDrawable(color_text));
				break;
			case R.id.properties_iv_text_title_color:
				color_text_title = dialog.getColor();
				iv_text_title_color.setImageDrawable(new ColorDrawable(color_text_title));
				break;
			case R.id.properties_iv_tick_color:
				color_tick = dialog.getColor();
				iv_tick_color.setImageDrawable(new ColorDrawable(color_tick));
				break;
			case R.id.properties_iv_indicator_color:
				color_indicator = dialog.getColor();
				iv_indicator_color.setImageDrawable(new ColorDrawable(color_indicator));
				break;
			// Ids other than the four swatches are ignored.
			default:
				break;
			}
		}
	}

	/**
	 * Copies the given file byte for byte, in 1 KB chunks, to font.ttf in the theme folder,
	 * replacing any earlier copy. It returns true only when the copy and the closes finish; any
	 * exception is swallowed and returns false.
	 */
	public boolean setFont(File file) {
		boolean result = false;
		try {
			FileInputStream fis = new FileInputStream(file);
			File folder = new File(Environment.getExternalStorageDirectory(),
					PROPERTIES_DIR);
			// Creates the theme folder if needed, because the output stream cannot create missing
			// parent folders.
			if (!folder.exists()) {
				folder.mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(new File(folder, FONT_FILE));
			byte[] buffer = new byte[1024];
			int length = 0;
			while ((length = fis.read(buffer, 0, buffer.length))
					> 0) {
				fos.write(buffer, 0, length);
			}
			fos.flush();
			fos.close();
			fis.close();
			// Reached only after every chunk has been written and both streams closed.
			result = true;
		} catch (Exception ex) {
		}
		return result;
	}
}
