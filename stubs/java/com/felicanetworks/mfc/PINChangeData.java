/*
 * Stand-in for the FeliCa chip client library (a device, not rebuilt here):
 * an in-memory chip. See the README.
 */
package com.felicanetworks.mfc;

public class PINChangeData extends Data {
    private final long oldPin;
    private final long newPin;

    public PINChangeData(long oldPin, long newPin) {
        this.oldPin = oldPin;
        this.newPin = newPin;
    }

    public long getOldPIN() {
        return oldPin;
    }

    public long getNewPIN() {
        return newPin;
    }

    @Override
    public int getType() {
        return TYPE_PIN_CHANGE;
    }
}
