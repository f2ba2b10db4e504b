package com.seldanor.sicapp;

import android.text.Editable;
import android.text.TextWatcher;

// SKELETON: to be completed
class TextChangeWatcher implements TextWatcher {
	TextChangeWatcher(ManualeActivity activity) {}
	public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
	public void onTextChanged(CharSequence s, int a, int b, int c) {}
	public void afterTextChanged(Editable s) {}
}
