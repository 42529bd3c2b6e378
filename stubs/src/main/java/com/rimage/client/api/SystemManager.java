/*
 * Stand-in for the Rimage client API (see stubs/pom.xml); not the maker's code.
 */
package com.rimage.client.api;

import com.rimage.client.api.exception.SystemException;
import com.rimage.msg.exception.MsgConnectFailedException;
import com.rimage.msg.exception.MsgDisconnectFailedException;
import com.rimage.msg.exception.MsgNotConnectedException;

/**
 * Stand-in for the Rimage system manager. Connecting only marks this process as connected 
 * (there is no network); the imaging server and the production server run in this process 
 * and are announced as active to each server listener.
 */
public class SystemManager {
    private static final SystemManager instance = new SystemManager();
    private volatile boolean isConnected = false;

    /**
     * Returns the system manager of this process.
     */
    public static SystemManager getInstance() {
        return instance;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void connect(String clientId) throws MsgConnectFailedException {
        isConnected = true;
    }

    public void connect(String clientId, String host, String port) throws MsgConnectFailedException {
        connect(clientId);
    }

    /**
     * Announces the imaging server and the production server as active before it returns.
     */
    public void listenForServers(ServerListener listener) throws MsgNotConnectedException, SystemException {
        checkConnected();
        listener.onServerActive(serverMessage("ImageServerConfiguration", "IMAGING-SERVER"));
        listener.onServerActive(serverMessage("ProductionServerConfiguration", "PRODUCTION-SERVER"));
    }

    /**
     * The in-process Rimage system raises no alerts, so the listener is not called.
     */
    public void listenForSystemStatus(SystemListener listener) throws MsgNotConnectedException, SystemException {
        checkConnected();
    }

    public void removeServerListener() throws MsgNotConnectedException, SystemException {
        checkConnected();
    }

    public void removeSystemListener() throws MsgNotConnectedException, SystemException {
        checkConnected();
    }

    public void disconnect() throws MsgDisconnectFailedException {
        isConnected = false;
    }

    void checkConnected() throws MsgNotConnectedException {
        if (!isConnected) throw new MsgNotConnectedException("Not connected to the Rimage messaging system");
    }

    private String serverMessage(String rootName, String serverId) {
        return "<!DOCTYPE " + rootName + " [\n"
            + "<!ELEMENT " + rootName + " (ServerInfo)>\n"
            + "<!ELEMENT ServerInfo EMPTY>\n"
            + "<!ATTLIST ServerInfo ID CDATA #REQUIRED SoftwareVersion CDATA #REQUIRED>\n"
            + "]>\n"
            + "<" + rootName + "><ServerInfo ID=\"" + serverId + "\" SoftwareVersion=\"stand-in\"/></" + rootName + ">";
    }
}
