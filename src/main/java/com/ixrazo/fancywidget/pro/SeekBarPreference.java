/*
 * A dialog preference whose integer value is picked with a seek bar. The constructor reads the
 * dialog message, unit suffix, default and maximum from android-namespace XML attributes.
 * onCreateDialogView builds the dialog and loads the stored value, and onProgressChanged keeps the
 * progress field and value label in step while the user drags. onDialogClosed saves that progress
 * only when the dialog is confirmed.
 */
package com.ixrazo.fancywidget.pro;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

	private Context context;
	private TextView messageView;
	private TextView valueView;
	private SeekBar seekBar;
	/**
	 * The working value, shared by the slider listener and onDialogClosed; dragging changes it
	 * even if the dialog is later cancelled.
	 */
	private int progress = 0;
	
	private String message;
	private String unitSuffix;
	private int maxValue;
	private int defaultValue;
	
	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;

	    // Missing attributes fall back to no message, no suffix, a default of 0 and a maximum of
	    // 100.
	    int messageId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "dialogMessage", 0);
	    message = messageId != 0 ? context.getString(messageId) : null;
	    unitSuffix = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
		defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 0);
		maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
	}

	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
		// The maximum is set before the progress so that a value above the slider's own default
		// maximum is not clamped.
		seekBar.setMax(maxValue);
		seekBar.setProgress(progress);
	}
	
	@Override
	protected View onCreateDialogView() {
		LinearLayout.LayoutParams params;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(15,6,15,6);
				
		valueView = new TextView(context);
		valueView.setGravity(Gravity.CENTER_HORIZONTAL);
		valueView.setTextSize(20);
		valueView.setPadding(0, 0, 0, 6);
		params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.addView(valueView, params);
				
		seekBar = new SeekBar(context);
		seekBar.setOnSeekBarChangeListener(this);
		layout.addView(seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		messageView = new TextView(context);
		if (message != null) {
			messageView.setText(message);
		}
		messageView.setPadding(0, 2, 0, 2);
		layout.addView(messageView);
		
		// Reloading the stored value here means a dialog that was cancelled after dragging reopens
		// at the saved value, not the dragged one.
		if (shouldPersist()) {
			progress = getPersistedInt(defaultValue);
		}

		seekBar.setMax(maxValue);
		seekBar.setProgress(progress);
		return layout;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		
		// Only a confirmed dialog saves the value, and it is persisted before the change listener
		// is told.
		if (positiveResult) {
			int value = progress;
			if (shouldPersist()) {
				persistInt(value);
			}
			callChangeListener(new Integer(value));
		}
	}

	@Override
	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
		String text = String.valueOf(value);
		// The label is the number followed by the unit suffix when one is set, for example 40 with
		// suffix "%" shows "40%".
		valueView.setText(unitSuffix != null ? text.concat(unitSuffix) : text);
		progress = value;
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		super.onSetInitialValue(restore, defaultValue);
		// When restoring, the XML default read in the constructor is the fallback; otherwise the
		// default object passed in must be an Integer.
		if (restore) {
			progress = shouldPersist() ? getPersistedInt(this.defaultValue) : 0;
		} else {
			progress = (Integer) defaultValue;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seek) {
	}
}
