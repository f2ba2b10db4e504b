package com.seldanor.sicapp;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One POST of a JSON body to the server's base URL followed by the method name. The base URL is
 * the "server_url" setting, by default the one in the resources.
 */
public class ApiRequest {

	private Context context;
	private String method;
	private JSONObject json;

	/**
	 * A request without payload still carries the api key; the login method also carries the
	 * credentials stored in table 0.
	 */
	public ApiRequest(Context context, String method) throws JSONException {
		this(context, method, loginPayload(context, method).getJson());
	}

	public ApiRequest(Context context, String method, JSONObject json) {
		this.context = context;
		this.method = method;
		this.json = json;
	}

	private static JsonPayload loginPayload(Context context, String method) throws JSONException {
		if (!method.equals(DbManager.getTableName(0))) {
			return new JsonPayload(context, new String[0], new String[0][]);
		}
		String[] cols = DbManager.getColumns(0);
		JsonPayload payload = new JsonPayload(context, new String[] { method }, new String[][] { cols });
		DbManager db = new DbManager(context);
		db.open();
		Cursor cursor = db.queryAll(0, null);
		if (cursor.moveToFirst()) {
			String[] row = new String[cols.length];
			for (int j = 0; j < cols.length; ++j) {
				row[j] = cursor.getString(j);
			}
			payload.addRecords(0, new String[][] { row });
		}
		cursor.close();
		db.close();
		return payload;
	}

	public static String getBaseUrl(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("server_url",
				context.getString(R.string.server_url));
	}

	/**
	 * Returns null when the server answers with an empty body.
	 */
	public JSONObject sendRequest() throws IOException, JSONException {
		HttpPost post = new HttpPost(getBaseUrl(context) + method);
		post.setEntity(new StringEntity(json.toString(), ContentType.APPLICATION_JSON));
		HttpResponse response = new DefaultHttpClient().execute(post);
		String body = EntityUtils.toString(response.getEntity(), "UTF-8").trim();
		return body.isEmpty() ? null : new JSONObject(body);
	}
}
