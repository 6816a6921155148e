/*
 * Sends HTTP requests and turns both results and caught exceptions into an HttpHelperResponse.
 * doRequest runs a GET, or a multipart POST for a MultipartRequest, over HttpURLConnection.
 * sendAsync builds a multipart body with toMultipartBody and posts it through postMultipart on
 * OkHttp from a pool thread, then gives the result to the delegate. Both senders share
 * timeoutSeconds and boundary, and map exceptions to negative status codes with a JSON body from
 * SGResult.jsonFormat.
 */
package android.support.v4;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;

import com.pelritec.game.interf.SGHttpRequestDelegate;
import com.pelritec.game.model.SGResult;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Static helpers that send requests over HttpURLConnection or OkHttp. Every failure becomes an
 * HttpHelperResponse with a negative status and a JSON body, so callers never have to catch an
 * exception.
 */
public final class HttpHelper {

	// 请求超时时间，单位：秒
	private static int timeoutSeconds = 20;

	// 表单提交分隔字段
	private static String boundary = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";

	/**
	 * Sets the process-wide http.keepAlive property, so below SDK level 8 no HttpURLConnection in
	 * the app reuses connections.
	 */
	public HttpHelper() {
		int os_version_sdk_int = Integer.parseInt(Build.VERSION.SDK);
		if (os_version_sdk_int < 8)
			System.setProperty("http.keepAlive", "false");
	}

	/* ============================================================================= */
	class HttpRequest {
		public String url;
		public Map<String, List<String>> headers;

		public HttpRequest(String url, Map<String, List<String>> map) {
			this.url = url;
			this.headers = map;
		}
	}

	final class GetRequest extends HttpRequest {
		public GetRequest(String url, Map<String, List<String>> headers,
				Bundle params) {
			super(url, headers);
			// When params is non-null the query is appended even if it is empty, so a Bundle with
			// no String values gives url + "?".
			this.url = params != null ? (url + "?" + toQueryString(params))
					: url;
		}
	}

	final class MultipartRequest extends HttpRequest {
		/**
		 * Must be set before doRequest, which writes all of it through a fixed-length stream.
		 */
		public byte[] data;

		protected MultipartRequest() {
			super(null, null);
		}
	}

	/* ============================================================================= */
	static HttpHelperResponse doRequest(HttpRequest request) {
		HttpHelperResponse response = null;
		HttpURLConnection connection = null;
		try {
			// HTTP连接建立
			URL url = new URL(request.url);
			connection = (HttpURLConnection) url.openConnection();
			// HttpURLConnection takes milliseconds, so 20 seconds becomes 20000.
			connection.setConnectTimeout(timeoutSeconds * 1000);
			connection.setReadTimeout(timeoutSeconds * 1000);

			// headers
			if (request.headers != null) {
				for (String key : request.headers.keySet()) {
					for (String value : request.headers.get(key)) {
						// addRequestProperty keeps repeated values, so a key mapped to two values
						// sends both.
						connection.addRequestProperty(key, value);
					}
				}
			}
			// UA需要追加
			connection.setRequestProperty("User-Agent", System.getProperties()
					.getProperty("http.agent") + "QWHttpClient");

			if (request instanceof MultipartRequest) {
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundary);

				byte[] data = ((MultipartRequest) request).data;
				connection.setDoOutput(true);
				connection.setDoInput(true);
				// 流式提交
				connection.setFixedLengthStreamingMode(data.length);
				connection.getOutputStream().write(data);

				// 非2xx状态直接返回错误结果
				int status = connection.getResponseCode();
				// Integer division keeps the hundreds digit: 204 gives 2 and passes, while 404
				// gives 4 and returns an error body with the server's status and message.
				if (status / 100 != 2) {
					response = new HttpHelperResponse(status, null, SGResult
							.jsonFormat(status, connection.getResponseMessage(),
									null).getBytes());
				}
			}

			if (response == null) {
				// On the GET path a 4xx or 5xx status makes getInputStream throw, which ends in
				// the IOException branch as -990004.
				byte[] body = readAll(new BufferedInputStream(connection
						.getInputStream()));
				response = new HttpHelperResponse(connection.getResponseCode(),
						connection.getHeaderFields(), body);
			}
		} catch (UnknownHostException unknown) {
			// UnknownHostException and SocketTimeoutException are subclasses of IOException, so
			// they must be caught before it to get their own codes.
			unknown.printStackTrace(System.err);
			// 网络异常 或者 url解析出错
			response = new HttpHelperResponse(-990003, new Hashtable<String, List<String>>(), SGResult.jsonFormat(-990003, null, null).getBytes());
		} catch (SocketTimeoutException timeout) {
			timeout.printStackTrace(System.err);
			response = new HttpHelperResponse(-990006, null, SGResult.jsonFormat(-990006).getBytes());
		} catch (IOException e) {
			e.printStackTrace(System.err);
			response = new HttpHelperResponse(-990004, null, SGResult.jsonFormat(-990004).getBytes());
		} catch (Exception e) {
			e.printStackTrace(System.err);
			response = new HttpHelperResponse(-990005, null, SGResult.jsonFormat(-990005).getBytes());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return response;
	}

