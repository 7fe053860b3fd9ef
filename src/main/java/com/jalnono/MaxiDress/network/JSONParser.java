package com.jalnono.MaxiDress.network;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

/**
 * Posts form fields and reads the JSON answer.
 */
public class JSONParser {

	/**
	 * @return the answer, or null when the request or the parsing fails
	 */
	public JSONObject getJSONFromUrlByPost(String url, List<NameValuePair> params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The streams are closed by try-with-resources, also on an exception.
			try (OutputStream out = conn.getOutputStream()) {
				new UrlEncodedFormEntity(params, "UTF-8").writeTo(out);
			}
			// getInputStream throws for an HTTP error status, so such answers also end in null.
			try (InputStream in = conn.getInputStream()) {
				// With the "\\A" delimiter, next() returns the whole body as one token. An empty
				// body throws and gives null.
				return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
