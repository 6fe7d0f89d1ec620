/*
 * Launches MainActivity through a simulated Dart side and checks that getPlatformVersion answers
 * "Android " plus the release string, while an unknown method gets a not-implemented reply.
 */
package com.sq.dlyz_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsAndAnswersThroughTheChannel() {
        DartSide dart = DartSide.launch();

        assertEquals("Android " + Build.VERSION.RELEASE, dart.call("getPlatformVersion", null).value);
        assertTrue(dart.call("noSuchMethod", null).notImplemented);
    }
}
