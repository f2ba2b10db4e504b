/*
 * Handles the dialog's cancel button on NuovaAttrezzaturaActivity by logging the cancellation and
 * emptying the edit_5 field. Unlike NuovaAttrezzaturaResetListener, it leaves the activity's
 * database connection as it is.
 */
package com.seldanor.sicapp;

import android.content.DialogInterface;
import android.widget.EditText;

class NuovaAttrezzaturaCancelListener implements DialogInterface.OnClickListener {

    final NuovaAttrezzaturaActivity activity;

    NuovaAttrezzaturaCancelListener(NuovaAttrezzaturaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        this.activity.logger.info("setNegativeButton", "onClick", "Annullato");
        EditText nameField = (EditText) this.activity.findViewById(R.id.edit_5);
        nameField.setText("");
    }
}
