/*
 * Filter returned by VerificheAdapter.getFilter; publishResults makes the result values the
 * adapter's visible items and redraws the list.
 */
package com.seldanor.sicapp;

import android.widget.Filter;

import java.util.ArrayList;

class VerificheFilter extends Filter {

	final VerificheAdapter adapter;

	VerificheFilter(VerificheAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		return new FilterResults();
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		adapter.items = (ArrayList) results.values;
		adapter.notifyDataSetChanged();
	}
}
