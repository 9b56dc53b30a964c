/*
 * Launch screen that shows a splash layout, makes sure the device-access permissions are granted
 * on Android 6.0 and later, and then starts the activity named in mActiveActivity before closing
 * itself. Permissions are handled one at a time in a fixed chain: getPermission asks
 * requestPermission for each one in turn, and any request it starts comes back through
 * onRequestPermissionsResult, which calls getPermission again. Shared preferences record whether
 * GET_ACCOUNTS and CALL_PHONE have already been asked once, which switches later attempts to an
 * explanation dialog. Static members hold the target activity name and a list of activities that
 * other code can register and close together with finishAll.
 */
package com.zennotix.msb.android.extension.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.zennotix.msb.android.R;
import com.zennotix.msb.android.common.UtilTools;
import com.zennotix.msb.android.extension.register.view.BaseActivity;
import com.zennotix.msb.android.view.MainActivity;

import java.util.ArrayList;

/**
 * 起動元のアクティビティのログと遷移先のメインアクティビティを制御します。
 */
public class RootActivity extends Activity {

    /**
     * Assigned in requestPermissionCheck, which runs before any request is made, so
     * onRequestPermissionsResult reads it only after the chain has set it.
     */
    private static SharedPreferences prefs;
    /**
     * Both flags default to true, meaning the permission has not been asked yet;
     * onRequestPermissionsResult sets them to false once a result arrives.
     */
    private static final String PREF_KEY_ACCOUNTS_FIRST_CHECK = "accountsFirstCheck";
    private static final String PREF_KEY_PHONE_FIRST_CHECK = "phoneFirstCheck";

    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult ignores them and
     * identifies the permission from permissions[0].
     */
    private static final int PERMISSION_CODE_GET_ACCOUNT = 1;   // アカウント
    private static final int PERMISSION_CODE_CALL_PHONE = 2;        // 電話発信
    private static final int PERMISSION_CODE_READ_PHONE_STATE = 3;    // 電話状態

    /* アプリ許可拒否時の挙動制御 */
    private static final int FIRST_TIME_REQUEST_PERMISSION = 1;         // 初回許可要求時(許可ダイアログ出すのみ)
    /**
     * Possible return values of requestPermissionCheck, which decide in requestPermission whether
     * to show the system prompt, show the app's own dialog, or finish.
     */
    private static final int AFTER_SECOND_TIME_REQUEST_PERMISSION = 2;  // 2回目以降許可要求時
    private static final int OTHER_REQUEST_PERMISSION = 3;              // その他許可要求時

    private static final String ROOT_ACTIVITY_PREFERENCE_NAME = "rootActivityPermissionInfo"; // preference名

    /**
     * マスターナビゲーションアクティビティ名
     */
    private static String mActiveActivity = null;

    /**
     * アクティビティの履歴
     */
    private static ArrayList<Activity> mActivityHistory = new ArrayList<Activity>();

    /**
     * Bundle key used by saveToBundle and restoreFromBundle for the target activity name.
     */
    private static final String KEY_mActiveActivity = "KEY_mActiveActivity";

    /**
     * アクティビティ生成.
     *
     * @param bundle インスタンスの状態
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.splash);

        // This flag means an existing task was brought to the front, so the splash closes without
        // checking permissions or launching anything again.
        if (getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        try {
            // Falls back to MainActivity only when no name was set or restored; a name from
            // setActiveActivity or restoreFromBundle is kept.
            if (mActiveActivity == null || mActiveActivity.length() <= 0) {
                // アクティビティ名取得= 最初はマスターナビゲーションActivity
                setActiveActivity(MainActivity.class.getName());
            }

            //OS6.0以上の場合は許可チェックを行う
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Either starts a permission request, whose result comes back through
                // onRequestPermissionsResult, or, when everything is already granted, launches the
                // target and finishes.
                getPermission();
            } else {
                //OS5.1以下の場合
                // 遷移(Root -> MainNav)
                Intent new_intent = new Intent(getIntent());
                // Copying the launch intent keeps its extras, data and flags while sending it to
                // the stored class name in this package.
                new_intent.setClassName("com.zennotix.msb.android", mActiveActivity);
                startActivity(new_intent);

                finish();
            }
        } catch (Exception e) {
            // Any failure while choosing or starting the target is logged and the splash closes.
            UtilTools.log_out(this, "onCreate() : " + e.toString());
            e.printStackTrace();
            finish();
        }
    }

    /**
     * マスターナビゲーションActivity名を設定
     *
     * @param str Activity名
     */
    public static void setActiveActivity(String str) {
        mActiveActivity = str;
    }

