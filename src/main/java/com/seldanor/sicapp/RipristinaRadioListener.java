/*
 * Turns the restore radio choice into "1" or "0" for the activity's setRipristinare; other ids are
 * ignored.
 */
package com.seldanor.sicapp;

import android.widget.RadioGroup;

class RipristinaRadioListener implements RadioGroup.OnCheckedChangeListener {

	final Verifica3Activity activity;
	RipristinaRadioListener(Verifica3Activity activity) {
		this.activity = activity;
	}
		
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.radio_ripristinare:
				activity.setRipristinare("1");
				 break;
			case R.id.radio_nonripristinare:
				activity.setRipristinare("0");
				break;
		}
	}
}
