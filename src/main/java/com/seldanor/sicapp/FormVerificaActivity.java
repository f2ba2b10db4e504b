/*
 * Shows one screen of a multi-step inspection form whose data lives in the launching intent's
 * extras. onResume loads EditTexts, severity spinners and, in mode 2, the outcome radio buttons
 * from those extras, and spinner changes and field text are written back into the same intent.
 * avanti either launches the next screen for a result or, in mode 2, saves the row into table 1
 * and returns RESULT_OK. onActivityResult passes that result back up so the whole chain finishes.
 */
package com.seldanor.sicapp;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import java.util.ArrayList;

public class FormVerificaActivity extends Activity implements
		AdapterView.OnItemSelectedListener {

	/**
	 * 0 opens the equipment screen chosen by tipo, 1 opens Verifica3Activity, and 2 saves to the
	 * database and returns.
	 */
	private int modalita = 0;
	/**
	 * These defaults match what populateFields shows when the intent has no esito or ripristinare:
	 * non conforme and not to restore.
	 */
	private String esito = "nc";
	private String ripristinare = "0";
	/**
	 * Static, so the last chosen index is shared by every instance and survives across screens.
	 */
	private static int tipoIndex = 0;
	private String valoreIniziale = "0";
	private String[] opzioniGravita = { "", "L - Leggero", "M - Medio",
			"G - Grave", "S - Scarto e Sostituzione" };
	private Intent intent = null;
	private AppLogger log = new AppLogger("VerificaActivity");

	/**
	 * Only direct children of layout_main that carry a tag are copied, and only EditTexts; spinner
	 * values are already written to the intent by onItemSelected.
	 */
	private void copyFieldsToIntent(Intent intent) {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_main);

		for (int i = 0; i < layout.getChildCount(); ++i) {
			View tmp = layout.getChildAt(i);
			if (tmp.getTag() == null) {
				continue;
			}
			if (tmp instanceof EditText) {
				intent.putExtra((String) tmp.getTag(), ((EditText) tmp)
						.getText().toString());
			}
		}

		// esito and ripristinare exist only as radio state, so mode 2 sends them from the fields
		// set through setEsito and setRipristinare.
		if (modalita == 2) {
			intent.putExtra("esito", esito);
			intent.putExtra("ripristinare", ripristinare);
		}
	}

	public static final void setTipoIndex(int tipoIndex) {
		FormVerificaActivity.tipoIndex = tipoIndex;
	}

	private Class<? extends Activity> getTargetActivity() {
		Class<? extends Activity> classname = null;
		// A tipo other than the four codes leaves tipoIndex at its previous value, so the screen
		// opened is the one used last.
		String tipoattrezzatura = intent.getExtras().getString("tipo");
		log.info("scegli_activity", "TIPO: " + tipoattrezzatura);
		if (tipoattrezzatura.equals("ADS"))
			setTipoIndex(0);
		if (tipoattrezzatura.equals("BDC"))
			setTipoIndex(1);
		if (tipoattrezzatura.equals("BDT"))
			setTipoIndex(2);
		if (tipoattrezzatura.equals("BFA"))
			setTipoIndex(3);
		switch (tipoIndex) {
		case 0:
			classname = ADSActivity.class;
			break;
		case 1:
			classname = BDCActivity.class;
			break;
		case 2:
			classname = BDTActivity.class;
			break;
		case 3:
			classname = BFAActivity.class;
			break;
		}
		return classname;
	}

	protected void populateSpinners() {
		ArrayList<String> targetList = new ArrayList<String>();
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_main);
		for (int i = 0; i < opzioniGravita.length; ++i) {
			targetList.add(i, opzioniGravita[i]);
		}
		for (int i = 0; i < layout.getChildCount(); ++i) {
			View tmp = layout.getChildAt(i);
			if (tmp instanceof Spinner) {
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
						this, R.layout.simple_spinner_dropdown_item, targetList);
				((Spinner) tmp).setAdapter(dataAdapter);
				((Spinner) tmp).setOnItemSelectedListener(this);
			}
		}
	}

	public void setModalita(int modalita) {
		this.modalita = modalita;
	}

	public void setEsito(String esito) {
		this.esito = esito;
	}

	public void avanti(View v) {
		switch (modalita) {
		case 0:
			intent.setClass(this, getTargetActivity());
			break;
		case 1:
			intent.setClass(this, Verifica3Activity.class);
			break;
		case 2:
			intent.setClass(this, MainActivity.class);
			copyFieldsToIntent(intent);
			intent.putExtra("nuovoesito", "si");

			// Aggiorna il db e restituisce il risultato OK
			DbManager dbhelper = new DbManager(this);
			dbhelper.open();

			// Builds one value per column of table 1 from extras of the same name; a column with
			// no extra gets null.
			String[] campi = dbhelper.getColumns(1);
			String[] values = new String[campi.length];
			for (int i = 0; i < campi.length; ++i) {
				values[i] = intent.getExtras().getString(campi[i]);
			}

			values[dbhelper.indexOfColumn(1, "dainviare")] = "si";
			String whereinserisco = values[dbhelper.indexOfColumn(1, "idnfc")];

			ContentValues valuesclean = new ContentValues();
			log.info("onActivityResult",
					"idnfc: " + whereinserisco);
			// svuota l'idnfc delle righe che hanno lo stesso idnfc
			valuesclean.put("idnfc", "");
			// Blanks idnfc on any stored row already holding this one; this runs before the insert
			// so only the new row keeps it.
			int updatedidnfc = dbhelper.aggiorna(1, valuesclean, "idnfc=?",
					new String[] { whereinserisco });
			log.info("onActivityResult",
					"idnfc duplicato: "
							+ updatedidnfc);

			whereinserisco = values[dbhelper.indexOfColumn(1, "idattrezzatura")];
			log.info("onActivityResult",
					"idattrezzatura: " + whereinserisco);
			// An idattrezzatura of "-1" marks new equipment; otherwise the existing row with that
			// id is deleted and replaced by the insert below.
			if (!whereinserisco.equals("-1")) {
				int affectedrows = dbhelper.deleteRows(
						1,
						"idattrezzatura=?",
						new String[] { values[dbhelper.indexOfColumn(1,
								"idattrezzatura")] });
				log.info( "onActivityResult", "idattrezzatura duplicato: "
						+ affectedrows + " elimino riga corrispondente");
			}

			long nuovo_idattr = dbhelper.insertRow(1, values);
			log.info("onActivityResult",
					"inserzione " + whereinserisco + ": " + nuovo_idattr);
			// New equipment gets its own rowid as idattrezzatura: if insertRow returns 42, rows
			// holding "-1" are updated to "42".
			if (whereinserisco.equals("-1")) {
				valuesclean = new ContentValues();
				valuesclean.put("idattrezzatura", Long.toString(nuovo_idattr));
				int updatedattr = dbhelper.aggiorna(1, valuesclean,
						"idattrezzatura=?", new String[] { "-1" });
				log.info("onActivityResult",
						"aggiorno idattrezzatura nuova: " + updatedattr);
			}
			dbhelper.close();

			setResult(RESULT_OK, intent);
			finish();
			return;
		default:
			break;
		}
		// Modes 0 and 1 fall through to here. The current fields travel in the same intent to the
		// next screen, launched for a result with request code 0 that onActivityResult handles.
		copyFieldsToIntent(intent);
		startActivityForResult(intent, 0);
	}

	/**
	 * Reverses onItemSelected: a stored code of L, M, G or S selects positions 1 to 4, a missing
	 * or empty code selects 0, and any other code leaves the spinner as it is.
	 */
	protected void populateFields() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_main);
		log.info("popola", "Popolo i campi");
		for (int i = 0; i < layout.getChildCount(); ++i) {
			View tmp = layout.getChildAt(i);
			if (tmp instanceof Spinner) {
				String gravita = intent.getExtras().getString((String) tmp.getTag());
				if (gravita == null)
					gravita = "";
				if (gravita.isEmpty())
					((Spinner) tmp).setSelection(0);
				if (gravita.equals("L"))
					((Spinner) tmp).setSelection(1);
				if (gravita.equals("M"))
					((Spinner) tmp).setSelection(2);
				if (gravita.equals("G"))
					((Spinner) tmp).setSelection(3);
				if (gravita.equals("S"))
					((Spinner) tmp).setSelection(4);
			}
			if (tmp instanceof EditText) {
				((EditText) tmp).setText(intent.getExtras().getString(
						(String) tmp.getTag()));
			}
		}

		// Radio buttons follow esito (c, nc, nd or sc) and ripristinare (0 or 1), defaulting to
		// non conforme and not to restore when the extra is absent.
		if (modalita == 2) {
			if (intent.getExtras().getString("esito") != null) {
				if (intent.getExtras().getString("esito").equals("c")) {
					((RadioButton) findViewById(R.id.radio_conforme))
							.setChecked(true);
				}
				if (intent.getExtras().getString("esito").equals("nc")) {
					((RadioButton) findViewById(R.id.radio_nonconforme))
							.setChecked(true);
				}
				if (intent.getExtras().getString("esito").equals("nd")) {
					((RadioButton) findViewById(R.id.radio_nondisponibile))
							.setChecked(true);
				}
				if (intent.getExtras().getString("esito").equals("sc")) {
					((RadioButton) findViewById(R.id.radio_scartato))
							.setChecked(true);
				}
			} else {
				((RadioButton) findViewById(R.id.radio_nonconforme))
						.setChecked(true);
			}
			if (intent.getExtras().getString("ripristinare") != null) {
				if (intent.getExtras().getString("ripristinare").equals("0")) {
					((RadioButton) findViewById(R.id.radio_nonripristinare))
							.setChecked(true);
				}
				if (intent.getExtras().getString("ripristinare").equals("1")) {
					((RadioButton) findViewById(R.id.radio_ripristinare))
							.setChecked(true);
				}
			} else {
				((RadioButton) findViewById(R.id.radio_nonripristinare))
						.setChecked(true);
			}
		}
	}

	public void setRipristinare(String ripristinare) {
		this.ripristinare = ripristinare;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		View view = getCurrentFocus();
		boolean ret = super.dispatchTouchEvent(event);

		if (view instanceof EditText) {
			View w = getCurrentFocus();
			int scrcoords[] = new int[2];
			w.getLocationOnScreen(scrcoords);
			// Converts the raw screen touch into the focused view's parent coordinates. With the
			// view at screen x 100 and left 20, a touch at raw x 50 gives x -30, which lies left
			// of 20 and counts as outside.
			float x = event.getRawX() + w.getLeft() - scrcoords[0];
			float y = event.getRawY() + w.getTop() - scrcoords[1];

			if (event.getAction() == MotionEvent.ACTION_UP
					&& (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w
							.getBottom())) {

				// A finger lift outside the focused field closes the soft keyboard.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
						.getWindowToken(), 0);

			}
		}
		return ret;
	}

	/**
	 * Returns the current field values as RESULT_CANCELED, so a previous form screen makes them
	 * its intent in onActivityResult and reloads them on resume.
	 */
	public void indietro(View v) {
		copyFieldsToIntent(intent);
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		switch (requestCode) {
		case 0:
			// An OK from the next screen finishes this one with the same data, unwinding the
			// chain. Anything else makes the returned intent current, so onResume, which runs
			// after this callback, refills the fields from it.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, intent);
				finish();
			} else {
				setIntent(intent);
				return;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back behaves like indietro, returning the edited fields rather than discarding them.
		indietro(getCurrentFocus());
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (intent != null) {
			String selezionato = null;
			switch (position) {
			case 0:
				selezionato = "";
				break;
			case 1:
				selezionato = "L";
				break;
			case 2:
				selezionato = "M";
				break;
			case 3:
				selezionato = "G";
				break;
			case 4:
				selezionato = "S";
				break;
			}

			Spinner sgravita = (Spinner) parent;
			intent.putExtra((String) sgravita.getTag(), selezionato);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading from getIntent on every resume picks up the intent swapped in by
		// onActivityResult.
		intent = getIntent();
		populateFields();
		if (!intent.getExtras().getString("descrizione").isEmpty())
			this.setTitle(intent.getExtras().getString("idsicup") + " - "
					+ intent.getExtras().getString("descrizione"));
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

}
