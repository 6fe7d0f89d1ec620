/*
 * Runs as a JUnit test that only prints and asserts nothing, so it passes whatever the app
 * replies. The JSON given in -Dextras becomes intent extras: integers stay ints, and every other
 * value, booleans and nested objects included, is put as its string form. toJava turns the JSON in
 * -Dargs into maps, lists and plain values that a channel call can carry.
 */
package com.sq.dlyz_flutter;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;

/**
 * The start: plays the Dart side. Launches MainActivity under Robolectric with the intent extras
 * of -Dextras (a JSON object), sends -Dmethod with the arguments of -Dargs (JSON) to
 * channel.control/dlyz, and prints the reply and every call the app made to Dart.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The default "{}" adds no extras, and malformed JSON throws and fails the run.
        JSONObject extras = new JSONObject(System.getProperty("extras", "{}"));
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = extras.get(key);
            // org.json returns Integer only for whole numbers that fit an int, so {"tgid": 42}
            // gives the int 42 while 5000000000 arrives as a Long and is put as the string
            // "5000000000".
            if (value instanceof Integer) {
                intent.putExtra(key, (int) value);
            } else {
                intent.putExtra(key, String.valueOf(value));
            }
        }
        DartSide dart = DartSide.launch(intent);
        String method = System.getProperty("method", "getPlatformVersion");
        String args = System.getProperty("args", "null").trim();
        // A missing property or "null" sends null arguments; text starting with "[" becomes a list
        // and anything else is parsed as an object, so args of 5 throws a JSONException.
        Object arguments = args.equals("null") ? null : toJava(args.startsWith("[") ? new JSONArray(args) : new JSONObject(args));
        DartSide.Reply reply = dart.call(method, arguments).await();
        // A call the app never answered prints "none"; otherwise the Reply is printed through its
        // toString.
        System.out.println("reply to " + method + ": " + (reply.answered ? reply : "none"));
        for (MethodCall call : dart.received) {
            System.out.println("app called Dart: " + call.method + " " + call.arguments);
        }
    }

    private static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            JSONObject object = (JSONObject) json;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toJava(((JSONArray) json).get(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes Java null so a JSON null reaches the channel as null rather than
        // as that marker object.
        return json == JSONObject.NULL ? null : json;
    }
}
