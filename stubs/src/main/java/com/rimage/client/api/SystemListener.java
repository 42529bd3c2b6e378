/*
 * Stand-in for the Rimage client API (see stubs/pom.xml); not the maker's code.
 */
package com.rimage.client.api;

import com.rimage.client.api.exception.SystemException;

/**
 * Receives the status messages of the Rimage system.
 */
public interface SystemListener {
    /**
     * Called with an XML AlertDialog or ErrorDialog message.
     *
     * @param message   XML system status message
     */
    void onSystemStatus(String message);

    /**
     * Called when the Rimage system raises an exception.
     *
     * @param exception the system exception
     */
    void onSystemException(SystemException exception);

    /**
     * Called when a cluster of computers is created.
     *
     * @param clusterId         ID of the cluster
     * @param numberOfComputers number of computers in the cluster
     */
    void onClusterCreated(String clusterId, int numberOfComputers);

    /**
     * Called when a cluster of computers is deleted.
     *
     * @param clusterId         ID of the cluster
     * @param numberOfComputers number of computers in the cluster
     */
    void onClusterDeleted(String clusterId, int numberOfComputers);
}
