/*
 * Connects a Flutter method channel to the Android side of a shopkeeper app. Each named call does
 * one of four things: it replies at once, starts an activity whose outcome comes back through
 * onActivityResult, asks for camera permission before scanning, or runs file work on a background
 * thread that posts its reply to a Handler. Login and merchant data from Dart are parsed into
 * model objects and written to two preference stores, and later calls read those stores. Replies
 * that come from an activity or permission result go through the shared pendingResult field, which
 * every call overwrites. Registration happens either through onAttachedToEngine plus
 * onAttachedToActivity, or through the static registerWith.
 */
package plugin.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telnotix.flutter.host.MainActivity;
import com.telnotix.flutter.other.GoodsEditorActivity;
import com.telnotix.hamster.activity.StartActivity;
import com.telnotix.hamster.lock.LockActivity;
import com.telnotix.hamster.lock.LockManager;
import com.telnotix.hamster.model.ADMIN;
import com.telnotix.hamster.model.Session;
import com.telnotix.hamster.model.SHOPINFO;
import com.telnotix.consts.ServerConfig;
import com.telnotix.util.SharedPrefUtil;
import com.telnotix.util.FileUtil;
import com.telnotix.util.LanguageUtil;
import com.telnotix.util.FileSizeUtil;
import com.telnotix.util.Logger;
import com.telnotix.util.event.MessageEvent;
import com.ecmoban.android.shopkeeper.coopyph.TelnoTixApplication;

import core.app.flutter.route.RouteUtil;

import de.greenrobot.event.EventBus;

import cn.itguy.zxingportrait.CaptureActivity;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the channel handler and also as the listener for activity results and permission
 * results, so the replies for scan, editor and lock all come back through this one object.
 */
