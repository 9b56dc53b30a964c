/*
 * Stand-in for the FeliCa chip client library (a device, not rebuilt here):
 * an in-memory chip. See the README.
 */
package com.felicanetworks.mfc;

/** A chip operation failed: id says which operation, type why. */
public class FelicaException extends Exception {
    /** id: the operation that failed. */
    public static final int ID_OPEN = 1;
    public static final int ID_POLLING = 2;
    public static final int ID_IDM = 3;
    public static final int ID_READ = 4;
    public static final int ID_WRITE = 5;
    public static final int ID_PIN = 6;
    public static final int ID_CLOSE = 7;
    public static final int ID_ONLINE = 8;

    /** type: why it failed. */
    public static final int TYPE_NO_RESPONSE = 0;
    public static final int TYPE_NOT_OPENED = 1;
    public static final int TYPE_ALREADY_OPENED = 2;
    public static final int TYPE_NOT_SELECTED = 3;
    public static final int TYPE_ILLEGAL_DATA = 5;
    public static final int TYPE_PIN_MISMATCH = 7;
    public static final int TYPE_SESSION_FAILED = 9;
    /** The chip's client itself is not active (not connected, or released). */
    public static final int TYPE_NOT_ACTIVATED = 10;

    private final int id;
    private final int type;

    public FelicaException(int id, int type) {
        super("FeliCa error " + id + "-" + type);
        this.id = id;
        this.type = type;
    }

    public int getID() {
        return id;
    }

    public int getType() {
        return type;
    }
}
