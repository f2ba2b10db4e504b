/*
 * Row click handler that passes its fixed list position to ListaAttrezzatureActivity.openVerifica;
 * the adapter's activity must be of that type or the cast fails.
 */
package com.seldanor.sicapp;

import android.view.View;

class ListaAttrezzatureClickListener implements View.OnClickListener {

	final AttrezzatureAdapter adapter;
	private int position;

	ListaAttrezzatureClickListener(AttrezzatureAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		((ListaAttrezzatureActivity) adapter.activity).openVerifica(position);
	}
}
