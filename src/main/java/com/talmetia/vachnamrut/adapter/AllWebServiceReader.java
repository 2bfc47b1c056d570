package com.talmetia.vachnamrut.adapter;

import com.talmetia.vachnamrut.Common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a web service answer with an HTTP GET of a fully built address (comments list, comment
 * post). The address goes through Common.serverUrl, so the vachnamrut.server setting applies.
 */
public class AllWebServiceReader {

	public AllWebServiceReader() {
	}

	/**
	 * Returns the answer body; a failed request or an answer other than 200 throws. Characters
	 * outside ASCII go out percent-encoded as UTF-8, as Android's HTTP client sends them.
	 */
	public String ReadService(String url) throws Exception {
		StringBuilder address = new StringBuilder();
		for (byte b : Common.serverUrl(url).getBytes("UTF-8")) {
			if (b < 0) {
				address.append(String.format("%%%02X", b & 0xff));
			} else {
				address.append((char) b);
			}
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(address.toString()).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + connection.getResponseCode() + " from " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, read);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
