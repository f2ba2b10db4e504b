package com.seldanor.sicapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Backs the client picker list with RowItem entries: each row shows the item code, with the
 * characters matching the current search drawn bold in #FFBB33, above the item name. items holds
 * the full list and filteredItems the visible subset. getFilter returns a ClientiFilter that
 * computes the match ranges on items and swaps filteredItems. Row taps go through
 * SelezionaClienteClickListener to SelezionaClientiActivity.openCliente.
 */
public class ClientiAdapter extends BaseAdapter implements
		View.OnClickListener, Filterable {

	Activity activity;
	ArrayList items;
	/**
	 * Starts as the same list object as items; ClientiFilter replaces it with a new list when a
	 * non-empty search is applied, so positions from getItem and row clicks index this list, not
	 * items.
	 */
	ArrayList filteredItems;
	public Resources resources;
	RowItem selectedItem = null;
	int selectedPosition = 0;
	/**
	 * Static, so each new adapter overwrites the inflater for all instances.
	 */
	private static LayoutInflater inflater = null;
	private AppLogger log = new AppLogger("AdapterClienti");

	public ClientiAdapter(Activity activity, ArrayList items, Resources resources) {
		this.activity = activity;
		this.items = items;
		filteredItems = items;
		this.resources = resources;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return filteredItems.size();
	}

	@Override
	public Filter getFilter() {
		return new ClientiFilter(this);
	}

	@Override
	public Object getItem(int position) {
		return filteredItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ClienteViewHolder holder;

		// Inflate and look up the text views only for new rows; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.custom_listview_clienti, null);
			holder = new ClienteViewHolder();
			holder.titleView = (TextView) vi.findViewById(R.id.firstLine);
			holder.subtitleView = (TextView) vi.findViewById(R.id.secondLine);

			vi.setTag(holder);
		} else {
			holder = (ClienteViewHolder) vi.getTag();
		}

		if (filteredItems.size() <= 0) {
			holder.titleView.setText("No Data");
		} else {

			selectedItem = (RowItem) filteredItems.get(position);

			SpannableStringBuilder text = new SpannableStringBuilder(
					selectedItem.getCode());
			ForegroundColorSpan yellowForegroundSpan = new ForegroundColorSpan(
					Color.parseColor("#FFBB33"));
			StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
			// Range is [start, length] as set by ClientiFilter: searching "12" in code "AB123"
			// gives [2, 2], so characters 2 and 3 are styled, while the reset value [0, 0] gives
			// an empty span.
			int rangeStart = selectedItem.getRange()[0];
			int rangeLength = selectedItem.getRange()[1];
			text.setSpan(yellowForegroundSpan, rangeStart, rangeStart
					+ rangeLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			text.setSpan(boldSpan, rangeStart, rangeStart + rangeLength,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);

			holder.titleView.setText(text);
			holder.subtitleView.setText(selectedItem.getName());

			vi.setOnClickListener(new SelezionaClienteClickListener(this,
					position));
		}
		return vi;
	}

	@Override
	public void onClick(View v) {
		log.info("DialogInterface: " + v);
	}

}
