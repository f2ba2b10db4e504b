/*
 * Maps the checked outcome radio button to a short code (c, nc, nd or sc) passed to the activity's
 * setEsito; any other id leaves the outcome unchanged.
 */
package com.seldanor.sicapp;

import android.widget.RadioGroup;

class EsitoRadioListener implements RadioGroup.OnCheckedChangeListener {
	final Verifica3Activity activity;
	EsitoRadioListener(Verifica3Activity activity) {
		this.activity = activity;
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(checkedId) {
			case R.id.radio_conforme:
				activity.setEsito("c");
				break;
			case R.id.radio_nonconforme:
				activity.setEsito("nc");
				break;
			case R.id.radio_nondisponibile:
				activity.setEsito("nd");
				break;
			case R.id.radio_scartato:
				activity.setEsito("sc"); 
				break;	
		}
	}
}
