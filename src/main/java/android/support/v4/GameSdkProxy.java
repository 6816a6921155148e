/*
 * Serves as the game-facing facade of the SDK. Each call is forwarded to one of four swappable
 * collaborators: a user manager for login, role and floating-menu work, a charger for payments, an
 * activity stub for lifecycle events, and an exiter for quitting. Shared static state in SGVar
 * (channel, product, server, current user) is read by every request and written by
 * submitExtendData, setUid and the role setters. Start-up runs in a fixed order: the platform
 * reports through initCallBack, then fetchPlatformInfo asks the server for platform data, and only
 * its success sets the flag that login checks. Server requests carry a "data" JSON plus a "sign"
 * that is the MD5 of that JSON with the sign key appended, and work that touches views is moved
 * onto the main thread.
 */
package android.support.v4;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelritec.game.interf.SGActivityStubInf;
import com.pelritec.game.interf.SGChargerInf;
import com.pelritec.game.interf.SGCommonResult;
import com.pelritec.game.interf.SGExitCallbackInf;
import com.pelritec.game.interf.SGExiterInf;
import com.pelritec.game.interf.SGGameProxyBaseInf;
import com.pelritec.game.interf.SGHttpRequestDelegate;
import com.pelritec.game.interf.SGPayCallBackInf;
import com.pelritec.game.interf.SGReportDataBackInf;
import com.pelritec.game.interf.SGRoleOptCallBackInf;
import com.pelritec.game.interf.SGUpdateCallBackInf;
import com.pelritec.game.interf.SGUserListenerInf;
import com.pelritec.game.interf.SGUserManagerInf;
import com.pelritec.game.model.SGResult;
import com.pelritec.game.model.SGRoleParam;
import com.pelritec.game.model.SGVar;
import com.pelritec.game.model.UpdateInfo;
import com.pelritec.sdk.model.PelriTecPayInfo;
import com.pelritec.sdk.view.activity.PelriTecPayActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SGGameProxyBaseInf. The setters further down can replace any of the four
 * collaborators after construction, and most forwarding methods call them without a null check.
 */
public class GameSdkProxy implements SGGameProxyBaseInf {

    /** 是否已经初始化完成 */
    private boolean initialized  = false;
    /** 平台ID */
    private String platform;
    /** 用户ID */
    private String uid           = "";
    /** 用户名 */
    private String userName      = "";
    /** 用户管理类 */
    SGUserManagerInf userManager;
    /** 充值系统 */
    private SGChargerInf charger;


    private static int sInstanceCount = 0;

    /**
     * Wires the default singletons for user management, payment, lifecycle and exit. Subclasses
     * get the standard collaborators without passing any themselves.
     */
    protected GameSdkProxy() {
        this(//
                // 用户管理器
                UserManager.getInstance(),//
                // 支付器
                PelriTecPayChannel.getInstance(),//
                // 生命周期
                GameActivityProxy.getInstance(),//
                // 退出器
                ExitManager.getInstance());
    }

    /**
     * Field initializers such as the main-looper handler run before this body whatever their
     * position in the class, so every collaborator and the handler are ready once construction
     * ends.
     */
    private GameSdkProxy(SGUserManagerInf userMgrImpl, SGChargerInf chargerImpl, SGActivityStubInf stubImpl, SGExiterInf exiterImpl) {
        userManager = userMgrImpl;
        charger = chargerImpl;
        activityStub = stubImpl;
        exiter = exiterImpl;
    }

    /**
     * Registered by setInitCallBack. initCallBack only starts the platform fetch when this is
     * non-null, and the fetch's later callbacks call it directly.
     */
    private SGCommonResult initCallback = null;

    /**
     * Bound to the main looper at construction. fetchPlatformInfo uses it to schedule its delayed
     * retries.
     */
    private Handler        handler      = new Handler(Looper.getMainLooper());

    /**
     * Counts failed platform-info fetches in a row. It goes back to zero only after the third
     * failure is reported, so a later init starts a fresh set of attempts.
     */
    private int            initRetryCount;

    /** 生命周期类 */
    private SGActivityStubInf activityStub;

    /**
     * 提交角色及区服信息
     * SGVar.meUser
     */
    public void submitExtendData(Activity activity, HashMap<String, String> param) {
        // The map is stored before the null or empty check, so getRoleMap returns whatever the
        // last call passed, including null.
        FileLogger.InstanceHolder.getInstance().log("3、submitExtendData");
        this.roleMap = param;
        if (param == null || param.isEmpty()) {
            return;
        }

        // Missing keys come back as null and are passed on as null, both to SGVar and to the user
        // manager's bundle.
        String serverId = param.get("zoneId");

        String serverName = param.get("zoneName");

        String roleName = param.get("roleName");

        String roleId = param.get("roleId");

        String roleLevel = param.get("roleLevel");
        // The VIP level is not read from the map; every stat record from this method reports "0".
        String vip = "0";
        String isNewRole = param.get("isNewRole");
        String roleCreateTime = param.get("roleCreateTime");

        //---------日志存储---------
        AppConfig.serverId = serverId;

        //---------SGVar---------
        SGVar.serverId = serverId;
        // The display name falls back to the zone id when AppInfo.isEmpty reports the name empty.
        // For example, zoneId "7" with no zoneName gives SGVar.serverName "7".
        if (AppInfo.isEmpty(serverName)) {
            SGVar.serverName = serverId;
        } else {
            SGVar.serverName = serverName;
        }

        // Outside debug mode, a missing user id (meUser.appId, which setUid fills) queues a local
        // "uidIsNull" error record. The method then carries on anyway.
        if (!SGVar.enableDebug) {
            if (AppInfo.isEmpty(SGVar.meUser.appId)) {
                StatReporter errorReporter = StatReporter.InstanceHolder.getInstance();
                LinkedHashMap<String, Object> errorMap = new LinkedHashMap<>();
                errorMap.put("func", "errLog");
                errorMap.put("exception", "uidIsNull");
                StatReporter.addCommonParams(errorReporter.context, errorMap);
                DcBean errorBean = new DcBean(AppInfo.getTimestamp(), StatReporter.buildQuery(errorMap));
                RecordStore.getInstance(activity).insert(errorBean);
            }
        }

        //---------MEUser---------
        SGVar.meUser.desc = roleLevel;
        // The shared user object reuses generic fields: desc holds the role level, itemName the
        // role name and itemId the role id. The setUserRole* setters write the same three fields.
        SGVar.meUser.itemName = roleName;
        SGVar.meUser.itemId = roleId;

        //---------用户管理器---------
        Bundle sdkParams = new Bundle();
        // Unlike SGVar.serverName, the bundle gets the raw zoneName, so it may be null when SGVar
        // shows the zone id instead.
        sdkParams.putString("roleId", roleId);
        sdkParams.putString("roleName", roleName);
        sdkParams.putString("roleLevel", roleLevel);
        sdkParams.putString("zoneId", serverId);
        sdkParams.putString("zoneName", serverName);
        sdkParams.putString("isNewRole", isNewRole);
        sdkParams.putString("roleCreateTime", roleCreateTime);

        //****************************dc数据收集*****************************************
        StatReporter reporter = StatReporter.InstanceHolder.getInstance();
        // Built after the meUser fields above are updated, so the "initServer" record carries the
        // role name and level from this call.
        LinkedHashMap<String, Object> dcMap = new LinkedHashMap<>();
        dcMap.put("func", "initServer");
        StatReporter.addCommonParams(reporter.context, dcMap);
        dcMap.put("roleName", SGVar.meUser.itemName);
        dcMap.put("level", SGVar.meUser.desc);
        dcMap.put("vipLevel", vip);
        DcBean dcBean = new DcBean(AppInfo.getTimestamp(), StatReporter.buildQuery(dcMap));
        RecordStore.getInstance(activity).insert(dcBean);
        // Forwarded last, after the shared state and the local stat record are written.
        userManager.submitExtendData(activity, sdkParams);
    }

