/*
 * Stand-in for the FeliCa chip client library (a device, not rebuilt here):
 * an in-memory chip. See the README.
 */
package com.felicanetworks.mfc;

public class PINEnableData extends Data {
    private final long pin;
    private final boolean enable;

    public PINEnableData(long pin, boolean enable) {
        this.pin = pin;
        this.enable = enable;
    }

    public long getPIN() {
        return pin;
    }

    public boolean isEnable() {
        return enable;
    }

    @Override
    public int getType() {
        return TYPE_PIN_ENABLE;
    }
}
