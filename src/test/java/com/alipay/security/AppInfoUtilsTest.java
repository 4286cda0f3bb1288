/*
 * Tests AppInfoUtils' component code and its digit shuffle. With no activity context the code is
 * 0. With one, the code is the app's component count plus 100 with its digits shuffled; since the
 * order is random, results are compared by their sorted digits. The shuffle drops a sign, never
 * puts a zero first, and returns the input when a reordering would not fit in an int.
 */
package com.alipay.security;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.lanbero.gamesdk.common.AppSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppInfoUtilsTest {

    /**
     * Sorts a number's decimal characters, so two numbers match when they hold the same digits in
     * any order; e.g. 1005 and 5100 both give "0015". A minus sign would sort to the front.
     */
    private static String sorted(int n) {
        char[] c = String.valueOf(n).toCharArray();
        Arrays.sort(c);
        return new String(c);
    }

    @Test
    public void theComponentCountIsLiftedToThreeDigitsAndShuffled() throws Exception {
        AppSDK.getInstance().actContext = null;
        assertEquals(0, AppInfoUtils.getComponentCode());

        // Fewer than 100 components: the count plus 100, its digits shuffled.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        AppSDK.getInstance().actContext = activity;
        PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 15);
        // Adds the activity, service, receiver and provider counts, counting a null array as zero.
        int count = info.activities.length + (info.services == null ? 0 : info.services.length)
                + (info.receivers == null ? 0 : info.receivers.length) + (info.providers == null ? 0 : info.providers.length);
        assertTrue(count < 100);
        // Repeated 20 times because each call shuffles anew. Every result must keep the digits and
        // be at least 100, so a leading zero never appears.
        for (int i = 0; i < 20; i++) {
            int code = AppInfoUtils.getComponentCode();
            assertEquals(sorted(count + 100), sorted(code));
            assertTrue(code >= 100);
        }
    }

    @Test
    public void shufflingKeepsTheDigitsDropsTheSignAndAvoidsALeadingZero() {
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 40; i++) {
            // For -1005 the sign is dropped and the digits 1, 0, 0, 5 are reordered. out >= 1000
            // means results such as 5100 or 1005 are allowed, but 0150 is not.
            int out = AppInfoUtils.shuffleDigits(-1005);
            assertEquals("0015", sorted(out));
            assertTrue(out >= 1000);
            seen.add(out);
            // 100 has only one order without a leading zero, so it always comes back unchanged.
            assertEquals(100, AppInfoUtils.shuffleDigits(100));
            // Every other order of these digits is past the int range, which gives the input back.
            assertEquals(1999999999, AppInfoUtils.shuffleDigits(1999999999));
        }
        // More than one distinct result over 40 tries shows that the order really varies.
        assertTrue(seen.size() > 1);
        assertEquals(7, AppInfoUtils.shuffleDigits(-7));
    }
}
