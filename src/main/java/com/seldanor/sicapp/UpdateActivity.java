package com.seldanor.sicapp;

import android.app.Activity;
import android.widget.ProgressBar;

// SKELETON: to be completed
public class UpdateActivity extends Activity {
	UpdateHandler updater = null;
	ProgressBar progressBar = null;
}
