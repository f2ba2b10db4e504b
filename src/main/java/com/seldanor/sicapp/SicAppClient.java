/*
 * Wraps the server API. Each public method builds a JsonPayload or none, sends it through
 * ApiRequest and returns the reply as a JSONObject. downloadClienti, scaricaAttrezzature and
 * caricaAttrezzature go through sendRequest, which turns a non-success status into null. The other
 * three return ApiRequest's reply without that check. caricaAttrezzature is the only method here
 * that reads table rows through this class's DbManager. closeVerifica, scaricaAttrezzature and
 * caricaAttrezzature set the verifica id through the static JsonPayload.setVerificationId before
 * building their request.
 */
package com.seldanor.sicapp;

import android.content.Context;
import android.database.Cursor;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SicAppClient {

    private Context context;
    private DbManager database = null;
    private AppLogger logger = new AppLogger("SicAppConnector");

    public SicAppClient(final Context context) {
        super();
        this.context = context;
        this.database = new DbManager(this.context);
    }

    /**
     * With noPayload set, the tables are ignored and the request carries only the method name.
     * Otherwise each table's name and columns enter the payload in the given order, and that
     * table's rows with dainviare equal to "si" are added under the same index i, keeping
     * tables[i] paired with record block i. A table with no such rows adds no records, though its
     * name and columns are still passed to the payload.
     */
    private ApiRequest buildRequest(int[] tables, String method, Boolean noPayload, String orderBy) throws JSONException {
        ApiRequest request;
        if (noPayload) {
            request = new ApiRequest(this.context, method);
        } else {
            database.open();
            // Costruisci i parametri da inviare
            String[] tableNames = new String[tables.length];
            String[][] cols = new String[tables.length][];
            for (int i=0; i<tables.length; i++) {
                tableNames[i] = DbManager.getTableName(tables[i]);
                cols[i] = DbManager.getColumns(tables[i]);
            }
            JsonPayload payload = new JsonPayload(this.context, tableNames, cols);
            // Crea in maniera dinamica il Payload Json...
            for (int i=0; i<tables.length; i++) {
                Cursor cursor = this.database.queryRows(tables[i], null,
                                                        "dainviare=?",
                                                        new String[] { "si" }, orderBy);
                if (cursor.moveToFirst()) {
                    this.logger.info("buildJson", "Tabella " + DbManager.getTableName(tables[i])
                                                  + " non vuota.");
                    // Has one row per cursor row and one column per declared column. getPosition
                    // counts from 0, so three rows fill indices 0, 1 and 2 in cursor order.
                    String[][] result = new String[cursor.getCount()][cols[i].length];
                    do {
                        for (int j=0; j<cols[i].length; j++) {
                            // Values are read as strings by column name, so their order follows
                            // DbManager.getColumns rather than the table's own column layout.
                            result[cursor.getPosition()][j] = cursor.getString(cursor.getColumnIndex(cols[i][j]));
                        }
                    } while (cursor.moveToNext());
                    payload.addRecords(i, result);
                }
                cursor.close();
            }
            // Closed before the ApiRequest is created, so the database is not left open during the
            // network call.
            this.database.close();
            request = new ApiRequest(this.context, method, payload.getJson());
        }
        return request;
    }

    /**
     * Returns the reply only when its status field equals "success". A null reply gives null, and
     * any other status logs the reply's code field and gives null. A reply without a status field
     * makes getString throw JSONException, which propagates to the caller.
     */
    private JSONObject sendRequest(int[] tables, String method, Boolean noPayload, String orderBy) throws IOException, JSONException {
        JSONObject json = null;
        ApiRequest ar = this.buildRequest(tables, method, noPayload, orderBy);
        if (ar != null || noPayload) {
            this.logger.info("sendRequest", "Invio richiesta HTTP: " +  method);
            json = ar.sendRequest();
            if (json == null) {
                this.logger.error("sendRequest", "Risposta HTTP vuota");
            } else {
                if (method != "scaricaattrezzature") {
                    this.logger.info("sendRequest", json.toString(4));
                }
                String status = json.getString("status");
                if (!status.equals("success")) {
                    this.logger.error("sendRequest", "Codice errore: " + json.getString("code"));
                    json = null;
                }
            }
        }
        return json;
    }

    public JSONObject downloadClienti() throws IOException, JSONException {
        // The API method name is the name DbManager gives table 3, so renaming that table changes
        // the server call too.
        String table = DbManager.getTableName(3);
        return this.sendRequest(new int[0], table, true, null);
    }

    /**
     * Sends one cliente record with a single id column. ApiRequest's reply is returned as is,
     * without sendRequest's status check.
     */
    public JSONObject downloadVerifiche(String id) throws IOException, JSONException, InterruptedException, java.util.concurrent.ExecutionException, java.util.concurrent.TimeoutException {
        // Prepara e invia la richiesta per scaricare la verifica
        JsonPayload payload = new JsonPayload(this.context,
                                      new String[] { "cliente" },
                                      new String[][] { new String[] { "id" }});
        String[][] data = new String[1][1];
        data[0][0] = id;
        payload.addRecords(0, data);
        ApiRequest ar = new ApiRequest(this.context, "verifiche", payload.getJson());
        return ar.sendRequest();
    }

    /**
     * The verifica id is set first. Then one verifica record goes to terminaverifica, with
     * tecnico, firmatario and altro placed in data[0] in the same order as the column names. There
     * is no status check on the reply.
     */
    public JSONObject closeVerifica(String verificaId,
                                    String tecnico, String firmatario, String altro) throws IOException, JSONException {
        ApiRequest ar;
        JsonPayload.setVerificationId(verificaId);
        JsonPayload payload = new JsonPayload(this.context,
                                              new String[] { "verifica" },
                                              new String[][] { new String[] { "tecnico", "firmatario", "altro" }});
        String[][] data = new String[1][3];
        data[0][0] = tecnico;
        data[0][1] = firmatario;
        data[0][2] = altro;
        payload.addRecords(0, data);
        ar = new ApiRequest(this.context, "terminaverifica", payload.getJson());
        return ar.sendRequest();
    }


    /**
     * The five values line up by position with idcliente, data, area, luogo and rifcliente, so
     * swapped arguments reach the server as swapped fields. The reply is returned without a status
     * check.
     */
    public JSONObject nuovaVerifica(String cliente,
                                    String data, String area, String luogo, String rifCliente) throws IOException, JSONException {
        ApiRequest ar;
        JsonPayload payload = new JsonPayload(this.context,
                new String[] { "verifica" },
                new String[][] { new String[] { "idcliente", "data", "area", "luogo", "rifcliente" }});
        String[][] valori = new String[1][5];
        valori[0][0] = cliente;
        valori[0][1] = data;
        valori[0][2] = area;
        valori[0][3] = luogo;
        valori[0][4] = rifCliente;
        payload.addRecords(0, valori);
        ar = new ApiRequest(this.context, "nuovaverifica", payload.getJson());
        return ar.sendRequest();
    }

    /**
     * Sets the verifica id, then sends a payload-free request through sendRequest, so a
     * non-success status comes back as null.
     */
    public JSONObject scaricaAttrezzature(String verificaId) throws IOException, JSONException {
        JsonPayload.setVerificationId(verificaId);
        return sendRequest(new int[0], "scaricaattrezzature", true, null);
    }

    /**
     * Uploads table 1's rows marked dainviare equal to "si", in the cursor's default order because
     * orderBy is null. If no row is marked, the request is still sent, with the table's name and
     * columns but no records added.
     */
    public JSONObject caricaAttrezzature(String verificaId) throws IOException, JSONException {
        JsonPayload.setVerificationId(verificaId);
        return sendRequest(new int[] { 1 }, "caricaattrezzature", false, null);
    }
}
