/*
 * Cancel handler for a MainActivity logout dialog: it only writes the choice to the activity's
 * logger, so no table or stored session changes.
 */
package com.seldanor.sicapp;

import android.content.DialogInterface;

class LogoutCancelListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    LogoutCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Annullando il logout si scrive solo il log
        this.activity.logger.info("onOptionsItemSelected", "Esci", "Annulla");
    }
}
