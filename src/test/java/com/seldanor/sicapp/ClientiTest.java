/*
 * Robolectric test of choosing which clients to send: the clients button on MainActivity,
 * ClientiActivity with one checkbox per row of table 3, and the count shown back on the button. It
 * checks the empty-table toast first, then seeds three clients and flips their checks. Finally it
 * verifies that only the client checked at the end keeps dainviare set to "si".
 */
package com.seldanor.sicapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClientiTest {

	@Test
	public void sceltaDeiClienti() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		DbManager db = new DbManager(main.get());
		// With table 3 empty, the button only shows a toast.
		main.get().findViewById(R.id.btn_clienti).performClick();
		assertEquals("Nessun cliente presente. Prova a sincronizzare", ShadowToast.getTextOfLatestToast());

		db.open();
		db.insertRow(3, "C1", "Officine Rossi", "si");
		db.insertRow(3, "C2", "Carpenteria Bianchi", "no");
		db.insertRow(3, "C3", "Logistica Verdi", "no");
		db.close();
		main.get().findViewById(R.id.btn_clienti).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
		// ClientiActivity is started for a result with request code 3.
		assertEquals(3, started.requestCode);

		ActivityController<ClientiActivity> clienti = Robolectric.buildActivity(ClientiActivity.class, started.intent).setup();
		// Tornando sulla schermata le caselle non si raddoppiano
		clienti.pause().resume();
		RelativeLayout rl = (RelativeLayout) clienti.get().findViewById(R.id.clienti_rl_main);
		// After the pause and resume there is still exactly one checkbox per client.
		assertEquals(3, rl.getChildCount());
		CheckBox c1 = (CheckBox) rl.getChildAt(0);
		assertEquals("Officine Rossi", c1.getText().toString());
		// The starting check state follows the third inserted value: C1 was inserted with "si" and
		// C2 with "no".
		assertTrue(c1.isChecked());
		assertFalse(((CheckBox) rl.getChildAt(1)).isChecked());
		c1.setChecked(false);
		((CheckBox) rl.getChildAt(2)).setChecked(true);
		clienti.get().fine(null);
		assertEquals(Activity.RESULT_OK, shadowOf(clienti.get()).getResultCode());

		// The result is passed back by hand, and the resume then refreshes the count on the
		// button.
		shadowOf(main.get()).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(clienti.get()).getResultIntent());
		main.pause().resume();
		db.open();
		// C1 was unchecked and C3 checked, so exactly one row is left to send, and it is C3.
		assertEquals(1, db.queryRows(3, null, "dainviare=?", new String[] { "si" }, null).getCount());
		assertEquals(1, db.queryRows(3, null, "dainviare=? AND idcliente=?", new String[] { "si", "C3" }, null).getCount());
		db.close();
		assertEquals("Scegli cliente\n(1)", ((Button) main.get().findViewById(R.id.btn_clienti)).getText().toString());
	}
}
