package com.seldanor.sicapp;

import android.content.DialogInterface;

// SKELETON: to be completed
class LogoutConfirmListener implements DialogInterface.OnClickListener {
	LogoutConfirmListener(MainActivity activity) {}
	@Override
	public void onClick(DialogInterface dialog, int id) {}
}
