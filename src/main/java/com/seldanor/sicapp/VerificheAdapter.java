package com.seldanor.sicapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Binds AttrezzaturaRecord entries to the inspection list. The title line joins getData, getArea
 * and getTecnico with " - ", and the subtitle shows getRifCliente. Rows whose getLuogo equals
 * "Bozza" get a #33B5E5 background. Tapping a row calls ContinuaActivity.openDraft with its
 * position through ContinuaClickListener.
 */
public class VerificheAdapter extends BaseAdapter implements
		View.OnClickListener, Filterable {

	Activity activity;
	/**
	 * This is the list object CaricaVerificheTask passes in from activity.items, so changes made
	 * to that list appear here.
	 */
	ArrayList items;
	private ArrayList allItems;
	public Resources resources;
	int selectedPosition = 0;
	/**
	 * Static, so each new adapter overwrites the inflater shared by all instances.
	 */
	private static LayoutInflater inflater = null;
	private AppLogger log = new AppLogger("AdapterVerifiche");

	public VerificheAdapter(Activity activity, ArrayList items, Resources resources) {
		this.activity = activity;
		allItems = items;
		this.items = items;
		this.resources = resources;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return items.size();
	}

	public Filter getFilter() {
		return new VerificheFilter(this);
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		VerificaViewHolder holder;

		if (convertView == null) {
			vi = inflater.inflate(R.layout.custom_listview_verifiche, null);
			holder = new VerificaViewHolder();
			holder.titleView = (TextView) vi.findViewById(R.id.firstLine);
			holder.subtitleView = (TextView) vi.findViewById(R.id.secondLine);

			vi.setTag(holder);
		} else {
			holder = (VerificaViewHolder) vi.getTag();
		}

		if (items.size() <= 0) {
			holder.titleView.setText("No Data");
		} else {
			AttrezzaturaRecord tmp;
			tmp = (AttrezzaturaRecord) items.get(position);

			holder.titleView.setText(tmp.getData() + " - " + tmp.getArea()
					+ " - " + tmp.getTecnico());

			holder.subtitleView.setText(tmp.getRifCliente());
			// The background is reset first because recycled row views keep the colour of the row
			// they showed before.
			vi.setBackgroundColor(Color.TRANSPARENT);
			// A null luogo leaves the row transparent.
			if (tmp.getLuogo() != null) {
				if (tmp.getLuogo().equals("Bozza"))
					vi.setBackgroundColor(Color.parseColor("#33B5E5"));
			}

			// The listener is rebuilt on each bind, so a recycled view opens the position it now
			// shows.
			vi.setOnClickListener(new ContinuaClickListener(this, position));
		}
		return vi;
	}

	@Override
	public void onClick(View v) {
		log.info("DialogInterface: " + v);
	}

}