    /**
     * アクティビティの履歴を追加
     *
     * @param activity 対象アクティビティ
     */
    public static void addActivityHistory(Activity activity) {
        // The contains check keeps each activity in the list at most once.
        if (! mActivityHistory.contains(activity))
            mActivityHistory.add(activity);
    }

    /**
     * アクティビティの履歴を削除
     *
     * @param activity 対象アクティビティ
     */
    public static void removeActivityHistory(Activity activity) {
        mActivityHistory.remove(activity);
    }

    /**
     * 全てのアクティビティを終了.
     */
    public static void finishAll() {
        for (Activity activity : mActivityHistory) {
            activity.finish();
        }

        // Emptying the list after finishing each entry means a later finishAll does not finish the
        // same activities again.
        mActivityHistory.clear();
    }

    /**
     * 値の保存
     *
     * @param bundle 保存先Bundle
     */
    public static void saveToBundle(Bundle bundle) {
        if (bundle == null)
            return;

        // Stores null when no name has been set yet.
        bundle.putString(KEY_mActiveActivity, mActiveActivity);
    }

    /**
     * 値の読み込み
     *
     * @param bundle 読み込み元Bundle
     */
    public static void restoreFromBundle(Bundle bundle) {
        if (bundle == null)
            return;

        // An absent key gives null here, which makes onCreate fall back to MainActivity.
        mActiveActivity = bundle.getString(KEY_mActiveActivity);
    }

    /**
     * 端末情報へのアクセス許可(android 6系以上)
     */
    private void getPermission() {
        // A true result means a prompt or dialog is pending or the activity is finishing, so the
        // chain stops here and resumes from onRequestPermissionsResult. For example, if accounts
        // is granted and phone is not, the first call returns false and the second starts the
        // phone request.
        if (requestPermission(Manifest.permission.GET_ACCOUNTS, PERMISSION_CODE_GET_ACCOUNT)) {
            return;
        }

        if (requestPermission(Manifest.permission.CALL_PHONE, PERMISSION_CODE_CALL_PHONE)) {
            return;
        }

        if (requestPermission(Manifest.permission.READ_PHONE_STATE, PERMISSION_CODE_READ_PHONE_STATE)) {
            return;
        }

        // 全ての許可取得したので許可エラーフラグをfalseに変更
        BaseActivity.mPermissionBootError = false;

        // The finally block finishes the splash even when startActivity throws.
        try {
            // アクティブなアクティビティへ遷移
            Intent new_intent = new Intent(getIntent());
            new_intent.setClassName("com.zennotix.msb.android", mActiveActivity);
            startActivity(new_intent);
        } catch (Exception e) {
            UtilTools.log_out(this, "getPermission() : " + e.toString());
            e.printStackTrace();
        } finally {
            finish();
        }
    }

