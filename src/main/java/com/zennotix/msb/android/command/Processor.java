/*
 * Interprets the byte-coded scripts that drive pages. procRun fetches a script from the file
 * system, a resource or over HTTP, checks its leading signature and hands it to procScript;
 * procExec runs a short action buffer the same way and recovers from errors. procScript reads one
 * opcode at a time and picks a command class from the table for the current mode (script, IC, page
 * head or page body). It hands that command the stream, context, file system, converter and this
 * processor, and keeps running commands until one reports completion. The mode, quit flag and
 * canvas flag are shared state that steer dispatch. procText, procRelevant and getOperand are
 * package-level helpers that decode text expressions, conditions and operands from a stream, with
 * procText using procRelevant for its conditional text.
 */
package com.zennotix.msb.android.command;

import android.content.res.Resources;

import com.felicanetworks.mfc.FelicaException;
import com.zennotix.msb.android.R;
import com.zennotix.msb.android.common.ErrMsg;
import com.zennotix.msb.android.common.HTTPThread;
import com.zennotix.msb.android.common.PageContext;
import com.zennotix.msb.android.common.UtilTools;
import com.zennotix.msb.android.system.DomainConverter;
import com.zennotix.msb.android.system.FileSystem;
import com.zennotix.msb.android.system.MainService;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

public class Processor {

	/**
	 * Opcode tables selected by m_intCmdMode in procScript; each mode has its own switch, so the
	 * same byte value can mean a different command in each mode.
	 */
	static final int PROC_MODE_SCRIPT = 0x00;
	static final int PROC_MODE_IC = 0x01;
	static final int PROC_MODE_PAGE_HEAD = 0x02;
	static final int PROC_MODE_PAGE_BODY = 0x03;


	/**
	 * Must match the first big-endian int of a script fetched by procRun, otherwise error code
	 * 3-3-1 is held and the run aborts.
	 */
	private static final int PROC_SIGNATURE = 0x4C486302;


	/**
	 * Terminates a script: procScript returns on it and clears the canvas flag, and procExec
	 * appends it to every action buffer.
	 */
	static final byte PROC_END	= (byte)0x00;

	private static final byte PROC_READ_FREE_BLOCKS		= (byte)0x71;
	private static final byte PROC_WRITE_FREE_BLOCKS	= (byte)0x72;

	private static final byte PROC_TEXT_SWITCH		= (byte)0x56;

	/**
	 * Script-mode opcode that creates the same ProcShowPage command as the plain show-page opcode,
	 * but first sets m_bSPCanvas, which changes the head and body opcodes allowed afterwards.
	 */
	private static final byte PROC_SHOW_PAGE_CANVAS		= (byte)0xBB;
	/**
	 * In page-head mode this byte ends the head section instead of being dispatched.
	 */
	private static final byte PROC_BODY					= (byte)0xA4;

	static final int TYPE_LSTIDXINIT  = -1;
	static final int LAUNCH_BROWSER  = 1;
	static final int LAUNCH_APPLI  = 3;


	static final int ENCRYPT_KEY_LENGTH = 16;

	/**
	 * Selects which opcode table procScript uses; it starts in script mode and changes only
	 * through setCmdMode.
	 */
	private int m_intCmdMode = Processor.PROC_MODE_SCRIPT;

	/**
	 * Once set, procScript returns true after the current command, and procRun no longer rethrows
	 * stream close failures.
	 */
	private boolean m_bQuit = false;


	/**
	 * Set by the canvas show-page opcode and cleared whenever a script reaches PROC_END. While it
	 * is set, the title, text box, list box, check box, radio button and hidden opcodes are
	 * rejected and the extended anchor is allowed.
	 */
	private boolean m_bSPCanvas = false;


	private MainService mainSvc;
	private FileSystem fileSys;
	private DomainConverter conv;

        /**
         * Loaded from the app resources in the constructor; it keeps its initial value if the
         * string resource is not found.
         */
        String label_batsu="";

