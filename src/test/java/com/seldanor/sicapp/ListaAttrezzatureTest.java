/*
 * Robolectric tests of ListaAttrezzatureActivity for the client row in table 8. They cover loading
 * and filtering the equipment list, the form chain Verifica1, ADS, Verifica3 whose result sends an
 * outcome, reading NFC through a dialog, closing the inspection through TerminaVerificaActivity,
 * and what happens when the server is down. setUp starts a server, logs in and writes one table 8
 * row before each test, and tearDown stops the server. filtroEvidenziaERiazzera tests
 * AttrezzatureAdapter on its own, with hand-built items.
 */
package com.seldanor.sicapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.seldanor.sicapp.server.SicAppServer;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListaAttrezzatureTest {

	private SicAppServer server;
	private DbManager db = new DbManager(RuntimeEnvironment.getApplication());
	// tag 04d4e5f6 (attrezzatura 102), byte dall'ultimo
	private Intent tag = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
			.putExtra(NfcAdapter.EXTRA_ID, new byte[] { (byte) 0xf6, (byte) 0xe5, (byte) 0xd4, 4 });

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		StandIn.login();
		db.open();
		db.insertRow(8, "C1", "202", "2", "Brescia");
		db.close();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private int righe(int tabella) {
		db.open();
		int n = db.queryAll(tabella, null).getCount();
		db.close();
		return n;
	}

	private JSONObject verifica202() throws Exception {
		// Reads the second entry of the server's "verifiche" array, which these tests check as the
		// verification opened by the table 8 row.
		return server.getData().getJSONArray("verifiche").getJSONObject(1);
	}

	@Test
	public void verificaDellaLista() throws Exception {
		var ac = Robolectric.buildActivity(ListaAttrezzatureActivity.class).setup();
		var a = ac.get();
		StandIn.idle();
		// Three items load, "braca" narrows them to two, and clearing the text brings back three.
		// Filtering finishes later, so StandIn.attendi waits for the count instead of checking it
		// at once.
		assertEquals(3, a.adapter.getCount());
		((EditText) a.findViewById(R.id.edit_cerca)).setText("braca");
		StandIn.attendi(() -> a.adapter.getCount() == 2);
		((EditText) a.findViewById(R.id.edit_cerca)).setText("");
		StandIn.attendi(() -> a.adapter.getCount() == 3);

		// S-101 (ADS): Verifica1, ADS, Verifica3 che salva e risponde OK
		a.adapter.getView(0, null, a.listView).performClick();
		Intent moduli = shadowOf(a).getNextStartedActivityForResult().intent;
		Intent i = new Intent(moduli);
		for (Class<? extends FormVerificaActivity> c : new Class[] { Verifica1Activity.class, ADSActivity.class }) {
			FormVerificaActivity f = Robolectric.buildActivity(c, i).setup().get();
			f.avanti(null);
			i = shadowOf(f).getNextStartedActivityForResult().intent;
		}
		var v3 = Robolectric.buildActivity(Verifica3Activity.class, i).setup().get();
		((RadioButton) v3.findViewById(R.id.radio_conforme)).setChecked(true);
		((EditText) v3.findViewById(R.id.layout_main).findViewWithTag("note")).setText("ok");
		v3.avanti(null);
		// Passing Verifica3's result to the list sends the outcome. The server then holds esito
		// "c" from the conforme radio, along with the note.
		shadowOf(a).receiveResult(moduli, shadowOf(v3).getResultCode(), shadowOf(v3).getResultIntent());
		StandIn.idle();
		JSONObject esito = verifica202().getJSONArray("esiti").getJSONObject(0);
		assertEquals("101", esito.getString("idattrezzatura"));
		assertEquals("c", esito.getString("esito"));
		assertEquals("ok", esito.getString("note"));

		// tag col dialogo aperto: apre l'attrezzatura; dopo Annulla no
		a.leggiNfc(null);
		StandIn.idle();
		ac.newIntent(tag);
		// A tag read while the dialog is open ends NFC mode and starts the equipment whose id is
		// in the extra.
		assertFalse(ListaAttrezzatureActivity.nfcReading);
		assertEquals("102", shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("idattrezzatura"));
		a.leggiNfc(null);
		StandIn.idle();
		// il tasto indietro non lo chiude: si esce con Annulla
		var dialogo = ShadowAlertDialog.getLatestAlertDialog();
		dialogo.onBackPressed();
		assertTrue(dialogo.isShowing());
		// Annulla also clears nfcReading, so a later tag starts nothing.
		dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		StandIn.idle();
		assertFalse(ListaAttrezzatureActivity.nfcReading);
		ac.newIntent(tag);
		assertNull(shadowOf(a).getNextStartedActivityForResult());

		// Termina chiude la verifica sul server e torna indietro
		a.termina(null);
		Intent ti = shadowOf(a).getNextStartedActivityForResult().intent;
		var t = Robolectric.buildActivity(TerminaVerificaActivity.class, ti).setup().get();
		((EditText) t.findViewById(R.id.edit_tecnico)).setText("Neri");
		((EditText) t.findViewById(R.id.edit_tecnico_firmatario)).setText("Rossi");
		((EditText) t.findViewById(R.id.edit_altro)).setText("Bruni");
		t.findViewById(R.id.btn_termina).performClick();
		StandIn.idle();
		// Closing stores the state "Chiusa" and the signer on the server, and leaves tables 8 and
		// 1 empty on the device.
		assertEquals("Chiusa", verifica202().getString("stato"));
		assertEquals("Rossi", verifica202().getString("firmatario"));
		assertEquals(0, righe(8) + righe(1));
		shadowOf(a).receiveResult(ti, shadowOf(t).getResultCode(), null);
		// The result from TerminaVerificaActivity makes the list finish with RESULT_OK.
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void serverGiu() throws Exception {
		var a = Robolectric.buildActivity(ListaAttrezzatureActivity.class).setup().get();
		StandIn.idle();
		a.openVerifica(0);
		// The server is stopped after the list has loaded and a form has started. The send, a
		// fresh load and the close therefore all fail.
		server.stop();
		// invio, scaricamento, chiusura: ognuno avvisa e non tocca nulla
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		StandIn.idle();
		Robolectric.buildActivity(ListaAttrezzatureActivity.class).setup();
		StandIn.idle();
		var t = Robolectric.buildActivity(TerminaVerificaActivity.class).setup().get();
		t.findViewById(R.id.btn_termina).performClick();
		StandIn.idle();
		// Each of the three failures shows one toast with the connection message. The local tables
		// keep their rows, the close screen stays open, and the server's verification stays
		// "Bozza".
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals("Problemi di connessione al Server", ShadowToast.getTextOfLatestToast());
		assertEquals(3, righe(1));
		assertEquals(1, righe(8));
		assertFalse(t.isFinishing());
		assertEquals("Bozza", verifica202().getString("stato"));
	}

	/**
	 * Runs a filter and waits for its completion callback, because Filter computes its results off
	 * the calling thread and delivers them later.
	 */
	private static void filtra(AttrezzatureAdapter ad, String query) throws InterruptedException {
		boolean[] fatto = { false };
		ad.getFilter().filter(query, n -> fatto[0] = true);
		StandIn.attendi(() -> fatto[0]);
	}

	@Test
	public void filtroEvidenziaERiazzera() throws Exception {
		ArrayList<SearchItem> items = new ArrayList<SearchItem>();
		for (String[] s : new String[][] { { "S-101", "Grillo" }, { "S-102", "Braca di catena" }, { "X-9", "Braca" } }) {
			SearchItem item = new SearchItem();
			item.setTitle(s[0]);
			item.setSubtitle(s[1]);
			items.add(item);
		}
		AttrezzatureAdapter ad = new AttrezzatureAdapter(Robolectric.buildActivity(Activity.class).setup().get(), items);
		// maiuscole ignorate, cerca anche nella descrizione
		filtra(ad, "CATENA");
		assertEquals(1, ad.getCount());
		// "CATENA" matches "Braca di catena" at start 9 with length 6, so the search ignores case.
		assertArrayEquals(new int[] { 9, 6 }, items.get(1).getSubtitleRange());
		// un nuovo filtro toglie l'evidenza del precedente
		filtra(ad, "s-10");
		assertEquals(2, ad.getCount());
		// The new query resets the earlier subtitle range to zeros. "s-10" matches the titles
		// S-101 and S-102.
		assertArrayEquals(new int[] { 0, 0 }, items.get(1).getSubtitleRange());
		Spanned t = (Spanned) ((TextView) ad.getView(1, null, null).findViewById(R.id.firstLine)).getText();
		// The highlight on the second shown title runs from 0 to 4, which is the length of "s-10".
		assertEquals(4, t.getSpanEnd(t.getSpans(0, 5, ForegroundColorSpan.class)[0]));
		// ricerca vuota: tutto, senza evidenza
		filtra(ad, "");
		assertEquals(3, ad.getCount());
		assertArrayEquals(new int[] { 0, 0 }, items.get(0).getTitleRange());
	}
}
