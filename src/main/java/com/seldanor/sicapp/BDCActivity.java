package com.seldanor.sicapp;

import android.os.Bundle;

/**
 * Loads the BDC form layout, then lets inherited FormVerificaActivity code fill its spinners and
 * set mode 1.
 */
public class BDCActivity extends FormVerificaActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bdc);
		populateSpinners();
		setModalita(1);
	}
}
