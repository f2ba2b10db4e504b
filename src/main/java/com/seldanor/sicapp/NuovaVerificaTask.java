/*
 * Sends NuovaVerificaActivity's form to the server as a new verifica. On success it stores the
 * returned id locally and opens ListaAttrezzatureActivity. onPreExecute disables the start button
 * and loads the API key from table 5 into JsonPayload. doInBackground reads the form and calls
 * SicAppClient.nuovaVerifica. onPostExecute handles the reply and re-enables the button.
 */
package com.seldanor.sicapp;

import org.apache.http.client.ClientProtocolException;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.EditText;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class NuovaVerificaTask extends AsyncTask {

    final NuovaVerificaActivity activity;
    private Button button;

    public NuovaVerificaTask(NuovaVerificaActivity activity) {
        super();
        this.activity = activity;
        this.button = (Button) this.activity.findViewById(R.id.btn_inizia);
    }

    protected JSONObject sendVerifica(Void... params) {
        EditText dataField = (EditText) this.activity.findViewById(R.id.edit_data);
        EditText areaField = (EditText) this.activity.findViewById(R.id.edit_area);
        EditText luogoField = (EditText) this.activity.findViewById(R.id.edit_luogo);
        EditText rifClienteField = (EditText) this.activity.findViewById(R.id.edit_rif_ciente);
        // A new SicAppClient is built on each call, and it creates its own DbManager on the
        // activity context.
        SicAppClient connector = new SicAppClient(this.activity);
        try {
            // Argument order must match the payload columns idcliente, data, area, luogo,
            // rifcliente, because nuovaVerifica pairs values with columns by position.
            return connector.nuovaVerifica(this.activity.idCliente,
                                           dataField.getText().toString(),
                                           areaField.getText().toString(),
                                           luogoField.getText().toString(),
                                           rifClienteField.getText().toString());
        } catch (ClientProtocolException e) {
            // Each caught exception is logged and ends as null, which handleVerificaResponse
            // reports with the connection toast.
            this.activity.logger.error("doInBackground", e.getMessage());
        }
        catch (IllegalStateException e) {
            this.activity.logger.error("doInBackground", e.getMessage());
        } catch (IOException e) {
            this.activity.logger.error("doInBackground", e.getMessage());
        } catch (JSONException e) {
            this.activity.logger.error("doInBackground", e.getMessage());
        }
        return null;
    }
    /**
     * nuovaVerifica skips sendRequest's status check, so a server error reply arrives here as
     * non-null. If that reply lacks idverifica, getString throws JSONException, which is only
     * logged: no row is saved and no new screen opens.
     */
    protected void handleVerificaResponse(JSONObject result) {
        if (result == null) {
            this.activity.logger.error("onPostExecute", "Risposta HTTP vuota o altro errore!!!");
            new ErrorToast("Problemi di connessione al Server", this.activity);
        } else {
            try {
                String id = result.getString("idverifica");
                EditText trimestreField = (EditText) this.activity.findViewById(R.id.edit_trimestre);
                EditText luogoField = (EditText) this.activity.findViewById(R.id.edit_luogo);
                this.activity.logger.info("NuovaVerificaTask", "onPostExecute", "idverifica: " + id);
                // Salva l'id della nuova verifica appena creata
                this.activity.db.open();
                // Table 8 is emptied first, so afterwards it holds only this verifica's row:
                // client id, returned id, and the text of the trimestre and luogo fields.
                this.activity.db.deleteAll(8);
                this.activity.db.insertRow(8,
                                           this.activity.idCliente, id,
                                           trimestreField.getText().toString(), luogoField.getText().toString());
                this.activity.db.close();
                // Lancia l'activity per la lista delle attrezzature da verificare per il cliente
                Intent intent = new Intent(this.activity, ListaAttrezzatureActivity.class);
                // Request code 0 is used. The result returns to the activity's onActivityResult,
                // not to this task.
                this.activity.startActivityForResult(intent, 0);
            } catch (JSONException e) {
                this.activity.logger.error("onPostExecute", e.getMessage());
            }
        }
        // Runs after every outcome, so the button becomes usable again even after a failure.
        this.button.setEnabled(true);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.sendVerifica((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        this.handleVerificaResponse((JSONObject) result);
    }

    @Override
    protected void onPreExecute() {
        this.button.setEnabled(false);
        this.activity.db.open();
        // Only the first row of table 5 is read. If that table is empty, JsonPayload keeps
        // whatever key it already had.
        Cursor cursor = this.activity.db.queryAll(5, null);
        if (cursor.moveToFirst()) {
            JsonPayload.setApiKey(cursor.getString(cursor.getColumnIndex("apikey")));
        }
        cursor.close();
        this.activity.db.close();
    }
}
