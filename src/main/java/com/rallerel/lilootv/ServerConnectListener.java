/*
 * Single callback, onConnecting, which receives the Server a connection is being made to.
 */
package com.rallerel.lilootv;

public interface ServerConnectListener {
    void onConnecting(Server server);
}
