/*
 * Holds the title and subtitle text views and two image buttons of a list row.
 */
package com.seldanor.sicapp;

import android.widget.ImageButton;
import android.widget.TextView;

public class AttrezzaturaViewHolder {

	public TextView titleView;
	public TextView subtitleView;
	public ImageButton primaryButton;
	public ImageButton secondaryButton;

}
