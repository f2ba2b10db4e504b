package com.seldanor.sicapp;

import org.apache.http.client.ClientProtocolException;

import android.database.Cursor;
import android.os.AsyncTask;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scarica le attrezzature della verifica aperta, le salva nella tabella 1 e ricarica la lista
 * dell'activity. Con invia, prima manda al server gli esiti in attesa (dainviare=si).
 */
public class ListaAttrezzatureTask extends AsyncTask<Void, Void, JSONObject> {

	final ListaAttrezzatureActivity activity;
	private SicAppClient client;
	private boolean invia;

	public ListaAttrezzatureTask(ListaAttrezzatureActivity activity, boolean invia) {
		this.activity = activity;
		this.client = new SicAppClient(activity);
		this.invia = invia;
	}

	/**
	 * Gira nel thread di lavoro. Un invio rifiutato o un errore danno null, e allora non si
	 * scarica nulla.
	 */
	protected JSONObject fetchAttrezzature(Void... params) {
		try {
			if (invia && client.caricaAttrezzature(activity.idVerifica) == null) {
				return null;
			}
			return client.scaricaAttrezzature(activity.idVerifica);
		} catch (ClientProtocolException e) {
			activity.logger.error("doInBackground", e.getMessage());
		} catch (IllegalStateException e) {
			activity.logger.error("doInBackground", e.getMessage());
		} catch (JSONException e) {
			activity.logger.error("doInBackground", e.getMessage());
		} catch (IOException e) {
			activity.logger.error("doInBackground", e.getMessage());
		}
		return null;
	}

	/** Sostituisce la tabella 1 con le attrezzature ricevute, come la sincronizzazione */
	protected void saveAttrezzature(JSONObject risposta) {
		if (risposta == null) {
			activity.logger.error("onPostExecute", "Risposta HTTP vuota!!!");
			new ErrorToast("Problemi di connessione al Server", activity);
			return;
		}
		try {
			// L'array si legge prima di toccare la tabella
			JSONArray attrezzature = risposta.getJSONArray("attrezzature");
			activity.db.open();
			SincronizzaTask.saveAttrezzature(activity.db, attrezzature);
			activity.db.close();
			activity.caricaLista();
		} catch (JSONException e) {
			activity.logger.error("onPostExecute", e.getMessage());
		}
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		return fetchAttrezzature(params);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		saveAttrezzature(result);
	}

	@Override
	protected void onPreExecute() {
		activity.db.open();
		Cursor cursor = activity.db.queryAll(5, null);
		if (cursor.moveToFirst()) {
			JsonPayload.setApiKey(cursor.getString(cursor.getColumnIndex("apikey")));
		}
		cursor.close();
		activity.db.close();
	}
}
