/*
 * Shows a dropdown and reports each selection to HTMLLayout as one "T" or "F" flag per entry. The
 * calls run in a fixed order. setLabelArray fills the adapter and puts the widest label at the
 * front as a temporary entry, so the spinner sizes itself to it. setSelectionArray records the
 * first flagged index. setInitState then removes the temporary entry, applies that index and posts
 * this object to a Handler. run attaches the item listener only after setInitState has returned.
 */
package com.zennotix.msb.android.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.zennotix.msb.android.R;

import java.util.ArrayList;

class SingleSelect extends Spinner implements SelectInterface, Runnable, AdapterView.OnItemSelectedListener {
	boolean isPrepared;
	private ArrayAdapter<String> options;
	private int select;
	private HTMLLayout html;

	SingleSelect(Context context, HTMLLayout html) {
		super(context);
		options = new ArrayAdapter<String>(context, R.layout.singleselect_cmp);
		options.setDropDownViewResource(R.layout.singleselect);
		isPrepared = false;
		select = 0;
		this.html = html;
		this.setAdapter(options);
	}

	public void setLabelArray(ArrayList<String> label) {
		// The widest label is measured in monospace at the list font size; ties keep the earlier
		// label because the test is strict. For example, "ab" and "xyz" give the adapter "xyz",
		// "ab", "xyz".
		if (label==null || label.size()<1) {
			throw new IllegalArgumentException();
		}

		Paint paint = new Paint();
		paint.setTypeface(Typeface.MONOSPACE);
		paint.setTextSize(getResources().getDimension(R.dimen.list_fontsize));
		String fulltxt = "";
		for (int i=0; i<label.size(); i++) {
			options.add(label.get(i));
			if (paint.measureText(label.get(i)) > paint.measureText(fulltxt)) {
				fulltxt = label.get(i);
			}
		}
		// 一番長い文字列を先頭に仮挿入して幅を合わせる
		options.insert(fulltxt, 0);
	}

	public void setSelectionArray(ArrayList<Boolean> flag) {
		if (flag==null || flag.size()<1) {
			return;
		}
		// If no flag is true, select keeps its current value, which is 0 unless an earlier call
		// changed it.
		if (!flag.contains(true)) {
			return;
		}
		for (int i=0; i<flag.size(); i++) {
			if (flag.get(i) == true) {
				select = i;
				break;
			}
		}
	}

	public void run() {
		this.setOnItemSelectedListener(this);
	}

	public void onItemSelected(AdapterView<?> spinner, View v, int position, long id) {
		if (spinner == null) {
			return;
		}

		// One flag is built per adapter entry, so selecting position 2 of three entries sends F,
		// F, T.
		ArrayList<String> checked = new ArrayList<String>();
		for (int i=0; i<options.getCount(); i++) {
			if (i == position) {
				checked.add("T");
			} else {
				checked.add("F");
			}
		}
		html.onValueChanged(spinner.getId(), checked);
	}

	public void onNothingSelected(AdapterView<?> spinner) {}

	void setInitState() {  // 先頭の仮挿入項目を除去
		// This must run once, after setLabelArray; select then indexes the real labels.
		options.remove(options.getItem(0));
		setSelection(select);
		new Handler().post(this);
		isPrepared = true;
	}
}
