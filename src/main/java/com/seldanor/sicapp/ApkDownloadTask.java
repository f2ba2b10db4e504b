/*
 * Downloads an update APK by POSTing a form with an apikey field to the URL passed to execute,
 * streams the body to SicApp.apk in external storage, and then opens it with the package
 * installer. Progress percentages go from the background loop through publishProgress and
 * onProgressUpdate into a Message on the activity's updater handler. On success onPostExecute
 * writes an "aggiornato" row to table 7 before firing the install intent, while a null path from a
 * failed download only shows an error toast.
 */
package com.seldanor.sicapp;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** Classe che si occupa dello scarico e dell'installazione del file apk di aggiornamento */
class ApkDownloadTask extends AsyncTask<String, Integer, String> {

	/**
	 * Owner activity: its updater handler receives progress, it builds the database helper and it
	 * starts the install intent.
	 */
	final UpdateActivity activity;
	private AppLogger logger = new AppLogger("UpdateActivity", "UpdateTask");
	/**
	 * Reused for every progress message; each call overwrites the single "stato" key instead of
	 * creating a new Bundle.
	 */
	private Bundle progressBundle = new Bundle();

	ApkDownloadTask(UpdateActivity activity) {
		this.activity = activity;
	}

	/** Scarica il file di aggiornamento dal server */
	protected String downloadApk(String... url){		
		
		logger.info("doInBackground", "Percorso apk scaricato: "
				+ Environment.getExternalStorageDirectory().getPath());
		// Fixed destination, so each download overwrites the file from the previous one.
		String apk = Environment.getExternalStorageDirectory().getPath()
				+ "/SicApp.apk";
		try {

			HttpClient client = new DefaultHttpClient();

			HttpPost post = new HttpPost(url[0]);
			List<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("apikey",
					"YOUR_API_KEY"));
			post.setEntity(new UrlEncodedFormEntity(pair));
			HttpEntity response = client.execute(post).getEntity();

			// getContentLength gives -1 when the server sends no length; a value of zero or less
			// turns off progress reporting in the loop below.
			int lunghezzaFile = (int) response.getContentLength();

			logger.info("doInBackground", "File Length: " + lunghezzaFile);

			// download the file
			InputStream input = new BufferedInputStream(response.getContent());
			OutputStream output = new FileOutputStream(apk);

			byte data[] = new byte[1024];
			long total = 0;
			int count;
			// Example: for a 2048-byte file, after the first 1024-byte read total is 1024 and
			// progress is 1024*100/2048 = 50; total is a long, so the multiplication cannot
			// overflow an int.
			while ((count = input.read(data)) != -1) {
				total += count;
				// publishing the progress....
				if (lunghezzaFile > 0) // only if total length is known
					publishProgress((int) (total * 100 / lunghezzaFile));
				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			input.close();
		} catch (Exception e) {
			// Any failure, network or file, returns null, which onPostExecute reports as a
			// connection problem.
			logger.error("doInBackground", e.getMessage());
			return null;
		}
		return apk;
	}

	/** Inserisce la tabella UPDATE e lancia l'intenzione di aggiornamento
	 */
	protected void installApk(String risultato) {
		Intent intenzione = new Intent();
		DbManager db = new DbManager(activity);
		db.open();
		
		// Table 7 is cleared first so that it holds only the one marker row after the update.
		db.deleteAll(7);
		if (db.insertRow(7, new String[] {"aggiornato"}) < 0) {
			logger.warn("onPostExecute",
					"Inserimento tabella update non riuscito");
		}
		db.close();
		// ACTION_VIEW with the APK MIME type hands the downloaded file to the system package
		// installer.
		intenzione.setAction(Intent.ACTION_VIEW);
		intenzione
				.setDataAndType(Uri.fromFile(new File(risultato)),
						"application/vnd.android.package-archive");
		logger.info("onPostExecute", "Installo nuovo .apk");
		activity.startActivity(intenzione);
	}

	protected void showProgress(Integer... valori) {
		// Runs on the UI thread through onProgressUpdate; only the first value is sent, as an int
		// under "stato".
		Message msg = activity.updater.obtainMessage();
		progressBundle.putInt("stato", valori[0]);
		msg.setData(progressBundle);
		activity.updater.sendMessage(msg);
	}

	@Override
	protected String doInBackground(String... url) {
		return downloadApk(url);
	}

	@Override
	protected void onPostExecute(String result) {
		// Uno scarico fallito non segna l'aggiornamento e non avvia l'installazione
		if (result == null)
			new ErrorToast("Problemi di connessione al Server", activity);
		else
			installApk(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		showProgress(values);
	}
}
