package com.seldanor.sicapp;

import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import android.widget.Button;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void main() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Sincronizza\n(0)", ((Button) a.findViewById(R.id.btn_sync)).getText().toString());
	}
}
