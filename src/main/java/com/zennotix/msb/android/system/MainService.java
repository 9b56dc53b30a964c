/*
 * Runs as a started and bound Android service whose single worker thread drives the app. run()
 * prepares the file system, checks the system flag and SIM, obtains a Card, runs a two-phase
 * SystemDividingUtility check and area division, and validates the ADF settings and the launch
 * intent. It then hands pages to a Processor and enters an event loop. The worker reaches the
 * activity only through ACTION_ACTVCHANGE broadcasts and startActivity with bundleSVS. Answers
 * come back through the IMainService binder, which stores them in volatile fields and wakes the
 * worker through the counted eventWait/eventNotify monitor on this object. quit releases the card,
 * tells the activity to close and stops the service.
 */
package com.zennotix.msb.android.system;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.felicanetworks.mfc.FSC;
import com.felicanetworks.mfc.Felica;
import com.felicanetworks.sdu.CheckingStatusEventListener;
import com.felicanetworks.sdu.DividingEventListener;
import com.felicanetworks.sdu.ErrorInfo;
import com.felicanetworks.sdu.SystemDividingException;
import com.felicanetworks.sdu.SystemDividingUtility;
import com.felicanetworks.sdu.UnsupportedDeviceException;
import com.zennotix.msb.android.R;
import com.zennotix.msb.android.command.Processor;
import com.zennotix.msb.android.common.ErrMsg;
import com.zennotix.msb.android.common.MSNotification;
import com.zennotix.msb.android.common.PageContext;
import com.zennotix.msb.android.common.UtilTools;
import com.zennotix.msb.android.view.MainActivity;
import com.zennotix.msb.android.view.topmenu.util.TopMenuUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

public class MainService extends Service implements Runnable, CheckingStatusEventListener, DividingEventListener {
	/**
	 * Action of every broadcast this service sends to the activity; the extras (quit, dialog,
	 * progress, event flag, FeliCa init) choose what the receiver does.
	 */
	public static final String ACTION_ACTVCHANGE = "com.zennotix.msb.android.system.ACTION_ACTVCHANGE";
	/**
	 * Extra key under which changeActivity passes the whole bundleSVS state bundle to
	 * MainActivity.
	 */
	public static final String BLKEY_SVS = "SVS";
	public static final String BLKEY_DIALOG = "dialog";
	public static final String BLKEY_PROGRESS = "progress";
	
	public static final String BLKEY_SCINFO = "ScrollInfo";
	/**
	 * Used both as a key inside bundleSVS and as the binder key for view info coming back from the
	 * activity.
	 */
	public static final String BLKEY_VIEWINFO = "ViewInfo";
	/**
	 * Boolean in bundleSVS that procSetScreen fills from isAffiliateDisp for each new screen.
	 */
	public static final String BLKEY_ADV_STATUS = "AdViewStatus";

	// メイン・スレッド
	private DomainConverter	domainConv = null;	// ドメイン変換処理
	private FileSystem fileSys = null;			// ファイル・システム
	private Processor processor = null;			// コマンド実行制御
	private Card card = null;					// 実行環境
	private Thread thread = null;
	/**
	 * Cleared by quit and onDestroy; each waiting loop checks it after waking, so clearing it and
	 * then calling eventNotify ends the worker.
	 */
	private boolean isThreadAlive = false;
	
	
	// 各ページ制御データ
	public PageContext m_cntxtPreScreen = null;			// 前画面制御データ(復帰用)
	/**
	 * Set only for temporary pages so that procRestore keeps returning to m_cntxtPreScreen.
	 */
	private PageContext m_cntxtTmpScreen = null;			// 一時画面制御データ
	public PageContext m_cntxtCurrent = null;				// 現在画面制御データ
	
	
	
	/**
	 * Button code of the last dialog answer, written from the binder thread by receiveViewEvent; 0
	 * means no answer is pending, and a positive value ends showDialog's wait.
	 */
	private volatile int dlgBtn = 0;
	/**
	 * -1 means no result yet; set by the finished callbacks or by the binder's BLKEY_FELICA_INIT
	 * message and polled by divideCheck, osaifuInit and divideArea.
	 */
	private volatile int divideStatus = -1;
	/**
	 * -1 means no error; set by errorOccurred, or to 202 or 0 when starting the SDU throws, and
	 * translated by getDivideError.
	 */
	private volatile int divideErrStatus = -1;
	/**
	 * Created by divideCheck and reused by divideArea; set to null after a reported error, so
	 * divideArea then returns -1.
	 */
	private SystemDividingUtility sdu;
	/**
	 * Number of callers counted as blocked in eventWait; guarded by this object's monitor, and
	 * eventNotify only signals while it is positive.
	 */
	private int waitCount;
	public static volatile int cardevent;

	/**
	 * True between onBind/onRebind and onUnbind; changeActivity and osaifuInit only address the
	 * activity while it is set.
	 */
	private boolean isActivityBind = false;
	/**
	 * Single state bundle that is updated in place and resent whole on each changeActivity
	 * (activity status, view info, splash layout, ad status).
	 */
	private Bundle bundleSVS = null;
	/**
	 * Latest view event from the activity; eventloop resets it to null before waiting, so only an
	 * event that arrives afterwards is acted on.
	 */
	private Bundle bundleEVT = null;
	/**
	 * Holds only the first start intent, which run() uses for the launch checks.
	 */
	private Intent intentBoot = null;
	private Intent intentAct = null;
	/**
	 * Dialog still waiting for an answer, kept so that onBind and onRebind can show it again.
	 */
	private String[] saDialogInfo;
	/**
	 * Last progress broadcast still visible, resent on bind; null once the progress is hidden.
	 */
	private Intent intentPrg;
	/**
	 * Screen mode sent as BLKEY_ACTV_STATUS; set by run() and checkTopMenuUrl.
	 */
	private int actvStatus;
	/**
	 * Both this and m_AdFileName must be non-null for isAffiliateDisp to look for the ad flag;
	 * run() stores empty ADF values as null.
	 */
	private String m_AdApplicationID = null;
	private String m_AdFileName = null;
	private String mSplashLayoutID = null;

	/**
	 * Comes from the start intent and defaults to true; when false, run() skips the prior screen
	 * even while the system flag is 0.
	 */
	private boolean mShowPriorActivity = true;
	/**
	 * Filled by adfContentCheck and loaded by run() only when the file system is not yet marked.
	 */
	private static String m_strInitUrl = "";

	/**
	 * Key and value in the ad data set that turn the ad view on; the entry must be the String "1".
	 */
	private static final String ADVIEW_NAME = "AdFlag"; // Affiliate
	private static final String ADVIEW_VALUE = "1";

	private static final String strCategoryBrowser = Intent.CATEGORY_BROWSABLE;

