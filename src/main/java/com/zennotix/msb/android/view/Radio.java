/*
 * A radio button that groups itself with siblings through a shared list it joins on construction.
 * Once setInitState attaches the listener, checking one member reports "T" through
 * html.onValueChanged and unchecks the other members.
 */
package com.zennotix.msb.android.view;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import java.util.ArrayList;

class Radio extends RadioButton implements CompoundButton.OnCheckedChangeListener {
	private HTMLLayout html;
	private ArrayList<Radio> group;

	Radio(Context context, HTMLLayout html, ArrayList<Radio> rd) {
		super(context);

		if (rd == null){
			throw new IllegalArgumentException();
		}

		this.html = html;
		this.group = rd;
		group.add(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {

		if (!checked || button == null){
			return;
		}

		for (int i = 0; i < group.size(); i++){
			Radio r = group.get(i);

			// A null entry ends the loop, so later members are not unchecked.
			if (r == null){
				return;
			}

			if (r.equals(button)){
				ArrayList<String> states = new ArrayList<String>();
				states.add("T");
				html.onValueChanged(r.getId(), states);
			}else if (r.isChecked()){
				// This fires that member's listener with checked false, which returns at once.
				r.setChecked(false);
			}
		}
	}

	/**
	 * A true request is dropped if any member is already checked. The listener is attached
	 * afterwards, so the initial state is not reported.
	 */
	void setInitState(boolean checked){
		if (checked){
			for (int i = 0; i < group.size(); i++){
				if (group.get(i).isChecked()){
					checked = false;
					break;
				}
			}
		}

		setChecked(checked);
		setOnCheckedChangeListener(this);
	}
}
