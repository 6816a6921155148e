/*
 * Initializes a game SDK singleton from a product configuration. It reads a per-product properties
 * file from the installed APK's META-INF entries, or from assets if that fails. It copies config
 * and property values into the static SGVar fields, then requests three runtime permissions. When
 * the permission callback reports all granted, and also when it reports a failure, the same setup
 * runs: it picks ServerConfig hosts by location, starts periodic stat upload and heartbeat tasks,
 * schedules a delayed SdkInitTask, fetches a signed notice into the "userinfo" preferences, and
 * starts a request that can turn on AppConfig test mode. The statService field survives between
 * calls, so a repeated init stops the earlier periodic tasks.
 */
package com.pelritec.game;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.AppConfig;
import android.support.v4.AppInfo;
import android.support.v4.GameSdkProxy;
import android.support.v4.FileLogger;
import android.support.v4.HttpHelper;
import android.support.v4.HttpRequestThread;
import android.support.v4.NoticeDialogFragment;
import android.support.v4.PermissionManager;
import android.support.v4.PermissionRequestCallback;
import android.support.v4.ResponseParser;
import android.support.v4.ResponseWrapper;
import android.support.v4.SdkConfig;
import android.support.v4.SdkInitTask;
import android.support.v4.ServerConfig;
import android.support.v4.StatHeartbeatTask;
import android.support.v4.StatReporter;
import android.support.v4.StatUploadTask;
import android.support.v4.ToastUtil;

import com.pelritec.game.interf.SGCommonResult;
import com.pelritec.game.interf.SGHttpRequestDelegate;
import com.pelritec.game.model.SGGameConfig;
import com.pelritec.game.model.SGVar;
import com.pelritec.sdk.PelriTecConstant;
import com.pelritec.sdk.interfaces.IPelriTecPermissionsCallBack;
import com.hjq.permissions.XXPermissions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：游戏版SDK代理
 */
public class SGGameProxy extends GameSdkProxy {


	private static SGGameProxy sharedInstance = null;
	/**
	 * Properties from the most recent initWithConfig call. It is null when both the APK entry and
	 * the asset file failed to load, and then the hard-coded version and channel defaults are
	 * used.
	 */
	public Properties mProperties;
	public Properties mAssetProperties;

	/**
	* 单例
	*/
	static final class InstanceHolder {
		/**
		 * The JVM initializes this holder class once, on the first call to instance(), so
		 * concurrent first callers all receive this same object.
		 */
		private static final SGGameProxy INSTANCE = new SGGameProxy();
	}

	/**
	 * Private so that the holder's INSTANCE, reached through instance(), is the only way to obtain
	 * the proxy.
	 */
	private SGGameProxy(){


	}

