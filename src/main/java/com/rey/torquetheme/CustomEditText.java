/*
 * Provides an EditText that calls an optional OnDoneListener when the user releases Enter, or
 * releases Back while the input method is showing. onKeyPreIme sees these keys before the input
 * method acts on them, and onKeyUp catches Enter when it is delivered to the view.
 */
package com.rey.torquetheme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class CustomEditText extends EditText {
	private OnDoneListener listener;
	public CustomEditText(Context context) {
		super(context);
	}
	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public void setOnDoneListener(OnDoneListener listener) { this.listener = listener; }
	@Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
         // Only key-up counts, so one press fires once on this path; the event still goes to
         // super, so Back keeps closing the keyboard.
         if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENTER) {
        	 if (event.getAction()== KeyEvent.ACTION_UP) {
        		 if (listener != null) listener.onDone(this);
        	 }
         }
         return super.onKeyPreIme(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// With no listener set, the key is just passed on to the normal handling.
		if (keyCode == KeyEvent.KEYCODE_ENTER)
        	 if (listener != null) listener.onDone(this);
		return super.onKeyUp(keyCode, event);
	}
	
	public interface OnDoneListener {
		public void onDone(View view);
	}
}
