package com.seldanor.sicapp;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of a server request: each table's records go under the table's name as objects keyed by
 * column, beside the api key and the id of the open inspection, when these are set.
 */
public class JsonPayload {

	private static String apiKey = null;
	private static String verificationId = null;

	private String[] tableNames;
	private String[][] columns;
	private JSONObject json = new JSONObject();

	public JsonPayload(Context context, String[] tableNames, String[][] columns) {
		this.tableNames = tableNames;
		this.columns = columns;
	}

	public static void setApiKey(String apiKey) {
		JsonPayload.apiKey = apiKey;
	}

	public static void setVerificationId(String verificationId) {
		JsonPayload.verificationId = verificationId;
	}

	public void addRecords(int table, String[][] rows) throws JSONException {
		JSONArray records = new JSONArray();
		for (String[] row : rows) {
			JSONObject record = new JSONObject();
			for (int j = 0; j < columns[table].length; ++j) {
				record.put(columns[table][j], row[j]);
			}
			records.put(record);
		}
		json.put(tableNames[table], records);
	}

	public JSONObject getJson() throws JSONException {
		json.put("apikey", apiKey);
		json.put("idverifica", verificationId);
		return json;
	}
}
