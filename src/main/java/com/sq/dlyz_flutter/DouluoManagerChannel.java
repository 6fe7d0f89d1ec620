/*
 * Bridges a Flutter app to Android features over one method channel and one event channel. Dart
 * calls arrive in onMethodCall, which dispatches on the method name to a handler that replies once
 * through the supplied Result, often later from an SDK callback. The same object also calls into
 * Dart through the stored methodChannel for install progress, login-page button events, binding
 * results and external intent data, and each such call is skipped until registerWith has run. APK
 * installs go through a queue drained on the main looper, with at least one second between install
 * starts.
 */
package com.sq.dlyz_flutter;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.sq.auth.AuthResultCallback;
import com.sq.auth.FastLoginManager;
import com.sq.dlyz_flutter.connectivity.Connectivity;
import com.sq.dlyz_flutter.connectivity.ConnectivityBroadcastReceiver;
import com.sq.dlyz_flutter.flutterdownloader.DownloadWorker;
import com.sq.dlyz_flutter.flutterdownloader.InstallUtil;
import com.sq.dlyz_flutter.oaid.IdsBean;
import com.sq.dlyz_flutter.oaid.IdsHelper;
import com.sq.dlyz_flutter.pay.PayCallback;
import com.sq.dlyz_flutter.pay.PayRequest;
import com.sq.dlyz_flutter.pay.PayResult;
import com.sq.dlyz_flutter.pay.PaymentManager;
import com.sq.dlyz_flutter.pay.PaymentType;
import com.sq.dlyz_flutter.ui.MiniGameOption;
import com.sq.dlyz_flutter.ui.WechatMiniGameSheet;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * Shared handler object: getInstance builds it, registerWith wires its channels, and all Flutter
 * requests and outgoing events pass through this instance's fields.
 */
public class DouluoManagerChannel implements MethodChannel.MethodCallHandler {

    private static final String TAG = "DouluoManagerChannel";
    /**
     * Written once under the class lock in getInstance. It is volatile so that a thread skipping
     * the lock sees a fully built object.
     */
    private static volatile DouluoManagerChannel instance;
    private static final String CHANNEL_NAME = "channel.control/dlyz";
    private static final String EVENT_NAME = "channel.control/dlyz_status";
    /**
     * Context from the first getInstance call, used for package queries, starting activities and
     * SDK singletons. Starts from it add FLAG_ACTIVITY_NEW_TASK because it need not be an
     * Activity.
     */
    private final Context mContext;
    /**
     * Held weakly so a closed Activity can be collected, and readers check isDestroyed and
     * isFinishing before use. It stays null until setCurrentActivity runs.
     */
    private WeakReference<Activity> mWeakActivity;
    // 授权应用列表缓存
    private List<Map<String, Object>> authAppList = new ArrayList<>();

    // 安装队列相关字段
    private final Queue<InstallTask> installTaskQueue = new LinkedList<>();
    /**
     * Paths handed to the installer and not yet cleared by onInstallCallback. processInstallQueue
     * drops a queue head whose path is in this set.
     */
    private final Set<String> processingFiles = new HashSet<>();
    /**
     * Main-looper handler, so queue draining and install starts run on the UI thread one at a
     * time.
     */
    private final Handler installHandler = new Handler(Looper.getMainLooper());
    /**
     * Start time of the last install. It is 0 before any install, which makes the first computed
     * delay negative, so that delay is clamped to zero.
     */
    private long lastInstallTime = 0;
    private static final long INSTALL_INTERVAL = 1000; // 1秒间隔

    // 安装任务内部类
    private static class InstallTask {
        /**
         * A task's identity for duplicates is this path. handleInstallApk compares it to reject a
         * second request for the same file while the first is still queued.
         */
        final String filePath;
        /**
         * Creation time, used only in the execute log line.
         */
        final long timestamp;

        /**
         * There is no equals override, so installTaskQueue.remove(task) in executeInstallTask
         * matches only this exact object, not another task with the same path.
         */
        InstallTask(String filePath) {
            this.filePath = filePath;
            this.timestamp = System.currentTimeMillis();
        }
    }

    /**
     * Set by registerWith and null until then. Every outgoing Flutter call checks it and does
     * nothing while it is null.
     */
    private MethodChannel methodChannel;

    private EventChannel eventChannel;
    /**
     * Source of the network types returned by checkNetworkType. The same instance is shared with
     * the receiver that streams connectivity changes.
     */
    private Connectivity connectivity;
    private ConnectivityBroadcastReceiver connectivityBroadcastReceiver;

    /**
     * Builds the connectivity helper and its broadcast receiver up front, so registerWith can
     * attach the receiver as the event stream handler. No channel exists yet at this point.
     */
    public DouluoManagerChannel(Context context) {
        mContext = context;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivity = new Connectivity(connectivityManager);
        connectivityBroadcastReceiver  = new ConnectivityBroadcastReceiver(context,connectivity);

    }

    /**
     * Reports whether setFastLoginConfig stored a non-empty authAppList. A null list and an empty
     * list both count as none.
     */
    public boolean hasAuthApps() {
        boolean hasApps = authAppList != null && !authAppList.isEmpty();
        Log.d(TAG, "检查授权应用列表: " + (hasApps ? "有" + authAppList.size() + "个应用" : "列表为空"));
        return hasApps;
    }

    /**
     * Double-checked locking: the unlocked read skips the lock once the instance is built, and the
     * locked re-check stops two threads from both constructing. Only the first caller's context is
     * kept, and contexts passed later are ignored.
     */
    public static DouluoManagerChannel getInstance(Context context) {
        if (instance == null) {
            synchronized (DouluoManagerChannel.class) {
                if (instance == null) {
                    instance = new DouluoManagerChannel(context);
                }
            }
        }
        return instance;
    }

    /**
     * Binds both channel names on the given messenger and stores the channels on the singleton, so
     * outgoing calls only start working after this runs. Method calls are handled by the
     * singleton, while the event stream is served by this object's connectivityBroadcastReceiver.
     */
    public void registerWith(BinaryMessenger messenger, Context context) {
        MethodChannel methodChannel = new MethodChannel(messenger, CHANNEL_NAME);
        EventChannel eventChannel = new EventChannel(messenger, EVENT_NAME);
        
        DouluoManagerChannel channel = DouluoManagerChannel.getInstance(context);
        channel.methodChannel = methodChannel;
        channel.eventChannel = eventChannel;
        
        methodChannel.setMethodCallHandler(channel);
        eventChannel.setStreamHandler(connectivityBroadcastReceiver);
        
        Log.d(TAG, "DouluoManagerChannel registered successfully");
    }

    // 设置当前Activity
    public void setCurrentActivity(Activity activity) {
        // Replaces any earlier reference. Only the latest activity is used by installApk and
        // zhiFu.
        this.mWeakActivity = new WeakReference<>(activity);
    }

