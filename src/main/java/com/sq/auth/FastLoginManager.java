/*
 * Drives phone-number one-tap login on top of PhoneNumberAuthHelper and reports results through
 * FastLoginListener. Callers set appKey first, then the encrypted access key, which setAccessKey
 * decrypts with a 16-character key derived from appKey. doFastVerifyLogin runs oneKeyLogin, where
 * fastInit builds the helper, token listener, page UI and click handler before fastLogin requests
 * a token. A token success ends in verifyFastToken, which hands the token over and closes the
 * page, while failures become a CODE/MESSAGE Bundle for onFastLoginFail. All state lives on one
 * process-wide singleton.
 */
package com.sq.auth;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.sq.dlyz_flutter.DouluoManagerChannel;

import org.json.JSONObject;

/**
 * 快速登录管理类
 */
public class FastLoginManager {

    private static final String TAG = "FastLogin";
    /**
     * Double-checked singleton, declared volatile so a fully constructed instance is visible to
     * other threads before the unlocked null check skips the lock.
     */
    private static volatile FastLoginManager instance;
    /**
     * Context from the first getInstance call; contexts passed to later calls are ignored. It is
     * used for the SDK helper, the token request, the UI configuration and toasts.
     */
    private final Context mContext;
    /**
     * Null until fastInit runs. oneKeyLogin rebuilds it on every login, while getFastEnv builds it
     * only if it is still null.
     */
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;
    /**
     * Replaced on each doFastVerifyLogin call, so every success, failure and release callback goes
     * to the most recent listener.
     */
    private FastLoginListener fastLoginListener;
    /**
     * Holds the decrypted key. It holds the raw encrypted text when appKey is missing or
     * decryption fails, and null when the input was empty.
     */
    private String accessKey;
    /**
     * setAccessKey sets this to true even when decoding produced null.
     */
    private boolean requestedAccessKey = false;
    private String appKey;
    private String userAgreementUrl;
    private String privacyPolicyUrl;

    private FastLoginManager(Context context) {
        this.mContext = context;
    }

