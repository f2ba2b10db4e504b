package com.seldanor.sicapp;

import android.os.Bundle;

/**
 * Loads the BDT form layout, then lets the inherited FormVerificaActivity code fill the spinners
 * and set mode 1.
 */
public class BDTActivity extends FormVerificaActivity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bdt);
		populateSpinners();
		setModalita(1);
    }
}
