package com.seldanor.sicapp;

import android.widget.RadioGroup;

// SKELETON: to be completed
class ManualeRadioListener implements RadioGroup.OnCheckedChangeListener {
	ManualeRadioListener(ManualeActivity activity) {}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {}
}
