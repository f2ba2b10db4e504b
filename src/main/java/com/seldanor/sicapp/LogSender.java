package com.seldanor.sicapp;

import android.content.Context;
import android.database.Cursor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/** Legge il log dell'applicazione (tag SicApp) con logcat e lo invia al server */
class LogSender implements Runnable {

	private Context context;
	private AppLogger logger = new AppLogger("LogSender");

	LogSender(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		try {
			// Leggo le righe del log: -d le scarica ed esce
			Process logcat = new ProcessBuilder("logcat", "-d", "-s", "SicApp").start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(logcat.getInputStream()));
			List<String[]> righe = new ArrayList<String[]>();
			String riga;
			while ((riga = reader.readLine()) != null) {
				righe.add(new String[] { riga });
			}
			reader.close();

			// Recupero l'apikey dalla tabella APIKEY
			DbManager db = new DbManager(this.context);
			db.open();
			Cursor cursor = db.queryAll(5, null);
			if (cursor.moveToFirst()) {
				JsonPayload.setApiKey(cursor.getString(cursor.getColumnIndex("apikey")));
			}
			cursor.close();
			db.close();

			// Una riga della tabella "log" per ogni riga letta
			JsonPayload payload = new JsonPayload(this.context, new String[] { "log" }, new String[][] { { "riga" } });
			payload.addRecords(0, righe.toArray(new String[0][]));
			new ApiRequest(this.context, "log", payload.getJson()).sendRequest();
			this.logger.info("run", "Righe inviate: " + righe.size());
		} catch (IOException e) {
			this.logger.error("run", e.getMessage());
		} catch (JSONException e) {
			this.logger.error("run", e.getMessage());
		}
	}
}
