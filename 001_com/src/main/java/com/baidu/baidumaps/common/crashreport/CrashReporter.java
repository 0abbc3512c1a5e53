/*
 * Sends one "crashlog" statistics action per call. It first puts parameters for the top-level
 * exception text, the root cause's stack frames, the page history, the network type and, when a
 * location is available, the coordinates.
 */
package com.baidu.baidumaps.common.crashreport;

import com.baidu.mapframework.location.LocationListener2;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.platform.comapi.util.DeviceInfo;

public class CrashReporter {

    public static void report(Throwable throwable) {
        Throwable trace = throwable;
        Throwable temp = throwable;

        // walk down to the root cause
        while (temp != null) {
            // With A caused by B caused by C, trace ends at C; the loop stops once C.getCause()
            // returns null.
            temp = trace.getCause();
            if (temp != null) {
                trace = temp;
            }
        }

        StackTraceElement ste[] = trace.getStackTrace();
        StringBuffer msg = new StringBuffer();
        for (StackTraceElement item : ste) {
            msg.append("at ").append(item.toString()).append("<br>");
        }

        // The reason is the outermost throwable's text, while detail holds the root cause's frames
        // joined by "<br>".
        StatisticsManager.getInstance().putParam("reason", throwable.toString());
        StatisticsManager.getInstance().putParam("detail", msg.toString());
        String dump = com.baidu.mapframework.app.fpstack.TaskManagers.get().describeHistory();
        // Concatenating with "" turns a null history into the text "null".
        StatisticsManager.getInstance().putParam("pages", "" + dump);
        StatisticsManager.getInstance().putParam("net", DeviceInfo.getInstance().getNetType());
        if (LocationManager2.getInstance().isLocationAvailable()) {
            // Coordinates are cast to int, so fractions are dropped; for example, 116.39 becomes
            // 116.
            StatisticsManager.getInstance().putIntParam("locx", (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).longitude);
            StatisticsManager.getInstance().putIntParam("locy", (int) LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null).latitude);
        }

        StatisticsManager.getInstance().sendStatAction("crashlog");
    }

}
