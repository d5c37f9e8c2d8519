package com.rallerel.lilootv;

/**
 * Callbacks from PinDialog: onApplyPin receives the typed text on OK, and onCancelPin is called on
 * Cancel.
 */
public interface PinListener {
    void onApplyPin(String pin);

    void onCancelPin();
}
