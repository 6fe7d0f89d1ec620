/*
 * Drives MainActivity through a simulated Dart side (DartSide) to check APK installs, install
 * results that arrive as new intents, external launch parameters and binding results, the HTTP
 * probe behind getApkSize, and the downloader channel. Each test launches its own DartSide and
 * calls channel methods on it. It then checks the activities the app started and the calls the app
 * made back to Dart, read with received(name). apk() writes small files into the app's files
 * directory for the install calls to use. Queued installs are released by advancing the main
 * looper's clock by hand with idleFor.
 */
package com.sq.dlyz_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.os.Looper;

import com.sq.dlyz_flutter.flutterdownloader.FlutterDownloaderPlugin;
import com.sq.dlyz_flutter.flutterdownloader.InstallUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import io.flutter.plugin.common.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class InstallAndIntentTest {
    /**
     * Action carried by session-install result intents; the session test expects the status
     * receiver to start an intent with it, and the pending test builds such intents itself.
     */
    private static final String INSTALLED = "com.sq.dlyz_flutter.content.SESSION_API_PACKAGE_INSTALLED";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void installApkQueuesInstallsOneAtATime() throws Exception {
        DartSide dart = DartSide.launch();
        String first = apk("first.apk");
        String second = apk("second.apk");
        // An empty path and a path to a file that does not exist are both answered with
        // INVALID_PARAM.
        assertEquals("INVALID_PARAM", dart.call("installApk", Map.of("filePath", "")).errorCode);
        assertEquals("INVALID_PARAM", dart.call("installApk", Map.of("filePath", first + ".missing")).errorCode);

        // The first install goes out at once as an ACTION_VIEW of a content URI under the file
        // provider, typed as an APK, and Dart gets onInstallTrack and then onInstallCallback with
        // status -2.
        dart.call("installApk", Map.of("filePath", first));
        Intent install = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.sq.dlyz_flutter.fileProvider/files/first.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Map.of("fileName", "first.apk"), dart.received("onInstallTrack").get(0).arguments);
        assertEquals(Map.of("status", -2, "fileName", "first.apk"), dart.received("onInstallCallback").get(0).arguments);

        // The second install waits out the second since the first; the same path twice is queued once,
        // and paths sent back to back are each installed once, in order.
        dart.call("installApk", Map.of("filePath", second));
        dart.call("installApk", Map.of("filePath", second));
        dart.call("installApk", Map.of("filePath", apk("third.apk")));
        // Right after the three calls only the first install has been tracked; the rest wait on
        // the main looper.
        assertEquals(1, dart.received("onInstallTrack").size());
        // One second of looper time releases the second file, so the count goes from 1 to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, dart.received("onInstallTrack").size());
        // Three more seconds release the third file; the count stops at 3, so the repeated call
        // for the second file never adds a fourth track.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        List<MethodCall> tracks = dart.received("onInstallTrack");
        assertEquals(3, tracks.size());
        assertEquals(Map.of("fileName", "second.apk"), tracks.get(1).arguments);
        assertEquals(Map.of("fileName", "third.apk"), tracks.get(2).arguments);
        // Started activities come back latest first.
        assertTrue(shadowOf(dart.activity).getNextStartedActivity().getDataString().endsWith("/third.apk"));
        assertTrue(shadowOf(dart.activity).getNextStartedActivity().getDataString().endsWith("/second.apk"));
        assertNull(shadowOf(dart.activity).getNextStartedActivity());

        // With the activity finished, installing an existing file gives INSTALL_FAILED instead of
        // starting a view.
        dart.activity.finish();
        assertEquals("INSTALL_FAILED", dart.call("installApk", Map.of("filePath", first)).errorCode);
    }

    @Test
    public void sessionInstallResultsComeBackAsNewIntentsNamingTheirOwnFile() throws Exception {
        DartSide dart = DartSide.launch();
        // Each installPackage call opens a session in the shadow package installer, so two
        // sessions exist after these lines.
        new InstallUtil(dart.activity, dart.activity).installPackage(apk("alpha.apk"));
        new InstallUtil(dart.activity, dart.activity).installPackage(apk("beta.apk"));
        // The system fills the status receiver's intent in with the session's status.
        Map<Integer, PackageInstaller.Session> sessions =
                ReflectionHelpers.getField(shadowOf(app.getPackageManager().getPackageInstaller()), "sessions");
        int[] statuses = {PackageInstaller.STATUS_SUCCESS, PackageInstaller.STATUS_FAILURE_ABORTED};
        // A TreeMap orders the sessions by id so the loop runs in a fixed order; the assertions
        // below expect the alpha session to be handled first.
        for (Map.Entry<Integer, PackageInstaller.Session> session : new TreeMap<>(sessions).entrySet()) {
            IntentSender receiver = ReflectionHelpers.getField(Shadow.extract(session.getValue()), "statusReceiver");
            receiver.sendIntent(app, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS,
                    statuses[dart.received("onInstallCallback").size()]), null, null);
            // The receiver starts its intent on the application rather than the activity, so the
            // test takes it from there and hands it to the activity through newIntent.
            Intent result = shadowOf(app).getNextStartedActivity();
            assertEquals(INSTALLED, result.getAction());
            dart.controller.newIntent(result);
        }
        // Each result names the file of its own session, so alpha gets success and beta gets the
        // aborted status, not the most recently installed name.
        assertEquals(Map.of("status", PackageInstaller.STATUS_SUCCESS, "fileName", "alpha.apk"),
                dart.received("onInstallCallback").get(0).arguments);
        assertEquals(Map.of("status", PackageInstaller.STATUS_FAILURE_ABORTED, "fileName", "beta.apk"),
                dart.received("onInstallCallback").get(1).arguments);
    }

    @Test
    public void pendingInstallStartsTheSystemConfirmationOnly() {
        DartSide dart = DartSide.launch();
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // A result that is pending user action and carries a foreign intent makes the activity
        // start that intent.
        dart.controller.newIntent(new Intent(INSTALLED)
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm));
        assertEquals(confirm.getAction(), shadowOf(dart.activity).getNextStartedActivity().getAction());

        // An embedded intent that points at the app's own MainActivity is not started.
        dart.controller.newIntent(new Intent(INSTALLED)
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, new Intent(app, MainActivity.class)));
        assertNull(shadowOf(dart.activity).getNextStartedActivity());
        // Neither pending result is passed to Dart as an install callback.
        assertTrue(dart.received("onInstallCallback").isEmpty());
    }

    @Test
    public void externalParametersAndBindingResultsReachDart() {
        // tgid is given as the int 42 and reaches Dart as the string "42", and the sdk_ keys that
        // were not supplied come through as empty strings.
        DartSide dart = DartSide.launch(new Intent().putExtra("token", "t1").putExtra("tgid", 42));
        assertEquals(Map.of("token", "t1", "tgid", "42", "sdk_pid", "", "sdk_gid", "", "sdk_refer", "", "sdk_sversion", ""),
                dart.received("onExternalIntentReceived").get(0).arguments);

        // bindingStatus "0" does not fire onBindingSuccess, but tgid and sdk_pid still reach
        // onExternalIntentReceived.
        dart.controller.newIntent(new Intent().putExtra("tgid", "77").putExtra("sdk_pid", "p")
                .putExtra("bindingStatus", "0"));
        Map<?, ?> second = (Map<?, ?>) dart.received("onExternalIntentReceived").get(1).arguments;
        assertEquals("77", second.get("tgid"));
        assertEquals("p", second.get("sdk_pid"));
        assertTrue(dart.received("onBindingSuccess").isEmpty());

        // bindingStatus "1" sends only bindingRespData to onBindingSuccess, and the count check
        // below shows this intent adds no third onExternalIntentReceived.
        dart.controller.newIntent(new Intent().putExtra("bindingStatus", "1").putExtra("bindingRespData", "{\"ok\":1}"));
        assertEquals(Map.of("bindingRespData", "{\"ok\":1}"), dart.received("onBindingSuccess").get(0).arguments);
        assertEquals(2, dart.received("onExternalIntentReceived").size());
    }

    @Test
    public void apkSizeReadsTheContentTypeOverHttp() throws Exception {
        DartSide dart = DartSide.launch();
        // Port 0 lets the system pick a free local port; the real port is read back from
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String[] seen = new String[2];
        server.createContext("/game.apk", exchange -> {
            seen[0] = exchange.getRequestMethod();
            seen[1] = exchange.getRequestHeaders().getFirst("referer");
            exchange.getResponseHeaders().add("Content-Type", "application/vnd.android.package-archive");
            // A length of -1 sends the headers with no body, which is all the probe reads.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
            // The reply value is the Content-Type header itself, and the server records that the
            // request was a GET carrying the referer checked below.
            assertEquals("application/vnd.android.package-archive", dart.call("getApkSize", Map.of("url", url)).await().value);
            assertEquals("GET", seen[0]);
            assertEquals("https://referer.example", seen[1]);
        } finally {
            // Stopping the server in finally ends its thread even when an assertion above fails.
            server.stop(0);
        }

        int closedPort;
        // The socket takes a free port and is closed at once, so the request below very likely
        // finds nothing listening and fails with GET_CONTENT_TYPE_EXCEPTION.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        DartSide.Reply unreachable = dart.call("getApkSize", Map.of("url", "http://127.0.0.1:" + closedPort + "/x")).await();
        assertEquals("GET_CONTENT_TYPE_EXCEPTION", unreachable.errorCode);
        // A call with no url is answered with INVALID_PARAM and needs no await.
        assertEquals("INVALID_PARAM", dart.call("getApkSize", Map.of()).errorCode);
    }

    @Test
    public void downloaderChannelIsRegisteredAtStart() {
        DartSide dart = DartSide.launch();
        DartSide.Reply reply = new DartSide.Reply();
        // The test goes past the control channel and sends a message straight to the downloader
        // channel; the reply comes back marked not implemented, which the test takes as a handler
        // being present there.
        dart.messenger.invokeJava(FlutterDownloaderPlugin.CHANNEL_NAME, "enqueue", null, reply);
        assertTrue(reply.notImplemented);
    }

    /**
     * Writes a four-byte file, enough for the install path checks; the tests never open it as an
     * archive.
     */
    private String apk(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {'P', 'K', 3, 4});
        }
        return file.getPath();
    }
}
