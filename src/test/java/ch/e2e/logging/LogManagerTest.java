/*
 * Checks that LogManager.initialize applies a configuration from Properties, a File or a stream to
 * loggers that already exist, and keeps the current configuration when the file is missing.
 * LogWriter gathers written text into one record per non-empty flush, carrying a fixed level and
 * source. PerformanceLogger logs a start and a stop record at a custom TIMESTAMP level. Records is
 * an in-memory handler that captures what each logger publishes.
 */
package ch.e2e.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Keeps every published record in a list so the tests can inspect it.
     */
    static class Records extends Handler {
        List<LogRecord> records = new ArrayList<LogRecord>();
        public void publish(LogRecord record) { records.add(record); }
        public void flush() {}
        public void close() {}
    }

    /**
     * Opens the logger to all levels and turns off parent handlers, so each record reaches Records
     * and nothing else.
     */
    private static Records capture(Logger logger) {
        Records records = new Records();
        logger.addHandler(records);
        logger.setLevel(Level.ALL);
        logger.setUseParentHandlers(false);
        return records;
    }

    @Test
    public void initializeChangesTheLoggingConfiguration() throws Exception {
        Properties properties = new Properties();
        properties.setProperty("ch.e2e.test.level", "FINE");
        LogManager.initialize(properties);
        Logger logger = LogManager.getLogger("ch.e2e.test");
        // getLogger hands out the same instance that java.util.logging.Logger.getLogger returns
        // for the name.
        assertSame(logger, Logger.getLogger("ch.e2e.test"));
        assertEquals(Level.FINE, logger.getLevel());

        File file = tmp.newFile("logging.properties");
        Writer writer = new FileWriter(file);
        writer.write("ch.e2e.test.level=WARNING\n");
        writer.close();
        LogManager.initialize(file);
        // The logger fetched earlier takes on the level from the file.
        assertEquals(Level.WARNING, logger.getLevel());

        LogManager.initialize(new ByteArrayInputStream("ch.e2e.test.level=SEVERE\n".getBytes()));
        assertEquals(Level.SEVERE, logger.getLevel());

        // A missing file throws nothing and leaves the SEVERE level from the stream configuration
        // in place.
        LogManager.initialize(new File(tmp.getRoot(), "missing.properties"));
        assertEquals(Level.SEVERE, logger.getLevel());
    }

    @Test
    public void logWriterLogsOneRecordPerFlush() throws Exception {
        Logger logger = LogManager.getLogger("ch.e2e.test.writer");
        Records records = capture(logger);
        // Every record from this writer carries level WARNING, source class "Caller" and source
        // method "run".
        LogWriter writer = new LogWriter(logger, Level.WARNING, "Caller", "run");
        writer.write("first ");
        writer.write("line");
        writer.flush();
        // The second flush has nothing buffered, so it adds no record.
        writer.flush();
        assertEquals(1, records.records.size());
        LogRecord record = records.records.get(0);
        assertEquals("first line", record.getMessage());
        assertEquals(Level.WARNING, record.getLevel());
        assertEquals("Caller", record.getSourceClassName());
        assertEquals("run", record.getSourceMethodName());
        writer.write("next");
        writer.flush();
        assertEquals("next", records.records.get(1).getMessage());

        // text flushed while the level is off is dropped, not logged later
        logger.setLevel(Level.OFF);
        writer.write("dropped");
        writer.flush();
        logger.setLevel(Level.ALL);
        writer.write("last");
        writer.flush();
        // "last" lands at index 2, right after "next", so the text flushed while the level was OFF
        // was dropped from the buffer.
        assertEquals("last", records.records.get(2).getMessage());
    }

    @Test
    public void performanceLoggerLogsTheDurationAtTimestampLevel() throws Exception {
        Records records = capture(LogManager.getLogger(PerformanceLogger.class.getName()));
        // Passing start minus 1500 as the start time makes the reported duration at least 1500 ms,
        // and the pattern 15\d\d accepts up to 1599 ms.
        long start = PerformanceLogger.start("task", "test");
        PerformanceLogger.stop("task", "test", start - 1500);
        assertEquals(2, records.records.size());
        for (LogRecord record : records.records) {
            // 790 lies between CONFIG (700) and INFO (800).
            assertEquals(790, record.getLevel().intValue());
            assertEquals("TIMESTAMP", record.getLevel().getName());
        }
        assertTrue(records.records.get(0).getMessage().contains("Starting [task] of test."));
        assertTrue(records.records.get(1).getMessage().matches(".*\\[task\\] of test finished. Task took 15\\d\\dms."));
    }
}