    /**
     * 端末情報へのアクセス許可(android 6系以上)
     *
     * @param permissionName 許可名
     * @param permissionCode リクエストコード
     * @return 許可要求を行った(または終了した)場合true
     */
    private boolean requestPermission(String permissionName, int permissionCode) {
        // Starts as true so that every path except "already granted" stops the caller's chain.
        boolean isRequestPermission = true;

        if (permissionName == null) {
            finish();
            return isRequestPermission;
        }

        // 許可をもらっていない場合
        if (checkSelfPermission(permissionName) != PackageManager.PERMISSION_GRANTED) {
            // For example, CALL_PHONE with phoneFirstCheck still true gives FIRST_TIME, which
            // shows the system prompt; after one result has been stored it gives
            // AFTER_SECOND_TIME, which shows the app's own dialog.
            int preCode = requestPermissionCheck(permissionName);

            switch (preCode) {

                // 初回許可要求時
                case FIRST_TIME_REQUEST_PERMISSION:
                    requestPermissions(new String[]{
                            permissionName

                    }, permissionCode);
                    break;

                // 2回目以降許可要求時
                case AFTER_SECOND_TIME_REQUEST_PERMISSION:
                    requestDisplayPermissionDialog(permissionName, permissionCode);
                    break;

                // その他許可要求時
                case OTHER_REQUEST_PERMISSION:
                // OTHER, or any unexpected code, closes the splash without asking.
                default:
                    finish();
                    break;
            }
        } else {
            // Already granted, so the caller goes on to the next permission.
            isRequestPermission = false;
        }
        return isRequestPermission;
    }

