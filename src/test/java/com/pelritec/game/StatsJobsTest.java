/*
 * Exercises the SDK's server, role, update, ad, notice and statistics calls against the shared
 * test server, checking both the callbacks and the records the server logs. Tests read
 * server.logs() through logged() and sent(), and the records still kept on the device through
 * stored(). results collects callback outcomes as strings such as "create1000", so their order can
 * be compared as text. restore() runs after each test: it puts back a no-update getVersion answer
 * and the default log answer, and unsets the FileLogger folder that debugLog() sets by reflection.
 */
package com.pelritec.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.ApkDownloadReceiver;
import android.support.v4.DcBean;
import android.support.v4.FileLogger;
import android.support.v4.RecordStore;
import android.view.View;
import android.widget.TextView;

import com.pelritec.game.interf.SGCommonResult;
import com.pelritec.game.interf.SGRoleOptCallBackInf;
import com.pelritec.game.model.SGResult;
import com.pelritec.game.model.SGVar;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Jobs 15 (server and role), 19 (update, ad and notice), 23 (stats). */
public class StatsJobsTest extends SdkTestBase {

	/**
	 * Callback outcomes, each written as its name plus the result code, in callback order. A
	 * copy-on-write list lets waitFor poll it while callbacks add to it.
	 */
	private final List<Object> results = new CopyOnWriteArrayList<>();

	@After
	public void restore() throws Exception {
		// Several tests override getVersion, and the server is a static shared by every test, so a
		// no-update answer is put back here.
		server.answer("getVersion", "{\"toUpdate\":false,\"versionCode\":\"\",\"downloadUrl\":\"\",\"at\":\"\"}");
		server.answer("log", null);
		// Clears logDir on the FileLogger singleton, so the next test starts without a debug log
		// folder.
		logDir().set(FileLogger.InstanceHolder.getInstance(), null);
	}

	private SGRoleOptCallBackInf roleCallback() {
		return new SGRoleOptCallBackInf() {
			@Override
			public void onCreate(SGResult result) {
				results.add("create" + result.getCode());
			}

			@Override
			public void onUpgrade(SGResult result) {
				results.add("upgrade" + result.getCode());
			}
		};
	}

