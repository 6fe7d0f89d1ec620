/*
 * Checks ProtocolWebActivity under Robolectric: which URLs its WebView loads from the launch
 * intent, how back steps through page history, and which messages on its JavaScript bridge close
 * the activity.
 */
package com.sq.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.sq.dlyz_flutter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ProtocolWebActivityTest {

    /**
     * setup takes the activity through create, start and resume, so the WebView has already been
     * asked to load when the test reads it.
     */
    private static ProtocolWebActivity open(Intent intent) {
        return Robolectric.buildActivity(ProtocolWebActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), ProtocolWebActivity.class)).setup().get();
    }

    private static ShadowWebView web(ProtocolWebActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    @Test
    public void loadsOnlyWebAddressesFromTheExtraOrTheData() {
        assertEquals("https://example.com/p?x=1", web(open(new Intent().putExtra("url", "https://example.com/p?x=1"))).getLastLoadedUrl());
        assertEquals("http://example.com/d", web(open(new Intent().setData(Uri.parse("http://example.com/d")))).getLastLoadedUrl());
        // A file URL is refused, so the WebView records no load and its last loaded URL is null.
        assertNull(web(open(new Intent().putExtra("url", "file:///data/secret"))).getLastLoadedUrl());
    }

    @Test
    public void backWalksThePageHistoryAndTheBridgeCloses() throws Exception {
        ProtocolWebActivity activity = open(new Intent().putExtra("url", "https://example.com/a"));
        ShadowWebView web = web(activity);
        // When the WebView has history, back goes back one page instead of finishing the activity.
        web.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        Object bridge = web.getJavascriptInterface("FlutterJSBridge");
        bridge.getClass().getMethod("postMessage", String.class).invoke(bridge, "{\"method\":\"other\"}");
        // The bridge's work is posted to the main looper, so the looper must be idled before
        // checking; a method other than close leaves the activity open.
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        bridge.getClass().getMethod("postMessage", String.class).invoke(bridge, "{\"method\":\"close\"}");
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
