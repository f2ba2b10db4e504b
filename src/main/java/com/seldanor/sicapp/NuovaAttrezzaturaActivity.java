/*
 * Form for registering a new piece of equipment. onCreate fills the client spinner from the table
 * 3 rows marked dainviare=si, and the type spinner from a fixed list. A tag read while the screen
 * is in front writes its hex id into edit_5, which the Fine button reads. If that id is already on
 * a row of table 1, a dialog asks whether to move it; otherwise saveAttrezzatura stores the row at
 * once. The stored row's values become the extras of a Verifica1Activity intent offered in a
 * second dialog.
 */
package com.seldanor.sicapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Classe Nuova Attrezzatura Activity
// ******************************************************************************************************************************************************************
public class NuovaAttrezzaturaActivity extends Activity {
	// ************************************************************************************************************************************************************************************************************
	// VARIABILI

	// Logger per la classe
	AppLogger logger = new AppLogger("NuovaAttrezzaturaActivity");

	// Riferimento all'helper per la connessione al database
	DbManager db = null;

	// Valori d'appoggio: NfcClearListener vi mette idnfc vuoto per toglierlo alle righe che hanno il tag
	ContentValues values = new ContentValues();

	// ID NFC dell'attrezzatura da salvare, letto da edit_5
	String idNfc = null;

	// Intent per la verifica della nuova attrezzatura
	Intent intent = null;

	// Tipi di attrezzatura, nell'ordine dello spinner
	private String[] tipi = { "ADS", "BDC", "BDT", "BFA" };

	// idcliente dei clienti scelti, nell'ordine dello spinner dei clienti
	private List<String> idClienti = new ArrayList<String>();

	// Riferimento all'NFC Adapter creato nella MainActivity
	private NfcAdapter nfcAdapter = MainActivity.nfcAdapter;





	// ************************************************************************************************************************************************************************************************************
	private String testo(int id) {
		// Reads the current text of the EditText with the given id; an empty field gives "", not
		// null.
		return ((EditText) this.findViewById(id)).getText().toString();
	}

	// ************************************************************************************************************************************************************************************************************
	private void setSpinner(int id, List<String> voci) {
		// Binds the list to the spinner in the given order, so a selected position indexes the
		// same list used here.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, voci);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		((Spinner) this.findViewById(id)).setAdapter(adapter);
	}




	// ************************************************************************************************************************************************************************************************************
	// Metodo chiamato dal pulsante Fine
	public void fine(View v) {
		// The tag id is kept in a field because saveAttrezzatura also runs later from the dialog
		// listener, after this method has returned.
		this.idNfc = this.testo(R.id.edit_5);
		// The database stays open past this method: saveAttrezzatura expects it open, whether it
		// is called directly below or from the dialog listener.
		this.db.open();

		// Se il tag è già su un'altra attrezzatura chiedo se spostarlo
		if (!this.idNfc.isEmpty() && this.db.queryRows(1, null, "idnfc=?", new String[] { this.idNfc }, null).moveToFirst()) {
			// An empty tag field skips this check, so a new row without a tag never triggers the
			// move prompt.
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Attenzione");
			alert.setMessage("Il tag NFC è già associato a un'altra attrezzatura.\nSpostarlo sulla nuova?");
			alert.setIcon(android.R.drawable.ic_dialog_alert);
			alert.setPositiveButton("Ok", new NfcClearListener(this));
			alert.setNegativeButton("Annulla", new NuovaAttrezzaturaCancelListener(this));
			alert.show();
		} else {
			this.saveAttrezzatura();
		}
	}




