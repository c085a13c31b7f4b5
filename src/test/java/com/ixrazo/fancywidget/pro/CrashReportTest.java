/*
 * Checks the crash path end to end. Starting UpdateService is expected to install a CrashHandler
 * as the default handler. An uncaught exception on another thread then leaves one .stacktrace file
 * in the app's files directory. Creating the service again should send that trace, so its text
 * turns up under target/reports and the file is removed. The two helpers list the trace files and
 * search the reports for a marker unique to this run.
 */
package com.ixrazo.fancywidget.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixrazo.common.CrashHandler;
import com.ixrazo.common.StackTraceReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    private final Host host = new Host();

    private File[] traces() {
        // listFiles gives null when the directory cannot be listed. An empty array keeps the
        // length checks below from throwing.
        File[] files = host.app.getFilesDir().listFiles((dir, name) -> name.endsWith(".stacktrace"));
        return files == null ? new File[0] : files;
    }

    private boolean reported(String marker) {
        File[] reports = new File("target/reports").listFiles();
        // A missing reports directory gives false. A report that cannot be read counts as not
        // matching rather than failing the test.
        return reports != null && Arrays.stream(reports).anyMatch(f -> {
            try {
                return new String(Files.readAllBytes(f.toPath()), "UTF-8").contains(marker);
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void crashIsWrittenThenSentOnTheNextStart() throws Exception {
        Host.startStandIn();
        // The runtime's own handler, which the crash handler passes the exception on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        host.startService(new Intent(host.app, UpdateService.class));
        assertTrue(host.run(() -> Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler, 5000));
        // The nanoTime suffix makes the marker unique, so a report left by an earlier run cannot
        // satisfy the check.
        String marker = "crash-" + System.nanoTime();
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException(marker);
        });
        crashing.start();
        // Joining waits until the handler has run on the crashing thread, so the trace file exists
        // before it is counted.
        crashing.join();
        assertEquals(1, traces().length);
        assertTrue(traces()[0].getName().startsWith("1.0-"));
        // The next process starts with no listing of trace files.
        ReflectionHelpers.setStaticField(StackTraceReporter.class, "cachedTraceFiles", null);
        Robolectric.buildService(UpdateService.class).create();
        assertTrue(host.run(() -> reported(marker) && traces().length == 0, 10000));
        // The field is static, so without this the null set above would stay in place for later
        // tests in the same JVM.
        ReflectionHelpers.setStaticField(StackTraceReporter.class, "cachedTraceFiles", new String[0]);
    }
}
