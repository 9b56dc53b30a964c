/*
 * Service behind a home-screen widget that either opens the app or reads a balance from a FeliCa
 * chip and shows it for a few seconds. Every widget tap comes back to onStartCommand as an intent:
 * an image tap starts RootActivity, and a button tap starts a worker thread. That thread opens the
 * chip, reads one block, closes it and decodes 24 bits into a number. The static thread field is
 * shared by all instances and makes taps be ignored while a read runs. A failure becomes a
 * negative code shown through an error activity, and a success switches to a second layout, waits,
 * then restores the first.
 */
package com.zennotix.msb.android.widget;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.widget.RemoteViews;

import com.felicanetworks.mfc.Block;
import com.felicanetworks.mfc.BlockList;
import com.felicanetworks.mfc.CyclicData;
import com.felicanetworks.mfc.Data;
import com.felicanetworks.mfc.FelicaException;
import com.felicanetworks.mfc.RandomData;
import com.zennotix.msb.android.R;
import com.zennotix.msb.android.common.ErrMsg;
import com.zennotix.msb.android.common.MSNotification;
import com.zennotix.msb.android.common.PageContext;
import com.zennotix.msb.android.common.UtilTools;
import com.zennotix.msb.android.extension.view.RootActivity;
import com.zennotix.msb.android.system.Card;
import com.zennotix.msb.android.system.DeviceException;

/**
 * Widgetで呼び出されるService
 *
 */
public class WidgetService extends Service implements Runnable {

    /** intent情報 ダイアログタイトル */
    static final String ITKEY_DLG_TITLE = "dlgTitle";
    /** intent情報 ダイアログメッセージ */
    static final String ITKEY_DLG_MSG = "dlgMsg";

    /**
     * Custom actions that the widget's pending intents carry back to this service; onStartCommand
     * branches on them.
     */
    public static final String ACTION_WIMGCLICK = "com.zennotix.msb.android.widget.ACTION_WIMGCLICK";
    public static final String ACTION_WBTNCLICK = "com.zennotix.msb.android.widget.ACTION_WBTNCLICK";

    /**
     * Fixed parameters for polling and the block read; SV_OFFSET and SV_SIZE count bits, so the
     * balance is bits 88 to 111 of the block.
     */
    private static final int SV_SYSCD = 3;      // システムコード
    private static final int SV_SVSCD = 139;	// サービスコード
    private static final int SV_BNO = 0;		// ブロック番号
    private static final int SV_OFFSET = 88;	// 開始位置
    private static final int SV_SIZE = 24;		// データ長
    
