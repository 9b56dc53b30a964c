package com.zennotix.msb.android.common;

import android.os.Bundle;

import com.zennotix.msb.android.system.Card;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * ページコンテキストのモデルクラス
 * 
 * ページコンテキストは変数スコープ、サーバ接続、各種モード、
 * スタックなど処理系の一連の状態を保持しています。<BR>
 * リンクページの遷移の際には遷移元のページコンテキストを元に、遷移先のコンテキストを
 * nextで生成します。<BR>
 * WMLのビュー情報もこのクラスが保持します。<BR>
 */
public class PageContext
{
	/**
	 * 起動パラメータ "load" を格納する変数名
	 */
	public static final java.lang.String STARTUP_LOADPARAM = "STARTUP_LOADPARAM";

	private static final int RADIO_MAP_NAME = 0;

	private static final int RADIO_MAP_VALUE = 1;

	private static final int RADIO_MAP_STATE = 2;

	private static final int RADIO_MAP_BUTTON = 3;

	private static final int RADIO_MAP_SIZE = 4;

	private static final int CHECKBOX_MAP_NAME = 0;

	private static final int CHECKBOX_MAP_VALUE = 1;

	private static final int CHECKBOX_MAP_STATE = 2;

	private static final int CHECKBOX_MAP_SIZE = 3;

	public static final String CMPT_SIGN_TEXT = "TX";

	public static final String CMPT_SIGN_TEXTBOX = "TB";

	public static final String CMPT_SIGN_IMAGE = "IM";

	public static final String CMPT_SIGN_LISTBOX = "LB";

	public static final String CMPT_SIGN_CHECKBOX = "CB";

	public static final String CMPT_SIGN_RADIOBUTTON = "RB";

	public static final String CMPT_SIGN_ANCHOR = "AC";

	public static final String CMPT_SIGN_ANCHOREX = "AE";

	public static final String CMPT_SIGN_BUTTON = "BT";

	public static final String CMPT_SIGN_DIALOG = "DG";

	public static final String CMPT_SIGN_IMAGEBUTTON = "IB";

	public static final String CMPT_SIGN_TICKER = "TC";

	public static final String CMPT_SIGN_BREAK = "BR";

	public static final String CMPT_SIGN_ALIGN = "AL";

	public static final String CMPT_VALUE_TRUE = "T";

	public static final String CMPT_VALUE_FALSE = "F";

	public static final String CMPT_VALUE_DSPANY = "0";

	public static final String CMPT_VALUE_DSPPASS = "1";

	public static final String CMPT_VALUE_LEFT = "L";

	public static final String CMPT_VALUE_RIGHT = "R";

	public static final String CMPT_VALUE_CENTER = "C";

	public static final String CMPT_VALUE_IMNUMBER = "0";

	public static final String CMPT_VALUE_IMALPHA = "1";

	public static final String CMPT_VALUE_IMKANA = "2";

	public static final String CMPT_VALUE_LIST_SINGLE = "S";

	public static final String CMPT_VALUE_LIST_MULTI = "M";

	private static final byte HIDDEN = ':';

	public static final String BLKEY_TITLE = "title";

	public static final String BLKEY_DEFFONT = "deffont";

	public static final String BLKEY_BGCOLOR = "bgcolor";

	public static final String BLKEY_CMPTCNT = "cmptcnt";

	public static final String BLKEY_CMPT = "cmpt";

	/** 32bit（ 2^32）math */
	private static final long LPINMAXVAL = 0xffffffffL;

	public java.util.Stack<Object> num_of_forms;

	/** components container.<BR> */
	public java.util.Vector<Object> Components;

	/** foreground color */
	public int fgcolor;

	/** field lists of each form. */
	public java.util.Vector<Object>[] forms;

	/** radio button states. */
	public Hashtable<Object, Object> optMap;

	/** checkbox states. */
	public Hashtable<Object, Object> chkMap;

	/** button actions and captured scopes. */
	public Hashtable<Object, Object> buttonMap;

	/** key launcher action mapping */
	public byte[][] keyMap;

	/** default font */
	public String defFont;

	/** font */
	public String fnt;

	/** page title */
	public String Title;

	/** maximum key code */
	public static final int MAX_KEY = 31;

	/** display area for screenfull content */
	private Bundle bundleViewInfo;

	private int[] iaScrollInfo;

	/** screenfull color */
	public int bgcolor;

	/** default screenfull color */
	public static int defBGColor;

	/** ロケーション */
	public String m_strLoc = "";

	/** 外部ドメインフラグ */
	public boolean m_bExt = false;

	/** submitメソッド */
	public int m_intMethod = 0;

	/** 送信パラメータ */
	public java.util.Vector<Object> m_vecParams = new java.util.Vector<Object>();

	/** アプリID */
	public String m_strAppId = null;

	/** パッケージ番号 */
	public String m_strPkgNum = null;

	/** リソース名 */
	public String m_strRName = null;

	/** コネクションID */
	public String m_strConnId = null;

	/** サービス情報再取得フラグ */
	public boolean m_bInfRldFlg = false;

	/** SBI拡張：変数のスコープスタック */
	public java.util.Stack<Object> m_stcVStack = new java.util.Stack<Object>();

	/** 一時遷移フラグ */
	public boolean m_bTmp = false;

	/** 無遷移リンク指定フラグ */
	public boolean m_bNoTrnst = false;

