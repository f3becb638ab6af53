package com.weltaria.jtpano.utils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Posts a ready field map, which names its own action, to the back end; used for the stitch
 * progress poll.
 */
public class HttpHelper {
	private HttpChannel channel = new HttpChannel();

	public String postProgress(HashMap<String, String> params) throws UnsupportedEncodingException {
		return channel.send(params, null, null);
	}
}
