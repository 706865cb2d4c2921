// Stand-in for the vendor's Base64 library, written from its callers in this project.
package lib.codec.binary.support;

import java.util.Base64;

/**
 * Decodes the Base64 payData handed over by the merchant app.
 */
public final class PayDataDecoder {

	private PayDataDecoder() {
	}

	public static byte[] decode(String data) {
		return Base64.getDecoder().decode(data);
	}
}
