package com.seldanor.sicapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
 * Lista delle attrezzature della verifica. items e' la lista completa e items_copy quella mostrata;
 * all'inizio sono la stessa lista, poi AttrezzaturaFilter sostituisce items_copy.
 */
public class AttrezzatureAdapter extends BaseAdapter implements Filterable {

	Activity activity;
	ArrayList<SearchItem> items;
	ArrayList<SearchItem> items_copy;
	private LayoutInflater inflater = null;

	public AttrezzatureAdapter(Activity activity, ArrayList<SearchItem> items) {
		this.activity = activity;
		this.items = items;
		items_copy = items;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items_copy.size();
	}

	@Override
	public Filter getFilter() {
		return new AttrezzaturaFilter(this);
	}

	@Override
	public Object getItem(int position) {
		return items_copy.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Evidenzia in titolo e sottotitolo l'intervallo (inizio, lunghezza) trovato dal filtro; un
	 * intervallo (0, 0) non evidenzia nulla.
	 */
	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		AttrezzaturaViewHolder holder;

		if (convertView == null) {
			vi = inflater.inflate(R.layout.custom_listview_attrezzature, null);
			holder = new AttrezzaturaViewHolder();
			holder.titleView = (TextView) vi.findViewById(R.id.firstLine);
			holder.subtitleView = (TextView) vi.findViewById(R.id.secondLine);
			vi.setTag(holder);
		} else {
			holder = (AttrezzaturaViewHolder) vi.getTag();
		}

		SearchItem item = items_copy.get(position);
		holder.titleView.setText(evidenzia(item.getTitle(), item.getTitleRange()));
		holder.subtitleView.setText(evidenzia(item.getSubtitle(), item.getSubtitleRange()));

		// Il listener e' nuovo a ogni bind, cosi' una riga riciclata apre la posizione che mostra
		vi.setOnClickListener(new ListaAttrezzatureClickListener(this, position));
		return vi;
	}

	private SpannableStringBuilder evidenzia(String testo, int[] range) {
		SpannableStringBuilder text = new SpannableStringBuilder(testo);
		int fine = range[0] + range[1];
		text.setSpan(new ForegroundColorSpan(Color.parseColor("#FFBB33")), range[0], fine,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), range[0], fine,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return text;
	}
}
