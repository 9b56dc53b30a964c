package com.zennotix.msb.android.command;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.zennotix.msb.android.common.PageContext;
import com.zennotix.msb.android.system.DomainConverter;
import com.zennotix.msb.android.system.FileSystem;
import com.zennotix.msb.android.system.IMainService;
import com.zennotix.msb.android.system.MainService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Hashtable;

/**
 * Test-side set of what MainService.run joins before its event loop (file system, domain
 * converter, Processor), without the service thread. run() stores a script as the primary vendor's
 * local index.xml and runs it as MainService.procRestore does.
 */
class Rig {
	static final String PRMVND = FileSystem.PRMVND_APPID;
	final MainService svc = Robolectric.buildService(MainService.class).create().get();
	final FileSystem fs;
	final Processor proc;
	final PageContext root = new PageContext(PRMVND, PRMVND, "0", "index.xml", null);

	Rig() throws Exception {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1024, 1024, 1024);
		Constructor<FileSystem> c = FileSystem.class.getDeclaredConstructor(MainService.class, int.class);
		c.setAccessible(true);
		fs = c.newInstance(svc, 262176);
		try {
			fs.open(root);
		} catch (IOException e) {
			// nothing stored yet: open leaves a formatted, empty tree
		}
		proc = new Processor(svc, fs, new DomainConverter(svc, fs));
		// Without the service thread a dialog (error after a tap) waits for any event: send one
		// whenever this thread waits in MainService.showDialog; stops after 30 s.
		Thread test = Thread.currentThread();
		IMainService binder = IMainService.Stub.asInterface(svc.onBind(new Intent()));
		Bundle ok = new Bundle();
		ok.putInt("dialog", 1);
		Thread t = new Thread(() -> {
			for (int n = 0; n < 1500; n++) {
				try {
					Thread.sleep(20);
					for (StackTraceElement e : test.getStackTrace())
						if (e.getMethodName().equals("showDialog")) binder.putBundle("ViewEvent", ok);
				} catch (Exception e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** Stores script as local://PRMVND/0/name, as a script the app stored; returns its context. */
	@SuppressWarnings("unchecked")
	PageContext store(String name, byte[] script) throws Exception {
		if (fs.getRootObj(PRMVND) == null) {
			fs.registVendor(new Hashtable<Object, Object>(), root);
			fs.create((Hashtable<Object, Object>) fs.getRootObj(PRMVND), "0", root);
		}
		fs.write((Hashtable<Object, Object>) ((Hashtable<Object, Object>) fs.getRootObj(PRMVND)).get("0"),
				name, script, root, false);
		return new PageContext(PRMVND, PRMVND, "0", name, null);
	}

	/** Runs script as MainService.procRestore runs the vendor's index.xml. */
	PageContext run(byte[] script) throws Exception {
		PageContext ctx = store("index.xml", script);
		proc.procRun(ctx, ctx);
		return ctx;
	}

	/** Runs script expecting a failure; returns the error code held. */
	String fail(byte[] script) throws Exception {
		PageContext ctx = store("f", script);
		try {
			proc.procRun(ctx, ctx);
		} catch (Exception e) {
			return ctx.m_strErrCodeHold;
		}
		throw new AssertionError("no failure");
	}

	/** Component i of the page on screen, slots joined with ','. */
	String cmp(int i) {
		return String.join(",", svc.m_cntxtCurrent.getViewInfo().getStringArray("cmpt" + i));
	}

	/** A tap on component i, handled as MainService.checkEvent does: captured scope, action. */
	void click(int i) throws Exception {
		PageContext c = svc.m_cntxtCurrent;
		c.m_stcVStack = c.getScope("cmpt" + i);
		proc.procExec(c.getAction("cmpt" + i), c);
	}
}