    public static FastLoginManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FastLoginManager.class) {
                if (instance == null) {
                    instance = new FastLoginManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 获取PhoneNumberAuthHelper实例
     * 用于外部设置授权监听器等操作
     */
    public PhoneNumberAuthHelper getPhoneNumberAuthHelper() {
        // Returns null until fastInit has run.
        return mPhoneNumberAuthHelper;
    }

    /**
     * 设置appKey用于解密access key
     * @param appKey 解密密钥
     */
    public void setAppKey(String appKey) {
        // Must be set before setAccessKey, because decoding reads it at that moment; changing it
        // afterwards does not decrypt the key again.
        this.appKey = appKey;
    }

    /**
     * 设置协议地址
     * @param userAgreementUrl 用户协议地址
     * @param privacyPolicyUrl 隐私政策地址
     */
    public void setAgreementUrls(String userAgreementUrl, String privacyPolicyUrl) {
        this.userAgreementUrl = userAgreementUrl;
        this.privacyPolicyUrl = privacyPolicyUrl;
        Log.d(TAG, "设置协议地址完成");
    }

    /**
     * 获取用户协议地址
     * @return 用户协议地址
     */
    public String getUserAgreementUrl() {
        return userAgreementUrl;
    }

    /**
     * 获取隐私政策地址
     * @return 隐私政策地址
     */
    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    /**
     * 设置access key并解密
     * @param encryptedAccessKey 加密的access key
     */
    public void setAccessKey(String encryptedAccessKey) {
        // 解密access key
        this.accessKey = decodeAccessKey(encryptedAccessKey);
        this.requestedAccessKey = true;
        // Logs only whether a key is present, not its value.
        Log.d(TAG, "Access key set and decrypted: " + (this.accessKey != null ? "***" : "null"));

        // 如果已经初始化了PhoneNumberAuthHelper，立即设置access key
        if (mPhoneNumberAuthHelper != null) {
            // Without this call, a helper built earlier would keep the previous key until the next
            // fastInit.
            mPhoneNumberAuthHelper.setAuthSDKInfo(this.accessKey);
            Log.d(TAG, "Updated existing PhoneNumberAuthHelper with new access key");
        }
    }

    /**
     * 解密access key
     * @param encryptedAccessKey 加密的access key
     * @return 解密后的access key
     */
    private String decodeAccessKey(String encryptedAccessKey) {
        // Empty input gives null, which later makes doFastVerifyLogin and getFastEnv fail at their
        // key checks.
        if (TextUtils.isEmpty(encryptedAccessKey)) {
            Log.e(TAG, "加密的access key为空");
            return null;
        }

        // 检查appKey是否已设置
        if (TextUtils.isEmpty(appKey)) {
            Log.e(TAG, "解密密钥(appKey)未设置，无法解密access key");
            // Without appKey, the encrypted text itself is stored and later handed to the SDK as
            // the key.
            return encryptedAccessKey; // 返回原始key
        }

        // 处理解密密钥：如果不足16位，用"0"补充
        String decodeKey = appKey;
        Log.i(TAG, "encryptedAccessKey长度 " + encryptedAccessKey.length());
        int keyLength = decodeKey.length();
        // Normalizes the key to exactly 16 characters. For example, appKey "abc" becomes "abc"
        // followed by thirteen "0"s. A 20-character appKey keeps its first 16 characters, and a
        // 16-character one goes through the else branch unchanged.
        if (keyLength < 16) {
            StringBuilder keyBuilder = new StringBuilder(decodeKey);
            int paddingCount = 16 - keyLength;
            for (int i = 0; i < paddingCount; i++) {
                keyBuilder.append("0");
            }
            decodeKey = keyBuilder.toString();
        } else {
            // 如果超过16位，只取前16位
            decodeKey = decodeKey.substring(0, 16);
        }

        Log.d(TAG, "解密密钥长度: " + decodeKey.length());

        // A null or empty result from decryptString counts as failure and falls back to the
        // encrypted input.
        String decryptedKey = AESUtil.decryptString(encryptedAccessKey, decodeKey);
        if (TextUtils.isEmpty(decryptedKey)) {
            Log.e(TAG, "Access key解密失败，使用原始key");
            return encryptedAccessKey; // 解密失败时返回原始key
        }

        Log.d(TAG, "Access key解密成功");
        return decryptedKey;
    }

    /**
     * 执行闪验登录
     *
     * @param fastLoginListener 登录监听器
     */
    public void doFastVerifyLogin(FastLoginListener fastLoginListener) {
        // Stored before the checks so that even the early failure below reaches this listener.
        this.fastLoginListener = fastLoginListener;

        // 检查是否有access key
        if (accessKey == null || accessKey.isEmpty()) {
            Log.e(TAG, "Access key未设置，无法执行闪验登录");
            // Reported with FAILURE_CONFIG_ERROR but a literal message rather than the MESSAGE
            // constant.
            disableFastLogin(FastLoginConstants.Code.FAILURE_CONFIG_ERROR, "Access key未设置");
            return;
        }

        // 检查是否已初始化配置
        if (!requestedAccessKey()) {
            // 初始化闪验配置 - 使用真实的access key
            Log.d(TAG, "开始执行闪验登录，access key已配置");
            try {
                // 设置requestedAccessKey为true，表示已配置access key
                requestedAccessKey = true;
                oneKeyLogin();
            } catch (Exception e) {
                Log.e(TAG, "闪验配置异常", e);
                disableFastLogin(FastLoginConstants.Code.FAILURE_CONFIG_ERROR, FastLoginConstants.MESSAGE.FAILURE_CONFIG_ERROR);
            }
        } else {
            // 直接执行登录
            oneKeyLogin();
        }
    }

    /**
     * 初始化闪验配置
     *
     * @param callback 初始化回调
     */
    public void initFastAccessKey(AuthResultCallback callback) {
        // 如果已经配置了access key，直接返回成功
        if (accessKey != null && !accessKey.isEmpty() && requestedAccessKey()) {
            Log.d(TAG, "Access key已配置，跳过初始化");
            callback.onSuccess();
            return;
        }

        // 使用真实的access key
        if (accessKey != null && !accessKey.isEmpty()) {
            Log.d(TAG, "使用真实access key初始化闪验配置");
            // If callback.onSuccess itself throws, the catch reports onFailure to the same
            // callback, so that callback can receive both calls.
            try {
                requestedAccessKey = true;
                callback.onSuccess();
            } catch (Exception e) {
                Log.e(TAG, "闪验配置异常", e);
                callback.onFailure(0, "闪验配置异常");
            }
        } else {
            Log.e(TAG, "Access key未设置，初始化失败");
            // Both failure paths report code 0, and every path calls back before this method
            // returns.
            callback.onFailure(0, "Access key未设置");
        }
    }

    /**
     * 禁用闪验登录
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    private void disableFastLogin(String code, String msg) {
        Log.w(TAG, "禁用闪验登录, code=" + code + ", msg=" + msg);
        // Packs the code and message under BundleKey.CODE and BundleKey.MESSAGE for
        // onFastLoginFail.
        Bundle bundle = new Bundle();
        bundle.putString(FastLoginConstants.BundleKey.CODE, code);
        bundle.putString(FastLoginConstants.BundleKey.MESSAGE, msg);
        disableFastLogin(bundle);
    }

    /**
     * 禁用闪验登录
     *
     * @param extras 额外参数
     */
    private void disableFastLogin(Bundle extras) {
        // With no listener registered, the failure is only logged and then dropped.
        if (this.fastLoginListener != null) {
            Log.w(TAG, "回调闪验失败");
            this.fastLoginListener.onFastLoginFail(extras);
        }
    }

    /**
     * 一键登录授权页面
     */
    public void oneKeyLogin() {
        // Any exception from setup or from the token request is reported as FAILURE_NOT_SUPPORT.
        // Token results themselves arrive later through the listener built in fastInit.
        try {
            // 初始化
            this.fastInit();
            // 拉起授权页面
            this.fastLogin();
        } catch (Exception e) {
            e.printStackTrace();
            this.disableFastLogin(FastLoginConstants.Code.FAILURE_NOT_SUPPORT, FastLoginConstants.MESSAGE.FAILURE_NOT_SUPPORT);
        }
    }

    /**
     * 检查是否已请求access key
     *
     * @return 是否已请求access key
     */
    public boolean requestedAccessKey() {
        return this.requestedAccessKey;
    }

    /**
     * 初始化闪验
     */
    private void fastInit() {
        Log.d(TAG, "初始化闪验");
        // 初始化PhoneNumberAuthHelper
        TokenResultListener tokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                Log.i(TAG, "唤起授权页成功: " + s);
                try {
                    TokenRet obj = TokenRet.fromJson(s);
                    // Code 600001 is only logged. Code 600000 carries the token, hides the loading
                    // indicator and continues to verifyFastToken. Any other code is ignored here.
                    if ("600001".equals(obj.getCode())) {
                        Log.i(TAG, "唤起授权页成功: " + s);
                    } else if ("600000".equals(obj.getCode())) {
                        Log.i(TAG, "获取token成功: " + s);
                        mPhoneNumberAuthHelper.hideLoginLoading();
                        verifyFastToken(obj.getToken());
                    }
                } catch (Exception e) {
                    // Any exception while parsing or dispatching the success payload is reported
                    // as FAILURE_PARSE_ALI.
                    Log.e(TAG, "解析token异常", e);
                    disableFastLogin(
                            FastLoginConstants.Code.FAILURE_PARSE_ALI,
                            FastLoginConstants.MESSAGE.FAILURE_PARSE_ALI
                    );
                }
            }

            @Override
            public void onTokenFailed(String s) {
                Log.w(TAG, "获取token失败: " + s);
                // Loading is hidden before parsing, so it clears even when the payload cannot be
                // parsed.
                mPhoneNumberAuthHelper.hideLoginLoading();
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    // Code 700000 is reported with the CANCEL constants, and 600023 forwards the
                    // SDK's own code and message; both paths release and close the page. Any other
                    // code only reports the failure and leaves the page open.
                    if ("700000".equals(tokenRet.getCode())) {
                        disableFastLogin(
                                FastLoginConstants.Code.CANCEL,
                                FastLoginConstants.MESSAGE.CANCEL
                        );
                        if (fastLoginListener != null) {
                            fastLoginListener.onFastRelease();
                        }
                        // quitLoginPage calls onFastRelease again, so on this path and the 600023
                        // path the listener receives it twice.
                        quitLoginPage();
                    } else if ("600023".equals(tokenRet.getCode())) {
                        disableFastLogin(
                                tokenRet.getCode(),
                                tokenRet.getMsg()
                        );
                        if (fastLoginListener != null) {
                            fastLoginListener.onFastRelease();
                        }
                        quitLoginPage();
                    } else {
                        disableFastLogin(tokenRet.getCode(), tokenRet.getMsg());
                    }
                } catch (Exception e) {
                    // A failure payload that cannot be parsed is reported as
                    // FAILURE_PARSE_ALI_FAILURE.
                    Log.e(TAG, "解析token异常", e);
                    disableFastLogin(
                            FastLoginConstants.Code.FAILURE_PARSE_ALI_FAILURE,
                            FastLoginConstants.MESSAGE.FAILURE_PARSE_ALI_FAILURE
                    );
                }
            }
        };

        // The callbacks above read mPhoneNumberAuthHelper when they run, not when they are
        // created, so they use the helper assigned here.
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(this.mContext, tokenResultListener);

        // 如果已经有access key，设置到PhoneNumberAuthHelper中
        if (this.accessKey != null) {
            // With a null key the helper is still kept, but no SDK info is set before fastLogin
            // runs.
            mPhoneNumberAuthHelper.setAuthSDKInfo(this.accessKey);
            Log.d(TAG, "设置解密后的access key到PhoneNumberAuthHelper");
        } else {
            Log.e(TAG, "Access key为空，无法设置到PhoneNumberAuthHelper");
        }

        mPhoneNumberAuthHelper.setAuthPageUseDayLight(false);

        // 配置授权页UI，失败时使用默认UI
        try {
            // A failure anywhere in UI setup is only logged, and the page keeps whatever
            // configuration was applied before the exception. hasAuthApps from the channel is
            // passed through to the page configuration.
            DouluoManagerChannel channel = DouluoManagerChannel.getInstance(mContext);
            boolean hasAuthApps = channel.hasAuthApps();
            FastLoginUIConfig.configAuthPage(mPhoneNumberAuthHelper, mContext, channel, hasAuthApps);
            Log.d(TAG, "37SDK标准UI配置完成，已启用Flutter回调，hasAuthApps=" + hasAuthApps);
        } catch (Exception e) {
            Log.e(TAG, "配置37SDK标准UI失败，使用默认UI", e);
        }

        // 设置UI点击监听器
        mPhoneNumberAuthHelper.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonObj) {
                Log.d(TAG, "授权页点击 code=" + code + ", data=" + jsonObj);
                handleClickBtn(code, context, jsonObj);
            }
        });
    }

    /**
     * 拉起闪验
     */
    private void fastLogin() {
        Log.d(TAG, "拉起闪验授权页");
        // Passes 5000 as the timeout argument. The outcome arrives in the TokenResultListener
        // built by fastInit, not as a return value.
        mPhoneNumberAuthHelper.getLoginToken(this.mContext, 5000);
    }



    /**
     * 获取闪验环境
     *
     * @param resultListener 结果回调
     */
    public void getFastEnv(final FastBooleanResultListener resultListener) {
        Log.i(TAG, "检查闪验环境");

        // 检查是否有access key
        if (accessKey == null || accessKey.isEmpty()) {
            // Returns false without touching the SDK when no key is set.
            Log.e(TAG, "Access key为空，无法检查闪验环境");
            resultListener.callback(false);
            return;
        }

        // 初始化闪验配置（如果尚未初始化）
        initFastAccessKey(new AuthResultCallback() {
            @Override
            public void onSuccess() {
                // 确保PhoneNumberAuthHelper已初始化
                if (mPhoneNumberAuthHelper == null) {
                    Log.e(TAG, "mPhoneNumberAuthHelper为空，初始化闪验");
                    // Building the helper here also installs the token listener, page UI and click
                    // handler; a later oneKeyLogin builds them again.
                    fastInit();
                }

                // 如果有access key，确保设置到PhoneNumberAuthHelper中
                if (accessKey != null) {
                    mPhoneNumberAuthHelper.setAuthSDKInfo(accessKey);
                    Log.d(TAG, "设置access key到PhoneNumberAuthHelper用于环境检查");
                }

                // 检查环境可用性
                boolean result = mPhoneNumberAuthHelper.checkEnvAvailable();
                Log.i(TAG, "闪验环境检测结果：" + result);
                resultListener.callback(result);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                Log.e(TAG, "闪验配置获取失败，闪验环境返回false");
                resultListener.callback(false);
            }
        });
    }

    /**
     * 处理按钮点击事件
     */
    private void handleClickBtn(String code, Context context, String obj) {
        // A null code would throw NullPointerException from the String switch. Codes other than
        // the two below are ignored.
        switch (code) {
            case "700002":
                Log.d(TAG, "点击一键登录");
                try {
                    JSONObject jsonObject = new JSONObject(obj);
                    // optBoolean gives false when the key is missing, so a payload without
                    // isChecked also shows the toast.
                    boolean isChecked = jsonObject.optBoolean("isChecked");
                    if (!isChecked) {
                        // Uses the stored singleton context, not the context passed with the
                        // click.
                        Toast.makeText(mContext, "请勾选用户协议与隐私政策再登录", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "700003":
                Log.d(TAG, "点击同意用户协议");
                break;
        }
    }

    /**
     * 验证闪验token - 仅获取token，不进行后端验证
     *
     * @param token 闪验token
     */
    public void verifyFastToken(String token) {
        Log.d(TAG, "获取到闪验token: " + token);

        // 直接返回token给Flutter端处理，不进行后端验证
        try {
            Log.i(TAG, "闪验token获取成功，传递给Flutter端处理");

            // onFastLoginSuccess receives the raw token. With no listener the token is dropped,
            // but the page is still closed.
            if (fastLoginListener != null) {
                fastLoginListener.onFastLoginSuccess(token);
                fastLoginListener.onFastRelease();
            }

            // quitLoginPage calls onFastRelease again, so after a success the listener receives it
            // twice.
            quitLoginPage();
        } catch (Exception e) {
            // Only exceptions from listener code or from closing the page reach this catch, and
            // they are reported as FAILURE_VERIFY_FAIL.
            Log.e(TAG, "传递token异常", e);
            disableFastLogin(
                    FastLoginConstants.Code.FAILURE_VERIFY_FAIL,
                    FastLoginConstants.MESSAGE.FAILURE_VERIFY_FAIL
            );
        }
    }

    /**
     * 退出登录页
     */
    public void quitLoginPage() {
        Log.w(TAG, "退出登录页");
        // Does nothing before fastInit has run. Otherwise the auth listener is cleared and the
        // release callback fires before the SDK page is closed.
        if (mPhoneNumberAuthHelper != null) {
            mPhoneNumberAuthHelper.setAuthListener(null);
            if (fastLoginListener != null) {
                fastLoginListener.onFastRelease();
            }
            mPhoneNumberAuthHelper.quitLoginPage();
        }
    }

    /**
     * 闪验登录回调接口
     */
    public interface FastLoginListener {
        /**
         * 闪验登录成功
         *
         * @param sessionInfo 会话信息
         */
        void onFastLoginSuccess(String sessionInfo);

        /**
         * 闪验登录失败
         *
         * @param extras 错误信息
         */
        void onFastLoginFail(Bundle extras);

        /**
         * 释放资源
         */
        void onFastRelease();

        /**
         * 验证账号
         *
         * @param isRegister 是否注册
         */
        void onVerifyAccount(boolean isRegister);
    }

}
