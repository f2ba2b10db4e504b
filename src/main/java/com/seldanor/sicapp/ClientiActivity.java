/*
 * Shows one checkbox per client in table 3, pre-ticked when its dainviare column is "si", and
 * returns the chosen client ids to the caller. onResume rebuilds all boxes each time the screen
 * comes back, tagging each with its idcliente. fine walks the layout's children and writes the
 * tags of ticked boxes into the launching intent as extras "0", "1", and so on, with the count
 * under "n".
 */
package com.seldanor.sicapp;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

public class ClientiActivity extends Activity {
	/**
	 * Serves in fine as the next extra key and, after the loop, as the count; two ticked boxes
	 * give keys "0" and "1" and n = "2".
	 */
	private int n = 0;
	private RelativeLayout layout = null;

	public void fine(View view) {
		Intent i = getIntent();

		for (int j=0; j < layout.getChildCount(); j++) {
			View v = layout.getChildAt(j);
			if(v instanceof CheckBox) {
				CheckBox cb = (CheckBox) v;
				
				// The tag holds the idcliente set in onResume.
				if(cb.isChecked())
					i.putExtra(Integer.toString(n++), (String) cb.getTag());
			}
		}

		i.putExtra("n", Integer.toString(n));
		setResult(Activity.RESULT_OK, i);
		this.finish();
	}

	public void indietro (View view) {
		setResult(RESULT_CANCELED);
		this.finish();
	}

	@Override
	public void onBackPressed() {
		View backview = this.getCurrentFocus();
		indietro(backview);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clienti);

		setTitle("Scegli Cliente");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Margins are in dp and are turned into pixels with the display density; at density 2.0
		// the 150 dp left margin becomes 300 px.
		int margine_sx = 150;
		int margine_sopra = 0;

		float scale = getResources().getDisplayMetrics().density;
		int dpsx = (int) (margine_sx*scale);
		// The first box sits 30 dp down and each later one 30 dp lower, so the third is at 90 dp.
		margine_sopra+=30;
		int dpup = (int) (margine_sopra*scale);

		layout = (RelativeLayout) findViewById(R.id.clienti_rl_main);
		// Ogni ritorno sulla schermata ricrea le caselle: le precedenti si tolgono
		layout.removeAllViews();
		DbManager db = new DbManager(this);

		db.open();

		Cursor cli = db.queryAll(3, null);
		
		boolean checked = false;

		if(cli.moveToFirst()) { 
			do {
				checked = false;
				// Only the exact value "si" pre-ticks a box; any other value leaves it clear.
				if(cli.getString(cli.getColumnIndex("dainviare")).equals("si")) 
					checked = true;
				
				CheckBox newCheck = new CheckBox(this); 
				
				RelativeLayout.LayoutParams rprms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Every box is anchored to the parent's top-left corner and kept apart only by its
				// topMargin, not by rules relative to other boxes.
				rprms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				rprms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				rprms.leftMargin = dpsx;
				rprms.topMargin = dpup;

				newCheck.setTag(cli.getString(cli.getColumnIndex("idcliente")));
				newCheck.setText(cli.getString(cli.getColumnIndex("nome")));
				newCheck.setLayoutParams(rprms);
				newCheck.setChecked(checked);

				layout.addView(newCheck);

				margine_sopra+=30;
				dpup = (int) (margine_sopra*scale);
			} while (cli.moveToNext());
		}
		cli.close();

		db.close();
	}
	
	public void test (View view) {
		startActivity(new Intent(this, SelezionaClientiActivity.class));
	}
}
