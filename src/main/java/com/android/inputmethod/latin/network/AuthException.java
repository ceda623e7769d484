package com.android.inputmethod.latin.network;

/**
 * The server refused the request's credentials (HTTP 401).
 */
public class AuthException extends Exception {
    public AuthException(final String detailMessage) {
        super(detailMessage);
    }
}
