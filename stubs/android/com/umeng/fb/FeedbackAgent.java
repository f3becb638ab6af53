// Stand-in for the Umeng feedback SDK's FeedbackAgent. There is no feedback service: the
// feedback screen is handed over to a mail app, and there are no replies to sync.
package com.umeng.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class FeedbackAgent {

	private static final String SUBJECT = "Feedback";

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	/** Opens a chooser of mail apps with a new message titled "Feedback". */
	public void startFeedbackActivity() {
		Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		mail.putExtra(Intent.EXTRA_SUBJECT, SUBJECT);
		Intent chooser = Intent.createChooser(mail, SUBJECT);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}

	/** Nothing to sync: feedback goes out by mail and no replies come back here. */
	public void sync() {
	}
}
