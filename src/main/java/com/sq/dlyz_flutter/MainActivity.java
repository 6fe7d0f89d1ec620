/*
 * Hosts the Flutter UI and carries intent data from Android to Dart. The channel object from
 * DouluoManagerChannel.getInstance is registered, together with the downloader plugin, on the
 * engine's binary messenger. The handlers later use that same getInstance call to push callbacks.
 * onCreate forwards only launch parameters and push feedback. onNewIntent also forwards binding
 * results and package-installer session results. Each handler reads extras, keeps only meaningful
 * cases and passes plain values to the channel. Exceptions stop there: they are logged or printed,
 * or reported as an install status of -2.
 */
package com.sq.dlyz_flutter;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Bundle;
import android.util.Log;

import com.sq.dlyz_flutter.flutterdownloader.FlutterDownloaderPlugin;
import com.sq.dlyz_flutter.push.SqPushHelper;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

public class MainActivity extends FlutterActivity {
    private static final String TAG = "MainActivity";

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);

        // 注册Flutter通道
        DouluoManagerChannel channel = DouluoManagerChannel.getInstance(this);
        // Registration comes first and the activity reference is set right after, so the channel
        // can answer Dart calls that need an Activity.
        channel.registerWith(flutterEngine.getDartExecutor().getBinaryMessenger(), this);
        channel.setCurrentActivity(this);

        // The downloader plugin shares the engine's messenger with the channel, so both are
        // reachable from the same Dart isolate.
        FlutterDownloaderPlugin.registerWith(flutterEngine.getDartExecutor().getBinaryMessenger(),this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        handleIntentParams(intent);
        // Feedback is sent for the launch intent after its parameters are forwarded, whether or
        // not any were found.
        SqPushHelper.INSTANCE.sendFeedback(this,intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntentParams(intent);
        // Binding and install results are only expected on intents delivered to an already running
        // activity, so onCreate skips these two handlers.
        handlerBindingCallback(intent);
        // 处理APK安装回调
        handlerApkInstallCallback(intent);

        SqPushHelper.INSTANCE.sendFeedback(this,intent);
    }

    /**
     * 从Intent中获取参数
     */
    private void handleIntentParams(Intent intent) {
        if (intent != null) {
            try{
                // 获取sdk参数
                String token = intent.getStringExtra("token");
                // 获取tgid参数
                String tgid = null;
                // A "tgid" extra may arrive as an int or a String, and the value is always
                // forwarded as a String or null.
                if (intent.hasExtra("tgid")) {
                    // 先尝试按int类型获取
                    try {
                        // A String-valued "tgid" does not throw here: the typed getter returns the
                        // -1 default, so the fallback below is what reads string extras. An int
                        // extra of exactly -1 is treated as absent.
                        int tgidInt = intent.getIntExtra("tgid", -1);
                        if (tgidInt != -1) {
                            tgid = String.valueOf(tgidInt);
                        }
                    } catch (Exception e1) {
                        // 如果按int获取失败，尝试按String类型获取
                        tgid = intent.getStringExtra("tgid");
                    }

                    // 如果还是获取不到，尝试按String类型获取（兜底方案）
                    if (tgid == null) {
                        tgid = intent.getStringExtra("tgid");
                    }
                }
                String sdkPid = intent.getStringExtra("sdk_pid");
                String sdkGid = intent.getStringExtra("sdk_gid");
                String sdkRefer = intent.getStringExtra("sdk_refer");
                String sdkSversion = intent.getStringExtra("sdk_sversion");

                // 只有当至少一个参数不为空时才处理
                if (token != null || tgid != null || sdkPid != null || sdkGid != null || sdkRefer != null || sdkSversion != null) {
                    // The token value is masked so it never reaches the log, while the other
                    // values are logged as they are.
                    Log.d(TAG, "收到外部Intent参数 - token: " + (token != null ? "***" : "null") + ", tgid: " + tgid +
                            ", sdk_pid: " + sdkPid + ", sdk_gid: " + sdkGid + ", sdk_refer: " + sdkRefer +
                            ", sdk_sversion: " + sdkSversion);
                    // This call is made only when at least one of the six values is present. Each
                    // missing value is passed as null.
                    DouluoManagerChannel.getInstance(this).onExternalIntentReceived(token, tgid, sdkPid, sdkGid, sdkRefer, sdkSversion);
                }

            } catch (Exception e) {
                Log.e(TAG, "处理Intent参数异常: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private void handlerBindingCallback(Intent intent) {
        try {
            if (intent != null) {
                String bindingStatus = intent.getStringExtra("bindingStatus");

                // Only the exact string "1" counts as success. Any other status, or none, produces
                // no callback.
                if (bindingStatus != null && "1".equals(bindingStatus)) {
                    //需要处理的数据
                    String bindingRespData = intent.getStringExtra("bindingRespData");
                    Log.d(TAG, "Binding success, bindingRespData = " + bindingRespData);
                    DouluoManagerChannel.getInstance(this).onBindingSuccess(bindingRespData);
                }
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
    }


    /**
     * 处理APK安装回调
     */
    private void handlerApkInstallCallback(Intent intent) {
        if (intent == null) return;

        try {
            String action = intent.getAction();
            if (action != null && action.equals("com.sq.dlyz_flutter.content.SESSION_API_PACKAGE_INSTALLED")) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // A missing EXTRA_STATUS reads as 0, which equals
                    // PackageInstaller.STATUS_SUCCESS.
                    int status = extras.getInt(PackageInstaller.EXTRA_STATUS);
                    String apkFileName = intent.getStringExtra("apkFileName");
                    String apkFilePath = intent.getStringExtra("apkFilePath");

                    // Final statuses such as success or failure codes go to Flutter with the file
                    // name and path. STATUS_PENDING_USER_ACTION means the installer still needs
                    // user confirmation.
                    if (status != PackageInstaller.STATUS_PENDING_USER_ACTION) {
                        // 回调通知flutter处理
                        DouluoManagerChannel.getInstance(this).onInstallCallback(status,apkFileName,apkFilePath);
                    } else {
                        // 继续安装流程
                        Intent confirmIntent = (Intent) extras.get(Intent.EXTRA_INTENT);
                        // When the confirmation intent is null or resolves to this app, nothing is
                        // started and Flutter gets no callback for this status.
                        if (confirmIntent != null && !targetsOwnPackage(confirmIntent)) {
                            startActivity(confirmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including a failed startActivity above, reports status -2 with empty
            // name and path.
            DouluoManagerChannel.getInstance(this).onInstallCallback(-2,"","");
        }
    }

    /**
     * 安装确认界面由系统安装器提供，不应指向本应用自身的组件
     */
    private boolean targetsOwnPackage(Intent confirmIntent) {
        // An intent that resolves to nothing gives null here, so the method returns false.
        ComponentName target = confirmIntent.resolveActivity(getPackageManager());
        return target != null && getPackageName().equals(target.getPackageName());
    }
}
