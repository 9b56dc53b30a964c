/*
 * Stand-in for the FeliCa system dividing library (a device, not rebuilt here).
 * See the README.
 */
package com.felicanetworks.sdu;

public class SystemDividingException extends Exception {
    public SystemDividingException(String message) {
        super(message);
    }
}
