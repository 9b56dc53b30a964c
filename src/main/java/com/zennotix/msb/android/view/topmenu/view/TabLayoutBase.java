/*
 * Base tab view that keeps the activity and page Bundle it is given, inflates a layout into
 * itself, and turns a tapped component number into a return Bundle for MainActivity. After sending
 * that Bundle it notifies an optional TabLayoutValueChangedListener. Subclasses call inflate
 * first, then register their ScrollView and bottom view so outside code can read or set the scroll
 * position and bottom visibility. The scroll and visibility calls do nothing while their view is
 * unset. A subclass records the ID of its last focusable view in mLastFocusedViewId.
 */
package com.zennotix.msb.android.view.topmenu.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zennotix.msb.android.common.PageContext;
import com.zennotix.msb.android.view.MainActivity;

public class TabLayoutBase extends LinearLayout {

    /**
     * コンストラクタ
     */
    public TabLayoutBase(MainActivity mainActivity, Bundle bundle) {

        super(mainActivity);

        // bundle が null の場合はパラメータエラー
        if (bundle == null) {
            // A null bundle is rejected up front because onValueChanged reads component arrays
            // from mBundle without checking it.
            throw new IllegalArgumentException();
        }

        this.mMainActivity = mainActivity;
        this.mBundle = bundle;
    }

    /**
     * 画面初期化
     * 
     * レイアウトファイルからビューを生成し、幅・高さを親に合わせる。
     * 
     * @param context コンテキスト
     * @param layoutResource layoutファイルID
     * @return 生成したView
     */
    protected View inflate(Context context, int layoutResource) {

        // With a non-null root, LayoutInflater attaches the inflated content to this view and
        // returns the root, so itemView is this tab itself, not the layout's top element.
        View itemView = LayoutInflater.from(context).inflate(layoutResource, this);
        ViewGroup.LayoutParams param = itemView.getLayoutParams();

        // Before this tab is added to a parent its own LayoutParams are still null, so new
        // MATCH_PARENT params are made; otherwise the existing params are kept and only stretched.
        if (param == null) {
            param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            param.height = LinearLayout.LayoutParams.MATCH_PARENT;
            param.width = LinearLayout.LayoutParams.MATCH_PARENT;
        }
        itemView.setLayoutParams(param);

        return itemView;
    }

    /**
     * データ変更時 戻り画面再表示、リスナー呼び出し
     */
    void onValueChanged(int componentNo) {

        // Negative component numbers stop here, before any Bundle is built or the listener is
        // told.
        if (componentNo < 0) {
            return;
        }

        // 各コンポーネントの値
        String component = PageContext.BLKEY_CMPT + componentNo;

        // 各コンポーネントが存在しない
        if (mBundle.getStringArray(component) == null || mBundle.getStringArray(component).length < 1) {
            // No return data is sent when the page Bundle has no array, or only an empty one,
            // under this key.
            return;
        }

        // The key is BLKEY_CMPT with the number appended, so componentNo 7 gives BLKEY_CMPT + "7";
        // mRtnBundle is cleared after each send, so a new Bundle holding just this key is made per
        // call.
        if (mRtnBundle == null) {
            mRtnBundle = new Bundle();
        }

        // bundleに設定されたコンポーネントキーを保持する。
        if (mRtnBundle != null) {
            mRtnBundle.putStringArray(component, mBundle.getStringArray(component));
        }

        // 画面のデータに再設定する
        mMainActivity.updateViewInfo(mRtnBundle, true);

        // Dropping the reference makes the next change start from an empty Bundle instead of
        // adding to earlier keys.
        mRtnBundle = null;

        // リスナーがあるときは処理する
        if (mTabLayoutValueChangedListener != null) {
            // The listener runs only after MainActivity has been updated, and gets this tab and
            // the raw component number.
            mTabLayoutValueChangedListener.onTabLayoutValueChanged(this, componentNo);
        }

    }

