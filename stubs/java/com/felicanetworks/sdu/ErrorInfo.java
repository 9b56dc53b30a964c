/*
 * Stand-in for the FeliCa system dividing library (a device, not rebuilt here).
 * See the README.
 */
package com.felicanetworks.sdu;

public class ErrorInfo {
    private final int type;

    public ErrorInfo(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
