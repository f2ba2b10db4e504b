package com.seldanor.sicapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

// Classe Manuale Activity
// ******************************************************************************************************************************************************************************************
public class ManualeActivity extends Activity{
	
	// ************************************************************************************************************************************************************************************************************
	// VARIABILI E METODI
	// Campo per la ricerca dell'attrezzatura corrispondente
	// Search screen that looks up the typed code in the column named by idColumn ("idnfc" at
	// start). The field is package-visible, so other classes in the package can change the
	// column searched.
	String idColumn = "idnfc";

	// Codice dell'attrezzatura attualmente cercata
	private String currentCode = null;

	// Riferimento al singolo cursor
	private Cursor cursor = null;
	
	// Logger per la classe
	private AppLogger logger = new AppLogger("ManualeActivity");

	// Riferimento all'helper per la connessione al database
	private DbManager dbHelper = null;
	

	
	
	
	// ************************************************************************************************************************************************************************************************************
	// Copio i valori del cursore in Intent
	private void putRowExtras(Intent i){
		// Riferimento ai campi della tabella
		String[] campi = DbManager.getColumns(1);
		// Reset del puntatore
		if(this.cursor.moveToFirst()){
			// Per tutti i campi...
			for(int i_campi=0 ; i_campi < campi.length ; i_campi++){
				// Prendo l'indice di riferimento del campo nel Cursor
				// Prelevo nella posizione indicata dall'indice il valore
				// E lo scrivo nell'Intent
				i.putExtra(campi[i_campi], this.cursor.getString(this.cursor.getColumnIndex(campi[i_campi])));
			}
		}
	}
	
	
	
	
	
	// ************************************************************************************************************************************************************************************************************
	// Metodo chiamato quando viene cliccato il tasto di ricerca
	public void cerca(View v){

		// Riferimento al campo di testo dell'idsicup
		EditText edit_codice = (EditText) this.findViewById(R.id.edit_codice);
		
		// Salvo il codice inserito
		this.currentCode = edit_codice.getText().toString();
		
		// Riferimento al pulsante di verifica
		Button b = (Button) this.findViewById(R.id.btn_verifica);
		// Riferimento al campo di testo del risultato
		TextView txt_ris = (TextView) this.findViewById(R.id.txt_risultato);
		
		// Variabili temporanee
		Boolean trovato = false;
		String risultato = "";
			
		// Apro il database
		this.dbHelper.open();

		// Esguo una query mirata
		if (this.cursor != null) this.cursor.close();
		this.cursor = this.dbHelper.queryRows(1, null, this.idColumn + "=?", new String[]{this.currentCode}, null);
				
		// Se l'attrezzatura viene trovata
		if(this.cursor.moveToFirst()){
			// Attivo il pulsante di eventuale verifica
			trovato = true;
			// Imposto il testo del risultato
			risultato = this.cursor.getString(this.cursor.getColumnIndex("idsicup")) + " - " + this.cursor.getString(this.cursor.getColumnIndex("descrizione"));
			// Passes the equipment type to FormVerificaActivity as an index: ADS 0, BDC 1, BDT 2,
			// BFA 3. Any other type leaves the index as it was before.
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
			
		// Altrimenti
		}else{
			// Imposto il testo dichiarando che il codice non è presente nel database
			risultato = "Attrezzatura non trovata";
		}
		
		// Cambio lo stato del pulsante
		b.setEnabled(trovato);
		// Chiudo il database
		this.dbHelper.close();
		// Cambio il testo del risultato
		txt_ris.setText(risultato);
		
		// Nascondo l'input method
		InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
	    // Hides the keyboard so the result text and the verify button are not covered.
	    inputManager.hideSoftInputFromWindow(edit_codice.getWindowToken(), 0);
		
	}
	
	
	
	
	// ************************************************************************************************************************************************************************************************************
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Focus is read before dispatching, because the touch itself can move focus. The check
		// below runs only if an EditText held focus when the touch started.
		View view = getCurrentFocus();
		boolean ret = super.dispatchTouchEvent(event);

		if (view instanceof EditText) {
			View w = getCurrentFocus();
			int scrcoords[] = new int[2];
			w.getLocationOnScreen(scrcoords);
			// Turns screen coordinates into the parent's coordinates so they can be compared with
			// the view's left and right edges. Example: a view at screen x 100 with left 20,
			// touched at raw x 50, gives x = -30, which is outside.
			float x = event.getRawX() + w.getLeft() - scrcoords[0];
			float y = event.getRawY() + w.getTop() - scrcoords[1];

			//Se si è toccato in un punto esterno rispetto all'EditText...
			if (event.getAction() == MotionEvent.ACTION_UP
					&& (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
				// ... Nascondo tastiera

				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

				imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
			}
		}
		return ret;
	}
	
	
	
	
	// ************************************************************************************************************************************************************************************************************
	public void indietro(View v){
		// Cancelling tells the caller that nothing is to be saved.
		this.setResult(Activity.RESULT_CANCELED);
		this.finish();
	}


	
	
	
	// ************************************************************************************************************************************************************************************************************
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Passes the result of Verifica1Activity up unchanged, so MainActivity receives the row
		// extras in its code 0 branch.
		if(requestCode == 0 && resultCode == RESULT_OK){
			this.setResult(Activity.RESULT_OK, data);
			this.finish();
		}
	}


	
	
	// ************************************************************************************************************************************************************************************************************
	@Override
	public void onBackPressed(){
		// Back behaves like the back button on screen and returns RESULT_CANCELED.
		this.indietro(this.getCurrentFocus());
	}


	
	
	// ************************************************************************************************************************************************************************************************************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_manuale);

		// Riferimento al DBhelper
		this.dbHelper = new DbManager(this);

		// Riferimento al campo di ricerca dell'idsicup
		EditText edit = (EditText)this.findViewById(R.id.edit_codice);
		// Riferimento al gruppo di tipo di ricerca
		RadioGroup radioGroup = (RadioGroup)this.findViewById(R.id.radio_group);

		// Controllo del RadioGroup
		radioGroup.setOnCheckedChangeListener(new ManualeRadioListener(this));
		// Listener per modifica del testo
		edit.addTextChangedListener(new TextChangeWatcher(this));

	}

	

	
	// ************************************************************************************************************************************************************************************************************
	@Override
	protected void onDestroy() {
		// Chiudo l'ultimo cursor della ricerca
		if (this.cursor != null) this.cursor.close();
		super.onDestroy();
	}



	// ************************************************************************************************************************************************************************************************************
	public void verifica(View v){

		// Intent di avvio dell'Activity Verifica1Activity
		Intent intent = new Intent(this, Verifica1Activity.class);		
		// Imposto l'Intent con i parametri comuni dell'attrezzatura
		this.putRowExtras(intent);
		
		this.logger.info("verifica", "Proseguo con la verifica");
		
		// Code 0 is the one onActivityResult waits for before passing the result up.
		startActivityForResult(intent, 0);

	}
}