    /**
     * Routes each Dart method name to one handler, which must reply exactly once. A name not
     * listed gets notImplemented, so the Dart future does not hang.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // 处理方法调用
        switch (call.method) {
            case "zhiFu":
                handlerPay(call, result);
                break;
            case "bindingGame":
                handleBindingGame(call,result);
                break;
            case "getAndroidId":
                handleGetAndroid(result);
                break;
            case "doFastLogin":
                handleDoFastLogin(result);
                break;
            case "initializeFastLogin":
                handleInitializeFastLogin(result);
                break;
            case "checkFastLoginEnvironment":
                handleCheckFastLoginEnvironment(result);
                break;
            case "setFastLoginConfig":
                handleSetFastLoginConfig(call,result);
                break;
            case "getOAID":
                handleGetOAID(result);
                break;
            case "areNotificationsEnabled":
                handleAreNotificationsEnabled(result);
                break;
            case "checkGameInstalled":
                handleCheckGameInstalled(call, result);
                break;
            case "openInstalledGame":
                handleOpenInstalledGame(call, result);
                break;
            case "checkNetworkType":
                checkNetworkType(call, result);
                break;
            case "installApk":
                handleInstallApk(call, result);
                break;
            case "getPlatformVersion":
                handleGetPlatformVersion(call, result);
                break;
            case "jumpToMiniProgram":
                jumpToMiniProgram(call, result);
                break;
            case "quitShanYan":
                handleQuitShanYan(result);
                break;
            case "openUrl":
                handleOpenUrl(call, result);
                break;
            case "getLaunchIconPackage":
                getAllLaunchIconPackage(call,result);
                break;
            case "toSettingPermission":
                toSettingPermission(call,result);
                break;
            // getApkSize replies with the Content-Type string fetched for the given url.
            case "getApkSize":
                handleGetContentType(call,result);
                break;


            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * 处理获取平台版本请求
     */
    private void handleGetPlatformVersion(MethodCall call, MethodChannel.Result result) {
        try {
            // The reply is prefixed, so a RELEASE value of 13 yields "Android 13".
            String version = android.os.Build.VERSION.RELEASE;
            result.success("Android " + version);
            Log.d(TAG, "Return platform version: " + version);
        } catch (Exception e) {
            Log.e(TAG, "Failed to get platform version: " + e.getMessage());
            result.error("GET_VERSION_FAILED", "获取平台版本失败", e.getMessage());
        }
    }

    /**
     * 处理检查游戏安装状态请求
     */
    private void handleCheckGameInstalled(MethodCall call, MethodChannel.Result result) {
        try {
            String packageName = call.argument("packageName");
            // Null and empty package names are rejected with INVALID_PARAM before any package
            // lookup.
            if (packageName == null || packageName.isEmpty()) {
                result.error("INVALID_PARAM", "包名不能为空", null);
                return;
            }
            // The reply is a plain boolean. checkAppInstalled turns an unknown package into false,
            // so the catch below only sees other errors.
            boolean isInstalled = checkAppInstalled(packageName);
            result.success(isInstalled);
            Log.d(TAG, "Check if game installed: " + packageName + " - " + isInstalled);
        } catch (Exception e) {
            Log.e(TAG, "Failed to check game installation: " + e.getMessage());
            result.error("CHECK_INSTALL_FAILED", "检查安装状态失败", e.getMessage());
        }
    }

    /**
     * 处理打开已安装游戏请求
     */
    private void handleOpenInstalledGame(MethodCall call, MethodChannel.Result result) {
        try {
            String packageName = call.argument("packageName");
            if (packageName == null || packageName.isEmpty()) {
                result.error("INVALID_PARAM", "包名不能为空", null);
                return;
            }

            // 获取应用启动意图
            android.content.pm.PackageManager packageManager = mContext.getPackageManager();
            // getLaunchIntentForPackage returns null when the package is absent or has no launcher
            // activity. That case becomes LAUNCH_INTENT_NOT_FOUND below rather than an exception.
            android.content.Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);

            if (launchIntent != null) {
                // 添加启动标志
                launchIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                // The NEW_TASK flag added just before lets startActivity work from mContext, which
                // is not necessarily an Activity.
                mContext.startActivity(launchIntent);
                Log.d(TAG, "Successfully opened game: " + packageName);
                result.success(true);
            } else {
                Log.e(TAG, "No launch intent found for package: " + packageName);
                result.error("LAUNCH_INTENT_NOT_FOUND", "未找到应用启动入口", null);
            }
        } catch (android.content.ActivityNotFoundException e) {
            // Separate catches give Dart distinct error codes for a missing target and for a
            // permission refusal. Any other exception becomes OPEN_GAME_FAILED.
            Log.e(TAG, "Game not found: " + e.getMessage());
            result.error("GAME_NOT_FOUND", "游戏未安装", e.getMessage());
        } catch (SecurityException e) {
            Log.e(TAG, "Permission denied to open game: " + e.getMessage());
            result.error("PERMISSION_DENIED", "没有权限打开应用", e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Failed to open game: " + e.getMessage());
            result.error("OPEN_GAME_FAILED", "打开游戏失败", e.getMessage());
        }
    }

