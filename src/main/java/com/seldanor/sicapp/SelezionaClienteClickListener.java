/*
 * Row click handler created by ClientiAdapter.getView; it forwards the row's position in the
 * filtered list to SelezionaClientiActivity.openCliente.
 */
package com.seldanor.sicapp;

import android.view.View;

class SelezionaClienteClickListener implements View.OnClickListener {

	final ClientiAdapter adapter;
	private int position;

	SelezionaClienteClickListener(ClientiAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		((SelezionaClientiActivity) adapter.activity).openCliente(position);
	}
}
