package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.PageContext;
import com.zennotix.msb.android.system.DomainConverter;
import com.zennotix.msb.android.system.FileSystem;
import com.zennotix.msb.android.system.MainService;

import java.io.DataInputStream;

/** コマンド実行処理の基底クラス。 */
abstract class ProcCmd {
	protected String[] info = null;

	protected DataInputStream disScript = null;

	protected PageContext pgContext = null;

	protected FileSystem fileSys = null;

	protected Processor processor = null;

	/**
	 * mainSvc and conv are not checked by setParam and may still be null when run starts.
	 */
	protected MainService mainSvc;
	protected DomainConverter conv;

	/**
	 * Set only when setParam receives all four objects; run throws until then.
	 */
	private boolean bInitParam = false;

	/**
	 * 外部オブジェクトを設定する。
	 * @param disScript CUEストリームオブジェクト
	 * @param pgContext ページコンテキスト
	 * @param fileSys ファイルシステム
	 * @param processor プロセッサ
	 */
	void setParam(DataInputStream disScript, PageContext pgContext,
			FileSystem fileSys, Processor processor) {
		// If any argument is null, nothing is stored and the earlier references stay.
		if (disScript == null || pgContext == null || fileSys == null
				|| processor == null) {
			return;
		}
		this.disScript = disScript;
		this.pgContext = pgContext;
		this.fileSys = fileSys;
		this.processor = processor;

		bInitParam = true;

	}

	void setMainService(MainService svc){
		mainSvc = svc;
	}
	
	void setDomainConverter(DomainConverter conv){
		this.conv = conv;
	}
	/**
	 * コマンドコード毎の処理を実行する。
	 * 
	 * @return コマンド実行の結果を返す。 コマンドを実行した結果、処理を終了する必要がある場合は true を返す
	 * @throws Exception
	 */
	boolean run() throws Exception {
		if (!bInitParam)
			throw new IllegalArgumentException();
		return onRunProc();
	}

	/**
	 * コマンドコード毎の処理を実行する。呼び出し前に必ず setParam() で外部オブジェクトの参照値を設定すること。
	 * 
	 * @return コマンド実行の結果を返す。 コマンドを実行した結果、処理を終了する必要がある場合は true を返す
	 * @throws Exception
	 */
	protected abstract boolean onRunProc() throws Exception;
}
