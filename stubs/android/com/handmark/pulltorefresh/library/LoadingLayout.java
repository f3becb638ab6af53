// Replacement for the pull-to-refresh library's loading layout: the pull indicator above the
// list, one line for the pull state and one for the last-updated label.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

public class LoadingLayout extends TextView {

	static final String PULL = "Pull to refresh";
	static final String RELEASE = "Release to refresh";
	static final String LOADING = "Loading...";

	private CharSequence state = PULL;
	private CharSequence lastUpdated;

	LoadingLayout(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		show();
	}

	public void setLastUpdatedLabel(CharSequence label) {
		lastUpdated = label;
		show();
	}

	void setState(CharSequence state) {
		this.state = state;
		show();
	}

	private void show() {
		setText(TextUtils.isEmpty(lastUpdated) ? state : state + "\n" + lastUpdated);
	}
}
