package com.sq.dlyz_flutter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sq.auth.FastLoginManager;
import com.sq.dlyz_flutter.pay.PaymentManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Plays the Flutter (Dart) side for the tests and the start example: launches MainActivity under
 * Robolectric and talks to the channels that it registers.
 */
public final class DartSide {
    public static final String CHANNEL = "channel.control/dlyz";
    public static final String STATUS_CHANNEL = "channel.control/dlyz_status";

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final BinaryMessenger messenger;
    /** Every call the app made to Dart, in order. */
    public final List<MethodCall> received = new ArrayList<>();
    /** What Dart answers to a method; a method not here answers notImplemented. */
    public final Map<String, Object> answers = new HashMap<>();

    private DartSide(Intent intent) {
        // The app's singletons outlive one test in Robolectric's class loader; start each anew.
        reset(DouluoManagerChannel.class, "instance");
        reset(FastLoginManager.class, "instance");
        reset(PaymentManager.class, "INSTANCE");
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        messenger.setDartHandler(CHANNEL, (call, result) -> {
            received.add(call);
            if (answers.containsKey(call.method)) {
                result.success(answers.get(call.method));
            } else {
                result.notImplemented();
            }
        });
    }

    public static DartSide launch(Intent intent) {
        return new DartSide(intent);
    }

    public static DartSide launch() {
        return new DartSide(new Intent());
    }

    /** Calls a method on channel.control/dlyz and runs the main looper's due work. */
    public Reply call(String method, Object arguments) {
        Reply reply = new Reply();
        messenger.invokeJava(CHANNEL, method, arguments, reply);
        idle();
        return reply;
    }

    /** The calls the app made to Dart with that method. */
    public List<MethodCall> received(String method) {
        List<MethodCall> calls = new ArrayList<>();
        for (MethodCall call : received) {
            if (call.method.equals(method)) {
                calls.add(call);
            }
        }
        return calls;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void reset(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The answer to one call from Dart. */
    public static final class Reply implements MethodChannel.Result {
        public volatile boolean answered;
        public Object value;
        public String errorCode;
        public String errorMessage;
        public boolean notImplemented;

        @Override
        public void success(Object result) {
            value = result;
            answered = true;
        }

        @Override
        public void error(String code, String message, Object details) {
            errorCode = code;
            errorMessage = message;
            answered = true;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            answered = true;
        }

        /** Runs the main looper until the answer comes, for answers made on other threads. */
        public Reply await() throws InterruptedException {
            for (int i = 0; i < 1000 && !answered; i++) {
                Thread.sleep(10);
                idle();
            }
            return this;
        }

        @Override
        public String toString() {
            return notImplemented ? "notImplemented"
                    : errorCode != null ? "error " + errorCode + ": " + errorMessage : "success " + value;
        }
    }
}
