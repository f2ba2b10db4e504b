/*
 * Handles the cancel choice paired with SelezionaClientiExitListener by writing only an info log
 * line. The activity stays open and no data is touched.
 */
package com.seldanor.sicapp;

import android.content.DialogInterface;

class SelezionaClientiCancelListener implements DialogInterface.OnClickListener {

    final SelezionaClientiActivity activity;

    SelezionaClientiCancelListener(SelezionaClientiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        this.activity.logger.info("onOptionsItemSelected", "Esci", "Annulla");
    }
}
