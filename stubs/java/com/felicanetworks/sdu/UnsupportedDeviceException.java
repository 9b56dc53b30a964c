/*
 * Stand-in for the FeliCa system dividing library (a device, not rebuilt here).
 * See the README.
 */
package com.felicanetworks.sdu;

public class UnsupportedDeviceException extends Exception {
    public UnsupportedDeviceException(String message) {
        super(message);
    }
}
