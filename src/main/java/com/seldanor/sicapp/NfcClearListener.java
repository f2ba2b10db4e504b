/*
 * On confirmation, sets idnfc to an empty string on every table-1 row whose idnfc equals the
 * activity's idNfc, then calls saveAttrezzatura.
 */
package com.seldanor.sicapp;

import android.content.DialogInterface;

class NfcClearListener implements DialogInterface.OnClickListener {

    final NuovaAttrezzaturaActivity activity;

    NfcClearListener(NuovaAttrezzaturaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // This put changes the activity's own values map, so the empty idnfc stays in that map
        // after the click.
        this.activity.values.put("idnfc", "");
        this.activity.db.aggiorna(1, this.activity.values,
                                   "idnfc=?", new String[] { this.activity.idNfc });
        this.activity.saveAttrezzatura();
    }
}
