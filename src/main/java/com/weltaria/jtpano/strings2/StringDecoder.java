package com.weltaria.jtpano.strings2;

/**
 * Decoder called by StringConstants. It hands each string back as it is.
 */
final class StringDecoder {

	static String decode(String s) {
		return s;
	}
}
