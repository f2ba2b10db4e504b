package com.seldanor.sicapp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the local tables. DbManager addresses them by their index in tableNames; table 0's name
 * is the login method, table 1's the sync method and table 3's the clients method of the server.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "sicapp.db";
	private static final int DATABASE_VERSION = 1;

	// Colonne delle attrezzature: le ultime sono i campi dei moduli di verifica (tag delle viste)
	private static final String[] attrezzature = { "idattrezzatura", "idnfc",
			"idsicup", "descrizione", "tipo", "idcliente", "dainviare",
			"nuovaassociazione", "nuovoesito", "nuovaattrezzatura", "esito",
			"ripristinare", "matricola", "portata", "usura", "deformazione",
			"maglie", "ganci", "tessuto", "cuciture", "fili", "capicorda", "note" };
	private static final String[] clienti = { "idcliente", "nome", "dainviare" };

	public static final String[] tableNames = { "login", "attrezzature",
			"backup_attrezzature", "clienti", "backup_clienti", "apikey", "tmp",
			"supdate", "status" };
	public static final String[][] tableColumns = { { "user", "password" },
			attrezzature, attrezzature, clienti, clienti, { "apikey" },
			{ "valore" }, { "supdate" },
			{ "idcliente", "idverifica", "trimestre", "luogo" } };

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (int i = 0; i < tableNames.length; ++i) {
			String sql = "CREATE TABLE " + tableNames[i] + " (";
			for (int j = 0; j < tableColumns[i].length; ++j) {
				sql += (j == 0 ? "" : ", ") + tableColumns[i][j] + " TEXT";
			}
			db.execSQL(sql + ")");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String table : tableNames) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		onCreate(db);
	}
}
