/*
 * Robolectric test of login, the home screen counters and logout. After logging in through
 * LoginActivity it seeds one client and two equipment rows, then checks the logged-in menu title
 * and the counts on the sync, clients and new-equipment buttons. A second LoginActivity skips
 * straight to MainActivity. The exit dialog leaves tables 0 and 1 untouched on Annulla, and on Ok
 * it empties them and returns to login.
 */
package com.seldanor.sicapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Opens and closes the db around a single row count of the given table.
	 */
	static int count(DbManager db, int table) {
		db.open();
		int n = db.queryAll(table, null).getCount();
		db.close();
		return n;
	}

	@Test
	public void loginHomeELogout() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		EditText password = (EditText) login.findViewById(R.id.edit_password);
		((EditText) login.findViewById(R.id.edit_user)).setText("tecnico");
		password.setText("segreta");
		((ViewGroup) password.getParent()).getChildAt(2).performClick();
		// The login button was clicked as the third child of the password field's parent. A
		// successful login starts MainActivity and finishes LoginActivity.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());

		DbManager db = new DbManager(login);
		db.open();
		db.insertRow(3, "C1", "Officine Rossi", "si");
		// These two rows and the client above are the source of the counts checked on the home
		// buttons: 2 to sync, 1 client and 1 new equipment.
		db.insertRow(1, StandIn.riga(1, "101", "", "S-101", "Gru", "ADS", "C1", "si", "no", "si", "si"));
		db.insertRow(1, StandIn.riga(1, "102", "", "S-102", "Braca", "BDC", "C1", "si", "no", "si", "no"));
		db.close();

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		MainActivity home = main.get();
		Menu menu = new RoboMenu(home);
		// The menu is built on a RoboMenu by calling onCreateOptionsMenu directly, so that the
		// title can be read back.
		home.onCreateOptionsMenu(menu);
		assertEquals("Connesso come tecnico", menu.findItem(R.id.action_loggato).getTitle().toString());
		assertEquals("Sincronizza\n(2)", ((Button) home.findViewById(R.id.btn_sync)).getText().toString());
		assertEquals("Scegli cliente\n(1)", ((Button) home.findViewById(R.id.btn_clienti)).getText().toString());
		assertEquals("Nuova attrezzatura\n(1)", ((Button) home.findViewById(R.id.btn_nuovaattrezzatura)).getText().toString());

		// Riaprendo l'app il login si salta
		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		assertTrue(again.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

		// Esci, Annulla: nulla cambia
		shadowOf(home).clickMenuItem(R.id.action_esci);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		StandIn.idle();
		// Table 0 holds one row after login, and table 1 holds the two seeded rows.
		assertEquals(1, count(db, 0));
		assertEquals(2, count(db, 1));

		// Esci, Ok: tabelle svuotate e di nuovo il login
		shadowOf(home).clickMenuItem(R.id.action_esci);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.idle();
		// Ok empties tables 0 and 1 but leaves two rows in table 2, and MainActivity finishes
		// after starting LoginActivity.
		assertEquals(0, count(db, 0));
		assertEquals(0, count(db, 1));
		assertEquals(2, count(db, 2));
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}
}
