/*
 * Pairs a tab's wrapper view with the main view below it; both are fixed at construction and can
 * only be read afterwards.
 */
package com.zennotix.msb.android.view.topmenu.data;

import android.view.View;

/**
 * タブの構成部品を構造体で定義しておく
 *
 */
public class TabInformation {
    // 全体のラッパー
    private View mTabView;
    // タブ下のメイン領域
    private View mMainView;

    public TabInformation(
            View tabView,
            View mainView) {
        this.mTabView = tabView;
        this.mMainView = mainView;
    }

    public View getTabView() {
        return mTabView;
    }

    public View getMainView() {
        return mMainView;
    }
}
