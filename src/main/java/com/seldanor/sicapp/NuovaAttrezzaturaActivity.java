package com.seldanor.sicapp;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;

// SKELETON: to be completed
public class NuovaAttrezzaturaActivity extends Activity {
	AppLogger logger = new AppLogger("NuovaAttrezzaturaActivity");
	DbManager db = null;
	ContentValues values = new ContentValues();
	String idNfc = null;
	Intent intent = null;
	void saveAttrezzatura() {}
}
