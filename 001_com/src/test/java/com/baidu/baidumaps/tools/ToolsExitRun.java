package com.baidu.baidumaps.tools;

import android.app.Activity;
import android.content.DialogInterface;

import com.baidu.platform.comapi.util.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Run by ToolsExitTest in a process of its own (the app's exit ends the process): the start uses
 * the running test's local server, then -Dexit.step=crash hands an uncaught exception to the app
 * (the process's end trapped, to read the log after; crash-worker: on a worker thread), or
 * -Dexit.step=tools leaves by Tools > 退出.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsExitRun {

    @Test
    @SuppressWarnings("removal")
    public void run() throws Exception {
        java.lang.reflect.Field server = host.LocalServer.class.getDeclaredField("server");
        server.setAccessible(true);
        server.set(null, com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        Activity activity = ToolsRun.launch();
        if ("tools".equals(System.getProperty("exit.step"))) {
            ToolsRun.openTool(activity, 16);
            System.out.println("EXIT-PRESSED");
            ToolsRun.press(DialogInterface.BUTTON_POSITIVE);
            System.out.println("EXIT-DID-NOT-END");
            return;
        }
        final int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }

            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        try {
            if ("crash-worker".equals(System.getProperty("exit.step"))) {
                // a worker thread of the app's throws: the thread's default handler takes it there
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        throw new IllegalStateException("boom", new ArithmeticException("zero"));
                    }
                });
                worker.start();
                worker.join();
            } else {
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                        new IllegalStateException("boom", new ArithmeticException("zero")));
            }
        } catch (SecurityException e) {
            // the process ends here
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(0, status[0]);
        String log = new String(Files.readAllBytes(new File(DeviceInfo.getInstance().getCachePath(),
                "udc/stat.log").toPath()), "UTF-8");
        assertTrue(log, log.contains("\tcrashlog\t{\"reason\":\"java.lang.IllegalStateException: boom\""));
        assertTrue(log, log.contains("\"detail\":\"at com.baidu.baidumaps.tools.ToolsExitRun"));
        System.out.println("CRASH-LOGGED");
    }
}
