/*
 * Sends name/value pairs as a UTF-8 form-encoded POST and reads the whole reply body back as UTF-8
 * text. Any failure, including an error status that makes getInputStream throw, is logged and
 * becomes the empty string.
 */
package com.SolreZo.Global;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Posts form parameters to a web service method and hands back its reply as text.
 */
public class JsonParser {

	/**
	 * POSTs the parameters form-encoded (UTF-8) to url. Returns the reply body, or "" when the
	 * request fails.
	 */
	public String getJSONFromUrl(String url, ArrayList<NameValuePair> postParameters) {
		StringBuilder form = new StringBuilder();
		try {
			// Pairs are joined as name=value with '&' between them: ("q", "a b") becomes q=a+b,
			// and a null value is sent as an empty one.
			for (NameValuePair pair : postParameters) {
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies the body in chunks of up to 4096 bytes until read returns -1 at the end of
			// the stream.
			for (int n; (n = in.read(buffer)) != -1;)
				body.write(buffer, 0, n);
			in.close();
			connection.disconnect();
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.e("JsonParser", "request to " + url + " failed", e);
			return "";
		}
	}
}
