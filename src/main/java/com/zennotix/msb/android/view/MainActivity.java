/*
 * Runs one activity that hands every lifecycle, input and broadcast event to a single
 * ActivityProcBase subclass, picked by the integer actvStatus, while a bound MainService
 * (IMainService) receives view data and quit requests. onCreate picks the proc from saved state,
 * and on first boot it also starts the service. onStart registers IMReceiver and binds, and a
 * watchdog timer reports a timeout if the binding never completes. onNewIntent swaps procs when
 * the service supplies a new status. Clearing bBoot after a fatal start-up or resume error makes
 * most later lifecycle methods return early, leaving only the error dialog, whose button is
 * handled by onClick.
 */
package com.zennotix.msb.android.view;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zennotix.msb.android.R;
import com.zennotix.msb.android.common.CommonTimerListener;
import com.zennotix.msb.android.common.CommonTimerTask;
import com.zennotix.msb.android.common.PageContext;
import com.zennotix.msb.android.common.UtilTools;
import com.zennotix.msb.android.system.IMainService;
import com.zennotix.msb.android.system.MainService;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;

public class MainActivity extends Activity
	implements ServiceConnection, CommonTimerListener, DialogInterface.OnClickListener{

	/**
	 * バンドル情報のキー：アクティビティー状況
	 */
	public static final String BLKEY_ACTV_STATUS = "ActivityStatus";
	
	/**
	 * バンドル情報のキー：キーイベント
	 */
	public static final String BLKEY_EVTKEY = "KeyEvent";
	
	/**
	 * バンドル情報のキー：表示イベント
	 */
	public static final String BLKEY_EVTVIEW = "ViewEvent";
	
	/**
	 * バンドル情報キー：イベントフラグ
	 * <p>{@link ActivityProcBase#getEventFlag()},
	 * <p>{@link ActivityProcBase#setEventFlag(boolean)}
	 * にアクセスするための情報キーです。
	 */
	public static final String BLKEY_EVTFLG  = "EventFlag";
	
	/**
	 * プロセス・パッケージ名
	 */
	public static final String PKG_NAME   = "com.zennotix.msb.android";

	/**
	 * バンドル情報のキー：FeliCaの初期設定
	 */
	public static final String BLKEY_FELICA_INIT = "FeliCaInit";
	
	/**
	 * バンドル情報キー：終了
	 */
	public static final String BLKEY_QUIT = "quit";

	/**
	 * タイマ遅延時間
	 */
	static final int TIMER_DELAY = 100;
	
	/**
	 * タイマ間隔
	 */
	static final int TIMER_PERIOD = 100;
	
	/**
	 * アクティビティ状況
	 * 
	 * initialize
	 */
	public static final int ACTV_INIT  = 1;
	
	/**
	 * アクティビティ状況
	 * 
	 * prologue
	 */
	public static final int ACTV_PRIOR = 2;

	/**
	 * アクティビティ状況
	 * 
	 * content
	 */
	public static final int ACTV_MAIN  = 3;

	/**
	 * アクティビティ状況
	 * 
	 * toplevel menu
	 */
	public static final int ACTV_TOP   = 4;

	/**
	 * アクティビティ状況
	 * 
	 * BOOT
	 */
	public static final int ACTV_BOOT  = 0;
	
	/**
	 * FeliCa初期化画面のリクエストコード
	 */
	private static final int REQUEST_FELICA_INIT  = 2000;

	/**
	 * アクティビティ状況
	 */
	private int actvStatus = ACTV_BOOT;
	
	/**
	 * プロセス制御（各アクティビティに応じたコンテンツ）
	 */
	private ActivityProcBase actProc = null;
	
	/**
	 * アクティビティから呼び出されるメインサービスの Binder
	 */
	private IMainService mnService = null;

	/** タイマスレッド */
	private Timer timer;

	/** タイマタスク */
	private CommonTimerTask cttask;

	/** Activity Result用バンドル */
	private Bundle bundleAR = null;
	
	/**
	 * ライフサイクルフラグ
	 * <p>当アクティビティが終了命令の場合、各ライフサイクルメソッド内において事実上の処理を抑制する為のフラグです
	 */
	private boolean bBoot = true;
	
	/**
	 * アクティビティ：IMainReceiver
	 */
	private final IMainReceiver IMReceiver = new IMainReceiver();
	/**
	 * Handles MainService.ACTION_ACTVCHANGE broadcasts while registered between onStart and
	 * onStop. Extras are checked in a fixed order: quit first, then the FeliCa setup request, and
	 * only then an ordinary event passed to the current proc.
	 */
	private class IMainReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			UtilTools.log_out(context,"IMainReceiver.onReceive()");
			
			// サービス外部イベントとして終了命令を判定
			boolean iQuit = intent.getBooleanExtra(BLKEY_QUIT, false);
			// A quit extra ends the activity before any other extra is looked at.
			if(iQuit){
				finish();
				return;
			}

			// FeliCaサービス起動の判定
			boolean iInit = intent.getBooleanExtra(BLKEY_FELICA_INIT, false);
			if(iInit) {
				try {
					Intent localIntent = new Intent();
					// The settings screen is launched by explicit package and class; if it cannot
					// be started, the exception is only logged.
					localIntent.setClassName("com.felicanetworks.mfs",
							"com.felicanetworks.mfs.MobileFeliCaSettings");
					// The result comes back through onActivityResult under REQUEST_FELICA_INIT.
					startActivityForResult(localIntent , REQUEST_FELICA_INIT);
				}
				catch(Exception e) {
					UtilTools.log_out(context, "fail : MobileFeliCaSettings");
				}
				return;
			}

			// A missing extra defaults to true, which keeps the proc's event flag set. The
			// dispatch methods then swallow all input until a broadcast passes false.
			boolean iEvent = intent.getBooleanExtra(BLKEY_EVTFLG, true);
			
			// アクティビティのビジネスロジック起動
			if(null != actProc){
				// procOnReceive runs before the flag is updated, so it still sees the flag value
				// left by the previous event.
				actProc.procOnReceive(context, intent);

				// フラグをfalseにすることにより実体が処理可能となる
				actProc.setEventFlag(iEvent);	
			}
		}
	}

    /**
     * 他アクティビティからの結果を受け取った場合
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
    	
	// The service is unbound while the settings screen covers this activity, because onStop
	// unbinds. The result is therefore parked in bundleAR and sent later by onServiceConnected.
	// Other request codes are ignored.
	UtilTools.log_out(this, "onActivityResult()");

	switch (reqCode) {
	case REQUEST_FELICA_INIT:

    	// FeliCaの初期設定完了の場合
    		bundleAR = new Bundle();
	    bundleAR.putInt(BLKEY_FELICA_INIT, resultCode); 	// FeliCa初期化エラーコードを引き渡す

	    break;

	}

    }

	/**
	 * 本アプリの起動
	 * <p>
	 *  本プログラムの起動時に呼び出されるイベントメソッドです。
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		UtilTools.log_out(this, "onCreate() : " + actvStatus);

		// On recreation the saved status selects the proc again; getInt returns 0 (ACTV_BOOT) when
		// the key is absent.
		actvStatus = ACTV_BOOT;
		if(null != icicle){
			actvStatus = icicle.getInt(BLKEY_ACTV_STATUS);
		}
		
		if(null != actProc){
			// 以前実行していたクライアント側の状況に合わせてダイアログ表示を終了
			actProc.cancelProgressDialog();
			actProc.destroy();
		}

        // アクティビティーの変更に伴い、プロセスの切り替え
		switch(actvStatus) {
		
			// Only ACTV_BOOT starts the service. It then falls through to the ACTV_INIT case with
			// actvStatus already changed, so a later onSaveInstanceState stores INIT, not BOOT.
			case ACTV_BOOT:

				// Service Intent
				Intent startIntent = new Intent(getIntent());
				startIntent.setClassName(PKG_NAME, PKG_NAME + ".system.MainService");
				startIntent.setAction(PKG_NAME);

				// With no saved state, a MainService that is already running counts as a wrong
				// start. The service is stopped, bBoot is cleared and an error dialog is shown
				// with this activity as its listener. With saved state, a running service is
				// expected and reused.
				if(null == icicle && checkService()) {
					bBoot = false;
					stopService(startIntent);

					UtilTools.showDialog(
							MainActivity.this,
							UtilTools.DLG_TYPE_ERROR,
							UtilTools.getString(this, R.string.ERRMSG_PROCESS_TITLE),
							UtilTools.getString(this, R.string.ERRMSG_PROCESS_WRONG_INITIAL),
							MainActivity.this
						);
					
					return;
				}
				
				// Startup Service
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							startForegroundService(startIntent);
				}
				else{
							startService(startIntent);
				}

				// アクティビティ変更
				actvStatus = ACTV_INIT;

				// 初期化プロセスの作成へ続く
			case ACTV_INIT:	

				// 初期化プロセスの作成
				actProc = new InitializeProc();

				break;
			case ACTV_PRIOR:
				actProc = new PriorProc();
				break;
				
			case ACTV_MAIN:
				actProc = new ContentProc();
				break;
				
			case ACTV_TOP:
				actProc = new TopMenuProc();
				break;
			
			// An unknown status leaves actProc null, and onCreate returns without initialising
			// anything.
			default:
				actProc = null;
				
				break;
		}

        // プロセスの正常作成をチェック
		if(null == actProc){
			return;
		}

        // 初期設定
		boolean bRet = actProc.init(this);
		// A failed init is fatal only for PRIOR, MAIN and TOP (status 2 or more). For INIT (1),
		// procOnCreate still runs after init returns false.
		if(!bRet && actvStatus >= ACTV_PRIOR){
			bBoot = false;
			Intent stopIntent = new Intent(getIntent());
			stopIntent.setClassName(PKG_NAME, PKG_NAME + ".system.MainService");
			stopIntent.setAction(PKG_NAME);
			stopService(stopIntent);
			UtilTools.showDialog(
					MainActivity.this,
					UtilTools.DLG_TYPE_ERROR,
					UtilTools.getString(MainActivity.this, R.string.ERRMSG_PROCESS_TITLE),
					UtilTools.getString(MainActivity.this, R.string.ERRMSG_BUNDLESVS_NULL),
					MainActivity.this
				);
			return;
		}
		
		// 状況に合わせて所定のOnCreateを呼び出す
		actProc.procOnCreate(icicle);
	}
	
	/** サービスが起動しているかチェック
	 * @return true: 起動，　false: 不明
	 */
	private boolean checkService() {
		// Returns false when the ActivityManager is unavailable or no running service has the
		// MainService class name. Only the class name is compared, not the package.
		ActivityManager am = (ActivityManager)
			getSystemService(Context.ACTIVITY_SERVICE);
		if (null != am) {
			List<ActivityManager.RunningServiceInfo> list 
					= am.getRunningServices(Integer.MAX_VALUE);
			Iterator<ActivityManager.RunningServiceInfo> it = list.iterator();
			while (it.hasNext()) {
				ActivityManager.RunningServiceInfo info = it.next();
				ComponentName c = info.service;
				if (c.getClassName()
					.equals(PKG_NAME + ".system.MainService")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 本アプリへの再起動（主に「HOME」から復旧させる）時に呼び出されるイベントメソッドです。<br>
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		UtilTools.log_out(this,"onNewIntent()" + intent);
		
		// アクティビティー：終了状態
		if(!bBoot){ 
			return; 
		}
		 
		// サービスの起動をチェック
		if(!checkService()) { // 起動していない
			bBoot = false;
			UtilTools.showDialog(
					MainActivity.this,
					UtilTools.DLG_TYPE_ERROR,
					UtilTools.getString(MainActivity.this, R.string.ERRMSG_PROCESS_TITLE),
					UtilTools.getString(MainActivity.this, R.string.ERRMSG_PROCESS_WRONG_RESUME),
					MainActivity.this
				);
			return;
		}
		
		int flags = intent.getFlags();
		// Relaunches from history or the launcher only refresh the binding, and only if one
		// existed. The current proc and screen stay as they are.
		if((flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0x0 ||
		   (flags & Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) != 0x0 ||
		   (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0x0   ) {

			// 再起動(Intent変更)に伴いサービスの再バインド
			if(null != mnService) { 
				try {
					// unbindService throws when nothing is bound; the exception is ignored and a
					// new binding is made anyway.
					unbindService(this);
				}catch(Exception ex){}
				connectService();
			}
			return;
		}

		// Intents without the service's bundle are ignored. The bundle's status decides which proc
		// replaces the current one.
		Bundle extras = intent.getBundleExtra(MainService.BLKEY_SVS);
		if(extras == null)
			return;

		if(null != actProc){
			// The old proc's progress and alert dialogs are closed before it is destroyed, so none
			// stay on screen after the swap.
			actProc.cancelProgressDialog();
			actProc.closeDialog();
			actProc.destroy();
		}

		// A missing key gives 0 (ACTV_BOOT), which, like any unknown value, reaches the default
		// case and returns without building a new proc.
		actvStatus = extras.getInt(BLKEY_ACTV_STATUS);

		// 初期設定
		switch(actvStatus) {
		case ACTV_INIT:	
			actProc = new InitializeProc();
			break;
		case ACTV_PRIOR:
			actProc = new PriorProc();
			break;	
		case ACTV_MAIN:
			actProc = new ContentProc();
			break;
		case ACTV_TOP:
			actProc = new TopMenuProc();
			break;
		default:
			return;
		}
		
		// 初期化
		if (null != actProc) {
			// 新インテントオブジェクトをアクティビティに設定
			setIntent(intent);
			// 初期化
			actProc.init(this);
			// The new proc gets no saved state. It receives the binder directly because
			// onServiceConnected does not fire again for a binding that already exists.
			// procOnNewIntent runs last, after init and the service are in place.
			actProc.procOnCreate(null);
			actProc.setService(mnService);
			actProc.procOnNewIntent();
 		}
	}

	/**
	 * HOMEより復帰
	 */
	@Override
	protected void onRestart() {

		super.onRestart();
		UtilTools.log_out(this,"onRestart()");
		
		// アクティビティー：終了状態
		if(!bBoot){
			return;
		}
		
		if( null != actProc){
			// Dialogs left over from before the stop are closed before the proc resumes.
			actProc.closeDialog();
			actProc.procOnRestart();
		}
	}

	/**
	 * アクティビティー初期起動・HOMEからの復旧　時に呼び出されるイベントメソッドです。
	 * <p>
	 * バックグランドサービスとのBIND
	 */
	@Override
	protected void onStart() {
		super.onStart();

		UtilTools.log_out(this,"onStart()");

		// アクティビティー：終了状態
		if(!bBoot){
			return;
		}

		// サービスからのアクティビティ変更通知を受信
		IntentFilter iFilter = new IntentFilter(MainService.ACTION_ACTVCHANGE);
		// From Android 13, runtime receivers take an export flag. RECEIVER_NOT_EXPORTED matches
		// onTimerEvent, which addresses its broadcast to this package.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(IMReceiver, iFilter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			registerReceiver(IMReceiver, iFilter);
		}

		// 擬似BIND
		connectService();
		
		if( null != actProc){
			actProc.procOnStart();
		}
	}

	/**
	 * サービスとのバインドを確立する
	 */
	private void connectService() {
		// Service Intent
		Intent intent = new Intent(getIntent());
		// The bind intent copies the current launch intent, extras included, and sets only the
		// component.
		intent.setClassName(PKG_NAME, PKG_NAME + ".system.MainService");

		// Binding is asynchronous. The watchdog (first tick after 4000 ms, then every 1000 ms) is
		// cancelled by onServiceConnected; otherwise onTimerEvent reports a timeout.
		bindService(intent, this, Context.BIND_AUTO_CREATE);
		// タイマ起動(4秒後以降、未接続であれば繋がっていないと判断)
		reScheduleTimer(4000, 1000);
	}

    /**
     * 端末のスリープからの復旧時に呼び出されるイベントメソッドです。
     * 本メソッドは、コンポーネントの状態が復旧された後に呼び出されます。
     */
    @Override
    protected void onRestoreInstanceState(Bundle icicle){
    	super.onRestoreInstanceState(icicle);

		UtilTools.log_out(this,"onRestoreInstanceState()");

		// Unlike most lifecycle methods here, this one forwards to the proc even when bBoot is
		// false.
		if( null != actProc){
			actProc.procOnRestoreInstanceState(icicle);
		}

	}

	/**
	 * アクティビティが前面に表示される時に呼び出されます
	 */
	@Override
	protected void onResume(){
		super.onResume();
		
		UtilTools.log_out(this,"onResume()");
		
		// アクティビティー：終了状態
		if(!bBoot){
			return;
		}
		// The check runs on every resume, and nothing here requests the permissions. While any of
		// the three is missing, the error dialog is shown and procOnResume is skipped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {	//6.0以上でのみ発生
			if (checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED
			|| checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
			|| checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) { 	//3つの許諾を取得していない
				UtilTools.showDialog(
						MainActivity.this,
						UtilTools.DLG_TYPE_ERROR,
						UtilTools.getString(MainActivity.this, R.string.ERRMSG_PROCESS_TITLE),
						UtilTools.getString(MainActivity.this, R.string.ERRMSG_PERMISSIONS_DIALOG_RESUME),
						MainActivity.this
				);
				return;	//メインアクティビティでのリカバリ実行時ガード
			}
		}

		if( null != actProc){
			actProc.procOnResume();
		}
	}

	/**
	 * アクティビティーの状態を保存します。
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		
		UtilTools.log_out(this,"onSaveInstanceState()");

		// アクティビティーを保持
		outState.putInt(BLKEY_ACTV_STATUS, actvStatus);

		if( null != actProc){
			actProc.procOnSaveInstanceState(outState);
		}			
	}
	
	/**
	 * アクティビティーが一時停止された時に呼び出されるイベントメソッドです。
	 */
	@Override
	protected void onPause() {
		super.onPause();

		UtilTools.log_out(this,"onPause()");
		
		if( null != actProc){
			actProc.procOnPause();
		}
	}
	
	/**
	 * アクティビティーが後方に配置される時に呼び出されるイベントメソッドです。
	 */
	@Override
	protected void onStop() {
		super.onStop();

		UtilTools.log_out(this,"onStop()");
		
		boolean termFlg = false;
		if( null != actProc){
			// procOnStop's return value decides whether the service is told to quit. The proc
			// drops the binder and its dialog before the unbind.
			termFlg = actProc.procOnStop();
			actProc.setService(null);
			actProc.closeDialog();
		}

		try {
			// If onStart returned early because bBoot was false, there is no binding; the
			// resulting exception is caught and logged.
			unbindService(this);
			unregisterReceiver(IMReceiver);

			if((null != mnService) && (termFlg)){
				mnService.quit();
			}
		} catch (Exception e) {
			UtilTools.log_out(this,"onStop() : " + e.toString());
		}
		// With mnService null, updateViewInfo sends nothing until the next onServiceConnected.
		mnService = null;
	}

	 /**
      * アクティビティーが完全に破棄された時に呼び出されるイベントメソッドです。<br>
      * 
      */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		UtilTools.log_out(this,"onDestroy()");

 		boolean termFlg = false;
		if( null != actProc){
			// procOnDestroy's return value likewise decides whether quit is called, but only if a
			// binder is still held.
			termFlg = actProc.procOnDestroy();
			actProc.destroy();
		}
		
		try {
			if((null != mnService) && (termFlg)){
				mnService.quit();
			}
			mnService = null;
		} catch (Exception e) {}
	}

	/**
	 * 画面の回転
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		UtilTools.log_out(this,"onConfigurationChanged()");

		// アクティビティー：終了状態
		if(!bBoot){
			return;
		}
		
		// The proc sees the new configuration first; a rebind follows only when a service is
		// currently connected.
		if(null != actProc){
			actProc.procOnConfigurationChanged(newConfig);
		}

		if(null == mnService) return;

		// 再起動(Intent変更)に伴いサービス再接続
		try {
			unbindService(this);
		} catch (Exception e) {
			UtilTools.log_out(this,"onConfigurationChanged() : " + e.toString());
		}
		connectService();
	}

	 /**
     * サービスへ接続されたイベントです。
     * サービスから「IMainService」を受け取ります。
     */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		
		// Stops the watchdog timer started by connectService, then passes the binder to the proc.
		UtilTools.log_out(this,"onServiceConnected()");
		
		// タイマ停止
		reScheduleTimer(0, 0);
		
		// サービスから実体を取得
		mnService = IMainService.Stub.asInterface(service);
		
		if( null != actProc){
			actProc.setService(mnService);
		}

		// データの引き渡しをサービスへ連動 
		try {
			// The parked FeliCa result is sent once and then cleared. If putBundle throws,
			// bundleAR is kept for the next connection.
			if(null != mnService && null != bundleAR){
				mnService.putBundle(BLKEY_FELICA_INIT , bundleAR);	
				bundleAR = null;
			}
		} 
		catch (Exception e) 
		{
			UtilTools.log_out(this, "exp : "+e.toString());
		}
		
	}

	 /**
     * サービスとの連動が切れたイベントです。
     */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		UtilTools.log_out(this,"onServiceDisconnected()");
		
    	// ServiceConnection を初期化
		mnService = null;
		
		if( null != actProc){
			actProc.setService(mnService);
		}
	}

	 /**
     * キー押下イベント
     * <p>
     * 戻るキーの場合は終了確認ダイアログを表示します。
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		
		boolean bRetVal = true;

		// Back never reaches super.onKeyDown. It only opens the yes/no exit dialog, whose positive
		// button is handled by onClick.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 終端位置メッセージ
			// With no proc (e.g. after the start-up error) the dialog still shows; only a proc
			// keeps it to close later.
			AlertDialog dlg = UtilTools.showDialog(this,
					UtilTools.DLG_TYPE_YESNO, UtilTools
							.getString(this, R.string.app_name),
					UtilTools.getString(this, R.string.msg_endchk), this);
			if( null != actProc){
				actProc.alertDlg = dlg;
			}
			bRetVal = false;
		}
		else 
		{
			// Keys that produce a character are sent to the service as a view event, e.g. 'a'
			// becomes a Bundle holding that char. Keys with no character (value 0) go to super and
			// then to the proc, whose result replaces super's.
			char keychar = (char) event.getUnicodeChar(event.getMetaState());

			if (keychar != 0) {
				Bundle key = new Bundle();
				key.putChar(MainActivity.BLKEY_EVTKEY, keychar);
				updateViewInfo(key, true);
			}
			else{
				bRetVal = super.onKeyDown(keyCode, event);

				if( null != actProc){
					bRetVal = actProc.procOnKeyDown(keyCode, event);
				}
			}
		}

		return bRetVal;
	}

	 /**
     * トラックボールイベント
     */
	@Override
	public boolean onTrackballEvent(MotionEvent event){
		
		// When a proc exists, its result replaces the value from super.
		boolean bRetVal = super.onTrackballEvent(event);

	if( null != actProc){
		bRetVal = actProc.procOnTrackballEvent(event);
	}

		return bRetVal;
	}

	/**
     * 表示情報を更新
     * <br>
     * @param info 表示情報
     * @param evFlag イベントフラグ
     * @see #BLKEY_EVTFLG
     */
	public synchronized void updateViewInfo(Bundle info, boolean evFlag){
		
	    	// While the proc's event flag is set, the call is dropped. A null info is treated as
	    	// fatal and shows the terminate dialog.
	    	UtilTools.log_out(this,"updateViewInfo()");

	    	// イベントフラグチェック
		if(null != actProc)
			if(actProc.getEventFlag()) return;

		if(null == info) {
			UtilTools.showDialog(
					MainActivity.this,
					UtilTools.DLG_TYPE_ERROR,
					UtilTools.getString(MainActivity.this, R.string.ERRMSG_ERROR),
					UtilTools.getString(MainActivity.this, R.string.ERRMSG_TERMINATE),
					MainActivity.this
				);
			return;
		}

		// サービスへの連動
		if(null == mnService) return;
	
		// データの引き渡しをサービスへ連動 
		try {
			// With evFlag true, the proc's flag is set before sending. From then on,
			// dispatchKeyEvent and the other dispatch methods swallow input until IMainReceiver
			// receives BLKEY_EVTFLG false.
			if(evFlag){
				// イベントフラグ設定
				actProc.setEventFlag(true);
				mnService.putBundle(BLKEY_EVTVIEW , info);
			}else{
				mnService.putBundle(MainService.BLKEY_VIEWINFO, info);
			}
		} 
		catch (Exception e) 
		{
			UtilTools.log_out(this, "exp : "+e.toString());
		}

	}

	/**
     * タイマ再設定
     * @param delayTime 初回実行までの遅延時間
     * @param intervalTime 実行間隔.<br>0の場合はタイマを停止するのみ
     */
    synchronized void reScheduleTimer(int delayTime, int intervalTime){
    	// Any running timer is cancelled first. A cancelled java.util.Timer cannot be rescheduled,
    	// so each call builds a new Timer and task. An interval of 0 only stops the timer.
    	if (timer != null) {
    		timer.cancel();
    		timer = null;
    	}
    	
    	// 指定値により非活動実施
    	if(0 == intervalTime){
    		return;
    	}

    	// タイマ生成
    	if(null == timer){
    		cttask = new CommonTimerTask(this);
    		timer = new Timer();
    		timer.schedule(cttask, delayTime, intervalTime);
    	}
    }

	/**
	 * タイマーイベント
	 */
	@Override
	public void onTimerEvent(int timerId) {

		// サービス未接続の場合はアラートを通知
		if(null == mnService) {
			// 中断検知
			reScheduleTimer(0, 0);

			// Rather than showing a dialog directly, the timeout is broadcast to this package.
			// IMainReceiver then passes it to the current proc's procOnReceive and leaves the
			// event flag set. The watchdog is cancelled first, so this is sent once per failed
			// binding.
			String receip[] = new String[6];
			receip[0] = PageContext.CMPT_SIGN_DIALOG;// 表示種別
			receip[1] = UtilTools.getString(MainActivity.this,
					R.string.ERRMSG_PROCESS_WRONG_TIMEOUT); // メッセージ
			receip[2] = PageContext.CMPT_VALUE_TRUE; // アイコン
			receip[4] = UtilTools.getString(
					MainActivity.this,
					R.string.ERRMSG_PROCESS_TITLE); // アラートタイトル
			receip[5] = Byte.toString(UtilTools.DLG_TYPE_ERROR);// アラートレベル

			Intent pintent = new Intent(MainService.ACTION_ACTVCHANGE);
			pintent.setPackage(PKG_NAME);
			pintent.putExtra(MainService.BLKEY_DIALOG, receip);

			sendBroadcast(pintent);
			return;
		}
		
		if( null != actProc)
			actProc.procOnTimer(timerId);
	}

	/**
	 * ダイアログイベント
	 */
	@Override
	public void onClick(DialogInterface dialog, int id) {

		switch (id) {
		
			// Only the positive button has an effect. The error dialogs use this listener as well,
			// so their positive button also stops the watchdog, asks the service to quit and
			// finishes the activity.
			case DialogInterface.BUTTON_POSITIVE:
			reScheduleTimer(0,0);
			try{
				if(null != mnService) mnService.quit();
				mnService = null;
			}
			catch (Exception e) {}
			finish();
			break;
		}		
	}
	
	/**
	 * ライフサイクルイベント
	 */
	@Override
	public boolean onSearchRequested(){
		// Returning false keeps the search key from opening search.
		return false;
	}

	/**
	 * ライフサイクルイベント
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		
		// While the proc's event flag is set, key events are reported as consumed and never reach
		// the views or onKeyDown.
		boolean dret = false;

		// 暫定
		if(null != actProc) dret = actProc.getEventFlag();
		
		if(!dret){
			dret = super.dispatchKeyEvent(event);
		}

		return dret;
	}

	/**
	 * ライフサイクルイベント
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event){

		// Touch events are blocked in the same way while the event flag is set.
		boolean dret = false;

		// 暫定
		if(null != actProc) dret = actProc.getEventFlag();
		
		if(!dret){
			dret = super.dispatchTouchEvent(event);
		}
		
		return dret;
	}
	
	/**
	 * ライフサイクルイベント
	 */
	@Override
	public boolean dispatchTrackballEvent(MotionEvent event){

		// Trackball events are blocked in the same way while the event flag is set.
		boolean dret = false;

		// 暫定
		if(null != actProc) dret = actProc.getEventFlag();
		
		if(!dret){
			dret = super.dispatchTrackballEvent(event);
		}
		
		return dret;
	}

	/**
	 * ライフサイクルイベント
	 */
	@Override
	public void onUserLeaveHint() {
		// Leaving the activity, for example with Home, is forwarded as a configuration change with
		// a null configuration.
		if(null != actProc)
			actProc.procOnConfigurationChanged(null);
	}
}
