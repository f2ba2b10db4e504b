/*
 * Tests client selection end to end: listing clients, refreshing from the server, searching with
 * highlighted matches, opening a draft, rejected and failed refreshes, and logout. tabella, which
 * NuovaVerificaTest also uses, can insert a row and then dumps a whole table as text. cerca waits
 * for the adapter's filter, which publishes from another thread, and riga builds a list row view
 * to inspect or click. filtroEIntervalli checks ClientiFilter and the match ranges directly,
 * without going through the activity.
 */
package com.seldanor.sicapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.*;

import com.seldanor.sicapp.server.SicAppServer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelezionaClientiTest {

	SicAppServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		StandIn.login();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Righe della tabella t come "col|col;" */
	static String tabella(int t, String... riga) {
		// Uses its own DbManager on the application context, so it works without an activity and
		// closes the connection when done.
		DbManager db = new DbManager(RuntimeEnvironment.getApplication());
		db.open();
		// With no values given, nothing is inserted and tabella only reads.
		if (riga.length > 0)
			db.insertRow(t, riga);
		// Ordered by the table's first column so the text is stable; null columns print as "null".
		// For example, one row C1, Rossi, si gives "C1|Rossi|si;".
		Cursor c = db.queryAll(t, DbManager.getColumns(t)[0]);
		String s = "";
		while (c.moveToNext())
			for (int j = 0; j < c.getColumnCount(); j++)
				s += c.getString(j) + (j + 1 < c.getColumnCount() ? "|" : ";");
		db.close();
		return s;
	}

	/** Il filtro gira su un altro thread: si attende che pubblichi */
	int cerca(SelezionaClientiActivity a, String testo) throws Exception {
		// The wait ends when filteredItems refers to a different object than before setText.
		// attendi gives up after 500 rounds of 10 ms without failing, and the count is read either
		// way.
		Object prima = a.adapter.filteredItems;
		((EditText) a.findViewById(R.id.edit_cerca)).setText(testo);
		StandIn.attendi(() -> a.adapter.filteredItems != prima);
		return a.adapter.getCount();
	}

	View riga(ListView l, int i) {
		// A null convertView makes the adapter build a fresh row view each time.
		return l.getAdapter().getView(i, null, l);
	}

	@Test
	public void scegliClienteEApriBozza() throws Exception {
		tabella(3, "C1", "Rossi", "si");
		tabella(3, "C9", "Vecchio", "no");
		SelezionaClientiActivity a = Robolectric.buildActivity(SelezionaClientiActivity.class).setup().get();
		// Both local rows are listed before any refresh, including C9 marked no.
		assertEquals(2, a.adapter.getCount());
		a.findViewById(R.id.btn_aggiorna_lista).performClick();
		StandIn.idle();
		// The refresh replaces the local rows with the server's three clients: C9 is dropped and
		// C1 keeps si.
		assertEquals("C1|Officine Rossi S.r.l.|si;C2|Carpenteria Bianchi S.p.A.|no;C3|Logistica Verdi S.n.c.|no;",
				tabella(3));
		ListView lista = a.findViewById(R.id.listView);
		assertEquals(3, lista.getAdapter().getCount());

		assertEquals(1, cerca(a, "2"));
		Spanned codice = (Spanned) ((TextView) riga(lista, 0).findViewById(R.id.firstLine)).getText();
		ForegroundColorSpan span = codice.getSpans(0, 2, ForegroundColorSpan.class)[0];
		// The span covers positions 1 to 2 of "C2", the matched digit.
		assertEquals("C2 1-2", codice + " " + codice.getSpanStart(span) + "-" + codice.getSpanEnd(span));

		assertEquals(1, cerca(a, "rossi"));
		// Aggiorna mantiene la ricerca scritta
		a.findViewById(R.id.btn_aggiorna_lista).performClick();
		StandIn.idle();
		// After a refresh the search is filtered again on another thread, so the count has to be
		// awaited.
		StandIn.attendi(() -> a.adapter.getCount() == 1);
		assertEquals(1, a.adapter.getCount());
		// Clicking the only match, C1, opens ContinuaActivity and writes C1 to table 8 with the
		// other columns null.
		riga(lista, 0).performClick();
		Intent continua = shadowOf(a).getNextStartedActivity();
		assertEquals(".ContinuaActivity", continua.getComponent().getShortClassName());
		assertEquals("C1|null|null|null;", tabella(8));

		ContinuaActivity c = Robolectric.buildActivity(ContinuaActivity.class, continua).setup().get();
		StandIn.idle();
		assertEquals("Officine Rossi S.r.l. tecnico", ((TextView) c.findViewById(R.id.description)).getText() + " "
				+ ((TextView) c.findViewById(R.id.txt_deviceName)).getText());
		ListView verifiche = c.findViewById(R.id.listView);
		View chiusa = riga(verifiche, 0), bozza = riga(verifiche, 1);
		// The draft row uses this highlight colour and the closed row colour 0; only the draft
		// opens the equipment list.
		assertEquals(0xFF33B5E5, ((ColorDrawable) bozza.getBackground()).getColor());
		assertEquals(0, ((ColorDrawable) chiusa.getBackground()).getColor());
		chiusa.performClick();
		assertNull(shadowOf(c).getNextStartedActivity());
		bozza.performClick();
		assertEquals(".ListaAttrezzatureActivity", shadowOf(c).getNextStartedActivity().getComponent().getShortClassName());
		// Opening draft 202 fills table 8 with its id, trimestre 2 and luogo Brescia.
		assertEquals("C1|202|2|Brescia;", tabella(8));

		// Un cliente senza ragione sociale annulla l'aggiornamento: la tabella resta com'era
		JSONArray clienti = server.getData().getJSONArray("clienti");
		// Puts a client C4 with only an id between the first two server clients, and leaves out
		// the third.
		server.getData().put("clienti", new JSONArray().put(clienti.get(0)).put(new JSONObject().put("id", "C4")).put(clienti.get(1)));
		a.findViewById(R.id.btn_aggiorna_lista).performClick();
		StandIn.idle();
		// All three rows are unchanged, even C3, which the server's list no longer includes.
		assertEquals("C1|Officine Rossi S.r.l.|si;C2|Carpenteria Bianchi S.p.A.|no;C3|Logistica Verdi S.n.c.|no;",
				tabella(3));

		server.stop();
		a.findViewById(R.id.btn_aggiorna_lista).performClick();
		StandIn.idle();
		assertEquals("Problemi di connessione al Server", ShadowToast.getTextOfLatestToast());
		// The connection failure shows a toast and leaves the button usable.
		assertTrue(a.findViewById(R.id.btn_aggiorna_lista).isEnabled());

		shadowOf(a).clickMenuItem(R.id.action_esci);
		// Confirming logout empties tables 0, 3 and 8 and starts LoginActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.idle();
		assertEquals("", tabella(0) + tabella(3) + tabella(8));
		assertEquals(".LoginActivity", shadowOf(a).getNextStartedActivity().getComponent().getShortClassName());
	}

	/** Cerca in codice, nome e nota senza badare alle maiuscole; l'intervallo è solo nel codice */
	@Test
	public void filtroEIntervalli() {
		ArrayList<RowItem> items = new ArrayList<RowItem>();
		for (String[] r : new String[][] { { "AB123", "Rossi", "" }, { "X9", "Bianchi", "urgente" } }) {
			RowItem item = new RowItem();
			item.setCode(r[0]);
			item.setName(r[1]);
			item.setNote(r[2]);
			items.add(item);
		}
		// The activity is built but not set up; the adapter receives the two items and null as its
		// third argument.
		ClientiAdapter ad = new ClientiAdapter(
				Robolectric.buildActivity(SelezionaClientiActivity.class).get(), items, null);
		// b12 matches AB123 regardless of case, and the range 1,3 locates it in the code. Matches
		// in the name or note report 0,0.
		assertEquals("AB123 1,3;", filtra(ad, "b12"));
		assertEquals("AB123 0,0;", filtra(ad, "ROSSI"));
		assertEquals("X9 0,0;", filtra(ad, "Urg"));
		// An empty query keeps every item, in order.
		assertEquals("AB123 0,0;X9 0,0;", filtra(ad, ""));
	}

	String filtra(ClientiAdapter ad, String q) {
		ClientiFilter f = new ClientiFilter(ad);
		// Both steps run on the test thread, one after the other, rather than on the Filter's
		// worker thread.
		f.publishResults(q, f.performFiltering(q));
		String s = "";
		for (Object o : ad.filteredItems)
			s += ((RowItem) o).getCode() + " " + ((RowItem) o).getRange()[0] + "," + ((RowItem) o).getRange()[1] + ";";
		return s;
	}
}
