/*
 * Handles NfcReadDialog's cancel button by clearing the static nfcReading flag on
 * ListaAttrezzatureActivity, which is shared by every instance of that class.
 */
package com.seldanor.sicapp;

import android.content.DialogInterface;

class NfcCancelListener implements DialogInterface.OnClickListener {

    final NfcReadDialog dialog;

    NfcCancelListener(NfcReadDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        ListaAttrezzatureActivity.nfcReading = false;
    }
}
