/*
 * Turns a byte array into text with two characters per byte; the work happens once in the
 * constructor, and toString returns the stored result.
 */
package com.zenrevo.welcome.util;

public class HexEncoder {
    private byte[] hexBytes;

    public HexEncoder(byte[] data) {
        this.hexBytes = toHex(data);
    }

    private static byte[] toHex(byte[] data) {
        byte[] result = new byte[data.length * 2];
        byte[] digits = new byte[] { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 65, 66, 67, 68, 69, 70 };
        for (int i = 0; i < data.length; i++) {
            // The high nibble comes first. For byte 0x3C, j=3 and k=12, picking digits[3] and then
            // digits[12]; the unsigned shift plus mask keeps j within 0–15 for negative bytes.
            int j = (data[i] >>> 4) & 0xF;
            int k = data[i] & 0xF;
            result[(i * 2)] = digits[j];
            result[(i * 2 + 1)] = digits[k];
        }
        return result;
    }

    @Override
    public String toString() {
        return new String(this.hexBytes);
    }
}
