/*
 * Drives the device-related methods of the dlyz channel through DartSide against Robolectric
 * shadows. It covers the Android ID, notification state, the OAID lookup, the network type and its
 * event stream, finding, opening and binding installed games, opening URLs and settings, and
 * ActivityStackManager's top activity. Each test sets shadow state, calls the channel, and checks
 * the reply value, the error code or the Intent the activity started.
 */
package com.sq.dlyz_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.sq.auth.ProtocolWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.EventChannel;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * Not installed until installedGamesAreFoundOpenedAndBound installs it through the shadow
     * package manager.
     */
    private static final String GAME = "com.example.game";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so MainActivity and the app singletons start fresh
     * every time.
     */
    private final DartSide dart = DartSide.launch();

    @Test
    public void androidIdAndNotifications() {
        // The value written into Settings.Secure comes back unchanged, so the method reads
        // ANDROID_ID from there.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", dart.call("getAndroidId", null).value);

        // Robolectric reports notifications as enabled by default; turning them off in the shadow
        // NotificationManager changes the reply to false.
        assertEquals(true, dart.call("areNotificationsEnabled", null).value);
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertEquals(false, dart.call("areNotificationsEnabled", null).value);
    }

    @Test
    public void oaidComesFromTheDeviceIdServiceOnceTheAppStartReadiedIt() throws Exception {
        // The reply is a map with success and oaid, and a second call returns an equal map.
        Map<?, ?> ids = (Map<?, ?>) dart.call("getOAID", null).value;
        assertEquals(true, ids.get("success"));
        assertNotNull(ids.get("oaid"));
        assertEquals(ids, dart.call("getOAID", null).value);

        // Clearing that class's static context field by reflection makes the next lookup report
        // success false with a null oaid, so the result depends on state set up when the app
        // started.
        Field entry = Class.forName("com.bun.miitmdid.core.JLibrary").getDeclaredField("context");
        entry.setAccessible(true);
        entry.set(null, null);
        Map<?, ?> failed = (Map<?, ?>) dart.call("getOAID", null).value;
        assertEquals(false, failed.get("success"));
        assertNull(failed.get("oaid"));
    }

    @Test
    public void networkTypesAndTheirStream() {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        // Robolectric's default active network is a connected mobile one, which gives ["mobile"];
        // a connected TYPE_WIFI network then gives ["wifi"].
        assertEquals(Collections.singletonList("mobile"), dart.call("checkNetworkType", null).value);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(Collections.singletonList("wifi"), dart.call("checkNetworkType", null).value);

        List<Object> events = new ArrayList<>();
        // Listening on the status channel reaches ConnectivityBroadcastReceiver.onListen, which
        // registers the receiver.
        dart.messenger.listen(DartSide.STATUS_CHANNEL, null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                events.add(event);
            }

            @Override
            public void error(String code, String message, Object details) {
            }

            @Override
            public void endOfStream() {
            }
        });
        // With no active network, the one broadcast produces one event, the list ["none"].
        shadowOf(manager).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        DartSide.idle();
        assertEquals(Collections.singletonList(Collections.singletonList("none")), events);

        // Cancelling unregisters the receiver and clears its sink, so a further broadcast adds
        // nothing.
        dart.messenger.cancel(DartSide.STATUS_CHANNEL, null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        DartSide.idle();
        assertEquals(1, events.size());
    }

    @Test
    public void installedGamesAreFoundOpenedAndBound() {
        // An uninstalled package answers false, while an empty or absent packageName is rejected
        // with INVALID_PARAM.
        assertEquals(false, dart.call("checkGameInstalled", Map.of("packageName", GAME)).value);
        assertEquals("INVALID_PARAM", dart.call("checkGameInstalled", Map.of("packageName", "")).errorCode);
        assertEquals("INVALID_PARAM", dart.call("openInstalledGame", Map.of()).errorCode);
        assertEquals("INVALID_PARAM", dart.call("bindingGame", Map.of("packageName", "")).errorCode);

        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = GAME;
        // Installed but without a launcher activity, the game counts as installed yet cannot be
        // opened or bound, and both calls report LAUNCH_INTENT_NOT_FOUND.
        packages.installPackage(info);
        assertEquals(true, dart.call("checkGameInstalled", Map.of("packageName", GAME)).value);
        assertEquals("LAUNCH_INTENT_NOT_FOUND", dart.call("openInstalledGame", Map.of("packageName", GAME)).errorCode);
        assertEquals("LAUNCH_INTENT_NOT_FOUND", dart.call("bindingGame", Map.of("packageName", GAME)).errorCode);

        // An activity with a MAIN/LAUNCHER filter gives the package a launch intent, so opening
        // the game starts that component.
        ComponentName launcher = new ComponentName(GAME, GAME + ".Main");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
        assertEquals(true, dart.call("openInstalledGame", Map.of("packageName", GAME)).value);
        assertEquals(launcher, shadowOf(dart.activity).getNextStartedActivity().getComponent());
        // Binding starts the same launch activity and passes bindingParams through as a string
        // extra.
        assertEquals(true, dart.call("bindingGame", Map.of("packageName", GAME, "bindingParams", "p=1")).value);
        assertEquals("p=1", shadowOf(dart.activity).getNextStartedActivity().getStringExtra("bindingParams"));

        // Each entry is a map with package_name; containsAll lets the list hold other launcher
        // apps besides the game and this app.
        List<?> launchers = (List<?>) dart.call("getLaunchIconPackage", null).value;
        List<Object> names = new ArrayList<>();
        for (Object entry : launchers) {
            names.add(((Map<?, ?>) entry).get("package_name"));
        }
        assertTrue(names.containsAll(Arrays.asList(GAME, app.getPackageName())));
    }

    @Test
    public void urlsAndSettingsScreenAreOpened() {
        // A valid URL opens with ACTION_VIEW and the URL as its data, while an empty one gives
        // INVALID_PARAM.
        assertEquals("INVALID_PARAM", dart.call("openUrl", Map.of("url", "")).errorCode);
        assertEquals(true, dart.call("openUrl", Map.of("url", "https://example.com/a")).value);
        Intent view = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/a", view.getDataString());

        // The settings call starts the application-details screen.
        assertEquals(true, dart.call("toSettingPermission", null).value);
        Intent settings = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }

    @Test
    public void topActivityFollowsActivitiesAsTheyStartAndFinish() {
        assertSame(dart.activity, ActivityStackManager.getInstance().getTopActivity());
        // Creating another activity puts it on top; its destroy, not its pause or stop, makes
        // MainActivity the top activity again.
        ActivityController<ProtocolWebActivity> web = Robolectric.buildActivity(ProtocolWebActivity.class).setup();
        assertSame(web.get(), ActivityStackManager.getInstance().getTopActivity());
        web.pause().stop().destroy();
        assertSame(dart.activity, ActivityStackManager.getInstance().getTopActivity());
    }
}
