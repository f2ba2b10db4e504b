package com.seldanor.sicapp;

import android.os.Bundle;

/**
 * Primo modulo della verifica: i campi comuni a ogni attrezzatura. In modalita 0 avanti apre il
 * modulo del tipo dell'attrezzatura.
 */
public class Verifica1Activity extends FormVerificaActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verifica1);
		populateSpinners();
		setModalita(0);
	}
}
