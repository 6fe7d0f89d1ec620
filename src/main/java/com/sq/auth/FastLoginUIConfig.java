/*
 * Builds the custom one-tap phone-number login page for the PhoneNumberAuthHelper SDK, plus a
 * consent dialog that supports it. configAuthPage is the entry point. It clears earlier
 * registrations, then registers an XML header layout, a bottom action bar and an "other phone"
 * button, and finally applies the AuthUIConfig from createCustomUIConfig. Clicks on the added
 * views are forwarded to the DouluoManagerChannel. The WeChat item first checks the SDK's privacy
 * checkbox; if it is unchecked, it shows a consent dialog whose agree button ticks the checkbox
 * and then makes the same WeChat call. The agreement and privacy URLs are read from the
 * FastLoginManager singleton each time they are needed.
 */
package com.sq.auth;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.sq.dlyz_flutter.ActivityStackManager;
import com.sq.dlyz_flutter.DouluoManagerChannel;
import com.sq.dlyz_flutter.R;

import java.io.InputStream;

/**
 * 一键登录页面UI配置工具类
 */
public class FastLoginUIConfig {
    private static final String TAG = "FastLoginUIConfig";

    /**
     * 创建自定义UI配置
     * @param context 上下文
     * @return AuthUIConfig 配置对象
     */
    public static AuthUIConfig createCustomUIConfig(Context context) {
        // The URLs are read again on every call, so the config reflects whatever FastLoginManager
        // holds now. The same two URLs also feed the consent dialog that initBottomActionBar
        // builds.
        FastLoginManager fastLoginManager = FastLoginManager.getInstance(context);
        String userAgreementUrl = fastLoginManager.getUserAgreementUrl();
        String privacyPolicyUrl = fastLoginManager.getPrivacyPolicyUrl();
        // The vertical positions are offsets from the top: the number field at 210, the slogan at
        // 260 and the login button at 320. All three sit above the "other phone" button, which
        // initOtherPhoneButton places 390 dp down, and the bottom bar, which is held 100 dp above
        // the screen bottom. setPrivacyState(false) starts the checkbox unchecked, and that is the
        // state queryCheckBoxIsChecked tests before the WeChat item may go on.
        return new AuthUIConfig.Builder()
                // 自定义添加协议1：用户协议
                .setAppPrivacyOne("《用户协议》", userAgreementUrl)
                // 自定义添加协议2：隐私政策
                .setAppPrivacyTwo("《隐私政策》", privacyPolicyUrl)
                // 协议基础文字颜色，协议名称颜色
                .setAppPrivacyColor(Color.GRAY, Color.parseColor("#4571FB"))
                // 协议连接符
                .setPrivacyConectTexts(new String[]{"及"})
                // 协议文本大小（dp）
                .setPrivacyTextSizeDp(12)
                // 运营商协议显示位置
                .setPrivacyOperatorIndex(2)
                // 协议勾选框默认不勾选
                .setPrivacyState(false)
                // 协议组件父布局底部距离屏幕底部的偏移值
                .setPrivacyOffsetY_B(40)
                // 状态栏背景颜色
                .setStatusBarColor(Color.TRANSPARENT)
                // 沉浸式状态栏布局
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                // 隐藏授权页默认导航栏
                .setNavHidden(true)
                // 页面背景使用图片
                .setPageBackgroundPath("wechat_mini_game_sheet_bg")
                // 隐藏logo
                .setLogoHidden(true)
                // 显示slogan
                .setSloganHidden(false)
                // Slogan字体大小
                .setSloganTextSizeDp(12)
                // Slogan距离顶部偏移值
                .setSloganOffsetY(260)
                // 号码栏距离顶部偏移值
                .setNumFieldOffsetY(210)
                // 中间手机号码字体大小
                .setNumberSizeDp(33)
                // 中间手机号码字体颜色
                .setNumberColor(Color.parseColor("#FF212121"))
                // 登录按钮高度
                .setLogBtnHeight(50)
                // 登录按钮左右两侧边距
                .setLogBtnMarginLeftAndRight(16)
                // 登录按钮字体大小
                .setLogBtnTextSizeDp(17)
                // 登录按钮文字
                .setLogBtnText("本机号码一键登录")
                // 登录按钮字体颜色
                .setLogBtnTextColor(Color.WHITE)
                // 登录按钮背景
                .setLogBtnBackgroundPath("sysq_dialog_login_btn_bg")
                // 登录按钮距离顶部偏移值
                .setLogBtnOffsetY(320)
                // 设置切换账号不可见
                .setSwitchAccHidden(true)
                // 隐私条款前缀
                .setVendorPrivacyPrefix("《")
                // 隐私条款后缀
                .setVendorPrivacySuffix("》")
                // 设置勾选框是否隐藏
                .setCheckboxHidden(false)
                // 勾选框选中时的资源图片
                .setCheckedImgDrawable(context.getResources().getDrawable(R.drawable.sysq_dialog_login_privacy_check_box))
                // 设置授权页面弹出动画
                .setAuthPageActIn("in_activity", "out_activity")
                // 设置授权页面关闭动画
                .setAuthPageActOut("in_activity", "out_activity")
                // 设置授权页面横屏、竖屏显示
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .setLogBtnToastHidden(true)
                // 协议点击跳转的Action
                .setProtocolAction(context.getPackageName() + ".protocolWeb")
                .create();
    }
    
