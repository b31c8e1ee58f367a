/*
 * Displays the location layout with its action bar hidden and sends taps on the location text view
 * to this activity's own click handler; that handler's body is empty, so the taps change nothing.
 */
package com.velvatec.niupai.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.velvatec.niupai.R;

public class BaiDuLocationActivity extends Activity implements View.OnClickListener {

	private MyApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bai_du_location);
		this.getActionBar().hide();
		findViewById(R.id.text_location).setOnClickListener(this);
		
	}

	@Override  
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.bai_du_location, menu);
		// Returning true lets Android show the inflated menu; returning false would keep it
		// hidden.
		return true;
	}

	@Override
	public void onClick(View view) {
	}

}
