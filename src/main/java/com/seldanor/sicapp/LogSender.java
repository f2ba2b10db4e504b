package com.seldanor.sicapp;

import android.content.Context;

// SKELETON: to be completed
class LogSender implements Runnable {
	LogSender(Context context) {}
	@Override
	public void run() {}
}
