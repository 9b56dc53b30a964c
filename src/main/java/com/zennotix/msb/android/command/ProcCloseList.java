/*
 * Drops the current target list so that ProcCreateList can build a new one.
 */
package com.zennotix.msb.android.command;

class ProcCloseList extends ProcCmd {
	static final byte byteCode = 0x44;

	protected boolean onRunProc() {
		// ターゲットリストをクリア
		pgContext.m_vecTargetLst = null;

		return false;
	}
}
