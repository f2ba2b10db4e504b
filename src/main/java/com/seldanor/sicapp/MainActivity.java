package com.seldanor.sicapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

/**
 * Home screen that launches the other activities. Request code 0 is shared by the manual, NFC and
 * new-equipment flows, and all three are handled in one branch of onActivityResult. Code 3 is for
 * client selection. Code 2 (sync) has no branch; onResume refreshes the button counts when sync
 * returns.
 */
public class MainActivity extends Activity {

	// Dichiarazione NFC Adapter
	public static NfcAdapter nfcAdapter=null;

	// Logger per l'applicazione
	AppLogger logger = new AppLogger("MainActivity");

	// Riferimento al database
	DbManager dbHelper = null;

	
	
// ********************************************************************************************************************************************************************************************************************
	/*
	 * Verifica se l'una tabella è vuota
	 */
	private Boolean isTableEmpty(int table, String where, String[] whereArgs){
		// Opens and closes the database on every call, so callers must not already hold it open
		// expecting it to stay open. With null where and whereArgs the whole table is checked.
		this.logger.info("tabella_vuota");
		
		// Variabile booleana per il return
		Boolean isVuota = true;
		
		this.dbHelper.open();
		// Se la query restituisce almeno una riga la tabella non è vuota
		Cursor cursor = this.dbHelper.queryRows(table, null, where, whereArgs, null);
		if (cursor.moveToFirst()) {
			// One row is enough to count as not empty; no further rows are read.
			isVuota = false;
		}
		cursor.close();
		this.dbHelper.close();
		return isVuota;		
	}
	
	
	

// ********************************************************************************************************************************************************************************************************************
	/*
	 * Chiede conferma prima di uscire: Ok e Annulla rispondono con i listener dati
	 */
	static void chiediUscita(Activity activity, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener annulla){
		// Creazione dialog di avviso
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle("Attenzione");
		alert.setMessage("Uscendo ogni modifica non sincronizzata viene persa.\nContinuare?");
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		// Tasto di conferma
		alert.setPositiveButton("Ok", ok);
		// Tasto di annullamento
		alert.setNegativeButton("Annulla", annulla);
		// Avvio dialog
		alert.show();
	}
	
	
	

// ********************************************************************************************************************************************************************************************************************	
	public void connetti(View v){
	}
	
	
	
	
// ********************************************************************************************************************************************************************************************************************
	public void leggimanuale(View v){
		this.logger.info("leggimanuale");		
		
		// Controllo se la tabella delle attrezzature è vuota
		if (this.isTableEmpty(1, null, null)){
			// Both search flows need equipment in table 1, so they are blocked until a sync has
			// filled it.
			new ErrorToast("Nessuna attrezzatura presente. Seleziona almeno un cliente e prova a sincronizzare", getApplicationContext());
		}else{			
			Intent intent = new Intent(this, ManualeActivity.class);
			startActivityForResult(intent, 0);
		}
	}
	
	
	
	
// ********************************************************************************************************************************************************************************************************************	
	public void legginfc(View v){
		this.logger.info("legginfc");
		
		// Controllo se la tabella delle attrezzature è vuota
		if (this.isTableEmpty(1, null, null)){
			new ErrorToast("Nessuna attrezzatura presente. Seleziona almeno un cliente e prova a sincronizzare", getApplicationContext());
		}else{
			Intent intent = new Intent(this, NFCActivity.class);
			startActivityForResult(intent, 0);
		}		
	}
	
	
	
	
// ********************************************************************************************************************************************************************************************************************
	public void sincronizza(View v){
		Intent intent = new Intent(this, SincronizzaActivity.class);
		startActivityForResult(intent, 2);
	}
	
	
	
	
// ********************************************************************************************************************************************************************************************************************
	public void sceglicliente(View v){
		this.logger.info("sceglicliente", null);
		
		// Controllo se la tabella CLIENTI è vuota
		if (this.isTableEmpty(3, null, null)){
			new ErrorToast("Nessun cliente presente. Prova a sincronizzare", getApplicationContext());
		}else{		
			Intent intent = new Intent(this, ClientiActivity.class);
			startActivityForResult(intent, 3);
		}		
	}
	
	
	
	
// ********************************************************************************************************************************************************************************************************************
	public void nuovaattrezzatura(View v){
		this.logger.info("nuovaattrezzatura", null);
		
		// Controllo se nella tabella CLIENTI c'è almeno un cliente selezionato
		if (this.isTableEmpty(3, "dainviare=?", new String[]{"si"})){
			new ErrorToast("Nessun cliente selezionato. Prova a selezionare almeno un cliente", getApplicationContext());
		}else{		
			Intent intent = new Intent(this, NuovaAttrezzaturaActivity.class);
			startActivityForResult(intent, 0);
		}
	}

	
	
	
// ********************************************************************************************************************************************************************************************************************	
// ********************************************************************************************************************************************************************************************************************	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// Every result arrives here. Only codes 0 and 3 change the database; any other code, or a
		// result other than RESULT_OK, is ignored.
		switch(requestCode){

		// Si ritorna da:
		// -> Manuale				case 0
		// -> NFC					case 0
		// -> NuovaAttrezzatura		case 0
		case 0:			
			// Se resultCode è RESULT_OK
			if(resultCode == RESULT_OK){					
				// Apro DB in lettura e scrittura
				this.dbHelper.open();
				
				// Inserisco l'array nel database
				String[] campi = DbManager.getColumns(1);
				// The values follow the column order of getColumns(1), and the child activity
				// returns each column as an extra keyed by its name. A column missing from the
				// extras becomes null in vals.
				String[] vals = new String[campi.length];
				for(int k=0 ; k<campi.length ;k++){
					vals[k] = data.getExtras().getString(campi[k]);
				}
				// Imposto 'dainviare = si'
				vals[DbManager.indexOfColumn(1, "dainviare")] = "si";

				
				// Salvo l'idnfc dell'attrezzatura e lo svuoto sulle righe che già lo usano, così da non avere idnfc duplicati
				String idnfc = vals[DbManager.indexOfColumn(1, "idnfc")];
								
				// The tag id is cleared on every other row before the insert, so at most one row
				// of table 1 holds a given idnfc once this branch finishes.
				ContentValues cv = new ContentValues();
				this.logger.info("onActivityResult", "idnfc: " + idnfc);
				cv.put("idnfc", "");
				this.logger.info("onActivityResult", "idnfc duplicato: " + this.dbHelper.aggiorna(1, cv, "idnfc=?", new String[]{idnfc}));
				
				// Se l'attrezzatura non è nuova(cioè ha idattrezzatura != -1)...
				String idattrezzatura = vals[DbManager.indexOfColumn(1, "idattrezzatura")];
				this.logger.info("onActivityResult", "idattrezzatura: " + idattrezzatura);
				// An existing item is deleted and then inserted again rather than updated. This
				// order is needed, because inserting first would leave two rows with the same
				// idattrezzatura.
				if( ! idattrezzatura.equals("-1")){
					// ... Elimino la voce originale
					this.logger.info("onActivityResult", "idattrezzatura duplicato: " + this.dbHelper.deleteRows(1, "idattrezzatura=?", new String[]{vals[DbManager.indexOfColumn(1, "idattrezzatura")]}) + " elimino riga corrispondente");
				}

				// Inserisco l'attrezzatura in DB
				long result = this.dbHelper.insertRow(1, vals);
				
				this.logger.info("onActivityResult", "inserzione " + idattrezzatura + ": " + result);
				
				// Per le attrezzature nuove uso l'id della riga inserita come idattrezzatura
				if(idattrezzatura.equals("-1")){
					cv = new ContentValues();
					cv.put("idattrezzatura", Long.toString(result));
					
					this.logger.info("onActivityResult", "aggiorno idattrezzatura nuova: " + this.dbHelper.aggiorna(1, cv, "idattrezzatura=?", new String[]{"-1"}));
				}
				
				this.dbHelper.close();
			}
		break;		
		
		
		// Si ritorna da:
		// -> ClientiActivity
		case 3:
			if(resultCode == RESULT_OK){				
				this.dbHelper.open();				
				// The client result carries a count "n" as a string, plus extras keyed "0" to
				// "n-1", each holding an idcliente. A missing or non-numeric "n" makes parseInt
				// throw.
				int n = Integer.parseInt(data.getExtras().getString("n"));
				
				// Imposto tutti i clienti su dainviare = no
				ContentValues cv = new ContentValues();
				cv.put("dainviare", "no");
				// Every client is reset to "no" before the chosen ones are set to "si", so the new
				// selection replaces the old one instead of adding to it.
				this.dbHelper.aggiorna(3, cv, null, null);
				this.logger.info("onActivityResult", "Aggiornamento tabella CLIENTI");
				
				// Imposto dainviare=si sui clienti selezionati
				for(int i=0;i<n;i++){					
					cv = new ContentValues();
					cv.put("dainviare", "si");
					int changed = this.dbHelper.aggiorna(3, cv, "idcliente=?", new String[]{data.getExtras().getString(Integer.toString(i))});
					// No row matched that idcliente. This is only logged, and the remaining ids
					// are still processed.
					if(changed == 0){
						logger.error("onActivityResult", "Errore aggiornamento riga tabella CLIENTI. idcliente: "+data.getExtras().getString(Integer.toString(i)));
					}
				}
				this.dbHelper.close();				
				
			}
			break;
		default: break;
		}
	}	
	
	
	
	