	/** サブルーチン呼び出しフラグ */
	public boolean m_bSubrtn = false;

	/** 返値格納変数リスト */
	public java.util.Vector<Object> m_vecRetVals = new java.util.Vector<Object>();

	/** セッション格納テーブル */
	public java.util.Hashtable<Object, Object> m_htSession = new java.util.Hashtable<Object, Object>();

	/** 保留中のエラーコード */
	public String m_strErrCodeHold = null;

	public Stack<Object> m_stcICCmdStack = null;

	public java.util.Vector<Object> m_vecICCmdWriteParams = null;

	public java.util.Vector<Object> m_vecTargetLst = null;

	public int m_intTargetLstIdx = 0;

	public byte[] m_baBody = null;

	public Card m_card = null;

	/**
	 * constractor
	 */
	private PageContext()
	{
		// The outermost scope must exist before the put below, because put indexes into this
		// stack. pop keeps this scope so the stack never becomes empty.
		m_stcVStack.push(new Hashtable<Object, Object>());
		num_of_forms = new Stack<Object>();
		Components = new Vector<Object>();
		defFont = UtilTools.fnt;
		fnt = UtilTools.fnt;
		put(STARTUP_LOADPARAM, UtilTools.getBootParam(UtilTools.BOOTPARAM_LOAD));
		bundleViewInfo = new Bundle();
		iaScrollInfo = null; // default
		bgcolor = defBGColor; // 既定の背景色
	}

	/**
	 * constractor
	 * 
	 * @param card
	 */
	public PageContext(Card card)
	{
		this();
		this.m_card = card;
	}

	/**
	 * constractor
	 * 
	 * @param p_strConnId
	 * @param p_strAppId
	 * @param p_strPkgNum
	 * @param p_strRName
	 * @param card
	 */
	public PageContext(String p_strConnId, String p_strAppId, String p_strPkgNum, String p_strRName, Card card)
	{
		this(card);
		m_strConnId = p_strConnId;
		m_strAppId = p_strAppId;
		m_strPkgNum = p_strPkgNum;
		m_strRName = p_strRName;
		m_bExt = false;
		m_strLoc = "local://" + m_strAppId + "/" + m_strPkgNum + "/" + m_strRName;
	}

	/**
	 * set default font<BR>
	 * 
	 * @param f Font to be defaulted.
	 */
	public void setDefaultFont(String f)
	{
		if (f != null)
			defFont = f;
	}

	/**
	 * creates the context of next page.<BR>
	 * 
	 * @param loc url of next page.
	 * @param keepScope true = scope-preservation
	 * @return new instance.
	 */
	public PageContext next(String loc, boolean keepScope)
	{
		return next(loc, keepScope, null);
	}

	/**
	 * creates the context of next page.<BR>
	 * 
	 * @param loc url of next page.
	 * @param keepScope true = scope-preservation
	 * @param parameters parameter
	 * @return new instance.
	 */
	public PageContext next(String loc, boolean keepScope, Hashtable<Object, Object> parameters)
	{
		PageContext pc = new PageContext();
		// 引き継ぐもの
		pc.m_bTmp = m_bTmp;
		pc.m_bSubrtn = m_bSubrtn;
		pc.m_card = m_card;
		// The return-value list, the session table and, when keepScope is set, the whole scope
		// stack are shared with the new context by reference, so changes on either page are seen
		// by both.
		pc.m_vecRetVals = m_vecRetVals;
		// A "ref:name" location is replaced by the variable's value before its scheme is examined.
		loc = checkVarRef(loc);
		// When scopes are kept, the parameters below go into the shared stack; otherwise the fresh
		// stack holding only STARTUP_LOADPARAM is used.
		if (keepScope)
			pc.m_stcVStack = m_stcVStack;
		pc.m_htSession = m_htSession;
		if (parameters != null)
		{
			for (Enumeration<Object> keys = parameters.keys(); keys.hasMoreElements();)
			{
				String key = (String) keys.nextElement();
				pc.put(key, parameters.get(key));
			}
		}
		if (loc.startsWith("http://") || loc.startsWith("https://") || loc.startsWith("resource://"))
		{
			/** 外部ドメイン */
			pc.m_strLoc = loc;
			pc.m_bExt = true;
			pc.m_strAppId = null;
			if (keepScope)
				pc.m_strConnId = this.m_strConnId;
		}
		else if (loc.startsWith("local://"))
		{
			pc.m_bExt = false;
			int pos2 = loc.indexOf('/', 8);
			int pos3 = loc.indexOf('/', pos2 + 1);
			if (pos2 > 8 && pos2 != loc.length() - 1 && pos3 > (pos2 + 1) && pos3 != loc.length() - 1)
			{
				pc.m_strAppId = loc.substring(8, pos2);
				pc.m_strPkgNum = loc.substring(pos2 + 1, pos3);
				pc.m_strRName = loc.substring(pos3 + 1);
			} else
			{
				// The error code is held on the source context, not on pc.
				m_strErrCodeHold = "4-2-2";
				throw new IllegalArgumentException();
			}
			pc.m_strLoc = "local://" + pc.m_strAppId + "/" + pc.m_strPkgNum + "/" + pc.m_strRName;
			// The connection ID carries over only within the same local app and only with
			// keepScope; otherwise the app ID is used.
			if (!m_bExt && pc.m_strAppId.equals(m_strAppId) && keepScope)
				pc.m_strConnId = this.m_strConnId;
			else
				pc.m_strConnId = pc.m_strAppId;
		}
		else
		{
			if (m_bExt)
			{
				// 外部ドメインからの相対表現
				pc.m_bExt = true;
				int pos1;
				if (loc.startsWith("/")) // 外部ドメイン絶対
				{
					pos1 = m_strLoc.indexOf("://");
					pos1 = m_strLoc.indexOf('/', pos1 + 3);
				} else
					// 外部ドメイン相対
					pos1 = m_strLoc.lastIndexOf('/') + 1;
				pc.m_strLoc = m_strLoc.substring(0, pos1) + loc;
				if (keepScope)
					pc.m_strConnId = m_strConnId;
				return pc;
			} else
			{
				pc.m_bExt = false;
				// new context holds
				pc.m_strAppId = m_strAppId; // old appli id.
				if (keepScope)
					pc.m_strConnId = m_strConnId;
				else
					pc.m_strConnId = pc.m_strAppId;
				if (loc.startsWith("/"))
				{
					// local://pid part
					int pos;
					// "/pkg/res" needs a non-empty package and a resource. If there is no second
					// '/', indexOf gives -1, which also fails the check.
					if ((pos = loc.indexOf('/', 1)) <= 1 || pos == loc.length() - 1)
					{
						m_strErrCodeHold = "4-2-2";
						throw new IllegalArgumentException();
					}
					pc.m_strPkgNum = loc.substring(1, pos);
					pc.m_strRName = loc.substring(pos + 1);
				} else
				{
					pc.m_strPkgNum = m_strPkgNum;
					pc.m_strRName = loc;
				}
				pc.m_strLoc = "local://" + pc.m_strAppId + "/" + pc.m_strPkgNum + "/" + pc.m_strRName;
			}
		}
		return pc;
	}

