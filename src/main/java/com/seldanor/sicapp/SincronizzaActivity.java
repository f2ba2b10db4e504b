package com.seldanor.sicapp;

import android.app.Activity;

// SKELETON: to be completed
public class SincronizzaActivity extends Activity {
}
