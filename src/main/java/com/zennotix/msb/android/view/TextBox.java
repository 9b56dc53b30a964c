/*
 * Provides an editable form field that configures itself lazily on its first draw. The setters
 * have an order: setPasswordArea, setLine and setSize must come before setValue, which reads them.
 * setValue then shows size placeholder characters, so the layout measures a fixed width. The first
 * onDraw replaces the placeholder with the stored value, sets the input type, lines and filters,
 * and marks the field prepared. From then on each text change is reported to HTMLLayout under the
 * view id.
 */
package com.zennotix.msb.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zennotix.msb.android.R;

import java.util.ArrayList;

class TextBox extends EditText implements InputFilter, View.OnClickListener, View.OnKeyListener {
	private HTMLLayout html;
	private String initValue;
	private boolean isPrepared;
	private int size;
	private int lines;
	private String iStyle;
	private boolean isSecret;
	private int maxTextLength;
	private InputMethodManager imManager;
	/**
	 * The placeholder is repeated size times only to set the width.
	 */
	private static final CharSequence TMPCHAR = "M";

	TextBox(Context context, HTMLLayout parent, Font ft){
		super(context);
		if (ft == null) {
			throw new IllegalArgumentException();
		}
		html = parent;
		isPrepared = false;
		size = 0;
		lines = 0;
		initValue = "";
		iStyle = null;
		isSecret = false;
		maxTextLength = getResources().getInteger(R.integer.textbox_maxlength);
		imManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		setTypeface(ft.getCurrentFace(), ft.getCurrentStyle());
		setTextSize(ft.getCurrentSize());
		setTextColor(getResources().getColor(R.color.DEFCOLOR_FG));
		// Touch focus stays off until onClick turns it on, so the first tap goes to onClick, which
		// shows the keyboard.
		setFocusableInTouchMode(false);
		setOnClickListener(this);
	}

	/**
	 * 改行文字(\n, \r)を取り除く
	 */
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		// Line feeds are removed first and then carriage returns, so "a\r\nb" becomes "ab". The
		// input is always returned, so it always replaces what was typed.
		String stripped = "";
		if (source.toString().contains("\n")) {
			stripped = source.toString().replace("\n", "");
			source = stripped;
		}
		if (source.toString().contains("\r")) {
			stripped = source.toString().replace("\r", "");
			source = stripped;
		}
		return source;
	}

	public void onClick(View v) {
		v.requestFocusFromTouch();
		if (imManager == null) {
			imManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		imManager.showSoftInput(v, 0);
		v.setFocusableInTouchMode(true);
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// Enter only hides the keyboard; returning false still lets the field handle the key,
			// whose newline the filter strips.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				if (imManager == null) {
					imManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				}
				imManager.hideSoftInputFromWindow(getWindowToken(), 0);
			} else {
				return false;
			}
		}
		return false;
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!isPrepared) {
			// Before preparation the width is fixed at the width measured for the placeholder, so
			// later text cannot resize the field.
			this.setWidth(getWidth());
		}
	}


	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		int id = getId();
		// Setup text is not reported, including the placeholder and the stored value set in onDraw
		// before isPrepared is set. Views without an id (-1) are not reported either.
		if (!isPrepared || text == null || id == -1) {
			return;
		}
		ArrayList<String> txt = new ArrayList<String>();
		txt.add(text.toString());
		html.onValueChanged(id, txt);
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
	}

	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setSelection(0);
	}

	protected void onDraw(Canvas canvas){
    	if (isPrepared) {
    		super.onDraw(canvas);
    		return;
    	}
		// Unless the field is a password field, setIstyle must have been called before this first
		// draw, because iStyle is compared here.
		setText(initValue);
		setSingleLine(false);
		if (isSecret) {
			setTransformationMethod(new PasswordTransformationMethod());
			setRawInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		// iStyle 0:数字、2:未指定
		} else if (iStyle.equals("0")) {
			setRawInputType(InputType.TYPE_CLASS_NUMBER);
		} else if (iStyle.equals("1")) {
			// A style of "1" asks for the email keyboard only on single-line fields.
			if (lines == 1) {
				setRawInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
			} else {
				setRawInputType(InputType.TYPE_CLASS_TEXT);
			}
		} else {
			setRawInputType(InputType.TYPE_CLASS_TEXT);
		}

		// 入力位置
		if (lines > 1) {
			setGravity(Gravity.LEFT | Gravity.TOP);
			setLines(lines);
			setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxTextLength)});
		} else {
			// エンター押下でIMEを閉じる
			setOnKeyListener(this);
			setFilters(new InputFilter[]{this, new InputFilter.LengthFilter(maxTextLength)});
		}
		isPrepared = true;
		super.onDraw(canvas);
	}

	void setIstyle(String style) {
		if (style == null) {
			iStyle = "2";
		} else {
			iStyle = style;
		}
	}

	void setSize(int length) {
		// The size is clamped, so any length at or above maxTextLength becomes maxTextLength.
		if (length < maxTextLength) {
			size = length;
		} else {
			size = maxTextLength;
		}
	}

	void setLine(int lines) {
		this.lines = lines;
	}

	void setValue(String value) {
		if (value != null) {
			initValue = value;
		}
		if (isSecret) {
			// A password value containing any character outside the range from space to '~' is
			// discarded: "pass1" is kept, but "päss" becomes "".
			for (int i=0; i<initValue.length(); i++) {
				char c = initValue.charAt(i);
				if (c < ' ' || '~' < c) {
					initValue = "";
					break;
				}
			}
		} else if (lines <= 1) {
			// Single-line, non-password values have their newlines stripped through filter; the
			// other arguments are unused.
			initValue = filter(initValue, 0, 0, null, 0, 0).toString();
		}
		StringBuilder st = new StringBuilder();
		for (int i=0; i<size; i++) {
			st.append(TMPCHAR);
		}
		// The stored value is not shown here; onDraw shows it on the first draw.
		setText(st.toString());
	}

	void setPasswordArea(boolean isSet) {
		isSecret = isSet;
	}
}
