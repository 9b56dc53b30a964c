/*
 * Stand-in for the FeliCa system dividing library (a device, not rebuilt here).
 * See the README.
 */
package com.felicanetworks.sdu;

import android.content.Context;

import com.felicanetworks.mfc.FSC;
import com.felicanetworks.mfc.Felica;

/** TODO(issue 3): answers through its listener on another thread. */
public class SystemDividingUtility {
    public SystemDividingUtility(Context context, String[] permits) {
    }

    public void startCheckingStatus(Felica felica, CheckingStatusEventListener listener)
            throws UnsupportedDeviceException, SystemDividingException {
        throw new UnsupportedDeviceException("not written yet");
    }

    public void startDividing(Felica felica, FSC fsc, DividingEventListener listener)
            throws UnsupportedDeviceException, SystemDividingException {
        throw new UnsupportedDeviceException("not written yet");
    }
}
