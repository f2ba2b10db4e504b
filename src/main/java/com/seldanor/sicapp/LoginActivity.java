package com.seldanor.sicapp;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Launcher: stores the user and the password in table 0, where the sync reads them to log in on
 * the server, and opens the home screen. With a user already stored it goes straight on.
 */
public class LoginActivity extends Activity {

	private DbManager dbHelper = null;
	private AppLogger logger = new AppLogger("LoginActivity");

	public void accedi(View v) {
		String user = ((EditText) this.findViewById(R.id.edit_user)).getText().toString();
		String password = ((EditText) this.findViewById(R.id.edit_password)).getText().toString();
		this.logger.info("accedi", user);
		this.dbHelper.open();
		this.dbHelper.deleteAll(0);
		this.dbHelper.insertRow(0, user, password);
		this.dbHelper.close();
		this.apriMain();
	}

	private void apriMain() {
		this.startActivity(new Intent(this, MainActivity.class));
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		this.dbHelper = new DbManager(this);

		// Se un utente e' gia' registrato si salta il login
		this.dbHelper.open();
		Cursor cursor = this.dbHelper.queryAll(0, null);
		boolean loggato = cursor.moveToFirst();
		cursor.close();
		this.dbHelper.close();
		if (loggato) {
			this.apriMain();
		}
	}
}
