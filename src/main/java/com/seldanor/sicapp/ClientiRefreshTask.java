package com.seldanor.sicapp;

import org.apache.http.client.ClientProtocolException;

import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Button;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the client list and rebuilds CLIENTI from it, keeping each client's dainviare flag,
 * then reloads the list. The refresh button is disabled meanwhile.
 */
public class ClientiRefreshTask extends AsyncTask {

    final SelezionaClientiActivity activity;
    private SicAppClient client;
    private Button button;

    public ClientiRefreshTask(SelezionaClientiActivity activity) {
        super();
        this.activity = activity;
        this.client = new SicAppClient(this.activity);
        this.button = (Button) this.activity.findViewById(R.id.btn_aggiorna_lista);
    }

    /**
     * Runs on the worker thread. Any caught failure becomes null, which is reported as a
     * connection problem.
     */
    protected JSONObject fetchClienti(Void... params) {
        try {
            return this.client.downloadClienti();
        } catch (ClientProtocolException e) {
            this.activity.logger.error("doInBackground", e.getMessage());
        } catch (IllegalStateException e) {
            this.activity.logger.error("doInBackground", e.getMessage());
        } catch (JSONException e) {
            this.activity.logger.error("doInBackground", e.getMessage());
        } catch (IOException e) {
            this.activity.logger.error("doInBackground", e.getMessage());
        }
        return null;
    }
    protected void handleClientiResponse(JSONObject result) {
        if (result == null) {
            this.activity.logger.error("aggiorna", "Risposta HTTP vuota!!!");
            new ErrorToast("Problemi di connessione al Server", this.activity);
        } else {
            Cursor cursor = null;
            try {
                JSONObject jsonRec;
                this.activity.db.open();
                // The rebuild runs in one transaction: a record without its fields rolls it back,
                // so CLIENTI stays as it was. TMP is emptied, CLIENTI is copied into it, CLIENTI
                // is emptied, and TMP is queried for pending clients. This order lets the flags
                // survive the rebuild.
                this.activity.db.execute("BEGIN");
                JSONArray jsonArray = result.getJSONArray("clienti");
                // Cancella tutti i clienti nella tabella temporanea
                this.activity.db.deleteAll(4);
                // Copia tutti i clienti presenti in tabella CLIENTI in CLIENTI_TMP...
                this.activity.db.copyTable(3, 4);
                // Cancella tutti i clienti in tabella CLIENTI
                this.activity.db.deleteAll(3);
                // Cerca i clienti che hanno da inviare dati di verifiche eseguite
                cursor = this.activity.db.queryRows(4,
                                                            null, "dainviare=?", new String[] { "si" }, null);
                // Inserisci i record presenti nel json al tabella CLIENTI
                for (int i=0; i<jsonArray.length(); i++) {
                    jsonRec = jsonArray.getJSONObject(i);
                    // Default when the client had no pending data or was not in TMP. For example,
                    // if the server sends ids 7 and 9 and TMP has 9 marked si, then 7 gets no and
                    // 9 gets si.
                    String dainviare = "no";
                    // Cerca se i dati del cliente in tabella TMP hanno da inviare dati di verifiche
                    if (cursor.moveToFirst()) {
                        // The cursor is rescanned from the start for each client, and ids are
                        // compared as exact strings.
                        do {
                            // E' il cliente ?
                            if (jsonRec.getString("id").equals(cursor.getString(cursor.getColumnIndex("idcliente")))) {
                                dainviare = "si";
                                break;
                            }
                        } while (cursor.moveToNext());
                    }
                    // Inserisci nella tabella CLIENTI
                    this.activity.db.insertRow(3,
                                               jsonRec.getString("id"), jsonRec.getString("ragione"), dainviare);
                }
                this.activity.db.execute("COMMIT");
                cursor.close();
                this.activity.db.close();
                this.activity.loadClienti();
            } catch (JSONException e) {
                this.activity.logger.error("onPostExecute", e.getMessage());
                this.activity.db.execute("ROLLBACK");
                if (cursor != null) cursor.close();
                this.activity.db.close();
            }
        }
        this.button.setEnabled(true);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.fetchClienti((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        this.handleClientiResponse((JSONObject) result);
    }

    @Override
    protected void onPreExecute() {
        this.button.setEnabled(false);
        this.activity.db.open();
        Cursor cursor = this.activity.db.queryAll(5, null);
        if (cursor.moveToFirst()) {
            JsonPayload.setApiKey(cursor.getString(cursor.getColumnIndex("apikey")));
        }
        cursor.close();
        this.activity.db.close();
    }
}
