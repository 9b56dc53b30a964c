/*
 * Stand-in for the FeliCa system dividing library (a device, not rebuilt here).
 * See the README.
 */
package com.felicanetworks.sdu;

public interface DividingEventListener {
    void finished();

    void errorOccurred(ErrorInfo info);
}
