/*
 * Tests starting a new inspection for client C1 against a SicAppServer started and logged into
 * before each test. apri puts C1 into table 8 and goes from ContinuaActivity to the form. One test
 * fills in the date and fields, then checks that the server holds the new verifica, that table 8
 * points at it, and that the equipment list opens next. The other test stops the server and
 * expects a connection toast, with the button left usable.
 */
package com.seldanor.sicapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.seldanor.sicapp.server.SicAppServer;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NuovaVerificaTest {

	SicAppServer server;

	@Before
	public void setUp() throws Exception {
		// start points server_url at the server's local port and runs AsyncTasks in place; login
		// stores the apikey that the requests use.
		server = StandIn.start();
		StandIn.login();
	}

	@After
	public void tearDown() {
		// setUp builds a new server from the same data file for each test, so changes made by one
		// test do not carry over.
		server.stop();
	}

	/** Dalle verifiche del cliente C1, Nuova apre il modulo */
	NuovaVerificaActivity apri() {
		// Only the client id is given, so the other three columns of table 8 stay null.
		SelezionaClientiTest.tabella(8, "C1", null, null, null);
		ContinuaActivity c = Robolectric.buildActivity(ContinuaActivity.class).setup().get();
		c.nuova(null);
		IntentForResult nuova = shadowOf(c).getNextStartedActivityForResult();
		// ContinuaActivity is expected to start the form with request code 0.
		assertEquals(0, nuova.requestCode);
		return Robolectric.buildActivity(NuovaVerificaActivity.class, nuova.intent).setup().get();
	}

	@Test
	public void iniziaNuovaVerifica() throws Exception {
		NuovaVerificaActivity a = apri();
		a.scegliData(null);
		// The picker is shown through a fragment, so the pending transactions must run before the
		// dialog exists.
		a.getFragmentManager().executePendingTransactions();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from zero, so 8 is September and the field reads 05/09/2024.
		picker.updateDate(2024, 8, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.idle();
		assertEquals("05/09/2024", ((EditText) a.findViewById(R.id.edit_data)).getText().toString());
		int[] campi = { R.id.edit_area, R.id.edit_luogo, R.id.edit_rif_ciente, R.id.edit_trimestre };
		String[] valori = { "Officina", "Brescia", "Sig. Rossi", "3" };
		for (int i = 0; i < campi.length; i++)
			((EditText) a.findViewById(campi[i])).setText(valori[i]);
		a.findViewById(R.id.btn_inizia).performClick();
		StandIn.idle();

		// The new verifica is expected at index 2 of the server's list, with id 203.
		JSONObject v = server.getData().getJSONArray("verifiche").getJSONObject(2);
		String s = "";
		for (String k : new String[] { "id", "idcliente", "data", "area", "luogo", "rifcliente", "stato" })
			s += v.getString(k) + "|";
		assertEquals("203|C1|05/09/2024|Officina|Brescia|Sig. Rossi|Bozza|", s);
		// After C1, table 8 now holds the new id 203, the trimestre 3 and the luogo.
		assertEquals("C1|203|3|Brescia;", SelezionaClientiTest.tabella(8));
		IntentForResult lista = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(".ListaAttrezzatureActivity", lista.intent.getComponent().getShortClassName());

		// Il risultato della lista risale a ContinuaActivity
		shadowOf(a).receiveResult(lista.intent, Activity.RESULT_OK, null);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void iniziaSenzaServer() {
		NuovaVerificaActivity a = apri();
		// Stopping the server after apri makes only the inizia request fail.
		server.stop();
		a.findViewById(R.id.btn_inizia).performClick();
		StandIn.idle();
		assertEquals("Problemi di connessione al Server", ShadowToast.getTextOfLatestToast());
		// The button stays enabled so the start can be tried again.
		assertTrue(a.findViewById(R.id.btn_inizia).isEnabled());
	}
}
