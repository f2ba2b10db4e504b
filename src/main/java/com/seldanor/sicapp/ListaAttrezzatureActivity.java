package com.seldanor.sicapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Attrezzature della verifica aperta (prima riga della tabella 8): le scarica dal server, le
 * mostra con una ricerca, apre i moduli di verifica per un'attrezzatura scelta dalla lista o
 * letta col tag NFC, invia gli esiti e chiude la verifica con TerminaVerificaActivity.
 */
public class ListaAttrezzatureActivity extends Activity implements TextWatcher {

	// Vero mentre NfcReadDialog e' aperto; NfcCancelListener lo azzera
	static boolean nfcReading = false;

	String idVerifica = null;
	ListView listView;
	AttrezzatureAdapter adapter;
	private NfcReadDialog nfcDialog = null;
	private EditText cerca;

	DbManager db = new DbManager(this);
	AppLogger logger = new AppLogger("ListaAttrezzatureActivity");

	private NfcAdapter nfcAdapter = MainActivity.nfcAdapter;
	private PendingIntent pendingIntent = null;
	private IntentFilter[] intentFilters = null;

	/** Ricostruisce la lista dalla tabella 1 e riapplica la ricerca in corso */
	void caricaLista() {
		ArrayList<SearchItem> items = new ArrayList<SearchItem>();
		db.open();
		Cursor c = db.queryAll(1, "idsicup");
		if (c.moveToFirst()) {
			do {
				SearchItem item = new SearchItem();
				item.setTitle(c.getString(c.getColumnIndex("idsicup")));
				item.setSubtitle(c.getString(c.getColumnIndex("descrizione")));
				item.setCode(c.getString(c.getColumnIndex("idattrezzatura")));
				items.add(item);
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		adapter = new AttrezzatureAdapter(this, items);
		listView.setAdapter(adapter);
		if (cerca.getText().length() > 0) {
			adapter.getFilter().filter(cerca.getText());
		}
	}

	/**
	 * Intent per Verifica1Activity con la riga della tabella 1 che ha colonna = valore, come
	 * ManualeActivity; null se la riga non c'e'.
	 */
	private Intent rowIntent(String colonna, String valore) {
		Intent intent = null;
		db.open();
		Cursor c = db.queryRows(1, null, colonna + "=?", new String[] { valore }, null);
		if (c.moveToFirst()) {
			intent = new Intent(this, Verifica1Activity.class);
			for (String campo : DbManager.getColumns(1)) {
				intent.putExtra(campo, c.getString(c.getColumnIndex(campo)));
			}
		}
		c.close();
		db.close();
		return intent;
	}

	/** Apre i moduli per l'attrezzatura nella posizione mostrata */
	void openVerifica(int position) {
		SearchItem item = (SearchItem) adapter.getItem(position);
		logger.info("openVerifica", "Verifica di " + item.getTitle());
		startActivityForResult(rowIntent("idattrezzatura", item.getCode()), 0);
	}

	public void leggiNfc(View v) {
		nfcReading = true;
		nfcDialog = new NfcReadDialog();
		nfcDialog.setCancelable(false);
		nfcDialog.show(getFragmentManager(), "nfc");
	}

	public void termina(View v) {
		startActivityForResult(new Intent(this, TerminaVerificaActivity.class), 1);
	}

	/**
	 * Codice 0: i moduli hanno salvato la riga con dainviare=si, si inviano gli esiti e si
	 * riscarica la lista. Codice 1: la verifica e' chiusa e si torna indietro.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 0) {
			new ListaAttrezzatureTask(this, true).execute();
		} else if (requestCode == 1) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_attrezzature);
		setTitle(R.string.lista_titolo);

		listView = (ListView) findViewById(R.id.listView);
		cerca = (EditText) findViewById(R.id.edit_cerca);
		adapter = new AttrezzatureAdapter(this, new ArrayList<SearchItem>());
		listView.setAdapter(adapter);
		cerca.addTextChangedListener(this);

		db.open();
		Cursor status = db.queryAll(8, null);
		if (status.moveToFirst()) {
			idVerifica = status.getString(status.getColumnIndex("idverifica"));
		} else {
			logger.error("onCreate", "Tabella STATUS vuota!");
		}
		status.close();
		db.close();

		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		intentFilters = new IntentFilter[] { new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED) };

		new ListaAttrezzatureTask(this, false).execute();
	}

	/** Un tag letto mentre il dialogo e' aperto apre l'attrezzatura che lo porta */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (nfcReading && NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
			String tagId = NFCActivity.bytesToHex(intent.getByteArrayExtra(NfcAdapter.EXTRA_ID));
			Intent verifica = rowIntent("idnfc", tagId);
			if (verifica != null) {
				nfcDialog.dismiss();
				nfcReading = false;
				startActivityForResult(verifica, 0);
			} else {
				logger.info("onNewIntent", "Tag sconosciuto: " + tagId);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (nfcAdapter != null) nfcAdapter.disableForegroundDispatch(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (nfcAdapter != null) nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, null);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		adapter.getFilter().filter(s);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
