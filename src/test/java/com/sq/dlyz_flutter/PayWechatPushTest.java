/*
 * Exercises the app's payment, mini-program, push-receipt and notification-check paths from a
 * launched MainActivity. Payments go through the zhiFu channel method or straight through
 * PaymentManager, and PayTask answers unpaid unless answerNext sets one reply. Push receipts are
 * checked by searching what was logged under the PushManager tag with logged(). For that reason
 * ShadowLog is cleared before each part whose log lines, or lack of them, are asserted.
 */
package com.sq.dlyz_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.alipay.sdk.app.PayTask;
import com.sq.dlyz_flutter.pay.PayRequest;
import com.sq.dlyz_flutter.pay.PayStatus;
import com.sq.dlyz_flutter.pay.PaymentManager;
import com.sq.dlyz_flutter.pay.PaymentType;
import com.sq.dlyz_flutter.pay.SimplePayCallback;
import com.sq.dlyz_flutter.pay.PayResult;
import com.sq.dlyz_flutter.push.SqPushHelper;
import com.vivo.push.d.b;
import com.vivo.push.restructure.a;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PayWechatPushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void payGoesToTheBillingServiceWhichAnswersUnpaid() throws Exception {
        DartSide dart = DartSide.launch();
        Map<String, Object> pay = new HashMap<>(Map.of("zhiFuType", "alizhifu", "tradeInfo", "app_id=1&biz=x", "orderId", "o1"));
        // With no answer set, PayTask returns its unpaid status, which the app reports as
        // ZHIFU_FAILED with the memo inside the error message.
        DartSide.Reply unpaid = dart.call("zhiFu", pay).await();
        assertEquals("ZHIFU_FAILED", unpaid.errorCode);
        assertTrue(unpaid.errorMessage.contains(PayTask.UNPAID_MEMO));

        // answerNext covers a single payment: resultStatus 6001 comes back as ZHIFU_CANCELLED and
        // 9000 as the value true.
        PayTask.answerNext("6001", "");
        assertEquals("ZHIFU_CANCELLED", dart.call("zhiFu", pay).await().errorCode);
        PayTask.answerNext("9000", "");
        assertEquals(true, dart.call("zhiFu", pay).await().value);

        // An empty type, an empty trade info, or a type other than "alizhifu" each give
        // ZHIFU_FAILED.
        for (String[] bad : new String[][] {{"", "t"}, {"alizhifu", ""}, {"wechat", "t"}}) {
            assertEquals("ZHIFU_FAILED", dart.call("zhiFu", Map.of("zhiFuType", bad[0], "tradeInfo", bad[1])).errorCode);
        }
        // Once the activity is finished, even the valid payment above fails.
        dart.activity.finish();
        assertEquals("ZHIFU_FAILED", dart.call("zhiFu", pay).errorCode);
    }

    @Test
    public void paymentManagerAndRequestParts() {
        DartSide dart = DartSide.launch();
        PaymentManager manager = PaymentManager.getInstance();
        // Only the ALIPAY strategy is registered; UNKNOWN has none and gives null.
        assertEquals(PaymentType.ALIPAY, manager.getStrategy(PaymentType.ALIPAY).getPaymentType());
        assertNull(manager.getStrategy(PaymentType.UNKNOWN));
        assertEquals(1, manager.getAllStrategies().size());
        assertEquals(Collections.singletonList(PaymentType.ALIPAY), manager.getSupportedPaymentTypes(app));
        // A code in different letter case is not matched and maps to UNKNOWN.
        assertEquals(PaymentType.UNKNOWN, PaymentType.fromCode("AliZhiFu"));
        assertEquals(PayStatus.CANCELLED, PayStatus.Companion.fromCode(-2));
        // -2 maps to CANCELLED, while a code with no status such as 7 gives UNKNOWN.
        assertEquals(PayStatus.UNKNOWN, PayStatus.Companion.fromCode(7));

        // getString reads a key from the JSON trade info; a missing key or text that does not
        // parse as JSON gives the default "d".
        assertEquals("x", new PayRequest("{\"k\":\"x\"}", "o", Map.of()).getString("k", "d"));
        assertEquals("d", new PayRequest("{\"k\":\"x\"}", "o", Map.of()).getString("other", "d"));
        assertEquals("d", new PayRequest("not json", "o", Map.of()).getString("k", "d"));

        // releaseAll empties the shared manager, so the ALIPAY payment below finds no strategy and
        // reports FAILED through onPayFailed before pay returns.
        manager.releaseAll();
        assertTrue(manager.getAllStrategies().isEmpty());
        List<PayResult> failed = new ArrayList<>();
        manager.pay(dart.activity, PaymentType.ALIPAY, new PayRequest("t", "o", Map.of()), new SimplePayCallback() {
            @Override
            public void onPayFailed(PayResult result) {
                failed.add(result);
            }
        });
        assertEquals(PayStatus.FAILED, failed.get(0).getStatus());
    }

    @Test
    public void miniProgramsNeedWechatAndGoThroughItsSdkOrTheScheme() {
        DartSide dart = DartSide.launch();
        Map<String, Object> viaSdk = Map.of("skip_type", 1, "app_id", "wx123", "mini_program_id", "gh_1", "mini_program_path", "pages/a");
        // Without the com.tencent.mm package installed, the SDK route fails with
        // JUMP_MINI_PROGRAM_FAILED.
        assertEquals("JUMP_MINI_PROGRAM_FAILED", dart.call("jumpToMiniProgram", viaSdk).errorCode);

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[] {new Signature("3082")};
        // Installs that package with an arbitrary signature, then clears the log so logged() sees
        // only lines from the next call.
        shadowOf(app.getPackageManager()).installPackage(wechat);
        ShadowLog.clear();
        // The jump reports true even though the SDK logs, as checked below, that the signature
        // check failed.
        assertEquals(true, dart.call("jumpToMiniProgram", viaSdk).value);
        // The SDK takes the app id and checks the installed app's signature before sending.
        assertTrue(logged("MicroMsg.SDK.WXApiImplV10", "appId = wx123"));
        assertTrue(logged("MicroMsg.SDK.WXApiImplV10", "signature check failed"));

        // skip_type 2 skips the SDK and opens scheme_url as an ACTION_VIEW from the activity.
        assertEquals(true, dart.call("jumpToMiniProgram", Map.of("skip_type", 2, "scheme_url", "weixin://dl/business/?t=abc")).value);
        Intent view = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("weixin://dl/business/?t=abc", view.getDataString());
    }

    @Test
    public void pushReceiptsGoOutForIntentsAndFeedbackCalls() {
        // A launch intent with a task id and a numeric action 60001 leads to a logged receipt
        // naming task1 and that action.
        DartSide dart = DartSide.launch(new Intent().putExtra("gttask", "task1").putExtra("gtaction", "60001"));
        assertTrue(logged("PushManager", "taskId=task1 messageId="));
        assertTrue(logged("PushManager", "actionId=60001"));

        // After the log is cleared, a non-numeric gtaction, a missing gtaction, and a feedback of
        // type "3" with no message id produce no receipt line.
        ShadowLog.clear();
        dart.controller.newIntent(new Intent().putExtra("gttask", "task2").putExtra("gtaction", "click"));
        dart.controller.newIntent(new Intent().putExtra("gttask", "task3"));
        SqPushHelper.INSTANCE.sendFeedback(app, Map.of("task_id", "task4", "type", "3"));
        assertFalse(logged("PushManager", "taskId="));

        // task5 with 60002 is logged, and the feedback of type "1" with message_id m6 is logged
        // with actionId 60001.
        dart.controller.newIntent(new Intent().putExtra("gttask", "task5").putExtra("gtaction", "60002"));
        SqPushHelper.INSTANCE.sendFeedback(app, Map.of("task_id", "task6", "type", "1", "message_id", "m6"));
        SqPushHelper.INSTANCE.sendFeedback(app, Map.of("task_id", "task7", "type", "2"));
        assertTrue(logged("PushManager", "taskId=task5"));
        assertTrue(logged("PushManager", "taskId=task6 messageId=m6 actionId=60001"));
        assertTrue(logged("PushManager", "actionId=60002"));
    }

    @Test
    public void notificationGuideReportsItsCheck() throws Exception {
        DartSide dart = DartSide.launch();
        // poll waits up to five seconds for each answer; if none comes, unboxing null to int
        // throws and the test fails.
        BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
        b.a().a(dart.activity, states::add);
        assertEquals(8107, (int) states.poll(5, TimeUnit.SECONDS));

        // With notifications disabled in the shadow manager the answer becomes 0 instead of 8107.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        b.a().a(dart.activity, states::add);
        assertEquals(0, (int) states.poll(5, TimeUnit.SECONDS));

        // The entry is set back to true in finally, so a failing assertion cannot leave it false
        // for the checks that follow.
        a.a().g().set(16384, false);
        try {
            b.a().a(dart.activity, states::add);
            assertEquals(8106, (int) states.poll(5, TimeUnit.SECONDS));
        } finally {
            a.a().g().set(16384, true);
        }

        List<Integer> tooQuick = new ArrayList<>();
        // Two calls back to back with 0 as the last argument: the first answers 0, since
        // notifications are still disabled from above, and the second adds 1002 to its plain list,
        // which is read only after the first answer has been polled.
        b.a().a(dart.activity, states::add, 0);
        b.a().a(dart.activity, tooQuick::add, 0);
        assertEquals(0, (int) states.poll(5, TimeUnit.SECONDS));
        assertEquals(Collections.singletonList(1002), tooQuick);

        dart.activity.finish();
        // After finish, the check answers 8105.
        b.a().a(dart.activity, states::add);
        assertEquals(8105, (int) states.poll(5, TimeUnit.SECONDS));
    }

    /**
     * Searches every line logged under the tag since the last ShadowLog.clear for the given
     * substring.
     */
    private static boolean logged(String tag, String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }
}
