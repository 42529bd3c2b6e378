/*
 * Stand-in for the Rimage client API (see stubs/pom.xml); not the maker's code.
 */
package com.rimage.client.api;

/**
 * Describes one submitted order and tells whether its listener is still to receive its status messages.
 */
public class OrderDescription {
    private final OrderStatusListener listener;
    private volatile boolean isListening = true;

    OrderDescription(OrderStatusListener listener) {
        this.listener = listener;
    }

    /**
     * Passes a status message to the order's listener unless listening has stopped.
     */
    void report(String status) {
        if (isListening) listener.onStatus(status);
    }

    void stopListening() {
        isListening = false;
    }
}
