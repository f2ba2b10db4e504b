/*
 * Caches an inspection row's two text views, stored as the row view's tag by VerificheAdapter.
 */
package com.seldanor.sicapp;

import android.widget.TextView;

public class VerificaViewHolder {

	public TextView titleView;
	public TextView subtitleView;

}
