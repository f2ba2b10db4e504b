/*
 * Runs a three-step synchronisation with the server in the background and shows the received
 * counts when done. Each step builds an ApiRequest, which may carry a JSON payload of the local
 * rows flagged dainviare=si, sends it, and passes a successful response to manageResponse, which
 * writes the results into local tables. Every step returns true for failure and false for success,
 * and runSync stops at the first failing step: API key, then client list, then equipment upload
 * and download. onPreExecute opens the shared DbManager, the background steps use it, and
 * updateView closes it.
 */
package com.seldanor.sicapp;

import org.apache.http.client.ClientProtocolException;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Task responsabile dell'esecuzione della sincronizzazione server:
 *  genera richieste http, scompatta risposta, salva sul database locale
 *
 *  @param Void, e' possibile passare un numero qualsiasi di parametri
 *      		di input al metodo
 *  @see    doInBackground()
 *  @param  Boolean,    al termine del task viene stampato un messaggio
 *						in base al suo successo o al suo fallimento
 *  @see	onPostExecute()
 */

public class SincronizzaTask extends AsyncTask<Void, Integer, Boolean> {

	/**
	 * Opened in onPreExecute and closed in updateView, so it is valid only between those two
	 * callbacks.
	 */
	private DbManager dbHelper = null;
	final SincronizzaActivity activity;
	private AppLogger logger = new AppLogger("SincronizzaActivity",
			"SincronizzaTask");

	/**
	 * Counters filled from the server response by decodeResponse and saveAttrezzature and shown by
	 * updateView; they stay 0 when those steps never run.
	 */
	private int errorCount = 0;
	private int esitiCount = 0;
	private int associazioniCount = 0;
	private int attrezzatureCount = 0;
	private int attrezzatureDownloaded = 0;

	public SincronizzaTask(SincronizzaActivity activity) {
		this.activity = activity;
	}

	/**
	 * Seleziona le tabelle dal DB
	 *
	 * @param lista
	 *            lista di tabelle da passare a JsonPayload
	 */
	private ApiRequest buildRequest(int[] lista, String url, int dest,
			Boolean noPayload, String cliente, Boolean segno, String order)
			throws JSONException {
		String tabella[] = null;
		String campi[][] = null;
		ApiRequest request = null;

		// With noPayload the request has no body and lista is never read.
		if (noPayload) {
			request = new ApiRequest(activity, url);
		} else {
			tabella = new String[lista.length];
			campi = new String[lista.length][];
			// Table names and column lists follow the order of lista, so payload index i always
			// matches table lista[i].
			for (int i = 0; i < lista.length; i++) {
				tabella[i] = DbManager.getTableName(lista[i]);
				campi[i] = DbManager.getColumns(lista[i]);
			}
			JsonPayload obj = new JsonPayload(activity, tabella, campi);

			for (int i = 0; i < lista.length; i++) {
				// Only rows still marked dainviare=si are sent, sorted by order (idcliente in the
				// equipment step).
				Cursor elementi = dbHelper.queryRows(lista[i], null,
						"dainviare=?", new String[] { "si" }, order);
				if (elementi.moveToFirst()) {
					logger.info("buildJson", "Tabella "
							+ DbManager.getTableName(lista[i]) + " non vuota.");
					// Rows are indexed by cursor position, so the array has exactly getCount rows;
					// a table with no pending rows adds no records at its index.
					String descrittore[][] = new String[elementi.getCount()][campi[i].length];
					do {
						for (int j = 0; j < campi[i].length; j++) {
							descrittore[elementi.getPosition()][j] = elementi
									.getString(elementi.getColumnIndex(campi[i][j]));
						}
					} while (elementi.moveToNext());
					obj.addRecords(i, descrittore);
				}
				elementi.close();
			}
			request = new ApiRequest(activity, url, obj.getJson());
		}

		return request;
	}

	private Boolean saveAttrezzature(JSONObject risposta) throws JSONException {
		// Stores how many equipment entries arrived and reports success (false) for the download
		// step.
		attrezzatureDownloaded = saveAttrezzature(dbHelper, risposta.getJSONArray("attrezzature"));
		return false;
	}

