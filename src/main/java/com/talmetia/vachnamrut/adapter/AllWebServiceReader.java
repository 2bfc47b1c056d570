package com.talmetia.vachnamrut.adapter;

import com.talmetia.vachnamrut.Common;

/**
 * Reads a web service answer with an HTTP GET of a fully built address (comments list, comment
 * post). The address goes through Common.serverUrl, so the vachnamrut.server setting applies.
 */
public class AllWebServiceReader {

	public AllWebServiceReader() {
	}

	/**
	 * Returns the answer body; a failed request or an answer other than 200 throws. Characters
	 * outside ASCII, controls, spaces, characters a URI may not hold and a "%" that starts no
	 * escape go out percent-encoded (UTF-8), so what callers append raw arrives as typed.
	 */
	public String ReadService(String url) throws Exception {
		StringBuilder address = new StringBuilder();
		byte[] raw = Common.serverUrl(url).getBytes("UTF-8");
		for (int i = 0; i < raw.length; i++) {
			byte b = raw[i];
			if (b <= ' ' || b == 127 || "\"<>\\^`{|}".indexOf(b) >= 0 || (b == '%' && !(i + 2 < raw.length
					&& Character.digit(raw[i + 1], 16) >= 0 && Character.digit(raw[i + 2], 16) >= 0))) {
				address.append(String.format("%%%02X", b & 0xff));
			} else {
				address.append((char) b);
			}
		}
		return Common.request(address.toString(), "GET", null, null);
	}
}
