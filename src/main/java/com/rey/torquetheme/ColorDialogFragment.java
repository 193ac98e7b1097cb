/*
 * Shows a dialog without a title that holds a message, OK and Cancel buttons, and a color picker
 * linked to a saturation/value bar, all seeded from the arguments set in newInstance. As the user
 * drags the picker, mColor follows it. Either button reports to the listener, with ok true or
 * false, and then dismisses the dialog. The listener gets the fragment itself and can read
 * getColor and getDialogId from it. The listener is held only weakly, so if it has been collected
 * the buttons just close the dialog.
 */
package com.rey.torquetheme;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;
import com.rey.torquethemefree2.R;

import java.lang.ref.WeakReference;

public class ColorDialogFragment extends DialogFragment implements View.OnClickListener {
	public static final String TAG = ColorDialogFragment.class.getSimpleName();
	private static final String ARG_MESSAGE = "MESSAGE";
	private static final String ARG_ID = "ID";
	private static final String ARG_COLOR = "COLOR";
	/**
	 * Weak, so this fragment does not keep the listener alive; it is not part of the arguments, so
	 * it must be set again on any new instance.
	 */
	private WeakReference<ConfirmListener> listener;
	/**
	 * Color currently shown by the picker, starting at ARG_COLOR and overwritten on every picker
	 * change.
	 */
	private int mColor;
	
	/**
	 * Message, id and color go into the arguments bundle rather than fields, so the framework
	 * restores them when it recreates the fragment.
	 */
	public static ColorDialogFragment newInstance(int dialogId, String message, int color) {
		ColorDialogFragment fragment = new ColorDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_MESSAGE, message);
		args.putInt(ARG_ID, dialogId);
		args.putInt(ARG_COLOR, color);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_color, container, false);
		TextView tv_text = (TextView) v.findViewById(R.id.color_tv_message);
		Button bt_ok = (Button) v.findViewById(R.id.color_bt_ok);
		Button bt_cancel = (Button) v.findViewById(R.id.color_bt_cancel);
		ColorPicker cp = (ColorPicker) v.findViewById(R.id.color_cp);
		SVBar svb = (SVBar) v.findViewById(R.id.color_svb);
		bt_ok.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);
		tv_text.setText(getArguments().getString(ARG_MESSAGE));
		// Re-read each time the view is built, so the picker always starts from the color passed
		// in, not from an earlier pick.
		mColor = getArguments().getInt(ARG_COLOR);
		// Links the bar to the picker so saturation and value changes on the bar move the picker's
		// color too.
		cp.addSVBar(svb);
		// The old center color keeps the starting color on show beside the new one for comparison.
		cp.setOldCenterColor(mColor);
		cp.setColor(mColor);
		cp.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				mColor = color;
			}
		});
		return v;
	}
	
	public void setListener(ConfirmListener listener) {
		this.listener = new WeakReference<ConfirmListener>(listener);
	}
	
	/**
	 * Read from the arguments, so it works before the view exists; it lets one listener tell
	 * several dialogs apart.
	 */
	public int getDialogId() {
		return getArguments().getInt(ARG_ID);
	}
	
	public int getColor() {
		return mColor;
	}

	@Override
	public void onClick(View view) {
		// Buttons are told apart by view id; clicks from any other view do nothing.
		switch (view.getId()) {
		case R.id.color_bt_cancel:
			bt_cancelClicked();
			break;
		case R.id.color_bt_ok:
			bt_okClicked();
			break;
		}	
	}
	
	private void bt_okClicked() {
		// The listener runs before dismiss, so it can still call getColor on the open fragment.
		if (listener != null && listener.get() != null) listener.get().confirm(this, true);
		dismiss();
	}
	
	private void bt_cancelClicked() {
		if (listener != null && listener.get() != null) listener.get().confirm(this, false);
		dismiss();
	}
	
	public interface ConfirmListener {
		public void confirm(ColorDialogFragment dialogFrag, boolean ok);
	}
}