	// ************************************************************************************************************************************************************************************************************
	/*
	 * Salva la nuova attrezzatura in tabella 1 (db aperto) e chiede se verificarla subito
	 */
	void saveAttrezzatura() {
		// Builds one value per column of table 1, in column order, so vals[k] always matches
		// campi[k] for insertRow and the extras.
		String[] campi = DbManager.getColumns(1);
		String[] vals = new String[campi.length];
		// Columns not set below, such as esito, matricola and note, are stored as empty strings
		// rather than null.
		Arrays.fill(vals, "");
		// A "-1" placeholder id lets the update below find the row just inserted and give it its
		// real id.
		vals[DbManager.indexOfColumn(1, "idattrezzatura")] = "-1";
		vals[DbManager.indexOfColumn(1, "idnfc")] = this.idNfc;
		vals[DbManager.indexOfColumn(1, "idsicup")] = this.testo(R.id.edit_idsicup);
		vals[DbManager.indexOfColumn(1, "descrizione")] = this.testo(R.id.edit_descrizione);
		// tipi is also the spinner's list, so the selected position picks the matching code; for
		// example, position 2 gives "BDT".
		vals[DbManager.indexOfColumn(1, "tipo")] = this.tipi[((Spinner) this.findViewById(R.id.spinner_tipo)).getSelectedItemPosition()];
		// idClienti was filled in the same loop as the spinner names, so the selected position
		// gives that client's idcliente.
		vals[DbManager.indexOfColumn(1, "idcliente")] = this.idClienti.get(((Spinner) this.findViewById(R.id.spinner_cliente)).getSelectedItemPosition());
		// dainviare=si marks the row as pending, and nuovaattrezzatura=si marks it as created on
		// the device rather than downloaded.
		vals[DbManager.indexOfColumn(1, "dainviare")] = "si";
		vals[DbManager.indexOfColumn(1, "nuovaassociazione")] = "no";
		vals[DbManager.indexOfColumn(1, "nuovoesito")] = "no";
		vals[DbManager.indexOfColumn(1, "nuovaattrezzatura")] = "si";

		// Come per le altre attrezzature nuove uso l'id della riga inserita come idattrezzatura
		long riga = this.db.insertRow(1, vals);
		// If insertRow returns 42, this update rewrites the stored placeholder "-1" to "42".
		ContentValues cv = new ContentValues();
		cv.put("idattrezzatura", Long.toString(riga));
		this.db.aggiorna(1, cv, "idattrezzatura=?", new String[] { "-1" });
		// vals is changed too, so the extras below carry the same id as the stored row rather than
		// the placeholder.
		vals[DbManager.indexOfColumn(1, "idattrezzatura")] = Long.toString(riga);
		this.logger.info("saveAttrezzatura", "idattrezzatura: " + riga);

		// Intent per la verifica con i valori della riga
		this.intent = new Intent(this, Verifica1Activity.class);
		// Extras are keyed by column name, the same shape that rowIntent in the equipment list
		// builds from a stored row.
		for (int k = 0; k < campi.length; k++) {
			this.intent.putExtra(campi[k], vals[k]);
		}

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Attrezzatura salvata");
		alert.setMessage("Verificare ora la nuova attrezzatura?");
		alert.setPositiveButton("Ok", new NuovaAttrezzaturaNfcStartListener(this));
		alert.setNegativeButton("Annulla", new NuovaAttrezzaturaResetListener(this));
		alert.show();
	}




	// ************************************************************************************************************************************************************************************************************
	public void indietro(View v) {
		// A cancelled result tells the caller that nothing was verified through this screen.
		this.setResult(RESULT_CANCELED);
		this.finish();
	}

	@Override
	public void onBackPressed() {
		// The back key goes through indietro, so the caller gets the same cancelled result as from
		// the button.
		this.indietro(this.getCurrentFocus());
	}




	// ************************************************************************************************************************************************************************************************************
	// Il risultato della verifica passa alla MainActivity, che sostituisce la riga per idattrezzatura
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK from request 0 closes the form, passing the verification data back unchanged;
		// a cancelled verification leaves the form open.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			this.setResult(RESULT_OK, data);
			this.finish();
		}
	}




	// ************************************************************************************************************************************************************************************************************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nuova_attrezzatura);

		this.db = new DbManager(this);

		// Clienti selezionati: mostro il nome e tengo l'idcliente
		List<String> nomi = new ArrayList<String>();
		// Only clients marked dainviare=si are offered, and the names and ids are added in one
		// loop so their positions stay aligned.
		this.db.open();
		Cursor cursor = this.db.queryRows(3, null, "dainviare=?", new String[] { "si" }, null);
		if (cursor.moveToFirst()) {
			do {
				nomi.add(cursor.getString(cursor.getColumnIndex("nome")));
				this.idClienti.add(cursor.getString(cursor.getColumnIndex("idcliente")));
			} while (cursor.moveToNext());
		}
		cursor.close();
		this.db.close();

		this.setSpinner(R.id.spinner_cliente, nomi);
		this.setSpinner(R.id.spinner_tipo, Arrays.asList(this.tipi));
	}




	// ************************************************************************************************************************************************************************************************************
	// Un tag letto scrive il suo ID in edit_5, in esadecimale come in NFCActivity
	@Override
	protected void onNewIntent(Intent i) {
		super.onNewIntent(i);
		// Other intent actions are ignored, and a new read overwrites any id typed or read
		// earlier.
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(i.getAction())) {
			((EditText) this.findViewById(R.id.edit_5)).setText(NFCActivity.bytesToHex(i.getByteArrayExtra(NfcAdapter.EXTRA_ID)));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dispatch is stopped while paused so tags are not routed to an activity that is not in
		// front.
		if (this.nfcAdapter != null) this.nfcAdapter.disableForegroundDispatch(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.nfcAdapter != null) {
			// SINGLE_TOP makes a read tag arrive as onNewIntent on this instance instead of
			// starting a new copy of the activity.
			PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
			this.nfcAdapter.enableForegroundDispatch(this, pi, new IntentFilter[] { new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED) }, null);
		}
	}
}
