/*
 * Shows a decoded image that can join an anchor group, swapping between a normal and a focused
 * bitmap. setSource must run first: setFocusedSource scales to the normal bitmap's size, and
 * setAnchor only registers the image when a normal bitmap exists. Once the image is anchored,
 * focus, click and touch events all go through onFocusChange, which sets the same focus state on
 * every member of the shared anchor list.
 */
package com.zennotix.msb.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zennotix.msb.android.R;

import java.util.ArrayList;

// イメージ部品
class Image extends ImageView implements AnchorInterface, View.OnFocusChangeListener, View.OnClickListener, View.OnTouchListener {
	// スケール
	private float scaledDensity;

	// アンカー
	private ArrayList<AnchorInterface> anchor;

	// フォーカス前イメージ
	private Bitmap bmpNormal;
	// フォーカス時イメージ
	private Bitmap bmpFocused;

	/**
	 * Owning layout: supplies the scale factor and receives click notifications.
	 */
	private HTMLLayout html;

	Image(Context context, HTMLLayout html) {
		super(context);

		this.html = html;

		// スケール指定
		scaledDensity = html.getScaledDensity();

		// The bitmap is already density-scaled, so the view keeps its aspect ratio and only
		// shrinks it when space is short, never enlarging it.
		setAdjustViewBounds(true);
		setScaleType(ScaleType.CENTER_INSIDE);
	}

	// フォーカス切り替え
	public void setFocused(boolean flag) {
		// Swapping only happens when both bitmaps exist and are not equal; otherwise the displayed
		// image stays as it is.
		if ((bmpNormal != null) && (bmpFocused != null) && (!bmpFocused.equals(bmpNormal))) {
			if (flag) {
				setImageBitmap(bmpFocused);
			}
			else {
				setImageBitmap(bmpNormal);
			}
		}
	}

	// アンカーの設定
	public void setAnchor(ArrayList<AnchorInterface> anchorlist) {
		// アンカー指定があれば、他部品と共通の処理をする
		if ((anchorlist != null) && (bmpNormal != null)) {
			// The anchor list is shared, so adding this view makes it follow focus changes raised
			// by any other member.
			setPadding(0, getResources().getInteger(R.integer.anchor_padding), 0, getResources().getInteger(R.integer.anchor_padding));
			setFocusable(true);
			setClickable(true);
			setOnFocusChangeListener(this);
			setOnClickListener(this);
			setOnTouchListener(this);
			anchorlist.add(this);
			this.anchor = anchorlist;
		}
	}
	
	// アンカーの取得
	public ArrayList<AnchorInterface> getAnchor() {
		return anchor;
	}

	// フォーカス変更時、アンカー内の全部品に反映する
	public void onFocusChange(View view, boolean flag) {
		// Every member, including this image, gets the same flag, so the whole link highlights
		// together.
		for (int i = 0; i < anchor.size(); i++) {
			anchor.get(i).setFocused(flag);
		}
	}

	// クリック時に部品の状態を通知する
	public void onClick(View view) {
		onFocusChange(view, true);
		// The click is reported to the layout with a null value, then focus moves to the view so
		// the highlight stays.
		html.onValueChanged(view.getId(), null);
		view.requestFocusFromTouch();
	}

	// イメージソースの設定
	void setSource(byte[] rasterData) throws Exception {
		// MNG data is scaled by MngDecoder itself; other formats are scaled here, e.g. 100x40 at
		// scaledDensity 1.5 becomes 150x60.
		if (MngDecoder.isCheckFormat(rasterData)) {
			try {
				bmpNormal = (new MngDecoder(rasterData, scaledDensity, false)).getBitmap();
			}
			catch (Exception e) {
				throw e;
			}
		}
		else {
			bmpNormal = BitmapFactory.decodeByteArray(rasterData, 0, rasterData.length);
			if (bmpNormal != null) {
				bmpNormal = Bitmap.createScaledBitmap(bmpNormal, (int)(bmpNormal.getWidth() * scaledDensity), (int)(bmpNormal.getHeight() * scaledDensity), true);
			}
		}
		// Undecodable data leaves null, which is reported as a plain Exception.
		if (bmpNormal == null) {
			throw (new Exception());
		}

		setImageBitmap(bmpNormal);
	}

	// フォーカス時イメージソースの設定
	void setFocusedSource(byte[] rasterData) throws Exception {
		if (MngDecoder.isCheckFormat(rasterData)) {
			try {
				bmpFocused = (new MngDecoder(rasterData, scaledDensity, false)).getBitmap();
			}
			catch (Exception e) {
				throw e;
			}
		}
		else {
			bmpFocused = BitmapFactory.decodeByteArray(rasterData, 0, rasterData.length);
		}
		if (bmpFocused == null) {
			throw (new Exception());
		}

		// Requires bmpNormal from setSource; matching its exact size keeps the view from resizing
		// when focus swaps the image.
		bmpFocused = Bitmap.createScaledBitmap(bmpFocused, bmpNormal.getWidth(), bmpNormal.getHeight(), true);
	}

	void release() {
		if (bmpNormal != null) {
			bmpNormal.recycle();
		}
		if (bmpFocused != null) {
			bmpFocused.recycle();
		}
		setBackgroundDrawable(null);
	}

	// タッチ時の処理
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 指が押された場合
				onFocusChange(view, true);
				break;
			case MotionEvent.ACTION_CANCEL:
				// タッチ操作が中断された場合
				onFocusChange(view, false);
				break;
			case MotionEvent.ACTION_UP:
				// 指が離された場合
				float ex = event.getX();
				float ey = event.getY();
				int width = view.getWidth();
				int height = view.getHeight();
				// A release outside the view's bounds clears the highlight; a release inside
				// leaves it for the click handler.
				if ((ex < 0) || (ex > width) || (ey < 0) || (ey > height)) {
					onFocusChange(view, false);
				}
				break;
		}
		// Returning false lets the normal click and focus handling run afterwards.
		return false;
	}
}