	/**
	 * store data to scope.
	 * 
	 * @param key Name of the storage container.
	 * @param value Data to be stored.
	 */
	public void put(String key, Object value)
	{
		Hashtable<Object, Object> vmap;
		// Scopes are searched from the innermost outward, and the value is written into the first
		// scope that already holds the key. If no scope holds it, the loop stops at index 0, so
		// new variables always land in the outermost scope and never in a pushed one. This needs
		// at least one scope on the stack.
		int stkIdx = m_stcVStack.size();
		do
			vmap = (Hashtable<Object, Object>) m_stcVStack.elementAt(--stkIdx);
		while (!vmap.containsKey(key) && stkIdx != 0);
		vmap.put(key, value);
	}

	/**
	 * gets data from scope.<BR>
	 * 
	 * @param key Key of data.
	 * @return To be acquired data.
	 */
	public Object get(String key)
	{
		Object ret = null;
		int stkIdx = m_stcVStack.size();
		// Hashtable holds no nulls, so the first hit from the innermost scope wins.
		while (stkIdx > 0)
		{
			ret = ((Hashtable<Object, Object>) m_stcVStack.elementAt(--stkIdx)).get(key);
			if (ret != null)
				break;
		}
		return ret;
	}

	/**
	 * gets the value of variable from scope.
	 * 
	 * @param key Key of data(variable name).
	 * @return value of variable.
	 * @exception RuntimeException
	 */
	public String getVariable(String key)
	{
		Object o = get(key);
		if (o == null)
		{
			m_strErrCodeHold = "5-1-1";
			throw new RuntimeException();
		}
		if (!(o instanceof String))
		{
			m_strErrCodeHold = "5-1-2";
			throw new RuntimeException();
		}
		return (String) o;
	}

	/**
	 * deletes data from scope.
	 * 
	 * @param key Key of data.
	 */
	public void del(String key)
	{
		int stkIdx = m_stcVStack.size();
		while (stkIdx > 0)
		{
			Hashtable<Object, Object> vmap = (Hashtable<Object, Object>) m_stcVStack.elementAt(--stkIdx);
			Object o = vmap.get(key);
			if (o == null)
				continue;
			// Only the innermost scope holding the key is touched, and a non-String value there
			// throws instead of being removed.
			if (!(o instanceof String))
			{
				m_strErrCodeHold = "5-1-2";
				throw new RuntimeException();
			} else
			{
				vmap.remove(key);
				return;
			}
		}
	}

	/**
	 * adds the scope of array.<BR>
	 * 
	 * @param ht Data to be added.
	 */
	public void push(Hashtable<Object, Object> ht)
	{
		m_stcVStack.push(ht);
	}

	/**
	 * pops the scope of array.<BR>
	 */
	public void pop()
	{
		// Never removes the last scope, which put and addBtn rely on.
		if (m_stcVStack.size() > 1)
			m_stcVStack.pop();
	}

	/**
	 * gets the captured scope.<BR>
	 */
	public java.util.Stack<Object> getScope(String key)
	{
		java.util.Stack<Object> stack = null;
		if (bundleViewInfo != null && !bundleViewInfo.isEmpty())
		{
			String keyValues[] = bundleViewInfo.getStringArray(key);
			// buttonMap is keyed by String[], and arrays compare by identity. A match needs the
			// very array instance that was passed to addBtn.
			Object buttondata[] = (Object[]) buttonMap.get(keyValues);
			if (buttondata != null)
				stack = (java.util.Stack<Object>) buttondata[1];
		}
		return stack;
	}