	static HttpHelperResponse postMultipart(String urlString, byte[] data) {
		HttpHelperResponse response = null;
		try {
			// OkHttp sends this as the Content-Type; its boundary must be the one used to build
			// data.
			MediaType contentType = MediaType.parse("multipart/form-data;boundary=" + boundary);
			Request request = new Request.Builder()
					.url(urlString)
					.removeHeader("User-Agent")
					.addHeader("User-Agent", getUserAgent() + "QWHttpClientOkHttp")
					.post(RequestBody.create(contentType, data))
					.build();

			// A new client is built for each call, with the same 20-second limit on connecting,
			// reading and writing.
			OkHttpClient client = new OkHttpClient.Builder()
					.connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
					.readTimeout(timeoutSeconds, TimeUnit.SECONDS)
					.writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
					.build();
			Call call = client.newCall(request);
			Response okResponse = call.execute();

			int status = okResponse.code();
			// Unlike doRequest, only exactly 200 counts as success, so a 201 or 204 also becomes
			// an error body.
			if (status != 200) {
				response = new HttpHelperResponse(status, null, SGResult.jsonFormat(status, okResponse.message(), null).getBytes());
			}

			if (response == null) {
				byte[] body = readAll(new BufferedInputStream(okResponse.body().byteStream()));
				// Headers are not copied, so the response carries the empty Hashtable the
				// constructor supplies.
				response = new HttpHelperResponse(status, null, body);
			}
			okResponse.close();
		} catch (UnknownHostException unknown) {
			unknown.printStackTrace(System.err);
			// 网络异常 或者 url解析出错
			response = new HttpHelperResponse(-990003, new Hashtable<String, List<String>>(), SGResult.jsonFormat(-990003, null, null).getBytes());
		} catch (SocketTimeoutException timeout) {
			timeout.printStackTrace(System.err);
			response = new HttpHelperResponse(-990006, null, SGResult.jsonFormat(-990006).getBytes());
		} catch (IOException e) {
			e.printStackTrace(System.err);
			response = new HttpHelperResponse(-990004, null, SGResult.jsonFormat(-990004).getBytes());
		} catch (Exception e) {
			e.printStackTrace(System.err);
			response = new HttpHelperResponse(-990005, null, SGResult.jsonFormat(-990005).getBytes());
		}

		return response;
	}

	private static String getUserAgent() {
		String userAgent;
		// getDefaultUserAgent exists from API 17; before that, or when it throws, the http.agent
		// system property is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				userAgent = WebSettings.getDefaultUserAgent(RecordStore.appContext);
			} catch (Exception e) {
				userAgent = System.getProperty("http.agent");
			}
		} else {
			userAgent = System.getProperty("http.agent");
		}
		StringBuilder sb = new StringBuilder();
		int length = userAgent.length();
		for (int i = 0; i < length; i++) {
			char c = userAgent.charAt(i);
			if (c <= '\u001f' || c >= '\u007f') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	/* ============================================================================= */
	public static String toQueryString(Bundle bundle) {
		if (bundle == null)
			return "";

		boolean hasParam = false;
		StringBuilder sb = new StringBuilder();
		// Only String values are sent, and other types are skipped without adding a separator:
		// a="1", b=2, c="x y" gives a=1&c=x+y, in keySet order.
		for (String key : bundle.keySet()) {
			Object obj = bundle.get(key);
			if (obj instanceof String) {
				if (!hasParam) {
					hasParam = true;
				} else {
					sb.append("&");
				}
				sb.append((URLEncoder.encode(key) + "=" + URLEncoder.encode(bundle.getString(key))));
			}
		}

		return sb.toString();
	}

	/*
	 * 如果bag为空字符串将直接使用key，否则以 bag[key] 形式命名
	 */
	@SuppressLint("NewApi")
	private static String toMultipartBody(Bundle params, String boundary,
			String bag) {

		if (params == null)
			return "";

		// A top-level call writes --B, then for each field a Content-Disposition line, a blank
		// line, the value and a --B line; the last line loses its CRLF and gains --, so an empty
		// Bundle gives just --B--\r\n.
		String end = "\r\n";
		StringBuilder sb = new StringBuilder();
		// --boundary\r\n, once: a nested Bundle's fields follow in the same body
		if (AppInfo.isEmpty(bag))
			sb.append("--" + boundary + end);

		for (String key : params.keySet()) {
			Object obj = params.get(key);
			String name = AppInfo.isEmpty(bag) ? key : bag + "[" + key + "]";

			String value = "";
			if (obj instanceof Bundle) {
				// The nested call gets key as bag, so it writes no opening or closing boundary and
				// names each field key[sub], e.g. user[name]; each of its fields still ends with a
				// boundary line.
				sb.append(toMultipartBody((Bundle) obj, boundary, key));
				continue;
			} else if (obj instanceof String){
				value = (String)obj;
			} else if (obj instanceof Integer
					|| obj instanceof Float
					|| obj instanceof Double
					|| obj instanceof Boolean) {
				value = String.valueOf(obj);
			} else {
				value = obj != null ? obj.toString() : "";
			}
			sb.append("Content-Disposition: form-data; name=\"" + name
					+ "\"" + end + end);
			sb.append(value);
			sb.append(end + "--" + boundary + end);
		}
		// the last boundary line becomes the closing --boundary--\r\n
		if (AppInfo.isEmpty(bag)) {
			sb.setLength(sb.length() - end.length());
			sb.append("--" + end);
		}
		return sb.toString();
	}

	/* ============================================================================= */
	private static byte[] readAll(BufferedInputStream in) throws IOException {

		byte[] buf = new byte[1024];
		ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
		int len = 0;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		return out.toByteArray();
	}

	public final void sendAsync(final String url, final Bundle params,
			final SGHttpRequestDelegate delegate) {

		// getBytes uses the platform default charset, and the body is built on the caller's thread
		// before the post starts.
		final byte[] data = toMultipartBody(params, boundary, "").getBytes();
		// postMultipart runs on a pool thread, so the delegate is called on that thread and not on
		// the caller's.
		Executors.newCachedThreadPool().execute(new Runnable() {
			public final void run() {
				HttpHelperResponse response = HttpHelper.postMultipart(url, data);
				if (delegate != null)
					delegate.response(response);
			}
		});
	}
}
