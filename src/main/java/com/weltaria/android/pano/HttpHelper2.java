package com.weltaria.android.pano;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import com.weltaria.jtpano.utils.HttpChannel;

/**
 * Posts ready field maps, which name their own action, to the back end: a plain form, or with
 * fish-eye shots as one multipart request whose progress is reported while it is sent.
 */
public class HttpHelper2 {
	private HttpChannel channel = new HttpChannel();

	public String postProgress(HashMap params) throws UnsupportedEncodingException {
		return channel.send(params, null, null);
	}

	public String post(HashMap params, String file) throws UnsupportedEncodingException {
		return channel.upload(params, new String[] { file }, null);
	}

	/**
	 * Sends all files in one request; cb hears (bytes sent, total) on this thread as the body
	 * goes out, ending with (total, total).
	 */
	public String post4(HashMap params, String[] files, CallBackProess cb) throws UnsupportedEncodingException {
		return channel.upload(params, files, cb);
	}
}