	/**
	 * <anchor>sets values to variables.<BR>
	 */
	public final void setParamsToVars(Vector<Object> params)
	{
		Hashtable<Object, Object> ht = new Hashtable<Object, Object>();
		for (Enumeration<Object> e = params.elements(); e.hasMoreElements();)
		{
			String p[] = (String[]) e.nextElement();
			Object o = ht.get(p[0]);
			if (o == null)
				ht.put(p[0], p[1]);
			else
			{
				// Repeated names are joined by spaces, for example a=1 and a=2 give "1 2". trim
				// drops the space left by an empty value.
				String s = (String) o + " " + p[1];
				ht.put(p[0], s.trim());
			}
		}
		for (Enumeration<Object> e = ht.keys(); e.hasMoreElements();)
		{
			String key = (String) e.nextElement();
			put(key, ht.get(key));
		}
	}

	/**
	 * Sets Session ID.
	 * 
	 * @param srvURL server URL.
	 * @return server URL to configure session ID.
	 */
	public String setSrvSessionID(String srvURL)
	{
		if (m_htSession.isEmpty())
			return srvURL;
		Enumeration<Object> keys = m_htSession.keys();
		String params[] = null;
		boolean isSession = false;
		while (keys.hasMoreElements())
		{
			String key = (String) keys.nextElement();
			// The first matching prefix in Hashtable order is used, and that order is unspecified
			// when several prefixes match. Entries are [type, name, ?, value].
			if (UtilTools.getSessionString(srvURL).startsWith(key))
			{
				params = (String[]) m_htSession.get(key);
				isSession = true;
				break;
			}
		}
		if (!isSession)
			return srvURL;
		byte type = Byte.parseByte(params[0]);
		String key = params[1];
		String val = params[3];
		int pos = srvURL.indexOf('?');
		if (type == 1)
		{
			if (pos >= 0)
				srvURL += "&" + key + "=" + val; // GET parameter
			else
				srvURL += "?" + key + "=" + val;
		} else if (type == 2)
		{
			if (pos > 0)
				srvURL = srvURL.substring(0, pos) + ";" + key + "=" + val + srvURL.substring(pos);
			else
				srvURL += ";" + key + "=" + val;
		}
		return srvURL;
	}

	/**
	 * Converts all input parameters in a String<BR>
	 * 
	 * @return all parameters.
	 */
	public String toQueryString()
	{
		StringBuffer buf = new StringBuffer();
		int iSize = m_vecParams.size();
		for (int i = 0; i < iSize; i++)
		{
			String param[] = (String[]) m_vecParams.elementAt(i);
			String strName = param[0];
			String strValue = param[1];

			buf.append(UtilTools.urlEncode(strName));
			buf.append('=');

			// A null value still sends "name=".
			if (strValue != null)
			{
				buf.append(UtilTools.urlEncode(strValue));
			}
			buf.append('&');
		}
		// 最後の'&'を除去する
		int iBufLength = buf.length();
		if (iBufLength > 2 && buf.charAt(iBufLength - 1) == '&')
		{
			buf.deleteCharAt(iBufLength - 1);
		}
		return buf.toString();
	}

	/**
	 * member part.
	 * 
	 * @param Title Title of page.
	 */
	public final void setTitle(String Title)
	{
		this.Title = Title;
	}

	/**
	 * gets screenfull color.
	 */
	public int getBgcolor()
	{
		return bgcolor;
	}

	/**
	 * sets screenfull color.
	 * 
	 * @param bgcolor Screenfull color to be set.
	 */
	public void setBgcolor(int bgcolor)
	{
		this.bgcolor = bgcolor;
	}

	/**
	 * gets foreground color.
	 */
	public int getFgcolor()
	{
		return fgcolor;
	}

	/**
	 * sets foreground color.
	 * 
	 * @param fgcolor Foreground color to be set.
	 */
	public void setFgcolor(int fgcolor)
	{
		this.fgcolor = fgcolor;
	}

	/**
	 * adds components(UiPart).
	 * 
	 * @param comp components.
	 */
	public final void add(Object comp)
	{
		Components.addElement(comp);
	}

	/**
	 * adds buttons(or anchor).<BR>
	 * 
	 * @param button view information of button.
	 * @param buttonkey action of the button.
	 */
	public final void addBtn(String button[], byte[] buttonkey)
	{
		Object buttondata[] = new Object[2];
		java.util.Stack<Object> stack = new java.util.Stack<Object>();
		// The captured stack is always a new Stack, so later push or pop do not affect it. Without
		// m_bFSS, its scope tables are the live ones, so later variable changes show through. With
		// m_bFSS, each scope is passed through dsetUpdate into a new table.
		if (!UtilTools.m_bFSS)
		{
			for (int i = 0; i < m_stcVStack.size(); i++)
				stack.addElement((m_stcVStack.elementAt(i)));
		} else
		{
			for (int i = 0; i < m_stcVStack.size(); i++)
			{
				Hashtable<Object, Object> ht = new Hashtable<Object, Object>();
				UtilTools.dsetUpdate(ht, (Hashtable<Object, Object>) m_stcVStack.elementAt(i));
				stack.addElement(ht);
			}
		}
		buttondata[0] = buttonkey;
		buttondata[1] = stack;
		buttonMap.put(button, buttondata);
	}

