package com.seldanor.sicapp;

import android.app.Activity;

// SKELETON: to be completed
public class NuovaVerificaActivity extends Activity {
	String idCliente = null;
	AppLogger logger = new AppLogger("NuovaVerificaActivity");
	DbManager db = new DbManager(this);
	void setDateFields(int day, int month, int year) {}
}
