/*
 * Holds the FeliCa chip client and the chip-to-server session client for one Context, each created
 * and activated on first connect and dropped by disconnect. openFlg records whether the chip
 * client was opened, and is cleared whenever that client goes. Block and PIN operations pass
 * through chip, which fails with TYPE_NOT_ACTIVATED when no chip client exists, so init or polling
 * must come first. online starts a session and blocks the caller on this card's monitor until a
 * listener callback reaches endSession, while requests for values run userValues, which pumps the
 * service's events until the page supplies pairs.
 */
package com.zennotix.msb.android.system;

import android.content.Context;

import com.felicanetworks.mfc.BlockDataList;
import com.felicanetworks.mfc.BlockList;
import com.felicanetworks.mfc.Data;
import com.felicanetworks.mfc.FSC;
import com.felicanetworks.mfc.FSCEventListener;
import com.felicanetworks.mfc.Felica;
import com.felicanetworks.mfc.FelicaException;
import com.zennotix.msb.android.command.Processor;
import com.zennotix.msb.android.common.PageContext;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The FeliCa chip as the app uses it: the chip client (Felica) and the chip-to-server session
 * client (FSC). Each getInstance gives a card of its own.
 */
public class Card {
	/**
	 * After a session, a SecurityException here is rethrown as is, any other value becomes an
	 * IOException; userValues gives up when it is set.
	 */
	public Exception onlineError;

	private final Context context;
	private Felica felica = null;
	private FSC fsc = null;
	private boolean openFlg = false;

	// online session
	private volatile boolean sessionEnd;
	private String sessionErr;

	private Card(Context context) {
		this.context = context;
	}

	public static Card getInstance(Context context) throws Exception {
		if (context == null) {
			throw new Exception("7-0");
		}
		return new Card(context);
	}

	/**
	 * A second call reuses the existing client; a class name other than the two clients gives
	 * false.
	 */
	public synchronized boolean connect(String className) {
		if (Felica.class.getName().equals(className)) {
			if (felica == null) {
				felica = new Felica();
				felica.activate();
			}
			return true;
		}
		if (FSC.class.getName().equals(className)) {
			if (fsc == null) {
				fsc = new FSC();
				fsc.activate();
			}
			return true;
		}
		return false;
	}

	public synchronized void disconnect(String className) {
		if (Felica.class.getName().equals(className) && felica != null) {
			felica.inactivate();
			felica = null;
			// Clearing the flag makes the next polling open the new client.
			openFlg = false;
		} else if (FSC.class.getName().equals(className) && fsc != null) {
			fsc.inactivate();
			fsc = null;
		}
	}

	public Felica getFelica() {
		return felica;
	}

	public FSC getFSC() {
		return fsc;
	}

	public void destroy() {
		disconnect(Felica.class.getName());
		disconnect(FSC.class.getName());
		// Wakes any thread waiting in online; "destroyed" becomes its error unless the session had
		// already ended.
		endSession("destroyed");
	}

	/** Readies the chip client. */
	public void init() throws FelicaException {
		connect(Felica.class.getName());
	}

	/** Opens the chip if it is not open, then polls the system code. */
	public void polling(int systemCode) throws FelicaException {
		// Connecting here lets polling run without init; open happens once per client.
		connect(Felica.class.getName());
		if (!openFlg) {
			felica.open();
			openFlg = true;
		}
		felica.select(systemCode);
	}

	public boolean getOpenFlg() {
		return openFlg;
	}

	public void closeIC() throws FelicaException {
		if (felica != null && openFlg) {
			// Cleared before close, so a close that throws still leaves the card marked closed.
			openFlg = false;
			felica.close();
		}
	}

	private Felica chip(int id) throws FelicaException {
		if (felica == null) {
			// id names the failed operation; ErrMsg.changeErrorCode turns this type into a
			// DeviceException.
			throw new FelicaException(id, FelicaException.TYPE_NOT_ACTIVATED);
		}
		return felica;
	}

	public byte[] getIDm() throws FelicaException {
		return chip(FelicaException.ID_IDM).getIDm();
	}

	public Data[] readBlocks(BlockList list) throws FelicaException {
		return chip(FelicaException.ID_READ).read(list);
	}

	public void writeBlocks(BlockDataList list) throws FelicaException {
		chip(FelicaException.ID_WRITE).write(list);
	}

	public void verifyPIN(BlockDataList list) throws FelicaException {
		chip(FelicaException.ID_PIN).checkPIN(list);
	}

	public void changePIN(BlockDataList list) throws FelicaException {
		chip(FelicaException.ID_PIN).changePIN(list);
	}

