/*
 * Runs one RFCOMM connection to a bonded device on its own thread and reports each outcome to a
 * Handler as the task's message codes. run() cancels discovery and connects the socket made in the
 * constructor. startStreams() then starts one BtReader and one BtWriter thread and queues a
 * handshake whose expected code is registered with the reader first. The reader and writer call
 * back into the notify, onAck and onSendFailed methods, which only post to the handler. close()
 * stops both workers and closes the socket.
 */
package com.baidu.baidumaps.share.carconnect.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

public class BtController implements Runnable {
    private static final boolean DEBUG = false;

    private final BluetoothDevice device;

    private final Handler handler;

    /**
     * Null when reflection fails in the constructor, and run() then reports failure without
     * connecting.
     */
    private BluetoothSocket socket;

    /**
     * Set only by startStreams() after a successful connect, so close() has to allow null.
     */
    private BtReader reader;

    private BtWriter writer;

    public BtController(BluetoothDevice device, Handler handler) {
        this.device = device;
        this.handler = handler;
        try {
            // Construction never throws: a creation failure is logged and leaves socket null for
            // run() to report.
            socket = createSocket(device);
        } catch (IOException e) {
            BtLog.error("can not create refcomm socket. " + e.getMessage());
        }
    }

    public void run() {
        // An active discovery scan slows a connect on the same adapter, so it is stopped first.
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        if (socket == null) {
            notifyConnectFailed();
            return;
        }
        try {
            socket.connect();
            startStreams(socket);
            // MSG_CONNECTING means the socket and streams are up, not that the handshake is
            // confirmed.
            notifyConnected();
        } catch (IOException connectException) {
            // Also reached when opening the streams fails after connect(), so the socket is closed
            // in both cases.
            BluetoothUtils.closeQuietly(socket);
            BtLog.error("can not connect to " + device.getAddress() + " " + connectException.getMessage());
            notifyConnectFailed();
        }
    }

    public void close() {
        if (reader != null) {
            reader.stop();
        }
        if (writer != null) {
            writer.stop();
        }
        BluetoothUtils.closeQuietly(socket);
    }

    /**
     * Calls the hidden createRfcommSocket(int) on channel 1 instead of a UUID lookup; any
     * reflection failure, including a missing method, is rethrown as IOException.
     */
    private BluetoothSocket createSocket(BluetoothDevice device) throws IOException {
        // 通过反射在RFCOMM通道1上创建socket
        String methodName = "createRfcommSocket";
        BluetoothSocket socket = null;
        try {
            Method method = BluetoothDevice.class.getMethod(methodName, int.class);
            socket = (BluetoothSocket) method.invoke(device, 1);
        } catch (Exception e) {
            BtLog.error("reflection error");
            throw new IOException(e.getMessage());
        }
        return socket;
    }

    private void startStreams(BluetoothSocket socket) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = socket.getInputStream();
        } catch (IOException e1) {
            BtLog.error( e1.getMessage());
            throw e1;
        }
        try {
            out = socket.getOutputStream();
        } catch (IOException e1) {
            // Closed here because no reader owns the input stream yet.
            BluetoothUtils.closeQuietly(in);
            BtLog.error(e1.getMessage());
            throw e1;
        }

        reader = new BtReader(in, this);
        new Thread(reader).start();

        writer = new BtWriter(out, this);
        new Thread(writer).start();

        sendHandshake();
    }

    void sendHandshake() {
        // 握手：记下身份码，等待导航仪回传确认
        String[] randIds = new String[1];
        // buildConfirmKml fills randIds[0] with the code it embedded; the one-element array acts
        // as an out-parameter.
        String text = KmlWriter.buildConfirmKml(randIds);
        // Registered before the request is queued, so even a fast reply finds its expected code.
        reader.expect(randIds[0]);
        enqueueMessage(new BtMessage(text, BtMessage.TYPE_REQUEST));
    }

    void sendPoi(PoiInfo msg) {
        String text = KmlWriter.buildSenderKml(msg);
        enqueueMessage(new BtMessage(text, BtMessage.TYPE_DATA));
    }

    /**
     * Needs a successful startStreams(), since writer is set only there.
     */
    void enqueueMessage(BtMessage btMessage) {
        writer.enqueue(btMessage);
    }

    void notifyConnectFailed() {
        handler.sendEmptyMessage(SendToLexusTask.MSG_CONNECT_FAILED);
    }

    /**
     * A null btMsg comes from the reader on a read error; a failed TYPE_DATA write gives
     * MSG_SEND_FAILED, any other failed write MSG_NO_CAR.
     */
    void onSendFailed(BtMessage btMsg) {
        if (btMsg == null) {
            handler.sendEmptyMessage(SendToLexusTask.MSG_NO_CAR);
        } else if (BtMessage.TYPE_DATA == btMsg.type) {
            handler.sendEmptyMessage(SendToLexusTask.MSG_SEND_FAILED);
        } else {
            handler.sendEmptyMessage(SendToLexusTask.MSG_NO_CAR);
        }
    }

    void notifyConnected() {
        handler.sendEmptyMessage(SendToLexusTask.MSG_CONNECTING);
    }

    /**
     * Clears the handshake timeout, then posts MSG_CONNECTED with the brand in arg1 and this
     * device's MAC in obj, which the UI stores as the preferred device.
     */
    void notifyCarBrand(int carBrand) {
        handler.removeMessages(SendToLexusTask.MSG_CONNECT_TIMEOUT);
        Message msg = handler.obtainMessage(SendToLexusTask.MSG_CONNECTED);
        msg.arg1 = carBrand;
        msg.obj = device.getAddress();
        switch (carBrand) {
            default:
                handler.sendMessage(msg);
                break;
        }
    }

    /**
     * The timeout is removed too, so a mismatch yields one MSG_CONNECT_FAILED and no later
     * duplicate timeout.
     */
    void notifyConfirmFailed() {
        handler.removeMessages(SendToLexusTask.MSG_CONNECT_TIMEOUT);
        handler.sendEmptyMessage(SendToLexusTask.MSG_CONNECT_FAILED);
    }

    /**
     * Called by the writer once a message is flushed, so it reports bytes written, not a reply
     * from the device.
     */
    void onAck(BtMessage btMsg) {
        if (btMsg == null) return;
        if (BtMessage.TYPE_DATA == btMsg.type) {
            handler.sendEmptyMessage(SendToLexusTask.MSG_SEND_OK);
        } else if (BtMessage.TYPE_REQUEST == btMsg.type) {
            handler.sendEmptyMessage(SendToLexusTask.MSG_CONNECT_OK);
        }
    }

    /**
     * Unit of the writer queue; null text marks the stop signal, and EMPTY is the shared instance
     * for it.
     */
    public static class BtMessage {

        public static final int TYPE_REQUEST = 1;
        public static final int TYPE_DATA = 2;

        public static final BtMessage EMPTY = new BtMessage(null, -1);

        final public String text;
        final public int type;

        public BtMessage(String msg, int type) {
            this.text = msg;
            this.type = type;
        }

        public boolean isEmpty() {
            return text == null;
        }
    }

}
