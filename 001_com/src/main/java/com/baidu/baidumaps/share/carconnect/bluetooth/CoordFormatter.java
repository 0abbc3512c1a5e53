package com.baidu.baidumaps.share.carconnect.bluetooth;

/**
 * Text form of the numbers sent to the car unit (coordinates ×921600 and handshake ids): decimal,
 * zero-padded to six digits so a parsed six-digit id prints as it was sent.
 */
public class CoordFormatter {
    public static String format(long value) {
        return String.format(java.util.Locale.US, "%06d", value);
    }
}
