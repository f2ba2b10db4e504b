/*
 * Loads the client's inspection list from the server and shows it in the activity's list view.
 * onPreExecute reads the stored API key on the UI thread and installs it in JsonPayload.
 * doInBackground downloads the JSON for activity.clientId off the UI thread. onPostExecute turns
 * the verifiche array into AttrezzaturaRecord entries in activity.items and binds a new
 * VerificheAdapter. A failed download is logged and yields null, which the UI step reports with an
 * error toast.
 */
package com.seldanor.sicapp;

import org.apache.http.client.ClientProtocolException;

import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.ListView;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaricaVerificheTask extends AsyncTask<Void, Void, JSONObject> {

    /**
     * Shared with the UI: the task reads clientId, database and logger from it and writes items,
     * listView and adapter back into it.
     */
    final ContinuaActivity activity;
    private SicAppClient apiClient;

    public CaricaVerificheTask(ContinuaActivity activity) {
        this.activity = activity;
        apiClient = new SicAppClient(this.activity);
    }

    @Override
    protected void onPreExecute() {
        // Opened and closed around this single query. Only the first row's apikey is used, and if
        // the table is empty the key already set in JsonPayload stays in place.
        activity.database.open();
        Cursor cursor = activity.database.queryAll(5, null);
        if (cursor.moveToFirst()) {
            JsonPayload.setApiKey(cursor.getString(cursor
                    .getColumnIndex("apikey")));
        }
        cursor.close();
        activity.database.close();
    }

    /**
     * Each listed failure is logged under the same tag and turned into a null result instead of
     * propagating, so updateList sees null for a network problem and a bad response alike.
     */
    protected JSONObject fetchVerifiche(Void... param) {
        try {
            return this.apiClient.downloadVerifiche(activity.clientId);
        } catch (ClientProtocolException e) {
            activity.logger.error("doInBackground", e.getMessage());
        } catch (IllegalStateException e) {
            activity.logger.error("doInBackground", e.getMessage());
        } catch (JSONException e) {
            activity.logger.error("doInBackground", e.getMessage());
        } catch (InterruptedException e) {
            activity.logger.error("doInBackground", e.getMessage());
        } catch (ExecutionException e) {
            activity.logger.error("doInBackground", e.getMessage());
        } catch (IOException e) {
            activity.logger.error("doInBackground", e.getMessage());
        } catch (TimeoutException e) {
            activity.logger.error("doInBackground", e.getMessage());
        }
        return null;
    }

    protected void updateList(JSONObject response) {
        if (response == null) {
            this.activity.logger.error("aggiorna", "Risposta HTTP vuota!!!");
            new ErrorToast("Problemi di connessione al Server", activity);
        } else {
            JSONArray verifiche;
            try {
                verifiche = response.getJSONArray("verifiche");
                // The list is cleared before parsing, so a JSONException part way through leaves
                // only the records read so far and skips binding the new adapter below.
                this.activity.items.clear();
                for (int i = 0; i < verifiche.length(); i++) {
                    // The json object at POSITION in our list
                    JSONObject json = verifiche.getJSONObject(i);

                    AttrezzaturaRecord aux = new AttrezzaturaRecord();
                    aux.setId(json.getString("id"));
                    aux.setData(json.getString("data"));
                    aux.setArea(json.getString("trimestre"));
                    aux.setTecnico(json.getString("luogo"));
                    aux.setRifCliente(json.getString("area"));
                    // Keys go into the record fields as written here; VerificheAdapter reads
                    // getLuogo, which holds "stato", to highlight rows equal to "Bozza".
                    aux.setLuogo(json.getString("stato"));
                    aux.setAltro(json.getString("ordineinterno"));

                    this.activity.items.add(aux);
                }

                Resources res = activity.getResources();
                activity.listView = (ListView) activity
                        .findViewById(R.id.listView);

                // A fresh adapter is built on every load and holds the activity.items list object
                // itself.
                activity.adapter = new VerificheAdapter(activity,
                        activity.items, res);
                activity.listView.setAdapter(activity.adapter);

            } catch (JSONException e) {
                activity.logger.error("onPostExecute", e.getMessage());
            }
        }
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        return fetchVerifiche(params);
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        updateList(response);
    }

}
