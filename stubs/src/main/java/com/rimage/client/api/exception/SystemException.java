/*
 * Stand-in for the Rimage client API (see stubs/pom.xml); not the maker's code.
 */
package com.rimage.client.api.exception;

/**
 * Checked exception of the Rimage client API stand-in.
 */
public class SystemException extends Exception {
    public SystemException(String message) {
        super(message);
    }
}
