/*
 * Drives the startup screen: shows a splash layout and relays dialog requests received from the
 * service. The layout id comes from the saved bundle, then the launching intent, then the built-in
 * splash layout. A shown dialog's data is kept in saDialog so onClick can translate the pressed
 * button and pass it to MainActivity.updateViewInfo.
 */
package com.zennotix.msb.android.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.zennotix.msb.android.R;
import com.zennotix.msb.android.common.PageContext;
import com.zennotix.msb.android.common.UtilTools;
import com.zennotix.msb.android.system.MainService;

// 「起動」画面処理
class InitializeProc extends ActivityProcBase {

	// コンストラクタ
	InitializeProc() {
	}
	
	// 画面生成時
	void procOnCreate(Bundle savedInstanceState) {
		int splashLayoutID = 0;
		
		// スプラッシュレイアウトIDの設定
		try {
			// A missing key makes parseInt fail, and that failure, like any other here, falls
			// through to the intent extra.
			splashLayoutID = Integer.parseInt(bundleSVS.getString(UtilTools.KEY_SPLASH_LAYOUT_ID));
			actv.setContentView(splashLayoutID);
		}
		catch (Exception e) {
			try {
				splashLayoutID = Integer.parseInt(actv.getIntent().getStringExtra(UtilTools.KEY_SPLASH_LAYOUT_ID));
				actv.setContentView(splashLayoutID);
			}
			catch (Exception e2) {
				// Used when neither source yields a usable layout id.
				actv.setContentView(R.layout.splash);
			}
		}
	}
	
	// 画面破棄時
	boolean procOnDestroy() {
		return false;
	}
	
	// 受信したインテントの処理を行う
	protected void procOnReceive(Context context, Intent intent) {
		super.procOnReceive(context, intent);
		
		// ダイアログ指示情報の取得
		String[] sa = intent.getStringArrayExtra(MainService.BLKEY_DIALOG);
		
		// ダイアログ指示情報の表示
		if ((sa != null) && (sa.length > 5) && (PageContext.CMPT_SIGN_DIALOG.equals(sa[0]))) {
			// sa needs six entries: 0 is the dialog marker, 1 and 4 go to showDialog, 5 is the
			// type.
			final int ftype = Integer.parseInt(sa[5]);
			// Error dialogs send button presses to the activity; other types return to this
			// onClick.
			alertDlg = UtilTools.showDialog(context,
					ftype,
					sa[4],
					sa[1],
					((ftype == UtilTools.DLG_TYPE_ERROR) ? (DialogInterface.OnClickListener)actv : this));
			saDialog = sa;
		}
	}
	
	// 押下されたダイアログボタンを検知する
	public void onClick(DialogInterface dialog, int which) {
		// ダイアログの内容を退避済みかどうかチェックする
		if (saDialog == null) {
			return;
		}
		
		// Bundleに押下したボタン情報をセットする
		Bundle bundle = new Bundle();
		// The raw button index is mapped to a result according to the stored dialog type.
		bundle.putInt(MainService.BLKEY_DIALOG, UtilTools.getDialogButton(Integer.parseInt(saDialog[5]), which));

		// イベントフラグを下ろす
		setEventFlag(false);
		
		// 下位へ通知
		((MainActivity)actv).updateViewInfo(bundle, true);
		
		// ダイアログの内容をクリア
		saDialog = null;
	}
}
