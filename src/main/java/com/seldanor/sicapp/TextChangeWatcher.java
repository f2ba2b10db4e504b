package com.seldanor.sicapp;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Quando il codice cambia dopo una ricerca il risultato non vale più: disattiva la verifica e
 * svuota il risultato.
 */
class TextChangeWatcher implements TextWatcher {

	final ManualeActivity activity;
	TextChangeWatcher(ManualeActivity activity) {
		this.activity = activity;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	public void afterTextChanged(Editable s) {
		activity.findViewById(R.id.btn_verifica).setEnabled(false);
		((TextView) activity.findViewById(R.id.txt_risultato)).setText("");
	}
}
