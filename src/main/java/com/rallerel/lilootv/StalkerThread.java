package com.rallerel.lilootv;

/**
 * Holds the active server and the portal token for every screen that talks to the portal.
 */
public class StalkerThread {
    private static Server activeServer;
    private static String auth;

    public static void setServer(Server server) {
        activeServer = server;
        auth = null;
    }

    public static Server getActiveServer() { return activeServer; }

    public static String getHost() {
        return activeServer == null ? null : activeServer.getHost();
    }

    public static String getMac() {
        return activeServer == null ? null : activeServer.getMac();
    }

    public static String getAuth() { return auth; }

    public static void setAuth(String token) {
        auth = token;
    }
}
