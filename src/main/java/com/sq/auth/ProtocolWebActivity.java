/*
 * Shows one agreement or policy web page in a full-screen WebView with transparent system bars.
 * onCreate sets the window flags, inflates the layout, finds the WebView, configures it and then
 * loads the address, and each step relies on the ones before it. The address comes from the "url"
 * extra or, failing that, from the intent data, and only http or https pages are loaded. The page
 * can close the activity by posting a JSON message with method "close" to the FlutterJSBridge
 * object. Back presses go through the WebView history before closing.
 */
package com.sq.auth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.sq.dlyz_flutter.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 协议页面Activity
 * 用于显示用户协议、隐私政策、闪验运营商协议等网页内容
 */
public class ProtocolWebActivity extends Activity {
    private static final String TAG = "ProtocolWebActivity";

    /**
     * Set in initViews. setupWebView, handleIntent and the lifecycle methods all use it, so
     * initViews has to run first.
     */
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "ProtocolWebActivity onCreate");

        // 设置沉浸式状态栏
        setupImmersiveMode();

        // 设置布局
        setContentView(R.layout.activity_protocol_web);

        // 初始化视图
        initViews();

        // 设置WebView
        setupWebView();

        // 加载URL
        handleIntent();
    }

    /**
     * 初始化视图组件
     */
    private void initViews() {
        mWebView = findViewById(R.id.webview);

        // 根据运营商名称设置背景色
        String name = getIntent().getStringExtra("name");
        FrameLayout viewRoot = findViewById(R.id.view_root);
        // Only a name containing this carrier text turns the root white; any other name, or no
        // name, keeps the layout's own background.
        if (!TextUtils.isEmpty(name) && name.contains("联通")) {
            viewRoot.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * 配置WebView
     */
    @SuppressLint({"JavascriptInterface", "ObsoleteSdkInt"})
    private void setupWebView() {
        // 设置WebView背景透明
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // The layout gives the WebView a background, so getBackground() is non-null here.
        mWebView.getBackground().setAlpha(0);

        // WebView基础设置
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript must stay enabled for the FlutterJSBridge messages to arrive. DOM storage is
        // on for pages that use it, and file access is off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(false);

        // 设置WebViewClient
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "页面加载完成: " + url);
                // 确保页面背景透明
                view.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.e(TAG, "页面加载错误: " + description);
            }
        });

        // 添加JavaScript接口支持Flutter WebView SDK
        mWebView.addJavascriptInterface(new FlutterJSBridge(), "FlutterJSBridge");
    }

    /**
     * 处理Intent携带的URL
     */
    private void handleIntent() {
        // If neither source gives an address, nothing is loaded and the WebView stays blank. A
        // non-web scheme is logged and likewise left blank, and the activity is not finished.
        Intent intent = getIntent();
        if (intent != null) {
            // 尝试从extras获取URL
            String url = intent.getStringExtra("url");
            
            // 如果没有从extras获取到，尝试从data获取
            if (TextUtils.isEmpty(url) && intent.getData() != null) {
                url = intent.getData().toString();
            }
            
            if (!TextUtils.isEmpty(url)) {
                if (!isWebUrl(url)) {
                    Log.e(TAG, "不支持的协议页面地址: " + url);
                    return;
                }
                Log.d(TAG, "加载协议页面: " + url);
                mWebView.loadUrl(url);
            }
        }
    }

    /**
     * 判断是否为http/https网页地址
     */
    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme);
    }

    /**
     * 设置沉浸式模式
     */
    private void setupImmersiveMode() {
        Window window = getWindow();
        
        // 清除半透明状态栏FLAG
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        
        // 添加需要的FLAG
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        
        // 透明化系统栏
        window.setStatusBarColor(Color.TRANSPARENT);
        // Transparent bars combined with the LAYOUT_* flags below let the content draw behind both
        // the status bar and the navigation bar.
        window.setNavigationBarColor(Color.TRANSPARENT);
        
        // 设置系统栏显示样式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0 及以上，状态栏和导航栏均使用深色内容
            window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            );
        } else {
            // Android 8.0 以下
            window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR // 设置状态栏为浅色内容（黑色字体）
            );
        }
    }

    /**
     * 返回按钮处理
     */
    @Override
    public void onBackPressed() {
        // Back first steps through pages visited inside the WebView; the activity closes only when
        // there is no history left.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy runs, and mWebView must not be used
        // after this point.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Flutter JS Bridge
     * 支持Flutter WebView SDK的JavaScript接口
     */
    private class FlutterJSBridge {
        
        @JavascriptInterface
        public void postMessage(String message) {
            // Expects JSON such as {"method":"close","data":{}}. A missing method becomes "" and
            // falls to the default case, and a missing or non-object data becomes an empty object.
            // Malformed JSON is only logged.
            Log.d(TAG, "收到JS消息: " + message);
            try {
                JSONObject jsonObject = new JSONObject(message);
                String method = jsonObject.optString("method", "");
                JSONObject data = jsonObject.optJSONObject("data");
                if (data == null) {
                    data = new JSONObject();
                }
                
                // 处理不同的消息方法
                handleJSMessage(method, data);
                
            } catch (JSONException e) {
                Log.e(TAG, "解析JS消息失败: " + e.getMessage());
            }
        }
    }

    /**
     * 处理JS消息
     */
    private void handleJSMessage(String method, JSONObject data) {
        // JavascriptInterface methods are called on a WebView background thread, not the UI
        // thread, so the handling is posted to the UI thread before finish() is called.
        runOnUiThread(() -> {
            switch (method) {
                // Only "close" has an effect; any other method name is ignored.
                case "close":
                    // 关闭页面
                    finish();
                    break;
                default:
                    // 其他消息处理
                    break;
            }
        });
    }
}
