/*
 * Caches a client row's two text views, stored as the row view's tag by ClientiAdapter.
 */
package com.seldanor.sicapp;

import android.widget.TextView;

public class ClienteViewHolder {

	public TextView titleView;
	public TextView subtitleView;

}
