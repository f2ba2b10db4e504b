/*
 * Handles the cancel choice paired with NuovaVerificaExitListener by writing only an info log
 * line. The activity stays open and no data is touched.
 */
package com.seldanor.sicapp;

import android.content.DialogInterface;

class NuovaVerificaCancelListener implements DialogInterface.OnClickListener {

    final NuovaVerificaActivity activity;

    NuovaVerificaCancelListener(NuovaVerificaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        this.activity.logger.info("onOptionsItemSelected", "Esci", "Annulla");
    }
}
