/*
 * Drains a blocking queue of BtMessage on its own thread, writing each text as UTF-8 and flushing.
 * After each flush the controller's onAck reports the message; a write failure reports
 * onSendFailed and ends the thread.
 */
package com.baidu.baidumaps.share.carconnect.bluetooth;

import com.baidu.baidumaps.share.carconnect.bluetooth.BtController.BtMessage;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;

public class BtWriter implements Runnable {

    private static final boolean DEBUG = false;
    private OutputStream output;
    private LinkedBlockingQueue<BtMessage> queue = new LinkedBlockingQueue<BtMessage>();
    private BtController controller;

    public BtWriter(OutputStream out, BtController controller) {
        this.output = out;
        this.controller = controller;
    }

    public void run() {
        try {
            while (true) {
                BtMessage bm = queue.take();
                // The EMPTY sentinel from stop() wakes a blocked take() and ends the thread.
                if (bm == null || bm.isEmpty()) {
                    return;
                }
                try {
                    output.write(bm.text.getBytes("UTF-8"));
                    output.flush();
                    log(bm.text);

                    controller.onAck(bm);
                } catch (IOException e) {
                    e.printStackTrace();
                controller.onSendFailed(bm);
                    break;
                }
            }
        } catch (InterruptedException e) {
            BtLog.error(e.getMessage());
        }
    }

    private void log(String text) {
    }

    public void enqueue(BtMessage btMessage) {
        queue.offer(btMessage);
    }

    public void stop() {
        // Pending messages are dropped first so the sentinel is the next item taken.
        queue.clear();
        enqueue(BtMessage.EMPTY);
        BluetoothUtils.closeQuietly(output);
    }
}