	public Processor( MainService svc, FileSystem fs, DomainConverter dc ){
		super();
		this.mainSvc = svc;
		this.fileSys = fs;
		this.conv = dc;
                try
                {
	                label_batsu = mainSvc.getResources().getString(R.string.label_batsu);
                }
		catch(Resources.NotFoundException e)
		{
		}

	}


	public final void procRun(PageContext curr, PageContext prev)
		throws Exception
	{
		DataInputStream dis = null;
		ByteArrayInputStream bais = null;
		try {
			// Fetched with f_define true; the whole script is held in memory and read through a
			// DataInputStream.
			byte[] script = procFetch(curr, prev, true);
			bais = new ByteArrayInputStream(script);
			dis = new DataInputStream(bais);
			if (dis.readInt() != PROC_SIGNATURE) {
				curr.m_strErrCodeHold = "3-3-1";
				throw new RuntimeException();
			}
			procScript(dis, curr);
		} finally {
			// a close failure is only reported when no error code is held yet
			IOException closeErr = null;
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
					if(curr.m_strErrCodeHold == null){
						curr.m_strErrCodeHold = "1-0-1";
						closeErr = e;
					}
				}
			}
			if (bais != null) {
				try {
					bais.close();
				} catch (IOException e) {
					if(curr.m_strErrCodeHold == null){
						curr.m_strErrCodeHold = "1-0-1";
						closeErr = e;
					}
				}
			}

