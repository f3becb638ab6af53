package com.weltaria.jtpano.album;

import android.os.Bundle;

/**
 * Event posted on the EventBus: a name telling what happened and a bundle with its values.
 */
public class TestEvent {

	private String _string;
	private Bundle _bundle;

	public TestEvent(String string) {
		_string = string;
	}

	public String get_string() {
		return _string;
	}

	public Bundle get_bundle() {
		return _bundle;
	}

	public void set_bundle(Bundle bundle) {
		_bundle = bundle;
	}

}
