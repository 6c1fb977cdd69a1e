/*
 * Blocking network helpers. post opens an HttpURLConnection, writes an optional UTF-8 body and
 * copies a 200 answer into a UTF-8 string through StreamUtil. It returns null on any other status
 * or on any exception, which it logs. hasNetwork asks ConnectivityManager whether an active
 * network is connected. MainActivity calls post on a thread of its own.
 */
package ce.framework.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtil {

	static final String TAG = NetUtil.class.getSimpleName();

	/**
	 * Posts params (may be null) to url and returns the answer's body, or null when the request
	 * fails or the answer is not 200.
	 */
	public static String post(String params, String url) {
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read each wait at most 7 × 1000 = 7000 ms; a timeout throws and becomes
			// a null result.
			connection.setConnectTimeout(7 * 1000);
			connection.setReadTimeout(7 * 1000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			out = connection.getOutputStream();
			if (params != null)
				out.write(params.getBytes("UTF-8"));
			out.flush();
			// getResponseCode completes the request; any status but 200, whether a redirect or a
			// 500, returns null without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			StreamUtil.bufferedInToOutStream(in, body);
			return body.toString("UTF-8");
		} catch (Exception e) {
			Logger.e(TAG, e);
			return null;
		} finally {
			// Runs on every path, including the early null return, so both streams are closed and
			// the connection is released.
			StreamUtil.release(in, out);
			if (connection != null)
				connection.disconnect();
		}
	}

	public static boolean hasNetwork(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network, info is null and the result is false.
		return info != null && info.isConnected();
	}
}
