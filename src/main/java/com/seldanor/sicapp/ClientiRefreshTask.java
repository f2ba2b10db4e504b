/*
 * Refreshes SelezionaClientiActivity's client list from the server. onPreExecute disables the
 * refresh button and loads the stored API key from table 5 into JsonPayload. doInBackground
 * downloads through SicAppClient. onPostExecute rebuilds the local table from the reply, reloads
 * the activity's list and re-enables the button. A missing reply shows a toast, and a JSON error
 * during the rebuild is logged.
 */
package com.seldanor.sicapp;

import org.apache.http.client.ClientProtocolException;

import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Button;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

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
     * Each of the four caught exceptions is logged and becomes null. sendRequest also returns null
     * when the server status is not success. handleClientiResponse shows the same connection toast
     * for all of these.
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
            try {
                this.activity.db.open();
                // Rebuilds CLIENTI as the sync does, keeping each client's dainviare flag; a record
                // without its fields rolls the whole rebuild back, so CLIENTI stays as it was.
                SincronizzaTask.saveClienti(this.activity.db, result);
                // The database is closed before loadClienti runs, and the JSON error path closes
                // it as well, so both of these paths close what they opened.
                this.activity.db.close();
                this.activity.loadClienti();
            } catch (JSONException e) {
                this.activity.logger.error("onPostExecute", e.getMessage());
                this.activity.db.close();
            }
        }
        // Runs after both the failure and the success branch, undoing the disable done in
        // onPreExecute.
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
        // Only the first row of table 5 is read. If that table is empty, the API key already in
        // JsonPayload is left as it was.
        Cursor cursor = this.activity.db.queryAll(5, null);
        if (cursor.moveToFirst()) {
            JsonPayload.setApiKey(cursor.getString(cursor.getColumnIndex("apikey")));
        }
        cursor.close();
        this.activity.db.close();
    }
}