	/**
	 * adds <input type="text" or "password".
	 */
	public final void addTx(String obj[], String key, String text, int fno)
	{
		Vector<Object> v = new Vector<Object>();
		v.addElement(obj);
		v.addElement(key);
		v.addElement(text);
		forms[fno].addElement(v);
	}

	/**
	 * adds <select>.
	 * 
	 * @param selected Selected values.
	 * @param fno Form number.
	 */
	public final void addSel(String obj[], String key, String opts[], String selected, int fno, Integer curOpt)
	{
		Vector<Object> v = new Vector<Object>();
		v.addElement(obj);
		v.addElement(key);
		v.addElement(opts);
		// The padding lets reset match whole tokens only. For example, "a b" becomes " a b ",
		// which matches " a " but not " ab ".
		v.addElement(" " + ((selected == null) ? "" : selected) + " ");
		v.addElement(curOpt);
		forms[fno].addElement(v);
	}

	/**
	 * addes <input type="radio">.
	 * 
	 * @param o update information.
	 * @param name key.
	 * @param value value.
	 * @param checked status.
	 * @param fno Group Number.
	 */
	public final void addRadio(String o[], String name, String value, String checked, int fno)
	{
		Vector<Object> v = new Vector<Object>();
		v.addElement(o);
		v.addElement(name);
		v.addElement(value);
		v.addElement(checked);
		forms[fno].addElement(v);
		Object optList[] = new Object[RADIO_MAP_SIZE];
		optList[RADIO_MAP_NAME] = name;
		optList[RADIO_MAP_VALUE] = value;
		optList[RADIO_MAP_STATE] = checked;
		optList[RADIO_MAP_BUTTON] = o;
		optMap.put(o, optList);
	}

	/**
	 * adds a check box.<BR>
	 * 
	 * @param o Object of checkbox.
	 * @param key key
	 * @param value value.
	 * @param checked status.
	 * @param fno Group number.
	 */
	public final void addChk(String o[], String key, String value, String checked, int fno)
	{
		Vector<Object> v = new Vector<Object>();
		v.addElement(o);
		v.addElement(key);
		v.addElement(value);
		// checked is a space-separated list. It is reduced to this box's value if that value
		// appears as a whole token, and to "" otherwise. For example, "x y" with value "y" gives
		// "y".
		checked = ((" " + checked + " ").indexOf(" " + value + " ") >= 0) ? value : "";
		v.addElement(checked);
		forms[fno].addElement(v);
		Object chkList[] = new Object[CHECKBOX_MAP_SIZE];
		chkList[CHECKBOX_MAP_NAME] = key;
		chkList[CHECKBOX_MAP_VALUE] = value;
		chkList[CHECKBOX_MAP_STATE] = checked;
		chkMap.put(o, chkList);
	}

	/**
	 * adds &lt;input type="hidden"&gt;.
	 * 
	 * @param key Key
	 * @param value Value.
	 */
	public final void addHdn(String key, String value, int fno)
	{
		Vector<Object> v = new Vector<Object>();
		// An Integer in position 0 marks a hidden field. getValue then returns element 2, and
		// setParameters sends it unchanged.
		v.addElement(new Integer(HIDDEN));
		v.addElement(key);
		v.addElement(value);
		forms[fno].addElement(v);
	}

	/**
	 * reset field values.
	 * 
	 * @param forms_ix Index of form.
	 */
	public final void reset(int forms_ix)
	{
		// Entry layouts are: text [obj, key, initial]; select [obj, key, opts, " selected ",
		// curOpt]; radio and checkbox [obj, name, value, checked]. In component arrays, index 2
		// holds the "T"/"F" state.
		for (int i = 0, fNum = 0, fsNum = 1; i < forms[forms_ix].size(); i++)
		{
			Vector<Object> p = (Vector<Object>) forms[forms_ix].elementAt(i);
			if (p.elementAt(0) instanceof String[])
			{
				String obj[] = (String[]) p.elementAt(0);
				if (CMPT_SIGN_TEXTBOX.equals(obj[fNum]))
				{
					obj[fsNum] = (String) p.elementAt(2);
				} else if (CMPT_SIGN_LISTBOX.equals(obj[fNum]))
				{
					int c = Integer.parseInt(obj[4]);
					for (int k = 0; k < c; k += 2)
						obj[6 + k] = CMPT_VALUE_FALSE;
					if (CMPT_VALUE_LIST_SINGLE.equals(obj[fsNum]))
						obj[6] = CMPT_VALUE_TRUE;
					String opt[] = (String[]) p.elementAt(2);
					String pselected = (String) p.elementAt(3);
					if (pselected != null)
					{
						// For single selection, the first option is selected by default. Each
						// later match clears the previous one, so the last matching option wins.
						int single = 6;
						for (int k = 0; k < opt.length; k++)
						{
							int cursor = 6 + k * 2;
							if (pselected.indexOf(" " + opt[k] + " ") >= 0)
							{
								obj[cursor] = CMPT_VALUE_TRUE;
								if (CMPT_VALUE_LIST_SINGLE.equals(obj[fsNum]))
								{
									if (single != cursor)
									{
										obj[single] = CMPT_VALUE_FALSE;
										single = cursor;
									}
								}
							}
						}
					}
				} else if (CMPT_SIGN_CHECKBOX.equals(obj[fNum]))
				{
					// addChk has already normalized element 3 to the value or "", so plain
					// equality means checked.
					boolean checked = p.elementAt(2).equals(p.elementAt(3));
					if (chkMap.get(obj) != null)
					{
						Object optList[] = (Object[]) chkMap.get(obj);
						if (checked)
						{
							optList[CHECKBOX_MAP_STATE] = optList[CHECKBOX_MAP_VALUE];
							obj[CHECKBOX_MAP_STATE] = CMPT_VALUE_TRUE;
						} else
						{
							optList[CHECKBOX_MAP_STATE] = "";
							obj[CHECKBOX_MAP_STATE] = CMPT_VALUE_FALSE;
						}
					}
				} else if (CMPT_SIGN_RADIOBUTTON.equals(obj[fNum]))
				{
					boolean checked = p.elementAt(2).equals(p.elementAt(3));
					Object optList[] = (Object[]) optMap.get(obj);
					if (checked)
					{
						optList[RADIO_MAP_STATE] = optList[RADIO_MAP_VALUE];
						obj[RADIO_MAP_STATE] = CMPT_VALUE_TRUE;
					} else
					{
						optList[RADIO_MAP_STATE] = "";
						obj[RADIO_MAP_STATE] = CMPT_VALUE_FALSE;
					}
				}
			}
		}
		if (forms_ix == 0)
		{ // when the parameter is 0, call myself recursively.
			for (int i = 1; i < forms.length; i++)
				reset(i);
		}
	}

