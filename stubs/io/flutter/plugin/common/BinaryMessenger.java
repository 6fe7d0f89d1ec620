// Stand-in for the Flutter engine's messenger: an in-process one. Java registers channel handlers
// on it; whoever plays the Dart side (the start example, a test) calls them through it, listens
// to event channels, and answers what Java sends with invokeMethod. As in Flutter, what Java
// sends before the Dart side handles that channel waits until it does.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> javaHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();
    private final List<Object[]> waiting = new ArrayList<>();

    void setJavaHandler(String channel, MethodChannel.MethodCallHandler handler) {
        javaHandlers.put(channel, handler);
    }

    void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        streamHandlers.put(channel, handler);
    }

    /** Java to Dart: the Dart side's handler answers; without one the call waits for it. */
    void sendToDart(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = dartHandlers.get(channel);
        if (handler == null) {
            waiting.add(new Object[] {channel, call, result});
        } else {
            handler.onMethodCall(call, result);
        }
    }

    /** Dart side: answers the calls that Java makes on this channel, those waiting first. */
    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
        for (Object[] sent : new ArrayList<>(waiting)) {
            if (channel.equals(sent[0])) {
                waiting.remove(sent);
                handler.onMethodCall((MethodCall) sent[1], (MethodChannel.Result) sent[2]);
            }
        }
    }

    /** Dart side: calls the channel's Java handler; a channel that nothing registered throws. */
    public void invokeJava(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = javaHandlers.get(channel);
        if (handler == null) {
            throw new IllegalStateException("no handler registered on " + channel);
        }
        handler.onMethodCall(new MethodCall(method, arguments), result);
    }

    /** Dart side: starts listening to an event channel. */
    public void listen(String channel, Object arguments, EventChannel.EventSink events) {
        streamHandlers.get(channel).onListen(arguments, events);
    }

    /** Dart side: stops listening to an event channel. */
    public void cancel(String channel, Object arguments) {
        streamHandlers.get(channel).onCancel(arguments);
    }
}
