/*
 * Turns text into standard Base64 of its UTF-8 bytes, with padding and without line breaks.
 */
package com.zk.metrics.clientserver;

import java.nio.charset.Charset;

/** Base64 for the licence web service's query values. */
public class Base64Coder {

	/** Standard Base64 of the text's bytes. */
	public static String encodeString(String s) {
		return java.util.Base64.getEncoder().encodeToString(s.getBytes(Charset.forName("UTF-8")));
	}
}
