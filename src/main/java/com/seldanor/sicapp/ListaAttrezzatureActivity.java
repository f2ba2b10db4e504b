package com.seldanor.sicapp;

import android.app.Activity;

// SKELETON: to be completed
public class ListaAttrezzatureActivity extends Activity {
	static boolean nfcReading = false;
	void openVerifica(int position) {}
}
