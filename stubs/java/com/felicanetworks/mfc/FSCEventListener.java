/*
 * Stand-in for the FeliCa chip client library (a device, not rebuilt here):
 * the events of a chip-to-server session. See the README.
 */
package com.felicanetworks.mfc;

public interface FSCEventListener {
    /** The session ended; status is the server's last HTTP status. */
    void finished(int status);

    void errorOccurred(int id, String message);

    /** The server asks the client for something; the answer goes back to the server (null ends the session). */
    byte[] operationRequested(int id, String message, byte[] data);
}
