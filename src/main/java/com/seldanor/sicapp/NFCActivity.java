package com.seldanor.sicapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

// Classe NFC Activity
// ******************************************************************************************************************************************************************
public class NFCActivity extends Activity {
	// ************************************************************************************************************************************************************************************************************	
	// VARIABILI
	
	// Riferimento all'helper per la connessione al database
	private DbManager dbHelper = null;
	
	// Riferimento al singolo cursor
	private Cursor cursor = null;
	
	// Dichiarazione TAG NFC
	private String tagId = null;

	// Logger per la classe
	private AppLogger logger = new AppLogger("NFCActivity");

	// Riferimento all'NFC Adapter creato nella MainActivity
	private NfcAdapter nfcAdapter = MainActivity.nfcAdapter;

	// Riferimento al gestore di notifiche dell'NFC Adapter
	private IntentFilter[] intentFilters = null;

	// Riferimento all'Intent in attesa in caso di riconoscimento di un tag
	private PendingIntent pendingIntent = null;	
	
	
	
	
	
	// ************************************************************************************************************************************************************************************************************
	/*
	 * Trasformo i byte in una stringa di byte esadecimali
	 * @param byte[] ID del Tag NFC
	 * @return String ID nel quale ogni byte e' convertito in esadecimale
	 */
	static String bytesToHex(byte[] bytes) {
		// Bytes are written in reverse order, last byte first, with two lowercase hex digits each.
		// Example: {0x04, 0xA1, 0x0F} gives "0fa104". An empty array gives "".
		StringBuffer hex = new StringBuffer();
		for (int i = bytes.length - 1; i >= 0; --i) {
			// Masking maps Java's signed byte to 0..255. For example, (byte)0xA1 is -95 and
			// becomes 161, giving "a1" instead of a negative value.
			int b = bytes[i] & 0xff;
			// Values below 0x10 give a single hex digit, so a leading zero keeps every byte two
			// characters wide. For example, 0x0F becomes "0f".
			if (b < 0x10) hex.append('0');
			hex.append(Integer.toHexString(b));
		}
		return hex.toString();
	}

	
	
	
	// ************************************************************************************************************************************************************************************************************
	private void putRowExtras(Intent i){
		// Riferimento ai campi della tabella
		String[] campi = DbManager.getColumns(1);
		// Reset del puntatore
		if(this.cursor.moveToFirst()){
			// Per tutti i campi...
			for(int i_campi=0 ; i_campi < campi.length ; i_campi++){
				// Prelevo nella posizione indicata dall'indice il valore e lo scrivo nell'Intent
				i.putExtra(campi[i_campi], this.cursor.getString(this.cursor.getColumnIndex(campi[i_campi])));
			}
		}
	}

	
	
	
	
	// ************************************************************************************************************************************************************************************************************
	public void associa(View v){
		// Keep the intent, edit extras:
		Intent iSender = this.getIntent();
		
		// ... and set the operation and destination class.
		iSender.setClass(this, AssociazioneActivity.class);
		// Reuses this activity's own launching intent, so the class and extras set here stay on
		// it. A later verifica call starts from this same object. tagId is the last scanned tag.
		iSender.putExtra("idnfc", this.tagId);
		
		this.logger.info("associa", "Proseguo con l'associazione");
		
		// Code 0 is the one onActivityResult waits for before passing the result up to
		// MainActivity.
		startActivityForResult(iSender, 0);
	}

	
	
	
	
	// ************************************************************************************************************************************************************************************************************
	public void indietro(View v){
		this.setResult(RESULT_CANCELED);
		this.finish();
	}
	
	
	
	
	// ************************************************************************************************************************************************************************************************************
	// Metodo chiamato nell'ActivityResult
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Passes the child's result up unchanged, so MainActivity can save the row, including an
		// idnfc set by the association flow.
		if(requestCode == 0 && resultCode == RESULT_OK){
			this.logger.info("onActivityResult", "Ritorno Intent");
			this.setResult(RESULT_OK, data);
			this.finish();
		}
	}

	
	

// ********************************************************************************************************************************************************************************************************************
// ********************************************************************************************************************************************************************************************************************
	@Override
	public void onBackPressed(){
		this.indietro(this.getCurrentFocus());
	}	
	
	
	

// ********************************************************************************************************************************************************************************************************************
// ********************************************************************************************************************************************************************************************************************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Scans NFC tags while this activity is in the foreground. A tag found in table 1 enables
		// the verify button; an unknown tag enables association.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nfc);

		// Riferimento al DBhelper
		this.dbHelper = new DbManager(this);

		// Riferimento al pulsante
		Button b = (Button) this.findViewById(R.id.btn_verifica);

		// Disabilito il pulsante di verifica
		b.setEnabled(false);
		
		// Intent in attesa per leggere un tag
		this.pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		// Gestore di notifiche
		this.intentFilters = new IntentFilter[] { new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED) };
		
	}



	

