/*
 * Exercises the fast-login flow end to end through the dlyz channel. DartSide sends the config and
 * login calls, and the test drives the login page and its dialogs through PhoneNumberAuthHelper.
 * It checks replies, error codes, started Intents and the onFastLoginUIEvent calls sent back to
 * Dart. The helpers at the bottom build config maps, encrypt keys the way AESUtil decrypts them,
 * and find views by their text.
 */
package com.sq.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.sq.dlyz_flutter.DartSide;
import com.sq.dlyz_flutter.DouluoManagerChannel;
import com.sq.dlyz_flutter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import io.flutter.plugin.common.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class FastLoginTest {
    /**
     * Serves both as the plain key and, once encrypted, as the config's access_key; login tokens
     * begin with a UUID derived from it, so a token shows which key reached login.
     */
    private static final String KEY = "plain-access-key";
    private static final String USER_URL = "https://example.com/user?id=1";
    private static final String PRIVACY_URL = "https://example.com/privacy?id=2";

    /**
     * JUnit builds a new instance for each test, so every test gets a freshly launched
     * MainActivity with the app singletons reset.
     */
    private final DartSide dart = DartSide.launch();

    @Test
    public void configDecryptsTheKeyWithTheAppKeyAndLoginGivesItsToken() throws Exception {
        // "app" is padded with zeros to the 16-character AES key.
        assertEquals(true, dart.call("setFastLoginConfig", config(encrypt(KEY, "app0000000000000"), "app", null)).value);
        // Both calls succeed once a config with a usable key is in place; without one they fail,
        // as withoutKeyEveryStepFails shows.
        assertEquals(true, dart.call("initializeFastLogin", null).value);
        assertEquals(true, dart.call("checkFastLoginEnvironment", null).value);

        // The reply stays open while the page is shown and is answered when login is pressed with
        // the box ticked.
        DartSide.Reply login = dart.call("doFastLogin", null);
        PhoneNumberAuthHelper page = helper();
        assertTrue(page.isPageShown());
        page.setProtocolChecked(true);
        page.pressLogin();

        Map<?, ?> answer = (Map<?, ?>) login.value;
        assertEquals(true, answer.get("success"));
        // For example, the access_key decrypts with "app0000000000000" to KEY, and the part of the
        // token before its first dot must equal the name-based UUID of KEY.
        assertEquals(tokenPrefix(KEY), ((String) answer.get("token")).split("\\.")[0]);
        assertFalse(page.isPageShown());
    }

    @Test
    public void withoutAppKeyTheKeyIsUsedAsGiven() {
        // With no app_key there is no decryption step, so the plain KEY is the key the token is
        // built from.
        assertEquals(true, dart.call("setFastLoginConfig", config(KEY, null, null)).value);
        DartSide.Reply login = dart.call("doFastLogin", null);
        helper().setProtocolChecked(true);
        helper().pressLogin();
        assertTrue(((String) ((Map<?, ?>) login.value).get("token")).startsWith(tokenPrefix(KEY)));
    }

    @Test
    public void withoutKeyEveryStepFails() {
        // A null access_key makes the config call answer false, and each later step then fails in
        // its own way: INIT_FAILED, false, then FAILURE_CONFIG_ERROR.
        assertEquals(false, dart.call("setFastLoginConfig", config(null, "app", null)).value);
        assertEquals("INIT_FAILED", dart.call("initializeFastLogin", null).errorCode);
        assertEquals(false, dart.call("checkFastLoginEnvironment", null).value);
        assertEquals("FAILURE_CONFIG_ERROR", dart.call("doFastLogin", null).errorCode);
    }

    @Test
    public void backCancelsOnceAndQuitClosesThePage() {
        dart.call("setFastLoginConfig", config(KEY, null, null));
        DartSide.Reply login = dart.call("doFastLogin", null);
        // Back answers the pending login with the CANCEL error and hides the page; a later
        // doFastLogin shows the page again, and quitShanYan hides it and replies true.
        helper().pressBack();
        assertEquals("CANCEL", login.errorCode);
        assertFalse(helper().isPageShown());

        dart.call("doFastLogin", null);
        assertTrue(helper().isPageShown());
        assertEquals(true, dart.call("quitShanYan", null).value);
        assertFalse(helper().isPageShown());
    }

    @Test
    public void loginWithTheBoxUntickedAsksToTickIt() {
        dart.call("setFastLoginConfig", config(KEY, null, null));
        DartSide.Reply login = dart.call("doFastLogin", null);
        helper().pressLogin();
        // Pressing login with the box unticked shows this toast and leaves the login reply
        // unanswered.
        assertEquals("请勾选用户协议与隐私政策再登录", ShadowToast.getTextOfLatestToast());
        assertFalse(login.answered);
    }

    @Test
    public void bottomBarHasTheWechatItemOnlyWithAuthApps() {
        dart.call("setFastLoginConfig", config(KEY, null, null));
        dart.call("doFastLogin", null);
        // The bottom bar holds one item without authAppList and two items with it; the second
        // setFastLoginConfig in this test replaces the first.
        assertEquals(1, ((ViewGroup) helper().getRegisteredView("bottom_actions")).getChildCount());

        dart.call("setFastLoginConfig", config(KEY, null, apps()));
        dart.call("doFastLogin", null);
        assertEquals(2, ((ViewGroup) helper().getRegisteredView("bottom_actions")).getChildCount());
    }

    @Test
    public void wechatItemAsksForAgreementThenShowsTheGamesSheet() {
        dart.call("setFastLoginConfig", config(KEY, null, apps()));
        dart.call("doFastLogin", null);
        // With apps configured, the first child is the wechat item; without them, the first child
        // is the account-login item, which the later test relies on.
        View wechat = ((ViewGroup) helper().getRegisteredView("bottom_actions")).getChildAt(0);

        wechat.performClick();
        Dialog agreement = ShadowDialog.getLatestDialog();
        // Finds the agreement dialog's text view by its opening characters; its first clickable
        // span opens the user agreement and its second the privacy policy.
        TextView text = findText(agreement.getWindow().getDecorView(), "为了");
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        links[0].onClick(text);
        Intent user = shadowOf(dart.activity).getNextStartedActivity();
        links[1].onClick(text);
        Intent privacy = shadowOf(dart.activity).getNextStartedActivity();
        // Both open ProtocolWebActivity with the configured URL plus "&isAgree=true&env=dl", so
        // ".../user?id=1" becomes ".../user?id=1&isAgree=true&env=dl".
        assertEquals(ProtocolWebActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(USER_URL + "&isAgree=true&env=dl", user.getStringExtra("url"));
        assertEquals(PRIVACY_URL + "&isAgree=true&env=dl", privacy.getStringExtra("url"));

        // Declining closes the dialog, leaves the box unticked and opens nothing new, so the
        // latest dialog is still this one.
        button(agreement, "不同意").performClick();
        assertFalse(agreement.isShowing());
        assertFalse(helper().queryCheckBoxIsChecked());
        assertSame(agreement, ShadowDialog.getLatestDialog());

        wechat.performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        button(second, "同意并继续").performClick();
        // Agreeing ticks the box and opens the games sheet; idling the main looper lets that
        // queued work run before the checks.
        DartSide.idle();
        assertTrue(helper().queryCheckBoxIsChecked());
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        RecyclerView games = sheet.findViewById(R.id.rv_mini_games);
        assertEquals(2, games.getAdapter().getItemCount());
        // RecyclerView creates view holders only after measure and layout; without these calls,
        // findViewHolderForAdapterPosition would return null.
        games.measure(0, 0);
        games.layout(0, 0, 1000, 1000);
        // Rows keep the authAppList order, so position 1 is Game B.
        View second_game = games.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Game B", ((TextView) second_game.findViewById(R.id.tv_game_name)).getText());
        second_game.performClick();

        // Picking a game sends an onFastLoginUIEvent with its title, mini-program id and tgid, and
        // closes the sheet; the integer 200 arrives as the string "200".
        Map<?, ?> event = (Map<?, ?>) last("onFastLoginUIEvent").arguments;
        assertEquals("wechat_game_selected", event.get("event"));
        assertEquals("Game B", event.get("game_title"));
        assertEquals("gh_b", event.get("mini_program_id"));
        assertEquals("200", event.get("tgid"));
        assertFalse(sheet.isShowing());

        // With the box ticked the item goes straight to the sheet.
        wechat.performClick();
        // Each click builds a new sheet instead of showing the earlier one again.
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        assertTrue(ShadowDialog.getLatestDialog() != sheet);
        DartSide.idle();
    }

    @Test
    public void accountAndOtherPhoneCloseThePageAndTellDart() {
        dart.call("setFastLoginConfig", config(KEY, null, null));
        dart.call("doFastLogin", null);
        ((ViewGroup) helper().getRegisteredView("bottom_actions")).getChildAt(0).performClick();
        // Account login and the other-phone button each send their own event and close the page.
        assertEquals("account_login_clicked", ((Map<?, ?>) last("onFastLoginUIEvent").arguments).get("event"));
        assertFalse(helper().isPageShown());

        dart.call("doFastLogin", null);
        helper().getRegisteredView("other_phone_btn").performClick();
        assertEquals("other_phone_clicked", ((Map<?, ?>) last("onFastLoginUIEvent").arguments).get("event"));
        assertFalse(helper().isPageShown());
    }

    @Test
    public void authAppStatusClosesThePageOnlyWhenDartSaysTrue() {
        dart.call("setFastLoginConfig", config(KEY, null, null));
        dart.call("doFastLogin", null);
        DouluoManagerChannel channel = DouluoManagerChannel.getInstance(dart.activity);

        // The channel asks Dart through checkAuthAppStatusIfNeeded and closes the page only when
        // the answer is true; false leaves the page shown.
        dart.answers.put("checkAuthAppStatusIfNeeded", false);
        channel.checkAuthAppStatusIfNeeded();
        assertTrue(helper().isPageShown());

        dart.answers.put("checkAuthAppStatusIfNeeded", true);
        channel.checkAuthAppStatusIfNeeded();
        assertFalse(helper().isPageShown());

        // Each callback sends one onFastLoginUIEvent with its own event name, and the events
        // arrive in call order.
        channel.onFastLoginCloseClicked();
        channel.onFastLoginBackClicked();
        channel.onFastLoginForgetPasswordClicked();
        List<MethodCall> events = dart.received("onFastLoginUIEvent");
        assertEquals("close_clicked", ((Map<?, ?>) events.get(0).arguments).get("event"));
        assertEquals("back_clicked", ((Map<?, ?>) events.get(1).arguments).get("event"));
        assertEquals("forget_password_clicked", ((Map<?, ?>) events.get(2).arguments).get("event"));
    }

    private PhoneNumberAuthHelper helper() {
        // The helper comes from the FastLoginManager singleton for the test's activity, and
        // DartSide resets that singleton for each test.
        return FastLoginManager.getInstance(dart.activity).getPhoneNumberAuthHelper();
    }

    private MethodCall last(String method) {
        List<MethodCall> calls = dart.received(method);
        assertFalse(calls.isEmpty());
        return calls.get(calls.size() - 1);
    }

    /**
     * Every key is put even when its value is null, so a null access_key or authAppList reaches
     * the app as a present key with a null value.
     */
    private static Map<String, Object> config(String accessKey, String appKey, List<Map<String, Object>> apps) {
        Map<String, Object> config = new HashMap<>();
        config.put("access_key", accessKey);
        config.put("app_key", appKey);
        config.put("userAgreementUrl", USER_URL);
        config.put("privacyPolicyUrl", PRIVACY_URL);
        config.put("authAppList", apps);
        return config;
    }

    private static List<Map<String, Object>> apps() {
        List<Map<String, Object>> apps = new ArrayList<>();
        // Game A has no icon and Game B has an icon URL; tgid is an int here but comes back as a
        // string in the UI event.
        apps.add(app("Game A", "gh_a", 100, null));
        apps.add(app("Game B", "gh_b", 200, "http://127.0.0.1:9/icon.png"));
        return apps;
    }

    private static Map<String, Object> app(String name, String miniProgramId, int tgid, String icon) {
        Map<String, Object> app = new HashMap<>();
        app.put("name", name);
        app.put("wechat_minigram_id", miniProgramId);
        app.put("tgid", tgid);
        app.put("icon", icon);
        return app;
    }

    /**
     * Does the reverse of AESUtil.decryptString with the same transformation and UTF-8 key bytes,
     * producing standard Base64 that android.util.Base64.DEFAULT decodes.
     */
    private static String encrypt(String plain, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    private static String tokenPrefix(String key) {
        // nameUUIDFromBytes gives a deterministic MD5-based version-3 UUID, so the same key always
        // yields the same prefix.
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString();
    }

    private static Button button(Dialog dialog, String text) {
        // Casts the first view whose text starts with the label; a Button is a TextView, so
        // findText can return one.
        return (Button) findText(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Searches depth-first, checking each parent before its children, and returns the first
     * TextView whose text starts with start, or null when none matches.
     */
    private static TextView findText(View view, String start) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(start)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), start);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
