/*
 * Stand-in for the FeliCa chip client library (a device, not rebuilt here):
 * the chip-to-server session client. See the README.
 *
 * A session is plain HTTP: the first request goes to the URL with the caller's method and headers.
 * A reply carrying "X-Operation: n" asks the client for something: the listener's answer is
 * POSTed back to the same URL. A reply without it ends the session (its headers stay readable).
 * The real client also lets the server command the chip; that part is not rebuilt.
 */
package com.felicanetworks.mfc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class FSC {
    private boolean active;
    private volatile Thread session;
    private volatile HttpURLConnection last;

    public void activate() {
        active = true;
    }

    public void inactivate() {
        active = false;
        stop();
    }

    public void stop() {
        Thread t = session;
        session = null;
        if (t != null) t.interrupt();
    }

    /** A header of the reply that ended the session. */
    public String getResponseHeader(String name) {
        HttpURLConnection c = last;
        return c == null ? null : c.getHeaderField(name);
    }

    public void start(final String url, final String method, final Map<?, ?> headers,
            final FSCEventListener listener) throws FelicaException {
        if (!active) throw new FelicaException(FelicaException.ID_ONLINE, FelicaException.TYPE_NOT_ACTIVATED);
        if (session != null) throw new FelicaException(FelicaException.ID_ONLINE, FelicaException.TYPE_ALREADY_OPENED);
        last = null;
        session = new Thread(() -> run(url, method, headers, listener), "FSC session");
        session.start();
    }

    private void run(String url, String method, Map<?, ?> headers, FSCEventListener listener) {
        byte[] answer = null;
        try {
            while (session == Thread.currentThread()) {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(20000);
                c.setReadTimeout(20000);
                c.setRequestMethod(answer != null ? "POST" : method == null || method.isEmpty() ? "GET" : method);
                if (headers != null) {
                    for (Map.Entry<?, ?> h : headers.entrySet()) c.setRequestProperty("" + h.getKey(), "" + h.getValue());
                }
                if (answer != null) {
                    c.setDoOutput(true);
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(answer);
                    }
                }
                int status = c.getResponseCode();
                if (status != 200) {
                    listener.errorOccurred(status, "HTTP " + status);
                    return;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = c.getInputStream()) {
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                }
                last = c;
                String op = c.getHeaderField("X-Operation");
                if (op == null) {
                    listener.finished(status);
                    return;
                }
                answer = listener.operationRequested(Integer.parseInt(op), c.getHeaderField("X-Message"), body.toByteArray());
                if (answer == null) {
                    listener.errorOccurred(0, "no answer");
                    return;
                }
            }
        } catch (IOException | RuntimeException e) {
            listener.errorOccurred(-1, String.valueOf(e));
        } finally {
            if (session == Thread.currentThread()) session = null;
        }
    }
}
