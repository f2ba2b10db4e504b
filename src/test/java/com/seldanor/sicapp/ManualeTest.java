/*
 * Robolectric tests of searching equipment by code in ManualeActivity and walking the form chain
 * Verifica1, type form, Verifica3 by clicking visible buttons. rimanda hands results back by hand
 * from child to parent, innermost first, so each screen receives its child's result in the same
 * order as on a device. moduloDelTipo checks that each type code opens its own form with two
 * spinners. codiciGravita checks how spinner positions map to the severity codes stored in the
 * intent.
 */
package com.seldanor.sicapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManualeTest {

	/**
	 * Builds a table 1 row sized from DbManager.getColumns(1). Every value is empty except id,
	 * idnfc, idsicup, description, type, and index 6, which is set to "no".
	 */
	private static String[] riga(String id, String idnfc, String idsicup, String tipo) {
		String[] r = new String[DbManager.getColumns(1).length];
		Arrays.fill(r, "");
		r[0] = id; r[1] = idnfc; r[2] = idsicup; r[3] = "Descr " + id; r[4] = tipo; r[6] = "no";
		return r;
	}

	private static void idle() {
		// Runs pending main-looper work, such as spinner selection callbacks, before the next
		// check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(Activity a, int testo) {
		ArrayList<View> v = new ArrayList<>();
		// Finds views by the visible text of a string resource, clicks the first match, then runs
		// pending looper work.
		a.getWindow().getDecorView().findViewsWithText(v, a.getString(testo), View.FIND_VIEWS_WITH_TEXT);
		v.get(0).performClick();
		idle();
	}

	private static <V extends View> V campo(Activity a, String tag) {
		// Form fields are looked up by tag inside layout_main.
		return a.findViewById(R.id.layout_main).findViewWithTag(tag);
	}

	// Prossima Activity avviata, saltando le impostazioni NFC aperte da MainActivity.onResume
	private static Intent avviata(Activity a) {
		Intent i;
		do {
			// If no further activity was started, the result is null and .intent throws, which
			// fails the test.
			i = shadowOf(a).getNextStartedActivityForResult().intent;
		} while (Settings.ACTION_WIRELESS_SETTINGS.equals(i.getAction()));
		return i;
	}

	private static <T extends Activity> ActivityController<T> apri(Class<T> c, Intent i) {
		// Checks that the intent targets the expected class, then builds the activity from a copy
		// of that intent.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, new Intent(i)).setup();
	}

	private static void rimanda(Activity padre, Intent avviato, Activity figlio) {
		// Delivers the child's result code and intent to the parent as the answer to the intent
		// the parent started.
		shadowOf(padre).receiveResult(avviato, shadowOf(figlio).getResultCode(), shadowOf(figlio).getResultIntent());
	}

	@Test
	public void verificaDaCodice() {
		ActivityController<MainActivity> cm = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = cm.get();
		click(main, R.string.leggimanuale);
		// With table 1 empty, the button only shows a toast.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Nessuna attrezzatura presente"));
		DbManager db = new DbManager(main);
		db.open();
		db.insertRow(1, riga("1", "04AA", "S1", "ADS"));
		db.insertRow(1, riga("2", "04BB", "S2", "BDC"));
		db.close();

		click(main, R.string.leggimanuale);
		Intent im = avviata(main);
		ManualeActivity man = apri(ManualeActivity.class, im).get();
		EditText codice = man.findViewById(R.id.edit_codice);
		TextView ris = man.findViewById(R.id.txt_risultato);
		View verifica = man.findViewById(R.id.btn_verifica);
		codice.setText("S1");
		click(man, R.string.manuale_cerca);
		// "S1" is not found until radio_idsicup is chosen. The same row is then found again by
		// "04AA" under radio_idnfc.
		assertEquals("Attrezzatura non trovata", ris.getText().toString());
		assertFalse(verifica.isEnabled());
		man.findViewById(R.id.radio_idsicup).performClick();
		click(man, R.string.manuale_cerca);
		assertEquals("S1 - Descr 1", ris.getText().toString());
		assertTrue(verifica.isEnabled());
		codice.setText("04AA");
		// Editing the code disables Verifica again, because the last search result no longer
		// applies.
		assertFalse(verifica.isEnabled());
		man.findViewById(R.id.radio_idnfc).performClick();
		click(man, R.string.manuale_cerca);
		assertEquals("S1 - Descr 1", ris.getText().toString());
		click(man, R.string.verifica);

		Intent i1 = avviata(man);
		ActivityController<Verifica1Activity> c1 = apri(Verifica1Activity.class, i1);
		Verifica1Activity v1 = c1.get();
		((EditText) campo(v1, "matricola")).setText("M-77");
		((EditText) campo(v1, "portata")).setText("500 kg");
		click(v1, R.string.form_avanti);
		// Indietro dal modulo del tipo conserva la gravità scelta
		Intent i2 = avviata(v1);
		ADSActivity ads = apri(ADSActivity.class, i2).get();
		((Spinner) campo(ads, "usura")).setSelection(2);
		idle();
		click(ads, R.string.indietro);
		rimanda(v1, i2, ads);
		// After the result from the type form, a resume must still show the matricola typed
		// earlier.
		c1.pause().resume();
		assertEquals("M-77", ((EditText) campo(v1, "matricola")).getText().toString());
		click(v1, R.string.form_avanti);
		i2 = avviata(v1);
		ads = apri(ADSActivity.class, i2).get();
		// The type form opened again shows the usura position that was chosen before Indietro.
		assertEquals(2, ((Spinner) campo(ads, "usura")).getSelectedItemPosition());
		((Spinner) campo(ads, "deformazione")).setSelection(4);
		idle();
		click(ads, R.string.form_avanti);

		Intent i3 = avviata(ads);
		Verifica3Activity v3 = apri(Verifica3Activity.class, i3).get();
		v3.findViewById(R.id.radio_conforme).performClick();
		v3.findViewById(R.id.radio_ripristinare).performClick();
		((EditText) campo(v3, "note")).setText("ok");
		click(v3, R.string.form_avanti);
		rimanda(ads, i3, v3);
		rimanda(v1, i2, ads);
		rimanda(man, i1, v1);
		rimanda(main, im, man);
		// Once the chain has finished, the home screen shows one row to sync.
		cm.pause().resume();

		assertEquals("Sincronizza\n(1)", ((Button) main.findViewById(R.id.btn_sync)).getText().toString());
		db.open();
		String[] col = {"matricola", "portata", "usura", "deformazione", "esito", "ripristinare", "note", "dainviare", "nuovoesito"};
		// Spinner positions 2 and 4 are stored as "M" and "S", the conforme radio as "c" and the
		// ripristinare radio as "1". The row is marked "si" for both dainviare and nuovoesito.
		String[] atteso = {"M-77", "500 kg", "M", "S", "c", "1", "ok", "si", "si"};
		Cursor c = db.queryRows(1, col, "idattrezzatura=?", new String[] { "1" }, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		for (int k = 0; k < col.length; k++) {
			assertEquals(col[k], atteso[k], c.getString(k));
		}
		c.close();
		db.close();
	}

	@Test
	public void moduloDelTipo() {
		// Each type code picks its form class, and both named fields on that form must be
		// spinners.
		String[][] tipi = { { "ADS", "usura", "deformazione" }, { "BDC", "maglie", "ganci" },
				{ "BDT", "tessuto", "cuciture" }, { "BFA", "fili", "capicorda" } };
		Class<?>[] moduli = { ADSActivity.class, BDCActivity.class, BDTActivity.class, BFAActivity.class };
		for (int k = 0; k < tipi.length; k++) {
			Intent i = new Intent().putExtra("tipo", tipi[k][0]).putExtra("descrizione", "");
			Verifica1Activity v1 = Robolectric.buildActivity(Verifica1Activity.class, i).setup().get();
			click(v1, R.string.form_avanti);
			Intent f = avviata(v1);
			assertEquals(moduli[k].getName(), f.getComponent().getClassName());
			@SuppressWarnings("unchecked")
			Activity form = apri((Class<Activity>) moduli[k], f).get();
			assertTrue(campo(form, tipi[k][1]) instanceof Spinner);
			assertTrue(campo(form, tipi[k][2]) instanceof Spinner);
		}
	}

	@Test
	public void codiciGravita() {
		Intent i = new Intent().putExtra("descrizione", "").putExtra("tessuto", "G").putExtra("cuciture", "S");
		BDTActivity a = Robolectric.buildActivity(BDTActivity.class, i).setup().get();
		Spinner s = campo(a, "tessuto");
		// Codes from the intent set the starting positions: "G" gives position 3 and "S" gives
		// position 4.
		assertEquals(3, s.getSelectedItemPosition());
		assertEquals(4, ((Spinner) campo(a, "cuciture")).getSelectedItemPosition());
		// Position k maps to codici[k], with position 0 mapping to the empty string. Each
		// selection writes its code back into the activity's intent extra.
		String[] codici = { "", "L", "M", "G", "S" };
		for (int k = 0; k < codici.length; k++) {
			s.setSelection(k);
			idle();
			assertEquals(codici[k], a.getIntent().getStringExtra("tessuto"));
		}
	}
}
