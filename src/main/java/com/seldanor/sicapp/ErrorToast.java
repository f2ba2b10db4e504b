package com.seldanor.sicapp;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a message to the user as a long toast.
 */
public class ErrorToast {

	public ErrorToast(String message, Context context) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
