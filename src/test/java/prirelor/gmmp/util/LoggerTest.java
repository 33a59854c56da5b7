/*
 * Checks the static Logger buffer. Debug and info lines are dropped, while warnings, errors and
 * logged exceptions are kept in order until clearLogEntries empties the buffer.
 */
package prirelor.gmmp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The in-app error log that ErrorLogActivity lists and the error report sends.
 */
@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void keepsWarningsErrorsAndExceptionsOnlyUntilCleared() {
        // The entries are kept in static state shared by all tests, so clearing first keeps lines
        // from other tests out of the count.
        Logger.clearLogEntries();

        Logger.debug("Tag", "debug line");
        Logger.info("Tag", "info line");
        Logger.warn("Tag", "warn line");
        Logger.error("Tag", "error line");
        Logger.logException("Tag", new IllegalStateException("boom"));

        List<String> logs = Logger.getLogs();
        // Three of the five calls are kept, in call order: the W/Tag line, the E/Tag line, then
        // the exception's class name and message.
        assertEquals(3, logs.size());
        assertTrue(logs.get(0).contains("W/Tag: warn line"));
        assertTrue(logs.get(1).contains("E/Tag: error line"));
        assertTrue(logs.get(2).contains("IllegalStateException: boom"));

        Logger.clearLogEntries();
        assertEquals(0, Logger.getLogEntries().size());
        // The report works on a snapshot: clearing does not empty a list already taken.
        assertEquals(3, logs.size());
    }
}
