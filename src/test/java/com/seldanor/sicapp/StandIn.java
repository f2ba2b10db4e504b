package com.seldanor.sicapp;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.seldanor.sicapp.server.SicAppServer;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts the stand-in server on a free loopback port, points the app's "server_url"
 * setting at it and runs AsyncTasks in place.
 */
class StandIn {

	static SicAppServer start() throws Exception {
		SicAppServer server = new SicAppServer("stubs/server/sicapp-data.json");
		int port = server.start(0);
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("server_url", "http://127.0.0.1:" + port + "/api/").commit();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return server;
	}

	/** Stores the stand-in's user in table 0 and logs in on the server, as the sync does. */
	static String login() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		DbManager db = new DbManager(app);
		db.open();
		db.deleteAll(0);
		db.insertRow(0, "tecnico", "segreta");
		String apikey = new ApiRequest(app, DbManager.getTableName(0)).sendRequest().getString("apikey");
		db.deleteAll(5);
		db.insertRow(5, apikey);
		db.close();
		JsonPayload.setApiKey(apikey);
		return apikey;
	}

	/** A row for insertRow: the values given, then null for the table's other columns. */
	static String[] riga(int table, String... values) {
		return java.util.Arrays.copyOf(values, DbManager.getColumns(table).length);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, e.g. a Filter's result from its thread. */
	static void attendi(BooleanSupplier fatto) throws InterruptedException {
		for (int i = 0; i < 500 && !fatto.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
	}
}
