/*
 * Stand-in for the Rimage client API (see stubs/pom.xml); not the maker's code.
 */
package com.rimage.client.api;

/**
 * Receives the status messages of one submitted order.
 */
public interface OrderStatusListener {
    /**
     * Called whenever the status of the order changes.
     *
     * @param status    XML status message whose root element carries the OrderId attribute 
     * and has a Status child element
     */
    void onStatus(String status);
}
