package com.seldanor.sicapp;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Elenco dei clienti della tabella 3, filtrato dal campo di ricerca e aggiornabile dal server.
 * Il cliente scelto si registra nella tabella 8, da cui lo legge ContinuaActivity.
 */
public class SelezionaClientiActivity extends Activity implements TextWatcher {

	AppLogger logger = new AppLogger("SelezionaClientiActivity");
	DbManager db = new DbManager(this);
	ClientiAdapter adapter;

	// Carica i clienti della tabella 3 in un nuovo adapter della lista
	void loadClienti() {
		ArrayList<RowItem> items = new ArrayList<RowItem>();
		db.open();
		Cursor cursor = db.queryAll(3, null);
		if (cursor.moveToFirst()) {
			do {
				RowItem item = new RowItem();
				item.setCode(cursor.getString(cursor.getColumnIndex("idcliente")));
				item.setName(cursor.getString(cursor.getColumnIndex("nome")));
				items.add(item);
			} while (cursor.moveToNext());
		}
		db.close();
		adapter = new ClientiAdapter(this, items, getResources());
		((ListView) findViewById(R.id.listView)).setAdapter(adapter);
		EditText cerca = (EditText) findViewById(R.id.edit_cerca);
		if (cerca.getText().length() > 0) {
			adapter.getFilter().filter(cerca.getText());
		}
	}

	// La posizione è quella della lista filtrata
	void openCliente(int position) {
		RowItem item = (RowItem) adapter.getItem(position);
		logger.info("openCliente", "idcliente: " + item.getCode());
		db.open();
		db.deleteAll(8);
		db.insertRow(8, item.getCode(), null, null, null);
		db.close();
		startActivity(new Intent(this, ContinuaActivity.class));
	}

	//--- Button handlers ---//
	public void aggiornaLista(View view) {
		// Il task legge i parametri come Void[], e execute() di un AsyncTask senza tipi passerebbe un Object[]
		new ClientiRefreshTask(this).execute(new Void[0]);
	}
	//--- Fine button handlers ---//

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		adapter.getFilter().filter(s);
	}

	public void afterTextChanged(Editable s) {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seleziona_clienti);

		setTitle("Scegli Cliente");
		loadClienti();
		((EditText) findViewById(R.id.edit_cerca)).addTextChangedListener(this);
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
			MainActivity.chiediUscita(this, new SelezionaClientiExitListener(this), new SelezionaClientiCancelListener(this));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
