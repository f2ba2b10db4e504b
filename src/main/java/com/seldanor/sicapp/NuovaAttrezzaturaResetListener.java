/*
 * Handles the dialog's cancel button on NuovaAttrezzaturaActivity by logging the cancellation and
 * emptying the edit_5 field. It also closes the activity's database, which is its one difference
 * from NuovaAttrezzaturaCancelListener.
 */
package com.seldanor.sicapp;

import android.content.DialogInterface;
import android.widget.EditText;

class NuovaAttrezzaturaResetListener implements DialogInterface.OnClickListener {

    final NuovaAttrezzaturaActivity activity;

    NuovaAttrezzaturaResetListener(NuovaAttrezzaturaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        this.activity.logger.info("setNegativeButton", "onClick", "Annullato");
        EditText nameField = (EditText) this.activity.findViewById(R.id.edit_5);
        nameField.setText("");
        this.activity.db.close();
    }
}