			// When the quit flag is set, a close failure is swallowed even though its error code
			// may already have been recorded.
			if(!m_bQuit && closeErr != null){
				throw closeErr;
			}
		}
	}

	final byte[] procFetch(PageContext curr, PageContext prev, boolean f_define) throws IOException {
		// Non-external locations come from the file system; external ones are chosen by URL
		// scheme, and any scheme other than resource, http and https yields null.
		if(!curr.m_bExt){
			return (byte[])fileSys.read(curr, prev, f_define);
		}else{
			if(curr.m_strLoc.startsWith("resource://")){
				return mainSvc.getContentsForResource(curr);
			}else if(curr.m_strLoc.startsWith("http://") || curr.m_strLoc.startsWith("https://")){
				// The progress dialog is shown for the HTTP fetch and hidden again in finally,
				// whether the download succeeds or fails.
				mainSvc.showProgressDialog(prev, UtilTools.getString( mainSvc, R.string.msg_wait));
				HTTPThread h = null;
				try {
					h = HTTPThread.getInstance(conv);
					h.start(curr);
					return h.getResult();
				}catch(IOException e){
					// The HTTP thread's own error code is kept only if no earlier code is held;
					// then the original IOException propagates.
					if(h != null){
						String strEC = h.getErrorCode();
						if(curr.m_strErrCodeHold == null && strEC != null){
							curr.m_strErrCodeHold = strEC;
						}
					}
					throw e;
				}finally{
					mainSvc.showProgressDialog(null, null);
				}
			}else{
				return null;
			}
		}
	}

	final boolean procScript(DataInputStream dis, PageContext pgContext)
		throws Exception
	{

		// A quit requested by an earlier command makes later calls return at once without reading
		// the stream.
		if(m_bQuit == true){
			return true;
		}

		ProcCmd cmd = null;

		// Holds the last command's run result; the loop continues while commands return false, and
		// a stream that ends before any command ran returns false.
		boolean procRtn = false;
		do {

			// Each iteration consumes one opcode byte; the chosen command then reads its own
			// operands from the same stream through setParam.
			byte b = dis.readByte();
			if (b == PROC_END) {
				m_bSPCanvas = false;
				return procRtn;
			}
			// Checked before dispatch, so the body marker is consumed but never treated as an
			// opcode, and the stream is left at the byte after it.
			if (this.m_intCmdMode == PROC_MODE_PAGE_HEAD && b == PROC_BODY) {
				return procRtn;
			}
			switch( m_intCmdMode ){
			case PROC_MODE_SCRIPT:
				switch (b) {
				case ProcVersion.byteCode:
					cmd = new ProcVersion();
					break;
				case ProcGetTime.byteCode:
					cmd = new ProcGetTime();
					break;
				case ProcToString.byteCode:
					cmd = new ProcToString();
					break;
				case ProcErase.byteCode:
					cmd = new ProcErase();
					break;
				case ProcReset.byteCode:
					cmd = new ProcReset();
					break;
				case ProcSubmit.byteCode:
					cmd = new ProcSubmit();
					break;
				case ProcLoad.byteCode:
					cmd = new ProcLoad();
					break;
				case ProcStandby.byteCode:
					cmd = new ProcStandby();
					break;
				case ProcReload.byteCode:
					cmd = new ProcReload();
					break;
				case ProcStartSession.byteCode:
					cmd = new ProcStartSession();
					break;
				case ProcInvalidateSession.byteCode:
					cmd = new ProcInvalidateSession();
					break;

				case ProcPolling.byteCode:
					cmd = new ProcPolling();
					break;
				case ProcCloseIC.byteCode:
					cmd = new ProcCloseIC();
					break;
				case ProcProcessICData.byteCode:
					cmd = new ProcProcessICData();
					break;
				case ProcFelicaOnline.byteCode:
					cmd = new ProcFelicaOnline();
					break;
				case ProcSetParamList.byteCode:
					cmd = new ProcSetParamList();
					break;
				case ProcFnService.byteCode:
					cmd = new ProcFnService();
					break;
				case ProcDefaultFont.byteCode:
					cmd = new ProcDefaultFont();
					break;
				case ProcFsInfo.byteCode:
					cmd = new ProcFsInfo();
					break;
				case ProcSelectIAppli.byteCode:
					cmd = new ProcSelectIAppli();
					break;
				case ProcTermInfo.byteCode:
					cmd = new ProcTermInfo();
					break;
				case ProcQuit.byteCode:
					cmd = new ProcQuit();
					break;
				case ProcSwitchNative.byteCode:
					cmd = new ProcSwitchNative();
					break;
				case ProcCall.byteCode:
					cmd = new ProcCall();
					break;

				// Sets the canvas flag before creating ProcShowPage, so the command and later head
				// and body dispatch both see canvas mode.
				case PROC_SHOW_PAGE_CANVAS:
					m_bSPCanvas = true;
					cmd = new ProcShowPage();
					break;
				case ProcShowPage.byteCode:
					cmd = new ProcShowPage();
					break;
				case ProcNoop.byteCode:
					cmd = new ProcNoop();
					break;

				case ProcConnect.byteCode:
					cmd = new ProcConnect();
					break;
				case ProcRegisterAppli.byteCode:
					cmd = new ProcRegisterAppli();
					break;
				case ProcUpdatePackage.byteCode:
					cmd = new ProcUpdatePackage();
					break;
				case ProcCommit.byteCode:
					cmd = new ProcCommit();
					break;
				case ProcRollback.byteCode:
					cmd = new ProcRollback();
					break;
				case ProcStoreFiles.byteCode:
					cmd = new ProcStoreFiles();
					break;
				case ProcUpdateDataSet.byteCode:
					cmd = new ProcUpdateDataSet();
					break;
				case ProcRemoveFile.byteCode:
					cmd = new ProcRemoveFile();
					break;
				case ProcRemoveAppli.byteCode:
					cmd = new ProcRemoveAppli();
					break;
				case ProcRegisterVendor.byteCode:
					cmd = new ProcRegisterVendor();
					break;
				case ProcAppList.byteCode:
					cmd = new ProcAppList();
					break;
				case ProcGetPkgVer.byteCode:
					cmd = new ProcGetPkgVer();
					break;
				case ProcWriteFile.byteCode:
					cmd = new ProcWriteFile();
					break;

				case ProcVarInit.byteCode:
					cmd = new ProcVarInit();
					break;
				case ProcSetVar.byteCode:
					cmd = new ProcSetVar();
					break;
				case ProcRemoveVar.byteCode:
					cmd = new ProcRemoveVar();
					break;
				case ProcSave.byteCode:
					cmd = new ProcSave();
					break;
				case ProcRestore.byteCode:
					cmd = new ProcRestore();
					break;
				case ProcSaveObj.byteCode:
					cmd = new ProcSaveObj();
					break;
				case ProcRestoreObj.byteCode:
					cmd = new ProcRestoreObj();
					break;
				case ProcRestoreBytes.byteCode:
					cmd = new ProcRestoreBytes();
					break;
				case ProcSubtable.byteCode:
					cmd = new ProcSubtable();
					break;
				case ProcSort.byteCode:
					cmd = new ProcSort();
					break;

				case ProcConcat.byteCode:
					cmd = new ProcConcat();
					break;
				case ProcCalc.byteCode:
					cmd = new ProcCalc();
					break;

				case ProcEnablePin.byteCode:
					cmd = new ProcEnablePin();
					break;
				case ProcVerifyPin.byteCode:
					cmd = new ProcVerifyPin();
					break;
				case ProcChangePin.byteCode:
					cmd = new ProcChangePin();
					break;

				case ProcComposite.byteCode:
					cmd = new ProcComposite();
					break;
				case ProcConfirm.byteCode:
					cmd = new ProcConfirm();
					break;
				case ProcTry.byteCode:
					cmd = new ProcTry();
					break;
				case ProcIf.byteCode:
					cmd = new ProcIf();
					break;
				case ProcForEach.byteCode:
					cmd = new ProcForEach();
					break;

				// Any unrecognised opcode holds error 3-3-2 and aborts, as do all the rejected
				// cases below.
				default:
					pgContext.m_strErrCodeHold = "3-3-2";
					throw new IllegalArgumentException();
				}
				break;
			case PROC_MODE_IC:
				switch(b){
				case ProcAdjustYear.byteCode:
					cmd = new ProcAdjustYear();
					break;
				case ProcICRepeat.byteCode:
					cmd = new ProcICRepeat();
					break;

				case ProcCreateList.byteCode:
					cmd = new ProcCreateList();
					break;
				case ProcNewElement.byteCode:
					cmd = new ProcNewElement();
					break;
				case ProcOpenList.byteCode:
					cmd = new ProcOpenList();
					break;
				case ProcNextElement.byteCode:
					cmd = new ProcNextElement();
					break;
				case ProcCloseList.byteCode:
					cmd = new ProcCloseList();
					break;

				case ProcICPush.byteCode:
					cmd = new ProcICPush();
					break;
				case ProcSubArray.byteCode:
					cmd = new ProcSubArray();
					break;
				case ProcBytes2Long.byteCode:
					cmd = new ProcBytes2Long();
					break;
				case ProcBytes2LongLe.byteCode:
					cmd = new ProcBytes2LongLe();
					break;
				case ProcExtr.byteCode:
					cmd = new ProcExtr();
					break;
				case ProcBaseUp.byteCode:
					cmd = new ProcBaseUp();
					break;
				case ProcEncrypt.byteCode:
					cmd = new ProcEncrypt();
					break;
				case ProcDecrypt.byteCode:
					cmd = new ProcDecrypt();
					break;

				case ProcICPop.byteCode:
					cmd = new ProcICPop();
					break;
				case ProcDup.byteCode:
					cmd = new ProcDup();
					break;
				case ProcSwap.byteCode:
					cmd = new ProcSwap();
					break;
				case ProcICSetVar.byteCode:
					cmd = new ProcICSetVar();
					break;

				case ProcIDm.byteCode:
					cmd = new ProcIDm();
					break;

				// free block access is not supported
				case PROC_READ_FREE_BLOCKS:
					pgContext.m_strErrCodeHold = "3-3-2";
					throw new IllegalArgumentException();

				case PROC_WRITE_FREE_BLOCKS:
					pgContext.m_strErrCodeHold = "3-3-2";
					throw new IllegalArgumentException();

				case ProcReadBlocks.byteCode:
					cmd = new ProcReadBlocks();
					break;
				case ProcPutBlock.byteCode:
					cmd = new ProcPutBlock();
					break;
				case ProcWriteBlocks.byteCode:
					cmd = new ProcWriteBlocks();
					break;

				default:
					pgContext.m_strErrCodeHold = "3-3-2";
					throw new IllegalArgumentException();
				}
				break;
			case PROC_MODE_PAGE_HEAD:
				switch (b) {
				case ProcTitle.byteCode:
					// Titles are rejected on a canvas page.
					if( m_bSPCanvas ){
						pgContext.m_strErrCodeHold = "3-3-2";
						throw new IllegalArgumentException();
					}
					cmd = new ProcTitle();
					break;
				case ProcSoftKey.byteCode:
					cmd = new ProcSoftKey();
					break;
				case ProcKey.byteCode:
					cmd = new ProcKey();
					break;
				case ProcColorBg.byteCode:
					cmd = new ProcColorBg();
					break;

				default:
					pgContext.m_strErrCodeHold = "3-3-2";
					throw new IllegalArgumentException();
				}
				break;
			case PROC_MODE_PAGE_BODY:
			default:
				switch (b) {
				case ProcAnchorEx.byteCode:
					// The extended anchor is accepted only in canvas mode, while the form controls
					// guarded below are accepted only outside it.
					if( m_bSPCanvas ){
						cmd = new ProcAnchorEx();
					} else {
						pgContext.m_strErrCodeHold = "3-3-2";
						throw new IllegalArgumentException();
					}
					break;

				case ProcSwitch.byteCode:
					cmd = new ProcSwitch();
					break;
				case ProcRepeat.byteCode:
					cmd = new ProcRepeat();
					break;

				case ProcColorFg.byteCode:
					cmd = new ProcColorFg();
					break;
				case ProcBreak.byteCode:
					cmd = new ProcBreak();
					break;
				case ProcAlignL.byteCode:
					cmd = new ProcAlignL();
					break;
				case ProcAlignC.byteCode:
					cmd = new ProcAlignC();
					break;
				case ProcAlignR.byteCode:
					cmd = new ProcAlignR();
					break;
				case ProcFont.byteCode:
					cmd = new ProcFont();
					break;

				case ProcTicker.byteCode:
					cmd = new ProcTicker();
					break;
				case ProcText.byteCode:
					cmd = new ProcText();
					break;
				case ProcAnchor.byteCode:
					cmd = new ProcAnchor();
					break;
				case ProcTextBox.byteCode:
					if( m_bSPCanvas ){
						pgContext.m_strErrCodeHold = "3-3-2";
						throw new IllegalArgumentException();
					}
					cmd = new ProcTextBox();
					break;
				case ProcListBox.byteCode:
					if( m_bSPCanvas ){
						pgContext.m_strErrCodeHold = "3-3-2";
						throw new IllegalArgumentException();
					}
					cmd = new ProcListBox();
					break;
				case ProcCheckBox.byteCode:
					if( m_bSPCanvas ){
						pgContext.m_strErrCodeHold = "3-3-2";
						throw new IllegalArgumentException();
					}
					cmd = new ProcCheckBox();
					break;
				case ProcRadioButton.byteCode:
					if( m_bSPCanvas ){
						pgContext.m_strErrCodeHold = "3-3-2";
						throw new IllegalArgumentException();
					}
					cmd = new ProcRadioButton();
					break;
				case ProcButton.byteCode:
					cmd = new ProcButton();
					break;
				case ProcImgBtn.byteCode:
					cmd = new ProcImgBtn();
					break;
				case ProcHidden.byteCode:
					if( m_bSPCanvas ){
						pgContext.m_strErrCodeHold = "3-3-2";
						throw new IllegalArgumentException();
					}
					cmd = new ProcHidden();
					break;
				case ProcImage.byteCode:
					cmd = new ProcImage();
					break;

				default:
					pgContext.m_strErrCodeHold = "3-3-2";
					throw new IllegalArgumentException();
				}

				break;
			}

			UtilTools.log_out( mainSvc, String.format( "cmd:0x%02x, %s", (0xff & b), cmd.getClass().getName() ) );
			// The command receives this processor, through which the mode, quit and canvas
			// accessors and the text and condition helpers are reachable.
			cmd.setParam(dis, pgContext, fileSys, this);
			cmd.setMainService(mainSvc);
			cmd.setDomainConverter(conv);
			// A true result ends the loop and is returned; a false result moves on to the next
			// opcode.
			procRtn = cmd.run();

			if(m_bQuit == true){
				return true;
			}

		} while (!procRtn);

		return procRtn;
	}

	public final void procExec(byte[] action, PageContext pgContext)
		throws Exception
	{

		// Copies the action into a buffer one byte longer whose last byte is PROC_END, so
		// procScript stops at its end; for example, a 5-byte action becomes a 6-byte script ending
		// in 0.
		byte[] script = new byte[action.length + 1];
		System.arraycopy(action, 0, script, 0, action.length);
		script[script.length-1] = 0;

		pgContext.m_bInfRldFlg = false;

		if( pgContext.m_bTmp ){
			pgContext.m_bNoTrnst = true;
		}

		DataInputStream dis = null;
		ByteArrayInputStream bais = null;
		try {
			bais = new ByteArrayInputStream(script);
			dis = new DataInputStream(bais);
			procScript(dis, pgContext);
		} catch (Exception ex) {
			// Inside a subroutine the exception is also recorded in the context's return values
			// and rethrown to the caller instead of being handled here.
			if(pgContext.m_bSubrtn){
				pgContext.m_vecRetVals.addElement(ex);
				throw ex;
			}


			// Any open IC card is closed and dropped; a close failure supplies an error code only
			// when none is held yet.
			if(pgContext.m_card != null){
				try {
					pgContext.m_card.closeIC();
				} catch (FelicaException e) {
					if(pgContext.m_strErrCodeHold == null){
						pgContext.m_strErrCodeHold = ErrMsg.changeErrorCode(e, 3);
					}
				}finally{
					pgContext.m_card = null;
				}
			}


			// The error dialog gets whatever code is held, which no step here guarantees to be
			// set.
			mainSvc.procErrorDialog(pgContext.m_strErrCodeHold, ex);

			if (fileSys == null) {
				mainSvc.quit();
				return;
			}

			// Recovery reopens the file system for the context; if that fails, the terminate
			// message is shown and the service quits.
			try{
				fileSys.open(pgContext);
			}catch(IOException ioe){
				mainSvc.procErrorDialog(ErrMsg.ERRMSG_TERMINATE);
				mainSvc.quit();
				return;
			}

			// On success the held code is cleared and mainSvc.procRestore is called; the exception
			// is not rethrown in this path.
			pgContext.m_strErrCodeHold = null;
			mainSvc.procRestore();
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
				}
			}
			if (bais != null) {
				try {
					bais.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Condition operators read by procRelevant. TR and FL give constant results, EQ and NE compare
	 * strings, and the rest compare parsed long values.
	 */
	private static final byte PROC_TR			= (byte)0x00;
	private static final byte PROC_NE			= (byte)0x01;
	private static final byte PROC_EQ			= (byte)0x02;
	private static final byte PROC_FL			= (byte)0x07;
	private static final byte PROC_GT			= (byte)0x03;
	private static final byte PROC_GE			= (byte)0x04;
	private static final byte PROC_LT			= (byte)0x05;
	private static final byte PROC_LE			= (byte)0x06;

	final boolean procRelevant(DataInputStream dis, PageContext pgContext)
		throws IOException
	{
		byte operator;
		String cmdeq;
		String cmdop;
		try {
			// All three fields are read before the operator is checked, so the stream advances by
			// the same amount even for the constant TR and FL operators.
			operator = dis.readByte();
			cmdeq = pgContext.getVariable(dis.readUTF());
			cmdop = getOperand(dis, pgContext);
		} catch (IOException ioe) {
			pgContext.m_strErrCodeHold = "1-0-1";
			throw ioe;
		}

		if (operator == PROC_TR) {
			return true;
		} else if (operator == PROC_FL) {
			return false;
		}


		long left = 0;
		long right = 0;

		// Only the ordering operators need numbers. For example, GT with "10" and "9" parses to 10
		// > 9 and returns true, while text that is not a whole number, such as "1.5", holds error
		// 5-4.
		if (operator != PROC_EQ && operator != PROC_NE) {
			try {
				left = Long.parseLong(cmdeq);
				right = Long.parseLong(cmdop);
				} catch (NumberFormatException ne) {
				pgContext.m_strErrCodeHold = "5-4";
				throw new RuntimeException();
			}
		}

		// EQ and NE compare exact text, so "07" and "7" are not equal here.
		if (operator == PROC_NE) {
			return !cmdeq.equals(cmdop);
		} else if (operator == PROC_EQ) {
			return cmdeq.equals(cmdop);
		} else if (operator == PROC_GT) {
			return left > right;
		} else if (operator == PROC_GE) {
			return left >= right;
		} else if (operator == PROC_LT) {
			return left < right;
		} else if (operator == PROC_LE) {
			return left <= right;
		}
		// Any operator byte not listed also had both sides parsed as numbers, and then yields
		// false.
		return false;
	}

	/**
	 * Builds a string from a zero-terminated list of text opcodes. 0x55 pushes the current buffer
	 * and starts a fresh group, which a later 0x53 or 0x54 pops, transforms and appends to the
	 * restored outer buffer.
	 */
	final String procText(DataInputStream dis, PageContext pgContext)
		throws IOException
	{
		StringBuffer sb = new StringBuffer();
		Stack stack = new Stack();

		while (true) {
			byte operator = dis.readByte();

			if (operator == 0) {
				break;
			} else if (operator == 0x51) {
				sb.append(dis.readUTF());
			} else if (operator == 0x52) {
				Object o = pgContext.get(dis.readUTF());
				String defaultStr = dis.readUTF();

				if (o != null && (o instanceof String)) {
					sb.append((String) o);
				} else {
					sb.append(defaultStr);
				}
			} else if (operator == 0x53) {
				// Lookup: the group text is parsed as an int key and searched in each byte table
				// of the Vector held under cmdeq, stopping at the first hit.
				String cmdeq = dis.readUTF();

				boolean isEQ = dis.readBoolean();
				String cmdop = dis.readUTF();

				String check = sb.toString();
				// A closing opcode without a matching 0x55 holds error 5-2-1.
				if (stack.empty()) {
					pgContext.m_strErrCodeHold = "5-2-1";
					throw new RuntimeException();
				}
				sb = (StringBuffer) stack.pop();

				String value = null;
				try{
					int key = Integer.parseInt(check);

					Vector vecTmp = (Vector) pgContext.get(cmdeq);
					// A missing or non-Vector entry appends the marked name, e.g. "[!codes]" for
					// the name codes, regardless of isEQ.
					if(vecTmp == null){
						cmdeq = "[!" + cmdeq + "]";
						value = cmdeq;
					}else{
						Enumeration enu = vecTmp.elements();
						while(value == null && enu.hasMoreElements()){
							value = procBsearch((byte[]) enu.nextElement(), key);
						}
					}
				}catch(ClassCastException ce){
					cmdeq = "[!" + cmdeq + "]";
					value = cmdeq;
				}catch(NumberFormatException nfe){
					value = null;
				}

				if(value != null){
					sb.append(value);
				}else{
					if (isEQ) {
						sb.append(cmdop);
					} else {
						sb.append(check);
					}
				}

			} else if (operator == 0x54) {
				// Fixed width: cmdeq is the pad unit, cmdop the placement and cmdel the target
				// length.
				String cmdeq = dis.readUTF();
				byte cmdop = dis.readByte();
				int cmdel = dis.readInt();

				String check = sb.toString();
				if (stack.empty()) {
					pgContext.m_strErrCodeHold = "5-2-1";
					throw new RuntimeException();
				}
				sb = (StringBuffer) stack.pop();

				// Shorter text is padded with one pad unit per missing character. For example,
				// "42" with pad "0", width 5 and cmdop 2 gives "000" then "42", i.e. "00042";
				// cmdop 1 gives "42000"; any other cmdop drops the text and keeps only "000".
				if (check.length() < cmdel) {
					int padCount = cmdel - check.length();

					if (cmdop == 1) {
						sb.append(check);
					}

					while (padCount-- > 0) {
						sb.append(cmdeq);
					}

					if (cmdop == 2) {
						sb.append(check);
					}

				} else {
					// Text at or above the width is cut to its first cmdel characters, e.g.
					// "123456" at width 5 gives "12345".
					sb.append(check.substring(0, cmdel));
				}

			} else if (operator == 0x55) {
				stack.push(sb);
				sb = new StringBuffer();
			} else if (operator == PROC_TEXT_SWITCH) {

				// Both branch texts are read from the stream before one is chosen, so the stream
				// position does not depend on the condition; the chosen bytes are decoded by a
				// recursive procText call.
				boolean condRel = procRelevant(dis, pgContext);


				byte[] trueText = UtilTools.readByteArray(dis, pgContext);
				byte[] falseText = UtilTools.readByteArray(dis, pgContext);

				byte[] select_conds = trueText;
				if (!condRel) {
					select_conds = falseText;
				}

				DataInputStream textDis = new DataInputStream(new ByteArrayInputStream(select_conds));
				sb.append(procText(textDis, pgContext));
				textDis.close();
			} else {
				// Any other text opcode holds error 3-3-2.
				pgContext.m_strErrCodeHold = "3-3-2";
				throw new IllegalArgumentException();
			}

		}

		return sb.toString();
	}

	// Table layout: [key size][entry count (2 bytes)] then entries of
	// [4-byte key][2-byte char count][chars...], padded to key size + 6 bytes.
	// The search starts at the last entry.
	private String procBsearch(byte[] target, int query) {
		// The entry stride is target[0] + 6. For example, target[0] = 10 gives 16-byte entries, so
		// entry 2 starts at 3 + 16*2 = 35, just after the 3-byte header.
		final int sz_size = 2;
		int keysize = target[0] & 0xff;
		keysize += 4 + sz_size;
		// The entry count is big-endian in bytes 1 and 2.
		int srcsize	= ( target[1] & 0xff) << 8 | (target[2] & 0xff);

		int max = srcsize - 1;
		int min = 0;
		int now = max;

		// Keys are compared as signed big-endian ints, so the halving finds a key only if entries
		// are in ascending signed order. With 5 entries and a smaller query, the probes go 4, then
		// 1, then 0 or 2.
		while (true) {
			int data = 0;
			int idx = sz_size + 1 + (keysize * now);

			for (int i = 0; i < 4; i++) {
				data = (data << 8) | (target[idx + i] & 0xff);
			}

			if (query == data) {

				idx += 4;

				// The 2-byte char count follows the key; idx is pre-incremented, so each char is
				// read as the big-endian byte pair after it.
				int len = ((target[idx] & 0xff) << 8) | (target[++idx] & 0xff);
				char[] errermess = new char[len];

				for (int i = 0; i < len; i++) {
					int ch = (target[++idx] & 0xff) << 8;
					errermess[i] = (char) (ch | (target[++idx] & 0xff));
				}

				return new String(errermess);
			} else if (query < data) {
				max = now - 1;
			} else {
				min = now + 1;
			}

			// Returns null once the range is empty, which procText treats as not found.
			if (max < min) {
				return null;
			}
			now = (min + max) / 2;
		}
	}


	String getOperand(DataInputStream dis, PageContext pgContext)
		throws IOException
	{
		// A flag byte of exactly 1 marks a literal; any other value makes the string a variable
		// name resolved through the context.
		boolean bIsValue = dis.readByte() == 1 ? true : false;
		String str = dis.readUTF();

		if (bIsValue) {
			return str;
		} else {
			return pgContext.getVariable(str);
		}
	}

	/**
	 * Changes the opcode table used from the next opcode procScript reads.
	 */
	void setCmdMode(int modeNo){
		m_intCmdMode = modeNo;
	}

	int getCmdMode(){
		return m_intCmdMode;
	}

	public boolean isQuit(){
		return m_bQuit;
	}

	/**
	 * Setting true makes procScript return after the current command and stops procRun from
	 * rethrowing close failures.
	 */
	public void setQuitFlag(boolean b){
		m_bQuit = b;
	}

	boolean isCanvas(){
		return m_bSPCanvas;
	}

	/**
	 * The flag is also cleared automatically when procScript reads PROC_END.
	 */
	void setCanvasFlag(boolean b){
		 m_bSPCanvas = b;
	}
}
