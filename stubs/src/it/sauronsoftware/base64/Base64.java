// Stand-in for the javabase64 codec (not the real library): hands on to java.util.Base64, standard alphabet on one line.
package it.sauronsoftware.base64;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Base64 {

	/** The UTF-8 bytes of s, encoded. */
	public static String encode(String s) {
		return java.util.Base64.getEncoder().encodeToString(s.getBytes(UTF_8));
	}

	public static byte[] encode(byte[] bytes) {
		return java.util.Base64.getEncoder().encode(bytes);
	}

	/** Skips characters outside the alphabet (line breaks). */
	public static byte[] decode(byte[] bytes) {
		return java.util.Base64.getMimeDecoder().decode(bytes);
	}
}
