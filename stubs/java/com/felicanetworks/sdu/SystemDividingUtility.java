/*
 * Stand-in for the FeliCa system dividing library (a device, not rebuilt here).
 * See the README.
 */
package com.felicanetworks.sdu;

import android.content.Context;

import com.felicanetworks.mfc.FSC;
import com.felicanetworks.mfc.Felica;

/**
 * Checks and divides the chip's read/write area (Felica.divided). As a device does, it answers
 * through the listener on another thread, a while after the call has returned:
 * status 2 (divide needed) until the area was divided, then 3 (ready).
 */
public class SystemDividingUtility {
    private final String[] permits;

    public SystemDividingUtility(Context context, String[] permits) {
        this.permits = permits;
    }

    public void startCheckingStatus(Felica felica, final CheckingStatusEventListener listener)
            throws UnsupportedDeviceException, SystemDividingException {
        check(felica);
        answer(() -> listener.finished(Felica.divided ? 3 : 2));
    }

    public void startDividing(Felica felica, FSC fsc, final DividingEventListener listener)
            throws UnsupportedDeviceException, SystemDividingException {
        check(felica);
        if (fsc == null) throw new SystemDividingException("no FSC client");
        answer(() -> {
            Felica.divided = true;
            listener.finished();
        });
    }

    private void check(Felica felica) throws UnsupportedDeviceException, SystemDividingException {
        if (permits == null || permits.length == 0) throw new UnsupportedDeviceException("no permit");
        if (felica == null) throw new SystemDividingException("no Felica client");
    }

    /** A device's check takes a while: the answer comes after DEVICE_MS, once the caller waits for it. */
    private static final long DEVICE_MS = 300;

    private static void answer(final Runnable r) {
        final Thread caller = Thread.currentThread();
        new Thread(() -> {
            try {
                Thread.sleep(DEVICE_MS);
                for (int i = 0; i < 2000 && caller.getState() != Thread.State.WAITING; i++) {
                    Thread.sleep(1);
                }
            } catch (InterruptedException e) {
                return;
            }
            r.run();
        }, "SDU answer").start();
    }
}