	public static final int EVENT_NOTHING = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		ErrMsg.setContext(this);
		UtilTools.fnt = "F:f2,y1,s1";
		// The ADF bundle is loaded before the worker starts, because run() reads its parameters
		// from the first step on.
		UtilTools.setADFParam(loadADF());
		
		UtilTools.log_out(this, this.getClass().getName() + " : onCreate");
		isActivityBind = false;
		bundleSVS = new Bundle();
		actvStatus = MainActivity.ACTV_INIT;
		saDialogInfo = null;
		intentPrg = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		UtilTools.log_out(this, this.getClass().getName() + " : onStartCommand");

  		// From Android O a started service has to enter the foreground promptly; notification id 1
  		// is used.
  		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			MSNotification msNoti = new MSNotification(this);
			startForeground(1, msNoti.getNotification().build());
		}

		// Later starts do not replace the intent used for the launch checks, but they still
		// refresh the boot parameters and the splash and prior-screen extras below.
		if (intentBoot == null) {
			intentBoot = intent;
		}
		
		if (intent != null) {
			// Each start replaces the boot parameters with ones taken from the intent's data;
			// run() later reads BOOTPARAM_IPHOSTS, BOOTPARAM_LOAD and BOOTPARAM_ONERROR from them.
			UtilTools.setBootParam(intent.getData());
		}
		
		if (intent != null) {
			mSplashLayoutID = intent.getStringExtra(UtilTools.KEY_SPLASH_LAYOUT_ID);
			mShowPriorActivity = intent.getBooleanExtra(UtilTools.KEY_SHOW_PRIOR_ACTIVITY, true);
		}
		
		// A start while the main thread runs joins it; only one runs run() at a time.
		if (thread == null || !thread.isAlive()) {
			thread = new Thread(this);
			thread.start();
		}
		
		// START_STICKY lets the system recreate the service after it is killed, and it may then
		// pass a null intent, which is why the intent checks above exist.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UtilTools.log_out(this, this.getClass().getName() + " : onDestroy");
		// The processor is stopped before the worker is woken, so a running command sees the quit
		// flag and any waiting loop sees isThreadAlive false.
		if(processor != null){
			processor.setQuitFlag(true);
		}
		isThreadAlive = false;
		eventNotify();
		if (card != null) {
			card.destroy();
			card = null;
		}
		if (bundleSVS != null) {
			bundleEVT = bundleSVS.getBundle(BLKEY_VIEWINFO);
		}
		// activityを削除するためにbroadcastを送信
		Intent intentACT = new Intent(ACTION_ACTVCHANGE);
		intentACT.putExtra(MainActivity.BLKEY_QUIT, true);
		sendBroadcast(intentACT);
	}
	
	@Override
	public IBinder onBind(Intent argIntent) {
		UtilTools.log_out(this, this.getClass().getName() + " : onBind");
		// Binding refreshes the activity with the current status and page, then replays any
		// progress display or unanswered dialog, because the activity may have been recreated.
		isActivityBind = true;
		// SVSを最新に更新
		if (bundleSVS != null) {
			// The splash layout is sent only here; onRebind does not add it.
			if(mSplashLayoutID != null) bundleSVS.putString(UtilTools.KEY_SPLASH_LAYOUT_ID, mSplashLayoutID);
			bundleSVS.putInt(MainActivity.BLKEY_ACTV_STATUS, actvStatus);
			if (m_cntxtCurrent != null) bundleSVS.putBundle(BLKEY_VIEWINFO, m_cntxtCurrent.getViewInfo());
			changeActivity(bundleSVS);
		}
		// Wakes the worker so that loops waiting for a binding, such as osaifuInit, check again.
		eventNotify();
		// 表示中のプログレス・ダイアログを再送
		if (intentPrg != null) sendBroadcast(intentPrg);
		// A dialog is replayed only while it is unanswered (dlgBtn still 0).
		if (saDialogInfo != null && dlgBtn == 0) {
			Intent intentACT = new Intent(ACTION_ACTVCHANGE);
			intentACT.putExtra(BLKEY_DIALOG, saDialogInfo);
			sendBroadcast(intentACT);
		}
		return binder;
	}

	@Override
	public void onRebind(Intent intent) {
		UtilTools.log_out(this, this.getClass().getName() + " : onRebind");
		// Same refresh as onBind, without the splash layout.
		isActivityBind = true;
		// SVSを最新に更新
		if (bundleSVS != null) {
			bundleSVS.putInt(MainActivity.BLKEY_ACTV_STATUS, actvStatus);
			if (m_cntxtCurrent != null) bundleSVS.putBundle(BLKEY_VIEWINFO, m_cntxtCurrent.getViewInfo());
			changeActivity(bundleSVS);
		}
		eventNotify();
		// 表示中のプログレス・ダイアログを再送
		if (intentPrg != null) sendBroadcast(intentPrg);
		if (saDialogInfo != null && dlgBtn == 0) {
			Intent intentACT = new Intent(ACTION_ACTVCHANGE);
			intentACT.putExtra(BLKEY_DIALOG, saDialogInfo);
			sendBroadcast(intentACT);
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		UtilTools.log_out(this, this.getClass().getName() + " : onUnbind");
		isActivityBind = false;
		return true; // true=次回のリバインド時にonRebind呼び出し、false=次回のリバインド時にonRebind呼び出さない。
	}
	
	public void run()
	{
		PageContext cntxtRoot = null;
		PageContext cntxtChkEvt = null;
		String[] errInf = null;
		String loadUrl = null;
		
		// Set first, because every wait loop below returns as soon as it sees false.
		isThreadAlive = true;
		actvStatus = MainActivity.ACTV_INIT;
		
		try{
			
			UtilTools.log_out(this, "Main Thread : start");
			
			// ファイル・システム インスタンス生成
			if (fileSys == null) {
				try {
					// A missing or empty ADF size is read as 0 before it is parsed.
					String strFsSize = UtilTools.getADFParam(UtilTools.ADF_KEY_FSSIZE);
					if (strFsSize == null || strFsSize.length() < 1) strFsSize = "0";
					int iFsSize = Integer.parseInt(strFsSize);
					fileSys = new FileSystem(this, iFsSize);
	    		} catch (IOException ioe) {
    	    		if (ioe.getMessage() != "") {		// FS領域不整合エラー
    	    			procErrorDialog(ioe.getMessage());
		    			quit();
    	    			return;
    	    		} else {
	    	    		// Both paths of this branch end the service: clearScrachPad deletes the
	    	    		// files and always calls quit.
	    	    		if (fileSys == null) {		// FS領域未作成
	    	    			fileSys = new FileSystem(this);
    	    			}
    	    			// スクラッチパッド クリア
    	    			clearScrachPad("Main.start");
    	    			return;
	    	    	}
	    	    }
			}
			
			
			//コンフィグ完了まで呼び出す
			int systemFlag = 0;
			// If reading the flag fails it stays 0, so the prior screen is shown.
			try {
				systemFlag = fileSys.getSysFlag();
			} catch (Exception e) {}
			// With flag 0 the prior screen waits for a button: CANCEL quits, YESEX stores flag 1
			// so later launches skip the screen, and any other positive button continues this
			// launch only.
			if (systemFlag == 0) {
				if(mShowPriorActivity){
					actvStatus = MainActivity.ACTV_PRIOR;
					bundleSVS.putInt(MainActivity.BLKEY_ACTV_STATUS, actvStatus);
					changeActivity(bundleSVS);
					for(dlgBtn=0;;){
						eventWait();
						if (!isThreadAlive) return;
						if(dlgBtn>0){
							if(dlgBtn == UtilTools.DLG_BTN_CANCEL){
								quit();
								return;
							}
							else if(dlgBtn == UtilTools.DLG_BTN_YESEX){
								fileSys.setSysFlag(1);
							}
							dlgBtn = 0;
							actvStatus = MainActivity.ACTV_INIT;
							bundleSVS.putInt(MainActivity.BLKEY_ACTV_STATUS, actvStatus);
							changeActivity(bundleSVS);
							break;
						}
						// A wake with no answer is passed on with eventNotify, so a signal meant
						// for another waiter on this monitor is not swallowed.
						eventNotify();
					}
				}
			}
			if (!UtilTools.checkSimState(this)) {
				procDialog(UtilTools.DLG_TYPE_SIMERR, UtilTools.getString(this, R.string.ERRMSG_SIM_TITLE), UtilTools.getString(this, R.string.ERRMSG_SIM_ERROR));
				quit();
				return;
			}

			// card
			try {
				// On failure divideErrStatus is -1 and getDivideError(1) takes the check table's
				// default, so the dialog shows ERRMSG_IC_DIVIDE with "（S008）".
				card = Card.getInstance(this);
			} catch (Exception e) {
				divideErrStatus = -1;
				errInf = getDivideError(1);
				procDialog(UtilTools.DLG_TYPE_ERROR, errInf[0], errInf[1]);
				quit();
				return;
			}
			
			// デフォルト背景色
			Resources res = getResources();
			if(res != null) {
				// Static, so it sets the default background for every PageContext.
				PageContext.defBGColor = res.getColor(R.color.DEFCOLOR_BG);
			}
			
			// Root context for index.xml of application PRMVND_APPID with package number "0";
			// later steps navigate from it.
			cntxtRoot = new PageContext(
						FileSystem.PRMVND_APPID,
						FileSystem.PRMVND_APPID,
						"0",								//PackageNum
						"index.xml",
						card);
			

			// FeliCa初期化処理を行う (SDUライブラリを使用)
			showProgressDialog(cntxtRoot, UtilTools.getString(this, R.string.MSG_DIV_CHECK));
			int initRet;	// 初期化戻り値
			boolean boolErr = false;				// エラー時はtrue
			
			// When ADF SDU_CANCEL is true, the check is skipped and case 3 is taken.
			if(UtilTools.getADFParam("SDU_CANCEL").equals(UtilTools.ADF_VAL_TRUE)) initRet = 3;
			else initRet = divideCheck(card);
			
			// divideCheck returns -1 when the card cannot connect, 4 when starting the SDU throws,
			// and otherwise the status reported by the listener. Values other than 1, 2 and 3 are
			// errors.
			switch (initRet) {
			case 1:
				showProgressDialog(null, null);
				// The activity's init result is kept in divideErrStatus; 0 or a value over 99
				// fails, and any other value falls through into case 2 without a break.
				divideErrStatus = osaifuInit();
				if (divideErrStatus == 0 || divideErrStatus > 99) {
					boolErr = true;
					break;
				}
			case 2:	// RW領域確保が必要
				// Only NO quits; any other button goes on to the division.
				if(procDialog(UtilTools.DLG_TYPE_YESNO, UtilTools.getString(this, R.string.MSG_DIV_PRE_TITLE), UtilTools.getString(this, R.string.MSG_DIV_PRE)) == UtilTools.DLG_BTN_NO){
					quit();
					return;
				}
				showProgressDialog(cntxtRoot, UtilTools.getString(this, R.string.MSG_DIV_PROC));
				// divideArea returns divideStatus, so 0 here means a finished callback reported
				// success.
				if (divideArea(card) == 0) { // FeliCa RW領域確保完了
					procDialog(UtilTools.DLG_TYPE_NEXT, UtilTools.getString(this, R.string.MSG_DIV_FIN_TITLE), UtilTools.getString(this, R.string.MSG_DIV_FIN));
					showProgressDialog(null, null);
				} else { // FeliCa RW領域確保エラー
					boolErr = true;
				}
				break;
			case 3: // SDUキャンセル
				showProgressDialog(null, null);
				break;
			default:
				boolErr = true;
				break;
			}

			// 他Card接続を切断
			if (card != null) {
				// The Felica and FSC connections opened for the check and the division are
				// released before any page is processed.
				card.disconnect(Felica.class.getName());
				card.disconnect(FSC.class.getName());
			}
							
			if(boolErr){
				// No dialog when the failure came through case 1 or no error code was recorded.
				// Example: initRet 2 with error 204 shows ERRMSG_IC_DIVIDE_BUSY and "（S017）".
				if(initRet != 1 && divideErrStatus > -1){
					errInf = getDivideError(initRet);
					procDialog(UtilTools.DLG_TYPE_ERROR, errInf[0], errInf[1]);
				}
				quit();
				return;
			}
			
			// ADFの必須項目が設定されているかをチェック
			if (!adfContentCheck()) {
				procErrorDialog(ErrMsg.ERRMSG_ADF_ERROR);
				quit();
				return;
			}
			
			// Affiliate
			m_AdApplicationID = UtilTools.getADFParam(UtilTools.ADF_KEY_ADAPPLICATIONID);
			// Empty ad settings are stored as null so that isAffiliateDisp skips the ad lookup.
			if (m_AdApplicationID == null || m_AdApplicationID.length() <= 0) {
				m_AdApplicationID = null;
			}
			m_AdFileName = UtilTools.getADFParam(UtilTools.ADF_KEY_ADFILENAME);
			if (m_AdFileName == null || m_AdFileName.length() <= 0) {
				m_AdFileName = null;
			}
			
			boolean isLaunchByBrowser = false;
			// With no start intent (for example after a sticky restart), the launch checks are
			// skipped.
			if (intentBoot != null) {
				boolean isLaunchByMacurl = false;
				String strAction = intentBoot.getAction();
				// Only an intent whose action equals MainActivity.PKG_NAME passes; any other
				// action gets the wrong-initial-process dialog below.
				if (MainActivity.PKG_NAME.equals(strAction)) {
					isLaunchByMacurl = true;
				}
				
				boolean isLaunchByLocal = false;
				Set<String> strCategories = intentBoot.getCategories();
				if (strCategories != null) {
					Iterator<String> iter = strCategories.iterator();
					if (iter != null) {
						while (iter.hasNext()) {
							// A browsable category is allowed only when the ADF launch-by-browser
							// value equals ADF_VAL_ANY; otherwise error code "6" is shown with a
							// SecurityException.
							if (strCategoryBrowser.equals(iter.next())) {
								isLaunchByLocal = true;
							}
						}
					}
				}
				if (isLaunchByLocal) {
					String strAllow = UtilTools.getADFParam(UtilTools.ADF_KEY_LAUNCHBYBROWSER);
					if (strAllow == null || !strAllow.equals(UtilTools.ADF_VAL_ANY)) {
						cntxtRoot.m_strErrCodeHold = "6";
						procErrorDialog(cntxtRoot.m_strErrCodeHold, new SecurityException());
						quit();
						return;
					} else {
						isLaunchByBrowser = true;
					}
				}
				
				if (!isLaunchByMacurl) {
					procDialog(UtilTools.DLG_TYPE_ERROR, UtilTools.getString(this, R.string.ERRMSG_PROCESS_TITLE), UtilTools.getString(this, R.string.ERRMSG_PROCESS_WRONG_INITIAL));
					quit();
					return;
				}
			}
			
			// ドメイン変換処理
			if (UtilTools.m_bFSS) {
				try {
					// Only DomainConverterException stops start-up; other exceptions are ignored,
					// which can leave domainConv null.
					domainConv = new DomainConverter(this, fileSys);
					domainConv.store(new PageContext(card));
				} catch (DomainConverterException dce) {
					procDialog(UtilTools.DLG_TYPE_ERROR, UtilTools.getString(this, R.string.ERRMSG_BOOT_ERROR), dce.getMessage());
					quit();
					return;
				} catch (Exception e) {}
			}
			
			processor = new Processor(this, fileSys, domainConv);
			
			/////////////////////////////////////////////////////////////////////
			// トップメニュー未保持の場合は初期サイトを読み込む
			boolean isInitLoad = false;
			// On first run the unmarked file system is formatted and the initial URL is loaded;
			// isInitLoad then prevents a second procRun below unless a load URL was given.
			if (!fileSys.isMarked()) {
				fileSys.format(cntxtRoot); // フォーマット
				cntxtChkEvt = cntxtRoot.next(m_strInitUrl, false); // 初期サイトを読み込み
				processor.procRun(cntxtChkEvt, cntxtRoot);
				isInitLoad = true;
			}
    		
    		try {
    			// ファイルシステムオープン
    			fileSys.open(cntxtRoot);
    		} catch (IOException ioe) {
    			// スクラッチパッド クリア
    			clearScrachPad("Main.start_1");
    			// clearScrachPad always quits, so the worker only has to return.
    			return;
    		}
    		
    		// 起動設定(サービス登録した場合等)
    		if (UtilTools.m_bFSS) {
    			try {
					String strHosts = UtilTools.getBootParam(UtilTools.BOOTPARAM_IPHOSTS);
					if (strHosts != null && !strHosts.equals("")) {
						if (!strHosts.equals(DomainConverter.DOMAIN_FILE_DELETE)) {
	    					String strPostData = domainConv.getHost(strHosts);
	    					strPostData = domainConv.getProtocol(strHosts) + "://" + strPostData;
	    					if (!domainConv.getPort(strHosts).equals("")) {
	    						strPostData += ":" + domainConv.getPort(strHosts);
							}
	    					strPostData += domainConv.getPath(strHosts);
	    					strHosts = strPostData;
	    				}
	    				showProgressDialog(cntxtRoot, UtilTools.getString(this, R.string.msg_wait));
	    				domainConv.store(strHosts);
	    				showProgressDialog(null, null);
					}
				} catch (DomainConverterException dce) {
					procDialog(UtilTools.DLG_TYPE_ERROR, UtilTools.getString(this, R.string.ERRMSG_BOOT_ERROR), dce.getMessage());
					quit();
					return;
				}
			}

    		// 各サービスからの起動または初期イベントがある場合
    		loadUrl = UtilTools.getBootParam(UtilTools.BOOTPARAM_LOAD);
			if (loadUrl != null && !loadUrl.equals("")) {
				cntxtChkEvt = cntxtRoot.next(loadUrl, false);
				if (loadUrl.startsWith("local://")) {
					// モード/URLを変更
					if (isLaunchByBrowser) {
						cntxtRoot.m_strLoc = UtilTools.launchByBrowser;
					} else {
						cntxtRoot.m_strLoc = UtilTools.launchByUnknown;
					}
					cntxtRoot.m_bExt = true;
					cntxtRoot.m_strAppId = null;
					cntxtRoot.m_strConnId = null;
				}
			} else {
				cntxtChkEvt = cntxtRoot;
			}
			// Runs the page unless the first-run load has already shown the initial site and no
			// load URL was given.
			if (!isInitLoad
			|| (loadUrl != null && !loadUrl.equals("")))  {
				//// URLによる起動
				cntxtRoot.m_bInfRldFlg = false;
				processor.procRun(cntxtChkEvt, cntxtRoot);
			}
			
		} catch (Exception e) {
			showProgressDialog(null, null);
			isThreadAlive = false;
			// A failed URL launch reports the error, optionally opens the ONERROR URL, whose own
			// failure is ignored, and quits. Otherwise the file system is reopened and the
			// previous screen restored, or the service quits when the file system is unmarked.
			if (loadUrl != null) {
				if (cntxtChkEvt.m_strErrCodeHold == null) cntxtChkEvt.m_strErrCodeHold = ErrMsg.getErrorCode(e);
				procErrorDialog(cntxtChkEvt.m_strErrCodeHold, e);
				String strOnError;// 異常時の画面指定
			
				strOnError = UtilTools.getBootParam(UtilTools.BOOTPARAM_ONERROR);
				// 異常時にブラウザを起動する場合
				if (strOnError != null && !strOnError.equals("")) {
					try { procLaunchBrowser(strOnError); } catch (Exception e1) {}
				}
				quit();
			} else {
				procErrorDialog(cntxtChkEvt != null ? cntxtChkEvt.m_strErrCodeHold : null, e);
				try {
					if (!fileSys.isMarked()) {
						quit();
						return;
					}
					fileSys.open(cntxtRoot);
				} catch (Exception e1) {
					// スクラッチパッド クリア
					clearScrachPad("Main.start_2");
					return;
				}				
				procRestore();
			}
			return;
		}
		
		showProgressDialog(null, null);
		// Hides any progress, then handles view events until quit clears isThreadAlive.
		eventloop();
		
		UtilTools.log_out(this, "Main Thread : finish");
	}

	//FeliCa初期化（チェック フェーズ１）
	private int divideCheck(Card card) {
		// Phase 1: connects Felica, starts the asynchronous SDU status check with this service as
		// listener, and blocks until a callback sets divideStatus or divideErrStatus.
		if (card != null) {
			if (!card.connect(Felica.class.getName())) {
				return -1;
			}
		} else {
			return -1;
		}

		// 対応端末のチェック
		String[] permits = this.getResources().getStringArray(R.array.permits_divide);
		
		// SDUライブラリからの初期化チェック結果を非同期で通知される
		divideStatus = -1;
		// Both fields are reset before starting, so the loop below reacts only to this call's
		// result.
		divideErrStatus = -1;
		try {
			sdu = new SystemDividingUtility(this, permits);
			sdu.startCheckingStatus(card.getFelica(), this);
		} catch (UnsupportedDeviceException e) {
			divideErrStatus = 202;
			return 4;
		} catch (SystemDividingException e) {
			divideErrStatus = 0;
			return 4;
		}

		if (sdu == null) {
			return -1;
		}

		while (true) {
			// The listener may answer before this thread waits; its notify is then lost.
			synchronized (this) {
				if (divideStatus == -1 && divideErrStatus == -1) eventWait();
			}
			// If both fields are set, the status wins; the error branch is reached only when no
			// status arrived.
			if (divideStatus != -1) {
				break;
			}
			if (divideErrStatus != -1) {
				break;
			}
			eventNotify();
		};
		// After an error the SDU is dropped, so divideArea returns -1; divideStatus stays -1 and
		// the caller treats it as an error.
		if(divideErrStatus!=-1){
			sdu = null;
		}
		
		return divideStatus;
	}
	
	//FeliCa初期化（セキュアオブジェクト生成 フェーズ１）
	private int osaifuInit() {
		// Asks the bound activity to initialise through a BLKEY_FELICA_INIT broadcast and waits
		// until the binder's putBundle sets divideStatus while the activity is still bound.
		Intent intentAct = new Intent(ACTION_ACTVCHANGE);
		intentAct.putExtra(MainActivity.BLKEY_FELICA_INIT, true);

		boolean isSended = false;
		divideStatus = -1;
		divideErrStatus = -1;
		while (true) {
			if (isActivityBind && isSended == false) {
				sendBroadcast(intentAct);
				isSended = true;
			}
			eventWait();
			if (divideStatus != -1
					&& isActivityBind) {
				break;
			}
			eventNotify();
			// An unbind resets isSended, so the request is sent again once the activity binds
			// again.
			if (!isActivityBind) {
				isSended = false;
			}
		};

		return divideStatus;
	}
	
	//FeliCa初期化（DIVIDE実行 フェーズ２）
	private int divideArea(Card card) {
		
		// Phase 2 needs the SDU left by a successful divideCheck; it connects FSC, starts the
		// division and waits the same way as divideCheck.
		if (card == null || sdu == null) {
			return -1;
		}
		
		if (!card.connect(FSC.class.getName())) {
			return -1;
		}
		
		divideStatus = -1;
		divideErrStatus = -1;
		try {
			sdu.startDividing(card.getFelica(), card.getFSC(), this);
		} catch (UnsupportedDeviceException e) {
			divideErrStatus = 202;
			return 4;
		} catch (SystemDividingException e) {
			divideErrStatus = 0;
			return 4;
		}

		while (true) {
			// The listener may answer before this thread waits; its notify is then lost.
			synchronized (this) {
				if (divideStatus == -1 && divideErrStatus == -1) eventWait();
			}
			if (divideStatus != -1) {
				break;
			}
			if (divideErrStatus != -1) {
				break;
			}
			eventNotify();
		};
		if(divideErrStatus!=-1){
			sdu = null;
		}
		
		return divideStatus;
	}
	
	private void eventloop(){		
		// Each pass hides progress, clears bundleEVT, waits for a new view event, resolves it
		// against the current page with checkEvent and runs the result; exceptions are logged and
		// the loop goes on.
		while (isThreadAlive) {
			showProgressDialog(null, null);
			bundleEVT = null;
			while (true) {
				eventWait();
				if (!isThreadAlive) return;

				// Events that carry a dialog button are left to showDialog, so only plain view
				// events leave this wait.
				if(dlgBtn < 1 && bundleEVT != null){
					break;
				}
				eventNotify();
			}
			
			//該当ブロック確認
			PageContext cntxtCur = m_cntxtCurrent;
			
			/////////////////////////////////////////////////////////////////////
			// 各ブロックの確認を取りアクションを取得する
			try {
				byte[]surl = checkEvent(cntxtCur, null);
				if (surl != null) {
					// コマンド実行
					processor.procExec(surl, cntxtCur);
				}
			} catch (Exception e) {
				UtilTools.log_out(this, "exp : " + e.toString());
			} finally {
				showProgressDialog(null, null);
			}

			/////////////////////////////////////////////////////////////////////
			
		}	
	}

	private byte[] checkEvent(PageContext argCurrent, Stack<Object> argTag) {
		String ckey = null;
		byte[] sAcd = null;
		// A key event (char above 0) maps straight to the page's key action; otherwise the first
		// bundle key that starts with BLKEY_CMPT but not BLKEY_CMPTCNT names the selected block.
		char cKeyEvt = bundleEVT.getChar(MainActivity.BLKEY_EVTKEY);
		if ( cKeyEvt > 0 ){
			sAcd = argCurrent.getAction(cKeyEvt);		
		} else {
			ckey = null;
			
			// 該当ブロックを確認する
			Set<String> setCmpt = bundleEVT.keySet();
			if(setCmpt != null){
				Iterator<String> itCmpt = setCmpt.iterator();
				if (itCmpt != null) {
					while (itCmpt.hasNext()) {
						ckey = itCmpt.next();
						if(ckey.startsWith(PageContext.BLKEY_CMPT) && !ckey.startsWith(PageContext.BLKEY_CMPTCNT)){
							break;
						}
					}
				}
			}
			
			// 該当ブロックが選択されていた場合、ブロック実行
			if (ckey != null && (bundleEVT.getStringArray(ckey)) != null) {
				Stack<Object> stcLTmp = argCurrent.m_stcVStack;
				// The page's value stack is switched to the block's scope before its action is
				// looked up.
				argCurrent.m_stcVStack = argCurrent.getScope(ckey);
				sAcd = argCurrent.getAction(ckey);
			}
		}
		return sAcd;
	}
		
	public void quit() {
		// Stops the processor, marks the worker dead and wakes it, releases the card, tells the
		// activity to close and stops the service; it is called from the worker and from the
		// binder.
		if(processor != null) {
			processor.setQuitFlag(true);
		}
		isThreadAlive = false;
		eventNotify();
		if (card != null) { 
			card.destroy();
			card = null;
		}
		Intent intentACT = new Intent(ACTION_ACTVCHANGE);
		intentACT.putExtra(MainActivity.BLKEY_QUIT, true);
		sendBroadcast(intentACT);
		stopSelf();
	}

	void eventWait() {
		// Each wait first broadcasts BLKEY_EVTFLG false to the activity. The counter is raised
		// before wait() so eventNotify knows a waiter exists, and lowered again if the wait is
		// interrupted; callers recheck their condition in a loop after each return.
		UtilTools.log_out(this, "eventWait");
		synchronized (this) {
			Intent intentACT = new Intent(ACTION_ACTVCHANGE);
			intentACT.putExtra(MainActivity.BLKEY_EVTFLG, false);
			sendBroadcast(intentACT);
			try {
				waitCount++;
				wait();
			} catch (Exception e) {
				waitCount--;
			}
		}
	}
	
    void eventNotify() {
    	// Wakes one waiter only while the counter is positive; with no waiter the signal is
    	// dropped, not saved.
    	UtilTools.log_out(this, "eventNotify");
    	synchronized (this) {
	    	try {
	    		if (waitCount > 0) {
	    			waitCount--;
	    			notify();
	    		} else {
	    			waitCount = 0;
	    		}
	    	} catch (Exception e) {
	    		waitCount++;
	    	}
    	}
    }
    
    private boolean changeActivity(Bundle bundle) {
    	// Returns false when no activity is bound; otherwise starts MainActivity in a new task
    	// with the shared state bundle.
    	if (!isActivityBind) {
			return false;
		}
		intentAct = new Intent();
		intentAct.setClassName(MainActivity.PKG_NAME,
				"com.zennotix.msb.android.view.MainActivity");
		intentAct.putExtra(BLKEY_SVS, bundle);
		intentAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intentAct);
		
		return true;
	}
    
    ///////////////////////////////////////////////////////////////
	// Activityからのコマンド呼び出し
	///////////////////////////////////////////////////////////////
    private final IMainService.Stub binder = new IMainService.Stub() {
        
    	// IMainServiceクローズメソッド
        @Override
        public void quit() throws RemoteException {
        	MainService.this.quit();
        }
        
        // Activity → Service 情報
        @Override
        public void putBundle(String key, Bundle bundle) throws RemoteException {
        	// Runs on a binder thread and only stores values or wakes the worker; empty keys and
        	// null bundles are ignored, and unknown keys are dropped.
        	UtilTools.log_out(MainService.this, "IMainService.Stub.putBundle() : " + key);
			if (key == null || key.length() < 1 || bundle == null) return;
			
			if (key.equals(MainActivity.BLKEY_FELICA_INIT)) {
				// A missing value reads as -1, which osaifuInit treats as no answer and keeps
				// waiting.
				divideStatus = bundle.getInt(MainActivity.BLKEY_FELICA_INIT, -1);
				eventNotify();
			} else if (key.equals(MainActivity.BLKEY_EVTVIEW)) { // Activity → Service 情報 ViewEvent
				receiveViewEvent(bundle);
			} else if (key.equals(BLKEY_VIEWINFO)) { // Activity → Service 情報 ViewInfo
				receiveViewInfo(bundle);
			}
        }
    };
    
    private void receiveViewEvent(Bundle bundle) {
    	// 次処理のためにsetKey & dialogBtnを保持
		bundleEVT = bundle;
		if (m_cntxtCurrent != null) {
			m_cntxtCurrent.setSCInfo(bundleEVT);
		}
		dlgBtn = bundleEVT.getInt(BLKEY_DIALOG, 0);
		eventNotify();
    }
    
    private void receiveViewInfo(Bundle bundle) {
    	// View info that arrives before the first page is set is dropped.
    	if (m_cntxtCurrent == null) {
			return;
		}
		m_cntxtCurrent.setViewInfo(bundle);
    }
    
    ///////////////////////////////////////////////////////////////
	// Activityへ情報を送信
    ///////////////////////////////////////////////////////////////
    
    // ダイアログボタン
    public int showDialog(String saInfo[]) {
    	// Hides progress, clears any old answer, shows the dialog and records it for replay, then
    	// waits for a positive button; returns 0 if the service quits while waiting.
    	showProgressDialog(null, null);
    	
    	dlgBtn = 0;
    	Intent intentACT = new Intent(ACTION_ACTVCHANGE);
    	intentACT.putExtra(BLKEY_DIALOG, saInfo);
		sendBroadcast(intentACT);
		saDialogInfo = saInfo;
		for (;;) {
			eventWait();
			if (!isThreadAlive) return 0;
			if (dlgBtn > 0) {
				break;
			}
			eventNotify();
		}
		int ret = dlgBtn;
		dlgBtn = 0;
		saDialogInfo = null;
		return ret;
	}
    
	// 処理ダイアログ
	public void showProgressDialog(PageContext currentContext, String message) {
		Intent intentACT = new Intent(ACTION_ACTVCHANGE);

		// A null message hides the progress. A temporary page also blanks the message, but
		// intentPrg is still kept because the context is non-null.
		if (currentContext != null) {
			if (currentContext.m_bTmp) {
				message = null;
			}
		}
		intentACT.putExtra(BLKEY_PROGRESS, message);
		sendBroadcast(intentACT);
		
		if (currentContext == null && message == null) {
			intentPrg = null;
		} else {
			intentPrg = intentACT;
		}
    }

	private Bundle loadADF() {
		// Each entry is "key=value"; parts after the first '=' are joined again, so "A= x=y "
		// gives key "A" and value "x=y". "A=" splits into one part and is skipped.
		String adfArr[] = getResources().getStringArray(R.array.adf);
		if (adfArr == null || adfArr.length < 1) return null;
		Bundle bundle = new Bundle();
		String adfItm[] = null;
		for (int i = 0; i < adfArr.length; i++) {
			adfItm = adfArr[i].split("[=]");
			if (adfItm != null && adfItm.length > 1) {
				String value = adfItm[1];
				for(int j=2;j < adfItm.length;j++){
					value += "=" + adfItm[j];
				}
				bundle.putString(adfItm[0].trim(), value.trim());
			}
		}
		return bundle;
	}
	
	private boolean adfContentCheck() {
		// A missing initial URL becomes "", which fails the check.
		m_strInitUrl = UtilTools.getADFParam(UtilTools.ADF_KEY_INITURL);
		if (m_strInitUrl == null) m_strInitUrl = "";
		
		if (m_strInitUrl.startsWith("http://")
				|| m_strInitUrl.startsWith("https://")) {
			return true;
		}
		
		return false;
	}
    
    ///////////////////////////////////////////////////////////////
    // Processorからのコマンド呼び出し
	///////////////////////////////////////////////////////////////
    
    public synchronized void procSetScreen(PageContext currentContext) {
        // Temporary pages do not replace the restore target. checkTopMenuUrl has to run before
        // actvStatus is copied into the bundle.
        if (this.m_cntxtTmpScreen != null) {
        	this.m_cntxtTmpScreen = null;
        }
        if (!currentContext.m_bTmp) {
            this.m_cntxtPreScreen = currentContext;
        } else {
            this.m_cntxtTmpScreen = currentContext;
        }
        this.m_cntxtCurrent = currentContext;
		
		checkTopMenuUrl(this.m_cntxtCurrent.m_strLoc);
		this.bundleSVS.putInt(MainActivity.BLKEY_ACTV_STATUS, this.actvStatus);
		this.bundleSVS.putBundle(BLKEY_VIEWINFO, this.m_cntxtCurrent.getViewInfo());
		// AdViewStatus
		boolean isAdView = this.isAffiliateDisp(currentContext);
		this.bundleSVS.putBoolean(BLKEY_ADV_STATUS, isAdView);
		changeActivity(this.bundleSVS);
		System.gc();
    }
    
    private boolean isAffiliateDisp(final PageContext cxPage) {
    	// Reads the ad file from the ad application's storage through a temporary context and
    	// parses it into a data set; returns true only when AdFlag is the String "1", and any
    	// exception gives false.
    	if (fileSys == null) return false;

    	// Affiliate
    	if (this.m_AdApplicationID != null && this.m_AdFileName != null) {
    		try {
    			PageContext cxtxTemp = new PageContext(
    					this.m_AdApplicationID,
    					cxPage.m_strAppId,
    					cxPage.m_strPkgNum,
    					cxPage.m_strRName,
    					cxPage.m_card);
    			Hashtable<Object, Object> genDsetLocal = null;
    			Hashtable<Object, Object> genDsetAdv = new Hashtable<Object, Object>();
    			genDsetLocal = fileSys.getApp(this.m_AdApplicationID, cxtxTemp);
    			if (genDsetLocal != null) {
    				byte[] dataAdv = null;
    				dataAdv = (byte[]) fileSys.read(genDsetLocal, this.m_AdFileName, false, cxtxTemp, false);
    				UtilTools.dsetUpdate(genDsetAdv, dataAdv, cxtxTemp);
    				Object item = genDsetAdv.get(ADVIEW_NAME);
    				if (item != null && item instanceof String && ADVIEW_VALUE.equals(item)) {
    					return true;
    				}
    			}
    		} catch (Exception e) {
    		}
    	}

		return false;
    }
    
    public synchronized void procRestore() {
        // Returns to the last non-temporary screen, or reloads the root index.xml when none
        // exists; a failed reload shows an error and quits.
        if (this.m_cntxtPreScreen != null) {
        	procSetScreen(this.m_cntxtPreScreen);
        	return;
        } else {
			// XMLファイル読み出し
			try {
				PageContext cntxtLoad = new PageContext(
						FileSystem.PRMVND_APPID,
						FileSystem.PRMVND_APPID,
						"0",
						"index.xml",
						card);
				processor.procRun(cntxtLoad, cntxtLoad);
			} catch (Exception e) {
				procErrorDialog(ErrMsg.ERRMSG_DIALOG_ERROR);
				quit();
			}
        }
		showProgressDialog(null, null);
    }
    
	public void procLaunchBrowser(String arg_strURL) throws Exception {
		// From API 18 on, an intent that no activity can handle throws instead of being started.
		Uri uri = Uri.parse(arg_strURL);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			if (intent.resolveActivity(getPackageManager()) == null) {
				throw new Exception();
			}
			startActivity(intent);
		} else {
			startActivity(intent);
		}
	}

	public void procCall(String arg_strNum) throws Exception {
		Uri uri = Uri.parse(arg_strNum);
		// ACTION_DIAL only opens the dialer with the number filled in.
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			if (intent.resolveActivity(getPackageManager()) == null) {
				throw new Exception();
			}
			startActivity(intent);
		} else {
			startActivity(intent);
		}
	}
	
	// カードからの非同期通知イベント
	public synchronized void cardEvent() {
		// Synchronized on the service, the same monitor that eventWait uses. It resolves the last
		// view event against the current page; on failure the exception is stored in
		// card.onlineError and any thread waiting on the page's m_vecRetVals is woken.
		PageContext cntxtCur = this.m_cntxtCurrent;
		byte[] surl;
		try {
			surl = checkEvent(cntxtCur, null);
			if (surl != null) {
				processor.procExec(surl, cntxtCur);
			}
		} catch (Exception e) {
			cntxtCur.m_card.onlineError = e;
			try {
				synchronized (cntxtCur.m_vecRetVals)
				{
					cntxtCur.m_vecRetVals.notify();
				}
			} catch (Exception ex) {
			}
		}
    }
    
	public byte[] getContentsForResource(PageContext ctx) throws IOException {
		int id = getResources().getIdentifier(ctx.m_strLoc.substring("resource://".length()), "raw", getPackageName());
		if (id == 0) {
			ctx.m_strErrCodeHold = "4-1";
			throw new IOException(ctx.m_strLoc);
		}
		InputStream in = getResources().openRawResource(id);
		ByteArrayOutputStream contents = new ByteArrayOutputStream();
		for (int n; (n = in.read()) >= 0; ) contents.write(n);
		in.close();
        return contents.toByteArray();
	}

	///////////////////////////////////////////////////////////////
	// その他の情報取得
	///////////////////////////////////////////////////////////////
    
	public void clearScrachPad(String dec) {
		try {			
			// Shows an info dialog, deletes the files, then shows a finish dialog; a failure shows
			// the error dialog instead, and quit always follows.
			procDialog(UtilTools.DLG_TYPE_INFO, "", UtilTools.getString(this, R.string.ERRMSG_SP_INFO));
			fileSys.deleteFiles();
			procDialog(UtilTools.DLG_TYPE_ERROR, "", UtilTools.getString(this, R.string.ERRMSG_SP_FINISH));
		} catch (Exception e) {
			procDialog(UtilTools.DLG_TYPE_ERROR, "", UtilTools.getString(this, R.string.ERRMSG_SP_ERROR));
		} finally {
			quit();
		}
	}
	
	
	public void procErrorDialog(String errCode) {
		procDialog(UtilTools.DLG_TYPE_ERROR, ErrMsg.ERRMSG_ERROR, errCode);
	}
	
	public void procErrorDialog(String errCode, Exception e) {
		// A null code is derived from the exception. Without FSS the message is generic, for
		// example ERRMSG_DIALOG_MSG followed by "(" + ERRMSG_CODE + " 6)"; with FSS it is looked
		// up by code.
		if (errCode == null) errCode = ErrMsg.getErrorCode(e);
		procErrorDialog(errCode, !UtilTools.m_bFSS 
				? UtilTools.getString(this, R.string.ERRMSG_DIALOG_MSG)
				+ "(" + UtilTools.getString(this, R.string.ERRMSG_CODE) + " " + errCode + ")"
			: ErrMsg.getErrMsg(errCode));
	}
	
	public void procErrorDialog(String errCode, String errMsg) {
		// The title is looked up from the code, and an empty title is used when none exists.
		String title = ErrMsg.getTitleMsg(errCode);
		procDialog(UtilTools.DLG_TYPE_ERROR, title == null ? "" : title, errMsg);
	}
	
	private int procDialog(int procCode, String title, String msg){
		// Slot 0 is "DG", 1 the message, 4 the title and 5 the dialog type as decimal text; slots
		// 2 and 3 stay null. The result is the pressed button.
		String saInfo[] = new String[6];
		saInfo[0] = "DG";
		saInfo[1] = msg;
		saInfo[4] = title;
		saInfo[5] = procCode + "";
		return showDialog(saInfo);
	}
	
	//FeliCaライブラリからの非同期通知イベント
	@Override
	public void errorOccurred(ErrorInfo errinf) {
		// Called back by the SDU library; it only stores the value and wakes the worker.
		divideErrStatus = errinf.getType();
		eventNotify();
	}

	@Override
	public void finished(int status) {
		divideStatus = status;
		eventNotify();
	}

	@Override
	public void finished() {
		divideStatus = 0;
		eventNotify();
	}
	
	private String[] getDivideError(int resultCode) {

		// resultCode 2 uses the division table and any other code the check table; the id is
		// appended in full-width parentheses. Example: 2 with 105 gives ERRMSG_IC_EMPTY plus
		// "（S012）", and an unlisted status gives S023 or S008.
		String title = UtilTools.getString(this, R.string.ERRMSG_IC_TITLE_ERROR);
		String msg = (UtilTools.getString(this, R.string.ERRMSG_IC_DIVIDE));
		String errid;
		if (resultCode == 2) {
			switch (divideErrStatus) {
			case 101:
				msg = UtilTools.getString(this, R.string.ERRMSG_IC_SV_CONGESTION);
				errid = "S010";
				break;
			case 102:
				msg = UtilTools.getString(this, R.string.ERRMSG_IC_SV_MAINTENANCE);
				errid = "S011";
				break;
			case 103:
				msg = UtilTools.getString(this, R.string.ERRMSG_IC_CONNECT);
				errid = "S021";
				break;
			case 104:
				errid = "S013";
				break;
			case 105:
				msg = UtilTools.getString(this, R.string.ERRMSG_IC_EMPTY);
				errid = "S012";
				break;
			case 201:
				msg = UtilTools.getString(this, R.string.ERRMSG_IC_CONNECT);
				errid = "S022";
				break;
			case 202:
				title = UtilTools.getString(this, R.string.ERRMSG_IC_TITLE_CAUTION);
				msg = UtilTools.getString(this, R.string.ERRMSG_IC_NOT_SUPPORT);
				errid = "S014";
				break;
			case 203:
				errid = "S016";
				break;
			case 204:
				msg = UtilTools.getString(this, R.string.ERRMSG_IC_DIVIDE_BUSY);
				errid = "S017";
				break;
			case 205:
				title = UtilTools.getString(this, R.string.ERRMSG_IC_TITLE_CAUTION);
				msg = UtilTools.getString(this, R.string.ERRMSG_IC_NOT_SUPPORT);
				errid = "S015";
				break;
			case 301:
				msg = UtilTools.getString(this, R.string.ERRMSG_IC_CONNECT);
				errid = "S020";
				break;
			case 401:
				msg = UtilTools.getString(this, R.string.ERRMSG_IC_DIVIDE_LOCK);
				errid = "S018";
				break;
			case 402:
				errid = "S019";
				break;
			default:
				errid = "S023";
				break;
			}
		} else {
			switch (divideErrStatus) {
			case 201:
				msg = UtilTools.getString(this, R.string.ERRMSG_IC_CONNECT);
				errid = "S003";
				break;
			case 202:
				errid = "S001";
				title = UtilTools.getString(this, R.string.ERRMSG_IC_TITLE_CAUTION);
				msg = UtilTools.getString(this, R.string.ERRMSG_IC_NOT_SUPPORT);
				break;
			case 203:
				errid = "S004";
				break;
			case 204:
				errid = "S005";
				msg = UtilTools.getString(this, R.string.ERRMSG_IC_DIVCHK_BUSY);
				break;
			case 205:
				errid = "S002";
				title = UtilTools.getString(this, R.string.ERRMSG_IC_TITLE_CAUTION);
				msg = UtilTools.getString(this, R.string.ERRMSG_IC_NOT_SUPPORT);
				break;
			case 401:
				errid = "S006";
				msg = UtilTools.getString(this, R.string.ERRMSG_IC_DIVIDE_LOCK);
				break;
			case 402:
				errid = "S007";
				break;
			default:
				errid = "S008";
				break;
			}
		}
		return new String[] { title, msg + "（" + errid + "）" };
	}

	///////////////////////////////////////////////////////////////
    
	private void checkTopMenuUrl(String loc) {
		// An empty location means the main screen. A location that contains the top menu URL sets
		// the top status and clears the saved tab, scroll and focus preferences with a synchronous
		// commit.
		if (loc == null || loc.length() == 0) {
			actvStatus = MainActivity.ACTV_MAIN;
			return;
		}
		final String top_menu_url = UtilTools.getString(this, R.string.top_menu_url);
		if (loc.contains(top_menu_url)) {
			// トップメニュー
			actvStatus = MainActivity.ACTV_TOP;
			// 利用履歴のタブ選択状態をクリア
			SharedPreferences.Editor pe = 
				getSharedPreferences(TopMenuUtil.PREFERENCE_NAME, MODE_PRIVATE).edit();
			pe.remove(TopMenuUtil.PREF_KEY_TAB_NUMBER);
			pe.remove(TopMenuUtil.PREF_KEY_SCROLL_POS);
			pe.remove(TopMenuUtil.PREF_KEY_FOCUS_VIEW_ID);
			pe.commit();
		} else {
			actvStatus = MainActivity.ACTV_MAIN;
		}
	}
}
