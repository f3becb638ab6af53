package com.weltaria.jtpano.keys;

/**
 * Decoder called by EncodedStrings. It hands each string back as it is.
 */
final class StringCipher {

	static String decode(String s) {
		return s;
	}
}
