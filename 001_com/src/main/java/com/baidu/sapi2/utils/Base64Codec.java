/*
 * Converts between bytes and standard Base64 text: the alphabet A–Z, a–z, 0–9, '+', '/' with '='
 * padding. decode skips whitespace anywhere and counts trailing '=' to learn how many bytes the
 * last group holds. It returns null on any other character outside the alphabet. encode emits four
 * characters per three input bytes, inserts '\n' after every 76 encoded characters, pads a final
 * partial group with '=' and builds the String in the given charset. decode reproduces the table's
 * order through character ranges instead of lookups.
 */
package com.baidu.sapi2.utils;

import java.io.UnsupportedEncodingException;

public final class Base64Codec {

    /**
     * The index is the 6-bit value, so entry 0 is 'A' and entry 63 is '/'.
     */
    private static final byte[] base64Alphabet = new byte[] {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K',
            'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f',
            'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0',
            '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/'};
    
    
    public static byte[] decode(byte[] in) {
        return decode(in, in.length);
    }

    public static byte[] decode(byte[] in, int iLen) {
        byte[] sResult;
        // Upper bound: every 4 input characters give at most 3 bytes, so 8 characters reserve 6.
        // Whitespace is counted too, which only over-sizes the buffer. Fewer than 4 characters
        // return an empty array at once.
        int oDataLen = iLen / 4 * 3;// 输出长度
        if (oDataLen == 0) {
            sResult = new byte[0];
            return sResult;
        }
        byte[] out = new byte[oDataLen];
        int padCount = 0;
        // 从末尾跳过空白字符和'='，并统计'='的个数
        while (true) {
            int c = in[iLen - 1];
            if (c != '\n' && c != '\r' && c != ' ' && c != '\t') {
                if (c != '=') {
                    break;
                }
                padCount++;
            }
            // Shrinking iLen keeps padding and trailing whitespace out of the main loop below.
            iLen--;
        }

        int op = 0;
        int charCount = 0;
        int o0 = 0;
        // Each valid character adds 6 bits to the low end of o0. Bits above bit 23 are masked off
        // when bytes are written, so o0 never needs resetting between groups.
        for (int ip = 0; ip < iLen; ip++) {
            int c = in[ip];
            if (c == '\n' || c == '\r' || c == ' ' || c == '\t') {
                continue;
            }
            // 取出对应在编码表中位置的值
            int b;
            if (c >= 'A' && c <= 'Z') {
                b = c - 'A';
            } else if (c >= 'a' && c <= 'z') {
                b = c - 'a' + 26;
            } else if (c >= '0' && c <= '9') {
                b = c - '0' + 52;
            } else if (c == '+') {
                b = 62;
            } else if (c == '/') {
                b = 63;
            } else {
                return null;
            }
            o0 = (o0 << 6) | (byte) b;
            // charCount counts only alphabet characters, so whitespace between characters does not
            // shift group boundaries.
            if (charCount % 4 == 3) {
                out[op] = (byte) ((o0 & 0x00ff0000) >> 16);
                op = op + 1;
                out[op] = (byte) ((o0 & 0x0000ff00) >> 8);
                op = op + 1;
                out[op] = (byte) ((o0 & 0x000000ff));
                op = op + 1;
            }
            charCount++;
        }

        int oLen = op;
        if (padCount > 0) {
            // 补齐被'='省略的位，再输出剩余的字节
            o0 <<= padCount * 6;
            // Worked example: "TWE=" gives padCount 1 and values 19, 22, 4. After the 6-bit shift
            // the top byte is 77 and the next is 97, giving "Ma". With padCount 2 only the top
            // byte is written.
            out[oLen] = (byte) ((o0 & 0x00ff0000) >> 16);
            oLen = oLen + 1;
            if (padCount == 1) {
                out[oLen] = (byte) ((o0 & 0x0000ff00) >> 8);
                oLen = oLen + 1;
            }
        }

        // Trimmed to the bytes actually produced, since out was sized from the whole input length.
        sResult = new byte[oLen];
        System.arraycopy(out, 0, sResult, 0, oLen);
        return sResult;
    }

    
    
    public static String encode(final byte[] input, final String charset) throws UnsupportedEncodingException {
        final int inputLength = input.length;
        // Capacity is about 4/3 of the input, plus one slot per 76-character line break and 3 for
        // rounding and the padded final group.
        final int outputLength = inputLength * 4 / 3 + (inputLength * 4 / 3 / 76 + 3);
        final byte[] output = new byte[outputLength];
        int outputIndex = 0;
        int numberOfPutLine = 0;
        // This is the largest multiple of 3 not above the length. The loop encodes full groups and
        // the switch handles the 1 or 2 leftover bytes.
        final int lengthBound = inputLength - inputLength % 3;
        for (int inputIndex = 0; inputIndex < lengthBound; inputIndex += 3) {
            // Bytes are masked with 0xff before shifting right so a negative byte does not carry
            // sign bits into the index.
            output[outputIndex++] = base64Alphabet[(input[inputIndex] & 0xff) >> 2];
            output[outputIndex++] = base64Alphabet[(input[inputIndex] & 0x03) << 4 | (input[inputIndex + 1] & 0xff)
                    >> 4];
            output[outputIndex++] = base64Alphabet[(input[inputIndex + 1] & 0x0f) << 2 | (input[inputIndex + 2] & 0xff)
                    >> 6];
            output[outputIndex++] = base64Alphabet[(input[inputIndex + 2] & 0x3f)];
            // Subtracting the newlines already written counts only encoded characters. After the
            // 19th group outputIndex is 76, so a break follows.
            if ((outputIndex - numberOfPutLine) % 76 == 0 && outputIndex != 0) {
                output[outputIndex++] = '\n';
                numberOfPutLine++;
            }

        }

        // remain
        switch (inputLength % 3) {
            // Two leftover bytes give three characters, the last with two zero low bits, then one
            // '='. For example, bytes 77, 97 become "TWE=".
            case 2:
                output[outputIndex++] = base64Alphabet[(input[lengthBound] & 0xff) >> 2];
                output[outputIndex++] = base64Alphabet[(input[lengthBound] & 0x03) << 4 | (input[lengthBound + 1] & 0xff)
                        >> 4];
                output[outputIndex++] = base64Alphabet[(input[lengthBound + 1] & 0x0f) << 2];
                output[outputIndex++] = '=';
                break;
            case 1:
                // One leftover byte gives two characters, the second holding its low two bits
                // shifted left by 4, then "==".
                output[outputIndex++] = base64Alphabet[(input[lengthBound] & 0xff) >> 2];
                output[outputIndex++] = base64Alphabet[(input[lengthBound] & 0x03) << 4];
                output[outputIndex++] = '=';
                output[outputIndex++] = '=';
                break;
            default:
                break;
        }
        return new String(output, 0, outputIndex, charset);

    }
    
}
