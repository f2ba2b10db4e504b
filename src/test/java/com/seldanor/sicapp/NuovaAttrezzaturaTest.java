/*
 * Tests creating equipment from the home screen and provides small helpers that NfcTest imports
 * statically. tag builds a tag-discovered intent, avviata takes the next activity started for a
 * result, premi clicks a view found by its string text, and risposta answers the latest
 * AlertDialog. The test covers the toast shown when no client is selected, a tag already used by
 * another row, moving that tag onto the new row, and a verification whose result travels back to
 * the home.
 */
package com.seldanor.sicapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.*;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NuovaAttrezzaturaTest {

	static Intent tag(byte... id) {
		return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, id);
	}

	// Prossima Activity avviata per un risultato, saltando le impostazioni NFC
	static Intent avviata(Activity a) {
		Intent i;
		// Skips recorded starts that have no component, such as intents for the NFC settings. If
		// the queue empties first, the null entry makes this loop throw.
		do i = shadowOf(a).getNextStartedActivityForResult().intent; while (i.getComponent() == null);
		return i;
	}

	// Preme il pulsante col testo dato
	static void premi(Activity a, int testo) {
		ArrayList<View> v = new ArrayList<>();
		// Matches by the string's text, and the first match is clicked; if no view has that text,
		// get(0) throws.
		a.getWindow().getDecorView().findViewsWithText(v, a.getString(testo), View.FIND_VIEWS_WITH_TEXT);
		v.get(0).performClick();
	}

	// Risponde al dialog aperto (-1 Ok, -2 Annulla) e ne restituisce il messaggio
	static String risposta(int button) {
		// The message is read before the click, while the dialog is still the latest one. Button
		// -1 is DialogInterface.BUTTON_POSITIVE and -2 is BUTTON_NEGATIVE.
		String msg = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Runs whatever the click posted, such as a following dialog, so that the next risposta
		// finds it.
		StandIn.idle();
		return msg;
	}

	@Test
	public void nuovaAttrezzaturaDallaHome() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.btn_nuovaattrezzatura).performClick();
		// Table 3 is still empty here, so the button only shows this toast.
		assertEquals("Nessun cliente selezionato. Prova a selezionare almeno un cliente", ShadowToast.getTextOfLatestToast());

		DbManager db = new DbManager(main.get());
		db.open();
		// C1 and C2 have si and C3 has no; the spinner count of 2 below shows that only si clients
		// are listed.
		db.insertRow(3, "C1", "Officine Rossi", "si");
		db.insertRow(3, "C2", "Carpenteria Bianchi", "si");
		db.insertRow(3, "C3", "Logistica Verdi", "no");
		db.insertRow(1, StandIn.riga(1, "101", "0fa104", "S-101", "Gru", "ADS", "C1", "no", "no", "no", "no"));
		main.get().findViewById(R.id.btn_nuovaattrezzatura).performClick();
		Intent avvio = avviata(main.get());
		ActivityController<NuovaAttrezzaturaActivity> c = Robolectric.buildActivity(NuovaAttrezzaturaActivity.class, avvio).setup();
		NuovaAttrezzaturaActivity nuova = c.get();
		Spinner clienti = (Spinner) nuova.findViewById(R.id.spinner_cliente);
		assertEquals(2, clienti.getCount());
		// Position 1 is expected to be C2, since the saved row later ends with C2.
		clienti.setSelection(1);
		((Spinner) nuova.findViewById(R.id.spinner_tipo)).setSelection(3);
		((EditText) nuova.findViewById(R.id.edit_idsicup)).setText("S-200");
		((EditText) nuova.findViewById(R.id.edit_descrizione)).setText("Fune");
		// edit_5 receives the tag read from the intent, written as hex.
		EditText nfc = (EditText) nuova.findViewById(R.id.edit_5);

		// Il tag letto è della 101: Annulla svuota edit_5 e non salva nulla
		c.newIntent(tag((byte) 4, (byte) 0xA1, (byte) 15));
		// The bytes 4, A1, 15 read as 0fa104, which is row 101's tag.
		assertEquals("0fa104", nfc.getText().toString());
		premi(nuova, R.string.fine);
		// Answering no to the question about a tag already in use clears the field, and table 1
		// keeps its single row.
		risposta(-2);
		assertEquals("", nfc.getText().toString());
		assertEquals(1, db.queryAll(1, null).getCount());

		// Ok sposta il tag sulla nuova; Annulla alla verifica lascia la schermata
		c.newIntent(tag((byte) 4, (byte) 0xA1, (byte) 15));
		premi(nuova, R.string.fine);
		// Ok moves the tag to a new row. The second dialog asks whether to verify now, and
		// answering no leaves the screen open.
		risposta(-1);
		risposta(-2);
		assertEquals("", nfc.getText().toString());
		assertFalse(nuova.isFinishing());
		Cursor r = db.queryRows(1, new String[] { "rowid", "idattrezzatura||idcliente||tipo" }, "idnfc=?", new String[] { "0fa104" }, null);
		assertTrue(r.moveToFirst() && r.getCount() == 1);
		// The concatenation must equal the rowid followed by C2BFA. So the new id equals its
		// rowid, the client is C2, and spinner position 3 gave tipo BFA.
		assertEquals(r.getString(0) + "C2BFA", r.getString(1));

		// Senza tag nessuna domanda; la verifica parte con l'id della riga e torna alla home
		premi(nuova, R.string.fine);
		assertEquals("Verificare ora la nuova attrezzatura?", risposta(-1));
		Intent verifica = avviata(nuova);
		String id = verifica.getStringExtra("idattrezzatura");
		// The data returned is the start intent itself with esito c added, so it still carries
		// idattrezzatura.
		shadowOf(nuova).receiveResult(verifica, Activity.RESULT_OK, verifica.putExtra("esito", "c"));
		assertTrue(nuova.isFinishing());
		// The home receives NuovaAttrezzaturaActivity's result under the intent that started it.
		shadowOf(main.get()).receiveResult(avvio, Activity.RESULT_OK, shadowOf(nuova).getResultIntent());
		r = db.queryRows(1, new String[] { "nuovaattrezzatura||dainviare||esito" }, "idattrezzatura=?", new String[] { id }, null);
		assertTrue(r.moveToFirst() && r.getCount() == 1);
		// nuovaattrezzatura, dainviare and esito joined together: si, si, c.
		assertEquals("sisic", r.getString(0));
		assertEquals(3, db.queryAll(1, null).getCount());
		main.pause().resume();
		// The label's count is read again when onResume runs, and two rows were created in this
		// test.
		assertEquals("Nuova attrezzatura\n(2)", ((Button) main.get().findViewById(R.id.btn_nuovaattrezzatura)).getText().toString());
	}
}
