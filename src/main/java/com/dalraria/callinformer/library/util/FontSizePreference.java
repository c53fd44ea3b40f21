/*
 * Keeps the overlay font size as an int from 8 to 48, shown on a seek bar whose progress of 0 to
 * 40 is the size minus 8. onSetInitialValue loads or writes the stored size, and onBindDialogView
 * sets the bar from it. onProgressChanged redraws the preview and the label, and onDialogClosed
 * stores the new size.
 */
package com.dalraria.callinformer.library.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalraria.callinformer.library.R;

/**
 * Stores the overlay's font size as an int under its key, chosen with the seek bar of
 * R.layout.fontsizer_layout while the preview text is drawn at that size.
 */
public class FontSizePreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	private static final int MIN_SIZE = 8;
	private static final int MAX_SIZE = 48;
	private int size;
	private SeekBar seekBar;
	private TextView preview;
	private TextView value;

	public FontSizePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.fontsizer_layout);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// A missing default attribute falls back to the smallest size, 8.
		return a.getInt(index, MIN_SIZE);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		size = restoreValue ? getPersistedInt(size) : (Integer) defaultValue;
		// A fresh default is written at once, so the stored value exists before the dialog is ever
		// opened.
		if (!restoreValue) persistInt(size);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		preview = (TextView) view.findViewById(R.id.FS_TextPreview);
		value = (TextView) view.findViewById(R.id.FS_SeekBarValue);
		seekBar = (SeekBar) view.findViewById(R.id.FS_SeekBar);
		seekBar.setMax(MAX_SIZE - MIN_SIZE);
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setProgress(size - MIN_SIZE);
		// Called directly so the preview and the label show the stored size when the dialog opens;
		// for example, size 22 gives progress 14 and the label 22.
		onProgressChanged(seekBar, seekBar.getProgress(), false);
	}

	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		preview.setTextSize(MIN_SIZE + progress);
		value.setText(String.valueOf(MIN_SIZE + progress));
	}

	public void onStartTrackingTouch(SeekBar bar) { }

	public void onStopTrackingTouch(SeekBar bar) { }

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		int chosen = MIN_SIZE + seekBar.getProgress();
		// Only the positive button with an approving change listener stores the value; cancelling
		// leaves the stored size as it was.
		if (positiveResult && callChangeListener(chosen)) {
			size = chosen;
			persistInt(size);
		}
	}
}
