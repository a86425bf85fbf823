package com.zing.zalo.zalosdk.payment.direct;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Stand-in for the Zalo payment SDK's signer (not served): a real HMAC, as hex. */
public class HMACHelper {
	/** The security mode to its HMAC algorithm. */
	public static final Map<Integer, String> HMACS = new HashMap<Integer, String>();

	static {
		HMACS.put(1, "HmacSHA256");
	}

	public static String HMacHexStringEncode(String algorithm, String key, String data) {
		try {
			Mac mac = Mac.getInstance(algorithm);
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
			byte[] out = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
			return String.format("%0" + out.length * 2 + "x", new BigInteger(1, out));
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