// ********************************************************************************************************************************************************************************************************************
// ********************************************************************************************************************************************************************************************************************
	/**
	 * Metodo chiamato al rilevamento di un nuovo Tag
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// Reached through foreground dispatch for each tag. The lookup matches idnfc against the
		// hex form built by bytesToHex.
		super.onNewIntent(intent);

		// Se l'Intent è quello relativo al rilevamento di un nuovo tag
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
			// Prendo l'id in maniera raw
			byte[] id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);

			// Riferimento al campo testo del codice
			TextView txt_nfc = (TextView)findViewById(R.id.txt_nfcstatus);
			// Riferimento al pulsante di verifica
			Button b = (Button)findViewById(R.id.btn_verifica);

			// Converto l'id raw in stringa
			this.tagId = this.bytesToHex(id);

			// Se c'è stato un errore nella conversione di bytes in stringa
			if(this.tagId == null){
				// Disattivo il pulsante di verifica
				b.setEnabled(false);
				// Mostro un messaggio d'errore
				txt_nfc.setText("Errore di lettura");
			}else{
				// Apro il database
				this.dbHelper.open();

				// Eseguo una query mirata
				if (this.cursor != null) this.cursor.close();
				this.cursor = this.dbHelper.queryRows(1, null, "idnfc=?", new String[]{this.tagId}, null);

				// Variabile temporanea per l'etichetta di testo
				String risultato = "";

				// Se l'attrezzatura viene trovata
				if(this.cursor.moveToFirst()){
					// Imposto l'etichetta di testo col testo del risultato
					risultato = this.cursor.getString(this.cursor.getColumnIndex("idsicup")) + " - " + this.cursor.getString(this.cursor.getColumnIndex("descrizione"));
					// Same type-to-index mapping as in the manual search: ADS 0, BDC 1, BDT 2, BFA
					// 3. Other types leave the previous index in place.
					if(this.cursor.getString(this.cursor.getColumnIndex("tipo")).equals("ADS")){
						FormVerificaActivity.setTipoIndex(0);
					}
					if(this.cursor.getString(this.cursor.getColumnIndex("tipo")).equals("BDC")){
						FormVerificaActivity.setTipoIndex(1);
					}
					if(this.cursor.getString(this.cursor.getColumnIndex("tipo")).equals("BDT")){
						FormVerificaActivity.setTipoIndex(2);
					}
					if(this.cursor.getString(this.cursor.getColumnIndex("tipo")).equals("BFA")){
						FormVerificaActivity.setTipoIndex(3);
					}
					b.setEnabled(true);
					// Un tag già registrato non si associa di nuovo
					((Button)this.findViewById(R.id.btn_associa)).setEnabled(false);

				// Se il tag è stato riconosciuto ma non nel database
				}else{
					// Disattivo il pulsante di verifica
					b.setEnabled(false);
					// Abilito il pulsante di associazione					
					((Button)this.findViewById(R.id.btn_associa)).setEnabled(true);
					// Imposto il testo dichiarando che l'IDNFC non è stato riconosciuto
					risultato = "Attrezzatura non trovata";
				}

				// Imposto il testo del risultato
				txt_nfc.setText(risultato);

				// Chiudo il database
				this.dbHelper.close();
			}
		}
	}
	


	
	
// ********************************************************************************************************************************************************************************************************************
// ********************************************************************************************************************************************************************************************************************
	@Override
	protected void onDestroy() {
		// Chiudo l'ultimo cursor della lettura
		if (this.cursor != null) this.cursor.close();
		super.onDestroy();
	}



// ********************************************************************************************************************************************************************************************************************
// ********************************************************************************************************************************************************************************************************************
	@Override
	protected void onPause() {
		// Siccome metto l'app in secondo piano smetto di ricevere notifiche
		super.onPause();
		// Foreground dispatch may only be active while the activity is resumed, so it is enabled
		// in onResume and disabled here. The null check covers devices without NFC, and an adapter
		// that was still unset when this activity was created.
		if (this.nfcAdapter != null) this.nfcAdapter.disableForegroundDispatch(this);
	}
	

	
	
// ********************************************************************************************************************************************************************************************************************
// ********************************************************************************************************************************************************************************************************************
	@Override
	protected void onResume() {
		super.onResume();
		// The adapter was copied from MainActivity when this activity was created, so a null there
		// means tags are never dispatched here.
		if (this.nfcAdapter != null) this.nfcAdapter.enableForegroundDispatch(this, this.pendingIntent, this.intentFilters, null);
	}	
	

	
	
// ********************************************************************************************************************************************************************************************************************
// ********************************************************************************************************************************************************************************************************************
	public void verifica(View v){
		// Keep the intent, edit extras:
		Intent iSender = this.getIntent();
		
		// ... and set the operation and destination class
		iSender.setClass(this, Verifica1Activity.class);		
		// Imposto l'Intent con i parametri comuni dell'attrezzatura
		this.putRowExtras(iSender);
		
		this.logger.info("verifica", "Proseguo con la verifica");
		
		// Code 0 is handled in onActivityResult, which passes the row data back to MainActivity.
		startActivityForResult(iSender, 0);
	}
}