	/* Sostituisce la tabella 1 con le attrezzature ricevute; serve anche ListaAttrezzatureTask */
	static int saveAttrezzature(DbManager dbHelper, JSONArray attrezzature) throws JSONException {
		JSONObject oggetto;
		String campi[] = DbManager.getColumns(1);
		String[] val = null;
		// All of table 1 is replaced; a field missing from a JSON object stays null in its row,
		// and the four flag columns are set to no so received equipment is not sent back.
		dbHelper.deleteAll(1);
		for (int i = 0; i < attrezzature.length(); i++) {
			oggetto = attrezzature.getJSONObject(i);
			val = new String[campi.length];
			for (int j = 0; j < campi.length; j++) {
				if (oggetto.has(campi[j])) {
					val[j] = oggetto.getString(campi[j]);
				}
			}
			val[DbManager.indexOfColumn(1, "dainviare")] = "no";
			val[DbManager.indexOfColumn(1, "nuovaassociazione")] = "no";
			val[DbManager.indexOfColumn(1, "nuovoesito")] = "no";
			val[DbManager.indexOfColumn(1, "nuovaattrezzatura")] = "no";
			dbHelper.insertRow(1, val);
		}
		return attrezzature.length();
	}

	/* Il metodo decodifica la risposta */
	private Boolean manageResponse(JSONObject risposta, int task) {
		// Starts as true (failure), so a JSONException or an unknown task id is reported as an
		// error.
		Boolean errore = true;
		switch (task) {
		case 0:
			try {
				// For task 0 the equipment list is saved only when decodeResponse found no server
				// errors; otherwise errore stays true.
				if (!decodeResponse(risposta, 1, 2))
					errore = saveAttrezzature(risposta);
			} catch (JSONException e1) {
				logger.error("manageResponse", e1.getMessage());
			}
			break;
		case 3:
			try {
				// saveClienti returns false when it completes; a JSONException leaves errore true.
				errore = saveClienti(dbHelper, risposta);
			} catch (JSONException e1) {
				logger.error("manageResponse", e1.getMessage());
			}
			break;
		case 4:
			try {
				// Table 5 keeps one row with the new API key, and JsonPayload gets the same key
				// for later requests.
				dbHelper.deleteAll(5);
				dbHelper.insertRow(5, new String[] { risposta.getString("apikey") });
				JsonPayload.setApiKey(risposta.getString("apikey"));
				errore = false;
			} catch (JSONException e) {
				logger.error("manageResponse", e.getMessage());
			}
			break;
		default:
			break;
		}
		return errore;
	}

	/** Decodifica la risposta ricevuta dal server */
	private Boolean decodeResponse(JSONObject response, int tabella,
			int backup) throws JSONException {
		Boolean test = false;
		String sql = "";
		// Converto la risposta
		esitiCount = response.getInt("nesiti");
		associazioniCount = response.getInt("nassociazioni");
		attrezzatureCount = response.getInt("nattrezzature");

		errorCount = response.getInt("error");
		if (errorCount != 0) {

			JSONArray errori = response.getJSONArray("errorarray");
			JSONObject oggetto;
			// With errors, rows whose idattrezzatura is not in errorarray are deleted, keeping
			// only the ones the server rejected; for ids 7 and 9 the query ends with NOT IN
			// ("7","9");.
			sql = "DELETE FROM " + DbManager.getTableName(tabella)
					+ " WHERE idattrezzatura NOT IN (";
			for (int i = 0; i < errori.length(); i++) {
				oggetto = errori.getJSONObject(i);
				if (i != 0)
					sql += ",";
				// raddoppia le virgolette per non spezzare la query
				sql += "\"" + oggetto.getString("idattrezzatura").replace("\"", "\"\"") + "\"";
			}
			sql += ");";
			logger.info("decodeResponse", "SQL per errorarray: "
					+ sql);
			dbHelper.execute(sql);
			// Every remaining row of table 1 has its new-equipment and new-association flags
			// cleared, and returning true makes the caller skip saving the download.
			ContentValues valori = new ContentValues();
			valori.put("nuovaattrezzatura", "no");
			valori.put("nuovaassociazione", "no");
			dbHelper.aggiorna(1, valori, null, null);
			logger.info("decodeResponse",
					"Aggiorno campi per non inserire nuovamente la stessa attrezzatura");
			test = true;
		} else {
			// Without errors the backup table is emptied and given a copy of tabella, then tabella
			// is emptied so saveAttrezzature can refill it.
			dbHelper.deleteAll(backup);

			logger.info("decodeResponse", "Tabella "
					+ DbManager.getTableName(backup) + " svuotata");

			dbHelper.copyTable(tabella, backup);

			logger.info("decodeResponse",
					"Tabella "
							+ DbManager.getTableName(tabella).toUpperCase(
									Locale.getDefault()) + " copiata in "
							+ DbManager.getTableName(backup).toUpperCase(
									Locale.getDefault()));

			dbHelper.deleteAll(tabella);

			logger.info("decodeResponse", "Tabella "
					+ DbManager.getTableName(tabella).toUpperCase(Locale.getDefault())
					+ " svuotata");

		}

		return test;
	}

