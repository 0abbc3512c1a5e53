/*
 * Reads the socket input on its own thread and judges each chunk as a handshake reply. Each read
 * polls one queued code, converts it with CoordFormatter and compares it with the text between
 * EX_Confirm tags; a match reports confirmation to the controller, a mismatch reports failure. A
 * read error or end of stream ends the loop and reports onSendFailed(null).
 */
package com.baidu.baidumaps.share.carconnect.bluetooth;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

public class BtReader implements Runnable {

    private static final boolean DEBUG = false;
    private InputStream input;
    /**
     * Volatile because stop() runs on another thread while run() loops here.
     */
    private volatile boolean running;

    /**
     * Each read is decoded alone with the platform charset, so a reply split across reads is
     * checked piece by piece.
     */
    private byte[] buffer = new byte[4096];
    private BtController controller;
    private LinkedList<String> expectedQueue = new LinkedList<String>();

    public BtReader(InputStream input, BtController controller) {
        this.input = input;
        this.controller = controller;
    }

    public void run() {
        running = true;
        // 字符串形式读
        while (running) {
            try {
                int len = input.read(buffer);
                // read() returns -1 at end of stream; treating it as an error ends the loop.
                if (len < 0) throw new IOException("end of stream");
                String resp = new String(buffer, 0, len);
                onData(resp);
                checkConfirm(resp);
            } catch (IOException e) {
                BtLog.error(e.toString());
                controller.onSendFailed(null);
                break;
            }
        }
    }

    public void stop() {
        if (running) {
            clearExpected();
            running = false;
            BluetoothUtils.closeQuietly(input);
        }
    }

    public void expect(String resp) {
        synchronized (expectedQueue) {
            expectedQueue.offer(resp);
        }
    }
 
    public void clearExpected() {
        synchronized (expectedQueue) {
            expectedQueue.clear();
        }
    }

    /**
     * The oldest code is removed even if conversion fails, so each chunk consumes one expectation;
     * an empty queue or non-numeric code gives null.
     */
    private String pollExpected() {
        String res = null;
        synchronized (expectedQueue) {
            res = expectedQueue.poll();
        }
        if(res != null) {
            try {
                long lv = Long.parseLong(res);
                res = CoordFormatter.format(lv);
            } catch(NumberFormatException nf) {
                res = null;
            }
        }
        return res;
    }

    private void checkConfirm(String resp) {
        String actualResp = KmlWriter.extractBetween(resp, "<EX_Confirm>", "</EX_Confirm>");
        String expectedResp = pollExpected();
        // MSG_CONFIRMED is passed as the brand value and ends up in arg1 of MSG_CONNECTED.
        if (actualResp.equals(expectedResp)) {
            controller.notifyCarBrand(SendToLexusTask.MSG_CONFIRMED);
        } else {
            controller.notifyConfirmFailed();
        }
    }

    private void onData(String text) {
    }
}
