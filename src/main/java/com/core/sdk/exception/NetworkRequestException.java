package com.core.sdk.exception;

/** A request to the server that could not be made or answered (no network, I/O error, bad status). */
public class NetworkRequestException extends Exception {

    public NetworkRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