    private RemoteViews remoteViews   = null;
    private RemoteViews remoteViewsDsp   = null;
    /**
     * Milliseconds the balance layout stays visible; updateShowTime may replace it from resources.
     */
    private int showTime = 5*1000;// 表示時間(ms) 5second*1000
    /**
     * Static so the busy guard holds across service instances; non-null while a read runs and
     * cleared at the end of run().
     */
    private static Thread thread = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);

        // Android O以降はフォアグラウンドサービスとして通知を表示する
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // From Android O a service started with startForegroundService must call
            // startForeground soon after, hence the notification under ID 1.
            MSNotification status = new MSNotification(this);
            Notification notification = status.getNotification().build();
            startForeground(1, notification);
        }

        // Both layouts are rebuilt on every start: remoteViews is the idle widget and
        // remoteViewsDsp the balance display.
        remoteViews = new RemoteViews(
                getPackageName(),
                R.layout.widget);

        remoteViewsDsp = new RemoteViews(
                getPackageName(),
                R.layout.widget_dsp);
        // default
        Intent intentImage = new Intent(ACTION_WIMGCLICK, null, this, WidgetService.class);
        // The two intents share request code 0 but differ in action, so they yield separate
        // PendingIntents instead of one replacing the other.
        PendingIntent pIntentImage;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            pIntentImage = PendingIntent.getForegroundService(this, 0, intentImage, 0);
        } else {
            pIntentImage = PendingIntent.getService(this, 0, intentImage, 0);
        }
        remoteViews.setOnClickPendingIntent(R.id.widget_img, pIntentImage);
        Intent intentBtn = new Intent(ACTION_WBTNCLICK, null, this, WidgetService.class);
        PendingIntent pIntentBtn;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            pIntentBtn = PendingIntent.getForegroundService(this, 0, intentBtn, 0);
        } else {
            pIntentBtn = PendingIntent.getService(this, 0, intentBtn, 0);
        }
        remoteViews.setOnClickPendingIntent(R.id.widget_btn, pIntentBtn);
        // The display layout's button sends the same intent, so a tap during display reaches
        // onClickWidgetButton, which returns early while the thread runs.
        remoteViewsDsp.setOnClickPendingIntent(R.id.widget_btn3, pIntentBtn);

        // A sticky restart after the process was killed brings no intent: the widget is reset.
        final String action = (intent != null) ? intent.getAction() : null;
        // True means reset the widget to its idle layout and stop now; false leaves that to run()
        // or skips it while a read is busy.
        boolean startUpdate = true;
        if (ACTION_WIMGCLICK.equals(action)) {
            // Widget画像がタップされたときの処理
            startUpdate = onClickWidgetImage();
        }

        if (ACTION_WBTNCLICK.equals(action)) {
            // Widgetボタンがタップされたときの処理
            startUpdate = onClickWidgetButton();
        }


        if (startUpdate) {
            updateWidget(remoteViews);
            stopSelf();
        }


        // START_STICKY lets the system restart the service if its process is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Widget Update
     *
     * Widgetを更新。
     *
     * @param rv 更新するRemoteViews
     */
    private void updateWidget(RemoteViews rv) {
        if (rv == null) {
            return;
        }

        final AppWidgetManager manager = AppWidgetManager.getInstance(this);
        if (manager == null) {
            return;
        }
        // updateAppWidget with a ComponentName applies rv to every placed instance of the
        // WidgetMain provider.
        final ComponentName wm = new ComponentName(
                "com.zennotix.msb.android",
                "com.zennotix.msb.android.widget.WidgetMain");
        manager.updateAppWidget(wm, rv);
    }


    /**
     * Widget画像がタップされたときの処理
     */
    private boolean onClickWidgetImage() {

        // While a read runs the tap is ignored, and false keeps onStartCommand from resetting the
        // widget mid-read.
        if (thread!=null) {
            return false;
        }

        // アプリを起動する
        Intent intent = new Intent();
        intent.setClassName("com.zennotix.msb.android", RootActivity.class.getName());
        intent.setAction("com.zennotix.msb.android");
        // NEW_TASK is required to start an activity from a service; SINGLE_TOP reuses RootActivity
        // if it is already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

        return true;
    }

    /**
     * Widgetボタンがタップされたときの処理
     */
    private boolean onClickWidgetButton() {

        if (thread!=null) {
            return false;
        }
        // Assigned before start() so that run(), which clears the field when it ends, cannot
        // finish first and leave it set for good.
        thread = new Thread(this);
        thread.start();
        Vibrator vibrator =(Vibrator)this.getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(50);

        // False so onStartCommand neither resets the widget nor stops the service; run() does both
        // when it finishes.
        return false;
    }

    @Override
    public void run() {

        // *** スレッド始動 ***
        remoteViews.setImageViewResource(R.id.widget_img, R.drawable.wf_lower);
        // Busy images are pushed first so the widget shows activity while the chip is read.
        remoteViews.setImageViewResource(R.id.widget_btn , R.drawable.suica_hibi);
        updateWidget(remoteViews);
        updateShowTime();
        // Negative results are error codes: -3 becomes W003, and an unmapped failure's -100
        // becomes W100.
        long balance = getSuicaValue();
        if (balance<0) {
            showErrorDialog("W" + String.format("%03d", -balance));
        }else {
            // Grouped digits with a yen sign in front, so 10000 becomes ¥10,000; width 3 only pads
            // small values, which trim removes, and the separator follows the default locale.
            String balanceWlc = "\u00a5" + String.format("%1$,3d",balance).trim();
            remoteViewsDsp.setTextViewText(R.id.widget_txt,balanceWlc);
            updateWidget(remoteViewsDsp);
            // The worker sleeps so the balance stays visible; an interrupt only ends the wait
            // early.
            try {
                // (Wait) show time.
                Thread.sleep(showTime);
            } catch (Exception e) {
                // 何もしない
            }
        }
        // *** スレッド終了 ***
        remoteViews.setImageViewResource(R.id.widget_img, R.drawable.wf_logo);
        // Both paths end here: idle images are restored, the guard is cleared so taps work again,
        // and the service stops.
        remoteViews.setImageViewResource(R.id.widget_btn , R.drawable.suica_chk);
        updateWidget(remoteViews);
        thread = null;
        stopSelf();
    }

    /**
     * エラーダイアログを表示
     * @param errorCode エラーコード
     */
    private void showErrorDialog(String errorCode) {

        String dlgTitle;
        String dlgMsg;

        dlgTitle = UtilTools.getString(this, R.string.ERRMSG_DLG_TITLE);
        dlgMsg = UtilTools.getString(this, R.string.ERRMSG_BALANCE_GET_FAILED);
        dlgMsg = dlgMsg + "(" + errorCode + ")";

        // A service has no window, so the title and the message with the code appended, such as
        // "(W003)", go to LurkActivity as extras in a new task.
        Intent intent = new Intent();
        intent.setClassName("com.zennotix.msb.android", LurkActivity.class.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ITKEY_DLG_TITLE, dlgTitle);
        intent.putExtra(ITKEY_DLG_MSG, dlgMsg);
        startActivity(intent);
    }
    /**
     * FeliCaから残高を取得する
     *
     * @return 残高金額（エラー時は負のエラー番号）
     */
    private long getSuicaValue() {

        String errorCode = null;
        // -100 remains the result when a failure's code matches none of the mapped strings.
        long balance = -100;                        // 残高金額
        Card cardObj = null;                    // カードインスタンス

        try {
            //***** 初期化 *****
            cardObj = Card.getInstance(this);
            //***** felica初期化 *****
            openFeliCa(cardObj);
            //***** 残高取得 *****
            byte[] readData = readFeliCa(cardObj);
            //***** felicaクローズ *****
            closeFeliCa(cardObj);
            // Cleared after a successful close so that a failure in bit2long does not close the
            // chip again below.
            cardObj = null;
            //***** 残高変換 *****
            balance = bit2long(readData);

        } catch (Exception e) {

            // The helpers throw plain Exceptions whose message is the error code; a message-less
            // exception gives an empty code, which still counts as a failure.
            errorCode = e.getMessage();

            if (errorCode == null) {
                errorCode = "";
            }

        }

        if (errorCode != null) {

            try {

                // felicaクローズ中にエラーが発生しても無視
                if (cardObj != null) {
                    closeFeliCa(cardObj);
                }

            } catch (Exception e) {

            }

            // Each known code maps to its own number from -1 to -15; anything else keeps -100.
            if (errorCode.equals("7-0")) {
                balance = -1;
            } else if (errorCode.equals("8-1-0")) {
                balance = -2;
            } else if (errorCode.equals("8-3-9")) {
                balance = -3;
            } else if (errorCode.equals("8-3-10")) {
                balance = -4;
            } else if (errorCode.equals("8-2-0")) {
                balance = -5;
            } else if (errorCode.equals("8-3-7")) {
                balance = -6;
            } else if (errorCode.equals("8-4-0")) {
                balance = -7;
            } else if (errorCode.equals("8-4-3")) {
                balance = -8;
            } else if (errorCode.equals("8-4-5")) {
                balance = -9;
            } else if (errorCode.equals("8-4-7")) {
                balance = -10;
            } else if (errorCode.equals("8-4-10")) {
                balance = -11;
            } else if (errorCode.equals("8-1-1")) {
                balance = -12;
            } else if (errorCode.equals("8-1-2")) {
                balance = -13;
            } else if (errorCode.equals("8-1-3")) {
                balance = -14;
            } else if (errorCode.equals("8-1-7")) {
                balance = -15;
            } else {
                // 何もしない
            }

        }

        return balance;
    }
    /**
     * FeliCaオープン<br>
     *
     * FeliCaをオープンします。
     *
     * @param cardObj カードインスタンス
     */
    private void openFeliCa(Card cardObj) throws Exception {

        String errorCode = null;

        try {
            cardObj.init();
            // kind is 2 when the card is already open and 1 otherwise, and it is passed to ErrMsg to
            // build the code.
            cardObj.polling(SV_SYSCD);

        } catch (FelicaException e) {
            int kind;
            if (cardObj != null && cardObj.getOpenFlg()) {
                kind = 2;
            } else {
                kind = 1;
            }
            try {
                // If the code mapping itself throws a DeviceException, its status becomes
                // 7-<status>, so status 0 gives 7-0, which getSuicaValue maps to -1.
                errorCode = ErrMsg.changeErrorCode(e, kind);
            } catch (DeviceException e1) {
                errorCode = "7-" + e1.getStatus();
            }

        } catch (Exception e) {
            errorCode = e.getMessage();

        }

        if (errorCode != null) {
            // The code travels as the exception message, which getSuicaValue reads back.
            throw (new Exception(errorCode));
        }
    }

    /**
     * Felicaクローズ<br>
     *
     * FeliCaをクローズします。
     *
     * @param cardObj カードインスタンス
     */
    private void closeFeliCa(Card cardObj) throws Exception {

        String errorCode = null;

        try {
            if (cardObj != null) {
                cardObj.closeIC();
            }

        } catch (FelicaException e) {
            // A DeviceException raised by this mapping is not turned into a 7- code here and
            // propagates as thrown.
            errorCode = ErrMsg.changeErrorCode(e, 3);

        }

        if (errorCode != null) {
            throw (new Exception(errorCode));
        }
    }
    /**
     * FeliCaから１ブロック読み込む<br>
     * 
     * FeliCaから１ブロック読み込みを行います。
     * 
     * 
     * @param cardObj カードインスタンス
     * 
     * @return 取得データ
     */
    private byte[] readFeliCa(Card cardObj) throws Exception {

        String errorCode = null;
        byte[] data = null;

        try {

            BlockList blockList = new BlockList();
            // One block, number SV_BNO, of service SV_SVSCD; only the first returned Data is used.
            blockList.add(new Block(SV_SVSCD, SV_BNO));
                        
            // ブロック読み込み
            Data[] datas = cardObj.readBlocks(blockList);
            
            // Random and cyclic blocks both yield raw bytes; any other block type becomes code 4.
            switch (datas[0].getType()) {
            case Data.TYPE_RANDOM: // ランダムブロック
                data = ((RandomData) datas[0]).getBytes();
                break;
            case Data.TYPE_CYCLIC: // サイクリックブロック
                data = ((CyclicData) datas[0]).getBytes();
                break;
            default:
                errorCode = "4"; // 未サポートブロック
                break;
            }
            
        } catch (FelicaException e) {
            try {
                errorCode = ErrMsg.changeErrorCode(e, 8);
            } catch (DeviceException e1) {
                errorCode = "7-" + e1.getStatus();
            }

        } catch (DeviceException e) {
            errorCode = "7-" + e.getStatus();

        }
        
        if (errorCode != null) {
            throw (new Exception(errorCode));
        }
        
        byte[] blockData = null;

        // The result is always 16 bytes: shorter data is zero-padded at the end and longer data is
        // cut, so 10 bytes read leave indexes 10 to 15 at zero.
        if (data != null) {
            // 16バイトの配列を用意
            blockData = new byte[BLOCK_LENGTH];
            // 後方を0x00埋めでデータコピー
            for(int i = 0; i < blockData.length; i++) {
                if(i < data.length) {
                    blockData[i] = data[i];
                } else {
                    blockData[i] = 0;
                }
            }           
        }
        

        // Null only when no bytes were read.
        return blockData;
    }

    private long bit2long(byte[] readData) throws Exception {

        long balance = 0;
        String errorCode = null;

        // A block shorter than 112 bits cannot hold bits 88 to 111, so code 4-3 is thrown; a
        // 16-byte block of 128 bits passes.
        if (readData.length*8 < SV_OFFSET + SV_SIZE) {
            //サービス残高不明
            errorCode = "4-3";
            balance = -1;

        } else {

            // 残高部分のビット列を取り出す
            byte[] bitData = UtilTools.getBits(readData, SV_OFFSET, SV_SIZE, false, new PageContext(null));
            
            // リトルエンディアンのデータをバイト順を逆にして並べ替える
             byte[] shiftData = new byte[bitData.length];
             
             // The extracted bytes are treated as least significant first: {0x10, 0x27, 0x00}
             // reverses to {0x00, 0x27, 0x10}, which combines to 0x002710, or 10000.
             for(int i = 0; i < shiftData.length; i++) {
                     // シフトデータには逆転したBITデータを設定する
                     shiftData[i] = bitData[bitData.length-(i+1)];
             }
             
             // ビッグエンディアンに従い、byteデータをlong型に変換します。 
             if (shiftData.length > 0) {
                     // Masking with 0xFF stops bytes of 0x80 and above from sign-extending into a
                     // negative value.
                     balance = shiftData[0] & 0xFF;
                     for(int i = 1; i < shiftData.length; i++) {
                             balance = balance << 8 | shiftData[i] & 0xFFL;        
                     }
             }

        }

        if (errorCode != null) {
            throw (new Exception(errorCode));
        }

        return balance;
    }
    
    /**
     * Length that readFeliCa pads or trims the read block to.
     */
    private static final int BLOCK_LENGTH = 16;

    /**
     * Widgetの残高表示時間を取得する<br>
     * 設定データからWD_SHOWTIMEを取得し、表示時間を設定する。
     */
    private void updateShowTime() {

        String showtime = null;
        int stime = 0;

        // R.array.adf holds key=value strings; the first entry whose trimmed key equals
        // ADF_KEY_WD_SHOWTIME is used.
        String[] defData = getResources().getStringArray(R.array.adf);
        if (defData != null && defData.length >= 1) {

            int len = defData.length;
            String[] as_value;
            for (int li = 0; li < len; li++) {

                as_value = defData[li].split("\\=");

                if (as_value != null && as_value.length > 1) {
                    if (UtilTools.ADF_KEY_WD_SHOWTIME.equals(as_value[0].trim())) {
                        showtime = as_value[1].trim();
                        break;
                    }
                }
            }

            // Without that entry the current showTime, 5000 ms unless changed, stays.
            if (showtime == null) {
                return;
            }

            // The value counts whole seconds, so "3" gives 3000 ms.
            stime = Integer.parseInt(showtime) * 1000;

            // Zero or negative results are ignored and the earlier time kept.
            if (stime > 0 && stime != showTime) {
                showTime = stime;

            }
        }

    }
}
