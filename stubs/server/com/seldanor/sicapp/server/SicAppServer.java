/*
 * Stand-in del server aziendale di SicApp, che qui non è disponibile: un piccolo server HTTP
 * (com.sun.net.httpserver) su 127.0.0.1 che risponde ai metodi chiamati dall'app, con i dati
 * presi da sicapp-data.json e tenuti in memoria.
 * Avvio (dalla cartella del progetto, col jar android-all per org.json):
 *   javac -d /tmp/srv -cp ANDROID_ALL_JAR stubs/server/com/seldanor/sicapp/server/SicAppServer.java
 *   java -cp /tmp/srv:ANDROID_ALL_JAR com.seldanor.sicapp.server.SicAppServer [porta] [file dati]
 * poi si imposta "server_url" dell'app sull'indirizzo stampato (http://127.0.0.1:<porta>/api/).
 */
package com.seldanor.sicapp.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SicAppServer {

	// Campi di un'attrezzatura sul server: le colonne dell'app senza i quattro flag.
	// Da "esito" in poi sono i campi dell'esito di una verifica.
	private static final String[] CAMPI = { "idattrezzatura", "idnfc", "idsicup", "descrizione",
			"tipo", "idcliente", "esito", "ripristinare", "matricola", "portata", "usura",
			"deformazione", "maglie", "ganci", "tessuto", "cuciture", "fili", "capicorda", "note" };
	private static final int ESITO = 6;
	private static final String[] CAMPI_VERIFICA = { "id", "data", "trimestre", "luogo", "area",
			"stato", "ordineinterno" };

	private final JSONObject dati;
	private final Path fileAggiornamento;
	private final Set<String> chiavi = new HashSet<String>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;

	public SicAppServer(String dataFile) throws IOException {
		Path file = Paths.get(dataFile);
		try {
			dati = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
			if (!dati.has("log")) {
				dati.put("log", new JSONArray());
			}
		} catch (JSONException e) {
			throw new IOException("File dati non valido: " + dataFile, e);
		}
		fileAggiornamento = file.resolveSibling("update.apk");
	}

	/** Avvia il server su 127.0.0.1 (porta 0: una libera) e restituisce la porta */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/", this::gestisci);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** I dati vivi del server: utenti, clienti, attrezzature, verifiche e log */
	public synchronized JSONObject getData() {
		return dati;
	}

	private void gestisci(HttpExchange ex) throws IOException {
		try {
			String metodo = ex.getRequestURI().getPath().substring("/api/".length());
			byte[] corpo = ex.getRequestBody().readAllBytes();
			// L'aggiornamento è un form con una chiave fissa, che non si controlla
			if (metodo.equals("aggiornamento")) {
				rispondi(ex, "application/vnd.android.package-archive", Files.readAllBytes(fileAggiornamento));
				return;
			}
			String risposta;
			// La risposta si scrive sotto lo stesso lock dei dati, di cui contiene parti vive
			synchronized (this) {
				try {
					risposta = esegui(metodo, new JSONObject(new String(corpo, StandardCharsets.UTF_8))).toString();
				} catch (JSONException e) {
					risposta = errore("richiesta non valida").toString();
				}
			}
			rispondi(ex, "application/json; charset=utf-8", risposta.getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void rispondi(HttpExchange ex, String tipo, byte[] corpo) throws IOException {
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(200, corpo.length);
		ex.getResponseBody().write(corpo);
	}

	private JSONObject esegui(String metodo, JSONObject richiesta) throws JSONException {
		if (metodo.equals("login")) {
			return login(richiesta);
		}
		if (!chiavi.contains(richiesta.optString("apikey"))) {
			return errore("apikey non valida");
		}
		switch (metodo) {
		case "clienti":
			return successo().put("clienti", dati.getJSONArray("clienti"));
		case "attrezzature":
			return sincronizza(richiesta);
		case "verifiche":
			return verifiche(richiesta);
		case "nuovaverifica":
			return nuovaVerifica(richiesta);
		case "scaricaattrezzature":
			return scaricaAttrezzature(richiesta);
		case "caricaattrezzature":
			return caricaAttrezzature(richiesta);
		case "terminaverifica":
			return terminaVerifica(richiesta);
		case "log":
			JSONArray righe = richiesta.optJSONArray("log");
			for (int i = 0; righe != null && i < righe.length(); i++) {
				dati.getJSONArray("log").put(righe.getJSONObject(i).optString("riga"));
			}
			return successo().put("nrighe", righe == null ? 0 : righe.length());
		default:
			return errore("metodo sconosciuto: " + metodo);
		}
	}

	private JSONObject login(JSONObject richiesta) throws JSONException {
		JSONObject credenziali = riga(richiesta, "login");
		JSONArray utenti = dati.getJSONArray("utenti");
		for (int i = 0; credenziali != null && i < utenti.length(); i++) {
			JSONObject utente = utenti.getJSONObject(i);
			if (utente.getString("user").equals(credenziali.optString("user"))
					&& utente.getString("password").equals(credenziali.optString("password"))) {
				String chiave = String.format("%032x", new java.math.BigInteger(128, random));
				chiavi.add(chiave);
				return successo().put("apikey", chiave);
			}
		}
		return errore("utente o password errati");
	}

	/** Carica attrezzature nuove, associazioni NFC ed esiti, poi restituisce le attrezzature dei clienti scelti */
	private JSONObject sincronizza(JSONObject richiesta) throws JSONException {
		JSONArray attrezzature = dati.getJSONArray("attrezzature");
		JSONArray righe = richiesta.optJSONArray("attrezzature");
		JSONArray rifiutate = new JSONArray();
		int nesiti = 0, nassociazioni = 0, nattrezzature = 0;
		for (int i = 0; righe != null && i < righe.length(); i++) {
			JSONObject riga = righe.getJSONObject(i);
			JSONObject attrezzatura;
			if ("si".equals(riga.optString("nuovaattrezzatura"))) {
				if (trova(dati.getJSONArray("clienti"), "id", riga.optString("idcliente")) == null) {
					rifiuta(rifiutate, riga);
					continue;
				}
				attrezzatura = copia(riga, new JSONObject(), 1);
				attrezzatura.put("idattrezzatura", nuovoId(attrezzature, "idattrezzatura"));
				associa(attrezzatura, attrezzatura.optString("idnfc", null));
				attrezzature.put(attrezzatura);
				nattrezzature++;
				continue;
			}
			attrezzatura = trova(attrezzature, "idattrezzatura", riga.optString("idattrezzatura"));
			if (attrezzatura == null) {
				rifiuta(rifiutate, riga);
				continue;
			}
			if ("si".equals(riga.optString("nuovaassociazione"))) {
				associa(attrezzatura, riga.optString("idnfc", null));
				nassociazioni++;
			}
			if ("si".equals(riga.optString("nuovoesito"))) {
				copia(riga, attrezzatura, ESITO);
				nesiti++;
			}
		}
		Set<String> clienti = new HashSet<String>();
		JSONArray scelti = richiesta.optJSONArray("clienti");
		for (int i = 0; scelti != null && i < scelti.length(); i++) {
			clienti.add(scelti.getJSONObject(i).optString("idcliente"));
		}
		return successo().put("nesiti", nesiti).put("nassociazioni", nassociazioni)
				.put("nattrezzature", nattrezzature).put("error", rifiutate.length())
				.put("errorarray", rifiutate).put("attrezzature", attrezzatureDi(clienti));
	}

	private JSONObject verifiche(JSONObject richiesta) throws JSONException {
		JSONObject cliente = riga(richiesta, "cliente");
		if (cliente == null || trova(dati.getJSONArray("clienti"), "id", cliente.optString("id")) == null) {
			return errore("cliente sconosciuto");
		}
		JSONArray verifiche = dati.getJSONArray("verifiche");
		JSONArray elenco = new JSONArray();
		for (int i = 0; i < verifiche.length(); i++) {
			JSONObject verifica = verifiche.getJSONObject(i);
			if (verifica.getString("idcliente").equals(cliente.getString("id"))) {
				JSONObject voce = new JSONObject();
				for (String campo : CAMPI_VERIFICA) {
					voce.put(campo, verifica.optString(campo));
				}
				elenco.put(voce);
			}
		}
		return successo().put("verifiche", elenco);
	}

	private JSONObject nuovaVerifica(JSONObject richiesta) throws JSONException {
		JSONObject riga = riga(richiesta, "verifica");
		if (riga == null || trova(dati.getJSONArray("clienti"), "id", riga.optString("idcliente")) == null) {
			return errore("cliente sconosciuto");
		}
		JSONArray verifiche = dati.getJSONArray("verifiche");
		String id = nuovoId(verifiche, "id");
		JSONObject verifica = new JSONObject().put("id", id).put("trimestre", "").put("stato", "Bozza")
				.put("ordineinterno", "OI-" + id);
		for (String campo : new String[] { "idcliente", "data", "area", "luogo", "rifcliente" }) {
			verifica.put(campo, riga.optString(campo));
		}
		verifiche.put(verifica);
		return successo().put("idverifica", id);
	}

	private JSONObject scaricaAttrezzature(JSONObject richiesta) throws JSONException {
		JSONObject verifica = trova(dati.getJSONArray("verifiche"), "id", richiesta.optString("idverifica"));
		if (verifica == null) {
			return errore("verifica sconosciuta");
		}
		return successo().put("attrezzature",
				attrezzatureDi(java.util.Collections.singleton(verifica.getString("idcliente"))));
	}

	/** Registra gli esiti delle attrezzature del cliente nella verifica aperta */
	private JSONObject caricaAttrezzature(JSONObject richiesta) throws JSONException {
		JSONObject verifica = trova(dati.getJSONArray("verifiche"), "id", richiesta.optString("idverifica"));
		if (verifica == null || !"Bozza".equals(verifica.optString("stato"))) {
			return errore(verifica == null ? "verifica sconosciuta" : "verifica chiusa");
		}
		if (!verifica.has("esiti")) {
			verifica.put("esiti", new JSONArray());
		}
		JSONArray righe = richiesta.optJSONArray("attrezzature");
		JSONArray rifiutate = new JSONArray();
		int nesiti = 0;
		for (int i = 0; righe != null && i < righe.length(); i++) {
			JSONObject riga = righe.getJSONObject(i);
			JSONObject attrezzatura = trova(dati.getJSONArray("attrezzature"), "idattrezzatura",
					riga.optString("idattrezzatura"));
			if (attrezzatura == null || !attrezzatura.optString("idcliente").equals(verifica.getString("idcliente"))) {
				rifiuta(rifiutate, riga);
				continue;
			}
			copia(riga, attrezzatura, ESITO);
			verifica.getJSONArray("esiti").put(copia(riga, new JSONObject(), ESITO)
					.put("idattrezzatura", attrezzatura.getString("idattrezzatura")));
			nesiti++;
		}
		return successo().put("nesiti", nesiti).put("error", rifiutate.length()).put("errorarray", rifiutate);
	}

	private JSONObject terminaVerifica(JSONObject richiesta) throws JSONException {
		JSONObject verifica = trova(dati.getJSONArray("verifiche"), "id", richiesta.optString("idverifica"));
		if (verifica == null || !"Bozza".equals(verifica.optString("stato"))) {
			return errore(verifica == null ? "verifica sconosciuta" : "verifica già chiusa");
		}
		JSONObject firme = riga(richiesta, "verifica");
		for (String campo : new String[] { "tecnico", "firmatario", "altro" }) {
			verifica.put(campo, firme == null ? null : firme.opt(campo));
		}
		verifica.put("stato", "Chiusa");
		return successo();
	}

	/** Le attrezzature dei clienti dati */
	private JSONArray attrezzatureDi(Set<String> clienti) throws JSONException {
		JSONArray attrezzature = dati.getJSONArray("attrezzature");
		JSONArray elenco = new JSONArray();
		for (int i = 0; i < attrezzature.length(); i++) {
			if (clienti.contains(attrezzature.getJSONObject(i).optString("idcliente"))) {
				elenco.put(attrezzature.getJSONObject(i));
			}
		}
		return elenco;
	}

	private static void rifiuta(JSONArray rifiutate, JSONObject riga) throws JSONException {
		rifiutate.put(new JSONObject().put("idattrezzatura", riga.optString("idattrezzatura")));
	}

	/** Prima riga della tabella inviata col nome dato, o null */
	private static JSONObject riga(JSONObject richiesta, String tabella) throws JSONException {
		JSONArray righe = richiesta.optJSONArray(tabella);
		return righe == null || righe.length() == 0 ? null : righe.getJSONObject(0);
	}

	private static JSONObject trova(JSONArray elenco, String chiave, String valore) throws JSONException {
		for (int i = 0; i < elenco.length(); i++) {
			if (elenco.getJSONObject(i).optString(chiave).equals(valore)) {
				return elenco.getJSONObject(i);
			}
		}
		return null;
	}

	/** Copia i campi da CAMPI[dal] in poi; quelli assenti nell'origine si tolgono dalla destinazione */
	private static JSONObject copia(JSONObject da, JSONObject a, int dal) throws JSONException {
		for (int i = dal; i < CAMPI.length; i++) {
			a.put(CAMPI[i], da.opt(CAMPI[i]));
		}
		return a;
	}

	/** Il tag NFC passa all'attrezzatura e si toglie dalle altre */
	private void associa(JSONObject attrezzatura, String idnfc) throws JSONException {
		JSONArray attrezzature = dati.getJSONArray("attrezzature");
		for (int i = 0; idnfc != null && i < attrezzature.length(); i++) {
			if (idnfc.equals(attrezzature.getJSONObject(i).optString("idnfc"))) {
				attrezzature.getJSONObject(i).remove("idnfc");
			}
		}
		attrezzatura.put("idnfc", idnfc);
	}

	/** Il numero più alto fra gli id numerici, più uno */
	private static String nuovoId(JSONArray elenco, String chiave) throws JSONException {
		long massimo = 0;
		for (int i = 0; i < elenco.length(); i++) {
			String id = elenco.getJSONObject(i).optString(chiave);
			massimo = Math.max(massimo, id.matches("\\d{1,15}") ? Long.parseLong(id) : 0);
		}
		return Long.toString(massimo + 1);
	}

	private static JSONObject successo() throws JSONException {
		return new JSONObject().put("status", "success");
	}

	private static JSONObject errore(String codice) {
		try {
			return new JSONObject().put("status", "error").put("code", codice);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		SicAppServer server = new SicAppServer(args.length > 1 ? args[1] : "stubs/server/sicapp-data.json");
		int porta = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("SicAppServer (stand-in) in ascolto: http://127.0.0.1:" + porta + "/api/");
	}
}