public class UtilsPlugin implements FlutterPlugin, ActivityAware,
        MethodChannel.MethodCallHandler, PluginRegistry.ActivityResultListener,
        PluginRegistry.RequestPermissionsResultListener {

    /**
     * Dart must open a MethodChannel with exactly this name to reach onMethodCall.
     */
    public static String channelName = "com.telnotix.shopkeeper/utils";
    /**
     * Static, so each registration replaces the channel held here.
     */
    static MethodChannel channel;
    private MethodChannel.Result pendingResult;
    private Activity activity;
    /**
     * Supplies the merchant flag, the server config and the module list to the calls below.
     */
    private TelnoTixApplication app;

    /**
     * REQUEST_SCAN and REQUEST_CAMERA_PERMISSION share 4001, but they arrive through different
     * callbacks (activity result versus permission result), so each switch still sees only its own
     * code.
     */
    private static final int REQUEST_SCAN = 4001;
    private static final int REQUEST_GOODS_EDITOR = 4002;
    private static final int REQUEST_CAMERA_PERMISSION = 4001;
    private static final int REQUEST_LOCK = 4005;

    /**
     * Key of the extra from which the scan result intent yields the scanned text.
     */
    public static final String SCAN_NUM_KEY = "SCAN_NUM";

    private SharedPreferences userPrefs;
    /**
     * One editor is created here and reused by every call; each commit writes to disk
     * synchronously.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * A two-method seam over runtime permissions; its only implementation is the anonymous class
     * built in the constructor.
     */
    interface PermissionHelper {
        boolean hasPermission(String perm);
        void requestPermission(String perm, int code);
    }

    private PermissionHelper permissionHelper;

    /**
     * The activity's Application must be a TelnoTixApplication, or the cast below throws
     * ClassCastException.
     */
    public UtilsPlugin(Activity activity) {
        this.activity = activity;
        app = (TelnoTixApplication) this.activity.getApplication();

        // This store is kept alongside "sk_userInfo", which is written through SharedPrefUtil.
        userPrefs = this.activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        prefsEditor = userPrefs.edit();
        permissionHelper = new PermissionHelper() {

            @Override
            public boolean hasPermission(String perm) {
                return ContextCompat.checkSelfPermission(UtilsPlugin.this.activity, perm)
                        == PackageManager.PERMISSION_GRANTED;
            }

            @Override
            public void requestPermission(String perm, int code) {
                // The request is asynchronous; the user's answer arrives in
                // onRequestPermissionsResult under the same code.
                ActivityCompat.requestPermissions(UtilsPlugin.this.activity,
                        new String[]{perm}, code);
            }
        };
    }

    /**
     * Returns true only for the three request codes it owns, so the engine stops offering those
     * results to other listeners. Any other code returns false.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case REQUEST_SCAN://扫码结果
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    // Sends the scanned text to the call that was latest when the scan finished;
                    // the value is null if the extra is absent.
                    pendingResult.success(intent.getStringExtra(SCAN_NUM_KEY));
                }
                break;
            case REQUEST_GOODS_EDITOR:
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    // Replies with the editor's RESULT_PARAM extra, which carries the edited
                    // content.
                    pendingResult.success(intent.getStringExtra("RESULT_PARAM"));
                }
                break;
            // RESULT_CLOSE and RESULT_CLEAR map to "close" and "clear". Any other code that is not
            // OK sends nothing.
            case REQUEST_LOCK: // 解锁结果
                if (resultCode == Activity.RESULT_OK) {
                    pendingResult.success("succeed");
                } else if (resultCode == LockActivity.RESULT_CLOSE) {
                    pendingResult.success("close");
                } else if (resultCode == LockActivity.RESULT_CLEAR) {
                    pendingResult.success("clear");
                }
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // Both listeners are added here. The activity field, however, is still the one passed to
        // the constructor.
        binding.addActivityResultListener(this);
        binding.addRequestPermissionsResultListener(this);
    }

    @Override
    public void onDetachedFromActivity() {

    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {

    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        // Creates the channel for engine-based registration; the result and permission listeners
        // are added only later, in onAttachedToActivity.
        channel = new MethodChannel(binding.getBinaryMessenger(), channelName);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {

    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Logger.d("===call.method===" + call.method);
        // Only the latest call's Result is kept. Activity-result and permission replies go
        // through this field, so a newer call replaces one still waiting for its activity result.
        // The cache threads reply to their own call's Result.
        pendingResult = result;
        switch (call.method) {
            // Opens the goods editor with the current description and goods id; the reply is sent
            // later from onActivityResult under REQUEST_GOODS_EDITOR.
            case "WorldPress":
                String desc = call.argument("desc");
                String goodsId = call.argument("goodsId");
                Intent intent = new Intent(activity, GoodsEditorActivity.class);
                intent.putExtra("CONTENT_PARAM", desc);
                intent.putExtra("goods_id", goodsId);
                activity.startActivityForResult(intent, REQUEST_GOODS_EDITOR);

                break;
            case "MyCapture":
                // If the camera is already granted, scanning starts now. Otherwise the scan starts
                // from onRequestPermissionsResult once the user grants access.
                if (!permissionHelper.hasPermission(Manifest.permission.CAMERA)) {
                    permissionHelper.requestPermission(Manifest.permission.CAMERA, REQUEST_CAMERA_PERMISSION);
                } else {
                    startScan();
                }

                break;
            case "CheckLock":
                // The lock screen opens only when locked. Its outcome is sent from
                // onActivityResult under REQUEST_LOCK. Without a lock the reply is "succeed" at
                // once.
                LockManager accountManager = new LockManager(activity);
                boolean isLock = accountManager.getLocalLock().isIs_lock();
                if (isLock) {
                    Intent lockIntent = new Intent(activity, LockActivity.class);
                    activity.startActivityForResult(lockIntent, REQUEST_LOCK);
                } else {
                    result.success("succeed");
                }
                break;
            case "LoginClear":
                // Blanks uname in both stores and user_avatar in sk_userInfo; uid and sid stay as
                // they were.
                prefsEditor.putString("uname", "");
                prefsEditor.commit();
                SharedPrefUtil.putString(activity,"sk_userInfo",
                        "uname", "");
                SharedPrefUtil.putString(activity,"sk_userInfo",
                        "user_avatar", "");
                break;
            case "LoginSync":
                // Both maps come from Dart and are wrapped as JSONObject so the model parsers can
                // read them.
                Map<String ,Object> sessionMap = call.argument("session");
                Map<String ,Object> userinfoMap = call.argument("userinfo");
                Logger.d("===sessionMap===" + sessionMap);
                Logger.d("===userMap===" + userinfoMap);
                if(sessionMap == null || userinfoMap == null) {
                    return;
                }
                Logger.d("===LoginSync===");
                try {
                    Session session = Session
                            .fromJson(new JSONObject(sessionMap));
                    ADMIN admin = ADMIN.fromFlutterJson(new JSONObject(userinfoMap));
                    if(admin !=null){
                        // Stored on the application object, where other code can read the merchant
                        // flag without going back to the preferences.
                        app.isMerchant = admin.getIs_merchant();
                        Logger.d("===mApp.is_merchant==="+app.isMerchant);
                    }
                    String uid = session.uid;
                    String sid = session.sid;
                    // uid, sid and uname are written to both stores. The avatar, the whole ADMIN
                    // object and the permission list go only to sk_userInfo.
                    prefsEditor.putString("uid", uid);
                    prefsEditor.putString("sid", sid);
                    prefsEditor.putString("uname", admin.getUsername());
                    prefsEditor.commit();
                    SharedPrefUtil.putString(activity,"sk_userInfo",
                            "uid", uid);
                    SharedPrefUtil.putString(activity,"sk_userInfo",
                            "sid", sid);
                    SharedPrefUtil.putString(activity,"sk_userInfo",
                            "uname", admin.getUsername());
                    SharedPrefUtil.putString(activity,"sk_userInfo",
                            "user_avatar", admin.getAvator_img());
                    SharedPrefUtil.putObject(activity,"sk_userInfo",
                            "userInfo", admin);
                    // FunctionPermission later reads this value back and returns it.
                    SharedPrefUtil.putString(activity,"sk_userInfo",
                            "user_permission", admin.getAction_list());
                    result.success(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure reaches Dart as a PlatformException with code LoginSync and
                    // the JSON error message.
                    result.error("LoginSync", e.getMessage(), null);
                }
                break;
            case "InvalidSession":
                // Clears the local lock, posts an "exit" event, then reads the stored name and
                // avatar to pre-fill the login route. These reads happen before the current
                // activity finishes and MainActivity opens on that route.
                LockManager lockManager = new LockManager(activity);
                lockManager.clearLock(app.getServerConfig());
                EventBus.getDefault().post(new MessageEvent("exit"));
                Map<String, Object> params = new HashMap<>();
                // Dart's login route receives the stored uname under the key "username".
                params.put("username", SharedPrefUtil.getString(activity, "sk_userInfo", "uname"));
                params.put("user_avatar",SharedPrefUtil.getString(activity, "sk_userInfo", "user_avatar"));
                Intent openIntent = new Intent(activity, MainActivity.class);
                openIntent.putExtra("route",
                        RouteUtil.buildRoute(activity, "login", params));
                activity.startActivity(openIntent);
                activity.finish();
                break;
            case "MerchantInfoSync":
                Map<String ,Object> merchantInfo = call.argument("merchant_info");
                Logger.d("===merchantInfo===" + merchantInfo);
                if(merchantInfo == null) {
                    return;
                }
                try {
                    // The parsed SHOPINFO object is stored whole in sk_shopInfo, in a separate
                    // store from the user data.
                    SHOPINFO shopInfo = SHOPINFO.fromJson(new JSONObject(merchantInfo));
                    SharedPrefUtil.putObject(activity,"sk_shopInfo",
                            "shop_info", shopInfo);
                    result.success(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.error("MerchantInfoSync", e.getMessage(), null);
                }
                break;
            case "CurrentAPPInfo":
                String currentApi = "";
                boolean isTelnotixApp = true;
                //判断当前应用包名是否与指定包名一致
                String currentBundleId = activity.getPackageName();
                // Only this exact package id counts as the telnotix app and reports a server label.
                // Other packages report an empty current_api and telnotix_app false.
                if(currentBundleId.equals("com.ecmoban.android.shopkeeper.shopkeeper")){
                    currentApi = ServerConfig.getServerLabel(activity, app
                            .getServerConfig());
                } else {
                    isTelnotixApp = false;
                }
                // If the package lookup throws NameNotFoundException, appVersion stays as an empty
                // string.
                PackageManager packageManager = this.activity.getPackageManager();
                PackageInfo packageInfo = null;
                try {
                    packageInfo = packageManager.getPackageInfo(this.activity.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String appVersion = "";
                if(packageInfo!=null){
                    appVersion = packageInfo.versionName;
                }


                Map<String, Object> infoMap = new HashMap<>();
                infoMap.put("current_api", currentApi);
                infoMap.put("app_version", appVersion);
                infoMap.put("telnotix_app", isTelnotixApp);
                // Reported as true on every call; nothing in this method changes it.
                infoMap.put("is_multilanguage_enable", true);
                result.success(infoMap);
                break;
            case "ChangeLanguage":
                String language = call.argument("language");
                if(TextUtils.isEmpty(language)) {
                    return;
                }
                // Saves the chosen language, then restarts from StartActivity with CLEAR_TOP and
                // finishes this activity so the screens are built again.
                LanguageUtil.setLanguage(activity,language);

                Intent intentStartActivity = new Intent();
                intentStartActivity.setClass(activity, StartActivity.class);
                intentStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intentStartActivity);
                activity.finish();
                break;
            case "CurrentCache":
                // Measuring runs on a worker thread. The worker captures this call's result, and
                // resultHandler delivers the reply.
                new Thread() {
                    @Override
                    public void run() {
                        // arg1 keeps its default of 0 here, so the handler treats this message as
                        // a size report, not a clean.
                        Message msg = new Message();
                        try {
                            // The reported total is the cache folder plus the telnotix_http.db file,
                            // formatted as one value. For example, a 3 MB folder and a 1 MB
                            // database give 4 MB before formatting.
                            String cache = "sdcard/Android/data/com.ecmoban.android.shopkeeper.coopyph/cache";
                            msg.obj = FileSizeUtil.formatSize(FileSizeUtil.getFolderSize(cache)
                                    + FileSizeUtil.getFileSize(new File("/data/data/com.ecmoban.android.shopkeeper.coopyph/databases/telnotix_http.db")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The message is sent even if measuring threw. arg1 then stays 0 and the
                        // size null, so the handler replies with an error. The reply goes to this
                        // call's own result, whatever calls came since.
                        msg.obj = new Object[] {result, msg.obj};
                        resultHandler.sendMessage(msg);
                    }
                }.start();
                break;
            case "CleanCache":
                // Deletes the cache folder contents and telnotix_http.db, then measures what
                // remains. Example: if every step returns without throwing, arg1 becomes 100 and
                // Dart receives true rather than the measured size.
                new Thread() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        try {
                            // 清除缓存
                            FileUtil.deleteFolder("sdcard/Android/data/com.ecmoban.android.shopkeeper.coopyph/cache", false);
                            FileUtil.deleteFile("/data/data/com.ecmoban.android.shopkeeper.coopyph/databases/", "telnotix_http.db");
                            FileUtil.deleteFolder("sdcard/Android/data/com.ecmoban.android.shopkeeper.coopyph/cache", false);

                            String cache = "sdcard/Android/data/com.ecmoban.android.shopkeeper.coopyph/cache";
                            msg.obj = FileSizeUtil.formatSize(FileSizeUtil.getFolderSize(cache)
                                    + FileSizeUtil.getFileSize(new File("/data/data/com.ecmoban.android.shopkeeper.coopyph/databases/telnotix_http.db")));
                            // Set only after all deletes and the measurement succeed. An exception
                            // at any earlier step leaves arg1 at 0 and obj null, which the handler
                            // reports as an error.
                            msg.arg1 = 100;    //清理成功

                        } catch (Exception e) {
                            //缓存清理失败

                            e.printStackTrace();
                        }


                        // Packs this call's own result next to the formatted size, so the reply
                        // does not depend on pendingResult.
                        msg.obj = new Object[] {result, msg.obj};
                        resultHandler.sendMessage(msg);
                    }
                }.start();
                break;
            case "FunctionPermission":
                Map<String, Object> functionPermission = new HashMap<>();
                // The module list comes from the application object. The permission string is the
                // action list that LoginSync saved.
                functionPermission.put("modules", app
                        .getModules());
                functionPermission.put("permission", SharedPrefUtil.getString(activity, "sk_userInfo", "user_permission"));
                result.success(functionPermission);
                break;
            case "UserInfo":
                // Reads back the ADMIN object stored by LoginSync and sends it to Dart as a map.
                ADMIN admin = (ADMIN) SharedPrefUtil.getObject(activity, "sk_userInfo", "userInfo");
                if (admin != null) {
                    result.success(admin.toMap());
                }
                break;
            default:
                // Any method name not matched above gets notImplemented, which Dart sees as a
                // MissingPluginException.
                result.notImplemented();
        }
    }


    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // obj holds the call's result and the size, which is null when measuring or cleaning
            // threw.
            Object[] reply = (Object[]) msg.obj;
            MethodChannel.Result cacheResult = (MethodChannel.Result) reply[0];
            // arg1 为 100 表示缓存已清理，否则返回缓存大小
            if (msg.arg1 == 100) {
                cacheResult.success(true);
            } else if (reply[1] != null) {
                cacheResult.success(reply[1].toString());
            } else {
                cacheResult.error("cache", "cache size or cleaning failed", null);
            }
        }
    };

    @Override
    public boolean onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, because each request asks for a single
        // permission. An empty array, as when the request is interrupted, counts as denied.
        boolean permissionGranted =
                grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                if (permissionGranted) {
                    // If the permission is denied, no scan starts and nothing is sent to Dart.
                    startScan();
                }
                break;

            default:
                return false;
        }
        return true;
    }

    // Plugin registration of the method channel.
    public static void registerWith(PluginRegistry.Registrar registrar) {
        // Older registrar-based registration: it builds a plugin for the registrar's activity and
        // wires the listeners and the call handler in one step.
        channel = new MethodChannel(registrar.messenger(), channelName);
        UtilsPlugin plugin = new UtilsPlugin(registrar.activity());
        registrar.addActivityResultListener(plugin);
        registrar.addRequestPermissionsResultListener(plugin);
        channel.setMethodCallHandler(plugin);
    }

    private void startScan() {
        // The scanned value returns through onActivityResult under REQUEST_SCAN and is read from
        // the SCAN_NUM extra.
        activity.startActivityForResult(new Intent(activity, CaptureActivity.class), REQUEST_SCAN);
    }
}