    /**
     * 許可結果を格納するメソッド
     *
     * @param requestCode リクエストコード
     * @param permissions 権限名
     * @param grantResults 許可結果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Empty result arrays mean the request was cancelled, as when one is still pending (the
        // screen was recreated while the system's prompt showed): that pending request's own
        // result goes on with the chain, so nothing is asked again here.
        if (permissions == null || permissions.length <= 0
                || grantResults == null || grantResults.length <= 0) {
            // Returning here neither records a first check nor finishes, so the chain waits for
            // the pending request's own result.
            return;
        }

        // Only GET_ACCOUNTS and CALL_PHONE are recorded; READ_PHONE_STATE has no flag, so it is
        // always treated as a first-time request.
        SharedPreferences.Editor editor = prefs.edit();

        if (permissions[0].equals(Manifest.permission.GET_ACCOUNTS)) {
            editor.putBoolean(PREF_KEY_ACCOUNTS_FIRST_CHECK, false);
        }
        if (permissions[0].equals(Manifest.permission.CALL_PHONE)) {
            editor.putBoolean(PREF_KEY_PHONE_FIRST_CHECK, false);
        }
        editor.apply();

        // Only a single granted result continues the chain; a denial closes the splash without
        // launching the target.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getPermission();
            return;
        } else {
            finish();
        }
    }

    /**
     * 許可ダイアログを表示するメソッド
     *
     * @param permissionName 許可名
     * @param permissionCode リクエストコード
     * @param message メッセージ
     * @param positiveButton ポジティブボタン
     * @param negativeButton ネガティブボタン
     */
    private void displayPermisionDialog(final String permissionName, final int permissionCode, String message, String positiveButton, String negativeButton) {
        // The dialog cannot be cancelled, so it closes only through one of its two buttons.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.ERRMSG_PERMISSIONS_DIALOG_TITLE))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A non-null name asks for the permission again; a null name, which the
                        // settings variant passes, opens this app's details page in system
                        // settings and then finishes.
                        if (permissionName != null) {
                            requestPermissions(new String[]{
                                    permissionName
                            }, permissionCode);
                            return;
                        }
                        Intent appDetailsIntent = new Intent();
                        appDetailsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        appDetailsIntent.setData(Uri.parse("package:" + RootActivity.this.getPackageName()));
                        RootActivity.this.startActivity(appDetailsIntent);
                        finish();
                    }
                })
                .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing exit closes the splash without launching the target.
                        finish();
                    }
                })
                .show();
    }

    /**
     * 許可要求のチェック
     *
     * @param permissionName 許可名
     *
     * @return 結果
     */
    private int requestPermissionCheck(String permissionName) {

        int recode = 0;
        // The same preference file is read here and written in onRequestPermissionsResult.
        prefs = getSharedPreferences(ROOT_ACTIVITY_PREFERENCE_NAME, Activity.MODE_PRIVATE);
        boolean accountsFirstCheck = prefs.getBoolean(PREF_KEY_ACCOUNTS_FIRST_CHECK, true);
        boolean phoneFirstCheck = prefs.getBoolean(PREF_KEY_PHONE_FIRST_CHECK, true);

        // READ_PHONE_STATE always matches this first branch whatever the stored flags say. For
        // example, GET_ACCOUNTS with accountsFirstCheck false skips it and falls to
        // AFTER_SECOND_TIME.
        if ((Manifest.permission.GET_ACCOUNTS.equals(permissionName) && accountsFirstCheck)
                || (Manifest.permission.CALL_PHONE.equals(permissionName) && phoneFirstCheck)
                || Manifest.permission.READ_PHONE_STATE.equals(permissionName)) {
            recode = FIRST_TIME_REQUEST_PERMISSION;
        } else if ((Manifest.permission.GET_ACCOUNTS.equals(permissionName) && !accountsFirstCheck)
                || (Manifest.permission.CALL_PHONE.equals(permissionName) && !phoneFirstCheck)) {
            recode = AFTER_SECOND_TIME_REQUEST_PERMISSION;
        } else {
            // Reached only for names other than the three checked above, since each of those
            // matches one of the first two branches.
            recode = OTHER_REQUEST_PERMISSION;
        }

        return recode;
    }

    /**
     * 許可ダイアログを表示するメソッド
     *
     * @param permissionName 許可名
     * @param permissionCode リクエストコード
     */
    private void requestDisplayPermissionDialog(String permissionName, int permissionCode) {
        String message = "";
        // shouldShowRequestPermissionRationale returns true after an earlier denial where the
        // system can still show its prompt, so this branch offers to ask again; otherwise the user
        // is sent toward the settings screen.
        if (this.shouldShowRequestPermissionRationale(permissionName)) {
            //２度目以降かつユーザーが「許可しない」を選択した場合
            message = "";
            if (Manifest.permission.GET_ACCOUNTS.equals(permissionName)) {
                message = getString(R.string.ERRMSG_PERMISSIONS_DIALOG_ACCOUNTS);
            } else if (Manifest.permission.CALL_PHONE.equals(permissionName)) {
                message = getString(R.string.ERRMSG_PERMISSIONS_DIALOG_PHONE);
            } else {
                // Permissions other than accounts and phone get no dialog here and the method
                // returns without finishing.
                return;
            }
            displayPermisionDialog(permissionName, permissionCode, message, getString(R.string.ERRMSG_PERMISSIONS_DIALOG_POSITIVE_BUTTON_CONTINUE), getString(R.string.ERRMSG_PERMISSIONS_DIALOG_NEGATIVE_BUTTON_EXIT));

        } else {
            //2度目以降かつユーザーが「許可しない」「次回以降表示しない」を選択した場合
            message = "";
            if (Manifest.permission.GET_ACCOUNTS.equals(permissionName)) {
                message = getString(R.string.ERRMSG_PERMISSIONS_DIALOG_ACCOUNTS_SETTINGS);
            } else if (Manifest.permission.CALL_PHONE.equals(permissionName)) {
                message = getString(R.string.ERRMSG_PERMISSIONS_DIALOG_PHONE_SETTINGS);
            } else {
                return;
            }
            // Passing null makes the positive button open app settings instead of showing the
            // request prompt again.
            displayPermisionDialog(null, permissionCode, message, getString(R.string.ERRMSG_PERMISSIONS_DIALOG_POSITIVE_BUTTON_TO_SETTINGS), getString(R.string.ERRMSG_PERMISSIONS_DIALOG_NEGATIVE_BUTTON_EXIT));
        }
    }
}
