package com.seldanor.sicapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;

/** Schermata di aggiornamento: scarica il nuovo pacchetto dal server mostrandone l'avanzamento */
public class UpdateActivity extends Activity {

	// Handler che porta l'avanzamento dello scarico sul progressbar
	UpdateHandler updater = null;

	// Avanzamento dello scarico, da 0 a 100
	ProgressBar progressBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);

		this.progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
		this.updater = new UpdateHandler(this);

		// Scarico e installo il pacchetto di aggiornamento
		new ApkDownloadTask(this).execute(ApiRequest.getBaseUrl(this) + "aggiornamento");
	}
}
