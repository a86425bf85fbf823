/*
 * Appends the values with no separator, hashes the UTF-8 bytes and formats the digest as hex. A
 * null entry is appended as the text "null" rather than throwing.
 */
package com.android.m6.guestlogin.model;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The request signature: the MD5 hex of the values joined in their order. */
public class M6_Signature {
	public static String sign(String[] values) {
		StringBuilder joined = new StringBuilder();
		for (String value : values) {
			joined.append(value);
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(joined.toString().getBytes(StandardCharsets.UTF_8));
			// The %032x format restores the leading zeros that BigInteger drops, so a digest
			// starting with 0x0f still gives 32 characters.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
