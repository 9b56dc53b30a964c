/*
 * Stand-in for the FeliCa chip client library (a device, not rebuilt here):
 * an in-memory chip. See the README.
 */
package com.felicanetworks.mfc;

public class PINCheckData extends Data {
    private final long pin;

    public PINCheckData(long pin) {
        this.pin = pin;
    }

    public long getPIN() {
        return pin;
    }

    @Override
    public int getType() {
        return TYPE_PIN_CHECK;
    }
}
