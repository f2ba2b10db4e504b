/*
 * On confirmation, clears local state and returns to LoginActivity. Tables 0, 3, 1 and 8 are
 * emptied, and tables 4 and 2 are replaced by the contents of 3 and 1. The JsonPayload API key is
 * set to null. Finally this activity finishes and LoginActivity starts.
 */
package com.seldanor.sicapp;

import android.content.DialogInterface;
import android.content.Intent;

class NuovaVerificaExitListener implements DialogInterface.OnClickListener {

    final NuovaVerificaActivity activity;

    NuovaVerificaExitListener(NuovaVerificaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        this.activity.logger.info("onOptionsItemSelected", "Esci", "Ok");
        this.activity.db.open();
        // Cancella tutte le tabelle
        this.activity.db.deleteAll(0);
        // Each target table is emptied before its copy and each source after it. Copying 3 into 4
        // after deleting 3 would leave 4 empty.
        this.activity.db.deleteAll(4);
        this.activity.db.copyTable(3, 4);
        this.activity.db.deleteAll(3);
        this.activity.db.deleteAll(2);
        this.activity.db.copyTable(1, 2);
        this.activity.db.deleteAll(1);
        this.activity.db.deleteAll(8);
        this.activity.db.close();
        JsonPayload.setApiKey(null);
        // Esci
        Intent intent = new Intent(this.activity, LoginActivity.class);
        this.activity.finish();
        this.activity.startActivity(intent);
    }
}