// ********************************************************************************************************************************************************************************************************************
// ********************************************************************************************************************************************************************************************************************
	@Override
	public void onBackPressed(){
		// Back closes this screen and goes to the launcher instead of returning to whatever
		// activity sits below in the task.
		this.finish();
		Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);	
	}
		
	
	
	

// ********************************************************************************************************************************************************************************************************************
// ********************************************************************************************************************************************************************************************************************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// onResume also creates the helper if it is still null, since it runs after this on every
		// start.
		this.dbHelper = new DbManager(this);
		
		// Disattivo il pulsante Connetti
		((Button)this.findViewById(R.id.btn_connetti)).setEnabled(false);
		
		// Attivo il pulsante NFC
		((Button)this.findViewById(R.id.btn_nfc)).setEnabled(true);
	}

	
	



// ********************************************************************************************************************************************************************************************************************
// ********************************************************************************************************************************************************************************************************************
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		
		// The title of this item shows the user from the first row of table 0. If table 0 has no
		// rows, the title keeps its value from the menu resource.
		MenuItem loggato = menu.findItem(R.id.action_loggato);
		this.dbHelper.open();
		Cursor cursor = this.dbHelper.queryAll(0, null);
		if(cursor.moveToFirst()){
			String nomeutente = this.getString(R.string.loggatocome) + " " + cursor.getString(cursor.getColumnIndex("user"));
			String url = ApiRequest.getBaseUrl(this);
			// The suffix is added only when the base URL is exactly this string; any other URL
			// shows the plain user name.
			if(url.equals("http://server2.example/api/")){
				nomeutente = nomeutente + " [sviluppo]";
			}
			loggato.setTitle(nomeutente);
		}
		cursor.close();
		this.dbHelper.close();
		return true;
	}

	
	