	/*
	 * Metodo richiede tutti i dati della tabella clienti se ne crea una copia
	 * di backup; serve anche ClientiRefreshTask
	 */
	static Boolean saveClienti(DbManager dbHelper, JSONObject risposta) throws JSONException {
		// Stays false when the method completes; failures come out as the rethrown JSONException.
		Boolean result = false;
		// Un record incompleto annulla tutta la ricostruzione
		dbHelper.execute("BEGIN");
		Cursor c = null;
		try {
			JSONArray clienti = risposta.getJSONArray("clienti");
			JSONObject oggetto;
			dbHelper.deleteAll(4);//Si cancella la tabella backup_clienti
			dbHelper.copyTable(3, 4);//Si fa una copia di clienti in backup_clienti
			dbHelper.deleteAll(3);//Si svuota la tabella clienti

			// Recupero il valore dainviare dalla tabella backup_clienti
			c = dbHelper.queryRows(4, null, "dainviare=?", new String[] {"si"}, null);
			// A questo punto so che la tabella clienti in locale è vuota, qui la popolo
			// con i dati della risposta del server e l'attributo dainviare viene
			// recuperato dalla copia di backup_clienti
			for (int i = 0; i < clienti.length(); i++) {
				String dainviare = "no";
				oggetto = clienti.getJSONObject(i);
				// The pending backup rows are scanned from the start for each client, so a client
				// keeps dainviare=si only if a pending row has its id; with pending idcliente 12,
				// the server client with id 12 is inserted with si and all others with no.
				if (c.moveToFirst()) {
					do { // avanza il cursore fin che c'è un puntatore non null
						String id = oggetto.getString("id");
						String idcliente = c.getString(c
								.getColumnIndex("idcliente"));
						if (id.equals(idcliente)) {
							dainviare = "si";
							break;
						}
						// provo a scorrere la lista
					} while (c.moveToNext());
				}
				// Inserisco il cliente nel database con i dati arrivati dal server
				dbHelper.insertRow(3, oggetto.getString("id"), oggetto.getString("ragione"),
						dainviare);
			}
			// Reached only when every client parsed; the catch below also rolls back the earlier
			// delete and copy.
			dbHelper.execute("COMMIT");
		} catch (JSONException e) {
			dbHelper.execute("ROLLBACK");
			throw e;
		} finally {
			if (c != null) c.close();
		}
		return result;
	}