	/**
	 * stores that this radio button was chosen.<BR>
	 * 
	 * @param o Placement of the chosen item.
	 */
	public void changeRadio(String o[])
	{
		Object now[] = (Object[]) optMap.get(o);
		now[RADIO_MAP_STATE] = now[RADIO_MAP_VALUE];
		o[RADIO_MAP_STATE] = CMPT_VALUE_TRUE;
		// Every other radio with the same name is cleared across all forms, not just this one.
		String key = (String) now[RADIO_MAP_NAME];
		for (Enumeration<Object> cur = optMap.elements(); cur.hasMoreElements();)
		{
			Object curopt[] = (Object[]) cur.nextElement();
			if (now.equals(curopt))
				continue;
			if (key.equals(curopt[RADIO_MAP_NAME]))
			{
				curopt[RADIO_MAP_STATE] = "";
				String curobj[] = (String[]) curopt[RADIO_MAP_BUTTON];
				curobj[RADIO_MAP_STATE] = CMPT_VALUE_FALSE;
			}
		}
	}

	/**
	 * sets whether or not checked.<BR>
	 * 
	 * @param o update information of component.
	 */
	public void changeCheckbox(String o[])
	{
		Object chkList[] = (Object[]) chkMap.get(o);
		if (chkList[CHECKBOX_MAP_VALUE].equals(chkList[CHECKBOX_MAP_STATE]))
		{
			o[CHECKBOX_MAP_STATE] = CMPT_VALUE_FALSE;
			chkList[CHECKBOX_MAP_STATE] = "";
		} else
		{
			o[CHECKBOX_MAP_STATE] = CMPT_VALUE_TRUE;
			chkList[CHECKBOX_MAP_STATE] = chkList[CHECKBOX_MAP_VALUE];
		}
	}

	/**
	 * gets the action.<BR>
	 * 
	 * @param key key.
	 * @return Action.
	 */
	public byte[] getAction(String key)
	{
		byte[] act = null;
		if (bundleViewInfo != null && !bundleViewInfo.isEmpty())
		{
			String keyValues[] = null;
			Object buttondata[] = null;
			if (bundleViewInfo.containsKey(key))
			{
				keyValues = bundleViewInfo.getStringArray(key);
				// Same identity lookup as getScope. Unknown keys give null.
				buttondata = (Object[]) buttonMap.get(keyValues);
			}
			if (buttondata != null)
			{
				act = (byte[]) buttondata[0];
			}
		}
		return act;
	}

	/**
	 * gets key launcher list.<BR>
	 * 
	 * @param key key.
	 * @return List of acquired key launcher.
	 */
	public byte[] getAction(char key)
	{
		int k = 0;
		switch (key)
		{
		case '*':
			k = 10;
			break;
		case '#':
			k = 11;
			break;
		case '0':
		case '1':
		case '2':
		case '3':
		case '4':
		case '5':
		case '6':
		case '7':
		case '8':
		case '9':
			k = Character.getNumericValue(key);
			break;
		default:
			return null;
		}
		// '0' to '9' map to rows 0 to 9, '*' to 10 and '#' to 11, so keyMap needs at least 12
		// rows. Other keys return null.
		return keyMap[k];
	}