    /**
     * Server selection itself is delegated to PayManager.selectServer, which receives the game's
     * callback.
     */
    public void initServer(Activity activity, String gameServerId, SGCommonResult callback) {
        FileLogger.InstanceHolder.getInstance().log("4、initServer");
        PayManager.selectServer(gameServerId, callback);
    }

    /**
     * 设置初始化回调
     * 
     * @param result 初始化回调结果
     */
    public void setInitCallBack(//
            SGCommonResult result) {
        // Must be called before the platform reports init. Otherwise initCallBack skips the
        // platform fetch and login stays blocked.
        this.initCallback = result;
    }

    /**
     * SGVar.platformHasInit follows the platform result even when no callback is registered.
     */
    public void initCallBack(SGResult result) {
        SGVar.platformHasInit = result.isOK();
        if (this.initCallback != null) {
            if (result.isOK()) {
                // On success, the game's callback is held back until fetchPlatformInfo has fetched
                // platform data or used up its retries. A failed platform init is reported at
                // once.
                fetchPlatformInfo(result);
            } else {
                this.initCallback.onComplete(result);
            }
        }
    }

    @Override
    public void checkVersionUpdate(Activity activity, SGUpdateCallBackInf callBackInf) {
        FileLogger.InstanceHolder.getInstance().log("10、checkVersionUpdate");

        if (callBackInf != null) {
            UpdateInfo updateInfo = new UpdateInfo();
            updateInfo.setUpdate(false);
            callBackInf.onResult(updateInfo);
        }
    }

