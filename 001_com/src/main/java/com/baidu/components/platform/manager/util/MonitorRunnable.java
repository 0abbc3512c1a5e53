/*
 * Polls MemoryMonitor.enabled about once a second without end, logging one memory sample each time
 * the flag is set.
 */
package com.baidu.components.platform.manager.util;

class MonitorRunnable implements Runnable {

    @Override
    public void run() {
        while (true) {
            if (MemoryMonitor.enabled) {
                MemoryMonitor.logMemoryUsage();
            }
            try {
                // An interrupt is caught and the loop keeps going, so interrupting the thread does
                // not stop it.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }        
    }

}
