/*
 * Lets the user link the NFC id received in the "idnfc" extra to an equipment record chosen from a
 * spinner. onCreate reads every row of table 1 into spinner labels "idsicup - descrizione" and
 * keeps the matching idattrezzatura values in vId at the same positions. The selection listener
 * stores the chosen id in nfc2attrId. Both fine and verifica copy that record's columns into the
 * launching intent with "nuovaassociazione" and "idnfc"; fine returns it, while verifica forwards
 * it to Verifica1Activity and relays an OK result back up.
 */
package com.seldanor.sicapp;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class AssociazioneActivity extends Activity implements AdapterView.OnItemSelectedListener {
	private DbManager db = null;
	private String[] vId = null; //Serve a mantenere l'id attrezzatura in corrispondenza con lo spinner
	/**
	 * Set only by onItemSelected; copyAttrezzaturaExtras uses it as the idattrezzatura filter.
	 */
	private String nfc2attrId = null;
	private AppLogger logger = new AppLogger("AssociazioneActivity");
	
	public void fine (View view) {
		Intent i = getIntent();	
		Bundle b = i.getExtras();
		String nfc = b.getString("idnfc");
		
		// Reusing the launching intent keeps every extra the caller sent; only the target class
		// changes before it is returned.
		i.setClass(this, MainActivity.class);
		copyAttrezzaturaExtras(i);
		i.putExtra("nuovaassociazione", "si");
		i.putExtra("idnfc", nfc);
		setResult(Activity.RESULT_OK, i);
		
		this.finish();		
	}

	/**
	 * Copies each column named by DbManager.getColumns(1) from the first matching row of table 1
	 * into the intent, keyed by column name; with no matching row the intent gets no record
	 * extras. Opens and closes its own connection.
	 */
	private void copyAttrezzaturaExtras(Intent i) {
		db.open();
		String[] cols = DbManager.getColumns(1);
		Cursor attr = db.queryRows(1, null, "idattrezzatura=?", new String[]{this.nfc2attrId}, null);
		
		if(attr.moveToFirst()) {
			for(int j=0; j < cols.length; j++) {
				i.putExtra(cols[j], attr.getString(attr.getColumnIndex(cols[j])));
			}
		}
		attr.close();
		db.close();
	}

	public void indietro (View view) {
		setResult(RESULT_CANCELED);	
		this.finish();
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			if(resultCode == RESULT_OK) {
				// Hands Verifica1Activity's result intent straight to this activity's caller; on
				// any other result this screen stays open.
				setResult(Activity.RESULT_OK, data);
				this.finish();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		View backview = this.getCurrentFocus();
		indietro(backview);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_associazione);


    	db = new DbManager(this);
    	db.open();
    	
    	List<String> list = new ArrayList<String>();
    	
    	Cursor attr = db.queryAll(1, null);

    	if(attr.moveToFirst()) {
    	    // vId is sized to the row count so index i matches position i in both the list and the
    	    // spinner; with an empty table vId stays null and the spinner is empty.
    	    vId = new String[attr.getCount()];
    	    int i = 0;
    		do {
        		list.add(i, attr.getString(attr.getColumnIndex("idsicup")) + 
        					" - " + 
        					attr.getString(attr.getColumnIndex("descrizione")));
        		vId[i] = attr.getString(attr.getColumnIndex("idattrezzatura"));
        		i++;
    		} while (attr.moveToNext());
    	}	
    	attr.close();
    	
    	db.close();

    	Spinner sp_attr = (Spinner) findViewById(R.id.spinner_attr);
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	sp_attr.setAdapter(adapter);
    	sp_attr.setOnItemSelectedListener(this);
    	// Selecting position 0 lets the listener set nfc2attrId to the first equipment without
    	// user input.
    	sp_attr.setSelection(0);
    }
    
	@Override
	public void onItemSelected(AdapterView parent, View view, int pos, long id) {
		// pos indexes vId directly, so list and vId must be filled in the same order.
		this.nfc2attrId = vId[pos];
	}
	
	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	public void verifica (View view) {
		Intent i = getIntent();	
		Bundle b = i.getExtras();
		String nfc = b.getString("idnfc");
		
		i.setClass(this, Verifica1Activity.class);
		copyAttrezzaturaExtras(i);
		i.putExtra("nuovaassociazione", "si");
		i.putExtra("idnfc", nfc);
		
		logger.info("verifica", "Proseguo con la verifica");
		
		// Request code 0 is the case handled in onActivityResult.
		startActivityForResult(i, 0);		
	}
}
