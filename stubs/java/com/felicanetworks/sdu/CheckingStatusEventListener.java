/*
 * Stand-in for the FeliCa system dividing library (a device, not rebuilt here).
 * See the README.
 */
package com.felicanetworks.sdu;

public interface CheckingStatusEventListener {
    void finished(int status);

    void errorOccurred(ErrorInfo info);
}
