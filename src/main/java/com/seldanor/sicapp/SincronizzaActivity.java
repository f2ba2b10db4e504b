package com.seldanor.sicapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Runs SincronizzaTask and shows its outcome; the task enables btn_fine when it ends.
 */
public class SincronizzaActivity extends Activity {

	public void fine(View v) {
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sincronizza);
		new SincronizzaTask(this).execute();
	}
}
