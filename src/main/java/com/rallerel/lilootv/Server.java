/*
 * Plain holder for one portal: its id, host and MAC, plus a username and password that start as
 * empty strings. clearCredential resets both to empty. isCredetialUsed is true only when the
 * username is non-empty, so a password on its own does not count as a credential.
 */
package com.rallerel.lilootv;

/**
 * A portal to log in to: its host[:port], the device MAC and optional credentials.
 */
public class Server {
    private int id;
    private String host;
    private String mac;
    private String username = "";
    private String password = "";
    private boolean active;

    public Server(int id, String host, String mac) {
        this.id = id;
        this.host = host;
        this.mac = mac;
    }

    public String getHost() { return host; }
    public String getMac() { return mac; }
    public String getUsername() { return username; }
    public String getPassword() { return password; }

    public void clearCredential() {
        username = "";
        password = "";
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isCredetialUsed() {
        return username != null && !username.isEmpty();
    }
}
