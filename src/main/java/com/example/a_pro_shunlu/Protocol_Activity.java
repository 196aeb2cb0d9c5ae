/*
 * Shows the protocol layout as a plain screen, with no logic beyond inflating it.
 */
package com.example.a_pro_shunlu;

import android.app.Activity;
import android.os.Bundle;

public class Protocol_Activity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol);
	}
	
}
