/*
 * Contract for views that expose and accept an anchor list and can have focus set.
 */
package com.zennotix.msb.android.view;

import java.util.ArrayList;

interface AnchorInterface {

	// 「intentあり」のアンカーリスト取得
	// アンカーが存在しない場合、null を返す
	public ArrayList<AnchorInterface> getAnchor();

	// 「intentあり」のアンカーリストを組み込む
	public void setAnchor(ArrayList<AnchorInterface> anc);

	// フォーカスを設定する
	public void setFocused(boolean status);
}
