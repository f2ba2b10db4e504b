/*
 * Wraps one SQLiteDatabase opened through DatabaseHelper, addressing tables by integer index into
 * the helper's tableNames and tableColumns arrays. open() must be called before any instance
 * query, insert, update or delete, and close() after, since those use the database field that
 * open() sets. The static helpers only read the name arrays and work without opening.
 */
package com.seldanor.sicapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DbManager {

	private static final String[] tableNames = DatabaseHelper.tableNames;
	private static final String[][] columnNames = DatabaseHelper.tableColumns;

	/**
	 * Returns a new array each call, so callers may change it without touching the shared column
	 * definitions.
	 */
	public static final String[] getColumns(int i) {
		String[] values = new String[columnNames[i].length];
		for (int j = 0; j < values.length; ++j) {
			values[j] = columnNames[i][j];
		}
		return values;
	}

	public static final String getTableName(int i) {
		return tableNames[i];
	}

	private SQLiteDatabase database = null;
	private DatabaseHelper helper = null;

	public DbManager(Context context) {
		helper = new DatabaseHelper(context);
	}

	public int aggiorna(int itable, ContentValues update, String selection,
			String[] selectionArgs) {
		return database.update(tableNames[itable], update, selection,
				selectionArgs);
	}

	public void close() {
		database.close();
	}

	public Boolean deleteAll(int itable) {
		database.delete(tableNames[itable], null, null);
		return false;
	}

	public int deleteRows(int itable, String where, String[] args) {
		return database.delete(tableNames[itable], where, args);
	}

	public void execute(String sql) {
		database.execSQL(sql);
	}

	/**
	 * SELECT * copies by column position, so both tables need the same column count and order.
	 */
	public void copyTable(int fromTable, int toTable) {
		String query = "INSERT INTO " + tableNames[toTable] + " SELECT * FROM "
				+ tableNames[fromTable];
		database.execSQL(query);
	}

	// Insert a new row
	public long insertRow(int itable, String... cols) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < columnNames[itable].length; ++i) {
			values.put(columnNames[itable][i], cols[i]);
		}
		// Inserting Row
		return database.insert(tableNames[itable], null, values);
	}

	/**
	 * Returns -1 for a null, empty or unknown name.
	 */
	public static int indexOfColumn(int itable, String colName) {
		if (colName == null || colName.isEmpty())
			return -1;
		String[] columns = getColumns(itable);
		for (int i = 0; i < columns.length; ++i) {
			if (columns[i].equals(colName))
				return i;
		}
		return -1;
	}

	public void open() {
		database = helper.getWritableDatabase();
	}

	public Cursor queryAll(int itable, String orderBy) {
		return database.query(tableNames[itable], columnNames[itable], null,
				null, null, null, orderBy);
	}

	public Cursor queryRows(int itable, String[] cols, String selection,
			String[] selectionArgs, String orderBy) {
		if (cols == null)
			cols = getColumns(itable);
		return database.query(tableNames[itable], cols, selection,
				selectionArgs, null, null, orderBy);
	}

}
