package com.seldanor.sicapp;

import android.app.Activity;

// SKELETON: to be completed
public class SelezionaClientiActivity extends Activity {
	AppLogger logger = new AppLogger("SelezionaClientiActivity");
	DbManager db = new DbManager(this);
	void loadClienti() {}
	void openCliente(int position) {}
}
