/*
 * Drives the NFC screens from the home activity under Robolectric and checks the resulting row in
 * table 1 after each flow: reading a tag, verifying, and associating an unknown tag. The helpers
 * share the main, nfc and db fields. leggi needs main to be set up already, and it leaves nfc
 * pointing at a newly built NFCActivity, which associa and the test then use. Results travel back
 * by hand: moduli returns Verifica3's result intent, and risali feeds it into each parent's
 * onActivityResult so every screen can store it and pass it on. riga reads a fixed set of columns
 * for one equipment id.
 */
package com.seldanor.sicapp;

import static com.seldanor.sicapp.NuovaAttrezzaturaTest.avviata;
import static com.seldanor.sicapp.NuovaAttrezzaturaTest.premi;
import static com.seldanor.sicapp.NuovaAttrezzaturaTest.tag;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NfcTest {

	/**
	 * Set by the test before any helper runs, because leggi clicks on this activity.
	 */
	MainActivity main;
	/**
	 * Replaced on every leggi call, so after associa it refers to the second NFCActivity.
	 */
	NFCActivity nfc;
	DbManager db;

	// Legge il tag in una nuova NFCActivity avviata dalla home
	TextView leggi(byte... id) {
		main.findViewById(R.id.btn_nfc).performClick();
		// avviata picks the NFCActivity intent that the click started. newIntent runs after setup,
		// so the views exist when the tag arrives.
		nfc = Robolectric.buildActivity(NFCActivity.class, avviata(main)).setup().newIntent(tag(id)).get();
		return (TextView) nfc.findViewById(R.id.txt_nfcstatus);
	}

	// Percorre i moduli di verifica (tipo ADS) e restituisce il risultato di Verifica3
	Intent moduli(Intent i) {
		// Each form is built from the intent its predecessor started, in the order Verifica1, ADS,
		// Verifica3. avanti is called directly with a null view.
		FormVerificaActivity f = Robolectric.buildActivity(Verifica1Activity.class, i).setup().get();
		((EditText) f.findViewById(R.id.edit_matricola)).setText("M-1");
		f.avanti(null);
		f = Robolectric.buildActivity(ADSActivity.class, avviata(f)).setup().get();
		f.avanti(null);
		f = Robolectric.buildActivity(Verifica3Activity.class, avviata(f)).setup().get();
		((RadioButton) f.findViewById(R.id.radio_conforme)).setChecked(true);
		f.avanti(null);
		// The tests expect this intent to carry matricola M-1 and esito c back to table 1.
		return shadowOf(f).getResultIntent();
	}

	// Riporta il risultato da figlia a madre fino alla home
	void risali(Intent data, Activity... catena) {
		// catena runs from the innermost parent out to the home. Each parent's own result intent
		// becomes the data for the next one, and every parent receives request code 0.
		for (Activity a : catena) {
			shadowOf(a).callOnActivityResult(0, Activity.RESULT_OK, data);
			data = shadowOf(a).getResultIntent();
		}
	}

	String[] riga(String id) {
		// The name array is overwritten with the row's values and returned, so the values keep the
		// same order as the names.
		String[] cols = { "idnfc", "nuovaassociazione", "nuovoesito", "dainviare", "matricola", "esito" };
		Cursor c = db.queryRows(1, cols, "idattrezzatura=?", new String[] { id }, null);
		// Expects the id to exist; with no matching row there is no first row to read.
		c.moveToFirst();
		for (int k = 0; k < cols.length; k++) cols[k] = c.getString(k);
		return cols;
	}

	AssociazioneActivity associa(String voce, byte... id) {
		// Dopo un tag noto, uno sconosciuto spegne Verifica e accende Associa
		TextView stato = leggi((byte) 0x04, (byte) 0xA1, (byte) 0x0F);
		// The unknown tag goes to the same NFCActivity through onNewIntent, not to a new one.
		nfc.onNewIntent(tag(id));
		assertEquals("Attrezzatura non trovata", stato.getText().toString());
		assertFalse(nfc.findViewById(R.id.btn_verifica).isEnabled());
		assertTrue(nfc.findViewById(R.id.btn_associa).isEnabled());
		nfc.findViewById(R.id.btn_associa).performClick();
		AssociazioneActivity a = Robolectric.buildActivity(AssociazioneActivity.class, avviata(nfc)).setup().get();
		Spinner sp = (Spinner) a.findViewById(R.id.spinner_attr);
		// Selects the entry whose text equals voce, for example "S-102 - Braca" (idsicup and
		// description joined by " - "). If nothing matches, the default selection stays.
		for (int k = 0; k < sp.getCount(); k++)
			if (sp.getItemAtPosition(k).equals(voce)) sp.setSelection(k);
		// Runs the selection callbacks posted to the main looper before the caller presses a
		// button.
		StandIn.idle();
		return a;
	}

	@Test
	public void verificaEAssociazioneDaTag() {
		main = Robolectric.setupActivity(MainActivity.class);
		db = new DbManager(main);
		db.open();
		// Row 101 has tag 0fa104 and row 102 has none. StandIn.riga pads the remaining columns
		// with null, which is why 102's matricola and esito later read as null.
		db.insertRow(1, StandIn.riga(1, "101", "0fa104", "S-101", "Gru", "ADS", "C1", "no", "no", "no", "no"));
		db.insertRow(1, StandIn.riga(1, "102", "", "S-102", "Braca", "BDC", "C1", "no", "no", "no", "no"));

		// Tag noto: verifica attraverso i moduli
		assertEquals("S-101 - Gru", leggi((byte) 0x04, (byte) 0xA1, (byte) 0x0F).getText().toString());
		// The assertion just above expects the bytes 04 A1 0F to match row 101's idnfc 0fa104,
		// which is the bytes in reverse order written in hex.
		nfc.findViewById(R.id.btn_verifica).performClick();
		risali(moduli(avviata(nfc)), nfc, main);
		// Columns in riga's order: idnfc, nuovaassociazione, nuovoesito, dainviare, matricola,
		// esito. A verification sets nuovoesito and dainviare to si.
		assertArrayEquals(new String[] { "0fa104", "no", "si", "si", "M-1", "c" }, riga("101"));

		// Tag sconosciuto associato alla 102 con Fine
		AssociazioneActivity a = associa("S-102 - Braca", (byte) 0x0B, (byte) 0xAD);
		premi(a, R.string.fine);
		// Fine starts no forms, so AssociazioneActivity's own result goes back through nfc and
		// main only.
		risali(shadowOf(a).getResultIntent(), nfc, main);
		// Bytes 0B AD are expected as ad0b. The association sets nuovaassociazione and dainviare
		// but leaves matricola and esito null.
		assertArrayEquals(new String[] { "ad0b", "si", "no", "si", null, null }, riga("102"));

		// Associa e verifica: la 101 prende il nuovo tag e il nuovo esito
		a = associa("S-101 - Gru", (byte) 0x01);
		premi(a, R.string.verifica);
		// Here the forms start from AssociazioneActivity, so the chain has three parents.
		risali(moduli(avviata(a)), a, nfc, main);
		assertArrayEquals(new String[] { "01", "si", "si", "si", "M-1", "c" }, riga("101"));
		// The old tag no longer belongs to any row, and the table still holds only the two
		// original rows.
		assertEquals(0, db.queryRows(1, null, "idnfc=?", new String[] { "0fa104" }, null).getCount());
		assertEquals(2, db.queryAll(1, null).getCount());
	}
}
