package com.alipay.security;

import android.app.Activity;

import com.lanbero.gamesdk.common.AppSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class HookDetectorTest {

    @Test
    public void theContextIsReadOnceAndNoCheckInTheChainReportsAHook() {
        Activity first = Robolectric.buildActivity(Activity.class).get();
        AppSDK.getInstance().actContext = first;
        HookDetector detector = new HookDetector();
        AppSDK.getInstance().actContext = Robolectric.buildActivity(Activity.class).get();
        assertSame(first, detector.context);
        assertFalse(detector.detectHook());
    }
}
