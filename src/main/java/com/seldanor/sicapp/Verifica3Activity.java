package com.seldanor.sicapp;

import android.os.Bundle;
import android.widget.RadioGroup;

/**
 * Ultimo modulo della verifica: esito, ripristino e note. In modalita 2 avanti salva la riga e
 * restituisce il risultato.
 */
public class Verifica3Activity extends FormVerificaActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verifica3);
		populateSpinners();
		setModalita(2);
		// I listener sono impostati prima di onResume, così i radio spuntati da populateFields
		// aggiornano esito e ripristinare
		((RadioGroup) findViewById(R.id.group_esito)).setOnCheckedChangeListener(new EsitoRadioListener(this));
		((RadioGroup) findViewById(R.id.group_ripristinare)).setOnCheckedChangeListener(new RipristinaRadioListener(this));
	}
}