// ********************************************************************************************************************************************************************************************************************
// ********************************************************************************************************************************************************************************************************************
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean back = true;
		
		Intent intent;

		switch (id) {
		// Quando si preme il tasto di aggiornamento
		case R.id.action_aggiorna:
			this.logger.info("onOptionsItemSelected", "Aggiorna");			
			// Controllo la tabella SUPDATE
			this.dbHelper.open();
			// An update counts as available only when the first row of table 7 has supdate equal
			// to "aggiornamento".
			Cursor cursor = this.dbHelper.queryAll(7, null);
			// Se c'è un aggiornamento disponibile
			if( cursor.moveToFirst() && cursor.getString(cursor.getColumnIndex("supdate")).equals("aggiornamento") ){
				cursor.close();
				this.dbHelper.close();
				// Lancio UpdateActivity
				intent = new Intent(this, UpdateActivity.class);
				startActivity(intent);
				break;
			}
			this.logger.info("onOptionsItemSelected", "Aggiorna", "Nessun aggiornamento disponibile");
			new ErrorToast("Nessun aggiornamento disponibile", this);
			cursor.close();
			this.dbHelper.close();
			break;
			
		// Quando si preme il tasto per il logout
		case R.id.action_esci:
			this.logger.info("onOptionsItemSelected", "Esci");
			// Dialog di avviso: conferma e annullamento del logout
			chiediUscita(this, new LogoutConfirmListener(this), new LogoutCancelListener(this));

			break;
			
		// Items not handled here go to the framework, and its result is returned.
		default: back = super.onOptionsItemSelected(item);
		}

		return back;
	}

	
	
	
