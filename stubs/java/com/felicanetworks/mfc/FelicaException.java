/*
 * Stand-in for the FeliCa chip client library (a device, not rebuilt here):
 * an in-memory chip. See the README.
 */
package com.felicanetworks.mfc;

/** A chip operation failed: id says which operation, type why. */
public class FelicaException extends Exception {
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
