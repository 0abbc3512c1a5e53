/*
 * Starts ToolsExitRun in a separate JVM once per exit step and judges each step by that child's
 * output and exit code, because the app's crash and exit handling ends the process it runs in. The
 * local server is started here before each child runs. The crash steps must reach the end of the
 * child's test; the tools step must not.
 */
package com.baidu.baidumaps.tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Exit and crash end the app's process, so each runs in a process of its own (ToolsExitRun). */
@RunWith(RobolectricTestRunner.class)
public class ToolsExitTest {

    private static String run(String step, int[] status) throws Exception {
        host.LocalServer.start();
        ProcessBuilder builder = new ProcessBuilder(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Drobolectric.usePreinstrumentedJars=false", "-Djdk.net.hosts.file=stubs/hosts",
                "-Dexit.step=" + step, "-cp", System.getProperty("java.class.path"),
                "org.junit.runner.JUnitCore", ToolsExitRun.class.getName()));
        // Merging stderr into stdout puts the child's printed markers and JUnit's summary into the
        // one string that is returned.
        builder.redirectErrorStream(true);
        Process process = builder.start();
        // The merged stream is read to its end before waitFor, so the child never blocks on a full
        // pipe; the end comes when the child closes its output.
        byte[] out = process.getInputStream().readAllBytes();
        status[0] = process.waitFor();
        return new String(out, StandardCharsets.UTF_8);
    }

    @Test
    public void aCrashIsLoggedThenExitEndsTheProcess() throws Exception {
        int[] status = {-1};
        String out = run("crash", status);
        assertTrue(out, out.contains("CRASH-LOGGED") && out.contains("OK (1 test)"));
        // a crash on a worker thread ends the process too
        out = run("crash-worker", status);
        assertTrue(out, out.contains("CRASH-LOGGED") && out.contains("OK (1 test)"));

        out = run("tools", status);
        assertTrue(out, out.contains("EXIT-PRESSED"));
        // Neither the marker printed after the press nor JUnit's summary may appear, so the child
        // ended inside the exit dialog's positive button, and it must end with status 0.
        assertFalse(out, out.contains("EXIT-DID-NOT-END") || out.contains("OK (1 test)"));
        assertEquals(0, status[0]);
    }
}