	/**
	 * gets the list of parameters expected to be sent to the server<BR>
	 * 
	 * @param v List of parameters acquired.
	 * @param forms_ix Index of form.
	 */
	public final void setParameters(Vector<Object> v, int forms_ix)
	{
		Hashtable<Object, Object> names = new Hashtable<Object, Object>();
		if (forms == null)
		{
			return;
		}
		for (int i = 0, fNum = 0; i < forms[forms_ix].size(); i++)
		{
			Vector<Object> p = (Vector<Object>) forms[forms_ix].elementAt(i);
			String key = (String) p.elementAt(1);
			String value = getValue(p); // current status
			if (value == null)
				value = "";
			while (true)
			{
				int pos;
				String rs[] = new String[2];
				rs[0] = key;
				if (!(p.elementAt(0) instanceof String[]))
				{
					rs[1] = value;
					v.addElement(rs);
					break;
				} else
				{
					String obj[] = (String[]) p.elementAt(0);
					// For a multi-value list box, without m_bFSS each selected value becomes its
					// own pair, so "a b" gives (k,a) and (k,b). With m_bFSS, one pair (k,"a b") is
					// sent.
					if ((pos = value.indexOf(" ")) >= 0 && CMPT_SIGN_LISTBOX.equals(obj[fNum]))
					{
						if (!UtilTools.m_bFSS)
						{
							rs[1] = value.substring(0, pos);
							v.addElement(rs);
							value = value.substring(pos + 1);
						} else
						{
							rs[1] = value;
							v.addElement(rs);
							break;
						}
					} else
					{
						rs[1] = value;
						v.addElement(rs);
						if (CMPT_SIGN_RADIOBUTTON.equals(obj[fNum]))
						{
							Object optList[] = (Object[]) optMap.get(p.elementAt(0));
							// Unchecked radio buttons are added and then removed again. The state
							// is compared by reference with the "" literal that reset and
							// changeRadio store.
							if (optList != null && optList[RADIO_MAP_STATE] == "")
								v.removeElement(v.lastElement()); // remove the previous addition.
						} else if (CMPT_SIGN_CHECKBOX.equals(obj[fNum]) && UtilTools.m_bFSS)
						{
							Object optList[] = (Object[]) chkMap.get(p.elementAt(0));
							if (optList != null)
							{
								v.removeElement(v.lastElement());
								// checked values of the same name are joined into one entry
								if (names.get(key) != null)
								{
									// With m_bFSS, checkboxes of one name collapse into a single
									// pair. The earlier pair is removed and a new one is added
									// with the values joined by spaces. Unchecked boxes join as
									// "", so "x" then an unchecked box gives "x ".
									names.put(key, names.get(key) + " " + value);
									for (int c = 0; c < v.size(); c++)
									{
										String str[] = (String[]) v.elementAt(c);
										if (str[0].equals(key))
										{
											v.removeElementAt(c);
											break;
										}
									}
								} else
									names.put(key, value);
								rs[1] = (String) names.get(key);
								v.addElement(rs);
							}
						}
						break;
					}
				}
			}
		}
		// Form 0 means all forms. The other forms' pairs are appended after form 0's, and the
		// calls for them do not recurse again.
		if (forms_ix == 0)
		{ // when the parameter is 0, call myself recursively.
			for (int i = 1; i < forms.length; i++)
				setParameters(v, i);
		}
	}

	/**
	 * gets the value of components.<BR>
	 * 
	 * @param p Content of components.
	 * @return acquired value.
	 */
	private final String getValue(Vector<Object> p)
	{
		Object o = p.elementAt(0);
		if (o instanceof Integer)
		{
			return (String) p.elementAt(2);
		}
		String obj[] = (String[]) o;
		if (CMPT_SIGN_TEXTBOX.equals(obj[0]))
		{
			return obj[1];
		} else if (CMPT_SIGN_LISTBOX.equals(obj[0]))
		{
			String opts[] = (String[]) p.elementAt(2);
			StringBuffer select = new StringBuffer();
			for (int i = 0; i < opts.length; i++)
			{
				if (CMPT_VALUE_TRUE.equals(obj[6 + 2 * i]))
				{
					select.append(opts[i]);
					select.append(' ');
				}
			}
			return select.toString().trim();
		} else if (CMPT_SIGN_CHECKBOX.equals(obj[0]))
		{
			// An unchecked checkbox yields "", while an unchecked radio yields null.
			if (CMPT_VALUE_TRUE.equals(obj[CHECKBOX_MAP_STATE]))
			{
				Object optList[] = (Object[]) chkMap.get(o);
				return (String) (optList[CHECKBOX_MAP_STATE]);
			} else
				return "";
		} else if (CMPT_SIGN_RADIOBUTTON.equals(obj[0]))
		{
			if (CMPT_VALUE_TRUE.equals(obj[RADIO_MAP_STATE]))
			{
				Object optList[] = (Object[]) optMap.get(o);
				return (String) (optList[RADIO_MAP_STATE]);
			} else
				return null;
		} else
			return (String) p.elementAt(2);
	}

	/**
	 * converts the variable of given argument in accordance with contents.
	 * 
	 * @param loc Name of variable.
	 * @return value acquired from variable.
	 */
	public String checkVarRef(String loc)
	{
		if (!loc.startsWith("ref:"))
			return loc;
		return getVariable(loc.substring(4));
	}

	/**
	 * gets <anchor>values of tag converted into number of pin.
	 * 
	 * @param key Key connected to the anchor value.
	 * @return Value of pin code acquired from anchor value.
	 */
	public long checkPinVal(String key)
	{
		long ret = -1;
		Object o = get(key);
		if (o == null)
		{
			m_strErrCodeHold = "5-1-1";
			throw new RuntimeException();
		}
		if (!(o instanceof String))
		{
			m_strErrCodeHold = "5-1-2";
			throw new RuntimeException();
		}
		try
		{
			ret = Long.parseLong((String) o);
		} catch (NumberFormatException ne)
		{
			m_strErrCodeHold = "5-4";
			throw new RuntimeException();
		}
		// The accepted range is 0 to 4294967295. Callers read the held error code after the
		// exception.
		if (ret < 0 || ret > LPINMAXVAL)
		{
			m_strErrCodeHold = "4-1";
			throw new IllegalArgumentException();
		}
		return ret;
	}