    /**
     * スクロールビューをセットする
     * ※スクロール位置を保持する際に使用する
     * @param scrollView ScrollView
     */
    protected void setScrollView(ScrollView scrollView) {
        // Until this is called, getScrollPos returns 0 and setScrollPos does nothing.
        mScrollView = scrollView;
    }
    
    /**
     * スクロールビューの位置を取得する
     * ※スクロール位置を保持する際に使用する
     * @return スクロール位置
     */
    public int getScrollPos() {

        if (mScrollView == null) { 
            
            return 0;
        
        }
        
        // Only the vertical offset, in pixels, is tracked.
        return mScrollView.getScrollY();
         
    }
    
    /**
     * スクロールビューの位置を設定する
     * ※スクロール位置を保持する際に使用する
     * @param pos スクロール位置
     */
    public void setScrollPos(final int pos) {
        
        if (mScrollView == null) { 
            
            return;
        
        }
        
        // 既にレイアウトが作成されている場合は即実施。
        if (mScrollView.getWidth() > 0) {
            
            // A width above zero means the ScrollView has been laid out, so scrolling now lands
            // where asked.
            mScrollView.scrollTo(0, pos);
        
        } else {
            // リスナを登録
            final ViewTreeObserver vto = mScrollView.getViewTreeObserver();
            
            // Before layout the content height is unknown and scrollTo would be clamped, so the
            // scroll waits for the next global layout pass; the listener removes itself so it runs
            // once.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                /**
                 * レイアウトパラメータ設定完了時
                 */
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    // vto dies if the view was attached to a window since; the view's current
                    // observer holds this listener.
                    ViewTreeObserver wvto = mScrollView.getViewTreeObserver();
                    // リスナ削除
                    wvto.removeGlobalOnLayoutListener(this);
                    mScrollView.scrollTo(0, pos);
                }

            });
        
        }
        
    }
    
    /**
     * タブボトムレイアウト設定
     * @param tabBottom タブボトムレイアウト
     */
    protected void setTabBottom(View tabBottom) {
        mTabBottom = tabBottom;
    }
    
    /**
     * タブボトムレイアウト表示設定
     * タブ下部のレイアウトを表示／非表示する
     * @param showFlg 表示設定
     */
    public void setTabBottomVisible(boolean showFlg) {
        
        if (mTabBottom != null) {
            
            if (showFlg == true) {

                mTabBottom.setVisibility(View.VISIBLE);
                
            } else {
                
                // GONE also gives up the bottom area's space in the layout, unlike INVISIBLE.
                mTabBottom.setVisibility(View.GONE);
                
            }
            
        }
        
    }
    
    /*
     * 
     * 各画面、ダイアログ戻り値対応
     * 
     * */
    public void setValueChangedListener(TabLayoutValueChangedListener listener) {
        // Only one listener is held; a new call replaces the earlier one and null removes it.
        mTabLayoutValueChangedListener = listener;
    }

    /**
     * Last Focused Viewを取得する
     * ※コンポーネントIDが振られる前の場合、-1を返す
     */
    public int getLastFocusedViewId() {
        return mLastFocusedViewId;
    }

    // ****************************************************************************************
    // メンバ変数
    // ****************************************************************************************
     MainActivity mMainActivity = null;

    /** 遷移情報保持用 */
    private Bundle mBundle = null;
    /**
     * Built per call in onValueChanged and cleared once MainActivity has received it.
     */
    private Bundle mRtnBundle = null;
    
    /** スクロールビュー設定 */
    ScrollView mScrollView = null;
    /** タブボトム設定 */
    View mTabBottom = null;
    
    /*
     * 
     * 各画面、ダイアログ戻り値対応
     * 
     * */
    TabLayoutValueChangedListener mTabLayoutValueChangedListener = null;

    /** 最後にフォーカスされたView */
    protected int mLastFocusedViewId = -1;
}
