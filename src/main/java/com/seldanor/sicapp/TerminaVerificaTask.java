/*
 * Closes the active inspection on the server and clears it locally. onPreExecute loads the API key
 * from table 5 into JsonPayload and the inspection id from table 8, then disables the confirm
 * button. The background call reads the three technician fields and sends them with that id
 * through SicAppClient. Any non-null response empties tables 8 and 1, sets RESULT_OK and finishes
 * the activity, while null shows a connection error toast.
 */
package com.seldanor.sicapp;

import org.apache.http.client.ClientProtocolException;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.EditText;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/** Task responsabile della chiusura della verifica attiva
 */
public class TerminaVerificaTask extends AsyncTask<Void, Integer, JSONObject> {

	private SicAppClient verificaClient;
	private Button confirmButton;
	private DbManager dbHelper;
	/**
	 * Set in onPreExecute from table 8; stays null when that table is empty or the API key row is
	 * missing.
	 */
	private String idVerifica = null;
	private AppLogger logger = new AppLogger("TerminaVerificaActivity");

	public TerminaVerificaTask(TerminaVerificaActivity activity) {
		this.activity = activity;
		verificaClient = new SicAppClient(activity);
		confirmButton = (Button) activity.findViewById(R.id.btn_termina);
		dbHelper = new DbManager(activity);
	}

	// risposta del server
	protected JSONObject sendVerifica(Void... data) {

		JSONObject result = null;
		try {
			EditText edittable = (EditText) activity.findViewById(R.id.edit_tecnico);
			String tecnico = edittable.getText().toString();
			edittable = (EditText) activity.findViewById(R.id.edit_tecnico_firmatario);
			String tecnicoFirmatario = edittable.getText().toString();
			edittable = (EditText) activity.findViewById(R.id.edit_altro);
			String altro = edittable.getText().toString();
			// Any of the caught exceptions leaves result null, which handleResponse reports as a
			// connection problem.
			result = verificaClient.closeVerifica(idVerifica, tecnico,tecnicoFirmatario, altro);
		} catch (ClientProtocolException e) {
			logger.error("doInBackground", e.getMessage());
		} catch (IllegalStateException e) {
			logger.error("doInBackground", e.getMessage());
		} catch (JSONException e) {
			logger.error("doInBackground", e.getMessage());
		} catch (IOException e) {
			logger.error("doInBackground", e.getMessage());
		}
		return result;
	}

	/** Il metodo si occupa di decodificare la risposta del server */
	protected void handleResponse(JSONObject risposta) {
		
		if (risposta == null) {
			// risposta vuota
			logger.error("aggiorna", "Risposta HTTP vuota!!!");
			new ErrorToast("Problemi di connessione al Server", activity);
		} else {
			// Any non-null response counts as success; the response content is not checked before
			// tables 8 and 1 are emptied.
			dbHelper.open();
			dbHelper.deleteAll(8);
			dbHelper.deleteAll(1);	
			dbHelper.close();
			activity.setResult(Activity.RESULT_OK);
			confirmButton.setEnabled(true);
			activity.finish();
		}
		// riabilita il bottone
		confirmButton.setEnabled(true);
	}

	@Override
	protected JSONObject doInBackground(Void... data) {
		return sendVerifica (data) ;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		handleResponse(result);
	}

	@Override
	protected void onPreExecute() {
		dbHelper.open();
		Cursor c = dbHelper.queryAll(5, null);
		// Without an API key row the button stays enabled and idVerifica stays null, yet the
		// background call still runs.
		if (c.moveToFirst()) {
			JsonPayload.setApiKey(c.getString(c.getColumnIndex("apikey")));
			c.close();
			c = dbHelper.queryAll(8, null);
			if (c.moveToFirst())
				idVerifica = c.getString(c.getColumnIndex("idverifica"));
			c.close();
			dbHelper.close();
			confirmButton.setEnabled(false);
		} else {
			logger.error("onPreExecute", "Tabella APIKEY vuota!");
			c.close();
			dbHelper.close();
		}
	}

	/**
	 * Set in the constructor and used for view lookups, the error toast, the result and finishing.
	 */
	TerminaVerificaActivity activity;

}
