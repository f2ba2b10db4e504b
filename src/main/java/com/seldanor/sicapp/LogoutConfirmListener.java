/*
 * Confirm handler for the logout dialog. After logging the choice it empties the login (0), tmp
 * (6) and status (8) tables, moves clients and equipment into their backup tables, clears the
 * cached api key and returns to LoginActivity.
 */
package com.seldanor.sicapp;

import android.content.DialogInterface;
import android.content.Intent;

class LogoutConfirmListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    LogoutConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        this.activity.logger.info("onOptionsItemSelected", "Esci", "Ok");
        this.activity.dbHelper.open();
        // Cancella tutte le tabelle, salvando clienti e attrezzature nelle tabelle di backup
        this.activity.dbHelper.deleteAll(0);
        this.activity.dbHelper.deleteAll(6);
        // Each backup table is emptied before copyTable fills it from its live table, and the live
        // table is cleared only after the copy; reversing either order would lose the rows.
        this.activity.dbHelper.deleteAll(4);
        this.activity.dbHelper.copyTable(3, 4);
        this.activity.dbHelper.deleteAll(3);
        this.activity.dbHelper.deleteAll(2);
        this.activity.dbHelper.copyTable(1, 2);
        this.activity.dbHelper.deleteAll(1);
        this.activity.dbHelper.deleteAll(8);
        this.activity.dbHelper.close();
        // getJson writes this static key into every request body, so the next request after logout
        // carries a null api key.
        JsonPayload.setApiKey(null);
        // Esci
        Intent intent = new Intent(this.activity, LoginActivity.class);
        this.activity.finish();
        this.activity.startActivity(intent);
    }
}