	public void enablePIN(BlockDataList list) throws FelicaException {
		chip(FelicaException.ID_PIN).enablePIN(list);
	}

	/**
	 * Runs the server session for url. When the server asks for values, the user's next action
	 * on the current page goes to MainService.cardEvent(); the pairs ProcSetParamList puts into
	 * ctx.m_vecRetVals are sent back as a form. The reply that ends the session names the page
	 * to run next in its header headerKey ("Location" when empty).
	 */
	public PageContext online(String url, String method, String headerKey, Hashtable headers,
			final PageContext ctx, final Processor processor, FileSystem fs) throws IOException, FelicaException {
		if (!connect(FSC.class.getName())) {
			throw new FelicaException(FelicaException.ID_ONLINE, FelicaException.TYPE_NOT_ACTIVATED);
		}
		// The local copy is used for the reply header even if destroy clears fsc meanwhile.
		final FSC client = fsc;
		onlineError = null;
		// Reset under the lock so an end recorded by an earlier session does not end this wait.
		synchronized (this) {
			sessionEnd = false;
			sessionErr = null;
		}
		client.start(url, method, headers, new FSCEventListener() {
			public void finished(int status) {
				endSession(null);
			}

			public void errorOccurred(int id, String message) {
				// Only the first code is kept; id 404 gives "2-10-404".
				if (id > 0 && ctx.m_strErrCodeHold == null) {
					ctx.m_strErrCodeHold = "2-10-" + id;
				}
				// A null message becomes "" because a null sessionErr means success.
				endSession(message == null ? "" : message);
			}

			public byte[] operationRequested(int id, String message, byte[] data) {
				return userValues(ctx, processor);
			}
		});
		synchronized (this) {
			// The loop guards against wakeups that arrive before the session ends.
			while (!sessionEnd) {
				try {
					wait();
				} catch (InterruptedException e) {
					// An interrupt surfaces to the caller as an I/O failure.
					throw new IOException(e);
				}
			}
		}
		if (onlineError instanceof SecurityException) {
			throw (SecurityException) onlineError;
		}
		if (sessionErr != null || onlineError != null) {
			throw new IOException(sessionErr != null ? sessionErr : String.valueOf(onlineError));
		}
		String next = client.getResponseHeader(headerKey == null || headerKey.length() == 0 ? "Location" : headerKey);
		if (next == null) {
			ctx.m_strErrCodeHold = "3";
			throw new IOException("no next page");
		}
		// The header value is resolved as the next page of ctx.
		return ctx.next(next, false);
	}

	private synchronized void endSession(String err) {
		// The first end wins: finished followed by destroy keeps the null error.
		if (!sessionEnd) {
			sessionErr = err;
		}
		sessionEnd = true;
		notifyAll();
	}

	/** Waits for the user's action that gives the values; null when the app quits or fails. */
	private byte[] userValues(PageContext ctx, Processor processor) {
		// Only the service can wait for page events; any other context sends no values.
		if (!(context instanceof MainService)) {
			return null;
		}
		MainService svc = (MainService) context;
		Vector<Object> vals = ctx.m_vecRetVals;
		synchronized (vals) {
			// Drops pairs left from an earlier request.
			vals.removeAllElements();
		}
		while (!processor.isQuit() && !sessionEnd) {
			svc.eventWait();
			if (processor.isQuit() || sessionEnd) {
				break;
			}
			// A pass that puts no pairs waits for the next event.
			svc.cardEvent();
			synchronized (vals) {
				if (onlineError != null) {
					return null;
				}
				if (!vals.isEmpty()) {
					StringBuilder sb = new StringBuilder();
					try {
						for (Object o : vals) {
							String[] nv = (String[]) o;
							if (sb.length() > 0) sb.append('&');
							// Pairs [a, "x y"] and [b, "1&2"] give "a=x+y&b=1%262".
							sb.append(URLEncoder.encode(nv[0], "UTF-8")).append('=').append(URLEncoder.encode(nv[1], "UTF-8"));
						}
					} catch (UnsupportedEncodingException e) {
						return null;
					}
					vals.removeAllElements();
					// The encoded text is ASCII only, so the default charset of getBytes does not
					// change it.
					return sb.toString().getBytes();
				}
			}
		}
		return null;
	}

	/** The FSS-less block service: never reached (UtilTools.m_bFSS is always true). */
	public void fnService(String serviceCode, int nBlocks, byte[][] blockNos, String resultKeyWarning,
			String resultKey, PageContext ctx) throws IOException, FelicaException {
		throw new FelicaException(FelicaException.ID_ONLINE, FelicaException.TYPE_SESSION_FAILED);
	}
}
