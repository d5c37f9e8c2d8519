/*
 * Single callback that StalkerClient calls with false once its login attempt ends.
 */
package com.rallerel.lilootv;

public interface StalkerThreadListener {
    void setConnecting(boolean isConnecting);
}
