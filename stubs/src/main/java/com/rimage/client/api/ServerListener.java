/*
 * Stand-in for the Rimage client API (see stubs/pom.xml); not the maker's code.
 */
package com.rimage.client.api;

/**
 * Receives the messages of the Rimage servers becoming active or shutting down.
 */
public interface ServerListener {
    /**
     * Called when a server becomes active.
     *
     * @param message   XML server configuration message
     */
    void onServerActive(String message);

    /**
     * Called when a server shuts down.
     *
     * @param serverId  ID of the server that shuts down
     */
    void onServerShutdown(String serverId);
}
