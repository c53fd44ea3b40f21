/*
 * Stand-in for the outside colour-picker library (com.att.preference.colorpicker), which no
 * registry serves: a preference that stores an int colour under its key. Its dialog
 * (R.layout.dialog_color_picker) takes any colour typed as #AARRGGBB (or #RRGGBB) and shows the
 * old and the new colour side by side.
 */
package com.att.preference.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class ColorPickerPreference extends DialogPreference implements TextWatcher {
	private int value = Color.BLACK;
	private int newValue;
	private boolean alphaSliderEnabled = false;
	private View newColorPanel;

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.dialog_color_picker);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getColor(index, Color.BLACK);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		value = restoreValue ? getPersistedInt(value) : (Integer) defaultValue;
		if (!restoreValue) persistInt(value);
	}

	/** The stored colour, or the default. */
	public int getValue() {
		return value;
	}

	/** Whether the alpha part can be chosen; without it every colour is opaque. */
	public void setAlphaSliderEnabled(boolean enable) {
		alphaSliderEnabled = enable;
	}

	public static String convertToARGB(int color) {
		return String.format("#%08X", color);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		newValue = value;
		view.findViewById(R.id.old_color_panel).setBackgroundColor(value);
		newColorPanel = view.findViewById(R.id.new_color_panel);
		newColorPanel.setBackgroundColor(value);
		EditText picker = (EditText) view.findViewById(R.id.color_picker_view);
		picker.setText(convertToARGB(value));
		picker.addTextChangedListener(this);
	}

	public void afterTextChanged(Editable s) {
		try {
			newValue = Color.parseColor(s.toString().trim());
			if (!alphaSliderEnabled) newValue |= 0xFF000000;
			newColorPanel.setBackgroundColor(newValue);
		}
		catch (IllegalArgumentException e) { }
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	public void onTextChanged(CharSequence s, int start, int before, int count) { }

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult && callChangeListener(newValue)) {
			value = newValue;
			persistInt(value);
		}
	}
}
