package com.android.inputmethod.latin.network;

/**
 * The server answered with a status other than 200 (and other than 401).
 */
public class HttpException extends Exception {
    private final int mHttpStatusCode;

    public HttpException(final int httpStatusCode) {
        super("Response code: " + httpStatusCode);
        mHttpStatusCode = httpStatusCode;
    }

    public int getHttpStatusCode() {
        return mHttpStatusCode;
    }
}
