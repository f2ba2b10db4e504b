package com.seldanor.sicapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Progress dialog shown while an NFC read is pending.
 */
public class NfcReadDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setTitle("NFC");
        builder.setMessage("Lettura in corso ...");
        // Cancelling clears ListaAttrezzatureActivity.nfcReading, and the button press also
        // dismisses the dialog.
        builder.setNegativeButton("Annulla", new NfcCancelListener(this));
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
