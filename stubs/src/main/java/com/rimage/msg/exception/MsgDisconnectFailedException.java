/*
 * Stand-in for the Rimage client API (see stubs/pom.xml); not the maker's code.
 */
package com.rimage.msg.exception;

/**
 * Checked exception of the Rimage client API stand-in.
 */
public class MsgDisconnectFailedException extends Exception {
    public MsgDisconnectFailedException(String message) {
        super(message);
    }
}