    /**
     * dp转px
     * @param context 上下文
     * @param dpValue dp值
     * @return px值
     */
    private static int dip2px(Context context, float dpValue) {
        // applyDimension multiplies by the display density, and the cast truncates toward zero. On
        // a 2.75 density screen, 16 dp gives 44.0, which becomes 44. But 1 dp gives 2.75, which
        // becomes 2, so thin strokes and dividers round down.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dpValue,
                context.getResources().getDisplayMetrics()
        );
    }
    
    /**
     * 加载Flutter资源
     * @param context 上下文
     * @param assetName 资源名称（不包含路径前缀）
     * @return Bitmap 对象
     */
    private static Bitmap loadFlutterAssetBitmap(Context context, String assetName) {
        // Any exception, such as a missing asset or an IO error, is caught and turned into null.
        // Callers must treat null as "no icon", and createLoginItem does so by leaving the
        // ImageView empty.
        try {
            // Flutter资源在APK中的路径格式：flutter_assets/assets/images/文件名
            String assetPath = "flutter_assets/assets/images/" + assetName;
            // Flutter packs its assets under flutter_assets inside the APK assets, so
            // "login_wechat.png" is opened as flutter_assets/assets/images/login_wechat.png.
            InputStream inputStream = context.getAssets().open(assetPath);
            // decodeStream returns null, without throwing, when the bytes are not a decodable
            // image, so null can reach the caller by either path.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return bitmap;
        } catch (Exception e) {
            Log.e(TAG, "加载Flutter资源失败: " + assetName, e);
            return null;
        }
    }
    
    /**
     * 初始化底部操作栏
     * @param context 上下文
     * @param channel 插件实例
     * @param hasAuthApps 是否有授权应用列表
     * @return 底部操作栏视图
     */
    private static View initBottomActionBar(Context context, DouluoManagerChannel channel, boolean hasAuthApps, PhoneNumberAuthHelper authHelper) {
        // These are captured when the bar is built, not when an item is clicked; the WeChat
        // listener later hands them to the consent dialog.
        FastLoginManager fastLoginManager = FastLoginManager.getInstance(context);
        String userAgreementUrl = fastLoginManager.getUserAgreementUrl();
        String privacyPolicyUrl = fastLoginManager.getPrivacyPolicyUrl();
        // 创建水平布局容器
        LinearLayout bottomLayout = new LinearLayout(context);
        // The bar is added to the SDK's body RelativeLayout (see configAuthPage), so it needs
        // RelativeLayout params. It is centred horizontally and lifted 100 dp from the bottom, and
        // with WRAP_CONTENT its width follows the one or two items it holds.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.setMargins(0, 0, 0, dip2px(context, 100));
        bottomLayout.setLayoutParams(layoutParams);
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        // 创建微信登录按钮（根据hasAuthApps动态添加）
        if (hasAuthApps) {
            View wechatItem = createLoginItem(context, "微信登录", "login_wechat.png", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An unchecked SDK checkbox brings up the consent dialog instead of logging
                    // in. The dialog's agree button then ticks the box and makes the same channel
                    // call as the checked branch.
                    if (!authHelper.queryCheckBoxIsChecked()) {
                        // 尝试获取当前Activity，如果不可用则使用传入的context
                        Context dialogContext = ActivityStackManager.getInstance().getTopActivity();
                        if (dialogContext == null) {
                            dialogContext = context;
                        }
                        showUserAgreementDialog(dialogContext, userAgreementUrl, privacyPolicyUrl, channel, authHelper);
                    } else {
                        // A null channel makes the click do nothing instead of failing; the
                        // account and other-phone handlers follow the same rule.
                        if (channel != null) {
                            channel.onFastLoginWeChatClicked();
                        }
                    }
                }
            });
            bottomLayout.addView(wechatItem);
            Log.d(TAG, "已添加微信登录按钮");
        } else {
            Log.d(TAG, "授权应用列表为空，不显示微信登录按钮");
        }
        // 创建账号密码登录按钮
        View accountItem = createLoginItem(context, "账号密码登录", "login_account.png", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (channel != null) {
                    channel.onFastLoginAccountLoginClicked();
                }
            }
        });
        bottomLayout.addView(accountItem);
        return bottomLayout;
    }

    /**
     * 显示用户协议确认弹窗
     * @param context 上下文
     * @param userAgreementUrl 用户协议URL
     * @param privacyPolicyUrl 隐私政策URL
     * @param channel 插件实例
     * @param authHelper 一键登录助手
     */
    private static void showUserAgreementDialog(Context context, String userAgreementUrl, String privacyPolicyUrl, 
                                          DouluoManagerChannel channel, PhoneNumberAuthHelper authHelper) {
        // The whole dialog is built in code. A transparent full-screen RelativeLayout centres a
        // white rounded card that holds a title, the linked consent text, a divider and two
        // equal-width buttons. Because the dialog is not cancelable, only those two buttons
        // dismiss it.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        
        // 创建主容器
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(Color.WHITE);
        
        // 设置圆角背景
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        // This GradientDrawable replaces the plain white colour set just above, giving the card
        // its 16 dp rounded corners.
        background.setCornerRadius(dip2px(context, 16));
        mainLayout.setBackground(background);
        
        // 创建外层容器（透明背景）
        RelativeLayout outerLayout = new RelativeLayout(context);
        outerLayout.setBackgroundColor(Color.TRANSPARENT);
        outerLayout.setGravity(Gravity.CENTER);
        
        // 设置弹窗位置和大小
        RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(
                (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85),
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The card is 85% of the screen width, for example 0.85 × 1080 = 918 px on a 1080 px wide
        // display, and it is centred in the full-screen outer layout.
        mainParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mainLayout.setLayoutParams(mainParams);
        
        // 创建标题
        TextView titleView = new TextView(context);
        titleView.setText("服务协议及隐私保护");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setGravity(Gravity.CENTER);
        titleView.setTypeface(titleView.getTypeface(), android.graphics.Typeface.BOLD);
        
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        titleParams.setMargins(0, dip2px(context, 24), 0, dip2px(context, 20));
        titleView.setLayoutParams(titleParams);
        mainLayout.addView(titleView);
        
        // 创建内容区域
        TextView contentView = new TextView(context);
        
        // 创建可点击的文本
        SpannableString spannableString = new SpannableString("为了更好地保障你的合法权益，请你先阅读并同意《用户协议》和《隐私政策》，未注册的手机号将自动完成账号注册");
        
        // 设置《用户协议》可点击
        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Log.d(TAG, "点击用户协议");
                // 直接跳转到协议页面
                if (userAgreementUrl != null && !userAgreementUrl.isEmpty()) {
                    // 确保URL包含isAgree=true&env=dl参数
                    String finalUserAgreementUrl = userAgreementUrl;
                    // The pair is appended only when isAgree=true is missing, so a URL that
                    // already carries it is used unchanged. The new text is joined after a &
                    // separator.
                    if (!userAgreementUrl.contains("isAgree=true")) {
                        finalUserAgreementUrl = userAgreementUrl + "&isAgree=true&env=dl";
                    }
                    
                    // 使用 ProtocolWebActivity 打开协议网页
                    Intent intent = new Intent(context, ProtocolWebActivity.class);
                    intent.putExtra("url", finalUserAgreementUrl);
                    // NEW_TASK lets startActivity work when context is not an Activity, which can
                    // happen when the top-activity lookup fell back to the passed context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
            
            // This override removes the default underline and sets the link colour; the
            // ForegroundColorSpan added next to it uses the same colour.
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#6B73FF")); // 使用蓝色链接颜色
            }
        };
        // The offsets are UTF-16 indices into the literal above. Index 22 is the first 《 and the
        // end index 28 is exclusive, so 22–28 covers 《用户协议》; after 和 at 28, 29–35 covers 《隐私政策》.
        // Any edit to the text before or inside these titles must shift all four numbers.
        spannableString.setSpan(userAgreementSpan, 22, 28, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#6B73FF")), 22, 28, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        // 设置《隐私政策》可点击
        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Log.d(TAG, "点击隐私政策");
                // 直接跳转到协议页面
                if (privacyPolicyUrl != null && !privacyPolicyUrl.isEmpty()) {
                    // 确保URL包含isAgree=true&env=dl参数
                    String finalPrivacyPolicyUrl = privacyPolicyUrl;
                    // This follows the same rule as the user-agreement span: the pair is added
                    // only when isAgree=true is missing.
                    if (!privacyPolicyUrl.contains("isAgree=true")) {
                        finalPrivacyPolicyUrl = privacyPolicyUrl + "&isAgree=true&env=dl";
                    }
                    
                    // 使用 ProtocolWebActivity 打开协议网页
                    Intent intent = new Intent(context, ProtocolWebActivity.class);
                    intent.putExtra("url", finalPrivacyPolicyUrl);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
            
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#6B73FF")); // 使用蓝色链接颜色
            }
        };
        spannableString.setSpan(privacyPolicySpan, 29, 35, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#6B73FF")), 29, 35, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        contentView.setText(spannableString);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        contentView.setTextColor(Color.parseColor("#666666"));
        contentView.setLineSpacing(dip2px(context, 2), 1.6f);
        // LinkMovementMethod routes taps to the ClickableSpans; without it the titles would be
        // coloured but would not respond. The transparent highlight hides the tap flash.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setHighlightColor(Color.TRANSPARENT);
        
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        contentParams.setMargins(dip2px(context, 24), 0, dip2px(context, 24), dip2px(context, 20));
        contentView.setLayoutParams(contentParams);
        mainLayout.addView(contentView);
        
        // 创建分隔线
        View divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#EEEEEE"));
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dip2px(context, 1)
        );
        divider.setLayoutParams(dividerParams);
        mainLayout.addView(divider);
        
        // 创建按钮区域
        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        buttonLayout.setLayoutParams(buttonLayoutParams);
        
        // 不同意按钮
        Button disagreeButton = new Button(context);
        disagreeButton.setText("不同意");
        disagreeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        disagreeButton.setTextColor(Color.parseColor("#999999"));
        disagreeButton.setBackground(null);
        LinearLayout.LayoutParams disagreeParams = new LinearLayout.LayoutParams(
                0,
                dip2px(context, 54),
                1.0f
        );
        // Both buttons have width 0 and weight 1, so they split the row equally on either side of
        // the 1 dp vertical divider.
        disagreeButton.setLayoutParams(disagreeParams);
        
        // 垂直分隔线
        View verticalDivider = new View(context);
        verticalDivider.setBackgroundColor(Color.parseColor("#EEEEEE"));
        LinearLayout.LayoutParams verticalDividerParams = new LinearLayout.LayoutParams(
                dip2px(context, 1),
                dip2px(context, 54)
        );
        verticalDivider.setLayoutParams(verticalDividerParams);
        
        // 同意并继续按钮
        Button agreeButton = new Button(context);
        agreeButton.setText("同意并继续");
        agreeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        agreeButton.setTextColor(Color.parseColor("#6B73FF"));
        agreeButton.setBackground(null);
        LinearLayout.LayoutParams agreeParams = new LinearLayout.LayoutParams(
                0,
                dip2px(context, 54),
                1.0f
        );
        agreeButton.setLayoutParams(agreeParams);
        
        buttonLayout.addView(disagreeButton);
        buttonLayout.addView(verticalDivider);
        buttonLayout.addView(agreeButton);
        mainLayout.addView(buttonLayout);
        
        outerLayout.addView(mainLayout);
        
        // 设置按钮点击事件
        disagreeButton.setOnClickListener(v -> {
            // Dismissing leaves the SDK checkbox unchecked, so the next WeChat tap shows this
            // dialog again.
            dialog.dismiss();
            // 不同意，什么也不做
        });
        
        agreeButton.setOnClickListener(v -> {
            if (authHelper != null) {
                // The SDK checkbox is ticked before the channel call, so its state matches the
                // consent just given and later WeChat taps skip this dialog.
                authHelper.setProtocolChecked(true);
            }
            dialog.dismiss();
            // 自动进行微信登录
            if (channel != null) {
                channel.onFastLoginWeChatClicked();
            }
        });
        
        dialog.setContentView(outerLayout);
        
        // 设置弹窗样式
        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent window background and the MATCH_PARENT size let the outer
            // RelativeLayout cover the screen and centre the card itself, instead of using the
            // default dialog frame.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            // 弹窗窗口不获取焦点
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            );
        }
        
        dialog.show();
    }
    
    /**
     * 创建单个登录项（图片+文字垂直布局）
     * @param context 上下文
     * @param title 标题文字
     * @param iconAssetName Flutter资源文件名称
     * @param clickListener 点击监听器
     * @return 登录项视图
     */
    private static View createLoginItem(Context context, String title, String iconAssetName, View.OnClickListener clickListener) {
        // Each item is a vertical column with a 44 dp icon above a 12 sp caption. The 20 dp side
        // margins leave two items 40 dp apart. The listener is set on the whole column, so a tap
        // on either the icon or the caption triggers it.
        LinearLayout itemLayout = new LinearLayout(context);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        itemParams.setMargins(dip2px(context, 20), 0, dip2px(context, 20), 0);
        itemLayout.setLayoutParams(itemParams);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setGravity(Gravity.CENTER);
        // 创建图片
        ImageView iconImageView = new ImageView(context);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                dip2px(context, 44),
                dip2px(context, 44)
        );
        iconImageView.setLayoutParams(iconParams);
        // 加载Flutter资源
        Bitmap bitmap = loadFlutterAssetBitmap(context, iconAssetName);
        // With a null bitmap the ImageView stays empty but keeps its 44 dp box, so the caption
        // does not move.
        if (bitmap != null) {
            iconImageView.setImageBitmap(bitmap);
        }
        // 创建标题
        TextView titleTextView = new TextView(context);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        textParams.setMargins(0, dip2px(context, 6), 0, 0);
        titleTextView.setLayoutParams(textParams);
        titleTextView.setText(title);
        titleTextView.setTextColor(Color.parseColor("#666666"));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // 设置点击事件
        itemLayout.setOnClickListener(clickListener);
        // 添加到布局
        itemLayout.addView(iconImageView);
        itemLayout.addView(titleTextView);
        return itemLayout;
    }

    /**
     * 初始化其他手机号登录按钮
     * @param context 上下文
     * @param channel 插件实例
     * @return 其他手机号登录按钮视图
     */
    private static View initOtherPhoneButton(Context context,  DouluoManagerChannel channel) {
        // The button goes in the SDK body layout, 390 dp from the top, with the same 16 dp side
        // margins that createCustomUIConfig gives the SDK login button.
        TextView otherPhoneButton = new TextView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dip2px(context, 50)
        );
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.setMargins(dip2px(context, 16), dip2px(context, 390), dip2px(context, 16), 0);
        otherPhoneButton.setLayoutParams(layoutParams);
        otherPhoneButton.setText("其他手机号登录");
        otherPhoneButton.setGravity(Gravity.CENTER);
        // Unlike the sp sizes elsewhere in this class, this size is in dip, so it does not follow
        // the system font-scale setting.
        otherPhoneButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        otherPhoneButton.setTextColor(Color.parseColor("#303133"));
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.TRANSPARENT);
        gradientDrawable.setCornerRadius(dip2px(context, 5));
        // The stroke width goes through dip2px, so on fractional densities it truncates, for
        // example 2.75 becomes 2 px.
        gradientDrawable.setStroke(dip2px(context, 1), Color.parseColor("#ff303133"));
        otherPhoneButton.setBackground(gradientDrawable);
        otherPhoneButton.setOnClickListener(v -> {
            if (channel != null) {
                channel.onFastLoginOtherPhoneClicked();
            }
        });
        
        return otherPhoneButton;
    }
    
    /**
     * 配置授权页面
     * @param phoneNumberAuthHelper 一键登录助手
     * @param context 上下文
     * @param channel 插件实例
     * @param hasAuthApps 是否有授权应用列表
     */
    public static void configAuthPage(PhoneNumberAuthHelper phoneNumberAuthHelper, Context context, DouluoManagerChannel channel, boolean hasAuthApps) {
        // Any exception from the SDK calls is logged and swallowed, so registrations made before
        // the failing step stay in place.
        try {
            // 清除之前的配置
            phoneNumberAuthHelper.removeAuthRegisterXmlConfig();
            phoneNumberAuthHelper.removeAuthRegisterViewConfig();
            
            // 1. 配置XML布局视图
            phoneNumberAuthHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                    .setLayout(R.layout.layout_auth_top, new AbstractPnsViewDelegate() {
                        @Override
                        public void onViewCreated(View view) {
                        }
                    })
                    .build());
            
            // 2. 配置底部操作栏（微信登录 + 账号密码登录）
            phoneNumberAuthHelper.addAuthRegistViewConfig("bottom_actions", new AuthRegisterViewConfig.Builder()
                    .setView(initBottomActionBar(context, channel, hasAuthApps, phoneNumberAuthHelper))
                    .setRootViewId(AuthRegisterViewConfig.RootViewId.ROOT_VIEW_ID_BODY)
                    .build());
            
            // 3. 配置其他手机号登录按钮
            phoneNumberAuthHelper.addAuthRegistViewConfig("other_phone_btn", new AuthRegisterViewConfig.Builder()
                    .setView(initOtherPhoneButton(context, channel))
                    .setRootViewId(AuthRegisterViewConfig.RootViewId.ROOT_VIEW_ID_BODY)
                    .build());
            Log.d(TAG, "自定义按钮组配置成功，hasAuthApps=" + hasAuthApps);
            // 4. 设置自定义UI配置
            phoneNumberAuthHelper.setAuthUIConfig(createCustomUIConfig(context));
            
            Log.d(TAG, "闪验页面配置完成（包含轮播图）");
        } catch (Exception e) {
            Log.e(TAG, "配置一键登录UI失败", e);
        }
    }
}
