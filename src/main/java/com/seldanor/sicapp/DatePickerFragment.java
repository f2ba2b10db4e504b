/*
 * Date dialog that opens on today's date; the chosen date is handed to the hosting
 * NuovaVerificaActivity and the dialog closes.
 */
package com.seldanor.sicapp;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	AppLogger logger = new AppLogger("DatePickerFragment");
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		//Imposta la data di default e restituisce un'istanza di DatePickerDialog utilizzando i nuovi valori
		final Calendar 	c 		= Calendar.getInstance();
		int 			year 	= c.get(Calendar.YEAR);
		// Calendar months are zero-based; onDateSet adds one before passing them on, so a pick in
		// March arrives as 3.
		int 			month 	= c.get(Calendar.MONTH);
		int 			day 	= c.get(Calendar.DAY_OF_MONTH);
		
		return new DatePickerDialog(getActivity(), this, year, month, day);
	}

	/**
	 * The host must be NuovaVerificaActivity, since getActivity() is cast to it; fields go in day,
	 * month, year order.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		
		((NuovaVerificaActivity)getActivity()).setDateFields(day, (month+1), year);
		
		this.dismiss();
	}
	
}
