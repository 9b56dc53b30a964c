/*
 * Stand-in for the FeliCa chip client library (a device, not rebuilt here):
 * an in-memory chip. See the README.
 */
package com.felicanetworks.mfc;

/** Block contents; getType() tells the kind. */
public abstract class Data {
    public static final int TYPE_RANDOM = 1;
    public static final int TYPE_CYCLIC = 2;
    public static final int TYPE_PIN_CHECK = 3;
    public static final int TYPE_PIN_CHANGE = 4;
    public static final int TYPE_PIN_ENABLE = 5;

    public abstract int getType();
}
