/*
 * Loads the ADS form layout, then reuses inherited FormVerificaActivity code to fill its spinners
 * and set mode 1.
 */
package com.seldanor.sicapp;

import android.os.Bundle;

public class ADSActivity extends FormVerificaActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);
        populateSpinners();
        setModalita(1);
    }
}
