/*
 * Closes the activity's database, then starts the activity's stored intent for a result with
 * request code 0. The activity's intent field must be set before this button can be used.
 */
package com.seldanor.sicapp;

import android.content.DialogInterface;

class NuovaAttrezzaturaNfcStartListener implements DialogInterface.OnClickListener {

    final NuovaAttrezzaturaActivity activity;

    NuovaAttrezzaturaNfcStartListener(NuovaAttrezzaturaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        this.activity.db.close();
        this.activity.startActivityForResult(this.activity.intent, 0);
    }
}
