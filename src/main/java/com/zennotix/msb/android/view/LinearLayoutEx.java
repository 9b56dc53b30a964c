/*
 * Lays out content as a vertical stack of horizontal rows, wrapping children that cross the right
 * content edge. Components are added hidden to the current row. Each draw calls arrange, which
 * waits for child positions to settle, measures each child, splits an overflowing Text and queues
 * the rest of the row. moveView then puts the queued views into a new row, which later draws check
 * in turn. When a pass moves nothing, the next draw applies alignment to a single-row layout and
 * sets isAligned, after which draw does no more work.
 */
package com.zennotix.msb.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

// LinearLayoutの拡張（コンテンツの組み立て）
// 内部的には横方向に組み立てたLinearLayoutを縦方向に組み合わせて構築する。
class LinearLayoutEx extends LinearLayout {
	/**
	 * Rows span the full width and wrap their content height; this one instance is shared by every
	 * row.
	 */
	private static final LinearLayout.LayoutParams FILLWIDTH = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	// 現在処理対象のレイアウト
	private LinearLayout current;
	// 一つ前の行のレイアウト
	private LinearLayout previous;
	/**
	 * Views from the current row waiting to move to the next row, in order.
	 */
	private ArrayList<View> queue;
	
	private Context context;
	private int dspLeft;
	private int dspRight;
	private int dspWidth;
	private int dspPadding;
	
	// レイアウト揃えに関する状態フラグ
	private boolean isAfterBr; // 行の幅を超えたかどうか。超えたら以降の部品は次の行へ。
	boolean isAligned;  // すべての計算が完了し、揃えに関する全作業を終えたことを示すフラグ
	private boolean isArranged; // 揃え調整処理が完了したことを示すフラグ
	
	private int align;
	
	LinearLayoutEx(Context context, HTMLLayout parent) throws IllegalArgumentException {
		super(context);
		
		if (parent == null) {
			throw new IllegalArgumentException();
		}
		
		// 初期化
		this.context = context;
		dspLeft = parent.getContentLeft();
		dspRight = parent.getContentRight();
		dspWidth = parent.getContentWidth();
		// Adding dspPadding to a child's row-relative position puts it in the same coordinates as
		// dspLeft and dspRight.
		dspPadding = dspLeft;
		isAligned = false;
		isArranged = false;
		current = null;
		previous = null;
		align = parent.getAlign();
		queue = new ArrayList<View>();

		// 外側のレイアウトは縦並びのまま。コンテントの横方向に応じて揃えを組み合わせる。
		setOrientation(VERTICAL);
		setFocusable(false);
		setFocusableInTouchMode(false);
		setBackgroundColor(HTMLLayout.COLOR_CLEAR);

		// 縦方向にLinerLayoutを作成する（横の設定を決めやすく）
		addLine();
	}

	// 横の揃えの調整を行うためLinearLayoutをフックする
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		if (isAligned) {
			return;
		}
			
		if (isArranged) {
			// 行が1つだけの場合は揃え指示を適用する
			if ((getChildCount() == 1) && (current != null)) {
				// Only a lone row takes the requested alignment; rows created by wrapping keep
				// left gravity.
				current.setGravity(Gravity.CENTER_VERTICAL | align);
			}
			// 揃え完了として再描画
			isAligned = true;
			// One more draw applies the gravity; after that, draw returns at the isAligned check.
			invalidate();
			return;
		}
		
