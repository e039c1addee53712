package com.MilaLix.Albukhari.util;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * An EditTextPreference that stores its value as an int, as the readers of font_size call getInt.
 */
public class IntEditTextPreference extends EditTextPreference {

	public IntEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		// the value is only read back once stored, so the default is not parsed then
		return String.valueOf(getPersistedInt(defaultReturnValue == null ? 0 : Integer.parseInt(defaultReturnValue)));
	}

	@Override
	protected boolean persistString(String value) {
		// Empty text is not stored and returns false, so the old value stays. Non-numeric text
		// throws NumberFormatException.
		return !value.isEmpty() && persistInt(Integer.parseInt(value));
	}
}
