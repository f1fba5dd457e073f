package com.lannera.challenges.helperclasses;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Starts a name field with a capital letter.
 */
public class CustomTextWatcher implements TextWatcher {

	private EditText editText;

	public CustomTextWatcher(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The replaced letter is upper case, so the second call changes nothing.
		if (s.length() > 0 && Character.isLowerCase(s.charAt(0))) {
			s.replace(0, 1, String.valueOf(Character.toUpperCase(s.charAt(0))));
		}
	}
}