    /**
     * 拉取更新、广告及公告信息
     * @param activity
     */
    private void asyncLogUpdate(final Activity activity) {

        // Sends the version request and handles one of three outcomes: a forced update dialog, an
        // ad dialog, or a notice dialog.
        final PayManager payManager = PayManager.getInstance();
        // The HTTP callback may arrive off the main thread, so all dialog work is posted to the
        // main looper.
        final SGUpdateCallBackInf updateCallBack = new SGUpdateCallBackInf() {
            @Override
            public void onResult(final UpdateInfo info) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        // 强制更新 ：true 是  false 否
                        if (info != null) {
                            // A forced update shows a dialog that cannot be dismissed: "close"
                            // ends the process and "update" downloads and installs the APK.
                            if (info.isUpdate()) {
                                final String url = info.getUrl();
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setTitle("升级提示");
                                builder.setMessage("检测到游戏强更,请在wifi环境进行更新!");
                                builder.setCancelable(false);
                                builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        killProcess(activity);
                                    }
                                });

                                builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        downloadAndInstall(activity, url);
                                    }
                                });
                                builder.create().show();
                            } else {
                                // The "at" text is expected to look like
                                // {"type":"notice","notice":{...}}: the value of "type" names the
                                // key that holds the payload.
                                String at = info.getAt();
                                if (!TextUtils.isEmpty(at)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(at);
                                        String type = jsonObject.getString("type");
                                        String typeInfo = jsonObject.getString(type);
                                        // A payload that reads as the text "null" (a JSON null
                                        // under that key) shows nothing.
                                        if (typeInfo.equals("null")) {
                                            return;
                                        }
                                        // getJSONObject throws when the payload is not an object.
                                        // The catch below then prints the error and shows nothing.
                                        JSONObject object = jsonObject.getJSONObject(type);
                                        if ("ad".equals(type)) {
                                            //展示广告
                                            final String imageUrl = object.getString("imageUrl");
                                            JSONArray downloadArray = object.getJSONArray("downloadUrl");
                                            final List<String> downloadUrls = new ArrayList<>();
                                            if (downloadArray != null) {
                                                for (int i = 0; i < downloadArray.length(); i++) {
                                                    downloadUrls.add(downloadArray.getString(i));
                                                }
                                            }
                                            //展示广告弹框
                                            View dialogView = LayoutInflater.from(activity).inflate(//
                                                    ResourceUtil.getLayout(activity, "ly_dialog_recommend_layout"), null);
                                            // Layouts and view ids are resolved by name at run
                                            // time through ResourceUtil. A renamed resource
                                            // therefore fails only when this code runs.
                                            final ImageView imageView = (ImageView) dialogView.findViewById(//
                                                    ResourceUtil.getId(activity, "ly_user_center_extension"));
                                            ImageView closeImageView = (ImageView) dialogView.findViewById(//
                                                    ResourceUtil.getId(activity, "ly_user_center_colse"));
                                            final ProgressBar progressBar = (ProgressBar) dialogView.findViewById(//
                                                    ResourceUtil.getId(activity, "progressBar"));
                                            // The ad image is cached under the download directory
                                            // in a "pelritec" folder, keyed by file name. A cached
                                            // file is reused without any network access; otherwise
                                            // it is fetched on this background thread.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    File extensionDir = new File(getDownloadDir(activity) + "/pelritec");
                                                    if (!extensionDir.exists()) {
                                                        extensionDir.mkdirs();
                                                    }
                                                    // The name is the text after the last slash: a URL
                                                    // ending in /img/banner.png gives "banner.png". A
                                                    // URL ending in a slash gives an empty name, so the
                                                    // fixed fallback name is used.
                                                    String name = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
                                                    if (TextUtils.isEmpty(name)) {
                                                        name = "49ba59abbe56e057.png";
                                                    }
                                                    File residentFile = new File(extensionDir, name);
                                                    try {
                                                        if (!residentFile.exists()) {
                                                            FileOutputStream fileOutputStream = new FileOutputStream(residentFile);
                                                            InputStream inputStream = new URL(imageUrl).openStream();
                                                            byte[] bytes = new byte[1024];
                                                            int len = -1;
                                                            while ((len = inputStream.read(bytes)) != -1) {
                                                                fileOutputStream.write(bytes, 0, len);
                                                            }
                                                            fileOutputStream.close();
                                                            inputStream.close();
                                                        }

                                                        // Decoding runs on the worker thread. Only the view
                                                        // updates are posted to the UI thread, where the
                                                        // spinner is hidden once the bitmap is ready.
                                                        final Bitmap bitmap = BitmapFactory.decodeFile(residentFile.getAbsolutePath());
                                                        activity.runOnUiThread(new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                progressBar.setVisibility(View.GONE);
                                                                imageView.setImageBitmap(bitmap);
                                                            }
                                                        });

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        residentFile.delete(); // a part file would be shown as cached
                                                    }
                                                }
                                            }).start();
                                            // The dialog opens at once, before the image thread
                                            // finishes, so the progress bar stays visible until
                                            // the bitmap arrives.
                                            final Dialog dialog = new Dialog(activity, ResourceUtil.getStyle(activity, "Theme_Transparent"));
                                            dialog.setContentView(dialogView);
                                            dialog.show();
                                            closeImageView.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    if (dialog.isShowing()) {
                                                        dialog.dismiss();
                                                    }
                                                }
                                            });

                                            // Tapping the image queues every listed download URL
                                            // with ApkDownloadReceiver and then closes the dialog.
                                            // onResume registers that receiver for
                                            // download-complete broadcasts.
                                            imageView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (downloadUrls != null && downloadUrls.size() > 0) {
                                                        for (String url : downloadUrls) {
                                                            ApkDownloadReceiver.getInstance().enqueueDownload(activity, url);
                                                        }
                                                    }
                                                    if (dialog.isShowing()) {
                                                        dialog.dismiss();
                                                    }

                                                }
                                            });
                                        } else if ("notice".equals(type)) {
                                            //展示公告
                                            String title = object.getString("title");
                                            // Every notice field is required: a missing key throws
                                            // JSONException, and no notice is shown.
                                            String message = object.getString("content");
                                            String positive = object.getString("btnMsg");
                                            final String downloadUrl = object.getString("downloadUrl");
                                            // Notice type 1 with a non-empty URL turns the
                                            // positive button into a download action. Other types
                                            // only close the dialog.
                                            final int noticeType = object.getInt("type");
                                            boolean isClose = object.getBoolean("isClose");
                                            //展示公告弹框
                                            CustomDialog.DialogBuilder dialogBuilder = new CustomDialog.DialogBuilder(activity);

                                            // An empty title becomes "公告" and an empty button text
                                            // becomes "确定". Below, this means the title row and
                                            // the confirm button are always shown for notices.
                                            dialogBuilder.title = TextUtils.isEmpty(title) ? "公告" : title;
                                            dialogBuilder.message = message;
                                            positive = TextUtils.isEmpty(positive) ? "确定" : positive;
                                            dialogBuilder.positiveText = positive;
                                            dialogBuilder.positiveListener = new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    // On Wi-Fi the APK download starts at once. On other
                                                    // networks the user must confirm, and declining ends
                                                    // the whole process, not just the dialog.
                                                    if (noticeType == 1 && !TextUtils.isEmpty(downloadUrl)) {
                                                        boolean wifiConnected = isWifiConnected(activity);
                                                        if (wifiConnected) {
                                                            downloadAndInstall(activity, downloadUrl);
                                                        } else {
                                                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                                            builder.setTitle("提示");
                                                            builder.setMessage("检测到当前未处于wifi环境，是否继续下载？");
                                                            builder.setCancelable(false);
                                                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();
                                                                    killProcess(activity);
                                                                }
                                                            });

                                                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();
                                                                    downloadAndInstall(activity, downloadUrl);
                                                                }
                                                            });
                                                            builder.create().show();
                                                        }
                                                    }
                                                }
                                            };
                                            // The CustomDialog is assembled by hand from the
                                            // builder's fields: base layout, title row, buttons,
                                            // message or custom content, then window size.
                                            LayoutInflater inflater = (LayoutInflater) dialogBuilder.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                            final CustomDialog dialog = new CustomDialog(dialogBuilder.context, ResourceUtil.getStyle(dialogBuilder.context, "ly_dialog_untran"));
                                            View baseContentView = inflater.inflate(ResourceUtil.getLayout(dialogBuilder.context, "ly_dialog_base_layout"), null);
                                            dialog.addContentView(baseContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                                            View titleLayout = baseContentView.findViewById(ResourceUtil.getId(dialogBuilder.context, "ly_tv_title"));
                                            View barView = baseContentView.findViewById(ResourceUtil.getId(dialogBuilder.context, "ly_view_bar"));

                                            TextView tvTitle = (TextView) titleLayout;
                                            // Because the title was defaulted above, this check
                                            // never hides the title here. It only matters if the
                                            // defaulting is removed.
                                            if (TextUtils.isEmpty(dialogBuilder.title)) {
                                                tvTitle.setVisibility(View.GONE);
                                                barView.setVisibility(View.GONE);
                                            } else {
                                                tvTitle.setText(dialogBuilder.title);
                                                tvTitle.setGravity(dialogBuilder.gravity);
                                                barView.setBackgroundColor(dialogBuilder.backgroundColor);
                                            }
                                            //确定按钮
                                            if (!TextUtils.isEmpty(dialogBuilder.positiveText)) {
                                                Button btnSure = (Button) baseContentView.findViewById(ResourceUtil.getId(dialogBuilder.context, "ly_btn_sure"));
                                                btnSure.setText(dialogBuilder.positiveText);
                                                if (dialogBuilder.positiveListener != null) {
                                                    // The click is wrapped in PositiveClickListener
                                                    // together with the dialog, so the listener's own
                                                    // dismiss runs against the dialog built here.
                                                    btnSure.setOnClickListener(new PositiveClickListener(dialogBuilder, dialog));
                                                }
                                            } else {
                                                View btnSure = baseContentView.findViewById(ResourceUtil.getId(dialogBuilder.context, "ly_btn_sure"));
                                                btnSure.setVisibility(View.GONE);
                                            }

                                            //取消按钮
                                            if (!TextUtils.isEmpty(dialogBuilder.negativeText)) {
                                                Button btnDialogCancel = (Button) baseContentView.findViewById(ResourceUtil.getId(dialogBuilder.context, "ly_btn_cancel"));
                                                btnDialogCancel.setText(dialogBuilder.negativeText);
                                                if (dialogBuilder.negativeListener != null) {
                                                    btnDialogCancel.setOnClickListener(new NegativeClickListener(dialogBuilder, dialog));
                                                }
                                            } else {
                                                View btnDialogCancel = baseContentView.findViewById(ResourceUtil.getId(dialogBuilder.context, "ly_btn_cancel"));
                                                btnDialogCancel.setVisibility(View.GONE);
                                            }

                                            // A text message wins over a custom content view; the
                                            // content container is replaced only when there is no
                                            // message.
                                            if (!TextUtils.isEmpty(dialogBuilder.message)) {
                                                TextView tvMessage = (TextView) baseContentView.findViewById(ResourceUtil.getId(dialogBuilder.context, "ly_tv_message"));
                                                tvMessage.setText(dialogBuilder.message);
                                            } else if (dialogBuilder.contentView != null) {
                                                LinearLayout llcontent = (LinearLayout) baseContentView.findViewById(ResourceUtil.getId(dialogBuilder.context, "ly_ll_content"));
                                                llcontent.removeAllViews();
                                                llcontent.addView(dialogBuilder.contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                            }

                                            dialog.setContentView(baseContentView);
                                            Window dialogWindow = dialog.getWindow();
                                            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                                            DisplayMetrics d = dialogBuilder.context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
                                            // Orientation 1 gets 70% of the screen width and 80%
                                            // of its height; any other value swaps the two. On a
                                            // 1080x1920 screen with orientation 1 that gives
                                            // 756x1536.
                                            if (SGVar.orientation == 1) {
                                                lp.width = (int) (d.widthPixels * 0.7);
                                                lp.height = (int) (d.heightPixels * 0.8);
                                            } else {
                                                lp.width = (int) (d.widthPixels * 0.8);
                                                lp.height = (int) (d.heightPixels * 0.7);
                                            }

                                            dialogWindow.setAttributes(lp);
                                            // The server's isClose flag decides whether back or an
                                            // outside tap can dismiss the notice.
                                            dialog.setCancelable(isClose);
                                            dialog.show();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                });
            }
        };

        JSONObject object = new JSONObject();
        try {
            // One channel tag reports its partner id; every other channel reports its own tag
            // lowercased, so "ABC" becomes "abc". Locale.ENGLISH keeps lowercasing the same in
            // every device locale, including the Turkish dotless-i case.
            object.put("platform", "mengbao".equals(SGVar.channel) ? SGVar.partner : SGVar.channel.toLowerCase(Locale.ENGLISH));
            object.put("game", SGVar.productId);
            object.put("versionCode", SGVar.version);
            object.put("orientation", SGVar.orientation);
            object.put("adChannelId", SGVar.advertiseId);
            object.put("adChannelChildId", SGVar.adChannelChildId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        // The sign is the MD5 of the exact JSON text with the sign key appended, so any change to
        // the data after signing must be re-signed. setUid, payFixed and fetchPlatformInfo sign
        // the same way.
        bundle.putString("sign", AppInfo.encodeMd5(data + SGVar.signKey));
        // PayManager.UpdateInfoCallback parses the response and passes the resulting UpdateInfo to
        // the callback above.
        new HttpHelper().sendAsync(ServerConfig.versionUrl, bundle, new PayManager.UpdateInfoCallback(payManager, updateCallBack));
    }


    /**
     * The answer comes only from the user manager; the activity and params are passed no further.
     */
    public boolean isSupportChangeAccount(Activity activity, Bundle params) {
        FileLogger.InstanceHolder.getInstance().log("16、isSupportChangeAccount");
        return userManager.isSupportChangeAccount();
    }

    public boolean isHasUserCenter() {
        FileLogger.InstanceHolder.getInstance().log("17、isHasUserCenter");
        return userManager.isHasUserCenter();
    }

    /**
     * The user name is kept in meUser.callbackUrl. createRole later reports that field as "uname".
     */
    public void setUName(String uname) {
        this.userName = uname;
        SGVar.meUser.callbackUrl = userName;
    }

    //唯一标识
    public void setUid(String uid) {
        // The uid set here gates both payment paths, which refuse to run while it or
        // SGVar.serverId is empty. It also fills meUser.appId, which submitExtendData checks and
        // createRole reports.
        this.uid = uid;
        SGVar.meUser.appId = uid;
        AppConfig.currentUser.setIndexUid(uid);

        FileLogger.InstanceHolder.getInstance().log("setUid");

        // Reports the uid together with device and app details to the platform uid endpoint. Any
        // failure while building or sending is only printed.
        final PayManager payManager = PayManager.getInstance();
        try {
            JSONObject object = new JSONObject();
            object.put("uid", uid);
            object.put("platform", "mengbao".equals(SGVar.channel) ? SGVar.partner : SGVar.channel.toLowerCase(Locale.ENGLISH));
            object.put("game", SGVar.productId);
            object.put("timestamp", AppInfo.getTimestamp());
            object.put("adChannelId", SGVar.advertiseId);
            object.put("ip", DeviceInfo.getIp());
            object.put("deviceId", DeviceInfo.getDeviceId(SdkConfig.getInstance().context));
            object.put("deviceType", "1");
            object.put("deviceModel", DeviceInfo.getDeviceModel());
            object.put("macAddress", DeviceInfo.getMacAddress(SdkConfig.getInstance().context));
            object.put("osVersion", DeviceInfo.getOsVersion());
            object.put("sdkVersion", "2.0.8");
            object.put("gameVersion", AppInfo.getAppVersion(SdkConfig.getInstance().context));
            object.put("bundleId", AppInfo.getPackageName());
            object.put("wifiSsid", DeviceInfo.getWifiSsid(SdkConfig.getInstance().context));
            String data = object.toString();
            Bundle bundle = new Bundle();
            bundle.putString("data", data);
            bundle.putString("sign", AppInfo.encodeMd5(data + SGVar.signKey));

            new HttpHelper().sendAsync(ServerConfig.platformUidUrl, bundle, new PayManager.PidRecordCallback(payManager));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Holds the last map given to submitExtendData, which may be null.
     */
    private HashMap<String, String> roleMap;

    public HashMap<String, String> getRoleMap() {
        return this.roleMap;
    }

    @Override
    public ProductInfo getUser() {
        // Returns the shared static user object itself, so changes made by the caller are seen by
        // every method here.
        return SGVar.meUser;
    }

    /**
     * 用户登录回调及参数初始化
     */
    @Override
    public void setUserListener(Activity activity, SGUserListenerInf listener) {
        userManager.setUserListener(activity, listener);
    }

    @Override
    public void setUserRoleId(String roleId) {
        // The role setters write the same meUser fields that submitExtendData writes, so whichever
        // runs last wins.
        SGVar.meUser.itemId = roleId;
    }

    @Override
    public void setUserRoleLevel(String roleLevel) {
        SGVar.meUser.desc = roleLevel;
    }

    @Override
    public void setUserRoleName(String roleName) {
        SGVar.meUser.itemName = roleName;
    }

    /**
     * Replaces the user manager for every later call. Only the float-menu and prohibit methods
     * check it for null.
     */
    public void setUserManager(SGUserManagerInf userManager) {
        this.userManager = userManager;
    }

    @Override
    public void showFloatMenu(Activity activity) {
        FileLogger.InstanceHolder.getInstance().log("11、showFloatMenu");
        // The float-menu calls run on the caller's thread, unlike login and the role calls, which
        // are posted to the UI thread.
        if (userManager != null) {
            userManager.showFloatMenu(activity);
        }
    }

    @Override
    public void hideFloatMenu(Activity activity) {
        FileLogger.InstanceHolder.getInstance().log("12、hideFloatMenu");
        if (userManager != null) {
            userManager.hideFloatMenu(activity);
        }
    }

    @Override
    public void login(Activity activity, Bundle params) {
        // Login is refused with a toast until a successful fetchPlatformInfo has set initialized.
        // An init failure or exhausted retries keep it refused.
        if (!initialized) {
            ToastUtil.showToast(activity, "请等待初始化完成");
        } else {
            FileLogger.InstanceHolder.getInstance().log("2、login");
            final Activity oper = activity;
            final Bundle param = params;

            // The activity and params are captured in finals so that the posted Runnable can use
            // them on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    userManager.login(oper, param);
                }
            });
        }
    }

    @Override
    public void logout(Activity activity, Bundle params) {
        FileLogger.InstanceHolder.getInstance().log("14、logout");
        final Activity oper = activity;
        final Bundle param = params;

        // Logout has no initialization check, unlike login.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userManager.logout(oper, param);
            }
        });
    }

    public void changeAccount(Activity activity, Bundle params) {
        FileLogger.InstanceHolder.getInstance().log("13、changeAccount");
        final Activity oper = activity;
        final Bundle param = params;
        // Account switching is posted to the UI thread the same way.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userManager.changeAccount(oper, param);
            }
        });
    }

    @Override
    public void exit(Activity activity, SGExitCallbackInf callback) {
        FileLogger.InstanceHolder.getInstance().log("15、exit");
        final Activity oper = activity;
        final SGExitCallbackInf cback = callback;
        // The exit flow runs on the UI thread through the exiter, which is replaceable with
        // setExiter.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                exiter.exit(oper, cback);
            }
        });
    }

    /**
     * Replaces the payment implementation used by both pay paths.
     */
    public void setCharger(SGChargerInf charger) {
        this.charger = charger;
    }

    /**
     * 启动支付
     * 
     * @param activity
     * 
     * @param payPoint
     *            计费点
     * @param orderCode
     *            订单号
     * @param rmb
     *            价格（人民币）
     * @param productName
     *            商品名称
     * @param callback
     *            支付结果回调
     */
    @Override
    public void payFixed(Context activity,//
            String payPoint,//
            String orderCode,//
            int rmb,//
            int rate,//
            String productName,//
            SGPayCallBackInf callback) {
        // Fixed-price payment; how it proceeds depends on the channel tag.
        FileLogger.InstanceHolder.getInstance().log("6、payFixed");

        // Channels not starting with the tested prefix pay at once with an empty extra. The others
        // first ask the pay-switch endpoint which pay route to use.
        if (!SGVar.channel.startsWith("tencent")) {
            doPay(activity, SGVar.channel, payPoint, orderCode, rmb, rate, productName, callback, "");
        } else {
            final Context fActivity = activity;
            final PayManager payManager = PayManager.getInstance();
            final String fUid = uid;
            final String fChannelId = SGVar.channel;
            final String fProductId = SGVar.productId;
            final String fPayPoint = payPoint;
            final String fOrderCode = orderCode;
            final int fRmb = rmb;
            final int fRate = rate;
            final String fProductName = productName;
            final SGPayCallBackInf fCallback = callback;

            // Every outcome ends in doPay on the UI thread: a failure, a null bundle or an empty
            // "isOk" pays normally, and only "isOk" equal to "1001" passes "1001" as the extra,
            // which routes to the in-house pay activity.
            SGCommonResult commonResult = new SGCommonResult() {
                @Override
                public void onComplete(SGResult result, Bundle bundle) {
                    if (!result.isOK() || bundle == null) {
                        ((Activity) fActivity).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                doPay(fActivity, SGVar.channel, fPayPoint, fOrderCode, fRmb, fRate, fProductName, fCallback, "");
                            }
                        });
                        return;
                    }
                    String isOk = bundle.getString("isOk");
                    if (TextUtils.isEmpty(isOk)) {
                        ((Activity) fActivity).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                doPay(fActivity, SGVar.channel, fPayPoint, fOrderCode, fRmb, fRate, fProductName, fCallback, "");
                            }
                        });
                    } else {
                        if ("1001".equals(isOk)) {
                            ((Activity) fActivity).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    doPay(fActivity, SGVar.channel, fPayPoint, fOrderCode, fRmb, fRate, fProductName, fCallback, "1001");
                                }
                            });
                        } else {
                            ((Activity) fActivity).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    doPay(fActivity, SGVar.channel, fPayPoint, fOrderCode, fRmb, fRate, fProductName, fCallback, "");
                                }
                            });
                        }
                    }
                }
            };
            // The switch request includes the uid and meUser.callbackInfo as "openid". It is
            // signed with the usual data-plus-key MD5.
            try {
                JSONObject object = new JSONObject();
                object.put("platform", fChannelId);
                object.put("game", fProductId);
                object.put("uid", fUid);
                object.put("openid", SGVar.meUser.callbackInfo);
                String data = object.toString();
                Bundle bundle = new Bundle();
                bundle.putString("data", data);
                bundle.putString("sign", AppInfo.encodeMd5(data + SGVar.signKey));
                new HttpHelper().sendAsync(ServerConfig.paySwitchUrl, bundle, new PayManager.PaySwitchCallback(payManager, commonResult));
            } catch (Exception e) {
                e.printStackTrace();
                // When building or sending the request throws, the same callback object is given
                // failure code -990000.
                commonResult.onComplete(SGResult.withCode(-990000));
            }
        }
    }

    @Override
    public void payUnFixed(Context activity,//
            String payPoint,//
            String orderCode,//
            int rmb,//
            int rate,//
            String productName,//
            SGPayCallBackInf callback) {
        // Unfixed-price payment; it goes through server order creation with no channel check.
        FileLogger.InstanceHolder.getInstance().log("5、payUnFixed");
        String callbackUrl = ServerConfig.getIndexUrl();
        // The price becomes Money from a BigDecimal of the whole rmb value, and rate is passed as
        // the item count. The final argument here is 1, while doPay passes 0.
        PayParam payParam = new PayParam(Money.of(new BigDecimal(rmb)), productName, callbackUrl, orderCode, payPoint, rate, 1, callback);
        // Without a uid from setUid or a server id from submitExtendData, the toast is the only
        // outcome: the game's pay callback is not called.
        if (AppInfo.isEmpty(uid) || AppInfo.isEmpty(SGVar.serverId)) {
            final Context tActivity = activity;
            ((Activity) tActivity).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(tActivity, "没有配置用户ID或服务器ID");
                }
            });
            return;
        }

        // A modal progress dialog covers the server round trip. It is dismissed first thing in the
        // result callback.
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setMessage("loading...");
        dialog.show();
        final Context tActivity = activity;
        // The server order call receives 0 as the money and an empty extra here. doPay passes the
        // real price and its extra.
        PayManager.getInstance().pay(activity, uid, SGVar.channel, charger.getChannelPayParams(payParam), orderCode, 0, productName, SGVar.signKey, "", new SGCommonResult() {

            @Override
            public void onComplete(SGResult result, Bundle reportBack) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The server's order id and any channel data are copied into payParam before the
                // charger runs, so the channel payment uses the server's order.
                String orderId = reportBack.getString("orderId");
                payParam.orderId = orderId;

                String channelRet = reportBack.getString("channelRet");
                if (channelRet != null) {
                    payParam.otherInfo = channelRet;
                }

                // A failed order goes straight to the game's callback, if one was given. A
                // successful one hands payParam to charger.payUnFixed on the UI thread.
                if (!result.isOK()) {
                    if (callback != null) {
                        callback.onPay(result);
                    }
                } else {
                    ((Activity) tActivity).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            charger.payUnFixed(tActivity, payParam);
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the login-success payload. The platform comes from fetchPlatformInfo, so before that
     * succeeds it is null, and org.json's put drops a null value, leaving the key out.
     */
    public String getLoginSuccString(Bundle loginResult) {
        JSONObject object = new JSONObject();
        try {
            object.put("platform", platform);
            object.put("game", SGVar.productId);

            // The login bundle is copied key by key into a nested object, then stored as a string.
            // For example, {token:"t"} becomes channelParam "{\"token\":\"t\"}".
            JSONObject channelParam = new JSONObject();
            if (loginResult != null) {
                Iterator<String> it = loginResult.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    Object value = loginResult.get(key);
                    channelParam.put(key, value);
                }
            }
            object.put("channelParam", channelParam.toString());

            object.put("time", AppInfo.getTimestamp());
            object.put("adId", SGVar.advertiseId);
            object.put("adCid", SGVar.adChannelChildId);
            object.put("deviceId", DeviceInfo.getDeviceId(SdkConfig.getInstance().context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Replaces the lifecycle collaborator that every lifecycle method forwards to.
     */
    public void setActivityStub(SGActivityStubInf activityStub) {
        this.activityStub = activityStub;
    }

    @Override
    public void reportOptData(Activity activity, String roleName, String roleLevel, String roleType, String param1, String param2, String param3, SGReportDataBackInf callback) {
        FileLogger.InstanceHolder.getInstance().log("9、reportOptData");

        // The game's values are packed into SGRoleParam on the calling thread, and only the
        // user-manager call is posted to the UI thread.
        final SGRoleParam roleParam = new SGRoleParam(roleLevel, roleName, roleType, param1, param2, param3, callback);
        final Activity act = activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userManager.reportOptData(act, roleParam);
            }
        });
    }

    public void createRole(Activity activity, Map<String, String> param, SGRoleOptCallBackInf callback) {
        FileLogger.InstanceHolder.getInstance().log("7、createRole：" + SGVar.meUser.appId);
        // The map form builds SGRoleParam from roleName, desc and extendStr, and also passes the
        // whole map to the user manager.
        final SGRoleParam roleParam = new SGRoleParam(param.get("roleName"), param.get("desc"), param.get("extendStr"), callback);
        final Activity act = activity;
        final Map<String, String> paramMap = param;

        //****************************dc数据收集*****************************************
        StatReporter reporter = StatReporter.InstanceHolder.getInstance();
        // Unlike the string overload, this record spells out its common fields one by one and adds
        // role, server and device details taken from the map.
        LinkedHashMap<String, Object> dcMap = new LinkedHashMap<>();
        dcMap.put("func", "logRoleCreate");
        Context context = reporter.context;
        ProductInfo meUser = SGVar.meUser;
        String timestamp = AppInfo.getTimestamp();
        dcMap.put("adChannelChildId", SGVar.adChannelChildId);
        dcMap.put("adChannelId", SGVar.advertiseId);
        dcMap.put("game", SGVar.productId);
        dcMap.put("serverId", param.get("serverId"));
        dcMap.put("timestamp", timestamp);
        dcMap.put("uid", meUser.appId);
        dcMap.put("uname", meUser.callbackUrl);
        dcMap.put("sdk_platform", "Android");
        dcMap.put("platform", "mengbao".equals(SGVar.channel) ? SGVar.partner : SGVar.channel.toLowerCase(Locale.ENGLISH));
        dcMap.put("ip", DeviceInfo.getIp());
        dcMap.put("deviceId", DeviceInfo.getDeviceId(context));
        dcMap.put("deviceType", "1");
        dcMap.put("deviceModel", DeviceInfo.getDeviceModel());
        dcMap.put("macAddress", DeviceInfo.getMacAddress(context));
        dcMap.put("osVersion", DeviceInfo.getOsVersion());
        dcMap.put("sdkVersion", "2.0.8");
        dcMap.put("gameVersion", AppInfo.getAppVersion(context));
        dcMap.put("wifiSsid", DeviceInfo.getWifiSsid(context));
        dcMap.put("bundleId", AppInfo.getPackageName());
        dcMap.put("wifiBssid", DeviceInfo.getWifiBssid(context));
        dcMap.put("imei", DeviceInfo.getImei(context));
        dcMap.put("roleId", param.get("roleId"));
        dcMap.put("serverName", param.get("serverName"));
        // Records whether one specific payment package is installed on the device.
        dcMap.put("pay_tencent", DeviceInfo.isPackageInstalled(context, "com.tencent.unipay"));
        dcMap.put("roleName", param.get("roleName"));
        // A newly created role is always recorded at level "0" and VIP "0", whatever the map
        // holds.
        dcMap.put("level", "0");
        dcMap.put("vipLevel", "0");
        DcBean dcBean = new DcBean(AppInfo.getTimestamp(), StatReporter.buildQuery(dcMap));
        // The stat record is stored locally before the user manager is called, so it is kept even
        // if role creation later fails.
        RecordStore.getInstance(activity).insert(dcBean);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userManager.roleCreate(act, roleParam, paramMap);
            }
        });
    }

    @Override
    public void createRole(Activity activity, String param1, String param2, String param3, SGRoleOptCallBackInf callback) {
        FileLogger.InstanceHolder.getInstance().log("7、createRole：" + SGVar.meUser.appId);
        // Positional form: param1 is read back as the role name for the stat record below.
        final SGRoleParam roleParam = new SGRoleParam(param1, param2, param3, callback);
        final Activity act = activity;

        //****************************dc数据收集*****************************************
        StatReporter reporter = StatReporter.InstanceHolder.getInstance();
        LinkedHashMap<String, Object> dcMap = new LinkedHashMap<>();
        dcMap.put("func", "logRoleCreate");
        // Common fields come from StatReporter.addCommonParams, unlike the map overload, which
        // lists them itself.
        StatReporter.addCommonParams(reporter.context, dcMap);
        dcMap.put("roleName", roleParam.getRoleName());
        dcMap.put("level", "0");
        dcMap.put("vipLevel", "0");
        DcBean dcBean = new DcBean(AppInfo.getTimestamp(), StatReporter.buildQuery(dcMap));
        RecordStore.getInstance(activity).insert(dcBean);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userManager.roleCreate(act, roleParam);
            }
        });
    }

    public void upgradeRole(Activity activity, Map<String, String> param, SGRoleOptCallBackInf callback) {
        FileLogger.InstanceHolder.getInstance().log("8、upgradeRole");
        // The map form takes roleName, roleLevel, desc and extendStr, and also passes the whole
        // map on.
        final SGRoleParam roleParam = new SGRoleParam(param.get("roleName"), param.get("roleLevel"), param.get("desc"), param.get("extendStr"), callback);
        final Activity act = activity;
        final Map<String, String> paramMap = param;

        // The upgrade is reported to stats before the user manager is called.
        StatReporter.InstanceHolder.getInstance().reportRoleUpgrade(activity, param.get("roleName"), param.get("roleLevel"));

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userManager.roleUpgrade(act, roleParam, paramMap);
            }
        });
    }

    @Override
    public void upgradeRole(Activity activity, String param1, String param2, String param3, String param4, SGRoleOptCallBackInf callback) {
        FileLogger.InstanceHolder.getInstance().log("8、upgradeRole");
        // In the positional form, param1 and param2 are reported as the role name and level.
        StatReporter.InstanceHolder.getInstance().reportRoleUpgrade(activity, param1, param2);
        final SGRoleParam roleParam = new SGRoleParam(param1, param2, param3, param4, callback);
        final Activity act = activity;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userManager.roleUpgrade(act, roleParam);
            }
        });
    }

    @Override
    public boolean userCenter(Activity activity) {
        FileLogger.InstanceHolder.getInstance().log("18、userCenter");
        final Activity act = activity;
        // The user centre opens asynchronously on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userManager.userCenter(act);
            }
        });
        // The return value only says whether a user centre exists; it does not wait for the posted
        // call to run.
        return userManager.isHasUserCenter();
    }

    @Override
    public void onCreate(final Activity activity) {
        FileLogger.InstanceHolder.getInstance().log("LifeCycle:onCreate");
        // 拉取更新、广告及公告信息
        asyncLogUpdate(activity);
        activityStub.onCreate(activity);
    }

    public void onStart(Activity activity) {
        FileLogger.InstanceHolder.getInstance().log("LifeCycle:onStart");
        activityStub.onStart(activity);

    }

    @Override
    public void onResume(Activity activity) {
        FileLogger.InstanceHolder.getInstance().log("LifeCycle:onResume");
        activityStub.onResume(activity);
        // Unregistering a receiver that is not registered throws IllegalArgumentException, and the
        // empty catch absorbs it on the first resume.
        try {
            activity.unregisterReceiver(ApkDownloadReceiver.getInstance()); // registered once, whatever the resumes
        } catch (Exception e) {
        }
        // The receiver listens for DownloadManager completion broadcasts, which the downloads
        // queued from the ad dialog produce.
        activity.registerReceiver(ApkDownloadReceiver.getInstance(), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onPause(Activity activity) {
        FileLogger.InstanceHolder.getInstance().log("LifeCycle:onPause");
        activityStub.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        FileLogger.InstanceHolder.getInstance().log("LifeCycle:onStop");
        activityStub.onStop(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        FileLogger.InstanceHolder.getInstance().log("LifeCycle:onRestart");
        activityStub.onRestart(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // This is the only lifecycle forward that writes no log line.
        activityStub.onNewIntent(intent);
    }

    @Override
    public void onDestroy(Activity activity) {
        FileLogger.InstanceHolder.getInstance().log("LifeCycle:onDestroy");
        activityStub.onDestroy(activity);
        // The receiver is unregistered on destroy; the empty catch covers the case where it was
        // never registered.
        try {
            activity.unregisterReceiver(ApkDownloadReceiver.getInstance());
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        FileLogger.InstanceHolder.getInstance().log("LifeCycle:onActivityResult");
        activityStub.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void applicationInit(Activity activity) {
        FileLogger.InstanceHolder.getInstance().log("LifeCycle:applicationInit");
        activityStub.applicationInit(activity);
    }

    @Override
    public void applicationDestroy(Activity activity) {
        FileLogger.InstanceHolder.getInstance().log("LifeCycle:applicationDestroy");
        activityStub.applicationDestroy(activity);
    }

    /**
     * Uses the app's external files folder when external storage is mounted and the internal cache
     * folder otherwise. Both the ad image cache and downloaded APKs go here.
     */
    static String getDownloadDir(Context context) {
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        // the app's own folder, which other apps cannot write to
        return (sdCardExist) ? context.getExternalFilesDir(null).toString() : context.getCacheDir().toString();
    }

    /**
     * Downloads an APK on a worker thread with a blocking progress dialog, then launches the
     * installer. Both completion and failure end the process.
     */
    final void downloadAndInstall(final Context context, final String downloadUrl) {
        LogReporter.logUpdateStart(context);
        // The dialog cannot be cancelled, so the user waits until the handler reports completion
        // or an error.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载");
        progressDialog.setMessage("正在下载，请稍后...");
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Message codes: 0 carries a percentage in arg1, 1 carries the saved file path in obj, and
        // -1 means failure.
        final Handler mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 0:
                        int rate = msg.arg1;
                        progressDialog.setProgress(rate);
                        break;
                    case 1:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // The saved file is handed to the system installer through a file URI with
                        // the APK MIME type, then the process exits immediately.
                        String path = (String) msg.obj;
                        Uri uri = Uri.fromFile(new File(path));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        context.startActivity(intent);
                        System.exit(0);
                        break;
                    case -1:
                        // Any download error shows a toast and then ends the process through
                        // killProcess.
                        ToastUtil.showToast(context, "下载出错");
                        killProcess(context);
                        break;
                    default:
                        break;
                }
            }
        };

        // A new single-thread executor is created for each download.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    URL url = new URL(downloadUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    // Connecting and each read time out after 10 seconds (10 * 1000 ms), and a
                    // timeout goes to the catch as a failure.
                    conn.setConnectTimeout(10 * 1000);
                    conn.setReadTimeout(10 * 1000);
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        int fileLength = conn.getContentLength();
                        is = conn.getInputStream();
                        byte[] buf = new byte[1024];
                        // The file name is the URL's last path segment; when that segment is
                        // empty, the current millisecond count plus ".apk" is used.
                        String apkName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
                        if (TextUtils.isEmpty(apkName)) {
                            apkName = System.currentTimeMillis() + ".apk";
                        }
                        File apkFile = new File(getDownloadDir(context), apkName);
                        // Any earlier file with the same name is deleted first, so an old APK is
                        // never mixed with the new download.
                        if (apkFile.exists()) {
                            apkFile.delete();
                        }
                        fos = new FileOutputStream(apkFile);
                        int len = -1;
                        int count = 0;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            count = count + len;
                            android.os.Message msg = android.os.Message.obtain();
                            msg.what = 0;
                            // Progress is the byte count as a percentage of Content-Length. For
                            // example, 512000 of 1024000 bytes gives 50.
                            msg.arg1 = (int) (count * 1.0f / fileLength * 100);
                            mHandler.sendMessage(msg);
                        }
                        fos.flush();
                        // a server that gives no length (-1) sends the whole file
                        if (fileLength == count || fileLength == -1) {
                            // Completion requires the byte count to match Content-Length, unless
                            // no length was given. A short read sends code -1.
                            LogReporter.logUpdateEnd(context);
                            android.os.Message msg = android.os.Message.obtain();
                            msg.what = 1;
                            msg.obj = apkFile.getAbsolutePath();
                            mHandler.sendMessage(msg);
                        } else {
                            android.os.Message msg = android.os.Message.obtain();
                            msg.what = -1;
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        // Any HTTP status other than 200 is treated as a failed download.
                        android.os.Message msg = android.os.Message.obtain();
                        msg.what = -1;
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    android.os.Message msg = android.os.Message.obtain();
                    msg.what = -1;
                    mHandler.sendMessage(msg);
                } finally {
                    // Streams are closed whatever the outcome; errors while closing are ignored.
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    private boolean isWifiConnected(Context context) {
        boolean result = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // True only when the active network exists and is Wi-Fi. No network at all counts as not
        // Wi-Fi.
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    static void killProcess(Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Failures here are swallowed so that the System.exit below always runs.
            manager.killBackgroundProcesses(context.getPackageName());
        } catch (Exception e) {
        }
        System.exit(0);
    }

    /**
     * Creates the order for a fixed-price payment and hands it to the charger. An extra of "1001"
     * switches to the in-house pay activity.
     */
    final void doPay(final Context context, final String channelTag, final String payPoint, final String orderCode, final int money, final int count, final String productName, final SGPayCallBackInf callback, final String extra) {
        String callbackUrl = ServerConfig.getIndexUrl();
        // Unlike payUnFixed, the final PayParam argument here is 0 and the count slot gets the
        // caller's count.
        final PayParam payParam = new PayParam(Money.of(new BigDecimal(money)), productName, callbackUrl, orderCode, payPoint, count, 0, callback);

        // As in payUnFixed, a missing uid or server id stops payment with a toast, and the
        // callback is not called.
        if (AppInfo.isEmpty(uid) || AppInfo.isEmpty(SGVar.serverId)) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(context, "没有配置用户ID或服务器ID");
                }
            });
            return;
        }

        // One channel tag skips server order creation and goes straight to the charger, so its
        // payParam carries no server order id.
        if ("landie".equals(SGVar.channel)) {
            charger.payFixed(context, payParam);
        } else {
            final ProgressDialog dialog = new ProgressDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage("loading...");
            dialog.show();

            PayManager.getInstance().pay(//
                    context,//上下文
                    uid,//uid	用户ID
                    channelTag,//channel	渠道标识
                    charger.getChannelPayParams(payParam),//customChannelParams	自定义渠道参数
                    orderCode,//callbackInfo	游戏订单
                    money,//money	人民币
                    productName,//itemName	计费点名称
                    SGVar.signKey,//signKey	签名
                    extra,//extendStr	扩展字段
                    new SGCommonResult() {
                        @Override
                        public void onComplete(SGResult result, Bundle reportBack) {
                            // The loading dialog is dismissed first, on both success and failure.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            String orderId = reportBack.getString("orderId");
                            payParam.orderId = orderId;

                            String channelRet = reportBack.getString("channelRet");
                            if (channelRet != null) {
                                payParam.otherInfo = channelRet;
                            }

                            if (!result.isOK()) {
                                if (callback != null) {
                                    callback.onPay(result);
                                }
                            } else {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // For the "1001" route, a "scale" value read from the
                                        // channel data becomes the rebate. Missing or malformed
                                        // data leaves it 0, and {"scale":10} gives 10.
                                        if ("1001".equals(extra)) {
                                            String otherInfo = payParam.otherInfo;
                                            int scale = 0;
                                            if (!TextUtils.isEmpty(otherInfo)) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(otherInfo);
                                                    scale = jsonObject.getInt("scale");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            PelriTecPayChannel payChannel = PelriTecPayChannel.getInstance();
                                            // The pay callback and result listener are handed to
                                            // the pay activity through static fields rather than
                                            // the intent, so they are set before startActivity.
                                            PelriTecPayChannel.payCallback = payParam.payCallback;
                                            PelriTecPayInfo payInfo = new PelriTecPayInfo();
                                            payInfo.setGoodsId(payParam.itemId);
                                            payInfo.setGoodsName(payParam.itemName);
                                            payInfo.setCount(payParam.itemCount);
                                            // The BigDecimal price is cut to an int for the pay
                                            // info.
                                            int money = payParam.money.value.intValue();
                                            payInfo.setMoney(money);
                                            payInfo.setOrderId(payParam.orderId);
                                            payInfo.setCallbackUrl(payParam.callbackUrl);
                                            payInfo.setCallbackInfo(payParam.callbackInfo);

                                            PelriTecPayActivity.callBackListener = payChannel.pelriTecCallback;

                                            Intent startIntent = new Intent(context, PelriTecPayActivity.class);
                                            startIntent.putExtra("payChannel", "tencent");
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("info", payInfo);
                                            bundle.putInt("rebate", scale);
                                            startIntent.putExtras(bundle);
                                            context.startActivity(startIntent);
                                        } else {
                                            // All other successful orders go to the charger's
                                            // fixed payment on the UI thread.
                                            charger.payFixed(context, payParam);
                                        }
                                    }
                                });
                            }
                        }
                    });
        }
    }

    @Override
    public void showProhibit(final Activity activity) {
        // Fetches the forbidden-play message and caches it in the "userinfo" preferences under
        // "prohibit" before the user manager shows it.
        FileLogger.InstanceHolder.getInstance().log("20、showProhibit");
        if (userManager != null) {
            try {
                // prefs and prefsEditor are instance fields assigned on every call; the response
                // callback reads them later.
                prefs = SdkConfig.getInstance().context.getApplicationContext().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                prefsEditor = prefs.edit();
                String game = SGVar.productId;
                String platform = "mengbao".equals(SGVar.channel) ? SGVar.partner : SGVar.channel.toLowerCase(Locale.ENGLISH);
                JSONObject object = new JSONObject();
                object.put("game", game);
                object.put("platform", platform);
                // This request is signed differently from the others: it uses the MD5 of
                // "game=...&platform=..." with a fixed suffix, not the data JSON with the sign
                // key.
                String params = "game=" + game + "&platform=" + platform + "YOUR_SIGN_SALT";
                String sign = AppInfo.encodeMd5(params);
                object.put("sign", sign);
                String data = object.toString();
                Bundle bundle = new Bundle();
                bundle.putString("data", data);
                new HttpHelper().sendAsync(ServerConfig.forbiddenMsgUrl, bundle, new SGHttpRequestDelegate() {
                    @Override
                    public void onComplete(ResponseWrapper response) {
                        ResponseParser parser = new ResponseParser().parse(response.getBodyText());
                        boolean isSuccess = parser.isSuccess();
                        if (isSuccess) {
                            String forbiddenMsg = parser.getString("forbiddenMsg");
                            String msg = forbiddenMsg;
                            // HTML line breaks become newlines before caching, so "a<br>b" is
                            // stored as "a" and "b" on two lines.
                            if (forbiddenMsg.contains("<br>")) {
                                forbiddenMsg = forbiddenMsg.replace("<br>", "\n");
                                msg = forbiddenMsg;
                            }
                            prefsEditor.putString("prohibit", msg);
                            prefsEditor.apply();
                        } else {
                            // A failed response clears any cached message, so an old prohibition
                            // text is not kept after the server stops returning one.
                            String prohibit = prefs.getString("prohibit", "");
                            if (!prohibit.equals("")) {
                                prefsEditor.remove("prohibit");
                                prefsEditor.apply();
                            }
                        }
                        // The user manager is called after both success and failure, once the
                        // cache has been updated.
                        userManager.showProhibit(activity);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 拉取平台信息
     * @param initResult
     */
    private void fetchPlatformInfo(final SGResult initResult) {

        final PayManager payManager = PayManager.getInstance();
        final SGCommonResult commonResult = new SGCommonResult() {
            @Override
            public void onComplete(final SGResult result, final Bundle reportBack) {
                // Results are moved to the main looper, so the initialized flag, the retry counter
                // and the game's callback are all touched on one thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.isOK()) {
                            // The platform value stored here feeds getLoginSuccString, and setting
                            // initialized unblocks login.
                            platform = reportBack.getString("platform");
                            initialized = true;
                            String serverInfo = reportBack.getString("server");
                            // With no server info the platform's own init result is passed
                            // through. Otherwise it is replaced by code 1000 with a message such
                            // as {"server":"s1"}.
                            if (TextUtils.isEmpty(serverInfo)) {
                                initCallback.onComplete(initResult);
                            } else {
                                JSONObject object = new JSONObject();
                                try {
                                    object.put("server", serverInfo);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                String msg = object.toString();
                                SGResult result = SGResult.withCodeMsg(1000, msg);
                                initCallback.onComplete(result);
                            }
                        } else {
                            // Each failure raises the counter: counts 1 and 2 schedule a retry
                            // after 3 seconds, and count 3 resets it and reports the failure. At
                            // most three requests are made per init.
                            initRetryCount++;
                            if (initRetryCount < 3) {
                                // 3秒后检测
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        fetchPlatformInfo(initResult);
                                    }
                                }, 3 * 1000);
                            } else {
                                initRetryCount = 0;
                                initCallback.onComplete(result);
                            }
                        }
                    }
                });
            }
        };

        try {
            JSONObject object = new JSONObject();
            // Only this request sends the platform tag MD5-hashed; the other requests send it as
            // plain text.
            object.put("platform", AppInfo.encodeMd5("mengbao".equals(SGVar.channel) ? SGVar.partner : SGVar.channel.toLowerCase(Locale.ENGLISH)));
            object.put("game", SGVar.productId);
            String data = object.toString();
            Bundle bundle = new Bundle();
            bundle.putString("data", data);
            bundle.putString("sign", AppInfo.encodeMd5(data + SGVar.signKey));
            new HttpHelper().sendAsync(ServerConfig.platformKeyUrl, bundle, new PayManager.PlatformInfoCallback(payManager, commonResult));

        } catch (Exception e) {
            e.printStackTrace();
            // A failure while building or sending counts as a failed fetch with code -990000, so
            // it enters the same retry path.
            commonResult.onComplete(SGResult.withCode(-990000));
        }
    }

    /**
     * Written on each showProhibit call and read by its response callback.
     */
    SharedPreferences       prefs;

    SharedPreferences.Editor prefsEditor;
    
    /**
     * Set by the constructor or setExiter. exit and has3rdExitView call it without a null check.
     */
    private SGExiterInf      exiter;

    public void setExiter(SGExiterInf exiter) {
        this.exiter = exiter;
    }

    public boolean has3rdExitView(Activity activity) {
        FileLogger.InstanceHolder.getInstance().log("19、has3rdExitView");
        // Whether the exiter shows its own exit view is answered by the exiter alone.
        return exiter.has3rdExitView(activity);
    }
}
