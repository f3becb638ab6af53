package com.weltaria.jtpano.text.codec;

/**
 * Decoder called by TextConstants. It hands each string back as it is.
 */
public final class StringDecoder {

	public static String decode(String s) {
		return s;
	}
}
