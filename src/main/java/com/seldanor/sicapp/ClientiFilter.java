package com.seldanor.sicapp;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Keeps clients whose code, name or note contains the query, ignoring case. It also records where
 * the query sits in the code, for highlighting.
 */
class ClientiFilter extends Filter {

	final ClientiAdapter adapter;

	ClientiFilter(ClientiAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {

		FilterResults results = new FilterResults();

		// Every range is reset first, so an empty query, or a match only in name or note, leaves
		// nothing highlighted.
		for (RowItem tmp : (ArrayList<RowItem>) adapter.items) {
			tmp.setRange(0, 0);
		}

		if (constraint != null && constraint.length() != 0) {

			CharSequence filterString = constraint.toString().toLowerCase();

			// Your filtered items
			ArrayList<RowItem> filterList = new ArrayList<RowItem>();

			for (RowItem tmp : (ArrayList<RowItem>) adapter.items) {
				boolean checkOk = false;
				// Check for matching string
				// either in the 3 fields
				String code = tmp.getCode().toLowerCase(Locale.ITALIAN);
				String name = tmp.getName().toLowerCase(Locale.ITALIAN);
				String notes = tmp.getNote().toLowerCase(Locale.ITALIAN);
				if (code.contains(filterString)) {
					// The range is (start, length) within the lowercased code. For example, "12"
					// in "ab123" gives (2, 2). This runs on Filter's worker thread.
					tmp.setRange(code.indexOf(filterString
							.toString()), filterString.length());
					checkOk = true;
				}
				if (name.contains(filterString))
					checkOk = true;

				if (notes.contains(filterString))
					checkOk = true;

				// If any field matches then add the item
				if (checkOk)
					filterList.add(tmp);
			}

			// Return the filtered items and their size
			results.values = filterList;
			results.count = filterList.size();

		} else {
			// Return entire list because no filter applied
			results.values = adapter.items;
			results.count = adapter.items.size();
		}
		return results;
	}

	@Override
	protected void publishResults(CharSequence constraint,
			FilterResults results) {

		// set the new item list to be the filtered results
		// and notify adapter
		adapter.filteredItems = (ArrayList<RowItem>) results.values;
		adapter.notifyDataSetChanged();
	}
}
