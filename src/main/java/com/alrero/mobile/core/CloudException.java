package com.alrero.mobile.core;

/**
 * A cloud or backup-service call failed.
 */
public class CloudException extends Exception {

    public CloudException(String message) {
        super(message);
    }
}
