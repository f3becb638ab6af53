/*
 * Inflates the activity_contact layout in onCreate and gives its contact_back button a listener
 * that calls finish(); the activity keeps no other state.
 */
package com.weltaria.jtpano.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.weltaria.jtpano.R;

/**
 * 联系我们
 * Shows the contact details; the back button closes the screen.
 */
public class ContactActivity extends Activity {
	private Button back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		// findViewById finds contact_back only after setContentView has inflated the layout, and
		// the cast needs that view to be a Button.
		back = (Button) findViewById(R.id.contact_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