	/**
	 * gets the display content for screenfull.
	 * 
	 * @return Bundle storing Screenfull contents.
	 */
	public Bundle getViewInfo()
	{
		if (bundleViewInfo == null)
			return null;

		// constructs view information.
		bundleViewInfo.putString(BLKEY_TITLE, this.Title); // save current value.

		// defFont, bgcolor
		bundleViewInfo.putString(BLKEY_DEFFONT, defFont);
		// For example, 0xFF0000 gives "ff0000". A negative color prints all 8 hex digits, so -1
		// gives "ffffffff".
		String bgc = String.format("%06x", new Object[]
		{ new Integer(this.bgcolor) });
		bundleViewInfo.putString(BLKEY_BGCOLOR, bgc);

		// components.
		int bSize = 0;
		// 表示された情報を取得
		if (Components != null)
			bSize = Components.size();
		bundleViewInfo.putInt(BLKEY_CMPTCNT, bSize);
		for (int i = 0; i < bSize; i++)
		{
			Object comp = Components.elementAt(i);
			// Components that are not String[] are skipped but still counted, so some "cmpt"
			// indexes may be absent. The arrays are stored by reference after being changed in
			// place.
			if (comp instanceof String[])
			{
				String s[] = (String[]) comp;
				for (int j = 0; j < s.length; j++)
				{
					s[j] = changeCode(s[j]);
				}
				bundleViewInfo.putStringArray(BLKEY_CMPT + i, s);
			}
		}
		if (iaScrollInfo != null)
		{
			bundleViewInfo.putIntArray("ScrollInfo", iaScrollInfo);
		}
		return bundleViewInfo;
	}

	/**
	 * applies the display content received from the browser.
	 * 
	 * @param b Display content value received from browser.
	 */
	public void setViewInfo(Bundle b)
	{
		if (b == null || b.isEmpty() || bundleViewInfo == null)
			return;
		int cmptCnt = bundleViewInfo.getInt(BLKEY_CMPTCNT);
		if (cmptCnt < 1)
			return;
		for (int i = 0; i < cmptCnt; i++)
		{
			String ss[] = b.getStringArray(BLKEY_CMPT + i);
			if (ss != null)
			{
				String curcmp[] = bundleViewInfo.getStringArray(BLKEY_CMPT + i);
				// The received values are copied into the stored arrays, which are the same
				// instances held in Components and used as keys in chkMap and optMap. ss must be
				// at least as long as the stored array.
				for (int j = 0; j < curcmp.length; j++)
					curcmp[j] = ss[j];
				// For a checkbox, the copied flag is overwritten: changeCheckbox flips the stored
				// state, so each delivered checkbox entry counts as one toggle.
				if (CMPT_SIGN_CHECKBOX.equals(curcmp[0]))
					changeCheckbox(curcmp);
				else if (CMPT_SIGN_RADIOBUTTON.equals(curcmp[0]))
					changeRadio(curcmp);
			}
		}
		// scroll information received from the browser.
		setSCInfo(b);
	}

	/**
	 * sets scroll information.
	 * 
	 * @param b Bundle holding the scroll information.
	 */
	public void setSCInfo(Bundle b)
	{
		if (b == null)
			return;
		int ia[] = b.getIntArray("ScrollInfo");
		if (ia != null)
			iaScrollInfo = ia;
	}

	/**
	 * sets image source.
	 * 
	 * @param key Key of image source.
	 * @param value Image data to be stored.
	 */
	public void setViewElement(String key, byte[] value)
	{
		if (key == null || key.length() < 1 || bundleViewInfo == null)
			return;
		String imageKey;
		// Components must be non-empty and end with a String[]. The image is stored under
		// "index,key", for example "3,logo" for component 3, and that name replaces the key in
		// slot 4 or 6.
		String cur[] = (String[]) Components.lastElement();
		imageKey = Components.size() - 1 + "," + key;
		if (cur != null)
		{
			if (key.equals(cur[4]))
				cur[4] = imageKey;
			else if (key.equals(cur[6]))
				cur[6] = imageKey;
		}
		bundleViewInfo.putByteArray(imageKey, value);
	}

	/**
	 * converts code.<BR>
	 * 
	 * @param s String to be converted.
	 * @return Converted string.
	 */
	private String changeCode(String s)
	{
		if (s == null)
			return s;
		// バックスラッシュを円記号に置き換える
		char[] c1 =
		{ 0x00A5 };
		char[] c2 =
		{ 0x005C };

		// Each backslash (U+005C) becomes a yen sign (U+00A5). Yen signs are left alone, so
		// repeating the conversion changes nothing.
		StringBuffer sb = new StringBuffer();
		int i, j;
		for (i = 0; i < s.length(); i++)
		{
			for (j = 0; j < c2.length; j++)
			{
				if (s.charAt(i) == c2[j])
				{
					sb.append(c1[j]);
					break;
				}
			}
			if (j >= c2.length)
				sb.append(s.charAt(i));
		}
		return sb.toString();
	}
}
