/*
 * A multi-choice list for HTMLLayout. After setLabelArray fills the rows and setSelectionArray
 * sets the initial checks, every tap reports each row's state as "T" or "F", in order, through
 * html.onValueChanged under the list's view id.
 */
package com.zennotix.msb.android.view;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zennotix.msb.android.R;

import java.util.ArrayList;

class MultipleSelect extends ListView implements SelectInterface, AdapterView.OnItemClickListener {
	private HTMLLayout html;
	private ArrayAdapter<String> options;
	/**
	 * Width comes from the layout content. Row and divider heights come from resources and size
	 * the list to show every row.
	 */
	private int width, height, divHeight;
	
	MultipleSelect(Context context, HTMLLayout html){
		super(context);
		this.html = html;
		
		options = new ArrayAdapter<String>(context, R.layout.multipleselect);
		width = html.getContentWidth();
		height = getResources().getDimensionPixelSize(R.dimen.list_multi_height);
		divHeight = getResources().getDimensionPixelSize(R.dimen.list_multi_div_height);
		
		setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		setAdapter(options);
		setBackgroundColor(getResources().getColor(R.color.DEFCOLOR_MULTIPLE_BG));
		setDividerHeight(divHeight);
		setOnItemClickListener(this);
		setFocusableInTouchMode(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == null){
			return;
		}
		
		SparseBooleanArray checked = getCheckedItemPositions();
		ArrayList<String> states = new ArrayList<String>();
		
		// One entry per row: with three rows and only the second checked, the list is F, T, F.
		for (int i = 0; i < options.getCount(); i++){
			if (checked.get(i)){
				states.add("T");
			}else{
				states.add("F");
			}
		}
		
		html.onValueChanged(parent.getId(), states);
	}

	@Override
	public void setLabelArray(ArrayList<String> labels) {
		
		// Labels are added to any already in the adapter, but the height counts only this call's
		// labels. For example, 4 labels with 40px rows and 2px dividers give 4*(40+2) = 168px.
		if (labels == null || labels.size() < 1){
			throw new IllegalArgumentException();
		}
		
		for (int i = 0; i < labels.size(); i++){
			options.add(labels.get(i));
		}
		
		setLayoutParams(new AbsListView.LayoutParams(width, labels.size() * (height + divHeight)));
	}

	@Override
	public void setSelectionArray(ArrayList<Boolean> selection) {
		
		// Does nothing unless at least one value is true, so an all-false list keeps the current
		// checks.
		if (selection == null || selection.size() < 1 || !selection.contains(true)){
			return;
		}
		
		for (int i = 0; i < selection.size(); i++){
			setItemChecked(i, selection.get(i));
		}
	}
}
