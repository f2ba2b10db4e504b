package com.seldanor.sicapp;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import java.util.ArrayList;

// SKELETON: to be completed
public class AttrezzatureAdapter extends BaseAdapter {
	Activity activity;
	ArrayList<SearchItem> items;
	ArrayList<SearchItem> items_copy;
	public int getCount() { return 0; }
	public Object getItem(int p) { return null; }
	public long getItemId(int p) { return p; }
	public View getView(int p, View v, ViewGroup g) { return v; }
}
