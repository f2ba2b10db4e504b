/*
 * Shows the current client and user, lists verifications and lets the user resume a draft or start
 * a new one. Table 8 holds the status row whose idcliente picks the client; onCreate reads the
 * client name from table 3 and the user from table 0, then starts CaricaVerificheTask. openDraft
 * rewrites table 8 with the draft's client, id, area and technician before opening
 * ListaAttrezzatureActivity. Any child started with request code 0 ends this screen and its result
 * code is passed up; onResume shows a message when table 7 flags an update.
 */
package com.seldanor.sicapp;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ContinuaActivity extends Activity {

	ListView listView;
	VerificheAdapter adapter;
	String clientId = null;

	/**
	 * Built when the activity object is constructed, with this activity as context; each method
	 * opens and closes it around its own queries.
	 */
	DbManager database = new DbManager(this);
	AppLogger logger = new AppLogger("ContinuaActivity");

	ArrayList<AttrezzaturaRecord> items = new ArrayList<AttrezzaturaRecord>();

	/**
	 * Only items whose getLuogo() is "Bozza" react. Table 8 is emptied first so the inserted row,
	 * describing the draft being resumed, is the only status row when ListaAttrezzatureActivity
	 * starts.
	 */
	public void openDraft(int position) {
		ListAdapter 		 li = listView.getAdapter();
		AttrezzaturaRecord rec = (AttrezzaturaRecord) li.getItem(position);

		if(rec.getLuogo().equals("Bozza")) {
			database.open();
			database.deleteAll(8);
			
			database.insertRow(8, clientId, rec.getId(), rec.getArea(), rec.getTecnico());

			database.close();
			startActivityForResult(new Intent(this, ListaAttrezzatureActivity.class), 0);
		}
	}

	//--- Button handlers ---//
	public void indietro (View view) {
		setResult(Activity.RESULT_CANCELED);
		this.finish();
	}

	//Verifiche 
	public void nuova (View view) {
		startActivityForResult(new Intent(this, NuovaVerificaActivity.class), 0);
	}
	//--- Fine button handlers ---//

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 0:
			// Whatever the child returns, including a cancel, is passed on with this activity's
			// own launching intent rather than the child's data, and this screen closes.
			setResult(resultCode, getIntent());
			this.finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_continua);
		
		database.open();

		// The first row of table 8 gives the current client id; an empty table is only logged.
		Cursor status = database.queryAll(8, null);
		if(status.moveToFirst()) {
			clientId = status.getString(status.getColumnIndex("idcliente"));
		} else {
			logger.error("onResume", "Tabella STATUS vuota!");
		}
		status.close();

		// The status row is read again to look up that client's display name in table 3.
		status = database.queryAll(8, null);
		if(status.moveToFirst()) {
			clientId = status.getString(status.getColumnIndex("idcliente"));

			Cursor c = database.queryRows(3, 
					new String[] {"nome"}, "idcliente=?", new String[] {clientId}, null);

			if(c.moveToFirst()) { //Dovrei averne solo uno
				((TextView) findViewById(R.id.description)).setText(c.getString(c.getColumnIndex("nome")));
			} else {
				logger.error("onResume", "idcliente non trovato nella tabella clienti");
			}
			c.close();
		} else {
			logger.error("onResume", "Tabella STATUS vuota!");
		}
		status.close();

		Cursor login = database.queryAll(0, null);
		// The user name comes from the first row of table 0; the " [sviluppo]" suffix is added
		// only when ApiRequest.getBaseUrl returns exactly the address in the comparison.
		if(login.moveToFirst()) {
			((TextView) findViewById(R.id.txt_deviceName)).setText(
					(ApiRequest.getBaseUrl(this).equals(
							"http://server2.example/api/")) ?
							login.getString(login.getColumnIndex("user")) + " [sviluppo]" 
					:
						login.getString(login.getColumnIndex("user"))
					);
		} else {
			logger.error("onResume", "Tabella LOGIN vuota!");
		}
		login.close();

		login = database.queryAll(0, null);
		if(login.moveToFirst()) {
			((TextView) findViewById(R.id.txt_deviceName)).setText(
					(ApiRequest.getBaseUrl(this).equals(
							"http://server2.example/api/")) ?
							login.getString(login.getColumnIndex("user")) + " [sviluppo]" 
					:
						login.getString(login.getColumnIndex("user"))
					);
		} else {
			logger.error("onResume", "Tabella LOGIN vuota!");
		}
		login.close();

		// Filling the verification list is handed to CaricaVerificheTask, which receives this
		// activity.
		new CaricaVerificheTask(this).execute();
		database.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_continua, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			// The settings item is consumed without any action; every other item falls through to
			// the default handling.
			return true;
		}return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();

		database.open();

		Cursor hasUpdate = database.queryAll(7, null);
		// Table 7 holds the update flag; only the value "aggiornamento" in supdate shows the
		// message.
		if(hasUpdate.moveToFirst()) {
			String s = hasUpdate.getString(hasUpdate.getColumnIndex("supdate"));

			if(s.equals("aggiornamento")) {
				new ErrorToast("Nuovo aggiornamento disponibile", this);
			}
		}
		hasUpdate.close();

		database.close();

		// Asks the system to rebuild the options menu, so onCreateOptionsMenu runs again after
		// each resume.
		invalidateOptionsMenu();
	}
}
