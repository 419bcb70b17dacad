/*
 * Fetches text, images and form posts from the content backend through request, which escapes the
 * URL, connects with fixed timeouts and returns the body of a 200 reply, or null for any other
 * status. getString turns that body into UTF-8 text and downLoadBitmapFromURL turns it into a
 * Bitmap, so callers see "" or null instead of an error status. getJsonData and getJsonIMEI pass
 * connect refusals and connect timeouts up as the Apache exception types, while getHttpGet
 * swallows them.
 */
package tiansou.protocol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpHost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.util.UrlConnect;

/**
 * HTTP access to the content backend. Relative paths go under BASE_URL; a failed or non-200 reply
 * reads as "" (images as null).
 */
public class Protocol {
	public static final String BASE_URL = "http://appserver.example/MobiSoft/";
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;
	private static Protocol mProtocol;

	/**
	 * Synchronized so that two first calls cannot create two instances; the Context is not used.
	 */
	public static synchronized Protocol getInstance(Context context) {
		if (mProtocol == null) {
			mProtocol = new Protocol();
		}
		return mProtocol;
	}

	public String getJsonData(String path) throws HttpHostConnectException, ConnectTimeoutException {
		return getString(BASE_URL + path);
	}

	public String getJsonIMEI(String url) throws HttpHostConnectException, ConnectTimeoutException {
		return getString(url);
	}

	/**
	 * HttpHostConnectException and ConnectTimeoutException are both IOExceptions, so every failure
	 * here becomes "".
	 */
	public String getHttpGet(String url) {
		try {
			return getString(url);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	public Bitmap downLoadBitmap(String key) {
		return downLoadBitmapFromURL(UrlConnect.urlImgStr + key);
	}

	public Bitmap downLoadBitmapFromURL(String url) {
		try {
			byte[] data = request(url, null);
			// decodeByteArray returns null for bytes it cannot decode, so null means either a
			// non-200 reply or undecodable data.
			return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	// base64 is the user's new head image, null when none was picked
	public void postUpLogo(String base64) throws IOException {
		if (base64 != null) {
			// The reply is ignored; only connect failures and I/O errors reach the caller.
			request(BASE_URL + "User_UpLogo?id=" + AdvDataShare.userId, "logo=" + URLEncoder.encode(base64, "UTF-8"));
		}
	}

	private String getString(String url) throws HttpHostConnectException, ConnectTimeoutException {
		try {
			byte[] data = request(url, null);
			return data == null ? "" : new String(data, "UTF-8");
		} catch (HttpHostConnectException | ConnectTimeoutException e) {
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	// the body of a 200 reply, else null; a form makes it a POST
	private byte[] request(String url, String form) throws IOException {
		URL u = new URL(escape(url));
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		try {
			try {
				// Setting doOutput before connect makes HttpURLConnection send a POST instead of a
				// GET.
				conn.setDoOutput(form != null);
				conn.connect();
			} catch (ConnectException e) {
				// Only failures raised by connect are translated; a timeout while reading the
				// response stays a plain SocketTimeoutException.
				throw new HttpHostConnectException(e, new HttpHost(u.getHost(), u.getPort()));
			} catch (SocketTimeoutException e) {
				throw new ConnectTimeoutException(url);
			}
			if (form != null) {
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	// encodes what may not stand in a query (raw spaces, Chinese, #), not what callers encoded
	private static String escape(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			// Java bytes are signed, so every UTF-8 byte of a non-ASCII character is negative and
			// fails b > ' '. '%' and '+' pass unchanged, so text that callers already encoded is
			// left as it is.
			if (b > ' ' && b < 127 && "\"<>\\^`{|}#".indexOf(b) < 0) {
				sb.append((char) b);
			} else {
				// Examples: a space becomes %20, '#' becomes %23, and é (bytes C3 A9) becomes
				// %C3%A9; the & 0xff removes the sign.
				sb.append(String.format("%%%02X", b & 0xff));
			}
		}
		return sb.toString();
	}
}
