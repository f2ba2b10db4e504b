/*
 * Robolectric tests of the update flow: the update menu item on MainActivity, the download in
 * UpdateActivity against a SicAppServer started for each test, a failed download, and push
 * messages that go from the receiver to GCMIntentService. Each test gets a fresh server from
 * StandIn.start() in avvia and stops it in ferma, while scaricoFallitoNonInstalla stops it early
 * so the download fails. The helper supdate writes and reads the first row of table 7, and the
 * tests use that value to check the update flag before and after each step.
 */
package com.seldanor.sicapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;

import com.seldanor.sicapp.server.SicAppServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AggiornamentoTest {

	private Application app = RuntimeEnvironment.getApplication();
	private SicAppServer server;

	@Before
	public void avvia() throws Exception {
		server = StandIn.start();
	}

	@After
	public void ferma() {
		// Runs after every test, including scaricoFallitoNonInstalla, which has already called
		// stop() on this server.
		server.stop();
	}

	/** Scrive (se valore non è null) e legge la prima riga della tabella SUPDATE */
	private String supdate(String valore) {
		DbManager db = new DbManager(app);
		db.open();
		if (valore != null)
			db.insertRow(7, valore);
		Cursor c = db.queryAll(7, null);
		// Only column 0 of the first row is read, and an empty table gives null.
		String letto = c.moveToFirst() ? c.getString(0) : null;
		db.close();
		return letto;
	}

	/** Un push passa dal receiver al servizio, che deve rilasciare il wake lock */
	private void push(String comando) {
		// The command travels in the extra "command". The next lines check that a service was
		// started and that a wake lock is held at that point.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("command", comando));
		StandIn.idle();
		Intent servizio = shadowOf(app).getNextStartedService();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// onHandleIntent is called directly on a service built with the same intent, so the lock's
		// release can be checked as soon as the work returns.
		Robolectric.buildIntentService(GCMIntentService.class, servizio).create().get().onHandleIntent(servizio);
		assertFalse(lock.isHeld());
	}

	@Test
	public void aggiornaScaricaEInstallaIlPacchetto() throws Exception {
		// Before any flag row exists, the menu item only shows a toast and starts no activity.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(main.get()).clickMenuItem(R.id.action_aggiorna);
		assertEquals("Nessun aggiornamento disponibile", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main.get()).getNextStartedActivity());

		// With the flag row written, a pause and resume make MainActivity read it again and
		// announce the update.
		supdate("aggiornamento");
		main.pause().resume();
		assertEquals("Nuovo aggiornamento disponibile", ShadowToast.getTextOfLatestToast());
		shadowOf(main.get()).clickMenuItem(R.id.action_aggiorna);
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(UpdateActivity.class.getName(), intent.getComponent().getClassName());

		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
		StandIn.idle();
		// Full progress and a byte-for-byte copy of stubs/server/update.apk on external storage
		// show the whole package arrived. The flag then reads "aggiornato" instead of
		// "aggiornamento".
		assertEquals(100, update.progressBar.getProgress());
		File apk = new File(Environment.getExternalStorageDirectory(), "SicApp.apk");
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/update.apk")), Files.readAllBytes(apk.toPath()));
		assertEquals("aggiornato", supdate(null));
		// The install intent views the saved file with the package-archive MIME type.
		Intent installa = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installa.getAction());
		assertEquals(Uri.fromFile(apk), installa.getData());
		assertEquals("application/vnd.android.package-archive", installa.getType());
	}

	@Test
	public void scaricoFallitoNonInstalla() {
		// The server is stopped before UpdateActivity is built. The expected result is a
		// connection toast, no install activity, and the flag still set to "aggiornamento".
		server.stop();
		supdate("aggiornamento");
		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		StandIn.idle();
		assertEquals("Problemi di connessione al Server", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(update).getNextStartedActivity());
		assertEquals("aggiornamento", supdate(null));
	}

	@Test
	public void pushZeroSegnaLAggiornamentoENotifica() {
		// Command "0" writes the update flag and posts exactly one notification, and tapping it
		// opens UpdateActivity.
		push("0");
		assertEquals("aggiornamento", supdate(null));
		List<Notification> notifiche = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, notifiche.size());
		Intent tocco = shadowOf(notifiche.get(0).contentIntent).getSavedIntent();
		assertEquals(UpdateActivity.class.getName(), tocco.getComponent().getClassName());
	}

	@Test
	public void pushUnoInviaIlLogAlServer() throws Exception {
		StandIn.login();
		// Il push può avviare l'app da capo: l'apikey si legge dalla tabella APIKEY
		JsonPayload.setApiKey(null);
		String tmp = System.getenv("TMPDIR");
		File log = new File(tmp == null || tmp.isEmpty() ? "/tmp" : tmp, "sicapp-logcat.txt");
		String[] righe = { "I/SicApp: MainActivity -> onResume", "E/SicApp: UpdateActivity -> UpdateTask" };
		// Only the two SicApp lines are expected on the server, so the D/Altro line between them
		// has to be left out.
		Files.write(log.toPath(), (righe[0] + "\nD/Altro: estranea\n" + righe[1] + "\n").getBytes());
		try {
			push("1");
		} finally {
			// The file is removed even when push fails an assertion.
			log.delete();
		}
		// The server keeps the sent lines under "log" as a JSON array, in file order.
		assertEquals(new JSONArray(Arrays.asList(righe)).toString(), server.getData().getJSONArray("log").toString());
	}
}
