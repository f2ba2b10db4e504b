package com.seldanor.sicapp;

import android.widget.RadioGroup;

/**
 * Sceglie il campo in cui ManualeActivity cerca il codice: id NFC o codice SicUp.
 */
class ManualeRadioListener implements RadioGroup.OnCheckedChangeListener {

	final ManualeActivity activity;
	ManualeRadioListener(ManualeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.radio_idnfc:
				activity.idColumn = "idnfc";
				break;
			case R.id.radio_idsicup:
				activity.idColumn = "idsicup";
				break;
		}
	}
}
