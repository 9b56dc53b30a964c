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

	static final int PROC_MODE_SCRIPT = 0x00;
	static final int PROC_MODE_IC = 0x01;
	static final int PROC_MODE_PAGE_HEAD = 0x02;
	static final int PROC_MODE_PAGE_BODY = 0x03;


	private static final int PROC_SIGNATURE = 0x4C486302;


	static final byte PROC_END	= (byte)0x00;

	private static final byte PROC_READ_FREE_BLOCKS		= (byte)0x71;
	private static final byte PROC_WRITE_FREE_BLOCKS	= (byte)0x72;

	private static final byte PROC_TEXT_SWITCH		= (byte)0x56;

	private static final byte PROC_SHOW_PAGE_CANVAS		= (byte)0xBB;
	private static final byte PROC_BODY					= (byte)0xA4;

	static final int TYPE_LSTIDXINIT  = -1;
	static final int LAUNCH_BROWSER  = 1;
	static final int LAUNCH_APPLI  = 3;


	static final int ENCRYPT_KEY_LENGTH = 16;

	private int m_intCmdMode = Processor.PROC_MODE_SCRIPT;

	private boolean m_bQuit = false;


	private boolean m_bSPCanvas = false;


	private MainService mainSvc;
	private FileSystem fileSys;
	private DomainConverter conv;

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

			if(!m_bQuit && closeErr != null){
				throw closeErr;
			}
		}
	}

	final byte[] procFetch(PageContext curr, PageContext prev, boolean f_define) throws IOException {
		if(!curr.m_bExt){
			return (byte[])fileSys.read(curr, prev, f_define);
		}else{
			if(curr.m_strLoc.startsWith("resource://")){
				return mainSvc.getContentsForResource(curr);
			}else if(curr.m_strLoc.startsWith("http://") || curr.m_strLoc.startsWith("https://")){
				mainSvc.showProgressDialog(prev, UtilTools.getString( mainSvc, R.string.msg_wait));
				HTTPThread h = null;
				try {
					h = HTTPThread.getInstance(conv);
					h.start(curr);
					return h.getResult();
				}catch(IOException e){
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

		if(m_bQuit == true){
			return true;
		}

		ProcCmd cmd = null;

		boolean procRtn = false;
		do {

			byte b = dis.readByte();
			if (b == PROC_END) {
				m_bSPCanvas = false;
				return procRtn;
			}
			if (this.m_intCmdMode == PROC_MODE_PAGE_HEAD && b == PROC_BODY) {
				return procRtn;
			}
			switch( m_intCmdMode ){
			case PROC_MODE_SCRIPT:
				switch (b) {
				case (byte)0x90:
					cmd = new ProcVersion();
					break;
				case (byte)0x91:
					cmd = new ProcGetTime();
					break;
				case (byte)0xBD:
					cmd = new ProcToString();
					break;
				case (byte)0xBE:
					cmd = new ProcErase();
					break;
				case (byte)0x01:
					cmd = new ProcReset();
					break;
				case (byte)0x02:
					cmd = new ProcSubmit();
					break;
				case (byte)0x03:
					cmd = new ProcLoad();
					break;
				case (byte)0x04:
					cmd = new ProcStandby();
					break;
				case (byte)0x06:
					cmd = new ProcReload();
					break;
				case (byte)0x07:
					cmd = new ProcStartSession();
					break;
				case (byte)0x08:
					cmd = new ProcInvalidateSession();
					break;

				case (byte)0x81:
					cmd = new ProcPolling();
					break;
				case (byte)0x82:
					cmd = new ProcCloseIC();
					break;
				case (byte)0x83:
					cmd = new ProcProcessICData();
					break;
				case (byte)0x85:
					cmd = new ProcFelicaOnline();
					break;
				case (byte)0x86:
					cmd = new ProcSetParamList();
					break;
				case (byte)0x87:
					cmd = new ProcFnService();
					break;
				case (byte)0x93:
					cmd = new ProcDefaultFont();
					break;
				case (byte)0x94:
					cmd = new ProcFsInfo();
					break;
				case (byte)0x95:
					cmd = new ProcSelectIAppli();
					break;
				case (byte)0x96:
					cmd = new ProcTermInfo();
					break;
				case (byte)0x99:
					cmd = new ProcQuit();
					break;
				case (byte)0x9A:
					cmd = new ProcSwitchNative();
					break;
				case (byte)0x9B:
					cmd = new ProcCall();
					break;

				case PROC_SHOW_PAGE_CANVAS:
					m_bSPCanvas = true;
					cmd = new ProcShowPage();
					break;
				case (byte)0x0A:
					cmd = new ProcShowPage();
					break;
				case (byte)0x16:
					cmd = new ProcNoop();
					break;

				case (byte)0x20:
					cmd = new ProcConnect();
					break;
				case (byte)0x21:
					cmd = new ProcRegisterAppli();
					break;
				case (byte)0x22:
					cmd = new ProcUpdatePackage();
					break;
				case (byte)0x23:
					cmd = new ProcCommit();
					break;
				case (byte)0x24:
					cmd = new ProcRollback();
					break;
				case (byte)0x25:
					cmd = new ProcStoreFiles();
					break;
				case (byte)0x26:
					cmd = new ProcUpdateDataSet();
					break;
				case (byte)0x27:
					cmd = new ProcRemoveFile();
					break;
				case (byte)0x28:
					cmd = new ProcRemoveAppli();
					break;
				case (byte)0x29:
					cmd = new ProcRegisterVendor();
					break;
				case (byte)0x2A:
					cmd = new ProcAppList();
					break;
				case (byte)0x2B:
					cmd = new ProcGetPkgVer();
					break;
				case (byte)0x2C:
					cmd = new ProcWriteFile();
					break;

				case (byte)0x30:
					cmd = new ProcVarInit();
					break;
				case (byte)0x31:
					cmd = new ProcSetVar();
					break;
				case (byte)0x32:
					cmd = new ProcRemoveVar();
					break;
				case (byte)0x35:
					cmd = new ProcSave();
					break;
				case (byte)0x36:
					cmd = new ProcRestore();
					break;
				case (byte)0x37:
					cmd = new ProcSaveObj();
					break;
				case (byte)0x38:
					cmd = new ProcRestoreObj();
					break;
				case (byte)0x39:
					cmd = new ProcRestoreBytes();
					break;
				case (byte)0x3A:
					cmd = new ProcSubtable();
					break;
				case (byte)0x45:
					cmd = new ProcSort();
					break;

				case (byte)0x6D:
					cmd = new ProcConcat();
					break;
				case (byte)0x6E:
					cmd = new ProcCalc();
					break;

				case (byte)0x76:
					cmd = new ProcEnablePin();
					break;
				case (byte)0x77:
					cmd = new ProcVerifyPin();
					break;
				case (byte)0x78:
					cmd = new ProcChangePin();
					break;

				case (byte)0x10:
					cmd = new ProcComposite();
					break;
				case (byte)0x11:
					cmd = new ProcConfirm();
					break;
				case (byte)0x12:
					cmd = new ProcTry();
					break;
				case (byte)0x13:
					cmd = new ProcIf();
					break;
				case (byte)0x14:
					cmd = new ProcForEach();
					break;

				default:
					pgContext.m_strErrCodeHold = "3-3-2";
					throw new IllegalArgumentException();
				}
				break;
			case PROC_MODE_IC:
				switch(b){
				case (byte)0x92:
					cmd = new ProcAdjustYear();
					break;
				case (byte)0x15:
					cmd = new ProcICRepeat();
					break;

				case (byte)0x40:
					cmd = new ProcCreateList();
					break;
				case (byte)0x41:
					cmd = new ProcNewElement();
					break;
				case (byte)0x42:
					cmd = new ProcOpenList();
					break;
				case (byte)0x43:
					cmd = new ProcNextElement();
					break;
				case (byte)0x44:
					cmd = new ProcCloseList();
					break;

				case (byte)0x60:
					cmd = new ProcICPush();
					break;
				case (byte)0x61:
					cmd = new ProcSubArray();
					break;
				case (byte)0x62:
					cmd = new ProcBytes2Long();
					break;
				case (byte)0x63:
					cmd = new ProcBytes2LongLe();
					break;
				case (byte)0x64:
					cmd = new ProcExtr();
					break;
				case (byte)0x65:
					cmd = new ProcBaseUp();
					break;
				case (byte)0x66:
					cmd = new ProcEncrypt();
					break;
				case (byte)0x67:
					cmd = new ProcDecrypt();
					break;

				case (byte)0x69:
					cmd = new ProcICPop();
					break;
				case (byte)0x6A:
					cmd = new ProcDup();
					break;
				case (byte)0x6B:
					cmd = new ProcSwap();
					break;
				case (byte)0x6C:
					cmd = new ProcICSetVar();
					break;

				case (byte)0x70:
					cmd = new ProcIDm();
					break;

				// free block access is not supported
				case PROC_READ_FREE_BLOCKS:
					pgContext.m_strErrCodeHold = "3-3-2";
					throw new IllegalArgumentException();

				case PROC_WRITE_FREE_BLOCKS:
					pgContext.m_strErrCodeHold = "3-3-2";
					throw new IllegalArgumentException();

				case (byte)0x73:
					cmd = new ProcReadBlocks();
					break;
				case (byte)0x74:
					cmd = new ProcPutBlock();
					break;
				case (byte)0x75:
					cmd = new ProcWriteBlocks();
					break;

				default:
					pgContext.m_strErrCodeHold = "3-3-2";
					throw new IllegalArgumentException();
				}
				break;
			case PROC_MODE_PAGE_HEAD:
				switch (b) {
				case (byte)0xA0:
					if( m_bSPCanvas ){
						pgContext.m_strErrCodeHold = "3-3-2";
						throw new IllegalArgumentException();
					}
					cmd = new ProcTitle();
					break;
				case (byte)0xA1:
					cmd = new ProcSoftKey();
					break;
				case (byte)0xA2:
					cmd = new ProcKey();
					break;
				case (byte)0xA3:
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
				case (byte)0xBC:
					if( m_bSPCanvas ){
						cmd = new ProcAnchorEx();
					} else {
						pgContext.m_strErrCodeHold = "3-3-2";
						throw new IllegalArgumentException();
					}
					break;

				case (byte)0x13:
					cmd = new ProcSwitch();
					break;
				case (byte)0x14:
					cmd = new ProcRepeat();
					break;

				case (byte)0xA5:
					cmd = new ProcColorFg();
					break;
				case (byte)0xA6:
					cmd = new ProcBreak();
					break;
				case (byte)0xA7:
					cmd = new ProcAlignL();
					break;
				case (byte)0xA8:
					cmd = new ProcAlignC();
					break;
				case (byte)0xA9:
					cmd = new ProcAlignR();
					break;
				case (byte)0xAA:
					cmd = new ProcFont();
					break;

				case (byte)0xB0:
					cmd = new ProcTicker();
					break;
				case (byte)0xB1:
					cmd = new ProcText();
					break;
				case (byte)0xB2:
					cmd = new ProcAnchor();
					break;
				case (byte)0xB3:
					if( m_bSPCanvas ){
						pgContext.m_strErrCodeHold = "3-3-2";
						throw new IllegalArgumentException();
					}
					cmd = new ProcTextBox();
					break;
				case (byte)0xB4:
					if( m_bSPCanvas ){
						pgContext.m_strErrCodeHold = "3-3-2";
						throw new IllegalArgumentException();
					}
					cmd = new ProcListBox();
					break;
				case (byte)0xB5:
					if( m_bSPCanvas ){
						pgContext.m_strErrCodeHold = "3-3-2";
						throw new IllegalArgumentException();
					}
					cmd = new ProcCheckBox();
					break;
				case (byte)0xB6:
					if( m_bSPCanvas ){
						pgContext.m_strErrCodeHold = "3-3-2";
						throw new IllegalArgumentException();
					}
					cmd = new ProcRadioButton();
					break;
				case (byte)0xB7:
					cmd = new ProcButton();
					break;
				case (byte)0xB8:
					cmd = new ProcImgBtn();
					break;
				case (byte)0xB9:
					if( m_bSPCanvas ){
						pgContext.m_strErrCodeHold = "3-3-2";
						throw new IllegalArgumentException();
					}
					cmd = new ProcHidden();
					break;
				case (byte)0xBA:
					cmd = new ProcImage();
					break;

				default:
					pgContext.m_strErrCodeHold = "3-3-2";
					throw new IllegalArgumentException();
				}

				break;
			}

			UtilTools.log_out( mainSvc, String.format( "cmd:0x%02x, %s", (0xff & b), cmd.getClass().getName() ) );
			cmd.setParam(dis, pgContext, fileSys, this);
			cmd.setMainService(mainSvc);
			cmd.setDomainConverter(conv);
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
			if(pgContext.m_bSubrtn){
				pgContext.m_vecRetVals.addElement(ex);
				throw ex;
			}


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


			mainSvc.procErrorDialog(pgContext.m_strErrCodeHold, ex);

			if (fileSys == null) {
				mainSvc.quit();
				return;
			}

			try{
				fileSys.open(pgContext);
			}catch(IOException ioe){
				mainSvc.procErrorDialog(ErrMsg.ERRMSG_TERMINATE);
				mainSvc.quit();
				return;
			}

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

		if (operator != PROC_EQ && operator != PROC_NE) {
			try {
				left = Long.parseLong(cmdeq);
				right = Long.parseLong(cmdop);
				} catch (NumberFormatException ne) {
				pgContext.m_strErrCodeHold = "5-4";
				throw new RuntimeException();
			}
		}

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
		return false;
	}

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
				String cmdeq = dis.readUTF();

				boolean isEQ = dis.readBoolean();
				String cmdop = dis.readUTF();

				String check = sb.toString();
				if (stack.empty()) {
					pgContext.m_strErrCodeHold = "5-2-1";
					throw new RuntimeException();
				}
				sb = (StringBuffer) stack.pop();

				String value = null;
				try{
					int key = Integer.parseInt(check);

					Vector vecTmp = (Vector) pgContext.get(cmdeq);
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
				String cmdeq = dis.readUTF();
				byte cmdop = dis.readByte();
				int cmdel = dis.readInt();

				String check = sb.toString();
				if (stack.empty()) {
					pgContext.m_strErrCodeHold = "5-2-1";
					throw new RuntimeException();
				}
				sb = (StringBuffer) stack.pop();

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
					sb.append(check.substring(0, cmdel));
				}

			} else if (operator == 0x55) {
				stack.push(sb);
				sb = new StringBuffer();
			} else if (operator == PROC_TEXT_SWITCH) {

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
		final int sz_size = 2;
		int keysize = target[0] & 0xff;
		keysize += 4 + sz_size;
		int srcsize	= ( target[1] & 0xff) << 8 | (target[2] & 0xff);

		int max = srcsize - 1;
		int min = 0;
		int now = max;

		while (true) {
			int data = 0;
			int idx = sz_size + 1 + (keysize * now);

			for (int i = 0; i < 4; i++) {
				data = (data << 8) | (target[idx + i] & 0xff);
			}

			if (query == data) {

				idx += 4;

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

			if (max < min) {
				return null;
			}
			now = (min + max) / 2;
		}
	}


	String getOperand(DataInputStream dis, PageContext pgContext)
		throws IOException
	{
		boolean bIsValue = dis.readByte() == 1 ? true : false;
		String str = dis.readUTF();

		if (bIsValue) {
			return str;
		} else {
			return pgContext.getVariable(str);
		}
	}

	void setCmdMode(int modeNo){
		m_intCmdMode = modeNo;
	}

	int getCmdMode(){
		return m_intCmdMode;
	}

	public boolean isQuit(){
		return m_bQuit;
	}

	public void setQuitFlag(boolean b){
		m_bQuit = b;
	}

	boolean isCanvas(){
		return m_bSPCanvas;
	}

	void setCanvasFlag(boolean b){
		 m_bSPCanvas = b;
	}
}
