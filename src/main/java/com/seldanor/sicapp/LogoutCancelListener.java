package com.seldanor.sicapp;

import android.content.DialogInterface;

// SKELETON: to be completed
class LogoutCancelListener implements DialogInterface.OnClickListener {
	LogoutCancelListener(MainActivity activity) {}
	@Override
	public void onClick(DialogInterface dialog, int id) {}
}
