/*
 * Tests the sync screen against SicAppServer. Each sincronizza call builds a SincronizzaActivity,
 * runs the main looper until the sync finishes, then reopens db. setUp stores the user tecnico in
 * table 0, which the sync uses to log in. The tests cover a three-round flow from the home, a
 * wrong password, a row the server rejects, a client with missing fields, and keeping which
 * clients were chosen. Helpers read one column, mark a row to be sent, and find equipment in the
 * server's JSON data.
 */
package com.seldanor.sicapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.widget.Button;
import android.widget.TextView;

import com.seldanor.sicapp.server.SicAppServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SincronizzaTest {

	SicAppServer server;
	/**
	 * Built on the application context; setUp opens it and tearDown closes it.
	 */
	DbManager db = new DbManager(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		db.open();
		// A login the server accepts; passwordErrataLasciaLeTabelle replaces it.
		db.insertRow(0, "tecnico", "segreta");
	}

	@After
	public void tearDown() {
		db.close();
		server.stop();
	}

	SincronizzaActivity sincronizza() {
		SincronizzaActivity activity = Robolectric.setupActivity(SincronizzaActivity.class);
		// Runs the work posted on the main looper, so the status and counts are final when the
		// activity is returned.
		StandIn.idle();
		db.open();
		return activity;
	}

	String testo(SincronizzaActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	String colonna(int table, String col, String where, String arg) {
		Cursor c = db.queryRows(table, new String[] { col }, where, new String[] { arg }, null);
		// Returns null when no row matches, and the first row's value when several do.
		return c.moveToFirst() ? c.getString(0) : null;
	}

	void segna(String id, String col, String val) {
		ContentValues cv = new ContentValues();
		cv.put(col, val);
		// Every change also marks the row dainviare si, which puts it among the rows the sync
		// sends.
		cv.put("dainviare", "si");
		db.aggiorna(1, cv, "idattrezzatura=?", new String[] { id });
	}

	JSONObject attrezzatura(String id) throws Exception {
		JSONArray a = server.getData().getJSONArray("attrezzature");
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).getString("idattrezzatura").equals(id)) return a.getJSONObject(i);
		// Returns null when the id is not in the server's list.
		return null;
	}

	@Test
	public void sincronizzazioneDallaHome() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.btn_sync).performClick();
		// The home starts the sync with request code 2.
		assertEquals(2, shadowOf(main.get()).getNextStartedActivityForResult().requestCode);

		// Primo giro: login e clienti
		SincronizzaActivity a = sincronizza();
		TextView status = (TextView) a.findViewById(R.id.txt_status);
		assertEquals("Sincronizzazione eseguita", status.getText().toString());
		assertEquals(Color.GREEN, status.getCurrentTextColor());
		assertTrue(a.findViewById(R.id.btn_fine).isEnabled());
		assertEquals(3, db.queryAll(3, null).getCount());

		// Secondo giro con C1 scelto: arrivano le sue attrezzature
		ContentValues cv = new ContentValues();
		cv.put("dainviare", "si");
		// Marking C1 dainviare si selects it, so the next sync downloads its equipment: three
		// rows, all for C1.
		db.aggiorna(3, cv, "idcliente=?", new String[] { "C1" });
		sincronizza();
		assertEquals(3, db.queryAll(1, null).getCount());
		assertEquals(0, db.queryRows(1, null, "idcliente<>?", new String[] { "C1" }, null).getCount());

		// Terzo giro: un esito, un'associazione e una nuova attrezzatura raggiungono il server
		segna("101", "nuovoesito", "si");
		segna("101", "esito", "nc");
		segna("103", "nuovaassociazione", "si");
		segna("103", "idnfc", "0badcafe");
		db.insertRow(1, StandIn.riga(1, "7", "", "S-NEW", "Nuova", "BFA", "C1", "si", "no", "no", "si"));
		a = sincronizza();
		assertEquals("Sincronizzazione eseguita", testo(a, R.id.txt_status));
		assertEquals("Esiti inviati: 1", testo(a, R.id.txt_esiti_server));
		assertEquals("Associazioni inviate: 1", testo(a, R.id.txt_associazioni_server));
		assertEquals("Nuove attrezzature inviate: 1", testo(a, R.id.txt_attrezzature_server));
		// Four rows come back, one more than in the second round.
		assertEquals("Attrezzature scaricate: 4", testo(a, R.id.txt_attrezzature));
		assertEquals("nc", attrezzatura("101").getString("esito"));
		assertEquals("0badcafe", attrezzatura("103").getString("idnfc"));
		// The new row is found by its tipo BFA and keeps idsicup S-NEW.
		assertEquals("S-NEW", colonna(1, "idsicup", "tipo=?", "BFA"));
		// After a successful sync, no row is left marked to be sent.
		assertEquals(0, db.queryRows(1, null, "dainviare=?", new String[] { "si" }, null).getCount());

		// Tornando alla home i conteggi sono aggiornati
		db.close();
		main.pause().resume();
		// The home labels count rows waiting to be sent, here 0, and chosen clients, here 1.
		assertEquals("Sincronizza\n(0)", ((Button) main.get().findViewById(R.id.btn_sync)).getText().toString());
		assertEquals("Scegli cliente\n(1)", ((Button) main.get().findViewById(R.id.btn_clienti)).getText().toString());
		db.open();
	}

	@Test
	public void passwordErrataLasciaLeTabelle() {
		db.deleteAll(0);
		// With the wrong password the sync fails: the local client C9 is kept and no apikey
		// reaches table 5.
		db.insertRow(0, "tecnico", "sbagliata");
		db.insertRow(3, "C9", "Locale", "si");
		SincronizzaActivity a = sincronizza();
		TextView status = (TextView) a.findViewById(R.id.txt_status);
		assertEquals("Sincronizzazione fallita", status.getText().toString());
		assertEquals(Color.RED, status.getCurrentTextColor());
		assertEquals("Locale", colonna(3, "nome", "idcliente=?", "C9"));
		assertEquals(0, db.queryAll(5, null).getCount());
	}

	@Test
	public void righeRifiutateRestanoInLocale() {
		db.insertRow(3, "C1", "Officine Rossi", "si");
		// Both rows are marked to be sent with esito c. The server rejects one of them, 999, which
		// stays in table 1, while the other row is no longer in the table.
		db.insertRow(1, StandIn.riga(1, "101", "04a1b2c3", "S-101", "Gru", "ADS", "C1", "si", "no", "si", "no", "c"));
		db.insertRow(1, StandIn.riga(1, "999", "", "S-999", "Ignota", "ADS", "C1", "si", "no", "si", "no", "c"));
		SincronizzaActivity a = sincronizza();
		assertEquals("Sincronizzazione fallita", testo(a, R.id.txt_status));
		assertEquals("Righe rifiutate dal server: 1", testo(a, R.id.txt_errori));
		assertEquals(1, db.queryAll(1, null).getCount());
		assertEquals("S-999", colonna(1, "idsicup", "idattrezzatura=?", "999"));
	}

	@Test
	public void clienteIncompletoLasciaLeTabelle() throws Exception {
		db.insertRow(3, "C2", "Carpenteria Bianchi", "si");
		// Replaces the server's second client with one that has only an id. The sync then fails,
		// and table 3 keeps C2's local row and its choice.
		server.getData().getJSONArray("clienti").put(1, new JSONObject().put("id", "C4"));
		assertEquals("Sincronizzazione fallita", testo(sincronizza(), R.id.txt_status));
		assertEquals(1, db.queryAll(3, null).getCount());
		assertEquals("si", colonna(3, "dainviare", "idcliente=?", "C2"));
	}

	@Test
	public void sceltaDeiClientiConservata() {
		db.insertRow(3, "C2", "Carpenteria Bianchi", "si");
		db.insertRow(3, "C3", "Logistica Verdi", "no");
		sincronizza();
		// C2's local choice survives the sync, and C1 and C3 arrive as not chosen; two equipment
		// rows are downloaded.
		assertEquals("si", colonna(3, "dainviare", "idcliente=?", "C2"));
		assertEquals("no", colonna(3, "dainviare", "idcliente=?", "C1"));
		assertEquals("no", colonna(3, "dainviare", "idcliente=?", "C3"));
		assertEquals(2, db.queryAll(1, null).getCount());
	}
}