	/**
	 * 获取单例
	 */
	public static SGGameProxy instance(){
		return InstanceHolder.INSTANCE;
	}
	/**
	 * 跟进配置初始化游戏版SDK：包括渠道信息、游戏信息、使用环境、生成签名密钥、横竖屏切换、分享渠道配置、调试模式配置、统计
	 * @param context 活动上下文
	 * @param config 游戏SDK配置信息
	 * @param delegate 统一返回回调
	 */
	public  void initWithConfig(Context context, SGGameConfig config, SGCommonResult delegate) {

		// Precondition: context must be an Activity, or this cast throws ClassCastException. The
		// activity is later used for the permission request, the toast, the settings screen and
		// the notice dialog's fragment manager.
		final Activity activity = (Activity)context;	
		String productId = config.getProductId();
		// For a productId of "123" this is "META-INF/pelritec_123.properties". Because the match
		// below uses startsWith, an entry such as "META-INF/pelritec_123.properties.bak" would
		// also be accepted.
		String name = "META-INF/pelritec_" + productId + ".properties";
		ZipFile zipFile = null;
		try {
			// sourceDir is the path of the installed APK, which is opened as a zip archive so its
			// META-INF entries can be scanned directly.
			zipFile = new ZipFile(context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir);
			Enumeration e;
			for (e = zipFile.entries(); e.hasMoreElements(); ) {
				ZipEntry zipEntry = (ZipEntry)e.nextElement();
				// Only the first matching entry is loaded, and the loop stops there.
				if (zipEntry.getName().startsWith(name)) {
					InputStream is = zipFile.getInputStream(zipEntry);
					mProperties = new Properties();
					mProperties.load(is);
					break;
				}
			}

		} catch (Exception e) {
			// Any failure clears mProperties: missing application info, an IO error, or a
			// malformed properties file. That sends control to the asset fallback below.
			mProperties = null;
			e.printStackTrace();
		} finally {
			try {
				// Runs even after the break, so the archive is closed whether or not an entry
				// matched.
				if(zipFile != null){
					zipFile.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// If no entry matched and nothing threw, mProperties keeps its earlier value. On the first
		// call that value is null, which leads to a lookup of "pelritec_<productId>.properties" in
		// assets.
		if (mProperties == null) {
			mProperties = new Properties();
			try {
				InputStream is = context.getAssets().open("pelritec_" + productId + ".properties");
				mProperties.load(is);
				is.close();
			} catch (IOException e) {
				mProperties = null;
				e.printStackTrace();
			}
		}

		// The SGVar statics must all be set here, before the permission callback runs, because
		// every later step reads them rather than the config object.
		setInitCallBack(delegate);
		SGVar.gameConfig = config;
		SGVar.location = config.getLocation();
		SGVar.productId = config.getProductId();
		SGVar.signKey = config.getSignKey();
		SGVar.orientation = config.getorientation();
		SGVar.enableDebug = config.isDebugState();
		SGVar.dataAnaChannel = config.getChannelAnaDataKey();

		SGVar.snsChannelParameter = config.getChannelParameter();

		SGVar.isSupportLogout = config.isSupportLogout();
		// Propagates the config's debug flag to AppInfo before any network or logging work starts.
		AppInfo.setDebugMode(SGVar.enableDebug);

		if (mProperties != null) {
			// The ad ids are overwritten only when the property is non-empty, so otherwise SGVar
			// keeps whatever value it already held.
			if (!AppInfo.isEmpty(mProperties.getProperty("adChannelId"))){
				SGVar.advertiseId = mProperties.getProperty("adChannelId");
			}
			if (!AppInfo.isEmpty(mProperties.getProperty("adChannelChildId"))){
				SGVar.adChannelChildId = mProperties.getProperty("adChannelChildId");
			}
			// Missing keys fall back to "" for version and partner and to "pelritec" for channel.
			// This keeps channel non-null for the toLowerCase call later on.
			SGVar.version = mProperties.getProperty("version", "");
			SGVar.channel = mProperties.getProperty("channel", "pelritec");
			SGVar.partner = mProperties.getProperty("partner", "");
		} else {

			// Without any properties, only version and channel are set; partner, advertiseId and
			// adChannelChildId keep their previous SGVar values.
			SGVar.version = "2.0.8";
			SGVar.channel = "pelritec";
		}

			//申请运行时权限
			List<String> permissionItem = new ArrayList();
			// These three permissions are requested together, and the callback reports on the
			// whole list.
			permissionItem.add(Manifest.permission.READ_PHONE_STATE);
			permissionItem.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			permissionItem.add(Manifest.permission.RECORD_AUDIO);

			PermissionManager permissionManager = PermissionManager.InstanceHolder.getInstance();
			IPelriTecPermissionsCallBack permissionsCallBack = new IPelriTecPermissionsCallBack() {
				@Override
				public void PermissionsOk(List<String> permissionItem, boolean isAllGranted) {

					// Setup here runs only when every permission was granted. With a partial grant
					// this method does nothing.
					if(isAllGranted){
								SdkConfig configer = SdkConfig.getInstance();
								Context applicationContext = context.getApplicationContext();
								configer.context = applicationContext;
								// Server URLs, stat reporting, SdkInitTask and the platformHasInit
								// flag all depend on a non-null application context and a
								// non-empty productId. If either check fails, all of them are
								// skipped.
								if(applicationContext != null && !AppInfo.isEmpty(SGVar.productId)){
									ServerConfig.getInstance().location = SGVar.location;
									// Only the exact value "cn" selects the first host set. Any
									// other location, including null (which "cn".equals
									// tolerates), selects the dev hosts.
									if ("cn".equals(SGVar.location)) {
										ServerConfig.apiIndexUrl = "http://g.gamesdk.example/api/index";
										ServerConfig.orderUrl = "http://g.gamesdk.example/Getorder/getOrder";
										ServerConfig.versionUrl = "http://g.gamesdk.example/api/getVersion";
										ServerConfig.platformKeyUrl = "http://g.gamesdk.example/api/platformKey";
										ServerConfig.paySwitchUrl = "http://g.gamesdk.example/Mpay/switchOrNot";
										ServerConfig.platformUidUrl = "http://g.gamesdk.example/api/getPlatformUid";
										ServerConfig.adReportUrl = "http://tf.api.gamesdk.example/adapi/reportornot";
										ServerConfig.messageUrl = "http://g.gamesdk.example/api/getMsg";
										ServerConfig.forbiddenMsgUrl = "http://g.gamesdk.example/api/getForbiddenMsg";
										ServerConfig.heartbeatUrl = "http://hb.gamesdk.example/heartbeatreport/beat";
									} else {
										ServerConfig.apiIndexUrl = "http://dev.g.gamesdk.example/api/index";
										ServerConfig.orderUrl = "http://dev.g.gamesdk.example/Getorder/getOrder";
										ServerConfig.versionUrl = "http://dev.g.gamesdk.example/api/getVersion";
										ServerConfig.platformKeyUrl = "http://dev.g.gamesdk.example/api/platformKey";
										ServerConfig.paySwitchUrl = "http://dev.g.gamesdk.example/Mpay/switchOrNot";
										ServerConfig.platformUidUrl = "http://dev.g.gamesdk.example/api/getPlatformUid";
										ServerConfig.adReportUrl = "http://dev.tf.api.gamesdk.example/adapi/reportornot";
										ServerConfig.messageUrl = "http://dev.g.gamesdk.example/api/getMsg";
										ServerConfig.forbiddenMsgUrl = "http://dev.g.gamesdk.example/api/getForbiddenMsg";
										ServerConfig.heartbeatUrl = "http://dev.g.gamesdk.example/heartbeatreport/index";
									}

									// AppInfo is initialized after the URLs are chosen and before
									// the stat reporter and SdkInitTask, which run later on
									// executor threads.
									AppInfo.init(applicationContext);

									//init stat reporter
									StatReporter statReporter = StatReporter.InstanceHolder.getInstance();
									// timeoutMillis doubles as the upload period below: the upload
									// task runs immediately and then every 10000 ms.
									statReporter.retryCount = 50;
									statReporter.timeoutMillis = 10000;
									statReporter.context = applicationContext;
									if (statReporter.context == null) {
										throw new NullPointerException("Context can not be null");
									}
									if (statService != null) {
										statService.shutdown(); // ends the periodic tasks of an earlier init
									}
									statService = Executors.newScheduledThreadPool(2);
									StatUploadTask uploadTask = new StatUploadTask(statReporter);
									StatHeartbeatTask heartbeatTask = new StatHeartbeatTask(statReporter);
									statService.scheduleAtFixedRate(uploadTask, 0L, statReporter.timeoutMillis, TimeUnit.MILLISECONDS);
									// The heartbeat starts 5000 ms after init and then repeats
									// every 300000 ms, which is five minutes.
									statService.scheduleAtFixedRate(heartbeatTask, 5000L, 300000L, TimeUnit.MILLISECONDS);

									//init sdk config
									ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);
									// SdkInitTask runs once, 1000 ms later, on its own
									// single-thread executor, separate from the stat pool.
									executorService.schedule(new SdkInitTask(configer, applicationContext), 1000, TimeUnit.MILLISECONDS);
									executorService.shutdown(); // the delayed task still runs

									// This flag is set only inside the guard above, so a failed
									// guard leaves it at its previous value.
									SGVar.platformHasInit = true;
								}

								try{
									//user info storage
									userPrefs = context.getSharedPreferences("userinfo",Context.MODE_PRIVATE);
									userPrefsEditor = userPrefs.edit();

									String product = SGVar.productId;
									String platform = "";
									// For the "mengbao" channel the partner value is sent as the
									// platform. Otherwise the channel is lower-cased with a fixed
									// locale, so that "Pelritec" becomes "pelritec" regardless of
									// the device language.
									if("mengbao".equals( SGVar.channel )){
										platform = SGVar.partner;
									} else {
										platform = SGVar.channel.toLowerCase(Locale.ENGLISH);
									}
									JSONObject json = new JSONObject();
									json.put("game", product);
									json.put("platform", platform);
									json.put("osType", 0);
									json.put("adChannelId", SGVar.advertiseId);
									String url = ServerConfig.messageUrl;
									//sign
									StringBuilder sb = new StringBuilder();
									// The signed string lists the same four fields as the JSON
									// body, in alphabetical key order. With advertiseId "7",
									// product "123" and platform "pelritec" it reads
									// "adChannelId=7&game=123&osType=0&platform=pelritec". A null
									// advertiseId is appended by StringBuilder as the text "null".
									sb.append("adChannelId");
									sb.append("=");
									sb.append(SGVar.advertiseId);
									sb.append("&");
									sb.append("game");
									sb.append("=");
									sb.append(product);
									sb.append("&");
									sb.append("osType");
									sb.append("=");
									sb.append(0);
									sb.append("&");
									sb.append("platform");
									sb.append("=");
									sb.append(platform);
									// The salt is appended directly after the platform value, with
									// no separator, before the whole string is MD5-hashed.
									sb.append("YOUR_SIGN_SALT");
									String sign = AppInfo.encodeMd5(sb.toString());

									String params = json.toString();
									Bundle bundle = new Bundle();
									bundle.putString("data", params);
									bundle.putString("sign",sign);
									HttpHelper httpHelper = new HttpHelper();
									// The request sends the JSON body under "data" together with
									// the "sign" digest. The response is handled in the callback,
									// after initWithConfig has returned.
									httpHelper.sendAsync(url, bundle, new SGHttpRequestDelegate() {
										@Override
										public void onComplete(final ResponseWrapper response) {
											ResponseParser parser = new ResponseParser();
											parser = parser.parse(response.getBodyText());
											// An unsuccessful response leaves the stored notice
											// fields unchanged.
											if(!parser.isSuccess()){
												return;
											}

											final String announcement = parser.getString("announcement");
											String display  = parser.getString("display");
											String supportMsg = parser.getString("supportMsg");
											// Only supportMsg has "<br>" turned into newlines
											// before it is stored. The announcement is stored raw
											// and converted only when it is displayed.
											if(supportMsg.contains("<br>")){
												supportMsg=supportMsg.replace("<br>","\n");
											}
											String wechatMsg = parser.getString("wechatMsg");
											String ext1 = parser.getString("ext1");
											String ext2 = parser.getString("ext2");
											String ext3 = parser.getString("ext3");

											userPrefsEditor.putString("announcement", announcement);
											userPrefsEditor.putString("display", display);
											userPrefsEditor.putString("supportMsg", supportMsg);
											userPrefsEditor.putString("wechatMsg", wechatMsg);
											userPrefsEditor.putString("ext1", ext1);
											userPrefsEditor.putString("ext2", ext2);
											userPrefsEditor.putString("ext3", ext3);
											// apply writes the seven strings to the "userinfo"
											// file asynchronously, without waiting for disk.
											userPrefsEditor.apply();

											//游戏公告
											if (display.equals("1")) {
												//公告处理
												Handler mainHandler = new Handler(Looper.getMainLooper());
												// The dialog is posted to the main looper, so it is
												// shown on the UI thread whatever thread delivers
												// this callback.
												mainHandler.post(new Runnable(){
													@Override
													public void run() {

														String content = announcement;
														if(content.contains("<br>")){
															content=content.replace("<br>","\n");
														}
														NoticeDialogFragment dialogFragment = NoticeDialogFragment.newInstance(content);
														dialogFragment.show(((Activity)context).getFragmentManager(),null);
													}
												});
											}
										}
									});

								}catch (JSONException e){
									e.printStackTrace();
								}

							//是否测试环境
							HttpHelper httpHelper = new HttpHelper();
							String url = PelriTecConstant.isIdentifyUrl;
							// This second request is independent of the notice request and does
							// not depend on the guard above, so it runs even when the guard
							// failed.
							HttpRequestThread httpThread = new HttpRequestThread(httpHelper, url, new SGHttpRequestDelegate() {
								@Override
								public void onComplete(final ResponseWrapper response) {
									ResponseParser parser = new ResponseParser();
									parser = parser.parse(response.getBodyText());
									if(!parser.isSuccess()){
										return;
									}

									String indentify = parser.getString("indentify");

									// Only the exact string "true" switches test mode on. Nothing
									// here ever sets it back to false.
									if(indentify.equals("true")){
										AppConfig.isTestMode=true;
									}
								}
							});

							// The request runs on its own thread, and its result arrives through
							// the delegate above.
							httpThread.start();

							// Records the effective debug flag and location at the end of the
							// permission-callback setup.
							FileLogger.InstanceHolder.getInstance().log("1、initWithConfig------" + "debug:" + SGVar.enableDebug + "----" + "location:" + SGVar.location);
						}
					}

				@Override
				public void PermissonsFailed(List<String> list, boolean isNeverAsk) {
					// When the user chose not to be asked again, a toast explains that the
					// permission must be granted manually, and the system permission settings are
					// opened for the activity.
					if (isNeverAsk) {
						ToastUtil.showToast(activity, "请在：权限列表中,手动授予");
						PermissionManager.InstanceHolder.getInstance();
						XXPermissions.gotoPermissionSettings(activity);
					}

					// From here, the same setup as the all-granted path runs, so the SDK still
					// initializes when permissions are refused.
					SdkConfig configer = SdkConfig.getInstance();
					Context applicationContext = context.getApplicationContext();
					configer.context = applicationContext;
					if(applicationContext != null && !AppInfo.isEmpty(SGVar.productId)){
						ServerConfig.getInstance().location = SGVar.location;
						if ("cn".equals(SGVar.location)) {
							ServerConfig.apiIndexUrl = "http://g.gamesdk.example/api/index";
							ServerConfig.orderUrl = "http://g.gamesdk.example/Getorder/getOrder";
							ServerConfig.versionUrl = "http://g.gamesdk.example/api/getVersion";
							ServerConfig.platformKeyUrl = "http://g.gamesdk.example/api/platformKey";
							ServerConfig.paySwitchUrl = "http://g.gamesdk.example/Mpay/switchOrNot";
							ServerConfig.platformUidUrl = "http://g.gamesdk.example/api/getPlatformUid";
							ServerConfig.adReportUrl = "http://tf.api.gamesdk.example/adapi/reportornot";
							ServerConfig.messageUrl = "http://g.gamesdk.example/api/getMsg";
							ServerConfig.forbiddenMsgUrl = "http://g.gamesdk.example/api/getForbiddenMsg";
							ServerConfig.heartbeatUrl = "http://hb.gamesdk.example/heartbeatreport/beat";
						} else {
							ServerConfig.apiIndexUrl = "http://dev.g.gamesdk.example/api/index";
							ServerConfig.orderUrl = "http://dev.g.gamesdk.example/Getorder/getOrder";
							ServerConfig.versionUrl = "http://dev.g.gamesdk.example/api/getVersion";
							ServerConfig.platformKeyUrl = "http://dev.g.gamesdk.example/api/platformKey";
							ServerConfig.paySwitchUrl = "http://dev.g.gamesdk.example/Mpay/switchOrNot";
							ServerConfig.platformUidUrl = "http://dev.g.gamesdk.example/api/getPlatformUid";
							ServerConfig.adReportUrl = "http://dev.tf.api.gamesdk.example/adapi/reportornot";
							ServerConfig.messageUrl = "http://dev.g.gamesdk.example/api/getMsg";
							ServerConfig.forbiddenMsgUrl = "http://dev.g.gamesdk.example/api/getForbiddenMsg";
							ServerConfig.heartbeatUrl = "http://dev.g.gamesdk.example/heartbeatreport/index";
						}

						AppInfo.init(applicationContext);

						//init stat reporter
						StatReporter statReporter = StatReporter.InstanceHolder.getInstance();
						statReporter.retryCount = 50;
						statReporter.timeoutMillis = 10000;
						statReporter.context = applicationContext;
						if (statReporter.context == null) {
							throw new NullPointerException("Context can not be null");
						}
						if (statService != null) {
							statService.shutdown();
						}
						statService = Executors.newScheduledThreadPool(2);
						StatUploadTask uploadTask = new StatUploadTask(statReporter);
						StatHeartbeatTask heartbeatTask = new StatHeartbeatTask(statReporter);
						statService.scheduleAtFixedRate(uploadTask, 0L, statReporter.timeoutMillis, TimeUnit.MILLISECONDS);
						statService.scheduleAtFixedRate(heartbeatTask, 5000L, 300000L, TimeUnit.MILLISECONDS);

						//init sdk config
						ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);
						executorService.schedule(new SdkInitTask(configer, applicationContext), 1000, TimeUnit.MILLISECONDS);
						executorService.shutdown();

						SGVar.platformHasInit = true;
					}

					try{
						//user info storage
						userPrefs = context.getSharedPreferences("userinfo",Context.MODE_PRIVATE);
						userPrefsEditor = userPrefs.edit();

						String product = SGVar.productId;
					String platform = "";
					if("mengbao".equals( SGVar.channel )){
						platform = SGVar.partner;
					} else {
						platform = SGVar.channel.toLowerCase(Locale.ENGLISH);
					}
					JSONObject json = new JSONObject();
					json.put("game", product);
					json.put("platform", platform);
					json.put("osType", 0);
					json.put("adChannelId", SGVar.advertiseId);
					String url = ServerConfig.messageUrl;
					//sign
					StringBuilder sb = new StringBuilder();
					sb.append("adChannelId");
					sb.append("=");
					sb.append(SGVar.advertiseId);
					sb.append("&");
					sb.append("game");
					sb.append("=");
					sb.append(product);
					sb.append("&");
					sb.append("osType");
					sb.append("=");
					sb.append(0);
					sb.append("&");
					sb.append("platform");
					sb.append("=");
					sb.append(platform);
					// The same salt and key order as the granted path are used, so the server sees
					// an identical signature for identical inputs.
					sb.append("YOUR_SIGN_SALT");
					String sign = AppInfo.encodeMd5(sb.toString());

					String params = json.toString();
					Bundle bundle = new Bundle();
					bundle.putString("data", params);
					bundle.putString("sign",sign);
					HttpHelper httpHelper = new HttpHelper();
					httpHelper.sendAsync(url, bundle, new SGHttpRequestDelegate() {
						@Override
						public void onComplete(final ResponseWrapper response) {
							ResponseParser parser = new ResponseParser();
							parser = parser.parse(response.getBodyText());
							if(!parser.isSuccess()){
								return;
							}

							final String announcement = parser.getString("announcement");
							String display  = parser.getString("display");
							String supportMsg = parser.getString("supportMsg");
							if(supportMsg.contains("<br>")){
								supportMsg=supportMsg.replace("<br>","\n");
							}
							String wechatMsg = parser.getString("wechatMsg");
							String ext1 = parser.getString("ext1");
							String ext2 = parser.getString("ext2");
							String ext3 = parser.getString("ext3");


							userPrefsEditor.putString("announcement", announcement);
							userPrefsEditor.putString("display", display);
							userPrefsEditor.putString("supportMsg", supportMsg);
							userPrefsEditor.putString("wechatMsg", wechatMsg);
							userPrefsEditor.putString("ext1", ext1);
							userPrefsEditor.putString("ext2", ext2);
							userPrefsEditor.putString("ext3", ext3);
							userPrefsEditor.apply();

							//游戏公告
							if (display.equals("1")) {
								//公告处理
								Handler mainHandler = new Handler(Looper.getMainLooper());
								// The dialog is again posted to the main looper, because the
								// fragment manager must be used on the UI thread.
								mainHandler.post(new Runnable(){
									@Override
									public void run() {

										String content = announcement;
										if(content.contains("<br>")){
											content=content.replace("<br>","\n");
										}
										NoticeDialogFragment dialogFragment = NoticeDialogFragment.newInstance(content);
										dialogFragment.show(((Activity)context).getFragmentManager(),null);
									}
								});
							}
						}
					});

				}catch (JSONException e){
						e.printStackTrace();
					}

					//是否测试环境
					HttpHelper httpHelper = new HttpHelper();
					String url = PelriTecConstant.isIdentifyUrl;
					HttpRequestThread httpThread = new HttpRequestThread(httpHelper, url, new SGHttpRequestDelegate() {
						@Override
						public void onComplete(final ResponseWrapper response) {
							ResponseParser parser = new ResponseParser();
							parser = parser.parse(response.getBodyText());
							if(!parser.isSuccess()){
								return;
							}

							String indentify = parser.getString("indentify");

							// As in the granted path, a "true" identify value switches test mode
							// on, and no other value turns it off.
							if(indentify.equals("true")){
								AppConfig.isTestMode=true;
							}
						}
					});

					httpThread.start();

					FileLogger.InstanceHolder.getInstance().log("1、initWithConfig------" + "debug:" + SGVar.enableDebug + "----" + "location:" + SGVar.location);
				}
			};
		// A runtime request is made only when both the app's target SDK and the device are at API
		// 23 or above, with the target strictly above 23. Otherwise the callback is invoked
		// directly as fully granted.
		if (activity.getApplicationInfo().targetSdkVersion > 23 &&  Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			XXPermissions.with(activity).permission(permissionItem).request(new PermissionRequestCallback(permissionManager, permissionsCallBack));
		} else {
			// granted at install below Android 6 or for a target of 23 or lower
			permissionsCallBack.PermissionsOk(permissionItem, true);
		}
	}

	/**
	 * Holds the "userinfo" preferences opened during the last permission-callback run.
	 */
	private SharedPreferences userPrefs;
	/**
	 * Package-private and shared by the notice callbacks. Each init replaces it with a fresh
	 * editor.
	 */
	SharedPreferences.Editor userPrefsEditor;
	/**
	 * Kept across calls so that a repeated init can shut down the previous pool's upload and
	 * heartbeat tasks before it schedules new ones.
	 */
	private ScheduledExecutorService statService;
}