		// 横方向の揃えが関係する要素の調整処理。配置が未確定なら再描画を待つ
		if (arrange()) {
			// arrange returns true while positions are not yet final, so another draw is requested
			// to retry.
			invalidate();
		}
	}
	
	// 子要素をすべて表示する。
	void showComponents() {
		// Children start INVISIBLE in addComponent; this reveals every view in every row.
		LinearLayout ll = null;
		for (int i = 0; i < getChildCount(); i++) {
			ll = (LinearLayout)getChildAt(i);
			for (int j = 0; j < ll.getChildCount(); j++) {
				ll.getChildAt(j).setVisibility(View.VISIBLE);
			}
		}
	}
	
	// Viewを追加格納する
	void addComponent(View v) throws IllegalArgumentException {
		if (v == null) {
			throw new IllegalArgumentException();
		}

		// 座標調整が終わるまでは表示しない
		v.setVisibility(INVISIBLE);

		// 現在の行へ追加する
		current.addView(v);
	}
	
	void setAlign(int al) {
		align = al;
	}
	
	// 画面要素の縦追加
	private void addLine() {
		// The row being left becomes previous, the source moveView removes queued views from.
		previous = current;
		current = new LinearLayout(context);
		current.setOrientation(HORIZONTAL);
		current.setFocusable(false);
		current.setFocusableInTouchMode(false);
		current.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		addView(current, FILLWIDTH);
		isAfterBr = false;
	}
	
	// 指示通りの位置計算を行う
	private boolean arrange() {
		// Only the current row is checked; rows above it have already been arranged.
		for (int i = 0; i < current.getChildCount(); i++) {
			View v = current.getChildAt(i);
			int left = v.getLeft() + dspPadding;
			
			// 配置が確定していなければ再描画を待つ
			if (i == 0) {
				// Example: with dspLeft 16, the first child must report getLeft 0, since 0 + 16 =
				// 16; each later child must start where the one before it ends.
				if (left != dspLeft) {
					return true;
				}
			}
			else {
				if (left != (current.getChildAt(i - 1).getRight() + dspPadding)) {
					return true;
				}
			}
			
			int width = 0;
			int right;
			if (v instanceof Text) {
				// 幅がはみ出していないか確認する
				Paint paint = new Paint();
				Text text = (Text)v;
				paint.setTextSize(text.getTextSize());
				paint.setTypeface(text.getTypeface());
				// Text width is measured from its string with its own size and typeface, not taken
				// from the view.
				width = (int)paint.measureText(text.getText().toString());
				right = left + width;
			}
			else {
				right = v.getRight() + dspPadding;
				width = v.getWidth();
			}
			
			// Viewの読込みが終っていない
			if ((width == 0) && (v instanceof Text) && (!((Text)v).getText().equals(""))) {
				// A non-empty Text that measures zero is not loaded yet, so the pass is retried.
				return true;
			}
			
			// Selectの初期化が未実施ならば初期化する
			if (v instanceof SingleSelect) {
				if (!((SingleSelect)v).isPrepared) {
					// An unprepared SingleSelect is fixed at its current width before setInitState
					// runs.
					v.setLayoutParams(new LinearLayout.LayoutParams(v.getWidth(), LayoutParams.WRAP_CONTENT));
					((SingleSelect)v).setInitState();
				}
			}
			
			// Once the row has overflowed, every later child is queued; non-Text views are capped
			// at dspWidth, and a MultipleSelect keeps its current height.
			if (isAfterBr) {
				// 幅を超えた後の部品は無条件でレイアウト変換の対象となる
				queue.add(v);

				if (!(v instanceof Text)) {
					// Text以外は幅の変換が必要
					int widthChange = width <= dspWidth ? width : dspWidth;

					if (v instanceof MultipleSelect) {
						int height = v.getHeight();
						v.setLayoutParams(new LayoutParams(widthChange, height));
					}
					else {
						v.setLayoutParams(new LayoutParams(widthChange, LayoutParams.WRAP_CONTENT));
					}
				}
			}
			else {
				// The first child to cross dspRight ends the row.
				if (right > dspRight) {
					// 幅を超えたので以降の部品を次の行へ回す
					isAfterBr = true;
				
					if (v instanceof Text) {
						// 文字を分割する
						v = splitText((Text)v, dspRight - left);
					}	
					else {
						// 1部品で実行領域を超えるものは画面全体に設定する
						if (width > dspWidth) {
							// A single non-Text view wider than the whole content width is shrunk
							// to that width.
							v.setLayoutParams(new LinearLayout.LayoutParams(dspWidth, LayoutParams.WRAP_CONTENT));
						}
					}
					queue.add(v);
				}
			}
		}
		
		// はみ出した部品を次の行へ移動する
		isArranged = !moveView();
		// isArranged becomes true only on a pass that queued nothing.
		return false;
	}
	
	// Viewの移動
	private boolean moveView() {
		// Returning false here is what marks the layout as arranged.
		if (queue.size() == 0) {
			return false;
		}

		while (queue.size() > 0) {	
			// 移動先の行がなければ追加する
			if (previous == null) {
				// addLine turns the overflowing row into previous and starts a fresh current row
				// to receive the views.
				addLine();
			}
			
			previous.removeView(queue.get(0));
			addComponent(queue.get(0));
			queue.remove(0);
		}

		// Clearing previous makes the next overflow start another row.
		previous = null;
		queue.clear();
		return true;
	}
	
	// 指定幅で文字列を分割し、後半部分を新しいTextとして返す
	private Text splitText(Text text, int width) {
		// The first half stays in text and a reproduct copy gets the rest; the result is null if
		// no prefix reaches the width.
		Text temp = null;
		int pos = 0;
		CharSequence cs = null;
		SpannableString focusedText = text.getFocusedText();
		StringBuilder ssb = null;
		Paint paint = new Paint();
		
		paint.setTextSize(text.getTextSize());
		paint.setTypeface(text.getTypeface());
		cs = text.getText();
		
		// 通常の文字列
		for (pos = 1; pos <= cs.length(); pos++) {
			// The first prefix reaching the width sets the break: if 'abcde' reaches it at pos 4,
			// 'abc' stays and 'de' moves.
			if (paint.measureText(cs, 0, pos) >= width) {
				// 分割する
				temp = text.reproduct();
				text.setText(cs.subSequence(0, pos - 1));
				temp.setText(cs.subSequence(pos - 1, cs.length()));
				break;
			}
		}
		
		// With no split or no focused text, only the plain split applies.
		if ((temp == null) || (focusedText == null) || (focusedText.length() <= 0)) {
			return temp;
		}
		
		// フォーカス時の文字列
		ssb = new StringBuilder();
		for (pos = 1; pos <= focusedText.length(); pos++) {
			// Focused text is split by the same width rule, separately from the plain text.
			if (paint.measureText(focusedText, 0, pos) >= width) {
				text.setFocusedText(focusedText.subSequence(0, pos - 1).toString());
				ssb.append(focusedText.subSequence(pos - 1, focusedText.length()).toString());
				
				// フォーカス部の折り返しをより自然な見た目に調整を加える。両サイドの文字列に対して場所を調整する
				for (int i = 1; i < ssb.length(); i++) {
					// 初めに文字の幅を比較する
					if (paint.measureText(ssb, 0, i) > paint.measureText(temp.getText().toString())) {
						// The focused tail is cut so it is no wider than the plain tail.
						ssb.delete(i - 1, ssb.length());
						break;
					}
					else if (i == ssb.length() - 1) {
						// 折り返し後の文字の幅に余りがある場合、末尾に空白文字を連結
						while (paint.measureText(ssb + " ") <= paint.measureText(temp.getText().toString())) {
							// A narrower focused tail is padded with spaces up to the plain tail's
							// width.
							ssb.append(" ");
						}
					}
				}
				
				temp.setFocusedText(ssb.toString());
				break;
			}
		}
		
		return temp;
	}
}
