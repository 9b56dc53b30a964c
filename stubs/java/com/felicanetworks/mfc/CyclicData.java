/*
 * Stand-in for the FeliCa chip client library (a device, not rebuilt here):
 * an in-memory chip. See the README.
 */
package com.felicanetworks.mfc;

public class CyclicData extends Data {
    private final byte[] bytes;

    public CyclicData(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public byte[] getBytes() {
        return bytes.clone();
    }

    @Override
    public int getType() {
        return TYPE_CYCLIC;
    }
}