	/** Crea richieste */
	private Boolean sendRequest(int[] tabella, String url, int task,
			Boolean noPayload, String clienti, Boolean riempi, String order)
			throws IOException, JSONException {
		logger.info("sendRequest", "Creo richista: " + url);
		ApiRequest request = this.buildRequest(tabella, url, task, noPayload, clienti,
				riempi, order);
		Boolean result = false;
		if (request != null || noPayload) {
			logger.info("sendRequest", "Invio richiesta HTTP: " + url);
			JSONObject response = request.sendRequest();
			// A null response or a status other than success counts as failure (true); only a
			// success response reaches manageResponse with the step's task id.
			if (response != null) {
				if (url != "attrezzature")
					logger.info("sendRequest", response.toString(4));
				if (response.getString("status").equals("success")) {
					result = manageResponse(response, task);
				} else {
					logger.error("sendRequest", "Codice errore: "
							+ response.getString("code"));
					result = true;
				}
			} else {
				logger.error("sendRequest", "Risposta HTTP vuota");
				result = true;
			}
		} else {
			result = false;
		}
		return result;
	}

	protected Boolean runSync(Void... args) {
		int tabelle[] = null;
		try {
			// Step one fetches the API key (task 4, no payload); a true return ends the sync as
			// failed.
			if (!sendRequest(new int[] { 0 },
					DbManager.getTableName(0), 4, true, null, false, null)) {
				tabelle = new int[] {};
				Boolean test = false;
				// Step two downloads the client list (task 3) without a payload.
				if (!sendRequest(tabelle,
						DbManager.getTableName(3), 3, true,
						DbManager.getTableName(3), false, null)) {
					// Step three uploads pending rows of tables 3 and 1, ordered by idcliente, and
					// stores the returned equipment (task 0); its result becomes the task result.
					tabelle = new int[] { 3, 1 };
					if (!sendRequest(tabelle,
							DbManager.getTableName(1), 0, false, null,
							true, "idcliente"))
						test = false;
					else
						test = true;
				} else
					test = true;
				return test;
			} else {
				return true;
			}
		} catch (JSONException e) {
			logger.error("doInBackground", "JSONException: " + e.getMessage());
		} catch (ClientProtocolException e) {
			logger.error("doInBackground", "ClientProtocolException: "	+ e.getMessage());
		} catch (IllegalStateException e) {
			logger.error("doInBackground", "IllegalStateException: "+ e.getMessage());
		} catch (IOException e) {
			logger.error("doInBackground", "IOException: " + e.getMessage());
		}
		// Reached only after an exception, which is reported as a failed sync.
		return true;
	}

	protected void updateView(Boolean result) {
		TextView status = (TextView) activity.findViewById(R.id.txt_status);
		// true means failure, following the error-flag result used by every step.
		if (result) {
			status.setTextColor(Color.RED);
			status.setText("Sincronizzazione fallita");
		} else {
			status.setTextColor(Color.GREEN);
			status.setText("Sincronizzazione eseguita");
		}
		
		/* Stampo a video i dati recuperati dal server */
		TextView text = (TextView) activity
				.findViewById(R.id.txt_attrezzature_server);
		text.setText(activity.getString(R.string.attrezzatureserver) + " "
				+ attrezzatureCount);
		text = (TextView) activity.findViewById(R.id.txt_associazioni_server);
		text.setText(activity.getString(R.string.associazioniserver) + " "
				+ associazioniCount);
		text = (TextView) activity.findViewById(R.id.txt_esiti_server);
		text.setText(activity.getString(R.string.esitiserver) + " "
				+ esitiCount);
		text = (TextView) activity.findViewById(R.id.txt_errori);
		text.setText(activity.getString(R.string.sinc_errori_server) + " "
				+ errorCount);
		text = (TextView) activity.findViewById(R.id.txt_attrezzature);
		text.setText(activity.getString(R.string.sinc_attrezzature_scaricate)
				+ " " + attrezzatureDownloaded);
		
		// The finish button is enabled whatever the outcome.
		Button bottone = (Button) activity.findViewById(R.id.btn_fine);
		bottone.setEnabled(true);
		// Closes the helper opened in onPreExecute; nothing uses it after this.
		dbHelper.close();
			
	}

	@Override
	protected Boolean doInBackground(Void... args) {
		return runSync(args);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		updateView(result);
	}

	@Override
	protected void onPreExecute() {
		// Apro il database
		dbHelper = new DbManager(activity);
		dbHelper.open();
	}

}