	/**
	 * True only if a single log line contains every part; parts spread across different lines do
	 * not count. With no parts, it is true as soon as any line exists.
	 */
	private boolean logged(String... parts) {
		for (String log : server.logs()) {
			boolean all = true;
			for (String part : parts) {
				all &= log.contains(part);
			}
			if (all) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void serverAndRoleCallsAnswer1000AndTheirRecordsReachTheStatsServer() {
		assertOk(initSdk());
		SGGameProxy sdk = SGGameProxy.instance();
		String role = "r" + System.nanoTime();
		sdk.initServer(game, "s7", new SGCommonResult() {
			@Override
			public void onComplete(SGResult result) {
				results.add("server" + result.getCode());
			}
		});
		HashMap<String, String> extend = new HashMap<>();
		extend.put("zoneId", "s7");
		extend.put("zoneName", "Zone7");
		extend.put("roleName", role);
		extend.put("roleLevel", "3");
		sdk.submitExtendData(game, extend);
		sdk.createRole(game, role, "0", "", roleCallback());
		sdk.upgradeRole(game, role, "9", "", "", roleCallback());
		sdk.reportOptData(game, "id", role, "login", "9", "", "", result -> results.add("report" + result.getCode()));
		// Waits for four callbacks and for the upgrade record with level 9. The initServer and
		// create records are then asserted without a further wait.
		waitFor(() -> results.size() == 4 && logged("func=logRoleUpgrade", role, "level=9"));
		assertEquals("[server1000, create1000, upgrade1000, report1000]", results.toString());
		assertTrue(server.logs().toString(), logged("func=initServer", role, "serverId=s7", "serverName=Zone7"));
		assertTrue(logged("func=logRoleCreate", role));
	}

	@Test
	public void forcedUpdateDownloadsWithProgress() throws Exception {
		// Port 0 on the loopback address picks a free port, which the getVersion answer below
		// points at. The backlog of 1 fits the single download.
		ServerSocket apkHost = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// half the file, then a byte every 2 s: the download neither ends nor times out while the JVM runs
		// (installing and failing both end the JVM)
		Thread host = new Thread(() -> {
			try (Socket socket = apkHost.accept()) {
				OutputStream out = socket.getOutputStream();
				// Content-Length 8192, with 4096 bytes sent first, puts the download at 4096/8192.
				// That is progress 50, which the ProgressDialog check below waits for.
				out.write("HTTP/1.1 200 OK\r\nContent-Length: 8192\r\n\r\n".getBytes());
				out.write(new byte[4096]);
				for (;;) {
					out.flush();
					Thread.sleep(2000);
					out.write(0);
				}
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// A daemon thread, so the endless write loop does not keep the JVM alive once the tests
		// end.
		host.setDaemon(true);
		host.start();
		server.answer("getVersion", "{\"toUpdate\":true,\"versionCode\":\"9\",\"downloadUrl\":\"http://127.0.0.1:"
				+ apkHost.getLocalPort() + "/game.apk\",\"at\":\"\"}");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // Robolectric's starts unmounted
		initSdk();
		// Pressing the positive button of the forced-update alert starts the download.
		alertShown("检测到游戏强更,请在wifi环境进行更新!").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress() == 50);
		waitFor(() -> logged("func=logUpdateStart"));
		assertTrue(new File(game.getExternalFilesDir(null), "game.apk").exists()); // in the app's own folder
	}

	@Test
	public void adImageDownloadsItsApksAndTheReceiverInstallsThem() {
		// at is itself a JSON string, hence the doubly escaped quotes. nanoTime gives a different
		// image URL on each run.
		server.answer("getVersion", "{\"toUpdate\":false,\"versionCode\":\"1\",\"downloadUrl\":\"\",\"at\":"
				+ "\"{\\\"type\\\":\\\"ad\\\",\\\"ad\\\":{\\\"imageUrl\\\":\\\"http://cdn.gamesdk.example/ad" + System.nanoTime()
				+ ".png\\\",\\\"downloadUrl\\\":[\\\"http://cdn.gamesdk.example/other.apk\\\"]}}\"}");
		assertOk(initSdk());
		// onResume is called after init. The ad dialog is then found through its
		// ly_user_center_extension view.
		SGGameProxy.instance().onResume(game);
		waitFor(() -> shownWith("ly_user_center_extension") != null);
		Dialog ad = shownWith("ly_user_center_extension");
		View root = ad.getWindow().getDecorView();
		// The click waits until the dialog's progressBar is GONE.
		waitFor(() -> view(root, "progressBar").getVisibility() == View.GONE);
		click(root, "ly_user_center_extension");
		assertFalse(ad.isShowing());
		DownloadManager downloads = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
		// The click must close the dialog and queue exactly one DownloadManager request, for the
		// single apk URL.
		assertEquals(1, shadowOf(downloads).getRequestCount());
		long id = 0; // the first id Robolectric gives
		Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
		// hasReceiverForIntent only checks that a receiver for ACTION_DOWNLOAD_COMPLETE is
		// registered; the receiver is then called by hand.
		assertTrue(shadowOf(game.getApplication()).hasReceiverForIntent(complete));
		// Android hands a receiver the Activity that registered it (Robolectric hands its base context)
		ApkDownloadReceiver.getInstance().onReceive(game, complete);
		Intent install = shadowOf(game.getApplication()).getNextStartedActivity();
		assertNotNull(install);
		// The install Intent must point at sandglass/other.apk under the app's Downloads folder,
		// the file taking the last path segment of the download URL.
		assertEquals(Uri.fromFile(new File(game.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "sandglass/other.apk")), install.getData());
	}

	@Test
	public void noticeShowsItsTextAndAsksBeforeDownloadingOffWifi() {
		server.answer("getVersion", "{\"toUpdate\":false,\"versionCode\":\"1\",\"downloadUrl\":\"\",\"at\":"
				+ "\"{\\\"type\\\":\\\"notice\\\",\\\"notice\\\":{\\\"title\\\":\\\"T1\\\",\\\"content\\\":\\\"C1\\\",\\\"btnMsg\\\":\\\"\\\","
				+ "\\\"downloadUrl\\\":\\\"http://cdn.gamesdk.example/new.apk\\\",\\\"type\\\":1,\\\"isClose\\\":false}}\"}");
		assertOk(initSdk());
		// The notice is found by its ly_tv_message view. Its title and content must match the T1
		// and C1 in the answer, and pressing ly_btn_sure must show the alert with the expected
		// text.
		waitFor(() -> shownWith("ly_tv_message") != null);
		View root = shownWith("ly_tv_message").getWindow().getDecorView();
		assertEquals("T1", ((TextView) view(root, "ly_tv_title")).getText().toString());
		assertEquals("C1", ((TextView) view(root, "ly_tv_message")).getText().toString());
		click(root, "ly_btn_sure");
		alertShown("检测到当前未处于wifi环境，是否继续下载？");
	}

	@Test
	public void recordsAreStoredUploadedAndClearedWithHeartbeatAndDebugLog() throws Exception {
		SGGameProxy sdk = SGGameProxy.instance();
		// Both the uid and the heartbeat count are set or taken before initSdk, so any beat after
		// init raises the count.
		sdk.setUid("hb" + System.nanoTime());
		int beats = count("/heartbeatreport/beat");
		assertOk(initSdk());
		String role = "r" + System.nanoTime();
		File log = debugLog();
		sdk.upgradeRole(game, "id", role, "", "", roleCallback());
		// The upgrade record must reach the server log and then leave the device's RecordStore.
		waitFor(() -> logged("func=logRoleUpgrade", role) && !stored(role));
		// The debug log must contain the numbered upgradeRole line once debugLog() has set its
		// folder.
		waitFor(() -> count("/heartbeatreport/beat") > beats && log.exists() && read(log).contains("8、upgradeRole"));
	}

	@Test
	public void recordsStayWhileTheStatsServerFailsAndAreClearedOnceItAnswers1000() {
		assertOk(initSdk());
		// errno 1001 makes uploads fail, so the record stays stored and is sent again; two sends
		// seen mean a retry happened.
		server.answer("log", "{\"errno\":1001,\"errmsg\":\"x\",\"data\":{}}");
		String role = "r" + System.nanoTime();
		SGGameProxy.instance().upgradeRole(game, "id", role, "", "", roleCallback());
		waitFor(() -> sent(role) > 0);
		// the failed upload kept it: the next upload sends it again
		waitFor(() -> sent(role) > 1);
		assertTrue(stored(role));
		// null restores the default answer, after which the stored record must be removed.
		server.answer("log", null);
		waitFor(() -> !stored(role));
	}

	@Test
	public void releaseModeReportsAMissingUidAndWritesNoDebugLog() throws Exception {
		assertOk(initSdk());
		File log = debugLog();
		// With debug off and appId emptied, submitExtendData must send an errLog record with
		// uidIsNull and the zone as serverId.
		SGVar.enableDebug = false;
		SGVar.meUser.appId = "";
		String zone = "z" + System.nanoTime();
		HashMap<String, String> extend = new HashMap<>();
		extend.put("zoneId", zone);
		SGGameProxy.instance().submitExtendData(game, extend);
		waitFor(() -> logged("func=errLog", "exception=uidIsNull", "serverId=" + zone));
		// Debug is on again before initServer, so the log gains an initServer line but must lack
		// the submitExtendData line made while debug was off.
		SGVar.enableDebug = true;
		SGGameProxy.instance().initServer(game, zone, new SGCommonResult() {
		});
		waitFor(() -> log.exists() && read(log).contains("4、initServer"));
		assertFalse(read(log).contains("3、submitExtendData"));
	}

	/** The debug log file, in the external storage of this test (Robolectric's storage starts unmounted and changes per test). */
	private File debugLog() throws Exception {
		// Mounts storage first, because getExternalStorageDirectory is then written into
		// FileLogger's private logDir field as the log folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		logDir().set(FileLogger.InstanceHolder.getInstance(), Environment.getExternalStorageDirectory().toString());
		return new File(Environment.getExternalStorageDirectory(), "linyou_log.txt");
	}

	private static Field logDir() throws Exception {
		// getDeclaredField finds only a field declared on FileLogger itself; setAccessible lets
		// set() write it although it is private.
		Field dir = FileLogger.class.getDeclaredField("logDir");
		dir.setAccessible(true);
		return dir;
	}

	private static String read(File file) {
		try {
			// The IOException is turned into an AssertionError, so this helper can run inside
			// waitFor's BooleanSupplier lambdas, which cannot throw checked exceptions.
			return new String(Files.readAllBytes(file.toPath()), "UTF-8");
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	private int sent(String part) {
		int n = 0;
		for (String log : server.logs()) {
			// Counts lines, not occurrences: a line containing the part twice still counts once.
			n += log.contains(part) ? 1 : 0;
		}
		return n;
	}

	private boolean stored(String part) {
		// Matches the part against the info text of each record still kept on the device.
		for (DcBean record : RecordStore.getInstance(game).loadRecords()) {
			if (record.info.contains(part)) {
				return true;
			}
		}
		return false;
	}

	private AlertDialog alertShown(String message) {
		// Waits until the latest AlertDialog is showing with exactly this message; an alert with
		// other text does not match.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private Dialog shownWith(String id) {
		// Returns the first showing dialog whose window contains a view with this resource name,
		// or null.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && view(dialog.getWindow().getDecorView(), id) != null) {
				return dialog;
			}
		}
		return null;
	}
}
