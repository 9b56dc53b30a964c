/*
 * Draws a single-line label that setAnchor can turn into a link. Links that share one list
 * highlight together: focus, touch and click on any member call setFocused on every member. A
 * click also reports the view id to HTMLLayout with a null value. setFocusedText stores a normal
 * and a focused underlined text, and setFocused switches between them. reproduct builds a copy
 * with the same font, id and anchor list.
 */
package com.zennotix.msb.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zennotix.msb.android.R;

import java.util.ArrayList;

class Text extends TextView implements AnchorInterface, View.OnFocusChangeListener, View.OnClickListener, View.OnTouchListener {
    private SpannableString txtFocused;
    private SpannableString txtNormal;
    private ArrayList<AnchorInterface> anchor;
    private HTMLLayout html;
    private int color;
    private float size;
    private Typeface face;
    private int style;

    Text(Context context, HTMLLayout parent, Font font){
        super(context);
        if (font == null) {
            throw new IllegalArgumentException();
        }
        this.html = parent;
        txtNormal = new SpannableString("");
        txtFocused = txtNormal;
        setSingleLine();
        setFont(font);
    }

    public void setFocused(boolean isFocus) {
        // The text is swapped only when the focused and normal versions differ; the colours always
        // change.
        if (txtNormal != null && txtFocused != null) {
            if (isFocus == true) {
                if (!txtNormal.equals(txtFocused)) {
                    setText(txtFocused);
                }
                setTextColor(getResources().getColor(R.color.DEFCOLOR_HIGHLIGHT));
                setBackgroundColor(getResources().getColor(R.color.DEFCOLOR_FOCUS));
            } else {
                if (!txtNormal.equals(txtFocused)) {
                    setText(txtNormal);
                }
                setTextColor(color);
                setBackgroundColor(HTMLLayout.COLOR_CLEAR);
            }
        }
    }

    public void setAnchor(ArrayList<AnchorInterface> txtAnchor) {
        if (txtAnchor == null) {
            return;
        }
        // Plain text is replaced by an underlined copy; text that is already a SpannableString is
        // kept as it is.
        if (!(getText() instanceof SpannableString)) {
            setText(setUnderLine(getText()));
        }
        setTextSize(size + getResources().getDimension(R.dimen.anchor_fontsize_plus));
        setPadding(0, getResources().getInteger(R.integer.anchor_padding),
                   0, getResources().getInteger(R.integer.anchor_padding));
        setFocusable(true);
        setClickable(true);
        setOnFocusChangeListener(this);
        setOnClickListener(this);
        setOnTouchListener(this);
        // The caller's list is shared: this view joins it, so it highlights together with the
        // other members. reproduct adds each copy to the same list.
        txtAnchor.add(this);
        anchor = txtAnchor;
    }

    public ArrayList<AnchorInterface> getAnchor() {
        return anchor;
    }

    public void onFocusChange(View view, boolean isFocus) {
        // anchor is non-null here because this listener is registered only in setAnchor, just
        // before anchor is assigned.
        for (int i=0; i<anchor.size(); i++) {
            anchor.get(i).setFocused(isFocus);
        }
    }

    public void onClick(View view) {
        // The whole group is highlighted before the click is reported, and the view then takes
        // focus.
        onFocusChange(view, true);
        html.onValueChanged(view.getId(), null);
        view.requestFocusFromTouch();
    }

    void setFocusedText(String focus) {
        String normal = getText().toString();
        // If either text is empty, both versions become the underlined label_batsu string and it
        // is shown at once. Otherwise the new versions are only stored and appear on the next
        // focus change.
        if (focus==null || focus.equals("") || normal==null || normal.equals("")) {
            txtFocused = setUnderLine(getResources().getString(R.string.label_batsu));
            txtNormal = txtFocused;
            setText(txtNormal);
        } else {
            txtFocused = setUnderLine(focus);
            txtNormal = setUnderLine(normal);
        }
    }

    SpannableString getFocusedText() {
        return txtFocused;
    }

    /**
     * The copy takes the stored colour, face, style and size, but not the text. If anchor is null,
     * setAnchor returns early and the copy is not a link.
     */
    Text reproduct() {
        Font f = new Font(this.getResources());
        f.setColor(color);
        f.setCurrentFont(face, style, size);
        Text copy = new Text(getContext(), html, f);
        copy.setAnchor(anchor);
        copy.setId(getId());
        return copy;
    }

    private void setFont(Font font) {
        if (font == null) {
            return;
        }
        color =font.getColor();
        size = font.getCurrentSize();
        face = font.getCurrentFace();
        style = font.getCurrentStyle();
        setTextColor(color);
        setTextSize(size);
        setTypeface(face, style);
    }

    private SpannableString setUnderLine(CharSequence txt) {
        if (txt == null) {
            return null;
        }
        SpannableString ss = new SpannableString(txt);
        UnderlineSpan src = new UnderlineSpan();
        // The underline spans the full length, so "abc" is underlined from 0 to 3.
        ss.setSpan(src, 0, ss.length(), 0);
        return ss;
    }

    /**
     * ACTION_DOWNを取得するとFocusedに変更
     * 指が離された位置が領域外ならNormalに変更
     * ACTION_MOVEでは何もしない
     */
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onFocusChange(v, true);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            // A release inside the bounds keeps the highlight for the click that follows; a
            // release outside, for example x = -5 or y > height, clears it.
            case MotionEvent.ACTION_UP:
                float posX = event.getX();
                float posY = event.getY();
                int width  = v.getWidth();
                int height = v.getHeight();
                if (posX < 0 || posX > width) {
                    onFocusChange(v, false);
                } else if (posY < 0 || posY > height) {
                    onFocusChange(v, false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                onFocusChange(v, false);
                break;
            default:
                break;
        }
        // Returning false lets the click and focus handling run after this touch handling.
        return false;
    }
}
