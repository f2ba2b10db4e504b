package com.seldanor.sicapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Chiude la verifica aperta con i nomi del tecnico, del firmatario e di altri presenti.
 * TerminaVerificaTask svuota le tabelle 8 e 1 e restituisce RESULT_OK.
 */
public class TerminaVerificaActivity extends Activity {

	public void termina(View v) {
		new TerminaVerificaTask(this).execute();
	}

	public void indietro(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onBackPressed() {
		indietro(getCurrentFocus());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_termina_verifica);
		setTitle(R.string.lista_termina);
	}
}
