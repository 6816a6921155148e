/*
 * Reports update start and end events to a log server. Each log method builds a parameter string
 * with buildLogParams from SGVar, device and app info. sendLog then posts it as one form field
 * from a pool thread, trying up to five times until the server answers with errno 1000. Nothing is
 * returned to the caller, and failures are only printed.
 */
package android.support.v4;

import android.content.Context;

import com.pelritec.game.model.SGVar;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志记录类，用与上报服务器
 */
public final class LogReporter {

	// 懒加载
	private static final class LogReporterHolder {
		/**
		 * Created on the first getInstance call, when the holder class is initialized; the JVM's
		 * class initialization makes this happen once.
		 */
		private static final LogReporter INSTANCE = new LogReporter();
	}
	private LogReporter() {}

	public static LogReporter getInstance() {
		return LogReporterHolder.INSTANCE;
	}

	private static LogReporter instance   = null;

	private static String buildLogParams(final Context ctx, final String method) {
		String params = "";

		final String time = AppInfo.getTimestamp();

		// Values are joined raw, without URL encoding, between [" and "]; sendLog encodes the
		// whole string once.
		params += "[\"";
		params += "func" + "=" + method + "&";
		params += "adChannelChildId" + "=" + SGVar.adChannelChildId + "&";
		params += "adChannelId" + "=" + SGVar.advertiseId + "&";
		params += "game" + "=" + SGVar.productId + "&";
		params += "timestamp" + "=" + time + "&";
		params += "platform" + "=" + ("mengbao".equals(SGVar.channel) ? SGVar.partner : SGVar.channel.toLowerCase(Locale.ENGLISH)) + "&";
		params += "deviceId" + "=" + DeviceInfo.getDeviceId(ctx) + "&";
		params += "deviceModel" + "=" + DeviceInfo.getDeviceModel() + "&";
		params += "osVersion" + "=" + DeviceInfo.getOsVersion() + "&";
		params += "gameVersion" + "=" + AppInfo.getAppVersion(ctx) + "&";
		params += "bundleId" + "=" + AppInfo.getPackageName();
		params += "\"]";

		return params;
	}

	@SuppressWarnings("unused")
	public static void logUpdateStart(Context ctx) {
		String params = buildLogParams(ctx, "logUpdateStart");
		sendLog(params);
	}

	@SuppressWarnings("unused")
	public static void logUpdateEnd(Context ctx) {
		String params = buildLogParams(ctx, "logUpdateEnd");
		sendLog(params);
	}

	private static void sendLog(final String params) {
		Executors.newCachedThreadPool().execute(new Runnable() {
			@Override
			public final void run() {

				String url = "";
				// 最多尝试5次，errno为1000时结束; each attempt opens its own connection
				for (int i = 1; i <= 5; i++) {
					HttpURLConnection conn = null;
					try {
						// The URL is read again from ServerConfig on each attempt.
						url = ServerConfig.getInstance().getLogUpdateUrl();
						URL urlConn = new URL(url);
						conn = (HttpURLConnection) urlConn.openConnection();
						conn.setDoOutput(true);
						conn.setDoInput(true);
						conn.setUseCaches(false);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						conn.setRequestProperty("Connection", "Keep-Alive");
						conn.setRequestProperty("Charset", "UTF-8");
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {

						conn.connect();
						DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
						// Sent as a single form field: data=<URL-encoded params>.
						ds.writeBytes("data=" + URLEncoder.encode(params, "UTF-8"));
						ds.flush();
						ds.close();

						int status = conn.getResponseCode();
						if (200 == status) {
							// 消息读取
							StringBuilder sb = new StringBuilder();
							InputStream is = conn.getInputStream();
							InputStreamReader isr = new InputStreamReader(is, "UTF-8");
							BufferedReader br = new BufferedReader(isr);
							String line = null;
							while ((line = br.readLine()) != null) {
								// readLine strips line endings, so each line gets \n back before
								// the whole text is parsed.
								sb.append(line).append("\n");
							}
							br.close();

							String data = sb.toString();
							String errno = parseErrno(data);
							boolean logFlag = "1000".equals(errno);
							if (logFlag) {
								break;
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
						continue;
					} finally {
						if (conn != null) {
							conn.disconnect();
						}
					}
				}

			}
		});
	}

	private static String parseErrno(final String data) {
		String errno = null;
		try {
			// Returns null when the body is not a JSON object or has no errno, which sendLog
			// treats as a failed attempt.
			JSONObject json = new JSONObject(data);
			errno = json.getString("errno");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return errno;
	}
}
