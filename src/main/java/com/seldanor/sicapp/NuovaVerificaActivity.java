package com.seldanor.sicapp;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import java.util.Locale;

/**
 * Dati di una nuova verifica per il cliente della tabella 8. Inizia la crea sul server con
 * NuovaVerificaTask, che apre la lista delle attrezzature.
 */
public class NuovaVerificaActivity extends Activity {

	String idCliente = null;
	AppLogger logger = new AppLogger("NuovaVerificaActivity");
	DbManager db = new DbManager(this);

	// Chiamato da DatePickerFragment, col mese da 1 a 12
	void setDateFields(int day, int month, int year) {
		((EditText) findViewById(R.id.edit_data)).setText(
				String.format(Locale.ITALIAN, "%02d/%02d/%04d", day, month, year));
	}

	//--- Button handlers ---//
	public void scegliData(View view) {
		new DatePickerFragment().show(getFragmentManager(), "datePicker");
	}

	public void inizia(View view) {
		// Il task legge i parametri come Void[], e execute() di un AsyncTask senza tipi passerebbe un Object[]
		new NuovaVerificaTask(this).execute(new Void[0]);
	}
	//--- Fine button handlers ---//

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Il risultato della lista attrezzature passa a ContinuaActivity
		if (requestCode == 0) {
			setResult(resultCode);
			this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nuova_verifica);

		db.open();
		Cursor status = db.queryAll(8, null);
		if (status.moveToFirst()) {
			idCliente = status.getString(status.getColumnIndex("idcliente"));
		} else {
			logger.error("onCreate", "Tabella STATUS vuota!");
		}
		db.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.esci, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_esci) {
			logger.info("onOptionsItemSelected", "Esci");
			MainActivity.chiediUscita(this, new NuovaVerificaExitListener(this), new NuovaVerificaCancelListener(this));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
