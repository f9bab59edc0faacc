/*
 * Checks that AppLog puts a fixed prefix before its tags and writes debug messages only when that
 * tag is loggable at DEBUG.
 */
package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppLogTest {
    @Test
    public void debugMessagesGoUnderThePrefixedTagOnlyWhenEnabled() {
        assertEquals("TRuntime.DictionaryImporter", AppLog.makeTag("DictionaryImporter"));

        AppLog.logDebug("Words", "%d words", 3);
        // Until the tag is made loggable at DEBUG, nothing is written.
        assertTrue(ShadowLog.getLogsForTag("TRuntime.Words").isEmpty());

        ShadowLog.setLoggable("TRuntime.Words", Log.DEBUG);
        AppLog.logDebug("Words", "%d words", 3);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TRuntime.Words");
        assertEquals(1, logs.size());
        // The arguments are formatted into the message: "%d words" with 3 becomes "3 words".
        assertEquals("3 words", logs.get(0).msg);
    }
}
