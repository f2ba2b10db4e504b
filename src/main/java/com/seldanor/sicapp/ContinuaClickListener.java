/*
 * Row click handler for VerificheAdapter that passes its fixed position to
 * ContinuaActivity.openDraft; the adapter's activity must be a ContinuaActivity.
 */
package com.seldanor.sicapp;

import android.view.View;

class ContinuaClickListener implements View.OnClickListener {

	final VerificheAdapter adapter;
	private int position;

	ContinuaClickListener(VerificheAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		((ContinuaActivity) adapter.activity).openDraft(position);
	}
}
