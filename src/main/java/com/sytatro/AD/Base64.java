package com.sytatro.AD;

/**
 * Base64 text of bytes, as WebView.loadData takes it with the "base64" encoding.
 */
public class Base64 {

    /**
     * Plain encoding: the standard alphabet with padding, on one line.
     */
    public static final int ENCODE = 1;

    /**
     * The options argument is not read: every call gives NO_WRAP output, padded and on a single
     * line.
     */
    public static String encodeBytes(byte[] source, int options) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