    /**
     * 处理安装apk请求
     */
    private void handleInstallApk(MethodCall call, MethodChannel.Result result) {
        // Validation runs in this order: null or empty path, then file existence, then a live
        // activity. Each failure replies with an error, and nothing is queued.
        String filePath = call.argument("filePath");
        if (filePath == null || filePath.isEmpty()) {
            result.error("INVALID_PARAM", "文件路径不能为空", null);
            return;
        }
        File apkFile = new File(filePath);
        if (!apkFile.exists()) {
            result.error("INVALID_PARAM", "APK文件未找到", null);
            return;
        }

        // mWeakActivity is dereferenced directly, so setCurrentActivity must have run before any
        // installApk call. The referent itself may be null once it has been collected.
        Activity activity = mWeakActivity.get();

        // The activity must be live because InstallUtil later runs against it. A closed page gets
        // INSTALL_FAILED.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            // 添加到安装队列
            synchronized (installTaskQueue) {
                // 检查是否已经在队列中
                boolean alreadyInQueue = false;
                // Scans the pending tasks linearly by path. For example, with the queue [a.apk,
                // b.apk], a new b.apk request finds a match, queues nothing and still replies
                // success.
                for (InstallTask task : installTaskQueue) {
                    if (task.filePath.equals(filePath)) {
                        alreadyInQueue = true;
                        Log.d(TAG, "Duplicate install task ignored: " + filePath);
                        break;
                    }
                }
                
                if (!alreadyInQueue) {
                    // Tasks wait in arrival order, and processInstallQueue only ever looks at the
                    // head.
                    installTaskQueue.offer(new InstallTask(filePath));
                    Log.d(TAG, "Added install task to queue: " + filePath);
                    
                    // 立即开始处理
                    if (!installTaskQueue.isEmpty()) {
                        // Called while the queue lock is held, but it only posts to the main
                        // looper. The lock is therefore released before the posted runnable takes
                        // it.
                        processInstallQueue();
                    } else {
                        Log.d(TAG, "installTaskQueue is Empty");
                    }
                }
            }
            // Success means the task was queued or ignored as a duplicate, not that it was
            // installed. The install outcome arrives later through onInstallCallback.
            result.success(null);
        } else {
            result.error("INSTALL_FAILED", "当前页面已关闭", null);
        }
    }
    
    /**
     * 处理安装队列
     */
    private void processInstallQueue() {
        // Posting rather than running inline lets this be called from any thread and while the
        // lock is held. The runnable reads the head as it is when it runs, not as it was when
        // posted.
        installHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (installTaskQueue) {
                    if (installTaskQueue.isEmpty()) {
                        return;
                    }
                    
                    // Uses peek, not poll, so the task stays queued until executeInstallTask
                    // removes it. A request for the same path during the delay is therefore still
                    // caught as a duplicate.
                    InstallTask task = installTaskQueue.peek();
                    if (task == null) {
                        return;
                    }
                    
                    // 检查是否正在处理
                    if (processingFiles.contains(task.filePath)) {
                        // 移除重复任务
                        installTaskQueue.poll();
                        // A head that is already being installed is dropped. The next head is then
                        // tried through a fresh post, so the same check repeats for it.
                        if (!installTaskQueue.isEmpty()) {
                            processInstallQueue();
                        }
                        return;
                    }
                    
                    // 计算需要延迟的时间
                    long currentTime = System.currentTimeMillis();
                    // Spaces install starts by INSTALL_INTERVAL. With the last start at 10000 and
                    // now 10300, the delay is 1000 - 300 = 700 ms; with now at 12000 it is -1000,
                    // clamped to 0, so the task runs at once.
                    long timeSinceLastInstall = currentTime - lastInstallTime;
                    long delay = INSTALL_INTERVAL - timeSinceLastInstall;
                    if (delay < 0) delay = 0;
                    
                    // 延迟执行安装
                    installHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The captured head is executed later. Several posts can capture the
                            // same head, and executeInstallTask sorts this out with its remove
                            // check.
                            executeInstallTask(task);
                        }
                    }, delay);
                }
            }
        });
    }
    
    /**
     * 执行安装任务
     */
    private void executeInstallTask(InstallTask task) {
        // Removal, marking as processing and the timestamp happen under one lock. Any locked
        // reader therefore sees the task either queued or processing, never neither.
        synchronized (installTaskQueue) {
            // 从队列中移除; a task that already left the queue was run by an earlier runner
            if (!installTaskQueue.remove(task)) return;
            // The path stays in processingFiles after a successful hand-off. Only
            // onInstallCallback with this path, or the failure branches below, remove it.
            processingFiles.add(task.filePath);
            // Set at the start, so the next task waits INSTALL_INTERVAL from this start, not from
            // the end of installation.
            lastInstallTime = System.currentTimeMillis();
        }
        
        // The activity is checked again because it may have closed during the delay. In that case
        // the task is dropped without any message to Dart.
        Activity activity = mWeakActivity.get();
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            try {
                Log.d(TAG, "Executing install task: " + task.filePath + " at time=" + task.timestamp);
                File apkFile = new File(task.filePath);
                // Dart receives onInstallTrack, carrying only the file name, before the installer
                // is launched.
                onInstallTrack(apkFile.getName());
                InstallUtil installUtil = new InstallUtil(mContext, activity);
                // Hands off to the installer. The queue does not advance here; it waits for
                // onInstallCallback to clear the path and post again.
                installUtil.installPackageWithCompatible(apkFile);
            } catch (Exception e) {
                Log.e(TAG, "Failed to execute install task: " + task.filePath, e);
                // Status -2 with an empty name and path reports the failure to Dart. Because that
                // path is empty, the callback's cleanup does not clear this task, which is why it
                // is removed explicitly below.
                onInstallCallback(-2, "", "");
                // 从处理列表中移除
                processingFiles.remove(task.filePath);
                // 继续处理下一个
                if (!installTaskQueue.isEmpty()) {
                    // This post may overlap the one made in onInstallCallback's finally block. The
                    // duplicate runner stops at executeInstallTask's remove check.
                    processInstallQueue();
                }
            }
        } else {
            // 从处理列表中移除
            processingFiles.remove(task.filePath);
            // 继续处理下一个
            if (!installTaskQueue.isEmpty()) {
                // Dropping a task for a closed page still advances the queue, so later tasks are
                // not stuck behind it.
                processInstallQueue();
            }
        }
    }

    /**
     * 调用Flutter的onInstallTrack方法
     */
    public void onInstallTrack(String fileName) {
        // One-way call to Dart with no result callback. It is skipped while methodChannel is null.
        try {
            if (methodChannel != null) {
                Map<String, Object> arguments = new HashMap<>();
                arguments.put("fileName", fileName);
                methodChannel.invokeMethod("onInstallTrack", arguments);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to send onInstallTrack event to Flutter: " + e.getMessage());
        }
    }

    /**
     * 调用Flutter的onInstallCallback方法
     */
    public void onInstallCallback(int status, String fileName, String filePath) {
        // Reports an install result to Dart and then always advances the queue: the finally block
        // clears filePath from processingFiles and posts processInstallQueue again, even if
        // sending failed. Only status and fileName reach Dart. filePath only clears the processing
        // mark, so it must match the queued path exactly to release that entry.
        try {
            if (methodChannel != null) {
                Map<String, Object> arguments = new HashMap<>();
                arguments.put("status", status);
                arguments.put("fileName", fileName);
                methodChannel.invokeMethod("onInstallCallback", arguments);

            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to send onInstallCallback event to Flutter: " + e.getMessage());
        } finally {
            processingFiles.remove(filePath);
            if (!installTaskQueue.isEmpty()) {
                processInstallQueue();
            }
        }

    }

    /**
     * 绑定游戏
     */
    private void handleBindingGame(MethodCall call, MethodChannel.Result result) {
        // Uses the same lookup and error mapping as handleOpenInstalledGame, and adds a
        // bindingParams string extra to the launch intent for the target app to read.
        try {
            String packageName = call.argument("packageName");
            if (packageName == null || packageName.isEmpty()) {
                result.error("INVALID_PARAM", "包名不能为空", null);
                return;
            }

            // 获取应用启动意图
            android.content.pm.PackageManager packageManager = mContext.getPackageManager();
            android.content.Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);

            if (launchIntent != null) {
                // Read only after a launch intent is found. A missing argument is put into the
                // intent as a null extra.
                String bindingParams = call.argument("bindingParams");
                // 添加启动标志
                launchIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.putExtra("bindingParams", bindingParams);
                mContext.startActivity(launchIntent);
                Log.d(TAG, "Successfully opened game: " + packageName);
                result.success(true);
            } else {
                Log.e(TAG, "No launch intent found for package: " + packageName);
                result.error("LAUNCH_INTENT_NOT_FOUND", "未找到应用启动入口", null);
            }
        } catch (android.content.ActivityNotFoundException e) {
            Log.e(TAG, "Game not found: " + e.getMessage());
            result.error("GAME_NOT_FOUND", "游戏未安装", e.getMessage());
        } catch (SecurityException e) {
            Log.e(TAG, "Permission denied to open game: " + e.getMessage());
            result.error("PERMISSION_DENIED", "没有权限打开应用", e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Failed to open game: " + e.getMessage());
            result.error("OPEN_GAME_FAILED", "打开游戏失败", e.getMessage());
        }
    }


    /**
     * 跳转微信小程序
     */
    private void jumpToMiniProgram(MethodCall call, MethodChannel.Result result) {

        // The WeChat package must be installed before either skip type is tried. Otherwise the
        // method replies with an error and launches nothing.
        if(checkAppInstalled("com.tencent.mm")==false){
            Log.w(TAG,"检测到手机没有安装微信，请安装微信后重试");
            result.error("JUMP_MINI_PROGRAM_FAILED", "检测到手机没有安装微信，请安装微信后重试",  null);
            return;
        }

        try {
            Integer skipType = call.argument("skip_type");
            if (skipType != null) {
                // skip_type 1 launches through the WeChat SDK using app_id, and skip_type 2 opens
                // scheme_url with ACTION_VIEW. A null or other value does nothing beyond the log and
                // the reply.
                switch (skipType) {
                    case 1:
                        String appId = call.argument("app_id");
                        // The SDK API object is built on each call with the app_id sent from Dart.
                        IWXAPI api = WXAPIFactory.createWXAPI(mContext, appId);
                        // 配置启动小程序请求
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = call.argument("mini_program_id"); // 小程序原始ID
                        req.path = call.argument("mini_program_path"); // 拉起的小程序的path
                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE; // 小程序上线版本
                        if (api != null) {
                            Log.w(TAG,"微信SDK不为空");
                            api.sendReq(req);
                        }else{
                            Log.w(TAG,"微信SDK为null");
                        }
                        break;
                    case 2:
                        // Type 2 opens the scheme URL through whatever app handles it. If no app
                        // does, startActivity throws and the catch replies with an error.
                        String schemeUrl = call.argument("scheme_url");
                        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW);
                        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(android.net.Uri.parse(schemeUrl));
                        mContext.startActivity(intent);
                        break;
                    default:
                        Log.d(TAG, "不支持该类型跳转到微信小程序：" + skipType);
                        break;
                }
            }
            // The reply is true whenever no exception was thrown, including for a null or
            // unsupported skip_type.
            result.success(true);
        } catch (Exception e) {
            Log.e(TAG, "Failed to open mini program: " + e.getMessage());
            result.error("JUMP_MINI_PROGRAM_FAILED", "跳转小程序失败", e.getMessage());
        }
    }


    /**
     * 获取网络状态
     */
    private void checkNetworkType(MethodCall call, MethodChannel.Result result) {
        // Rebuilds the helper and receiver from mContext when the field is null, before the
        // current types are read.
        if (connectivity == null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivity = new Connectivity(connectivityManager);
            connectivityBroadcastReceiver = new ConnectivityBroadcastReceiver(mContext, connectivity);
        }
        // Replies with whatever getNetworkTypes returns. There is no error reply on this path.
        result.success(connectivity.getNetworkTypes());
    }

    /**
     * 处理闪验配置设置请求
     */
    private void handleSetFastLoginConfig(MethodCall call, MethodChannel.Result result) {
        try {
            // The arguments must decode to a map. Any other shape throws and becomes
            // SET_CONFIG_FAILED through the catch, as does a null map at keySet.
            Map<String, Object> config = (Map<String, Object>) call.arguments;
            Log.d(TAG, "设置闪验配置: " + config.keySet());

            Object accessKeyObj = config.get("access_key");
            Object appKeyObj = config.get("app_key");
            Object userAgreementUrlObj = config.get("userAgreementUrl");
            Object privacyPolicyUrlObj = config.get("privacyPolicyUrl");
            Object authAppListObj = config.get("authAppList");

            // Each value is converted with toString, so a number sent from Dart becomes its
            // decimal text. Missing keys stay null.
            String accessKey = accessKeyObj != null ? accessKeyObj.toString() : null;
            String appKey = appKeyObj != null ? appKeyObj.toString() : null;
            String userAgreementUrl = userAgreementUrlObj != null ? userAgreementUrlObj.toString() : null;
            String privacyPolicyUrl = privacyPolicyUrlObj != null ? privacyPolicyUrlObj.toString() : null;
            

            // 存储授权应用列表
            if (authAppListObj instanceof List) {
                //noinspection unchecked
                this.authAppList = (List<Map<String, Object>>) authAppListObj;
                // The decoded list object is kept as is, not copied, and later feeds hasAuthApps
                // and the mini-game sheet. Any value that is not a List resets the field to an
                // empty list.
                Log.d(TAG, "设置授权应用列表，共" + this.authAppList.size() + "个应用");
            } else {
                this.authAppList = new ArrayList<>();
                Log.w(TAG, "未找到有效的授权应用列表");
            }

            FastLoginManager fastLoginManager = FastLoginManager.getInstance(mContext);
            // 设置协议地址（如果提供了自定义URL）
            if (userAgreementUrl != null && privacyPolicyUrl != null) {
                // Applied only when both URLs are non-null. A single URL on its own is ignored.
                fastLoginManager.setAgreementUrls(userAgreementUrl, privacyPolicyUrl);
                Log.d(TAG, "设置协议地址 - 用户协议: " + userAgreementUrl);
                Log.d(TAG, "设置协议地址 - 隐私政策: " + privacyPolicyUrl);
            }

            // 如果有app_key，优先设置app_key进行解密
            if (appKey != null && !appKey.isEmpty()) {
                // An empty app key is skipped. This step runs before setAccessKey in the sequence.
                fastLoginManager.setAppKey(appKey);
                Log.d(TAG, "Setting app key for decryption");
            }

            // 使用access_key设置FastLoginManager
            if (accessKey != null && !accessKey.isEmpty()) {
                Log.d(TAG, "Setting access key");
                fastLoginManager.setAccessKey(accessKey);
                // The reply only reports whether an access key was applied. The URLs, app key and
                // auth list above are stored either way, so a false reply still leaves them
                // changed.
                result.success(true);
            } else {
                Log.w(TAG, "No access key found in config");
                result.success(false);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to set fast login config: " + e.getMessage());
            result.error("SET_CONFIG_FAILED", "设置闪验配置失败", e.getMessage());
        }
    }

    /**
     * 处理检查闪验环境请求
     */
    private void handleCheckFastLoginEnvironment(MethodChannel.Result result) {
        try {
            Log.d(TAG, "Checking fast login environment");
            FastLoginManager fastLoginManager = FastLoginManager.getInstance(mContext);
            // The reply is sent later from this callback, not from this method, and carries the
            // readiness flag.
            fastLoginManager.getFastEnv(isReady -> {
                Log.d(TAG, "Fast login environment check result: " + isReady);
                result.success(isReady);
            });
        } catch (Exception e) {
            Log.e(TAG, "Failed to check fast login environment: " + e.getMessage());
            result.error("CHECK_ENV_FAILED", "检查闪验环境失败", e.getMessage());
        }
    }

    /**
     * 处理初始化闪验SDK请求
     */
    private void handleInitializeFastLogin(MethodChannel.Result result) {
        try {
            Log.d(TAG, "Initializing fast login SDK");
            FastLoginManager fastLoginManager = FastLoginManager.getInstance(mContext);
            
            // Asynchronous: success replies true, and failure replies INIT_FAILED with the SDK
            // message and its numeric code as a string detail. Exceptions thrown synchronously
            // become INIT_EXCEPTION.
            fastLoginManager.initFastAccessKey(new AuthResultCallback() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "Fast login SDK initialized successfully");
                    result.success(true);
                }

                @Override
                public void onFailure(int code, String msg) {
                    Log.e(TAG, "Failed to initialize fast login SDK: " + code + " - " + msg);
                    result.error("INIT_FAILED", msg, String.valueOf(code));
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Exception during fast login initialization: " + e.getMessage());
            result.error("INIT_EXCEPTION", "初始化异常", e.getMessage());
        }
    }

    /**
     * 处理执行闪验登录请求
     */
    private void handleDoFastLogin(MethodChannel.Result result) {
        try {
            Log.d(TAG, "Starting fast login process");
            FastLoginManager fastLoginManager = FastLoginManager.getInstance(mContext);
            
            // A one-element array so the anonymous listener can change it. It lets the first of
            // success, failure or release reply and ignores the rest, because a Flutter Result
            // accepts one reply. For example, success followed by a UI release sends only the
            // token map.
            final boolean[] responded = {false};
            
            fastLoginManager.doFastVerifyLogin(new FastLoginManager.FastLoginListener() {
                @Override
                public void onFastLoginSuccess(String token) {
                    Log.d(TAG, "Fast login successful");
                    Map<String, Object> response = new HashMap<>();
                    response.put("success", true);
                    response.put("token", token);
                    if (!responded[0]) {
                        responded[0] = true;
                        result.success(response);
                    }
                }

                @Override
                public void onFastLoginFail(Bundle errorBundle) {
                    // Missing keys fall back to UNKNOWN and "Unknown error", so the error reply
                    // always has a code.
                    String code = errorBundle.getString("CODE", "UNKNOWN");
                    String message = errorBundle.getString("MESSAGE", "Unknown error");
                    Log.e(TAG, "Fast login failed: " + code + " - " + message);
                    
                    if (!responded[0]) {
                        responded[0] = true;
                        result.error(code, message, null);
                    }
                }

                @Override
                public void onFastRelease() {
                    Log.d(TAG, "Fast login UI released");
                    if (!responded[0]) {
                        responded[0] = true;
                        // A release that comes before success or failure is treated as a user
                        // cancellation, with code CANCEL.
                        result.error("CANCEL", "User canceled", null);
                    }
                }

                @Override
                public void onVerifyAccount(boolean isNeedOpenVerify) {
                    // Only logged: this callback never replies, so the call stays open until one
                    // of the other three callbacks fires.
                    Log.d(TAG, "Verify account callback: needOpen=" + isNeedOpenVerify);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Exception during fast login: " + e.getMessage());
            result.error("FAST_LOGIN_EXCEPTION", "闪验登录异常", e.getMessage());
        }
    }

    private void handleGetAndroid(MethodChannel.Result result) {
        try {
            // ANDROID_ID from Settings.Secure, passed to Dart unchanged, null included.
            String androidId = Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            Log.d(TAG, "Return android_id: " + androidId);
            // 确保返回的是String类型
            result.success(androidId);
        } catch (Exception e) {
            Log.e(TAG, "获取安卓id异常: " + e.getMessage());
            result.error("FAILED_GEI_ANDROIDID", "获取安卓ID失败", e.getMessage());
        }
    }

    private void handleGetOAID(MethodChannel.Result result) {
        try {
            Log.d(TAG, "开始获取OAID");
            // Devices at API level M or lower are not queried. They get the same failure map as
            // every other failure path in this method.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                Log.w(TAG, "Android版本6以下，不支持OAID");
                Map<String, Object> response = new HashMap<>();
                response.put("success", false);
                response.put("oaid", null);
                response.put("aaid", null);
                response.put("vaid", null);
                // Failures are replied through success with success=false and null ids, never
                // through result.error, so Dart reads a single map shape.
                result.success(response);
                return;
            }

            IdsHelper idsHelper = new IdsHelper();
            idsHelper.getId(mContext, new IdsHelper.CallBack() {
                @Override
                public void OnOAIDValid(IdsBean idsBean) {
                    Log.d(TAG, "OAID获取成功: " + idsBean.toString());
                    Map<String, Object> response = new HashMap<>();
                    response.put("success", true);
                    response.put("oaid", idsBean.getOaid());
                    response.put("aaid", idsBean.getAaid());
                    response.put("vaid", idsBean.getVaid());
                    // On success the three ids from IdsBean are sent under fixed keys, with
                    // success=true.
                    result.success(response);
                }

                @Override
                public void OnResultCode(int resultCode, String errorMsg) {
                    Log.d(TAG, "OAID获取结果码: " + resultCode + ", 消息: " + errorMsg);
                    // For this code the callback returns without replying and leaves the reply to
                    // a later OnOAIDValid call. Every other code replies with the failure map.
                    if (resultCode == 1008614) {
                        // 异步获取结果，等待回调
                        Log.d(TAG, "OAID异步获取中，等待回调...");
                        return;
                    }

                    // 处理其他错误码
                    String errorReason = getOAIDErrorMessage(resultCode, errorMsg);
                    Log.w(TAG, "OAID获取失败: " + errorReason + ", 返回空值");
                    Map<String, Object> response = new HashMap<>();
                    response.put("success", false);
                    response.put("oaid", null);
                    response.put("aaid", null);
                    response.put("vaid", null);
                    result.success(response);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "获取OAID异常: " + e.getMessage());
            Map<String, Object> response = new HashMap<>();
            response.put("success", false);
            response.put("oaid", null);
            response.put("aaid", null);
            response.put("vaid", null);
            result.success(response);
        }
    }

    /**
     * 获取OAID错误消息
     */
    private String getOAIDErrorMessage(int resultCode, String errorMsg) {
        // Listed codes map to fixed messages, and 1008110 also appends the SDK message. Any other
        // code yields generic text containing both the code and the message.
        switch (resultCode) {
            case 1008002:
                return "反射调用出错";
            case 1008003:
                return "加载配置文件出错";
            case 1008004:
                return "设备厂商不支持OAID";
            case 1008009:
                return "设备不支持OAID";
            case 1008110:
                return "OAID获取异常: " + errorMsg;
            default:
                return "未知错误码: " + resultCode + ", 消息: " + errorMsg;
        }
    }

    private void handlerPay(MethodCall call, MethodChannel.Result result) {
        String zhiFuType = call.argument("zhiFuType");
        String tradeInfo = call.argument("tradeInfo");
        String orderId = call.argument("orderId");

        // Payment type and trade info are required and are checked before the activity. orderId is
        // optional and becomes an empty string below when absent.
        if (zhiFuType == null || zhiFuType.isEmpty()) {
            result.error("ZHIFU_FAILED", "支付类型不能为空", null);
            return;
        }

        if (tradeInfo == null || tradeInfo.isEmpty()) {
            result.error("ZHIFU_FAILED", "支付数据不能为空", null);
            return;
        }

        // Dereferenced without a null check, so setCurrentActivity must have run before any zhiFu
        // call.
        Activity activity = mWeakActivity.get();
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            Log.d(TAG, "开始执行支付: " + zhiFuType + ", 订单id: " + orderId + ", tradeInfo: " + tradeInfo);
            // 使用PaymentManager统一处理支付
            PaymentType paymentType = PaymentType.fromCode(zhiFuType);
            // Codes that PaymentType does not recognise map to UNKNOWN and are rejected before
            // PaymentManager is called.
            if (paymentType == PaymentType.UNKNOWN) {
                result.error("ZHIFU_FAILED", "不支持的支付类型", null);
                return;
            }

            // The extras map is empty, so only the trade info and order id carry data.
            PayRequest payRequest = new PayRequest(
                    tradeInfo,
                    orderId != null ? orderId : "",
                    new HashMap<>());

            // The Dart call is answered from the payment callbacks. Success replies true, failure
            // replies ZHIFU_FAILED with the code and message, and cancellation replies
            // ZHIFU_CANCELLED.
            PaymentManager.getInstance().pay(activity, paymentType, payRequest, new PayCallback() {
                @Override
                public void onPaySuccess(PayResult payResult) {
                    result.success(true);
                }

                @Override
                public void onPayFailed(PayResult payResult) {
                    String errorMessage = "支付失败: code = " + payResult.getCode() +
                            ", message = " + payResult.getMessage();
                    // The same formatted text is sent as both the error message and the details.
                    result.error("ZHIFU_FAILED", errorMessage, errorMessage);
                }

                @Override
                public void onPayCancelled(PayResult payResult) {
                    result.error("ZHIFU_CANCELLED", payResult.getMessage(), payResult.getMessage());
                }
            });
        } else {
            result.error("ZHIFU_FAILED", "当前页面已关闭", null);
        }
    }



    /**
     * 闪验登录页面关闭按钮点击回调
     */
    public void onFastLoginCloseClicked() {
        // Each login-page forwarder sends onFastLoginUIEvent with an event key, so Dart tells them
        // apart only by that string. Nothing is sent before registerWith.
        try {
            if (methodChannel != null) {
                Map<String, Object> arguments = new HashMap<>();
                arguments.put("event", "close_clicked");
                methodChannel.invokeMethod("onFastLoginUIEvent", arguments);
                Log.d(TAG, "Fast login close event sent to Flutter");
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to send close event to Flutter: " + e.getMessage());
        }
    }

    /**
     * 闪验登录页面返回按钮点击回调
     */
    public void onFastLoginBackClicked() {
        try {
            if (methodChannel != null) {
                Map<String, Object> arguments = new HashMap<>();
                arguments.put("event", "back_clicked");
                methodChannel.invokeMethod("onFastLoginUIEvent", arguments);
                Log.d(TAG, "Fast login back event sent to Flutter");
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to send back event to Flutter: " + e.getMessage());
        }
    }

    /**
     * 忘记密码按钮点击回调
     */
    public void onFastLoginForgetPasswordClicked() {
        try {
            if (methodChannel != null) {
                Map<String, Object> arguments = new HashMap<>();
                arguments.put("event", "forget_password_clicked");
                methodChannel.invokeMethod("onFastLoginUIEvent", arguments);
                Log.d(TAG, "Fast login forget password event sent to Flutter");
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to send forget password event to Flutter: " + e.getMessage());
        }
    }

    /**
     * 微信登录按钮点击回调
     */
    public void onFastLoginWeChatClicked() {
        try {

            // 获取当前Activity
            Activity currentActivity = ActivityStackManager.getInstance().getTopActivity();
            if (currentActivity == null || currentActivity.isFinishing()
                    || currentActivity.isDestroyed()) {
                Log.e(TAG, "Activity is null or finishing, cannot show wechat dialog");
                return;
            }

            // 将authAppList转换为MiniGameOption列表并显示微信小游戏底部弹窗
            List<MiniGameOption> gameOptions = createGameOptionsFromAuthAppList();

            // The selection callback forwards the chosen option to Dart through
            // handleGameSelection.
            WechatMiniGameSheet.show(currentActivity, gameOptions, option -> {
                Log.d(TAG, "User selected game: " + option.getTitle());
                // 处理游戏选择
                handleGameSelection(option);
            });
            Log.d(TAG, "Wechat mini game sheet shown");
        } catch (Exception e) {
            Log.e(TAG, "Failed to show wechat dialog: " + e.getMessage());
        }
    }

    /**
     * 将authAppList转换为MiniGameOption列表
     */
    private List<MiniGameOption> createGameOptionsFromAuthAppList() {
        // Converts each map by key: name to title, icon, wechat_minigram_id to the mini program
        // id, and tgid. A missing name, id or tgid becomes an empty string and a missing icon
        // stays null, so {name: A, tgid: 7} gives title A, icon null, an empty id and tgid 7.
        List<MiniGameOption> gameOptions = new ArrayList<>();
        
        if (authAppList == null || authAppList.isEmpty()) {
            return gameOptions;
        }
        
        for (Map<String, Object> app : authAppList) {
            String title = app.get("name") != null ? app.get("name").toString() : "";
            String icon = app.get("icon") != null ? app.get("icon").toString() : null;
            String miniProgramId = app.get("wechat_minigram_id") != null ? app.get("wechat_minigram_id").toString() : "";
            String tgid = app.get("tgid") != null ? app.get("tgid").toString() : "";
            
            MiniGameOption option = new MiniGameOption(title, icon, miniProgramId, tgid);
            gameOptions.add(option);
            
            Log.d(TAG, "添加授权应用: " + title + ", tgid: " + tgid);
        }
        
        return gameOptions;
    }

    /**
     * 处理微信小游戏选择
     */
    private void handleGameSelection(MiniGameOption option) {
        try {
            Log.d(TAG, "Handling game selection for: " + option.getTitle());
            Log.d(TAG, "Mini Program ID: " + option.getMiniProgramId());
            Log.d(TAG, "TGID: " + option.getTgid());

            // 通知Flutter层
            if (methodChannel != null) {
                // The wechat_game_selected event carries the title, mini program id and tgid. The
                // icon is not sent.
                Map<String, Object> arguments = new HashMap<>();
                arguments.put("event", "wechat_game_selected");
                arguments.put("game_title", option.getTitle());
                arguments.put("mini_program_id", option.getMiniProgramId());
                arguments.put("tgid", option.getTgid());
                methodChannel.invokeMethod("onFastLoginUIEvent", arguments);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to handle game selection: " + e.getMessage());
        }
    }

    /**
     * 账号密码登录按钮点击回调
     */
    public void onFastLoginAccountLoginClicked() {
        try {
            // The login page is closed before Dart is notified. The close happens even when
            // methodChannel is null.
            FastLoginManager.getInstance(mContext).quitLoginPage();
            if (methodChannel != null) {
                Map<String, Object> arguments = new HashMap<>();
                arguments.put("event", "account_login_clicked");
                methodChannel.invokeMethod("onFastLoginUIEvent", arguments);
                Log.d(TAG, "Fast login account login event sent to Flutter");
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to send account login event to Flutter: " + e.getMessage());
        }
    }

    /**
     * 其他手机号登录按钮点击回调
     */
    public void onFastLoginOtherPhoneClicked() {
        try {
            // Same order as the account-login forwarder: the page closes first, then Dart is
            // notified.
            FastLoginManager.getInstance(mContext).quitLoginPage();
            if (methodChannel != null) {
                Map<String, Object> arguments = new HashMap<>();
                arguments.put("event", "other_phone_clicked");
                methodChannel.invokeMethod("onFastLoginUIEvent", arguments);
                Log.d(TAG, "Fast login other phone event sent to Flutter");
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to send other phone event to Flutter: " + e.getMessage());
        }
    }

    /**
     * 调用Flutter层的checkAuthAppStatusIfNeeded方法
     * Flutter返回true时关闭闪验页面
     */
    public void checkAuthAppStatusIfNeeded() {
        try {
            if (methodChannel != null) {
                Log.d(TAG, "调用Flutter的checkAuthAppStatusIfNeeded方法");
                // Asks Dart and acts on the answer asynchronously. Only a Boolean true closes the
                // login page; false, other types, errors and notImplemented are just logged.
                methodChannel.invokeMethod("checkAuthAppStatusIfNeeded", null, new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        Log.d(TAG, "Flutter checkAuthAppStatusIfNeeded调用成功: " + result);
                        
                        if (result instanceof Boolean && ((Boolean) result)) {
                            closeFastLoginActivity();
                        }
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        Log.e(TAG, "Flutter checkAuthAppStatusIfNeeded调用失败: " + errorCode + " - " + errorMessage);
                    }

                    @Override
                    public void notImplemented() {
                        Log.w(TAG, "Flutter checkAuthAppStatusIfNeeded方法未实现");
                    }
                });
            } else {
                Log.w(TAG, "MethodChannel为null，无法调用Flutter方法");
            }
        } catch (Exception e) {
            Log.e(TAG, "调用Flutter checkAuthAppStatusIfNeeded方法异常: " + e.getMessage());
        }
    }

    /**
     * 关闭闪验Activity
     */
    private void closeFastLoginActivity() {
        // Uses the same quitLoginPage call as the quitShanYan handler. Exceptions are logged and
        // not passed on.
        try {
            Log.d(TAG, "正在关闭闪验Activity");
            
            // 通过FastLoginManager关闭登录页面
            FastLoginManager.getInstance(mContext).quitLoginPage();
            
            Log.d(TAG, "闪验Activity关闭完成");
        } catch (Exception e) {
            Log.e(TAG, "关闭闪验Activity异常: " + e.getMessage());
        }
    }

    /**
     * 绑定游戏成功回调
     */
    public void onBindingSuccess(String bindingRespData) {
        try {
            if (methodChannel != null) {
                Map<String, Object> arguments = new HashMap<>();
                // Null data is sent as an empty string, so Dart always receives a String.
                arguments.put("bindingRespData", bindingRespData != null ? bindingRespData : "");
                methodChannel.invokeMethod("onBindingSuccess", arguments);
                Log.d(TAG, "Binding success event sent to Flutter bindingRespData = " +bindingRespData);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to send binding success event to Flutter: " + e.getMessage());
        }
    }

    /**
     * 外部Intent传参回调
     */
    public void onExternalIntentReceived(String token, String tgid, String sdkPid, String sdkGid, String sdkRefer,
            String sdkVersion) {
        try {
            if (methodChannel != null) {
                // Null fields become empty strings. The sdkVersion parameter is sent under the key
                // sdk_sversion.
                Map<String, Object> arguments = new HashMap<>();
                arguments.put("token", token != null ? token : "");
                arguments.put("tgid", tgid != null ? tgid : "");
                arguments.put("sdk_pid", sdkPid != null ? sdkPid : "");
                arguments.put("sdk_gid", sdkGid != null ? sdkGid : "");
                arguments.put("sdk_refer", sdkRefer != null ? sdkRefer : "");
                arguments.put("sdk_sversion", sdkVersion != null ? sdkVersion : "");
                methodChannel.invokeMethod("onExternalIntentReceived", arguments);
                // The token is sent to Dart but left out of this log line.
                Log.d(TAG, "外部Intent参数已发送到Flutter - tgid: " + tgid +
                        ", sdk_pid: " + sdkPid +
                        ", sdk_gid: " + sdkGid +
                        ", sdk_refer: " + sdkRefer +
                        ", sdk_sversion: " + sdkVersion);
            }
        } catch (Exception e) {
            Log.e(TAG, "发送外部Intent参数到Flutter失败: " + e.getMessage());
        }
    }







    /**
     * 判断指定包名的应用是否已安装
     */
    private boolean checkAppInstalled(String pkgName) {
        // Null or empty names count as not installed without calling PackageManager.
        if (pkgName == null || pkgName.isEmpty()) {
            return false;
        }
        android.content.pm.PackageManager pm = mContext.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for any package it cannot see. A package
            // hidden by the platform's package visibility rules therefore also reads as not
            // installed.
            pm.getPackageInfo(pkgName, 0);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * 检查通知权限是否启用
     */
    private void handleAreNotificationsEnabled(MethodChannel.Result result) {
        try {
            boolean isEnabled = areNotificationsEnabled();
            Log.d(TAG, "Notifications enabled: " + isEnabled);
            result.success(isEnabled);
        } catch (Exception e) {
            Log.e(TAG, "Failed to check notifications enabled: " + e.getMessage());
            result.error("CHECK_NOTIFICATIONS_FAILED", "检查通知权限失败", e.getMessage());
        }
    }

    /**
     * 检查通知权限是否启用
     */
    private boolean areNotificationsEnabled() {
        // With no context there is nothing to ask, so the method returns false.
        if (mContext == null) return false;
        // NotificationManagerCompat gives the app-level notification switch consistently across
        // API levels.
        return androidx.core.app.NotificationManagerCompat.from(mContext).areNotificationsEnabled();
    }

    /**
     * 处理打开URL请求
     */
    private void handleOpenUrl(MethodCall call, MethodChannel.Result result) {
        try {
            String url = call.argument("url");
            if (url == null || url.isEmpty()) {
                result.error("INVALID_PARAM", "URL不能为空", null);
                return;
            }
            // Any scheme is accepted, because Uri.parse does not validate. A URL that no app
            // handles surfaces as ActivityNotFoundException below.
            android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url));
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            Log.d(TAG, "Successfully opened URL: " + url);
            result.success(true);
        } catch (android.content.ActivityNotFoundException e) {
            Log.e(TAG, "No browser found: " + e.getMessage());
            result.error("BROWSER_NOT_FOUND", "未找到浏览器应用", e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Failed to open URL: " + e.getMessage());
            result.error("OPEN_URL_FAILED", "打开URL失败", e.getMessage());
        }
    }




    /**
     * 获取所有启动图标应用包名
     */
    private void getAllLaunchIconPackage(MethodCall call, MethodChannel.Result result) {
        try {
            List<Map<String, String>> appList = new ArrayList<>();
            android.content.Intent intent = new android.content.Intent();
            intent.setAction(android.content.Intent.ACTION_MAIN);
            intent.addCategory(android.content.Intent.CATEGORY_LAUNCHER);
            // Below API level M the query is skipped and an empty list is replied, since MATCH_ALL
            // is only defined from that level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Returns one ResolveInfo per launcher activity, so an app with two launcher
                // activities appears twice in the reply.
                List<android.content.pm.ResolveInfo> apps = mContext.getPackageManager().queryIntentActivities(intent, android.content.pm.PackageManager.MATCH_ALL);
                for (int i = 0; i < apps.size(); i++) {
                    android.content.pm.ResolveInfo app = apps.get(i);
                    String packageName = app.activityInfo.packageName;
                    String appName = app.loadLabel(mContext.getPackageManager()).toString();
                    // Each entry is a map with the keys name and package_name.
                    Map<String, String> appInfo = new HashMap<>();
                    appInfo.put("name", appName);
                    appInfo.put("package_name", packageName);
                    appList.add(appInfo);
                }
            }
            result.success(appList);
        } catch (Exception e) {
            Log.e(TAG, "Failed to getAllLaunchIconPackage: " + e.getMessage());
            result.error("GET_LAUNCHER_APPS_FAILED", "获取启动图标应用失败", e.getMessage());
        }
    }

    /**
     * 跳转到应用设置页
     */
    private void toSettingPermission(MethodCall call, MethodChannel.Result result) {
        try {
            // Opens the system app-details page for a fixed package name. The call arguments are
            // not read.
            android.content.Intent intent = new android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(android.net.Uri.fromParts("package", "com.sqsy.sddsj", null));
            mContext.startActivity(intent);
            result.success(true);
        } catch (Exception e) {
            Log.e(TAG, "Failed to getAllLaunchIconPackage: " + e.getMessage());
            result.error("GET_LAUNCHER_APPS_FAILED", "获取启动图标应用失败", e.getMessage());
        }
    }

    private void handleGetContentType(MethodCall call, MethodChannel.Result result) {
    try {
        String url = call.argument("url");
        Log.d(TAG, "Getting Content-Type for URL: " + url);
        // Only null is rejected here. An empty string goes on to the fetch.
        if (url == null) {
            result.error("INVALID_PARAM", "URL不能为空", null);
            return;
        }

        // 放到后台线程执行
        new Thread(() -> {
            try {
                // Runs on a new thread because Android forbids network access on the main thread.
                // The fixed header JSON, false and 5000 are passed to DownloadWorker unchanged.
                final String contentType = DownloadWorker.getContentTypeFromUrl(url, "{\"referer\":\"https://referer.example\"}", false, 5000);

                // 将结果回到主线程回复 MethodChannel.Result
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Replies are posted back to the main looper because a Flutter Result is
                        // answered on the platform thread. A null type becomes
                        // GET_CONTENT_TYPE_FAILED.
                        if (contentType != null) {
                            result.success(contentType);
                        } else {
                            result.error("GET_CONTENT_TYPE_FAILED", "获取Content-Type失败", null);
                        }
                    }
                });
            } catch (Exception e) {
                // Exceptions from the fetch are also replied on the main thread, as
                // GET_CONTENT_TYPE_EXCEPTION.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "Exception when getting Content-Type: " + e.getMessage());
                        result.error("GET_CONTENT_TYPE_EXCEPTION", "获取Content-Type时发生异常", e.getMessage());
                    }
                });
            }
        }).start();
    } catch (Exception e) {
        // Catches failures that happen before the thread starts, such as reading the argument.
        Log.e(TAG, "参数异常: " + e.getMessage());
        result.error("INVALID_PARAMETERS", "参数异常", e.getMessage());
    }
}


    /**
     * 处理退出闪验登录页面请求
     */
    private void handleQuitShanYan(MethodChannel.Result result) {
        try {
            Log.d(TAG, "Quitting ShanYan login page");
            FastLoginManager fastLoginManager = FastLoginManager.getInstance(mContext);
            fastLoginManager.quitLoginPage();

            // Replies true as soon as quitLoginPage returns. An exception from it becomes
            // QUIT_SHANYAN_FAILED instead.
            result.success(true);

            Log.d(TAG, "Successfully quit ShanYan login page");
        } catch (Exception e) {
            Log.e(TAG, "Failed to quit ShanYan login page: " + e.getMessage());
            result.error("QUIT_SHANYAN_FAILED", "退出闪验登录页面失败", e.getMessage());
        }
    }


}
