package com.seldanor.sicapp;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/** Handler responsabile dell'aggiornamento del progressbar
 * durante il download del file di aggiornamento
 */
@SuppressLint("HandlerLeak")
class UpdateHandler extends Handler {

	UpdateHandler(UpdateActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		if (bundle.containsKey("stato")) {
			int stato = bundle.getInt("stato");
			activity.progressBar.setProgress(stato);
		}
	}

	UpdateActivity activity;
}