// ********************************************************************************************************************************************************************************************************************
// ********************************************************************************************************************************************************************************************************************
	@Override
	protected void onResume() {
		super.onResume();		
				
		// Recupero il riferimento all'adattatore NFC
		MainActivity.nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		
		// Verifica Attivazione NFC: se disattivato indirizzo l'utente alle impostazioni
		if (MainActivity.nfcAdapter != null && !MainActivity.nfcAdapter.isEnabled()) {
			// onResume runs again when the user comes back from settings, so this prompt repeats
			// on each return until NFC is switched on.
			Toast.makeText(getApplicationContext(), "Attivare il dispositivo NFC e premere indietro per tornare all'applicazione", Toast.LENGTH_LONG).show();
			// Indirizzo l'utente alle impostazioni NFC del telefono
			Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			startActivity(intent);
		}
		
		String[] fields;
		
		/* ATTREZZATURE DA INVIARE
		 *****************************************************************/		
		Button btn = (Button) this.findViewById(R.id.btn_sync);
		// Riferimento all'helper del database				
		if(this.dbHelper == null){
			this.logger.warn("onResume", "dbc = null");
			this.dbHelper = new DbManager(this);
		}
		// Azzero il numero di attrezzature da inviare 
		// Se la query restituisce un risultato non nullo vado ad aggiornare il testo del pulsante corrispondente		
		int sync = 0;
		this.dbHelper.open();
		fields = new String[]{"idattrezzatura"};
		Cursor cursor = this.dbHelper.queryRows(1, fields, "dainviare=?", new String[]{"si"}, null);
		// Aggiorno il numero delle attrezzature da sincronizzare
		if(cursor.moveToFirst()){
			// Each button label is rebuilt from the resource and gets the count on a second line,
			// for example "<label>\n(3)". When the query returns no rows the count stays 0.
			sync += cursor.getCount();
		}
		
		// Inizializzo il testo del pulsante
		btn.setText(R.string.sincronizza);
		// Imposto l'eventuale aggiunta di altre attrezzature
		btn.append("\n("+Integer.toString(sync)+")");
		cursor.close();
		
		
		
		
		/* CLIENTI SELEZIONATI
		 *****************************************************************/
		// Azzero il numero di clienti selezionati
		int selezionati = 0;
		// Se la query restituisce un risultato non nullo vado ad aggiornare il testo del corrispettivo pulsante
		fields = new String[]{"idcliente"};
		cursor = this.dbHelper.queryRows(3, fields, "dainviare=?", new String[]{"si"}, null);
		if(cursor.moveToFirst()){
			selezionati = cursor.getCount();
		}
		
		btn = (Button) this.findViewById(R.id.btn_clienti);
		
		// Inizializzo il testo del pulsante
		btn.setText(R.string.sceglicliente);
		//Se presenti li aggiungo dopo il testo originale
		btn.append("\n("+Integer.toString(selezionati)+")");
		cursor.close();
		
		
		
		
		/* ATTREZZATURE NUOVE
		 *****************************************************************/
		// Azzero il numero di attrezzature nuove
		int nuove = 0;
		// Se la query restituisce un risultato non nullo vado ad aggiornare il testo del corrispettivo pulsante
		cursor = this.dbHelper.queryRows(1, null, "nuovaattrezzatura=?", new String[]{"si"}, null);
		if(cursor.moveToFirst()){
			nuove = cursor.getCount();
		}		
		
		btn = (Button) this.findViewById(R.id.btn_nuovaattrezzatura);
		
		// Inizializzo il testo del pulsante
		btn.setText(R.string.nuovaattrezzatura);
		//Se presenti li aggiungo dopo il testo originale
		btn.append("\n("+Integer.toString(nuove)+")");
		cursor.close();
		
		
		
		
		/* VERIFICA AGGIORNAMENTI
		 *****************************************************************/
		cursor = this.dbHelper.queryAll(7, null);
		// Se la query ha restituito un risultato provo a controllare se c'è un aggiornamento disponibile
		if (cursor.moveToFirst()) {
			// Se mi restituisce aggiornamento avverto dell'aggiornamento disponibile
			if (cursor.getString(cursor.getColumnIndex("supdate")).equals("aggiornamento")) {				
				// This toast appears on every resume for as long as table 7 reports an update.
				new ErrorToast("Nuovo aggiornamento disponibile", this);
			}
		}
		cursor.close();

		// Chiudo il Database
		this.dbHelper.close();
	}
	
	
	
	
	
}
