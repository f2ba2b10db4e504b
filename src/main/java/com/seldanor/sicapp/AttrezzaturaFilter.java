/*
 * Filters the adapter's full list by a case-insensitive substring match on title or subtitle, and
 * records on each matching item where the match falls. The filtered list is then installed as the
 * adapter's items_copy and the list is refreshed. Android's Filter runs performFiltering off the
 * UI thread and then delivers its result to publishResults on the UI thread.
 */
package com.seldanor.sicapp;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.Locale;

class AttrezzaturaFilter extends Filter {

    final AttrezzatureAdapter adapter;

    AttrezzaturaFilter(AttrezzatureAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();

        // Every item's ranges are reset first, so an item that no longer matches doesn't keep the
        // range from an earlier query.
        for (SearchItem item: this.adapter.items) {
            item.setTitleRange(0, 0);
            item.setSubtitleRange(0, 0);
        }
        // Se la query e' vuota, copia tutti gli elementi
        if (constraint == null || constraint.length() == 0) {
            // An empty or null query passes the adapter's own items list, not a new one, so
            // items_copy then refers to the same list as items.
            results.values = this.adapter.items;
            results.count = this.adapter.items.size();
        // Cerca l'elemento nella lista
        } else {
            constraint = constraint.toString().toLowerCase();
            // Seleziona gli elementi che soddisfano il query di ricerca
            ArrayList<SearchItem> filtered = new ArrayList<SearchItem>();
            for (SearchItem item: this.adapter.items) {
                boolean matched = false;
                String title = item.getTitle().toLowerCase(Locale.ITALIAN);
                String subtitle = item.getSubtitle().toLowerCase(Locale.ITALIAN);
                if (title.contains(constraint)) {
                    // The second value stored is the query length, taken after the match start.
                    // Query "pom" on title "Pompa" stores (0, 3).
                    item.setTitleRange(title.indexOf(constraint.toString()),
                                       constraint.length());
                    matched = true;
                }
                // Title and subtitle are checked independently. An item matching in both gets both
                // ranges set and is still added only once.
                if (subtitle.contains(constraint)) {
                    item.setSubtitleRange(subtitle.indexOf(constraint.toString()),
                                          constraint.length());
                    matched = true;
                }
                if (matched) {
                    filtered.add(item);
                }
            }
            results.values = filtered;
            results.count = filtered.size();
        }
        return results;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        this.adapter.items_copy = (ArrayList<SearchItem>) results.values;
        this.adapter.notifyDataSetChanged();
    }
}
