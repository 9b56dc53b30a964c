/*
 * Stand-in for the FeliCa chip client library (a device, not rebuilt here):
 * an in-memory chip. See the README.
 */
package com.felicanetworks.mfc;

public class Block {
    private final int serviceCode;
    private final int blockNo;

    /** A block of a service. */
    public Block(int serviceCode, int blockNo) {
        this.serviceCode = serviceCode;
        this.blockNo = blockNo;
    }

    /** A PIN service: only its service code. */
    public Block(int serviceCode) {
        this(serviceCode, 0);
    }

    public int getServiceCode() {
        return serviceCode;
    }

    public int getBlockNo() {
        return blockNo;
    }
}
