/*
 * Checks that, once a DiskLogAdapter is registered, each Log call appends one line to sdk_log.txt
 * in the app's files directory, with format arguments applied.
 */
package com.lanbero.gamesdk.common.logs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogTest {
    @Test
    public void theDiskAdapterAppendsEachLineToTheLogFile() throws Exception {
        Log.addLogAdapter(new DiskLogAdapter(RuntimeEnvironment.getApplication()));
        Log.d("T", "first");
        Log.e("T", "second %d", 2);
        List<String> lines = Files.readAllLines(new File(RuntimeEnvironment.getApplication().getFilesDir(), "sdk_log.txt").toPath());
        // Two calls give exactly two lines, and each must end with level letter, tag and message;
        // whatever precedes them on the line is left unchecked.
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).endsWith("D/T: first"));
        assertTrue(lines.get(1).endsWith("E/T: second 2"));
    }
}
